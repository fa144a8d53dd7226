/*
 * Stores and reads menu rows (id, index, topic name, abbreviation) in one SQLite table, using the
 * helper inherited from DBGoldDBManager. Each method opens its own database and wraps its work in
 * a transaction. In finally it closes the statement or cursor, then the database, so no connection
 * outlives a call. Methods are synchronized on the instance, so calls through one MenuDB run one
 * at a time. Errors are printed rather than thrown, so callers see an empty or partial list, or no
 * change, without any failure signal.
 */
package com.lorvilin.zwt.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lorvilin.zwt.entity.MenuEntity;
import com.lorvilin.zwt.util.constants.Variable;

import java.util.ArrayList;
import java.util.List;

public class MenuDB extends DBGoldDBManager {

	/**
	 * The helper field used by every method below is not declared here and comes from
	 * DBGoldDBManager, which receives this context.
	 */
	public MenuDB(Context context) {
		super(context);
	}

	/**
	 * 插入数据库
	 * 
	 * @param obj
	 */
	public synchronized void insertMessage(MenuEntity obj) {
		// 如果插入的数据为空；直接return
		if (obj == null)
			return;
		// 写数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		// Declared outside the try so the finally block can close it.
		SQLiteStatement stat = null;
		try {
			String sql = "insert into " + Variable.T_TABLE_MENU + " ("
					+ Variable.T_MENU_ID + "," + Variable.T_MENU_INDEX + ","
					+ Variable.T_MENU_TOPIC_NAME + ","
					+ Variable.T_MENU_ABBREVIATION + ") values(?,?,?,?)";
			stat = db.compileStatement(sql);
			db.beginTransaction();
			// bindString throws on a null value, so an entity with a null topic name or
			// abbreviation is not inserted.
			stat.bindLong(1, obj.getId());
			stat.bindLong(2, obj.getIndex());
			stat.bindString(3, obj.getTopicName());
			stat.bindString(4, obj.getAbbreviation());
			stat.executeInsert();
			// Only reached when every step succeeded; if anything above throws, the error is
			// printed and endTransaction rolls the insert back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Catches every Exception, while the read and update methods catch only SQLException
			// and let other exceptions propagate after finally runs.
			e.printStackTrace();
		} finally {
			// Each cleanup step has its own try, so a failure in one does not skip closing the
			// others.
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				stat.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 插入一组MenuEntity到数据库
	 * 
	 * @param menuList
	 */
	public synchronized void insertMessageAll(List<MenuEntity> menuList) {
		// 如果要插入的数据为空;直接return
		if (menuList == null || menuList.isEmpty())
			return;
		// Unlike insertMessage, the database is opened only after the empty check, so an empty
		// list never opens or closes it.
		SQLiteDatabase db = helper.getWritableDatabase();
		SQLiteStatement stat = null;
		try {
			String sql = "insert into " + Variable.T_TABLE_MENU + " ("
					+ Variable.T_MENU_ID + "," + Variable.T_MENU_INDEX + ","
					+ Variable.T_MENU_TOPIC_NAME + ","
					+ Variable.T_MENU_ABBREVIATION + ") values(?,?,?,?)";
			stat = db.compileStatement(sql);
			// Every row goes into one transaction, so if any insert throws (including bindString
			// on a null topic name or abbreviation), the exception is printed and the whole
			// batch is rolled back.
			db.beginTransaction();
			// 遍历插入
			for (MenuEntity obj : menuList) {
				// The one compiled statement is reused for every entity, and all four values are
				// rebound each pass. A null element throws NullPointerException here, which is
				// caught, and the batch is rolled back.
				stat.bindLong(1, obj.getId());
				stat.bindLong(2, obj.getIndex());
				stat.bindString(3, obj.getTopicName());
				stat.bindString(4, obj.getAbbreviation());
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				stat.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取所有数据（按index升序）
	 * 
	 * @return List<MenuEntity>
	 */
	public synchronized List<MenuEntity> getAllMessage() {
		// Created before the query, so it is returned even if the query fails. It is empty then,
		// or partial if iteration stopped midway.
		List<MenuEntity> menuList = new ArrayList<MenuEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The read runs inside a transaction so it can use the same
		// setTransactionSuccessful/endTransaction pairing as the writes.
		db.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = db.query(Variable.T_TABLE_MENU, null, null, null, null,
					null, Variable.T_MENU_INDEX + " ASC ", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MenuEntity menu = new MenuEntity();
					// Columns are looked up by name on each row, so the table's column order does
					// not matter.
					menu.setId(cursor.getInt(cursor
							.getColumnIndex(Variable.T_MENU_ID)));
					menu.setIndex(cursor.getInt(cursor
							.getColumnIndex(Variable.T_MENU_INDEX)));
					menu.setTopicName(cursor.getString(cursor
							.getColumnIndex(Variable.T_MENU_TOPIC_NAME)));
					menu.setAbbreviation(cursor.getString(cursor
							.getColumnIndex(Variable.T_MENU_ABBREVIATION)));
					menuList.add(menu);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed before the transaction ends and the database is closed.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return menuList;
	}

	/**
	 * 根据id来更新单个数据
	 * 
	 * @param itemIndex
	 * @param id
	 */
	public synchronized void upDate(String itemIndex, String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("UPDATE ");
			sql.append(Variable.T_TABLE_MENU + " SET ");
			sql.append(Variable.T_MENU_INDEX + "=? ");
			sql.append("WHERE " + Variable.T_MENU_ID + "= ?");
			// Both values are bound as strings, e.g. upDate("3", "42851") sets the index to "3"
			// where the id matches. No matching row means no change and no error.
			db.execSQL(sql.toString(), new Object[] { itemIndex, id });
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	public synchronized void initData() {
		// No check for existing rows is made, so every call attempts all thirteen inserts again.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// One column list is built and reused by every insert below, so the values in each row
			// must follow this order: id, index, topic name, abbreviation.
			String columns = " (" + Variable.T_MENU_ID + ","
					+ Variable.T_MENU_INDEX + "," + Variable.T_MENU_TOPIC_NAME
					+ "," + Variable.T_MENU_ABBREVIATION + ")";
			// Indexes run from 0 to 12, one per row, which gives the order returned by
			// getAllMessage.
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (211200, 0, '今日关注', 'jrgz');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (175200, 1, '图说天下', 'tstx');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (357600, 2, '政务公开', 'zwgk');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (42851, 3, '舆情快报', 'yqkb');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (211210, 4, '江苏在线', 'jszx');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (48451, 5, '拍案惊奇', 'pajq');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (211205, 6, '他山之石', 'tszs');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (211206, 7, '精彩言论', 'jcyl');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (33605, 8, '热点追踪', 'rdzz');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (211209, 9, '国际观察', 'gjgc');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (211207, 10, '反腐倡廉', 'ffcl');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (357601, 11, '话题', 'ht');");
			db.execSQL("INSERT INTO " + Variable.T_TABLE_MENU + columns
					+ " VALUES (14, 12, '期刊下载', 'qkxz');");

			// Reached only if all thirteen inserts succeed. Otherwise endTransaction rolls back
			// every seeded row.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取特定的数据（index为特定的值的）
	 * 
	 * @param itemIndex
	 * @return List<MenuEntity>
	 */
	public synchronized List<MenuEntity> getMessage(String itemIndex) {
		String where = Variable.T_MENU_INDEX + "=?";
		// 未绑定的参数按NULL处理，不匹配任何行
		String[] whereArgs = itemIndex == null ? null : new String[] { itemIndex };
		// Stays empty when no row has the requested index, and is never null.
		List<MenuEntity> menuList = new ArrayList<MenuEntity>();
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// Index is compared through a bound argument rather than concatenated into the where
			// clause.
			cursor = db.query(Variable.T_TABLE_MENU, null, where, whereArgs, null,
					null, Variable.T_MENU_INDEX + " ASC ", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MenuEntity menu = new MenuEntity();
					menu.setId(cursor.getInt(cursor
							.getColumnIndex(Variable.T_MENU_ID)));
					menu.setIndex(cursor.getInt(cursor
							.getColumnIndex(Variable.T_MENU_INDEX)));
					menu.setTopicName(cursor.getString(cursor
							.getColumnIndex(Variable.T_MENU_TOPIC_NAME)));
					menu.setAbbreviation(cursor.getString(cursor
							.getColumnIndex(Variable.T_MENU_ABBREVIATION)));
					menuList.add(menu);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return menuList;
	}
}
