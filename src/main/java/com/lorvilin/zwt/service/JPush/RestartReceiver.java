/*
 * Broadcast receiver whose onReceive accepts any intent and performs no action with it.
 */
package com.lorvilin.zwt.service.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class RestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
