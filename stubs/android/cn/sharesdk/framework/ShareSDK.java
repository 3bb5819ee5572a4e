package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the social sharing service; no registry
 * here serves it). initSDK only remembers the context it was given.
 */
public class ShareSDK {

	private static Context sContext;

	public static void initSDK(Context context) {
		sContext = context.getApplicationContext();
	}
}
