/*
 * Shows a subscription account's details and lets the user follow or unfollow it, toggle message
 * receipt, open its chat history, push messages, or edit and delete it. The SubscriptionNumItem
 * from the launching intent is the shared state: views are drawn from it, and the handler updates
 * it after a server reply. Each network call runs on a new thread, hides the progress dialog
 * through mBaseHandler, then posts its ReturnStatus to mHandler on the UI thread. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, replaces the item and redraws
 * when a changed copy is broadcast.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.GridViewMenuItem;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.dialog.MMAlert;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionNumDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	ImageView mHeaderImageView;
	TextView mSubTitleTextView;
	Button mAddButton;
	Button mFocusBtn;
	TextView mFuncTextView;
	TextView mRenZhenTextView;
	/**
	 * Read by the worker threads and written on the UI thread by mHandler and the receiver; most
	 * actions assume it is non-null.
	 */
	SubscriptionNumItem mSubscription;
	ToggleButton mRecvinfoBtn;
	RelativeLayout mRecvinfoLayout,mHistorymsgLayout;
	private ImageLoader mImageLoader =  new ImageLoader();
	/**
	 * True takes the follow-button layout; false shows the push button and the more-menu button.
	 */
	boolean mIsPublic = false;
	/**
	 * Receives its own broadcasts too. The ones sent from mHandler carry no "sub_user" extra, so
	 * sub is null and the view is left unchanged; only intents carrying an item trigger a redraw.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.jalreza.subscription_detail_change")){
				SubscriptionNumItem sub = (SubscriptionNumItem) intent
						.getSerializableExtra("sub_user");
				if(sub!=null){
					mSubscription = sub;
					refreshView();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscriptionnum_detail_layout);
		mContext = this;
		// The view code dereferences this item without a null check except in refreshView, so
		// callers must supply it.
		mSubscription = (SubscriptionNumItem)getIntent().getSerializableExtra("subscription");
		mIsPublic = getIntent().getBooleanExtra("isPublic",false);
		initComponent();
		registerMonitor();
		refreshView();
	}

	private void initComponent(){
		setTitleContent(R.drawable.back, 0, R.string.detail_material);
		mLeftBtn.setOnClickListener(this);
		mAddButton = (Button)findViewById(R.id.addpubsh);
		mAddButton.setOnClickListener(this);
		mFocusBtn = (Button)findViewById(R.id.add_focus);
		mFocusBtn.setOnClickListener(this);
		mRecvinfoLayout = (RelativeLayout)findViewById(R.id.recvinfo_layout);
		mHistorymsgLayout = (RelativeLayout)findViewById(R.id.historymsg_layout);
		mHistorymsgLayout.setOnClickListener(this);
		if(!mIsPublic){
			this.setTitleContent(0,R.drawable.more, 0);
			this.mRightBtn.setOnClickListener(this);
		}else{
			mAddButton.setVisibility(View.GONE);
			mFocusBtn.setVisibility(View.VISIBLE);
			// isFollow 1 means already followed: the button offers cancel, and the receive-toggle
			// and history rows are shown.
			if(mSubscription.isFollow == 1){
				mFocusBtn.setText(R.string.cancel_attention);
				mRecvinfoLayout.setVisibility(View.VISIBLE);
				//订阅时，查询聊天历史
				mHistorymsgLayout.setVisibility(View.VISIBLE);
			}else{
				mRecvinfoLayout.setVisibility(View.GONE);
				mHistorymsgLayout.setVisibility(View.GONE);
			}
		}
		refreshView();
	}

	/**
	 * Re-finds every view on each call, so it can run before or after initComponent and from the
	 * receiver or handler.
	 */
	void refreshView(){
		mHeaderImageView=(ImageView)findViewById(R.id.header_image);
		mSubTitleTextView=(TextView)findViewById(R.id.sel_title);
		mFuncTextView=(TextView)findViewById(R.id.func_info);
		mRenZhenTextView=(TextView)findViewById(R.id.renzhen_info);
		mRecvinfoBtn=(ToggleButton)findViewById(R.id.recvinfo_btn);
		// Detaching first lets setChecked below reflect the stored state without calling
		// onCheckedChanged and sending a request.
		mRecvinfoBtn.setOnCheckedChangeListener(null);
		if(mSubscription!=null){
			mImageLoader.getBitmap(mContext, mHeaderImageView,null,mSubscription.user.headImg, 0, false,false);
			mSubTitleTextView.setText(mSubscription.user.Name);
			mFuncTextView.setText(mSubscription.info);
			//企业认证
			mRenZhenTextView.setText(mSubscription.corporation);
			// isGetsubmsg must be non-null; only the exact string "1" counts as receiving.
			if(mSubscription.isGetsubmsg.equals("1")){
				mRecvinfoBtn.setChecked(true);
			}else{
				mRecvinfoBtn.setChecked(false);
			}
		}
		// 显示状态后再监听，只有用户点击才发请求
		mRecvinfoBtn.setOnCheckedChangeListener(this);
	}

	private void registerMonitor(){

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalreza.subscription_detail_change");
		registerReceiver(mReceiver, filter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpubsh:{ //推送消息

			Intent intent = new Intent();
			intent.setClass(this, AddPushMessageActivity.class);
			intent.putExtra("userid", mSubscription.subUserID);
			startActivity(intent);
		}
			break;
		case R.id.historymsg_layout:{
			//历史消息
			/**
			 * 数据库获取历史消息
			 * */
			SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();//저장된 데이터 보기
			UserTable userTable = new UserTable(dbDatabase);
			// Looks up a locally stored user by userID; with no row, a toast is shown instead of
			// opening the chat.
			Login user = userTable.query(mSubscription.userID);
			if(user!=null&&!user.equals("")){
				Intent chatIntent = new Intent(mContext, ChatMainActivity.class);
				chatIntent.putExtra("data", user);
				chatIntent.putExtra("is_order", true);
				startActivityForResult(chatIntent, 1);
			}else{
				Toast.makeText(mContext, "本地暂无消息!", Toast.LENGTH_LONG).show();
			}
		}
			break;
		case R.id.add_focus:
			addFoucs(mSubscription.isFollow);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			showMoreDialog();
			break;
		}
	}
	public static final int MSG_SHOW_RESULT = 1;
	public static final int MSG_SHOW_CHANGE_MESSAGERECV_RESULT = 2;
	/**
	 * focus is the current isFollow: 1 sends deleteFocus, anything else sends addFocus. The item
	 * itself is only flipped later in mHandler, after a successful reply.
	 */
	private void addFoucs(final int focus){
		showProgressDialog(getString(R.string.send_request));
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					ReturnStatus stauts;
					if(focus==1){
						stauts = JalrezaCommon.getJalrezaInfo().deleteFocus(JalrezaCommon.getUserId(mContext), mSubscription.subUserID);
					}else{
						stauts = JalrezaCommon.getJalrezaInfo().addFocus(JalrezaCommon.getUserId(mContext), mSubscription.subUserID);
					}
					// tell the base handler the request thread is done
					mBaseHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					Message msg = new Message();
					msg.what = MSG_SHOW_RESULT;
					msg.obj = stauts;
					// arg1 tells mHandler which action produced the status: 1 for follow/unfollow,
					// 2 for deleting the subscription.
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} catch (JalrezaException e) {
					e.printStackTrace();
					// On failure no result message is sent, so the follow state and button text
					// stay as they were.
					JalrezaCommon.sendMsg(mBaseHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}).start();

	}
	private void deleteSub(){
		showProgressDialog(getString(R.string.deleteing_sub));
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					ReturnStatus stauts= JalrezaCommon.getJalrezaInfo().deleteSub( mSubscription.subUserID);
					mBaseHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					Message msg = new Message();
					msg.what = MSG_SHOW_RESULT;
					msg.obj = stauts;
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mBaseHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}).start();

	}
	/**
	 * Created on the UI thread, so the view and field updates here run there, never on the request
	 * threads.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_RESULT:
				ReturnStatus status = (ReturnStatus) msg.obj;
				// A status counts as success only when it is non-null with code 0; any other
				// status goes to the failure branch.
				if(status!=null&&status.code == 0){
					if(msg.arg1 == 1){
						// Flips state from the value before the request: isFollow 1 becomes 0 with
						// text "attention"; otherwise it becomes 1 with text "cancel attention".
						if(mSubscription.isFollow==1){
							mSubscription.isFollow = 0;
							mFocusBtn.setText(R.string.attention);
							showToast(getString(R.string.cancel_focus_success));
						}else{
							mSubscription.isFollow = 1;
							mFocusBtn.setText(R.string.cancel_attention);
							showToast(getString(R.string.add_focus_success));
						}
						// Tells other screens the subscription changed; it carries no item, so
						// this activity's own receiver ignores it.
						Intent intent = new Intent();
						intent.setAction("com.jalreza.subscription_detail_change");
						sendBroadcast(intent);
					}else if(msg.arg1 == 2){
						showToast(getString(R.string.delete_sub_success));
						Intent intent = new Intent();
						intent.setAction("com.jalreza.subscription_detail_change");
						sendBroadcast(intent);
						finish();
					}
				}else{
					if(status!=null&& status.message!=null){
						showToast(status.message);
					}else{
						// Without a server message, the toast is picked from the action and the
						// unchanged isFollow, naming the operation that failed.
						if(msg.arg1 == 1){
							if(mSubscription.isFollow==1){
								showToast(getString(R.string.cancel_focus_fail));
							}else{
								showToast(getString(R.string.add_focus_fail));
							}
						}else if(msg.arg1==2){
							showToast(getString(R.string.delete_sub_fail));
						}
					}
				}
				break;
			case MSG_SHOW_CHANGE_MESSAGERECV_RESULT:
				ReturnStatus recv_status = (ReturnStatus) msg.obj;
				if(recv_status!=null&&recv_status.code == 0){
					Intent intent = new Intent();
					intent.setAction("com.jalreza.subscription_detail_change");
					sendBroadcast(intent);
					// The user's click has already moved the toggle, so setChecked here matches
					// its current state and fires no listener; only the stored flag really flips.
					// Example: "1" and unchecked becomes "0", and the toggle stays unchecked.
					if(mSubscription.isGetsubmsg.equals("1")){
						//没接收
						mRecvinfoBtn.setChecked(false);
						mSubscription.isGetsubmsg="0";
					}else{
						//接收
						mRecvinfoBtn.setChecked(true);
						mSubscription.isGetsubmsg = "1";
					}
				}else{
					// 服务器未接受：开关回到原状态（不触发监听）
					refreshView();
					if(recv_status!=null&& recv_status.message!=null){
						showToast(recv_status.message);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private void showMoreDialog(){
		DisplayMetrics metric;
		metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(
				metric);

		// The text and icon arrays are paired by index, so the icon array must hold at least as
		// many entries as the text array.
		String[] text = mContext.getResources().getStringArray(
				R.array.sub_detail_item);
		String[] icon = mContext.getResources().getStringArray(
				R.array.sub_detail_icon);
		List<GridViewMenuItem> shareList = new ArrayList<GridViewMenuItem>();
		for (int i = 0; i < text.length; i++) {
			GridViewMenuItem item = new GridViewMenuItem(1,
					icon[i], text[i]);
			shareList.add(item);
		}
		// Each grid cell is given a third of the screen width; whichButton is the menu index: 0
		// fans, 1 edit, 2 delete.
		MMAlert.showShareAlert(mContext, "", shareList,
				metric.widthPixels / 3, new MMAlert.OnAlertSelectId(){
			@Override
			public void onClick(int whichButton) {
				switch(whichButton){
				case 0:
				{
					Intent intent = new Intent();
					intent.setClass(SubscriptionNumDetailActivity.this, FansActivity.class);
					intent.putExtra("userid", mSubscription.subUserID);
					startActivity(intent);
				}
				break;
		case 1:
				{
					Intent editintent = new Intent();
					editintent.setClass(
							SubscriptionNumDetailActivity.this,
							CreateSubscriptionNumActivity.class);
					editintent.putExtra("sub_user", mSubscription);
					editintent.putExtra("is_edit", true);
					SubscriptionNumDetailActivity.this.startActivity(editintent);
				}
				break;
		case 2:
				{
					// Runs with no confirmation step; on success mHandler broadcasts the change
					// and closes this screen.
					deleteSub();
				}
			break;
		}
			}
		}, new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.e("message", "message");

			}});
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerMonitor in onCreate.
		unregisterReceiver(this.mReceiver);
		super.onDestroy();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.recvinfo_btn:
			addMessageListener(isChecked);
			break;

		}

	}
	private void addMessageListener(final boolean isRecv){
		showProgressDialog(getString(R.string.send_request));
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					ReturnStatus stauts;
					String recv;
					// The server takes the receive flag as the string "1" or "0".
					if(isRecv){
						recv = "1";
					}else{
						recv = "0";
					}
					stauts = JalrezaCommon.getJalrezaInfo().modifyMessageRecv(JalrezaCommon.getUserId(mContext), mSubscription.subUserID,recv);
					mBaseHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					Message msg = new Message();
					msg.what = MSG_SHOW_CHANGE_MESSAGERECV_RESULT;
					msg.obj = stauts;
					mHandler.sendMessage(msg);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mBaseHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
					// A message with no status makes mHandler take its failure branch, which calls
					// refreshView and so snaps the toggle back to the stored state.
					mHandler.sendEmptyMessage(MSG_SHOW_CHANGE_MESSAGERECV_RESULT);
				}
			}
		}).start();

	}
}
