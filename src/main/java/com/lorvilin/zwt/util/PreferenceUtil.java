/*
 * Static helpers that read and write single values in a private SharedPreferences file named by
 * node, choosing the getter or putter from the type of the value or default passed.
 */
package com.lorvilin.zwt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写SharedPreferences，node为文件名（如"zwt"）
 */
public class PreferenceUtil {

	private static SharedPreferences getPreferences(Context context, String node) {
		return context.getSharedPreferences(node, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String node, String key, String defaultValue) {
		return getPreferences(context, node).getString(key, defaultValue);
	}

	public static boolean getValue(Context context, String node, String key, boolean defaultValue) {
		return getPreferences(context, node).getBoolean(key, defaultValue);
	}

	public static int getValue(Context context, String node, String key, int defaultValue) {
		// The overload follows the default's type: a literal 0 selects this int version and 0L the
		// long one, and reading a key stored as another type throws ClassCastException.
		return getPreferences(context, node).getInt(key, defaultValue);
	}

	public static long getValue(Context context, String node, String key, long defaultValue) {
		return getPreferences(context, node).getLong(key, defaultValue);
	}

	public static void saveValue(Context context, String node, String key, String value) {
		// commit writes to disk before returning, so these calls block the calling thread until
		// the write finishes.
		getPreferences(context, node).edit().putString(key, value).commit();
	}

	public static void saveValue(Context context, String node, String key, boolean value) {
		getPreferences(context, node).edit().putBoolean(key, value).commit();
	}

	public static void saveValue(Context context, String node, String key, int value) {
		getPreferences(context, node).edit().putInt(key, value).commit();
	}

	public static void saveValue(Context context, String node, String key, long value) {
		getPreferences(context, node).edit().putLong(key, value).commit();
	}

	/**
	 * 清除node下的所有值
	 */
	public static void clearAll(Context context, String node) {
		// clear removes every key in that node, whatever type it was stored as.
		getPreferences(context, node).edit().clear().commit();
	}
}
