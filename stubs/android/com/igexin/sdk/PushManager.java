package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager (no registry serves the SDK). initialize() does what
 * the push service does first: it gives this install a client id and hands it to the app's push
 * receiver in the service's broadcast form (extras "action" 10002 and "clientid").
 */
public class PushManager {

	public static final String ACTION = "com.igexin.sdk.action.clientid";

	private static final PushManager INSTANCE = new PushManager();

	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context) {
		// This id lasts only as long as the process, unlike the real client id of an install.
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10002);
		bundle.putString("clientid", clientId);
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
