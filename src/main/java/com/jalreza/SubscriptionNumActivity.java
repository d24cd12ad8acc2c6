package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.jalreza.Entity.SubscriptionNum;
import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.adapter.SubScriptionNumAdapter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's subscription numbers. It reloads when the
 * "com.jalreza.subscription_detail_change" broadcast arrives, and the add button checks whether the
 * user may create one.
 */
public class SubscriptionNumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	public static final int MSG_SHOW_LISTVIEW_DATA = 0x10001;
	public static final int MSG_SHOW_SUB_STATE = 0x10002;
	
	
	ListView mListView;
	Button mAddBtn;
	List<SubscriptionNumItem> mSubscriptionNumList = new ArrayList<SubscriptionNumItem>();
	private SubScriptionNumAdapter mAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.subscriptionnum_layout);
		initComponent();
		getMySubscriptionNum();
		// This registration is paired with the unconditional unregisterReceiver in onDestroy.
		registerMonitor();
	}
	
	private void initComponent()
	{
		setTitleContent(R.drawable.back, 0, R.string.mysubscription);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mAddBtn = (Button)findViewById(R.id.addsub);
		mAddBtn.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
	}
	
	private void registerMonitor(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalreza.subscription_detail_change");
		registerReceiver(mReceiver, filter);
	}
	
	//this broadcast is used to notify this screen to refresh the list of subscription numbers
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.jalreza.subscription_detail_change")){
				getMySubscriptionNum();
			}
		}
	};
	
	//request subscription number from server
	private void getMySubscriptionNum(){
		showProgressDialog(getString(R.string.getting_Sub));
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					SubscriptionNum scrNum = JalrezaCommon.getJalrezaInfo().getSubscriptionNum(JalrezaCommon.getUserId(mContext));
					// The main thread clears and refills the list, never replaces it, so the
					// adapter keeps the same reference. A null result keeps the previous entries.
					// HIDE_PROGRESS_DIALOG is sent on both success and failure. On failure no refresh message is
					// posted and the list stays as it was.
					mBaseHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					JalrezaCommon.sendMsg(mHandler, MSG_SHOW_LISTVIEW_DATA,
							scrNum != null ? scrNum.subscriptionNumItems : null);
				} catch (JalrezaException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				}
			}
		}).start();
	}
	
	private void checkSubState(){
		showProgressDialog(getString(R.string.checking_Sub));
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// A value of 1 opens the create screen and any other value shows a toast. An
					// exception sends only HIDE_PROGRESS_DIALOG.
					int isCanCreateSub = JalrezaCommon.getJalrezaInfo().checkCreateSubscriptionNumState(JalrezaCommon.getUserId(mContext));
					mBaseHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					Message msg = new Message();
					msg.what = MSG_SHOW_SUB_STATE;
					msg.arg1 = isCanCreateSub;
					mHandler.sendMessage(msg);
				} catch (JalrezaException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addsub:
			checkSubState();
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	private void updateListView()
	{
		// The adapter is built once. Later refreshes only call notifyDataSetChanged on the same
		// list.
		if(mAdapter==null)
		{
			mAdapter = new SubScriptionNumAdapter(mContext, mSubscriptionNumList,null);
			mListView.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, SubscriptionNumDetailActivity.class);
		// The clicked row's position indexes mSubscriptionNumList directly.
		intent.putExtra("subscription", mSubscriptionNumList.get(position));
		intent.putExtra("isPublic", false);
		startActivity(intent);
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LISTVIEW_DATA:
				if(msg.obj != null){
					mSubscriptionNumList.clear();
					mSubscriptionNumList.addAll((List<SubscriptionNumItem>)msg.obj);
				}
				updateListView();
				break;
			case MSG_SHOW_SUB_STATE:
				if(msg.arg1==1){
					Intent intent = new Intent();
					intent.setClass(SubscriptionNumActivity.this, CreateSubscriptionNumActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(mContext, R.string.can_not_create_sub, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
}
