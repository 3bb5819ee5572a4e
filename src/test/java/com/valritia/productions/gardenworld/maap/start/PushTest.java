/*
 * Checks the push path after TestSupport.login. Opening MainActivity must store a client id as
 * BaseApplication's token and register it for user E001, which is found through
 * TestSupport.scalar. A message handed to GetuiPushReceiver must post a notification that opens
 * LoginActivity and must broadcast "messagemaap". The receiver is called directly with a
 * hand-built intent.
 */
package com.valritia.productions.gardenworld.maap.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.TestSupport;
import com.valritia.productions.gardenworld.maap.broadcast.GetuiPushReceiver;
import com.valritia.productions.gardenworld.maap.ui.LoginActivity;
import com.valritia.productions.gardenworld.maap.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 推送：首页初始化推送后 clientid 存下并提交后台；推送消息发通知并广播 messagemaap */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		TestSupport.login();
	}

	@Test
	public void homeRegistersTheClientIdWithTheBackend() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Registration happens after the activity starts, so the test polls until the token exists
		// and the query finds a row for it.
		TestSupport.waitFor(() -> BaseApplication.getToken() != null
				&& TestSupport.scalar("SELECT user_id FROM push_device WHERE clientid = ?", BaseApplication.getToken()) != null, 10000);
		assertEquals("E001", TestSupport.scalar("SELECT user_id FROM push_device WHERE clientid = ?", BaseApplication.getToken()));
	}

	@Test
	public void aMessagePostsANotificationAndTellsTheHome() {
		Intent push = new Intent();
		// The intent carries action 10001 and, as a byte array, a JSON object with the message,
		// title, refmessage and current time.
		push.putExtra("action", 10001);
		push.putExtra("payload", ("{\"notification\":true,\"action\":\"\",\"message\":\"明天放假\",\"title\":\"放假通知\","
				+ "\"refmessage\":\"x,REF9,tz,园务,N9\",\"time\":" + System.currentTimeMillis() + "}").getBytes());
		new GetuiPushReceiver().onReceive(app, push);

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("通知", shadowOf(n).getContentTitle());
		// The content text is the title, two tabs, "--" and the fourth comma-separated field of
		// refmessage, here 园务. The fifth field, N9, becomes the notification_id extra of the
		// intent the notification opens.
		assertEquals("放假通知\t\t--园务", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("N9", open.getStringExtra("notification_id"));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "messagemaap".equals(i.getAction())));
	}
}
