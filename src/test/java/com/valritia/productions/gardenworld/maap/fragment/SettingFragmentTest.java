/*
 * Hosts the settings fragment in a plain activity and checks each item. With a session, the first
 * test checks the level and the items that start screens or show toasts. Clearing the cache must
 * delete files under the cache directory but keep the files directory. It also checks the update
 * message and the exit popup, where cancel keeps the session and exit clears it and its
 * pub_session row. Without a session every item, exit included, raises the login prompt, and an
 * account with no level shows 1.
 */
package com.valritia.productions.gardenworld.maap.fragment;

import static com.valritia.productions.gardenworld.maap.fragment.Hosts.assertOpens;
import static com.valritia.productions.gardenworld.maap.fragment.Hosts.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.GlobalVariables;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.AboutActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ChangePasswordActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.FeedbackActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.PersonalInfoActivity;
import com.valritia.productions.gardenworld.maap.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** 设置: the items of SystemSetActivity, the user level, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	/**
	 * All eight settings items, tapped in order by the session-less test.
	 */
	private static final int[] ITEMS = { R.id.myinfo, R.id.modifypassword, R.id.syssetting, R.id.feedback,
			R.id.checkupdate, R.id.aboutus, R.id.clearCache, R.id.personal_exit };

	private static PopupWindow exitPopup() {
		// The newest popup, so after the second exit tap this is the new popup, not the cancelled
		// one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void itemsLevelAndLogout() throws Exception {
		TestSupport.login();
		// Kept to check that cancel leaves the session unchanged and that exit deletes its row.
		String sid = BaseApplication.getSessionId();
		FragmentActivity host = Hosts.host(new SettingFragment());
		assertEquals("设置", Hosts.text(host, R.id.tvTitle));
		TestSupport.waitFor(() -> Hosts.text(host, R.id.userleavel).equals("3"), 10000);

		assertOpens(PersonalInfoActivity.class, tap(host, R.id.myinfo));
		assertOpens(ChangePasswordActivity.class, tap(host, R.id.modifypassword));
		assertOpens(FeedbackActivity.class, tap(host, R.id.feedback));
		assertOpens(AboutActivity.class, tap(host, R.id.aboutus));
		host.findViewById(R.id.syssetting).performClick();
		assertEquals("功能升级，暂未开放", ShadowToast.getTextOfLatestToast());
		File cached = new File(host.getCacheDir(), "v/c"), kept = new File(host.getFilesDir(), "k");
		// Creates a file in a cache subdirectory and one in the files directory; each call returns
		// false if its target already exists, which fails the assert.
		assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile() && kept.createNewFile());
		host.findViewById(R.id.clearCache).performClick();
		assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
		// kept.delete() also removes the test's own file, and returns false if clearing the cache
		// had deleted it.
		assertTrue(!cached.exists() && kept.delete()); // the cache is emptied, the app's files stay
		host.findViewById(R.id.checkupdate).performClick();
		// Idling the main looper two seconds ahead lets any delayed step of the update check run
		// before the toast is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> "您当前使用的已是最新版本，无需升级！".equals(ShadowToast.getTextOfLatestToast()), 30000);

		// the exit popup: cancel closes it, exit ends the session and opens the login screen
		host.findViewById(R.id.personal_exit).performClick();
		assertTrue(exitPopup().isShowing());
		exitPopup().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(exitPopup().isShowing());
		assertEquals(sid, BaseApplication.getSessionId());
		host.findViewById(R.id.personal_exit).performClick();
		// The second tap opens a fresh popup, and its exit button logs out.
		exitPopup().getContentView().findViewById(R.id.btn_exit).performClick();
		// Logout completes asynchronously; peek leaves the intent for the next line to take.
		TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null, 10000);
		assertOpens(LoginActivity.class, shadowOf(host).getNextStartedActivity());
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", BaseApplication.getSessionId());
		assertFalse(GlobalVariables.isLogin);
		// The session's row is also gone from pub_session.
		assertNull(TestSupport.scalar("SELECT sid FROM pub_session WHERE sid = ?", sid));
	}

	@Test
	public void withoutSessionEveryItemAsksToLogIn() {
		TestSupport.start();
		BaseApplication.setSessionId("");
		FragmentActivity host = Hosts.host(new SettingFragment());
		for (int id : ITEMS)
			Hosts.assertAsksToLogIn(host, id);
	}

	/** an account without a level shows level 1 */
	@Test
	public void noLevelShowsOne() {
		TestSupport.login();
		((BaseApplication) RuntimeEnvironment.getApplication()).setAccountId("A999");
		FragmentActivity host = Hosts.host(new SettingFragment());
		TestSupport.waitFor(() -> Hosts.text(host, R.id.userleavel).equals("1"), 10000);
	}
}
