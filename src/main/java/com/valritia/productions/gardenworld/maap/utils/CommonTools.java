/*
 * Static helpers shared across screens: toasts that may be requested from any thread, a
 * null-tolerant map lookup, a global click throttle and dip-to-pixel conversion. The toast path
 * and the throttle depend on the two static fields, so their state is per process, not per screen.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Map;

/**
 * 常用工具：提示（任何线程都可调用，在主线程显示）、取 Map 值、防连点、dip 转 px
 */
public class CommonTools {
	/**
	 * Handler bound to the main looper, used by background callers, because a Toast is shown from
	 * the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by every caller of isFastDoubleClick, so a tap on one screen can suppress a tap on
	 * another within the window.
	 */
	private static long lastClickTime;

	public static void showShortToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	private static void showToast(final Context context, final String message, final int duration) {
		// On the main thread the toast shows at once; otherwise it appears when the main thread
		// runs the posted runnable.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}

	/** 取 Map 中的值，没有或为 null 时返回 "" */
	public static String getStringByMap(Map<String, ?> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	/** 0.8 秒内的第二次点击返回 true（忽略） */
	public static boolean isFastDoubleClick(Context context) {
		long time = System.currentTimeMillis();
		// Example: clicks at 1000 and 1500 ms return false, then true, and lastClickTime stays
		// 1000, so a third click at 1900 passes (900 ≥ 800); ignored clicks never extend the
		// window.
		if (time - lastClickTime < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static int dip2px(Context context, int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5 rather than 4.
		return (int) (dipValue * scale + 0.5f);
	}
}
