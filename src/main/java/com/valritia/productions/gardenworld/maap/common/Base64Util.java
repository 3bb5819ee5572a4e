package com.valritia.productions.gardenworld.maap.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64编解码（UTF-8文本）
 */
public class Base64Util {

	public static String encode(String text) {
		if (text == null)
			return null;
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
