/*
 * Tests the student-recruiting screen and its edit screen against the test server: registration
 * counts, the nursery's recruit web page, sharing, and saving the recruit text kept in
 * GlobalProperty. setUp sets the unique id, which the page URL carries Base64-encoded, and leaves
 * exactly two ad_recruit rows: one with a NULL state and one with state 1. The first test plays a
 * parent by posting the page's form over HTTP. It then fires the page's alert through the
 * WebView's chrome client, so the screen shows its own alert dialog, and closing that dialog
 * reloads the counts. Each test destroys its activity controller at the end.
 */
package com.valritia.productions.gardenworld.maap.recruit;

import static com.valritia.productions.gardenworld.maap.recruit.RecruitScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.activity.RecruitStudentsActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RecruitStudentsEditActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RegistrationDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class RecruitStudentsTest {

	/**
	 * Both the loaded URL and the posted form carry this id Base64-encoded, so they must match.
	 */
	private static final String UNIQUE_ID = "NK-UNIQUE-001";

	@Before
	public void setUp() {
		TestSupport.start();
		// Set before any screen is built, since the screen reads it to form the page URL.
		BaseApplication.setUniqueId(UNIQUE_ID);
		// Emptying the table first makes the total and new counts exact.
		TestSupport.update("DELETE FROM ad_recruit");
		TestSupport.update("INSERT INTO ad_recruit (id, name, sex, phone, birthday, state) VALUES "
				+ "('RG01', '赵子涵', 1, '13700000001', '2012-03-05', NULL), ('RG02', '周浩然', 1, '13700000003', '2011-11-23', 1)");
	}

	@Test
	public void recruitPageCountsARegistrationSharesAndOpensEditAndRegistrations() throws Exception {
		ActivityController<RecruitStudentsActivity> c = Robolectric.buildActivity(RecruitStudentsActivity.class).setup();
		RecruitStudentsActivity a = c.get();
		// The counts load asynchronously; the total of 2 matches the two rows inserted in setUp.
		TestSupport.waitFor(() -> "总报名：2".equals(text(a.getWindow().getDecorView(), R.id.textTotalRegistration)), 10000);
		assertEquals("新报名：1", text(a.getWindow().getDecorView(), R.id.textNewRegistration));

		// the recruit page of this nursery is loaded, and it is the stand-in's form
		WebView webView = (WebView) a.findViewById(R.id.webView);
		// The expected URL is PSSHOST, the recruit page path and the Base64 id, and it must equal
		// exactly what the WebView last loaded.
		String url = Constants.PSSHOST + "/static/html/md/recruit/Recruit.htm?ouid=" + Base64Util.encode(UNIQUE_ID);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// The same page is fetched over HTTP to check that its form posts to the apply endpoint.
		String page = RecruitScreens.get(url);
		assertTrue(page.contains("action=\"/rest/md/recruit/apply\""));
		assertTrue(RecruitScreens.get(Constants.PSSHOST + "/static/html/md/recruit/recruit.js").contains("alert(\"报名成功！\")"));

		// a parent registers on the page: its script posts the form, then alerts
		RecruitScreens.post(Constants.PSSHOST + "/rest/md/recruit/apply", "ouid=" + Base64Util.encode(UNIQUE_ID) + "&name="
				+ URLEncoder.encode("林小雨", "UTF-8") + "&sex=0&birthday=2012-09-01&phone=13700000009");
		// The post added one row with sex 0, as the screen's new count later reflects.
		assertEquals(1, TestSupport.query("SELECT * FROM ad_recruit WHERE name = '林小雨' AND sex = 0").size());
		// The screen's chrome client turns the page's alert into an AlertDialog; it needs a usable
		// JsResult.
		shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, "报名成功！", jsResult());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("报名成功！", shadowOf(alert).getMessage().toString());
		// Closing the dialog with its negative button makes the screen reload the counts: total 3
		// and new 2.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> "总报名：3".equals(text(a.getWindow().getDecorView(), R.id.textTotalRegistration)), 10000);
		assertEquals("新报名：2", text(a.getWindow().getDecorView(), R.id.textNewRegistration));

		// share: the share panel stand-in gets the page's link
		a.findViewById(R.id.mail_new).performClick();
		// The share dialog's message must contain the page URL.
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(share).getMessage().toString().contains(url));

		a.findViewById(R.id.imageEditRecruit).performClick();
		// Edit is started for a result, so a save can refresh this screen; the registration detail
		// screen is a plain start.
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecruitStudentsEditActivity.class.getName(), edit.getComponent().getClassName());
		a.findViewById(R.id.linearRegistrationDetail).performClick();
		assertEquals(RegistrationDetailActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
	}

	@Test
	public void editLoadsTheTextAndSavesAChangedOne() {
		// MERGE inserts the row or updates it, keyed on param_id and param_cate, so the screen
		// loads a known text.
		TestSupport.update("MERGE INTO GlobalProperty (param_id, param_cate, param_value) KEY (param_id, param_cate) VALUES ('2028', '基础设置', '春季招生')");
		ActivityController<RecruitStudentsEditActivity> c = Robolectric.buildActivity(RecruitStudentsEditActivity.class).setup();
		RecruitStudentsEditActivity a = c.get();
		EditText content = (EditText) a.findViewById(R.id.editcontent);
		TestSupport.waitFor(() -> "春季招生".equals(content.getText().toString()), 10000);

		// The padding is trimmed on save; only the inner text reaches the database.
		content.setText("  秋季招生：招收小班幼儿  ");
		a.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor(a::isFinishing, 10000);
		// RESULT_OK tells the caller that the text changed.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("发布招生信息成功", ShadowToast.getTextOfLatestToast());
		assertEquals("秋季招生：招收小班幼儿", TestSupport.scalar(
				"SELECT param_value FROM GlobalProperty WHERE param_id = '2028' AND param_cate = '基础设置'"));
		c.pause().stop().destroy();
	}

	/** no text yet: the screen asks for one, refuses an empty one, and the first save creates it */
	@Test
	public void editRefusesAnEmptyTextAndCreatesAMissingOne() {
		// With no row, the screen's load ends in a toast asking for a text first.
		TestSupport.update("DELETE FROM GlobalProperty WHERE param_id = '2028'");
		ActivityController<RecruitStudentsEditActivity> c = Robolectric.buildActivity(RecruitStudentsEditActivity.class).setup();
		RecruitStudentsEditActivity a = c.get();
		TestSupport.waitFor(() -> "无招生信息，请先添加".equals(ShadowToast.getTextOfLatestToast()), 10000);

		EditText content = (EditText) a.findViewById(R.id.editcontent);
		// Text made only of spaces counts as empty after trimming, so it is refused and the screen
		// stays open.
		content.setText("   ");
		a.findViewById(R.id.btnOk).performClick();
		assertEquals("招生简章不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		content.setText("秋季招生");
		// The first save with no existing row inserts one.
		a.findViewById(R.id.btnOk).performClick();
		TestSupport.waitFor(a::isFinishing, 10000);
		assertEquals("秋季招生", TestSupport.scalar(
				"SELECT param_value FROM GlobalProperty WHERE param_id = '2028' AND param_cate = '基础设置'"));
		c.pause().stop().destroy();
	}

	/** the result the page's alert hands back: confirm() needs a receiver */
	private static JsResult jsResult() throws Exception {
		// JsResult's constructor is hidden and takes the nested ResultReceiver interface, so both
		// are reached by reflection. A Proxy stands in as the receiver: every method returns null.
		// The constructor is made accessible before use.
		Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
		Object r = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] { receiver }, (p, m, args) -> null);
		java.lang.reflect.Constructor<JsResult> ctor = JsResult.class.getDeclaredConstructor(receiver);
		ctor.setAccessible(true);
		return ctor.newInstance(r);
	}
}
