/*
 * Holds a SynchronizedDBHelper, fetched with the given context while holding a lock on this
 * instance's object field, for subclasses to use.
 */
package com.lorvilin.zwt.dbhelper;

import android.content.Context;

public class DBGoldDBManager {
	public static final String TAG = DBGoldDBManager.class.getName();
	public Object object = new Object();

	protected SynchronizedDBHelper helper; // 数据库操作接口

	public DBGoldDBManager(Context context) {
		synchronized (object) {
			helper = SynchronizedDBHelper.getHelper(context);
		}
	}

}
