/*
 * Thin wrapper over the private preferences file named by NAME: string and boolean getters fall
 * back to the given default, and each setter commits its single value at once.
 */
package com.valritia.productions.gardenworld.maap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置（键见 config.SharedPreferencesConstants）
 */
public class SharedPreferencesUtil {
	private static final String NAME = "maap";
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getValue(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit writes to disk before returning, so a value set here is stored even if the
		// process ends right after.
		sp.edit().putString(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
