/*
 * Drives the MainActivity home screen under Robolectric after TestSupport.login has set up a
 * session. It checks that each tile on the two ViewPager pages and the head image start their
 * screens, that the page dots move the pager, that a tile clicked with an empty session raises the
 * login dialog, and that a "messagemaap" broadcast shows the notice badge. The @Before method
 * builds a fresh activity for each test and keeps it and its pager in the fields every test uses.
 */
package com.valritia.productions.gardenworld.maap.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.MainActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 首页：两页功能格、页点、头像进设置、未登录的登录提示、消息角标 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private MainActivity a;
	private ViewPager vp;

	@Before
	public void open() {
		TestSupport.login();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		vp = (ViewPager) a.findViewById(R.id.viewpager);
	}

	@Test
	public void eachTileOpensItsScreen() {
		// Each row is {pager page, view id, expected activity}. The same view ids recur on page 1
		// with other targets, so the page index tells them apart: ivNotice opens MsgMainActivity
		// on page 0 but RecruitStudentsActivity on page 1.
		Object[][] tiles = { { 0, R.id.ivNotice, MsgMainActivity.class }, { 0, R.id.ivPh, PhoneBookManagerActivity.class },
				{ 0, R.id.ivAtt, AttendanceChildActivity.class }, { 0, R.id.ivTatt, AttendanceActivity.class },
				{ 0, R.id.ivVideo, VideoActivity.class }, { 0, R.id.ivCir, FriendCircleActivity.class },
				{ 0, R.id.ivShop, StoreActivity.class }, { 0, R.id.ivKnow, StoryCateActivity.class },
				{ 1, R.id.ivNotice, RecruitStudentsActivity.class }, { 1, R.id.ivPh, RecruitWorkersActivity.class },
				{ 1, R.id.ivAtt, SystemSetActivity.class } };
		for (Object[] t : tiles) {
			vp.getChildAt((Integer) t[0]).findViewById((Integer) t[1]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked only
			// against the intent it produced. A click that started nothing gives null and fails on
			// getComponent.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) t[2]).getName(), started.getComponent().getClassName());
			// Only two targets are checked for an extra: the phone book must get flag "txl" and
			// the story categories must get tag "zscb". Comparing the Class objects by identity is
			// enough here.
			if (t[2] == PhoneBookManagerActivity.class)
				assertEquals("txl", started.getStringExtra("flag"));
			if (t[2] == StoryCateActivity.class)
				assertEquals("zscb", started.getStringExtra("tag"));
		}
		a.findViewById(R.id.ivHead).performClick();
		assertEquals(SystemSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dotsSwitchPages() {
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.ll);
		dots.getChildAt(1).performClick();
		assertEquals(1, vp.getCurrentItem());
		// The dot for the current page is disabled so it can't be tapped again, while the other
		// dot stays enabled.
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		dots.getChildAt(0).performClick();
		assertEquals(0, vp.getCurrentItem());
	}

	@Test
	public void withoutSessionATileAsksToLogIn() {
		// With an empty session id, the click must show MessageDialog.dialogDel instead of
		// starting a screen, and confirming it must open LoginActivity and close the dialog.
		BaseApplication.setSessionId("");
		vp.getChildAt(0).findViewById(R.id.ivCir).performClick();
		assertTrue(MessageDialog.dialogDel.isShowing());
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
		MessageDialog.dialogDel.findViewById(R.id.btn_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MessageDialog.dialogDel.isShowing());
	}

	@Test
	public void aPushMessageRaisesTheNoticeBadge() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("messagemaap"));
		// The broadcast is handled after it is sent, so the test polls for up to 5000 ms until the
		// badge is visible, then expects a count of "1" for one message.
		TestSupport.waitFor(() -> badge().getVisibility() == View.VISIBLE, 5000);
		assertEquals("1", badge().getText().toString());
	}

	/**
	 * Each page inflates its own tvMsgFlag, so this returns the first visible one. If none is
	 * visible it falls back to page 0's, which lets waitFor keep polling until one appears.
	 */
	private TextView badge() {
		for (int i = 0; i < vp.getChildCount(); i++) {
			TextView flag = (TextView) vp.getChildAt(i).findViewById(R.id.tvMsgFlag);
			if (flag.getVisibility() == View.VISIBLE)
				return flag;
		}
		return (TextView) vp.getChildAt(0).findViewById(R.id.tvMsgFlag);
	}
}
