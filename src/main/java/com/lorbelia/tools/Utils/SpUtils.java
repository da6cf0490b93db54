/*
 * Static helpers over one private SharedPreferences file named "config", fetched with the first
 * Context passed in and reused for every later call; missing keys read as null, 0 or false.
 */
package com.lorbelia.tools.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
	private static final String SP_NAME = "config";
	private static SharedPreferences mSharedPreferences;

	public static String getString(Context context, String key) {
		getSharedPreferences(context);
		if (mSharedPreferences != null) {
			return mSharedPreferences.getString(key, null);
		}
		return null;
	}

	public static int getInt(Context context, String key) {
		getSharedPreferences(context);
		return mSharedPreferences.getInt(key, 0);
	}

	public static boolean getBoolean(Context context, String key) {
		getSharedPreferences(context);
		return mSharedPreferences.getBoolean(key, false);
	}

	/**
	 * Only String, Boolean and Integer values are written; any other type, null included, leaves
	 * the key unchanged. apply updates memory at once and writes to disk in the background.
	 */
	public static void setData(Context context, String key, Object value) {
		getSharedPreferences(context);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		if (value instanceof String) {
			edit.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			edit.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			edit.putInt(key, (Integer) value);
		}
		edit.apply();
	}

	private static void getSharedPreferences(Context context) {
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences(SP_NAME,
					Context.MODE_PRIVATE);
		}
	}
}
