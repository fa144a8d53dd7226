/*
 * Caches news items in one table and reads or removes them by type and area code. insertHeadline
 * writes at most the first ten items of an entity's list in a single transaction, tagging every
 * row with the caller's type. The getters rebuild NewsInfo objects from matching rows, and the
 * deleteAllHeadline variants remove rows by the same filters. Each method opens a database from
 * the inherited helper, works inside a transaction, and closes the database in finally. All public
 * methods are synchronized on the instance, so calls through one Newsdb never overlap.
 * insertHeadline does not delete existing rows itself.
 */
package com.lorvilin.zwt.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.util.constants.Variable;

import java.util.ArrayList;
import java.util.List;

public class Newsdb extends DBGoldDBManager {

	public Newsdb(Context context) {
		super(context);
	}

	/**
	 * 插入新闻（最多保存前10条）
	 * 
	 * @param type
	 */
	public synchronized void insertHeadline(NewsEntity info, String type) {
		// A null entity, null list or empty list returns before any database is opened.
		if (info == null || info.getList() == null || info.getList().isEmpty()) {
			return;
		}
		List<NewsInfo> list = info.getList();
		// subList is a view of the first ten entries, not a copy; for example, 25 items keep
		// indices 0 to 9 and the other 15 are never written.
		if (list.size() > 10) {
			list = list.subList(0, 10);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		
		SQLiteStatement stat = null;
		try {
			
			// Column order here fixes the bind indices below: type is the 6th placeholder and area
			// code the 9th, and the getters later filter on these two columns.
			String sql = "insert into "+Variable.T_TABLE_NEWS+" (" + Variable.T_NEWS_IMG + ","
		               + Variable.T_NEWS_NEWSTYPE + "," + Variable.T_NEWS_TIME + "," + Variable.T_NEWS_TITLE + "," + Variable.T_NEWS_URL + ","
		               + Variable.T_NEWS_TYPE + "," 
		               + Variable.T_NEWS_NEWSID + "," + Variable.T_NEWS_IMGNUM + "," 
		               + Variable.T_NEWS_AREA_CODE + "," + Variable.T_NEWS_NEWID+ ","
		               + Variable.T_NEWS_COMMENTSUM+ "," + Variable.T_NEWS_IMGTYPE+ ","
		               + Variable.T_TAG_NAME+ "," 
		               + Variable.T_NEWS_DESC+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The statement is compiled once and reused for every row; all 14 slots are rebound on
			// each pass, so no value carries over from the previous item.
			stat = db.compileStatement(sql);
			
			// One transaction covers the whole batch, so either every row is stored or none are.
			db.beginTransaction();
			
			for (NewsInfo headlinesListInfo : list) {
			
					// bindString rejects null, so a null or empty field is stored as an empty
					// string.
					stat.bindString(1, TextUtils.isEmpty(headlinesListInfo.getImg())?"":headlinesListInfo.getImg());
					stat.bindString(2, TextUtils.isEmpty(headlinesListInfo.getNewsType())?"":headlinesListInfo.getNewsType());
					stat.bindString(3, TextUtils.isEmpty(headlinesListInfo.getTime())?"":headlinesListInfo.getTime());
					stat.bindString(4, TextUtils.isEmpty(headlinesListInfo.getTitle())?"":headlinesListInfo.getTitle());
					stat.bindString(5, TextUtils.isEmpty(headlinesListInfo.getUrl())?"":headlinesListInfo.getUrl());
					// type is bound without the empty-string fallback, so a null type throws here,
					// the catch runs, and the whole batch rolls back.
					stat.bindString(6, type);
					stat.bindString(7, TextUtils.isEmpty(headlinesListInfo.getNewsid())?"":headlinesListInfo.getNewsid());
					stat.bindString(8, TextUtils.isEmpty(headlinesListInfo.getImgNum())?"":headlinesListInfo.getImgNum());
					stat.bindString(9, TextUtils.isEmpty(headlinesListInfo.getAreaCode())?"":headlinesListInfo.getAreaCode());
					stat.bindString(10, TextUtils.isEmpty(headlinesListInfo.getNewid())?"":headlinesListInfo.getNewid());
					stat.bindString(11, TextUtils.isEmpty(headlinesListInfo.getCommentSum())?"":headlinesListInfo.getCommentSum());
					stat.bindString(12, TextUtils.isEmpty(headlinesListInfo.getImgType())?"":headlinesListInfo.getImgType());
					stat.bindString(13, TextUtils.isEmpty(headlinesListInfo.getTagName())?"":headlinesListInfo.getTagName());
					stat.bindString(14, TextUtils.isEmpty(headlinesListInfo.getDesc())?"":headlinesListInfo.getDesc());

					stat.executeInsert();
				
			}//end for
			// This is reached only after every insert succeeded; without it, endTransaction rolls
			// back all rows.
			db.setTransactionSuccessful();
		}catch(Exception e) { 
			// 打印异常（整批回滚），资源在 finally 中释放
			e.printStackTrace();
		} finally {
			// Each release step has its own try, so a failure in one still lets the later steps
			// run.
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
				// The database is closed after every call; the next method gets it again from
				// helper.
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取出所有新闻信息
	 */
	public synchronized List<NewsInfo> getAllHeadlinesEntity() {

		// The result is never null: no rows, or an SQLException before the loop, gives an empty
		// list.
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// No selection or order clause, so every row comes back in whatever order SQLite
			// returns.
			cursor = db.query(Variable.T_TABLE_NEWS, null, null, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NewsInfo info = new NewsInfo();
					// Columns are looked up by name, so table column order does not matter; area
					// code and type are not copied into NewsInfo.
					info.setImg(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMG)));
					info.setNewsType(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWSTYPE)));
					info.setTime(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TIME)));
					info.setTitle(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TITLE)));
					info.setUrl(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_URL)));
					info.setDesc(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_DESC)));
					info.setNewsid(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWSID)));
					info.setImgNum(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMGNUM)));
					info.setNewid(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWID)));
					info.setCommentSum(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_COMMENTSUM)));
					info.setTagName(cursor.getString(cursor.getColumnIndex(Variable.T_TAG_NAME)));
					info.setImgType(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMGTYPE)));
					list.add(info);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();			
		} finally {
			// The cursor is closed before the transaction ends and the database closes.
			if(cursor!=null) {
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
		return list;
	}

	/**
	 * 根据不同TYPE返回内容实体
	 * 
	 * @param type
	 */
	public synchronized List<NewsInfo> getLinesEntity(String type) {
		// String.valueOf on a null type yields the text "null", so only rows whose type column
		// holds that text would match.
		String Where = Variable.T_NEWS_TYPE + "=?";
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = db.query(Variable.T_TABLE_NEWS, null, Where, new String[] { String.valueOf(type) }, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NewsInfo info = new NewsInfo();
					info.setImg(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMG)));
					info.setNewsType(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWSTYPE)));
					info.setTime(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TIME)));
					info.setTitle(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TITLE)));
					info.setUrl(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_URL)));
					info.setDesc(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_DESC)));
					info.setNewsid(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWSID)));
					info.setImgNum(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMGNUM)));
					info.setNewid(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWID)));
					info.setCommentSum(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_COMMENTSUM)));
					info.setTagName(cursor.getString(cursor.getColumnIndex(Variable.T_TAG_NAME)));
					info.setImgType(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMGTYPE)));
					list.add(info);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null) {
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
		return list;
	}

	/**
	 * 根据不同TYPE,areaCode获取不同新闻
	 * 
	 * @param type
	 * @param areaCode
	 */
	public synchronized List<NewsInfo> getLinesEntity(String type,
			String areaCode) {
		// Both conditions must hold; area code is compared with the value insertHeadline took from
		// each item, not from a parameter.
		String Where = Variable.T_NEWS_TYPE + "=?"
				+ " and " + Variable.T_NEWS_AREA_CODE + "=?";
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			cursor = db.query(Variable.T_TABLE_NEWS, null, Where,
					new String[] { String.valueOf(type), String.valueOf(areaCode) }, null, null, null,null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NewsInfo info = new NewsInfo();
					info.setImg(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMG)));
					info.setNewsType(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWSTYPE)));
					info.setTime(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TIME)));
					info.setTitle(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TITLE)));
					info.setUrl(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_URL)));
					info.setDesc(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_DESC)));
					info.setNewsid(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWSID)));
					info.setImgNum(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMGNUM)));
					info.setNewid(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWID)));
					info.setCommentSum(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_COMMENTSUM)));
					info.setTagName(cursor.getString(cursor.getColumnIndex(Variable.T_TAG_NAME)));
					info.setImgType(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMGTYPE)));
					list.add(info);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null) {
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
		return list;
	}

	/**
	 * 清除所有新闻
	 */
	public synchronized boolean deleteAllHeadline() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// -1 stays if delete throws, so the method then returns false.
		int count = -1;
		db.beginTransaction();
		try {
			// A null where clause removes every row, and delete returns how many were removed.
			count = db.delete(Variable.T_TABLE_NEWS, null, null);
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

		// False covers both an empty table and a failed delete; the caller cannot tell them apart.
		if (count > 0)
			return true;

		return false;
	}

	/**
	 * 根据TYPE清除新闻
	 * 
	 * @param type
	 */
	public synchronized boolean deleteAllHeadline(String type) {
		String where = Variable.T_NEWS_TYPE + "=?";
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = -1;
		db.beginTransaction();
		try {
			// Only rows whose type equals the argument are removed; rows of other types are left
			// in place.
			count = db.delete(Variable.T_TABLE_NEWS, where, new String[] { String.valueOf(type) });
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
		if (count > 0)
			return true;
		return false;
	}

	/**
	 * 根据TYPE和areaCode清除新闻
	 * 
	 * @param type
	 * @param areaCode
	 */
	public synchronized boolean deleteAllHeadline(String type, String areaCode) {
		String where = Variable.T_NEWS_TYPE + "=?"
				+ " and " + Variable.T_NEWS_AREA_CODE + "=?";
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = -1;
		db.beginTransaction();
		try {
			// For example, type "1" with area code "A" removes only rows that carry both values;
			// rows with type "1" and another area code remain.
			count = db.delete(Variable.T_TABLE_NEWS, where,
					new String[] { String.valueOf(type), String.valueOf(areaCode) });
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
		// Returns true only when at least one matching row was deleted and the transaction
		// committed.
		if (count > 0)
			return true;
		return false;
	}
}
