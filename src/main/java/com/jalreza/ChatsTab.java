/*
 * Shows the chat session list from the local session table and keeps the list and the table in
 * step through app-internal broadcasts. onCreate registers the receiver and measures the screen
 * width before initComponent adds the search header and calls getData, which loads the sessions
 * into mSessionList and binds a ChatTabAdapter over it. The receiver changes mSessionList in
 * place, writes each change to SessionTable and calls notifyDataSetChanged on that adapter. A
 * refresh broadcast carries a MessageInfo that moves or creates the other party's session at the
 * top, raises its unread count, stores the message and broadcasts an update-count action. Other
 * broadcasts zero a count, delete a session, reload the list or redraw a renamed user, and
 * onDestroy unregisters the receiver.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.MessageTable;
import com.jalreza.DB.SessionTable;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.Session;
import com.jalreza.adapter.ChatTabAdapter;
import com.jalreza.global.JalrezaCommon;

import java.util.ArrayList;
import java.util.List;

public class ChatsTab extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Broadcast actions this screen listens for, so senders must use these exact strings.
	 */
	public static final String ACTION_REFRESH_SESSION = "action_refresh_session";
	public static final String ACTION_RESET_SESSION_COUNT = "action_reset_session_count";
	public static final String ACTION_CLEAR_SESSION_RECORD = "action_clear_session_record";
	public static final String ACTION_RESECT_SESSION_RECORD = "action_resect_session_record";
	public static final String ACTION_CHANGE_SCREEN_NAME = "action_change_screen_name";

	public static final int SHOW_PROGRESSDIALOG = 11101;
	public static final int HIDE_PROGRESSDIALOG = 11102;
	public static final int SHOW_REFRESHING_INDECATOR = 11103;
	public static final int HIDE_REFRESHING_INDECATOR = 11104;
	public static final int SHOW_LOADINGMORE_INDECATOR = 11105;
	public static final int HIDE_LOADINGMORE_INDECATOR = 11106;
	public static final int NETWORK_ERROR = 11107;
	public static final int SHOW_MSG_NOTIFY = 11108;
	public static final int SHOW_SCROLLREFRESH = 11117;
	public static final int HIDE_SCROLLREFRESH = 11118;

	private LinearLayout mSearchHeader;
	/**
	 * Screen width in pixels, measured in onCreate and passed to every adapter that getData
	 * builds.
	 */
	private int mWdith;
	private ChatTabAdapter mAdapter;
	private ListView mListView;
	/**
	 * Sessions in display order; the receiver moves updated and new sessions to index 0, and
	 * getData replaces the whole list.
	 */
	private List<Session> mSessionList;
	/**
	 * Guards unregisterReceiver in onDestroy, which throws IllegalArgumentException for a receiver
	 * that was never registered.
	 */
	private boolean mIsRegisterReceiver = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_tab);
		mContext = this;
		IntentFilter filter = new IntentFilter();

		filter.addAction("switch_language_action");
		filter.addAction(ACTION_REFRESH_SESSION);
		filter.addAction(ACTION_RESET_SESSION_COUNT);
		filter.addAction(ACTION_CLEAR_SESSION_RECORD);
		filter.addAction(ACTION_RESECT_SESSION_RECORD);
		filter.addAction(ACTION_CHANGE_SCREEN_NAME);
		// From Android 13 the receiver is registered as not exported, so only this app's
		// broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mReceiver, filter);
		}
		mIsRegisterReceiver = true;

		// The width is read before initComponent because getData hands it to the adapter.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWdith = dm.widthPixels;
		initComponent();
	}

	/**
	 * Dispatches on the intent action; each branch edits mSessionList and the session table
	 * together so the two stay matched.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("switch_language_action")) {
					setUIValue();
				} else if (action.equals(ACTION_REFRESH_SESSION)) {
					MessageInfo info = (MessageInfo) intent
							.getSerializableExtra("message");
					// fromId becomes the other party: the sender when this user is the recipient,
					// otherwise the recipient. Example: with uid A, a message from B to A gives
					// fromId B and unread 1, and a message from A to B gives fromId B and unread
					// 0.
					String fromId = null;
					if (JalrezaCommon.getUid(context)
							.equals(info.getToId())) {
						fromId = info.fromId;
					} else {
						fromId = info.toId;
					}
					// Only the other party's messages count as unread, not one's own sent ones.
					int unread = fromId.equals(info.fromId) ? 1 : 0;
					// The writable database is needed because every path below updates or inserts.
					DBHelper dbHelp = DBHelper.getInstance(mContext);
					SQLiteDatabase db = dbHelp.getWritableDatabase();
					SessionTable table = new SessionTable(db);
					// isExist records whether any path matched a session, so the block after the
					// branches inserts a new one only when none did.
					boolean isOrder = false;
					int index = -1;
					boolean isExist = false;
					// An order session (list type 11) is looked up in the database
					for (int k = 0; k < mSessionList.size(); k++) {
						if (mSessionList.get(k).getListType() == 11) {
							isOrder = true;
							index = k;
							break;
						}
					}
					// With no type-11 entry, the in-memory list is used: the match is updated,
					// moved to index 0 and written back.
					if (!isOrder) {
						for (int i = 0; i < mSessionList.size(); i++) {
							// Only the first session of this user is touched.
							if (fromId.equals(mSessionList.get(i).getFromId())) {
								isExist = true;
								Session session = mSessionList.get(i);
								session.setSendTime(info.sendTime);
								session.setListType(info.type);
								session.setUnreadNum(session.getUnreadNum() + unread);

								// Removing and then adding at 0 moves the session to the top; the
								// break is needed because the list was just reordered under the
								// loop index.
								mSessionList.remove(i);
								mSessionList.add(0, session);
								table.update(session);
								if (mSessionList.size() >= 0)
									mListView.setSelection(0);
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						Session session = table.query(fromId);
						if (session != null
								&& fromId.equals(session.getFromId())) {
							isExist = true;
							session.setSendTime(info.sendTime);
							session.setListType(info.type);
							session.setUnreadNum(session.getUnreadNum() + unread);
							table.update(session);
							// This user's list entry (not the type-11 one found above) is replaced
							// by the session read from the table, at the top.
							index = indexOf(fromId);
							if (index > -1)
								mSessionList.remove(index);
							mSessionList.add(0, session);

							if (mSessionList.size() >= 0)
								mListView.setSelection(0);
							mAdapter.notifyDataSetChanged();
						} else {
							// With no table row for this user, it falls back to the list, as on
							// the path without a type-11 entry.
							for (int i = 0; i < mSessionList.size(); i++) {
								if (fromId.equals(mSessionList.get(i)
										.getFromId())) {
									isExist = true;
									Session se = mSessionList.get(i);
									se.setSendTime(info.sendTime);
									se.setListType(info.type);
									se.setUnreadNum(se.getUnreadNum() + unread);

									mSessionList.remove(i);
									mSessionList.add(0, se);
									table.update(se);
									if (mSessionList.size() >= 0)
										mListView.setSelection(0);
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
					// No session matched anywhere: a new one starts at the message's time.
					if (!isExist) {
						Session session = new Session();
						session.setSendTime(info.sendTime);
						session.setFromId(fromId);
						session.setUnreadNum(unread);
						session.setListType(info.type);
						// The new session is written to the table as well as the list, so getData
						// finds it on a reload.
						table.insert(session);
						mSessionList.add(0, session);
						if (mSessionList.size() >= 0)
							mListView.setSelection(0);
						mAdapter.notifyDataSetChanged();
					}
					// The message is stored on every refresh path, after the session is updated or
					// created.
					MessageTable messageTable = new MessageTable(db);
					messageTable.insert(info);
					// Tells other screens to recount unread totals now that a session changed.
					Intent refreshUnreadIntent = new Intent(
							"intent.action.ACTION_UPDATE_SESSION_COUNT");
					sendBroadcast(refreshUnreadIntent);
				} else if (action.equals(ACTION_RESET_SESSION_COUNT)) {
					// The loop below calls equals on fromId, so the extra must be present.
					String fromId = intent.getStringExtra("fromid");
					int is_order = intent.getIntExtra("is_order", 0);
					DBHelper dbHelp = DBHelper.getInstance(mContext);
					SQLiteDatabase db = dbHelp.getWritableDatabase();
					SessionTable table = new SessionTable(db);
					for (int i = 0; i < mSessionList.size(); i++) {
						// Only one session is ever reset because of the break.
						if (fromId.equals(mSessionList.get(i).getFromId())) {
							Session session = mSessionList.get(i);
							// Only the count is zeroed; the session keeps its place in the list.
							session.setUnreadNum(0);
							table.update(session);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
					Intent refreshUnreadIntent = new Intent(
							"intent.action.ACTION_UPDATE_SESSION_COUNT");
					sendBroadcast(refreshUnreadIntent);
				} else if (action.equals(ACTION_CLEAR_SESSION_RECORD)) {
					String delUserId = intent.getStringExtra("delUserId");
					// The list entry is found by id too: the sent position may be stale once the
					// list has reordered.
					int position = indexOf(delUserId);
					// A missing or empty id, or one not in the list, leaves both the list and the
					// table untouched.
					if (delUserId != null && !delUserId.equals("")
							&& position > -1) {
						if (mSessionList != null && mSessionList.size() > 0
								&& mSessionList.size() > position) {
							DBHelper dbHelp = DBHelper.getInstance(mContext);
							SQLiteDatabase db = dbHelp.getWritableDatabase();
							SessionTable table = new SessionTable(db);
							table.delete(delUserId);
							mSessionList.remove(position);
							mAdapter.notifyDataSetChanged();
							sendBroadcast(new Intent("intent.action.ACTION_UPDATE_SESSION_COUNT"));
						}
					}
				} else if (action.equals(ACTION_RESECT_SESSION_RECORD)) {
					// Rebuilds the list from the table and binds a new adapter over it.
					getData();
				} else if (action.equals(ACTION_CHANGE_SCREEN_NAME)) {
					// Nothing is stored here; the adapter is told to redraw for each session in
					// the list with that user.
					if (mSessionList != null && mSessionList.size() > 0) {
						String updateUserId = intent.getStringExtra("userid");
						String screen_name = intent
								.getStringExtra("screen_name");
						if (updateUserId != null
								&& !updateUserId.equals("")
								&& screen_name != null
								&& !screen_name.equals("")) {
							for (int i = 0; i < mSessionList.size(); i++) {
								if (mSessionList.get(i).getFromId()
										.equals(updateUserId)) {
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters only what onCreate registered, before the superclass teardown.
		if (mIsRegisterReceiver)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initComponent() {
		// Only the right title button's click is acted on in onClick.
		setTitleContent(0, R.drawable.add_light, R.string.chat);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.chats_list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		// The header check keeps a repeated call from adding a second search header.
		if (mListView.getHeaderViewsCount() == 0) {
			mSearchHeader = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.search_header, null);

			mListView.addHeaderView(mSearchHeader);
		}
		// mListView is already found here, which getData needs because it binds the adapter to it.
		getData();
		setUIValue();
	}

	private void setUIValue() {
	}

	/**
	 * Loads sessions through table.query() and uses an empty list in place of null so the
	 * receiver's loops can run. It then binds a fresh adapter, which replaces any previous one.
	 */
	private void getData() {
		DBHelper dbHelp = DBHelper.getInstance(mContext);
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		SessionTable table = new SessionTable(db);
		mSessionList = table.query();
		if (mSessionList == null)
			mSessionList = new ArrayList<Session>();
		mAdapter = new ChatTabAdapter(mContext, mSessionList, mWdith, false);
		mListView.setAdapter(mAdapter);
	}

	/** The list index of the session with this user, or -1. */
	private int indexOf(String fromId) {
		// Returns the first match only, and -1 on an empty list.
		for (int i = 0; i < mSessionList.size(); i++) {
			if (mSessionList.get(i).getFromId().equals(fromId))
				return i;
		}
		return -1;
	}

	/**
	 * The right button opens contact selection; any other view id does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			Intent intent = new Intent();
			intent.setClass(mContext, SelectContactActivity.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Row taps have no effect on this screen.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
