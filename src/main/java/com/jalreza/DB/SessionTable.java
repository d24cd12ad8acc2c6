/*
 * Stores conversation-list rows in an SQLite table through the database handle given to the
 * constructor, keyed by partner id together with the login id. The static builders return the
 * create and drop statements, made once through SqlHelper and cached in static fields, so schema
 * setup can run before any instance exists. Instance methods write, change, remove and read rows,
 * and each one stamps or filters the login column with the uid fetched at that moment, so a change
 * of logged-in account between calls switches which rows they see.
 */
package com.jalreza.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.jalreza.Entity.Session;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps one row per conversation partner and logged-in user. Every insert, update, delete and
 * query here uses the uid from JalrezaCommon.getUid at call time, so rows of other accounts are
 * never touched.
 */
public class SessionTable {

    public static final String TABLE_NAME = "SessionTable";
    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    /**
     * Opening fragment of the table constraint; getCreateTableSQLString closes it with ")" after
     * the two key column names.
     */
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    public static final String COLUMN_FROM_ID = "fromId";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_SEND_TIME = "sendTime";
    public static final String COLUMN_UNREAD_COUNT = "unreadCount";
    public static final String COLUMN_TYPE = "type";

    /**
     * Not opened or closed here; whoever passes it in owns its lifecycle and must keep it open
     * while this object is used.
     */
    private SQLiteDatabase mDBStore;

    /**
     * Both statement strings stay null until first requested, then the same String is returned on
     * every later call for the life of the process.
     */
    private static String mSQLCreateWeiboInfoTable = null;
    private static String mSQLDeleteWeiboInfoTable = null;

    public SessionTable(SQLiteDatabase sqlLiteDatabase) {
        this.mDBStore = sqlLiteDatabase;
    }

