/*
 * Opens the app's SQLite database and, the first time the file is created, builds three tables
 * from SQL strings held in Variable. getHelper hands out one shared instance.
 */
package com.lorvilin.zwt.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvilin.zwt.util.constants.Variable;

public class SynchronizedDBHelper extends SQLiteOpenHelper {

	private int version;

	private Context context;

	private static SynchronizedDBHelper instance = null;

	/**
	 * The instance is created once with the first caller's context; contexts passed on later calls
	 * are ignored.
	 */
	public static SynchronizedDBHelper getHelper(Context context) {
		if (instance == null) {
			instance = new SynchronizedDBHelper(context);
		}
		return instance;
	}

	public SynchronizedDBHelper(Context context) {
		super(context, Variable.DB_NAME, null, Variable.DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Variable.TABLEMESSAGESQL);
		db.execSQL(Variable.TABLNEWSSQL);
		db.execSQL(Variable.TABBANDERSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
