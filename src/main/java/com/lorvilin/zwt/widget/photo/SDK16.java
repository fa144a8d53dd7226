/*
 * Runs the Runnable through View.post on the view's message queue.
 */
package com.lorvilin.zwt.widget.photo;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.post(r);
	}
}
