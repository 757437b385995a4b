/*
 * Reads and writes string and boolean values in one private preferences file, used by
 * AgreementUtil and IMEIUtil.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private static final String NAME = "gameplus";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getSharedPreferencesValue(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	/**
	 * Reading a key with the wrong type, such as a string stored under this key, throws
	 * ClassCastException.
	 */
	public static boolean getSharedPreferencesValue(Context context, String key, boolean defValue) {
		return get(context).getBoolean(key, defValue);
	}

	/**
	 * apply writes to disk in the background, but later reads in the same process see the new
	 * value at once.
	 */
	public static void setSharedPreferences(Context context, String key, String value) {
		get(context).edit().putString(key, value).apply();
	}

	public static void setSharedPreferences(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).apply();
	}
}
