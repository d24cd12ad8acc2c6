/*
 * Stores chat messages in a SQLite table tied to the current login user, whose uid is read from
 * the application instance on each call and either written into or matched against the loginId
 * column. The static getters build the CREATE and DROP statements once through SqlHelper and cache
 * them for the table's owner to run. Instance methods insert, delete, update the send state and
 * page through history on the database handed to the constructor. Rows are keyed by sender,
 * receiver, login user and send time, so inserting a message a second time hits the key constraint
 * and is only printed. Constraint failures, and in the delete and query methods any exception, are
 * caught and logged instead of thrown.
 */
package com.jalreza.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.jalreza.Entity.MessageInfo;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageTable {
	public static final String TABLE_NAME = "MessageTable";
	public static final String COLUMN_FROM_UID = "uid"; 
	public static final String COLUMN_TO_ID = "userId"; 
	public static final String COLUMN_LOGIN_ID = "loginId"; 
	public static final String COLUMN_SESSION_ID = "sessionId"; 
	public static final String COLUMN_CONTENT = "content"; 
	public static final String COLUMN_PULL_TIME = "pullTime"; 
	public static final String COLUMN_SEND_TIME = "sendTime"; 
	public static final String COLUMN_VOICE_TIME = "voiceTime"; 
	public static final String COLUMN_READ_STATE = "readState"; 
	public static final String COLUMN_SEND_STATE = "sendState"; 
	public static final String COLUMN_TYPE = "type";  	
	
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";	
	public static final String PRIMARY_KEY_TYPE = "primary key(";
	
	/**
	 * Database handle supplied by the caller; this class neither opens nor closes it.
	 */
	private SQLiteDatabase mDBStore;
	/**
	 * Static caches shared by every instance, filled on the first getter call so the column map is
	 * built only once.
	 */
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;

	public MessageTable(SQLiteDatabase dbstore) {
		super();
		mDBStore = dbstore;
	}
	
	public static String getCreateTableSQLString() {
		if (mSQLCreateWeiboInfoTable == null) {
			HashMap<String, String> ColumnNameAndType = new HashMap<String, String>();
			ColumnNameAndType.put(COLUMN_FROM_UID, COLUMN_TEXT_TYPE);
			ColumnNameAndType.put(COLUMN_TO_ID, COLUMN_TEXT_TYPE);	
			ColumnNameAndType.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			ColumnNameAndType.put(COLUMN_SESSION_ID, COLUMN_TEXT_TYPE);
			ColumnNameAndType.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
			ColumnNameAndType.put(COLUMN_PULL_TIME, COLUMN_INTEGER_TYPE);
			ColumnNameAndType.put(COLUMN_SEND_TIME, COLUMN_INTEGER_TYPE);
			ColumnNameAndType.put(COLUMN_VOICE_TIME, COLUMN_INTEGER_TYPE);
			ColumnNameAndType.put(COLUMN_READ_STATE, COLUMN_INTEGER_TYPE);
			ColumnNameAndType.put(COLUMN_SEND_STATE, COLUMN_INTEGER_TYPE);
			ColumnNameAndType.put(COLUMN_TYPE, COLUMN_TEXT_TYPE);
			

			// Composite key: two rows conflict only when sender, receiver, login user and send
			// time are all equal, e.g. two messages from the same sender to the same receiver
			// stamped with the same sendTime under one login.
			String primaryKeyConstraint = PRIMARY_KEY_TYPE +
					COLUMN_FROM_UID + "," + COLUMN_TO_ID + "," + COLUMN_LOGIN_ID + "," + COLUMN_SEND_TIME + ")";
			mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString (
					TABLE_NAME, ColumnNameAndType, primaryKeyConstraint);
		}
		return mSQLCreateWeiboInfoTable;
	}
	
	public static String getDeleteTableSQLString() {
		if (mSQLDeleteWeiboInfoTable == null) {
			mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable;
	}

	/**
	 * Iterates over a copy of the list, so the caller's list is never traversed directly. Each
	 * message is a separate insert with no enclosing transaction, so a duplicate skips only that
	 * one row and the rest are still written.
	 */
	public void insert (List<MessageInfo> list) {
		List<MessageInfo> vo = new ArrayList<MessageInfo>();
		vo.addAll(list);
		for (MessageInfo mi : vo) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(COLUMN_FROM_UID, mi.getFromId());
			// The login id comes from the running app, not from the message, so rows always belong
			// to whoever is logged in when they are stored.
			initialValues.put(COLUMN_LOGIN_ID, JalrezaCommon.getUid(BMapApiApp.getInstance()));
			initialValues.put(COLUMN_TO_ID, mi.getToId());
			initialValues.put(COLUMN_SESSION_ID, mi.getSessionId());
			initialValues.put(COLUMN_CONTENT, mi.getContent());
			initialValues.put(COLUMN_PULL_TIME, mi.getPullTime());
			initialValues.put(COLUMN_SEND_TIME, mi.getSendTime());
			initialValues.put(COLUMN_VOICE_TIME, mi.getVoiceTime());
			initialValues.put(COLUMN_READ_STATE, mi.getReadState());
			initialValues.put(COLUMN_SEND_STATE, mi.getSendState());
			initialValues.put(COLUMN_TYPE, mi.getType());
			
			try {
				// insertOrThrow turns a key conflict into SQLiteConstraintException, which is
				// caught; other SQLException types are not caught here and reach the caller.
				mDBStore.insertOrThrow(TABLE_NAME, null, initialValues);
			} catch (SQLiteConstraintException e) {
				
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Same column mapping as the batch insert, for a single message.
	 */
	public void insert (MessageInfo mi) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_FROM_UID, mi.getFromId());
		initialValues.put(COLUMN_LOGIN_ID, JalrezaCommon.getUid(BMapApiApp.getInstance()));
		initialValues.put(COLUMN_TO_ID, mi.getToId());
		initialValues.put(COLUMN_SESSION_ID, mi.getSessionId());
		initialValues.put(COLUMN_CONTENT, mi.getContent());
		initialValues.put(COLUMN_PULL_TIME, mi.getPullTime());
		initialValues.put(COLUMN_SEND_TIME, mi.getSendTime());
		initialValues.put(COLUMN_VOICE_TIME, mi.getVoiceTime());
		initialValues.put(COLUMN_READ_STATE, mi.getReadState());
		initialValues.put(COLUMN_SEND_STATE, mi.getSendState());
		initialValues.put(COLUMN_TYPE, mi.getType());
		Cursor c =null;
		try {
			mDBStore.insertOrThrow(TABLE_NAME, null, initialValues);
		} catch (SQLiteConstraintException e) {			
			e.printStackTrace();
		}finally{
			if (c!=null)
			{
				c.close();
			}
		}
	}	

	// String.valueOf keeps a null id as the text "null" in the bound arguments
	public void delete (final MessageInfo mi) {
		try {
			// Removes one message by its four key columns; the send time is inlined as a quoted
			// literal, while the ids and login uid are bound as arguments.
			mDBStore.delete(TABLE_NAME, COLUMN_FROM_UID + " = ? AND " + 
									    COLUMN_TO_ID + "=? AND " +
									    COLUMN_SEND_TIME + "='" + mi.getSendTime() + "' AND " + 
									    COLUMN_LOGIN_ID + "=?",
									    new String[] { String.valueOf(mi.getFromId()), String.valueOf(mi.getToId()),
									    		String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())) });
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return;
	}
	
	public void delete (final String suid) {
		try {
			// Deletes a whole conversation: every row of the current login where suid is either
			// the sender or the receiver.
			mDBStore.delete(TABLE_NAME, "(" +
										COLUMN_FROM_UID + " = ? OR " + 
									    COLUMN_TO_ID + "=?) AND " +
									    COLUMN_LOGIN_ID + "=?",
									    new String[] { String.valueOf(suid), String.valueOf(suid),
									    		String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())) });
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears every message stored for the current login; returns false only when the delete
	 * throws.
	 */
	public boolean deleteLoginUserMsg() {
		boolean bRet = true;
		try {
			mDBStore.delete(TABLE_NAME, COLUMN_LOGIN_ID + "=?",
					new String[] { String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())) });
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Changes only the send state, matching rows by sender, receiver and send time. It returns
	 * true even when no row matched, and false only on a constraint exception.
	 */
	public boolean update (final MessageInfo mi) {
		boolean bRet = true;
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_SEND_STATE, mi.getSendState());
		try {
			mDBStore.update(TABLE_NAME, initialValues, COLUMN_FROM_UID + " = ? AND " + 
										 COLUMN_TO_ID + "=? AND " +
									     COLUMN_SEND_TIME + "='" + mi.getSendTime() + "'",
									     new String[] { String.valueOf(mi.getFromId()), String.valueOf(mi.getToId()) });						
		} catch (SQLiteConstraintException e) {
			bRet = false;
			e.printStackTrace();
		}

		return bRet;
	}	

	// at most 20 messages older than sendTime, returned oldest first
	public List<MessageInfo> query (final String suid, long sendTime) {
		Cursor c = null;
		List<MessageInfo> vo = new ArrayList<MessageInfo>();
		try {
			// Sorting descending with LIMIT picks the 20 newest rows before sendTime; rows at
			// exactly sendTime are excluded.
			String strQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " +
						"(" + COLUMN_FROM_UID + "=? or " +			
							  COLUMN_TO_ID + "=?)" +
						" AND " + COLUMN_LOGIN_ID + "=?" +
						" AND " + COLUMN_SEND_TIME + " < " + sendTime +
						" ORDER BY " + COLUMN_SEND_TIME + " DESC" +
						" LIMIT 0," + 20;
						
			c = mDBStore.rawQuery(strQuery, new String[] { String.valueOf(suid), String.valueOf(suid),
					String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())) });
			// An empty result returns null, not an empty list, so callers must check for null.
			if (c == null)
				return null;
			if (!c.moveToFirst())
				return null;
			// Column positions are looked up once and reused for every row.
			int indexFromId = c.getColumnIndex(COLUMN_FROM_UID);
			int indexToId = c.getColumnIndex(COLUMN_TO_ID);
			int indexSessionId = c.getColumnIndex(COLUMN_SESSION_ID);
			int indexContent = c.getColumnIndex(COLUMN_CONTENT);
			int indexPullTime = c.getColumnIndex(COLUMN_PULL_TIME);
			int indexSendTime = c.getColumnIndex(COLUMN_SEND_TIME);
			int indexVoiceTime = c.getColumnIndex(COLUMN_VOICE_TIME);
			int indexReadState = c.getColumnIndex(COLUMN_READ_STATE);
			int indexSendState = c.getColumnIndex(COLUMN_SEND_STATE);
			int indexType = c.getColumnIndex(COLUMN_TYPE);
			
			do {
				MessageInfo mi = new MessageInfo();
				
				mi.setFromId(c.getString(indexFromId));
				mi.setToId(c.getString(indexToId));
				mi.setSessionId(c.getString(indexSessionId));
				mi.setContent(c.getString(indexContent));
				mi.setPullTime(c.getLong(indexPullTime));
				mi.setSendTime(c.getLong(indexSendTime));
				mi.setVoiceTime(c.getInt(indexVoiceTime));
				mi.setReadState(c.getInt(indexReadState));
				mi.setSendState(c.getInt(indexSendState));
				mi.setType(c.getInt(indexType));
				
				// Prepending reverses the descending cursor order. E.g. stored times 5, 10 and 15
				// with sendTime 12 give the cursor 10 then 5, and the list becomes [5, 10].
				vo.add(0, mi);
			} while (c.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during the read discards partial results and yields null.
			vo = null;
		} finally {
			if (c!=null)
			{
				c.close();
			}
		}
		return vo;
	}

}
