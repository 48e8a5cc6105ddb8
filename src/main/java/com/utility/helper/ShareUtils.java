/*
 * Stores and reads values in the app-private preferences file unity_helper_prefs.
 */
package com.utility.helper;

import android.content.Context;

public class ShareUtils {
	private final static String PREFS_NAME = "unity_helper_prefs";

	public static Object getValue(Context context, String key, Object defaultValue) {
		// Returns whatever type was stored, unchecked; a missing or removed key yields
		// defaultValue.
		Object m_value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll().get(key);
		return m_value != null ? m_value : defaultValue;
	}

	public static void putValue(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
