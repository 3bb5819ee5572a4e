/*
 * Exercises LoginActivity under Robolectric, starting each test logged out by clearing the session
 * id. It covers picking a nursery through cascading region dialogs, a principal logging in to
 * MainActivity, refusals, empty-field checks and the remembered form. Taps go through login, pick
 * and set; results are read from Robolectric's toast, alert dialog and started-activity shadows,
 * with TestSupport.waitFor polling for work that finishes later. Because the login and nursery
 * buttons ignore a second tap within 800 ms, every tap is preceded by an 850 ms sleep.
 */
package com.valritia.productions.gardenworld.maap.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.MainActivity;
import com.valritia.productions.gardenworld.maap.utils.CryptoTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 登录：选择幼儿园（省→市→区→园）、园长登录进入首页、各种拒绝 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private LoginActivity a;

	@Before
	public void open() {
		TestSupport.start();
		BaseApplication.setSessionId("");
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void picksANurseryFromTheRegionTree() throws Exception {
		Thread.sleep(850); // the nursery button ignores a second tap within 800 ms
		a.findViewById(R.id.evNursery).performClick();
		// The school dialog stays open while each level is picked, and each pick opens its own
		// list dialog on top of it.
		AlertDialog school = ShadowAlertDialog.getLatestAlertDialog();
		// Order matters: each level's list depends on the one chosen before it, going province,
		// city, district, then nursery.
		pick(school, R.id.et_sheng, "北京市");
		pick(school, R.id.et_shi, "北京市");
		pick(school, R.id.et_qu, "朝阳区");
		pick(school, R.id.et_yuan, "阳光幼儿园");
		school.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming fills the nursery button and the ouid field after a delay, so the test waits
		// for the button text before checking both.
		TestSupport.waitFor(() -> text(R.id.evNursery).length() > 0, 5000);
		assertEquals("阳光幼儿园", text(R.id.evNursery));
		assertEquals("OU-SUN-001", text(R.id.tvOuid));
	}

	@Test
	public void principalLogsInAndHomeShowsHimAndTheNursery() throws Exception {
		login("yuanzhang", "123456");
		Intent home = waitStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertNotNull(BaseApplication.getSessionId());
		// The home screen is built from the intent the login started, so it gets the same extras
		// the login passed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals("王老师", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.tvNurseryName)).getText().toString());
		// The unique id is set some time after login, so the test waits for it and only then
		// expects the head image to have a drawable.
		TestSupport.waitFor(() -> "NK-UNIQUE-001".equals(BaseApplication.getUniqueId()), 10000);
		assertNotNull(((android.widget.ImageView) main.findViewById(R.id.ivHead)).getDrawable());
	}

	@Test
	public void refusalsAndTheButtonWorksAgain() throws Exception {
		login("laoshi", "123456");
		TestSupport.waitFor(() -> "只允许园长登录！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A refusal must start no screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		login("yuanzhang", "wrong");
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertNull(shadowOf(a).getNextStartedActivity());

		login("yuanzhang", "123456");
		assertEquals(MainActivity.class.getName(), waitStarted().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAreRefusedAndARememberedFormIsFilled() throws Exception {
		set(R.id.evName, "yuanzhang");
		set(R.id.evPass, "123456");
		Thread.sleep(850);
		a.findViewById(R.id.btnLogin).performClick();
		// With both fields filled and no nursery, the nursery message is the one shown.
		assertEquals("请选择幼儿园！", ShadowToast.getTextOfLatestToast());
		((Button) a.findViewById(R.id.evNursery)).setText("阳光幼儿园");
		((TextView) a.findViewById(R.id.tvOuid)).setText("OU-SUN-001");
		// Each row is {field id, expected toast}. The field is blanked, the tap must give that
		// message, and the old text is put back so the next row tests only its own field.
		for (Object[] c : new Object[][] { { R.id.evName, "请输入用户名！" }, { R.id.evPass, "请输入密码！" } }) {
			String keep = text((Integer) c[0]);
			set((Integer) c[0], "");
			Thread.sleep(850);
			a.findViewById(R.id.btnLogin).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			set((Integer) c[0], keep);
		}
		// The remember box must already be checked without the test touching it, so the successful
		// login that follows stores the form.
		assertTrue(((android.widget.CheckBox) a.findViewById(R.id.chkIsRemember)).isChecked());
		Thread.sleep(850);
		a.findViewById(R.id.btnLogin).performClick();
		waitStarted();

		// the password is kept only as its code (what the login sends), and the filled form logs in again
		SharedPreferencesUtil prefs = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		assertEquals(CryptoTools.encode("123456"), prefs.getValue("user_pass", ""));
		// A fresh LoginActivity must fill all four fields from storage, with the password field
		// holding the encoded value rather than "123456".
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(Arrays.asList("yuanzhang", CryptoTools.encode("123456"), "阳光幼儿园", "OU-SUN-001"), Arrays.asList(
				text(again, R.id.evName), text(again, R.id.evPass), text(again, R.id.evNursery), text(again, R.id.tvOuid)));
		Thread.sleep(850);
		again.findViewById(R.id.btnLogin).performClick();
		TestSupport.waitFor(() -> shadowOf(again).getNextStartedActivity() != null, 10000);
		// Logging in from the filled form, whose password field already holds the code, must leave
		// the stored value equal to CryptoTools.encode("123456").
		assertEquals(CryptoTools.encode("123456"), prefs.getValue("user_pass", ""));
		// With remember-password turned off in the preferences, a new login screen must leave the
		// password field empty.
		prefs.setValue("user_rememberpass", false);
		assertFalse(text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.evPass).length() > 0);
	}

	/**
	 * Sets the nursery name and ouid directly instead of going through the region dialogs, fills
	 * user and password, and taps login. The caller waits for the outcome.
	 */
	private void login(String user, String pass) throws InterruptedException {
		Thread.sleep(850); // the login button ignores a second tap within 800 ms
		((Button) a.findViewById(R.id.evNursery)).setText("阳光幼儿园");
		((TextView) a.findViewById(R.id.tvOuid)).setText("OU-SUN-001");
		set(R.id.evName, user);
		set(R.id.evPass, pass);
		a.findViewById(R.id.btnLogin).performClick();
	}

	private Intent waitStarted() {
		// A one-element array lets the lambda keep the intent it dequeued, because
		// getNextStartedActivity removes it and a second call would not return it.
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
		return started[0];
	}

	private void pick(AlertDialog school, int button, String name) {
		// The latest dialog before the tap is remembered so the wait can tell when this level's
		// list dialog has opened.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		school.findViewById(button).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The item is found by its visible text, so the loaded list must contain exactly that
		// name.
		int index = Arrays.asList(list.getItems()).indexOf(name);
		list.clickOnItem(index);
		// After the choice, the level's button must show the picked name.
		assertEquals(name, ((Button) school.findViewById(button)).getText().toString());
	}

	private void set(int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return text(a, id);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
