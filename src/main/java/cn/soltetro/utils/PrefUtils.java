/*
 * Static helpers over a single SharedPreferences file; each getter returns the given default when
 * the key is absent.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PrefUtils {
	private static final String PREF_NAME = "soltetro_pref";

	private static SharedPreferences getPref(Context context) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit() writes synchronously, so the value is on disk when the call returns, but it
		// blocks the calling thread.
		getPref(context).edit().putString(key, value).commit();
	}

	public static long getPrefLong(Context context, String key, long defValue) {
		return getPref(context).getLong(key, defValue);
	}

	public static void setPrefLong(Context context, String key, long value) {
		getPref(context).edit().putLong(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return getPref(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}
}
