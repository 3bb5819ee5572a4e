/*
 * Covers the about screen and the class video screens. The about screen fills its phone and web
 * fields from a request and its nursery name from shared preferences. The video list opens the
 * player only for an open channel. One test reaches into the player's event handler, handler
 * thread and lock by reflection: it forces a stream end during a play request, then leaves while a
 * request waits, and checks the handler thread ends and playback stops. The last test starts
 * without a session and lists channels only after login returns.
 */
package com.valritia.productions.gardenworld.maap.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** 关于我们（版本、幼儿园、代理商电话与网址）与班级视频（频道、播放、未开放提示） */
@RunWith(RobolectricTestRunner.class)
public class AboutVideoTest {

	@Before
	public void logIn() {
		TestSupport.login();
	}

	@Test
	public void aboutShowsVersionNurseryAndAgent() {
		// The nursery name shown on the about screen is read from this preference.
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setValue("nursery_name", "阳光幼儿园");
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Phone and web arrive from a request, so the wait lasts until the phone field is
		// non-empty.
		TestSupport.waitFor(() -> text(a, R.id.tvPhone).length() > 0, 10000);
		assertEquals("400-800-1234", text(a, R.id.tvPhone));
		assertEquals("http://localhost:18080/", text(a, R.id.tvWeb));
		assertEquals("阳光幼儿园", text(a, R.id.tvNurseryname));
		// Keeps only digits and dots, so any label around the version name is ignored.
		assertEquals("1.0.0", text(a, R.id.tvVersionName).replaceAll("[^0-9.]", ""));
	}

	@Test
	public void videoListsChannelsPlaysAnOpenOneAndRefusesAClosedOne() throws Exception {
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lvVideo);
		// Three channels: position 2 is not yet open and gives a toast, and position 1 opens the
		// player with its index as the extra.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3, 10000);
		list.performItemClick(null, 2, 0);
		assertEquals("未到视频开放时间", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("index", -1));

		ActivityController<VideoViewPlayingActivity> c = Robolectric.buildActivity(VideoViewPlayingActivity.class, play).setup();
		VideoViewPlayingActivity p = c.get();
		BVideoView player = (BVideoView) ((LinearLayout) p.findViewById(R.id.viewpager_area)).getChildAt(0);
		// Channel index 1 plays gc02. Next at the last channel only toasts, and forward steps back
		// to gc01.
		TestSupport.waitFor(() -> "rtmp://localhost/live/gc02".equals(player.getVideoPath()), 5000);
		p.findViewById(R.id.next).performClick();
		assertEquals("已经是最后一个", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.forward).performClick();
		TestSupport.waitFor(() -> "rtmp://localhost/live/gc01".equals(player.getVideoPath()), 5000);

		// the stream ends while a play request checks the status: the request still plays
		Handler events = (Handler) field(p, "mEventHandler");
		Thread thread = (Thread) field(p, "mHandlerThread");
		player.setVideoPath(null);
		// Holding SYNC_Playing makes the play message, what 0 is taken to be here, block on that
		// lock. onCompletion then runs while the request is mid-check. After release the path must
		// return to gc01, so the request still plays.
		synchronized (field(p, "SYNC_Playing")) {
			events.sendEmptyMessage(0);
			TestSupport.waitFor(() -> thread.getState() == Thread.State.BLOCKED, 5000);
			p.onCompletion();
		}
		TestSupport.waitFor(() -> "rtmp://localhost/live/gc01".equals(player.getVideoPath()), 5000);

		// left while the stream prepares (onPause leaves it), with a play request waiting for its end
		c.pause().resume();
		// After pause and resume, no play message is queued and the handler thread is WAITING,
		// which the comment above describes as a request waiting for the stream's end.
		TestSupport.waitFor(() -> !events.hasMessages(0) && thread.getState() == Thread.State.WAITING, 5000);
		c.pause().stop().destroy();
		// Destroying the activity must end the waiting handler thread within 5000 ms and leave the
		// player stopped.
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertFalse(player.isPlaying());
	}

	@Test
	public void videoWithoutASessionAsksForLoginAndListsAfterIt() {
		// An empty session id makes the video screen show a dialog whose confirm starts the login
		// screen for a result.
		BaseApplication.setSessionId("");
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		MessageDialog.dialogDel.findViewById(R.id.btn_confirm).performClick();
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		TestSupport.login();
		// Logging in and returning RESULT_OK makes the screen load its three channels.
		shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent());
		ListView list = (ListView) a.findViewById(R.id.lvVideo);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3, 10000);
		list.performItemClick(null, 1, 0);
		assertEquals(VideoViewPlayingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * getDeclaredField searches only the runtime class itself, so each name must be declared on
	 * VideoViewPlayingActivity, not inherited.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
