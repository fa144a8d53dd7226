/*
 * Stand-in for cn.jpush.android.api.JPushInterface (JPush push SDK). The SDK needs its cloud
 * service and is served only as an Android AAR, so this plain replacement, written from the
 * app's callers, keeps the constants and calls the app uses. No push service runs here.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	// broadcast actions, as the SDK sends them
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	// extras of those broadcasts
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean debugMode;
	private static boolean pushStopped;

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void init(Context context) {
		// Only logs, and only in debug mode; the JPush SDK's init starts its push service and
		// registers the device.
		log("init");
	}

	/**
	 * Empty here; JPush records the activity's resume for its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		pushStopped = true;
		log("stopPush");
	}

	public static void resumePush(Context context) {
		pushStopped = false;
		log("resumePush");
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}

	/**
	 * There is no service to report to; the open is only logged.
	 */
	public static void reportNotificationOpened(Context context, String msgId) {
		Log.i(TAG, "reportNotificationOpened " + msgId);
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
