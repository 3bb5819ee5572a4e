/*
 * Tests the contact-parent screen, opened with a child's id and name: it loads the family phone,
 * shows it with the child's name, dials it and sends a text. open builds the activity with those
 * extras and waits for the loading dialog to close, so the phone lookup has returned before any
 * check. button finds a button in the view tree by its label. smsService has to run before a text
 * is sent, because sending goes through a system SMS service that the test runtime must be given.
 * A child with no stored phone must get a refusal toast, and no call may be started.
 */
package com.valritia.productions.gardenworld.maap.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.ui.activity.CallOrMessageParentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

/** 联系家长（extras child_id, child_name）：显示后台保存的家庭电话，拨打、发短信；没有电话时提示 */
@RunWith(RobolectricTestRunner.class)
public class CallOrMessageParentTest {

	@Before
	public void start() {
		TestSupport.start();
	}

	/** the phone's SMS service (Robolectric registers none): answers its preferred subscription */
	@SuppressWarnings("unchecked")
	private static void smsService() throws Exception {
		// The interface is loaded by name because it is a hidden platform class.
		Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
		// The proxy answers every int method with 1, every boolean method with false, asBinder
		// with a fresh Binder and anything else with null.
		Object sms = Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[] { iSms },
				(p, m, args) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false
						: m.getName().equals("asBinder") ? new Binder() : null);
		// Registering under the name "isms" lets the service manager return this proxy when
		// SmsManager looks the service up.
		ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) iSms, (IInterface) sms);
	}

	private CallOrMessageParentActivity open(String childId, String childName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallOrMessageParentActivity.class);
		intent.putExtra("child_id", childId);
		intent.putExtra("child_name", childName);
		CallOrMessageParentActivity a = Robolectric.buildActivity(CallOrMessageParentActivity.class, intent).setup().get();
		// The latest dialog right after setup is taken as the loading dialog; once it stops
		// showing, the phone data has been applied.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing(), 10000);
		return a;
	}

	private static Button button(View v, String text) {
		// Depth-first search: a Button matches only on its exact label; otherwise each child of a
		// ViewGroup is searched in order, the first match wins, and null means none.
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	@Test
	public void showsFamilyPhoneThenCallsAndTexts() throws Exception {
		smsService();
		CallOrMessageParentActivity a = open("CH01", "张小明");
		View root = a.getWindow().getDecorView();
		// The phone line is the number followed by the child's name and a parent suffix in
		// parentheses.
		assertEquals("13900000001(张小明家长)", ((TextView) a.findViewById(R.id.tvphone)).getText().toString());

		button(root, "拨打电话").performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// ACTION_CALL with a tel: URI means the screen dials the number directly instead of
		// opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getData().toString());

		((EditText) a.findViewById(R.id.edMessage)).setText("明天下午三点来接孩子");
		button(root, "发送短信").performClick();
		// The shadow SmsManager records the last send, so the destination and text can be checked
		// without a network.
		assertEquals("13900000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("明天下午三点来接孩子", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void childWithoutPhoneIsRefused() {
		CallOrMessageParentActivity a = open("CH03", "陈小华");
		button(a.getWindow().getDecorView(), "拨打电话").performClick();
		assertEquals("抱歉,未留家庭联系方式!", ShadowToast.getTextOfLatestToast());
		// A null intent shows the refusal stops before any call is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
