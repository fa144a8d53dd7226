/*
 * Stores and reads news banner rows in one SQLite table through the inherited helper.
 * insertHeadline writes at most ten NewsInfo items tagged with a type string, the two query
 * methods map rows back into NewsInfo lists, and the two delete methods clear the whole table or
 * one type. Each method opens its own database handle, wraps the work in a transaction and closes
 * the handle in finally. All public methods are synchronized on the instance, so calls on one
 * object never overlap.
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

public class NewsBanderdb extends DBGoldDBManager {


    public NewsBanderdb(Context context) {
        super(context);
    }


    // 根据newsentitu里面的前十条数据插入数据库
    public synchronized void insertHeadline(NewsEntity mNewsEntity, String type) {
        // A null entity, null head list or empty head list returns without opening the database.
        if (mNewsEntity == null || mNewsEntity.getHead() == null
                || mNewsEntity.getHead().isEmpty()) {
            return;
        }

        List<NewsInfo> mInfos;
        // Only the first ten items are kept, e.g. a head of 15 items stores indices 0 to 9;
        // subList is a view over the entity's own list.
        if (mNewsEntity.getHead().size() > 10) {
            mInfos = mNewsEntity.getHead().subList(0, 10);
        } else {
            mInfos = mNewsEntity.getHead();
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        // Declared outside try so finally can reach it.
        SQLiteStatement stat = null;
        try {
            String sql = "insert into " + Variable.T_TABLE_BANDER + " ("
                    + Variable.T_NEWS_IMG + "," + Variable.T_NEWS_NEWSTYPE + ","
                    + Variable.T_NEWS_TIME + "," + Variable.T_NEWS_TITLE + ","
                    + Variable.T_NEWS_URL + "," + Variable.T_NEWS_TYPE + ","
                    + Variable.T_NEWS_DESC + ") values(?,?,?,?,?,?,?)";
            // Compiled once and reused for every row; each loop pass rebinds all seven slots
            // before executing.
            stat = db.compileStatement(sql);
            // Running every insert in one transaction commits the batch together, so a failure on
            // any row leaves none of them stored.
            db.beginTransaction();
            for (NewsInfo mInfo : mInfos) {
                // Null or empty fields are stored as "" instead of SQL NULL.
                stat.bindString(1, TextUtils.isEmpty(mInfo.getImg()) ? "" : mInfo.getImg());
                stat.bindString(2, TextUtils.isEmpty(mInfo.getNewsType()) ? "" : mInfo.getNewsType());
                stat.bindString(3, TextUtils.isEmpty(mInfo.getTime()) ? "" : mInfo.getTime());
                stat.bindString(4, TextUtils.isEmpty(mInfo.getTitle()) ? "" : mInfo.getTitle());
                stat.bindString(5, TextUtils.isEmpty(mInfo.getUrl()) ? "" : mInfo.getUrl());
                // type is bound unchecked; a null type makes bindString throw, the catch logs it
                // and the batch rolls back.
                stat.bindString(6, type);
                stat.bindString(7, TextUtils.isEmpty(mInfo.getDesc()) ? "" : mInfo.getDesc());
                stat.executeInsert();
            }
            // Reached only after every insert succeeded; without it endTransaction rolls back.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each cleanup step has its own try so one failure does not skip the others.
            try {
                // Commits if marked successful, otherwise rolls back.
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
                // The handle is closed on every call, so the next call reopens it through the
                // helper.
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns every stored row in the order the query yields them, or an empty list when the table
     * is empty or a SQLException is thrown.
     */
    public synchronized List<NewsInfo> getAllHeadlinesEntity() {

        List<NewsInfo> mInfos = new ArrayList<NewsInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            // Null columns and clauses select all columns of all rows.
            cursor = db.query(Variable.T_TABLE_BANDER,
                    null, null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    NewsInfo info = new NewsInfo();
                    // The type column written by insertHeadline is not copied back into NewsInfo.
                    info.setImg(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMG)));
                    info.setNewsType(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWSTYPE)));
                    info.setTime(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TIME)));
                    info.setTitle(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TITLE)));
                    info.setUrl(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_URL)));
                    info.setDesc(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_DESC)));
                    mInfos.add(info);

                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Closed before the transaction ends and the handle closes.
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
        // If a SQLException stops the loop, the rows already read are still returned.
        return mInfos;
    }

    /**
     * Same mapping as getAllHeadlinesEntity, limited to rows whose type column equals type.
     */
    public synchronized List<NewsInfo> getLinesEntity(String type) {

        String where = Variable.T_NEWS_TYPE + "=?";
        // String.valueOf turns a null type into the text "null", which only matches rows stored
        // with that literal.
        String[] whereArgs = {String.valueOf(type)};

        List<NewsInfo> mInfos = new ArrayList<NewsInfo>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.query(Variable.T_TABLE_BANDER,
                    null, where, whereArgs, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    NewsInfo info = new NewsInfo();
                    info.setImg(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_IMG)));
                    info.setNewsType(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_NEWSTYPE)));
                    info.setTime(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TIME)));
                    info.setTitle(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_TITLE)));
                    info.setUrl(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_URL)));
                    info.setDesc(cursor.getString(cursor.getColumnIndex(Variable.T_NEWS_DESC)));
                    mInfos.add(info);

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
        return mInfos;
    }


    /**
     * Deletes every row; returns true only when at least one row was removed, so an empty table or
     * a failed delete gives false.
     */
    public synchronized boolean deleteAllHeadline() {
        int count = -1;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        boolean result = false;
        try {
            count = db.delete(Variable.T_TABLE_BANDER, null, null);
            // A count of 0 after a successful delete still yields false.
            result = count > 0;
            db.setTransactionSuccessful(); // 事务执行成功了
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
        return result;
    }

    /**
     * Deletes only rows of the given type, with the same true-only-if-removed result as the
     * no-argument version.
     */
    public synchronized boolean deleteAllHeadline(String type) {
        int count = -1;
        String where = Variable.T_NEWS_TYPE + "=?";
        // A null type becomes "null" here too, so only rows with that literal are removed.
        String[] whereArgs = {String.valueOf(type)};
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        boolean result = false;
        try {
            count = db.delete(Variable.T_TABLE_BANDER, where, whereArgs);
            result = count > 0;
            db.setTransactionSuccessful(); // 事务执行成功了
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
        return result;
    }
}
