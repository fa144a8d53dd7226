/*
 * Handles broadcasts from the JPush SDK: every intent's extras are logged, then the action decides
 * what follows. Custom messages are only printed, the registration and notification-received
 * actions fall into empty branches, and unknown actions are logged. When the user opens a
 * notification, the open is reported back to JPush and showDetail turns the notification's extra
 * JSON into a one-item news list that launches NewPagerActivity.
 */
package com.lorvilin.zwt.service.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.NewPagerActivity;
import com.lorvilin.zwt.util.LogUtil;
import com.lorvilin.zwt.util.constants.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private String TAG = "MyBroadCastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + " || extra=" + bundle);
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
		}
		System.out.println(sb);
		// ========== 用于获取 唯一标识 ================//
		if (JPushInterface.ACTION_REGISTRATION_ID
				.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED
				.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是："
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
				.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED
				.equals(intent.getAction())) {
			// The open is reported by message ID before any parsing, so a malformed extra still
			// gets counted as a click.
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			LogUtil.d(TAG, "6>用户点击打开了通知");
			String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String contents = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.i(TAG, "标题:"+title);
			LogUtil.i(TAG, "内容:"+contents);
			LogUtil.i(TAG, "传递参数:"+extra);
			showDetail(context, extra);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * All four keys must be present because JSONObject.getString throws JSONException for a
	 * missing key; that exception, or an extra that is not JSON at all, is caught below and
	 * printed, and no activity is started.
	 */
	private void showDetail(Context context , String extra){
		try {
			JSONObject json = new JSONObject(extra);
			String key_newsType = "newsType";
			String key_newsId = "newsId";
			String key_abbreviation = "abbreviation";
			String key_topicName = "topicName";
			
			String newsType = json.getString(key_newsType);
			String newsId = json.getString(key_newsId);
			String abbreviation = json.getString(key_abbreviation);
			String topicName = json.getString(key_topicName);
			
			// For abbreviation "ab", newsId "12" and newsType "3" this yields Constant.HTTPURL
			// followed by "newdetail?lm=ab&newid=12&newType=3".
			String url = (new StringBuilder(Constant.HTTPURL))
					.append("newdetail?")
					.append("lm=").append(abbreviation)
					.append("&newid=").append(newsId)
					.append("&newType=").append(newsType).toString();
			List<NewsInfo> infos = new ArrayList<NewsInfo>();
			NewsInfo info = new NewsInfo();
			info.setUrl(url);
			info.setNewsType(newsType);
			infos.add(info);
			Bundle pBundle = new Bundle();
			pBundle.putString("title", topicName);
			// Index 0 selects the only entry in the single-element list passed as "data".
			pBundle.putInt("index", 0);
			pBundle.putSerializable("data", (Serializable) infos);
			Intent i = new Intent(context, NewPagerActivity.class);
			// A receiver's context is not an Activity, so starting an activity from it requires
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtras(pBundle);
			context.startActivity(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
