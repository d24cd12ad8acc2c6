/*
 * Keeps notifications for the current login user in a SQLite table keyed by user id, type, time
 * and login id, each row carrying a processed flag. Table SQL is built and cached the same way as
 * for messages. The batch insert fills blank content with a fixed label chosen by type before
 * writing. Update and delete find a single row by its key; deleteSame clears the unprocessed rows
 * of one user and type, and query lists everything for the login, newest first.
 */
package com.jalreza.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.jalreza.Entity.NotifiyVo;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyTable {

	public static final String TABLE_NAME = "NotifyTable";

	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_USERID = "userID";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_PROCESSED = "processed";
	public static final String COLUMN_LOGINID = "loginID";

	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	public static final String PRIMARY_KEY_TYPE = "primary key(";

	/**
	 * Database handle supplied by the caller; never closed here.
	 */
	private SQLiteDatabase mDBStore;
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;

	public NotifyTable(SQLiteDatabase dbstore) {
		super();
		mDBStore = dbstore;
	}

	public static String getCreateTableSQLString() {
		if (mSQLCreateWeiboInfoTable == null) {
			HashMap<String, String> ColumnNameAndType = new HashMap<String, String>();
			ColumnNameAndType.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);
			ColumnNameAndType.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
			ColumnNameAndType.put(COLUMN_USERID, COLUMN_TEXT_TYPE);
			ColumnNameAndType.put(COLUMN_TIME, COLUMN_INTEGER_TYPE);
			ColumnNameAndType.put(COLUMN_PROCESSED, COLUMN_INTEGER_TYPE);
			ColumnNameAndType.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE);

			// Key allows one notification per user, type and time for each login; re-inserting the
			// same one raises a constraint exception that is caught.
			String primaryKeyConstraint = PRIMARY_KEY_TYPE + COLUMN_USERID
					+ "," + COLUMN_TYPE + "," + COLUMN_TIME + ","
					+ COLUMN_LOGINID + ")";
			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(
					TABLE_NAME, ColumnNameAndType, primaryKeyConstraint);
		}
		return mSQLCreateWeiboInfoTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteWeiboInfoTable == null) {
			mSQLDeleteWeiboInfoTable = SqlHelper
					.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable;
	}

	// insert notifications
	public void insert(List<NotifiyVo> vo) {
		// Shallow copy: the list is new but the elements are the caller's objects, so the content
		// defaulting below also changes the caller's NotifiyVo instances.
		List<NotifiyVo> info = new ArrayList<NotifiyVo>();
		info.addAll(vo);
		for (NotifiyVo nv : info) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(COLUMN_TYPE, nv.getType());
			// Content that is null or empty is replaced by a preset label for types 1 through 12;
			// any other type keeps its blank content.
			if (nv.getContent() == null || nv.getContent().equals("")) {
				switch (nv.getType()) {
				case 1:
					nv.setContent("系统消息");
					break;
				case 2:
					nv.setContent("好友申请 ");
					break;
				case 3:
					nv.setContent("查看资料");
					break;
				case 4:
					nv.setContent("被评论 ");
					break;
				case 5:
					nv.setContent("申请查看资料 ");
					break;
				case 6:
					nv.setContent("删除好友 ");
					break;
				case 7:
					nv.setContent("添加好友成功 ");
					break;
				case 8:
					nv.setContent("拒绝好友 ");
					break;
				case 9:
					nv.setContent("同意查看用户信息 ");
					break;
				case 10:
					nv.setContent("拒绝你的资料查看请求");
					break;
				case 11: 
					nv.setContent("头像认证成功 ");
					break;
				case 12:
					nv.setContent("VIP状态发生变化 ");
					break;
				default:
					break;
				}
			}
			// Content is read back after defaulting, so the stored row carries the label.
			initialValues.put(COLUMN_CONTENT, nv.getContent());
			initialValues.put(COLUMN_USERID, nv.getUserId());
			initialValues.put(COLUMN_TIME, nv.getTime());
			initialValues.put(COLUMN_PROCESSED, nv.getProcessed());
			initialValues.put(COLUMN_LOGINID,
					JalrezaCommon.getUid(BMapApiApp.getInstance()));
			// Each notification is inserted separately, so one duplicate does not stop the rest.
			try {
				mDBStore.insertOrThrow(TABLE_NAME, null, initialValues);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
	}

	// insert one notification
	public boolean insert(NotifiyVo nv) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_TYPE, nv.getType());
		initialValues.put(COLUMN_CONTENT, nv.getContent());
		initialValues.put(COLUMN_USERID, nv.getUserId());
		initialValues.put(COLUMN_TIME, nv.getTime());
		initialValues.put(COLUMN_PROCESSED, nv.getProcessed());
		initialValues.put(COLUMN_LOGINID,
				JalrezaCommon.getUid(BMapApiApp.getInstance()));
		try {
			mDBStore.insertOrThrow(TABLE_NAME, null, initialValues);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean update(NotifiyVo vo) {
		boolean bRet = true;
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_PROCESSED, vo.getProcessed());
		try {
			// Updates only the processed flag. Type and time are inlined as quoted literals and
			// login and user ids are bound; true is returned unless a constraint exception occurs,
			// even when no row matched.
			mDBStore.update(TABLE_NAME, initialValues, COLUMN_TYPE + " = '"
					+ vo.getType() + "' AND " + COLUMN_LOGINID + "=? AND "
					+ COLUMN_USERID + "=? AND "
					+ COLUMN_TIME + "='" + vo.getTime() + "'",
					new String[] {
							String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())),
							String.valueOf(vo.getUserId()) });
		} catch (SQLiteConstraintException e) {
			bRet = false;
			e.printStackTrace();
		}

		return bRet;
	}

	public boolean delete(NotifiyVo vo) {
		boolean bRet = true;

		try {
			// Removes the one row matching the full key; false only when the delete throws.
			mDBStore.delete(TABLE_NAME, COLUMN_TYPE + " = '" + vo.getType()
					+ "' AND " + COLUMN_LOGINID + "=? AND "
					+ COLUMN_USERID + "=? AND "
					+ COLUMN_TIME + "='" + vo.getTime() + "'",
					new String[] {
							String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())),
							String.valueOf(vo.getUserId()) });
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}

		return bRet;
	}

	public boolean deleteSame(NotifiyVo vo) {
		boolean bRet = true;
		try {
			// Removes only unprocessed rows for this user and type, regardless of time. E.g. two
			// unprocessed type-2 rows and one processed type-2 row for a user: the two unprocessed
			// ones go and the processed one stays.
			mDBStore.delete(TABLE_NAME, COLUMN_LOGINID + "=? AND "
					+ COLUMN_USERID + "=? AND "
					+ COLUMN_TYPE + "=" + vo.getType() + " AND "
					+ COLUMN_PROCESSED + "=" + "0",
					new String[] {
							String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())),
							String.valueOf(vo.getUserId()) });
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}

	// notifications of the login user, newest first
	public List<NotifiyVo> query() {
		List<NotifiyVo> vo = new ArrayList<NotifiyVo>();
		Cursor c = null;

		try {
			String strQuery = "SELECT * FROM " + TABLE_NAME + " WHERE "
					+ COLUMN_LOGINID + "=?"
					+ " ORDER BY " + COLUMN_TIME + " DESC ";

			c = mDBStore.rawQuery(strQuery, new String[] {
					String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())) });
			// A null cursor gives an empty list, while a cursor with no rows gives null, so
			// callers must handle both.
			if (c == null)
				return vo;
			if (!c.moveToFirst())
				return null;

			int indexType = c.getColumnIndex(COLUMN_TYPE);
			int indexContent = c.getColumnIndex(COLUMN_CONTENT);
			int indexUid = c.getColumnIndex(COLUMN_USERID);
			int indexTime = c.getColumnIndex(COLUMN_TIME);
			int indexProccessed = c.getColumnIndex(COLUMN_PROCESSED);
			// Rows are appended in cursor order, keeping newest first.
			do {
				NotifiyVo nv = new NotifiyVo();
				nv.setType(c.getInt(indexType));
				nv.setContent(c.getString(indexContent));
				nv.setUserId(c.getString(indexUid));
				nv.setProcessed(c.getInt(indexProccessed));
				nv.setTime(c.getLong(indexTime));
				vo.add(nv);
			} while (c.moveToNext());

		} catch (Exception e) {
			// The list is not reset on error, so an exception mid-read returns whatever rows were
			// already collected.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return vo;
	}
}