    /**
     * 获得创建会话列表表的SQL字符串
     *
     * @return 返回构建出来的SQL字符串
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateWeiboInfoTable == null) {
            // Column names map to SQLite type words: the two key columns are text, and the time,
            // count and type columns are integer.
            HashMap<String, String> columnNameAndType = new HashMap<String, String>();
            columnNameAndType.put(COLUMN_FROM_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            columnNameAndType.put(COLUMN_SEND_TIME, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_UNREAD_COUNT, COLUMN_INTEGER_TYPE);
            columnNameAndType.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);

            // With the constants above this yields "primary key(fromId,loginId)", so a partner can
            // have one row per logged-in uid, and a second insert for the same pair violates the
            // constraint.
            String primaryKey = PRIMARY_KEY_TYPE + COLUMN_FROM_ID
                    + "," + COLUMN_LOGIN_ID + ")";
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME,
                    columnNameAndType, primaryKey);
        }
        return mSQLCreateWeiboInfoTable;
    }

    /**
     * 获得删除会话列表表的SQL字符串
     *
     * @return 返回构建出来的SQL字符串
     */
    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }
        return mSQLDeleteWeiboInfoTable;
    }

    /**
     * 插入会话列表信息
     *
     * @param sessions 要添加的数据对象
     */
    public void insert(List<Session> sessions) {
        // The loop walks a copy of the caller's list rather than the list itself.
        List<Session> values = new ArrayList<Session>();
        values.addAll(sessions);
        for (Session session : values) {
            ContentValues initialValues = new ContentValues();

            initialValues.put(COLUMN_FROM_ID, session.getFromId());
            // The login column always comes from the current uid, never from the Session object,
            // so a session built for another account is still stored under the current one.
            initialValues.put(COLUMN_LOGIN_ID, (JalrezaCommon.getUid(BMapApiApp.getInstance())));
            initialValues.put(COLUMN_SEND_TIME, session.getSendTime());
            initialValues.put(COLUMN_UNREAD_COUNT, session.getUnreadNum());
            initialValues.put(COLUMN_TYPE, session.getListType());

            // A duplicate partner for the current uid raises a constraint error that is logged and
            // skipped, so the remaining rows still go in; with sessions A and B where A already
            // exists, only B is added. Other SQL errors are not caught and stop the loop.
            try {
                mDBStore.insertOrThrow(TABLE_NAME, null, initialValues);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入会话列表信息
     *
     * @param session 要添加的数据对象
     */
    public boolean insert(Session session) {
        // Builds the same five columns as the list insert, with the login column again taken from
        // the current uid.
        ContentValues initialValues = new ContentValues();

        initialValues.put(COLUMN_FROM_ID, session.getFromId());
        initialValues.put(COLUMN_LOGIN_ID, (JalrezaCommon.getUid(BMapApiApp.getInstance())));
        initialValues.put(COLUMN_SEND_TIME, session.getSendTime());
        initialValues.put(COLUMN_UNREAD_COUNT, session.getUnreadNum());
        initialValues.put(COLUMN_TYPE, session.getListType());

        // True only when the row was added. False means a row for this partner and uid already
        // exists, and update is the method that changes that row. Other SQL errors propagate.
        try {
            mDBStore.insertOrThrow(TABLE_NAME, null, initialValues);

            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 更新会话列表信息
     *
     * @param session 要更新的数据对象
     */
    public boolean update(Session session) {
        ContentValues initialValues = new ContentValues();

        // Only the three non-key columns are written, so a row's partner and login id never change
        // here.
        initialValues.put(COLUMN_SEND_TIME, session.getSendTime());
        initialValues.put(COLUMN_UNREAD_COUNT, session.getUnreadNum());
        initialValues.put(COLUMN_TYPE, session.getListType());

        try {
            // Matches on both key columns. The affected-row count is ignored, so true is returned
            // whenever no constraint error is thrown, including when no row matched.
            mDBStore.update(TABLE_NAME, initialValues, COLUMN_FROM_ID + " = ? AND " + COLUMN_LOGIN_ID + "=?",
                    new String[]{String.valueOf(session.getFromId()),
                            String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance()))});

            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除当前登录用户的会话列表信息
     */
    public boolean deleteLoginUserMsg() {
        try {
            // Removes every row of the current uid whatever the partner and leaves other accounts'
            // rows in place; any exception gives false.
            mDBStore.delete(TABLE_NAME, COLUMN_LOGIN_ID + "=?",
                    new String[]{String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance()))});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除指定会话的列表信息
     */
    public boolean delete(String friendsId) {
        try {
            // String.valueOf turns a null friendsId into the text "null", which is then matched as
            // a literal id rather than raising.
            mDBStore.delete(TABLE_NAME, COLUMN_FROM_ID + " = ? AND " + COLUMN_LOGIN_ID + "=?",
                    new String[]{String.valueOf(friendsId),
                            String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance()))});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据Id来查找数据库的会话
     */
    public Session query(String friendsId) {
        // Returns one session or null; null covers a missing row, a null cursor and any exception
        // during the read.
        Cursor cursor = null;
        try {
            cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " +
                    COLUMN_FROM_ID + "=?" + " AND " +
                    COLUMN_LOGIN_ID + "=?",
                    new String[]{String.valueOf(friendsId),
                            String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance()))});
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }

            // The indexes come from the SELECT * result, so every column looked up here is
            // present.
            int nIndexOfFromId = cursor.getColumnIndex(COLUMN_FROM_ID);
            int sendTimeId = cursor.getColumnIndex(COLUMN_SEND_TIME);
            int unreadCountId = cursor.getColumnIndex(COLUMN_UNREAD_COUNT);
            int typeId = cursor.getColumnIndex(COLUMN_TYPE);

            Session session = new Session();

            // Only the partner id, time, unread count and type are copied; the login id is not
            // read into this Session.
            session.setFromId(cursor.getString(nIndexOfFromId));

            session.setSendTime(cursor.getLong(sendTimeId));
            session.setUnreadNum(cursor.getInt(unreadCountId));
            session.setListType(cursor.getInt(typeId));
            return session;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 查找当前登录用户的会话列表，按发送时间倒序；没有记录时返回null
     */
    public List<Session> query() {
        Cursor cursor = null;
        // Created before the query so that the null-cursor and exception paths can hand back an
        // empty or partly filled list.
        List<Session> allInfo = new ArrayList<>();
        try {
            // Rows come newest first: for send times 100, 300 and 200 the list order is 300, 200,
            // 100.
            cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " +
                            COLUMN_LOGIN_ID + "=?" + " ORDER BY " + COLUMN_SEND_TIME + " DESC ",
                    new String[]{String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance()))});
            if (cursor == null) {
                return allInfo;
            }
            // With a cursor but no rows the result is null, not an empty list, so callers must
            // check for null as well as for empty.
            if (!cursor.moveToFirst()) {
                return null;
            }

            int nIndexOfFromId = cursor.getColumnIndex(COLUMN_FROM_ID);
            int nIndexOfLoginId = cursor.getColumnIndex(COLUMN_LOGIN_ID);
            int sendTimeId = cursor.getColumnIndex(COLUMN_SEND_TIME);
            int unreadCountId = cursor.getColumnIndex(COLUMN_UNREAD_COUNT);
            int typeId = cursor.getColumnIndex(COLUMN_TYPE);

            // Each row becomes a new Session, and this time the login id is filled in as well.
            do {
                Session session = new Session();
                session.setFromId(cursor.getString(nIndexOfFromId));
                session.setLoginId(cursor.getString(nIndexOfLoginId));
                session.setSendTime(cursor.getLong(sendTimeId));
                session.setUnreadNum(cursor.getInt(unreadCountId));
                session.setListType(cursor.getInt(typeId));

                allInfo.add(session);
            } while (cursor.moveToNext());
            return allInfo;
        } catch (Exception e) {
            // An error part-way through returns the sessions already read, so a failure on the
            // third row yields a list of the first two.
            e.printStackTrace();
            return allInfo;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查找当前登录用户类型为11的会话列表，按发送时间倒序；没有记录时返回null
     */
    public List<Session> queryOrderList() {
        Cursor cursor = null;
        List<Session> allInfo = new ArrayList<>();
        try {
            // Same as the query above, but it keeps only rows whose type column equals 11; results
            // still come newest first.
            cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " +
                            COLUMN_LOGIN_ID + "=?" +
                            " AND " + COLUMN_TYPE + " =11" +
                            " ORDER BY " + COLUMN_SEND_TIME + " DESC ",
                    new String[]{String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance()))});
            if (cursor == null) {
                return allInfo;
            }
            // No matching rows again gives null, while a null cursor gives the empty list.
            if (!cursor.moveToFirst()) {
                return null;
            }

            int nIndexOfFromId = cursor.getColumnIndex(COLUMN_FROM_ID);
            int nIndexOfLoginId = cursor.getColumnIndex(COLUMN_LOGIN_ID);
            int sendTimeId = cursor.getColumnIndex(COLUMN_SEND_TIME);
            int unreadCountId = cursor.getColumnIndex(COLUMN_UNREAD_COUNT);
            int typeId = cursor.getColumnIndex(COLUMN_TYPE);

            do {
                Session session = new Session();
                session.setFromId(cursor.getString(nIndexOfFromId));
                session.setLoginId(cursor.getString(nIndexOfLoginId));
                session.setSendTime(cursor.getLong(sendTimeId));
                session.setUnreadNum(cursor.getInt(unreadCountId));
                session.setListType(cursor.getInt(typeId));

                allInfo.add(session);
            } while (cursor.moveToNext());
            return allInfo;
        } catch (Exception e) {
            // As in the unfiltered query, an exception returns whatever rows were already added.
            e.printStackTrace();
            return allInfo;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
