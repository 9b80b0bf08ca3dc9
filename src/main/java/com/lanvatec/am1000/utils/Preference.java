/*
 * Reads and writes boolean settings in one private SharedPreferences file, which is opened by name
 * on each call, so callers need only a Context and a key.
 */
package com.lanvatec.am1000.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's SharedPreferences file.
 */
public class Preference {

	private static final String PREFS_NAME = "am1000_preferences";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean readBoolean(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}

	public static void writeBoolean(Context context, String key, boolean value) {
		// commit() writes synchronously on the caller's thread and returns only once the value is
		// stored.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

}
