/*
 * Shows a short toast by passing the context and text straight to CommonTools.
 */
package com.valritia.productions.gardenworld.maap.common;

import android.content.Context;

import com.valritia.productions.gardenworld.maap.utils.CommonTools;

/**
 * 短提示
 */
public class ToastUtil {

	public static void showShortToast(Context context, String text) {
		CommonTools.showShortToast(context, text);
	}
}
