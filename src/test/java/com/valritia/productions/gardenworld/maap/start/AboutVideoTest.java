package com.valritia.productions.gardenworld.maap.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.AboutActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.VideoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.VideoViewPlayingActivity;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 关于我们（版本、幼儿园、代理商电话与网址）与班级视频（频道、播放、未开放提示） */
@RunWith(RobolectricTestRunner.class)
public class AboutVideoTest {

	@Before
	public void logIn() {
		TestSupport.login();
	}

	@Test
	public void aboutShowsVersionNurseryAndAgent() {
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setValue("nursery_name", "阳光幼儿园");
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TestSupport.waitFor(() -> text(a, R.id.tvPhone).length() > 0, 10000);
		assertEquals("400-800-1234", text(a, R.id.tvPhone));
		assertEquals("http://localhost:18080/", text(a, R.id.tvWeb));
		assertEquals("阳光幼儿园", text(a, R.id.tvNurseryname));
		assertEquals("1.0.0", text(a, R.id.tvVersionName).replaceAll("[^0-9.]", ""));
	}

	@Test
	public void videoListsChannelsPlaysAnOpenOneAndRefusesAClosedOne() {
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lvVideo);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3, 10000);
		list.performItemClick(null, 2, 0);
		assertEquals("未到视频开放时间", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("index", -1));

		VideoViewPlayingActivity p = Robolectric.buildActivity(VideoViewPlayingActivity.class, play).setup().get();
		BVideoView player = (BVideoView) ((LinearLayout) p.findViewById(R.id.viewpager_area)).getChildAt(0);
		TestSupport.waitFor(() -> "rtmp://localhost/live/gc02".equals(player.getVideoPath()), 5000);
		p.findViewById(R.id.next).performClick();
		assertEquals("已经是最后一个", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.forward).performClick();
		TestSupport.waitFor(() -> "rtmp://localhost/live/gc01".equals(player.getVideoPath()), 5000);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
