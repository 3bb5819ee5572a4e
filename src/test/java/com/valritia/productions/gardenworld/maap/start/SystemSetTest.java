/*
 * Tests SystemSetActivity after TestSupport.login, keeping the session id from before the screen
 * opens so logout can be checked against it. One test walks the four items that open screens, the
 * system settings notice, cache clearing and the update check. The other shows the exit popup and
 * cancels it, then confirms. It then expects the session cleared both in BaseApplication and in
 * the pub_session table, with LoginActivity started.
 */
package com.valritia.productions.gardenworld.maap.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AboutActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.FeedbackActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.SystemSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** 设置：各项打开其界面，检查更新、清理缓存、系统设置提示，退出登录 */
@RunWith(RobolectricTestRunner.class)
public class SystemSetTest {
	private SystemSetActivity a;
	private String sid;

	@Before
	public void open() {
		TestSupport.login();
		sid = BaseApplication.getSessionId();
		a = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
	}

	@Test
	public void itemsOpenTheirScreensAndTell() throws Exception {
		// Each row is {item view id, screen it must start}. getNextStartedActivity dequeues, so
		// each check sees only that click's intent.
		Object[][] items = { { R.id.myinfo, PersonalInfoActivity.class }, { R.id.modifypassword, ChangePasswordActivity.class },
				{ R.id.feedback, FeedbackActivity.class }, { R.id.aboutus, AboutActivity.class } };
		for (Object[] item : items) {
			a.findViewById((Integer) item[0]).performClick();
			assertEquals(((Class<?>) item[1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		a.findViewById(R.id.syssetting).performClick();
		assertEquals("功能升级，暂未开放", ShadowToast.getTextOfLatestToast());
		// One file sits inside a subfolder of the cache dir and one in the files dir, to show that
		// clearing removes nested cache content but leaves the files dir alone.
		File cached = new File(a.getCacheDir(), "v/c"), kept = new File(a.getFilesDir(), "k");
		// All three calls must return true, so this also fails if the files were left over from
		// another run.
		assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile() && kept.createNewFile());
		a.findViewById(R.id.clearCache).performClick();
		assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
		// kept.delete returning true also proves the file was still there, and it removes the file
		// for later tests.
		assertTrue(!cached.exists() && kept.delete()); // the cache is emptied, the app's files stay
		a.findViewById(R.id.checkupdate).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the check starts after 2 s
		// The version answer arrives after the delayed check runs, so its toast is polled for up
		// to 10 s.
		TestSupport.waitFor(() -> "您当前使用的已是最新版本，无需升级！".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void logoutAsksThenEndsTheSession() {
		a.findViewById(R.id.personal_exit).performClick();
		PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(exit.isShowing());
		// Cancel closes the popup and must leave the session id unchanged.
		exit.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		assertEquals(sid, BaseApplication.getSessionId());

		a.findViewById(R.id.personal_exit).performClick();
		// The second tap shows a new popup, so the latest one is fetched again before tapping
		// exit.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_exit).performClick();
		// Logout completes after the tap, and the screen finishing is the sign that it is done.
		TestSupport.waitFor(a::isFinishing, 10000);
		assertEquals("", BaseApplication.getSessionId());
		// The session row for the old id must be gone from pub_session.
		assertNull(TestSupport.scalar("SELECT user_id FROM pub_session WHERE sid = ?", sid));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
