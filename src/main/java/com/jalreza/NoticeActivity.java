/*
 * Shows the stored notices and lets the user answer pending friend requests. onCreate registers a
 * receiver for the system-message broadcast, then loads every notice from NotifyTable into a
 * NoticeAdapter, and the receiver reloads that list whenever the broadcast arrives. Tapping an
 * unprocessed type-2 notice opens a two-item menu whose choice runs agreeFriend or refuseFriend on
 * a new thread. That thread calls the server, records the outcome in NotifyTable and UserTable,
 * broadcasts the change and posts its results to mHandler. Tapping any other notice with non-empty
 * content opens FriendsLoopDetailActivity instead.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.NotifyTable;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.NotifiyVo;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.adapter.NoticeAdapter;
import com.jalreza.dialog.MMAlert;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.receiver.SystemNotifiy;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private LinearLayout mFootView;
	private ListView mListView;
	private NoticeAdapter mAdapter;
	/**
	 * Shared by the adapter, onItemClick and mReceiver, and never null after initCompent, because
	 * a null query result is replaced by an empty list.
	 */
	private List<NotifiyVo> mNotifyList;
	/**
	 * Set only once registerReceiver has returned, so onDestroy unregisters only a receiver that
	 * was registered; Android throws IllegalArgumentException when an unregistered receiver is
	 * removed.
	 */
	private boolean mIsRegisterReceiver = false;//是否注册了广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_view);
		mContext = this;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");		
		// Registered here and removed in onDestroy, so the list follows new system messages only
		// while this activity exists.
		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;

		initCompent();
	}
	
	@Override
	protected void onDestroy() {
		if(mIsRegisterReceiver){
			unregisterReceiver(mReceiver);
		}
		
		// The static count in SystemNotifiy restarts from zero once this screen closes, and the
		// clear action is broadcast for any receiver that listens for it.
		SystemNotifiy.noticeCount = 0;
		//清除置顶的通知数目
		Intent intent = new Intent("action_clear_notify_count");
		sendBroadcast(intent);

		super.onDestroy();
	}

	private void initCompent() {
		setTitleContent(R.drawable.back, 0, R.string.notice);

		mLeftBtn.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.notice_list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		// An empty header 49 dp high pushes the first row down and is added only once. Because of
		// it, list positions run one higher than indices in mNotifyList.
		if (mListView.getHeaderViewsCount() == 0) {
			LinearLayout view = new LinearLayout(mContext);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, FeatureFunction.dip2px(
							mContext, 49));
			view.setLayoutParams(params);
			mListView.addHeaderView(view);
		}

		// Notices are read synchronously on the main thread. A null result becomes an empty list
		// so the adapter and the click handler can index it.
		SQLiteDatabase db = DBHelper.getInstance(mContext)
				.getReadableDatabase();
		NotifyTable table = new NotifyTable(db);
		mNotifyList = table.query();
		if (mNotifyList == null) {
			mNotifyList = new ArrayList<NotifiyVo>();
		}

		mAdapter = new NoticeAdapter(mContext, mNotifyList, mHandler);
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header holds position 0, so position 1 maps to index 0. A tap on the header gives -1
		// and is ignored by both branches.
		int pos = position - 1;
		
		//如果是添加好友的通知
		if (pos >= 0 && mNotifyList.get(pos).getType() == 2 && mNotifyList.get(pos).getProcessed() == 0) {
			// Only a type-2 notice with processed 0 reaches here. agreeFriend sets processed to 1
			// and refuseFriend sets it to 2, so an answered request falls through to the content
			// branch. The name comes from the local UserTable and stays empty when no row exists,
			// leaving a title of just the request text.
			SQLiteDatabase db = DBHelper.getInstance(mContext)
					.getReadableDatabase();
			UserTable userTable = new UserTable(db);
			Login login = userTable.query(mNotifyList.get(pos).getUserId());
			String name = "";
			if (login != null) {
				name = login.Name;
			}
			selectDialog(name, mNotifyList.get(pos));
			
		//正常的话直接转到详情
		} else if (pos >= 0 && mNotifyList.get(pos).getContent() != null && !mNotifyList.get(pos).getContent().equals("")) {
			// Reached for any notice outside the pending-request case whose content is non-empty;
			// the content and type 1 are passed to the detail screen.
			Intent intent = new Intent(mContext, FriendsLoopDetailActivity.class);
			intent.putExtra("content", mNotifyList.get(pos).getContent());
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Closing the screen leads to onDestroy, which unregisters the receiver and clears the
			// notice count.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Worker threads post here so that toasts, dialogs and list updates run on the main thread. A
	 * message with no obj falls back to a built-in string for MSG_LOAD_ERROR and
	 * MSG_TICE_OUT_EXCEPTION.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj must be the footer LinearLayout that holds both the progress bar and the
			// footer text view.
			case MainActivity.SHOW_LOADINGMORE_INDECATOR:

				LinearLayout view = (LinearLayout) msg.obj;

				ProgressBar progress = (ProgressBar) view
						.findViewById(R.id.hometab_addmore_progressbar);
				progress.setVisibility(View.VISIBLE);
				TextView mTextView = (TextView) view
						.findViewById(R.id.hometab_footer_text);
				mTextView.setText(mContext
						.getString(R.string.add_more_loading));

				break;

			// Uses mFootView rather than msg.obj. When mFootView is null, only the adapter refresh
			// runs.
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				if (mFootView != null) {
					ProgressBar progressOne = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					progressOne.setVisibility(View.GONE);
					TextView mTextViewOne = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					mTextViewOne.setText(R.string.add_more);
				}

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			// This message hides the progress dialog, removes any footer, refreshes the rows and
			// tells the user there is no more data.
			case 2:
				hideProgressDialog();
				if (mFootView != null) {
					mListView.removeFooterView(mFootView);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
				break;

			case MainActivity.MSG_LOAD_ERROR:
				String error_Detail = (String) msg.obj;
				if (error_Detail != null && !error_Detail.equals("")) {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				}
				break;

			case MainActivity.MSG_NETWORK_ERROR:
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;

			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				String error_msg = (String) msg.obj;
				if (error_msg == null || error_msg.equals("")) {
					error_msg = mContext.getResources().getString(
							R.string.timeout);
				}
				Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
				break;

			// msg.obj is the hint text handed to showProgressDialog.
			case MainActivity.SHOW_PROGRESS_DIALOG:
				String hintMsg = (String) msg.obj;
				showProgressDialog(hintMsg);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;

			}
		}
	};

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent
							.getAction()
							.equals("com.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE")) {
				// Runs on the main thread, so replacing mNotifyList here cannot interleave with
				// onItemClick reading it.
				SQLiteDatabase db = DBHelper.getInstance(mContext)
						.getReadableDatabase();
				NotifyTable table = new NotifyTable(db);
				// The whole list is reloaded from the database and replaces mNotifyList. The request
				// dialog and its worker thread keep the notice itself, not an index into the old list.
				mNotifyList = table.query();
				if (mNotifyList == null) {
					mNotifyList = new ArrayList<NotifiyVo>();
				}

				// The adapter gets the new list so its rows stay aligned with mNotifyList indices
				// for onItemClick.
				mAdapter.setData(mNotifyList);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Menu index 0 accepts the request and index 1 refuses it. Any other index, such as a cancel,
	 * does nothing. The notice itself is kept, not its index: mReceiver may reload the list
	 * meanwhile.
	 */
	private void selectDialog(String name, final NotifiyVo notice) {
		// The title is the name followed by the request text; onItemClick passes an empty string
		// rather than null when the user is unknown.
		MMAlert.showAlert(
				mContext,
				new StringBuilder(String.valueOf(name)).append("申请加你为好友").toString(),
				mContext.getResources().getStringArray(
						R.array.add_friens_menu), null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						Log.e("whichButton", "whichButton: " + whichButton);
						switch (whichButton) {
						case 0:
							agreeFriend(notice);
							break;

						case 1:
							refuseFriend(notice);
							break;

						default:
							break;
						}
					}
				});
	}

	/**
	 * 加为好友
	 */
	private void agreeFriend(final NotifiyVo notice) {

		// The network is checked before a thread is started. When offline,
		// MSG_NETWORK_ERROR is posted at once and no request is made.
		if (JalrezaCommon.verifyNetwork(mContext)) {
			new Thread() {

				@Override
				public void run() {
					try {
						// The request runs off the main thread, and every result reaches the UI
						// only through mHandler messages.
						ReturnStatus status = JalrezaCommon
								.getJalrezaInfo()
								.agreeFriends(
										JalrezaCommon.getUserId(mContext),
										notice.getUserId());
						// Code 0 means success. A refresh broadcast goes out first, then the
						// notice is marked processed 1 and written back, so a later reload no
						// longer offers the menu for it.
						if (status != null && status.code == 0) {
							Intent intent = new Intent("refresh_action");
							mContext.sendBroadcast(intent);
							
							//更新通知状态为1，并发广播更新右侧菜单
							notice.setProcessed(1);
							SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
							NotifyTable table = new NotifyTable(db);
							table.update(notice);
							// If the sender is stored locally, isMyFriends becomes 3 and is_friend
							// 3 is broadcast. When no local user is found, that broadcast is
							// skipped, but the notice update above still stands.
							UserTable userTab = new UserTable(db);
							Login data = userTab.query(notice.getUserId());
							if(data != null && !data.equals("")){
								data.isMyFriends = 3;
								userTab.update(data);
								Intent intent1 = new Intent();
								intent1.setAction("com.jalreza.change.right.menu");
								intent1.putExtra("is_friend", 3);
								sendBroadcast(intent1);
							}
							// HIDE_PROGRESS_DIALOG ends the success path; arg1 is set, but
							// mHandler does not read it.
							Message msg = new Message();
							msg.what = MainActivity.HIDE_PROGRESS_DIALOG;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
							
						} else {
							// A null status or any non-zero code is shown as MSG_LOAD_ERROR. The
							// server message is carried in obj only when non-empty; otherwise the
							// handler shows load_error.
							Message msg = new Message();
							msg.what = MainActivity.MSG_LOAD_ERROR;
							msg.arg1 = 1;
							if (status != null && status.message != null && !status.message.equals("")) {
								msg.obj = status.message;
							}
							mHandler.sendMessage(msg);
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
						// The exception is posted as MSG_TICE_OUT_EXCEPTION with no obj, so the timeout
						// string is shown.
						mHandler.sendEmptyMessage(MainActivity.MSG_TICE_OUT_EXCEPTION);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);

		}
	}

	/**
	 * 拒绝添加好友
	 */
	private void refuseFriend(final NotifiyVo notice) {
		// Follows agreeFriend but calls denyFriends. On success it stores processed 2 and
		// isMyFriends 0 and broadcasts is_friend 0, and it sends no refresh_action broadcast.
		if (JalrezaCommon.verifyNetwork(mContext)) {
			new Thread() {

				@Override
				public void run() {
					try {
						ReturnStatus status = JalrezaCommon
								.getJalrezaInfo()
								.denyFriends(
										JalrezaCommon.getUserId(mContext),
										notice.getUserId());
						if (status != null && status.code == 0) {
							
							//更新通知状态为2，并发广播更新右侧菜单
							notice.setProcessed(2);
							SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
							NotifyTable table = new NotifyTable(db);
							table.update(notice);
							UserTable userTab = new UserTable(db);
							Login data = userTab.query(notice.getUserId());
							if(data != null && !data.equals("")){
								data.isMyFriends = 0;
								userTab.update(data);
								Intent intent1 = new Intent();
								intent1.setAction("com.jalreza.change.right.menu");
								intent1.putExtra("is_friend", 0);
								sendBroadcast(intent1);
							}
							Message msg = new Message();
							msg.what = MainActivity.HIDE_PROGRESS_DIALOG;
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
							
						} else {
							Message msg = new Message();
							msg.what = MainActivity.MSG_LOAD_ERROR;
							msg.arg1 = 1;
							if (status != null && status.message != null && !status.message.equals("")) {
								msg.obj = status.message;
							}
							mHandler.sendMessage(msg);
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
						// As in agreeFriend, no obj is attached, so the handler shows the timeout
						// string.
						mHandler.sendEmptyMessage(MainActivity.MSG_TICE_OUT_EXCEPTION);
					}
				}
			}.start();
		} else {
			// When offline, the error is posted at once and no thread starts.
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);

		}
	}
}
