/*
 * Static helpers for cache and camera folders, file names from URLs, phone and app details, bitmap
 * bytes, network type, screen brightness, the login check and starting the launch screen. Most
 * swallow exceptions and return a fallback such as "", an empty map or 0.
 */
package com.lorvilin.zwt.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.WelcomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 常用工具方法
 */
public class Utility {

	/**
	 * 外部存储上应用的缓存目录，不存在时创建；没有挂载外部存储时用手机内的缓存目录
	 */
	public static String getDiskCacheDirg(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return getPhoneCacheDirg(context);
		}
		// For a package p this builds <external storage>/Android/data/p/cache; the result of
		// mkdirs is ignored, so the path is returned even if creation failed.
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/" + context.getPackageName() + "/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/**
	 * 手机内应用的缓存目录，不存在时创建
	 */
	public static String getPhoneCacheDirg(Context context) {
		File dir = context.getCacheDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/**
	 * URL最后一个"/"之后的文件名
	 */
	public static String getUrlPicName(String url) {
		// Example: "a/b/c.png" gives "c.png"; with no slash lastIndexOf is -1 and the whole string
		// comes back, and a trailing slash gives "".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 取IMSI，取不到时返回""
	 */
	public static String getIMSI(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing permission or an absent telephony service ends in the catch with imsi
			// still null, which becomes "" below.
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
		}
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * 应用信息，"versionName"为版本名
	 */
	public static Map<String, Object> getAndroidInfo(Context context) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// If the package lookup throws, the map comes back empty, so callers must handle a
			// missing "versionName".
			map.put("versionName", info.versionName);
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * 相册目录，没有挂载外部存储时返回""
	 */
	public static String getCameraPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getPath() + File.separator
				+ Environment.DIRECTORY_DCIM + File.separator + "Camera";
	}

	/**
	 * Bitmap转成PNG字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 网络类型：-1没有网络，1手机网络，2 Wi-Fi
	 */
	public static int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			netType = 1;
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 2;
		}
		// A connected type other than mobile or Wi-Fi, such as Ethernet, also returns -1, the same
		// as having no network.
		return netType;
	}

	/**
	 * 系统屏幕亮度（0-255）
	 */
	public static int getScreenBrightness(Context context) {
		int value = 0;
		try {
			value = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		// Stays 0 if the setting cannot be read.
		return value;
	}

	/**
	 * 保存了access key即为已登录
	 */
	public static boolean isLogin(Context context) {
		// Reads node "zwt" with the key named by the access_key string resource; an absent or
		// empty value means not logged in.
		String key = PreferenceUtil.getValue(context, "zwt",
				context.getText(R.string.access_key).toString(), "");
		return !TextUtils.isEmpty(key);
	}

	/**
	 * 启动应用的启动页
	 */
	public static void startApp(Context context) {
		Intent intent = new Intent(context, WelcomeActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK lets this be called from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
