/*
 * Tests the JPush receivers declared in the manifest. broadcast() sends a JPush action with
 * message id m1 and a JSON extra, then drains the main looper so the receiver has run before any
 * assertion. An opened notification whose extra carries newsType, newsId, abbreviation and
 * topicName leads to a NewPagerActivity start with a single NewsInfo, and the open is reported
 * under the JPushInterface log tag. Malformed extras and the other actions start nothing.
 * RestartReceiver and MenuActivity are resolved through the package manager and then checked to
 * have no visible effect.
 */
package com.lorvilin.zwt.service.JPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.MenuActivity;
import com.lorvilin.zwt.ui.NewPagerActivity;
import com.lorvilin.zwt.util.constants.Constant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class ReceiversTest extends AppTestBase {
	/**
	 * The four keys the opened-notification path needs; dropping abbreviation and topicName is
	 * enough to stop it.
	 */
	private static final String EXTRA = "{\"newsType\":\"1\",\"newsId\":\"1001\",\"abbreviation\":\"jrgz\",\"topicName\":\"今日关注\"}";

	private static void broadcast(String action, String extra) {
		app().sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_MSG_ID, "m1").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// sendBroadcast only queues delivery; without this idle the receiver would not have run
		// when the asserts read the started activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lists the receiver class names that the manifest resolves for an action.
	 */
	private static List<String> receivers(String action) {
		List<String> names = new ArrayList<String>();
		for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(new Intent(action), 0)) {
			names.add(info.activityInfo.name);
		}
		return names;
	}

	/** An opened notification is reported to JPush and opens NewPagerActivity on the newdetail url built from the extra JSON. */
	@Test
	public void openedNotificationOpensArticle() {
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, EXTRA);
		Intent pager = nextStartedActivity();
		assertEquals(NewPagerActivity.class.getName(), pager.getComponent().getClassName());
		// The start comes from a receiver, not an activity, so it carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((pager.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("今日关注", pager.getStringExtra("title"));
		assertEquals(0, pager.getIntExtra("index", -1));
		@SuppressWarnings("unchecked")
		List<NewsInfo> data = (List<NewsInfo>) pager.getSerializableExtra("data");
		assertEquals(1, data.size());
		// The URL joins Constant.HTTPURL with the extra's abbreviation (lm), newsId (newid) and
		// newsType (newType).
		assertEquals(Constant.HTTPURL + "newdetail?lm=jrgz&newid=1001&newType=1", data.get(0).getUrl());
		assertEquals("1", data.get(0).getNewsType());
		// The log line names the message id set in broadcast().
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.equals("reportNotificationOpened m1")));
	}

	/** Bad or incomplete JSON, and the other JPush actions, open nothing. */
	@Test
	public void otherBroadcastsOpenNothing() {
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json");
		// Valid JSON without abbreviation and topicName opens nothing, the same as text that is
		// not JSON.
		broadcast(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"newsType\":\"1\",\"newsId\":\"1001\"}");
		broadcast(JPushInterface.ACTION_NOTIFICATION_RECEIVED, EXTRA);
		broadcast(JPushInterface.ACTION_MESSAGE_RECEIVED, EXTRA);
		broadcast(JPushInterface.ACTION_REGISTRATION_ID, EXTRA);
		assertNull(nextStartedActivity());
	}

	/** RestartReceiver and MenuActivity are registered and do nothing. */
	@Test
	public void restartReceiverAndMenuActivityDoNothing() {
		String restart = RestartReceiver.class.getName();
		assertTrue(receivers(Intent.ACTION_BOOT_COMPLETED).contains(restart));
		assertTrue(receivers(ConnectivityManager.CONNECTIVITY_ACTION).contains(restart));
		// Confirms that the broadcasts above reach MyReceiver through the manifest, so the empty
		// results are real.
		assertTrue(receivers(JPushInterface.ACTION_NOTIFICATION_OPENED).contains(MyReceiver.class.getName()));
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStartedActivity());
		assertNull(shadowOf(app()).getNextStartedService());

		Intent menu = new Intent(app(), MenuActivity.class);
		assertNotNull(app().getPackageManager().resolveActivity(menu, PackageManager.MATCH_DEFAULT_ONLY));
		// setup() runs create, start and resume; the activity must still not finish or start
		// anything.
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
		assertFalse(activity.isFinishing());
		assertNull(nextStartedActivity());
	}
}
