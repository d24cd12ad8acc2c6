/*
 * Settings screen that sends each tapped row to its own activity, logs the user out, and checks
 * the server for a newer app version. onCreate inflates the layout, registers a language-switch
 * receiver and wires the click listener, and onDestroy undoes the registration. The version check
 * runs on a worker thread and reports through mHandler, whose SHOW_UPGRADE_DIALOG case opens
 * showUpgradeDialog. That dialog may start ClientUpgrade.upgradeApp on yet another thread. Logging
 * out wipes the stored login and server data, stops SnsService, broadcasts a logout action and
 * closes the screen.
 */
package com.jalreza;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.service.SnsService;

public class SettingTab extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set only after registerReceiver has run, so onDestroy never unregisters a receiver that was
	 * never registered.
	 */
	private boolean mIsRegisterReceiver = false;
	
	private Button mLogOutBtn;
	
	private RelativeLayout mModifyPwdLayout;
	
	private RelativeLayout mAboutLayout;
	
	private RelativeLayout mCheckVersionLayout;
	
	private RelativeLayout mFeedBackLayout;
	
	private RelativeLayout mCommentLayout;
	
	private RelativeLayout mPrivateLayout;
	
	private RelativeLayout mMessageLayout;
	
	/**
	 * A new instance is created each time a check returns code 0 with no message. The upgrade
	 * thread in showUpgradeDialog reads it, so it stays null until the first such check.
	 */
	protected ClientUpgrade mClientUpgrade;
	
	/**
	 * Holds the dialog built by showUpgradeDialog, so either list choice can dismiss it.
	 */
	protected AlertDialog mUpgradeNotifyDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The click handler and the worker thread in checkUpgrade use mContext, so it is set
		// before initComponent runs.
		mContext = this;
		setContentView(R.layout.setting_tab);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("switch_language_action");
		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
		
		initComponent();
	}
	
	@Override
	protected void onDestroy() {
		if(mIsRegisterReceiver){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void initComponent(){
		// The back arrow goes on the left title button, which onClick handles as R.id.left_btn to
		// finish the screen.
		setTitleContent(R.drawable.back , 0 ,R.string.setting);
		mLeftBtn.setOnClickListener(this);
		mLogOutBtn = (Button)findViewById(R.id.log_out);
		mLogOutBtn.setOnClickListener(this);
		
		mAboutLayout = (RelativeLayout)findViewById(R.id.about_layout);
		mModifyPwdLayout = (RelativeLayout)findViewById(R.id.modify_pwd_layout);
		mCheckVersionLayout = (RelativeLayout)findViewById(R.id.check_version_layout);
		mFeedBackLayout = (RelativeLayout)findViewById(R.id.feed_back_layout);
		mCommentLayout = (RelativeLayout)findViewById(R.id.comment_layout);
		mPrivateLayout = (RelativeLayout)findViewById(R.id.private_layout);
		mMessageLayout = (RelativeLayout)findViewById(R.id.new_message_layout);
		
		mAboutLayout.setOnClickListener(this);
		mModifyPwdLayout.setOnClickListener(this);
		mCheckVersionLayout.setOnClickListener(this);
		mFeedBackLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		mPrivateLayout.setOnClickListener(this);
		mMessageLayout.setOnClickListener(this);
	}
	
	/**
	 * The filter in onCreate lists only this one action. The matching branch has an empty body, so
	 * the broadcast changes nothing on this screen.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				String action = intent.getAction();
				if(action.equals("switch_language_action")){
				}
			}
			
		}};
	
	@Override
	public void onClick(View v) {
		Intent i;
		// Most settings rows open their own activity with an explicit intent. The version row, the
		// back button and the log out button are handled here.
		switch (v.getId()) {
		case R.id.comment_layout:
			i = new Intent();
			i.setClass(mContext, CommentSetActivity.class);
			startActivity(i);
			break;
		case R.id.new_message_layout:
			i = new Intent();
			i.setClass(mContext, SetNewMsgActivity.class);
			startActivity(i);
			break;
		case R.id.private_layout:
			i = new Intent();
			i.setClass(mContext, PrivateSetActivity.class);
			startActivity(i);
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.feed_back_layout:
			i = new Intent();
			i.setClass(mContext, FeedBackActivity.class);
			startActivity(i);
			break;
		case R.id.check_version_layout:
			checkUpgrade();
			break;
		case R.id.modify_pwd_layout:
			i = new Intent();
			i.setClass(mContext, ModifyPwdActivity.class);
			startActivity(i);
			break;
		case R.id.about_layout:
			i = new Intent();
			i.setClass(mContext, AboutActivity.class);
			startActivity(i);
			break;
		case R.id.log_out:
			// Logout first removes the saved login entry and writes it with commit(), which
			// returns only after the write. It then blanks the user and server values held by
			// JalrezaCommon, so later code sees no session.
			SharedPreferences  shared = getSharedPreferences("login_shared",Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = shared.edit();
        	editor.remove("login");
        	editor.commit();
        	
        	JalrezaCommon.setUid("");
        	JalrezaCommon.setUserId("");
        	JalrezaCommon.setServer("");
        	
        	// The saved server prefix is removed as well, so the next login does not start with
        	// the old server.
        	SharedPreferences server = getSharedPreferences("server_shared",Context.MODE_PRIVATE);
        	SharedPreferences.Editor editors = server.edit();
        	editors.remove("server_prefix");
        	editors.commit();
        	
            mContext.stopService(new Intent(mContext,SnsService.class));// 停止后台服务
            
            // Components listening for this action learn of the logout before this screen closes.
            this.sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
            finish();
			break;
		default:
			break;
		}
	}
	
	private void checkUpgrade(){
    	// Runs off the main thread because checkVersion does network I/O. Every result is posted
    	// to a handler (an error to mBaseHandler), because dialogs and toasts must be shown on the UI thread.
    	new Thread(){
    		@Override
    		public void run() {
    			try {
    				Log.e("checkUpgrade","正在检测新版本");
    				// Blocks until the server answers. The user id is read from JalrezaCommon
    				// using mContext.
    				ReturnStatus status = JalrezaCommon.getJalrezaInfo().checkVersion(JalrezaCommon.getUserId(mContext));
    				// The progress dialog is hidden as soon as the call returns, whatever the
    				// status holds.
    				mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
    				// An update is checked only when code is 0 and message is null or empty. A
    				// null or empty version sends neither NO_NEW_VERSION nor SHOW_UPGRADE_DIALOG, so nothing is shown.
    				if(status.code == 0 && (status.message==null || status.message.equals(""))){
    					mClientUpgrade = new ClientUpgrade();
    					if(status.version != null && !status.version.equals("")){
    						// The installed version name is compared with the server version. A
    						// true result posts SHOW_UPGRADE_DIALOG with the download url, and false shows the
    						// "no new version" toast.
    						boolean isNeedUpgrade = mClientUpgrade.compareVersion(FeatureFunction.getAppVersionName(mContext), status.version);
    						if(isNeedUpgrade){
    							JalrezaCommon.sendMsg(mHandler,MainActivity.SHOW_UPGRADE_DIALOG, status.url);
    						}else{
    							mHandler.sendEmptyMessage(MainActivity.NO_NEW_VERSION);
    						}
    					}
    				}
    			} catch (JalrezaException e) {
    				e.printStackTrace();
    				// The exception's status code is used as a string resource id. Its text is
    				// posted to mBaseHandler under MSG_TICE_OUT_EXCEPTION.
    				JalrezaCommon.sendMsg(mBaseHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, 
    						mContext.getResources().getString(e.getStatusCode()));
    			} catch (Exception e) { 
    				e.printStackTrace(); 
    				// Any other failure only hides the progress dialog, so the user sees no
    				// message.
    				mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
    			}
    		}
    	}.start();
    }
    
    /**
     * Item 0 starts the upgrade on its own thread and item 1 only closes the dialog.
     * mClientUpgrade is set in checkUpgrade before SHOW_UPGRADE_DIALOG can be posted.
     */
    private void showUpgradeDialog(final String downloadUrl) {
    	String[] items = new String[]{getString(R.string.upgrade),getString(R.string.not_upgrade)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.softerware_upgrade)
			.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// The upgrade runs on a new thread so it does not block the UI thread. The
						// dialog is dismissed right away and does not wait for that thread.
						new Thread(){
							@Override
							public void run() {
								if(mClientUpgrade != null){
									mClientUpgrade.upgradeApp(SettingTab.this, downloadUrl);
								}
							}
						}.start();
						if(mUpgradeNotifyDialog != null){
							mUpgradeNotifyDialog.dismiss();
						}
						break;
					case 1:
						if(mUpgradeNotifyDialog != null){
							mUpgradeNotifyDialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
					
				});
		// show() builds and displays the dialog in one step and returns it, which is what lets the
		// list choices dismiss it later.
		mUpgradeNotifyDialog = builder.show();
    }
	
	/**
	 * HIDE_PROGRESS_DIALOG hides the progress dialog, NO_NEW_VERSION reports no update, and SHOW_UPGRADE_DIALOG opens the upgrade choice
	 * with msg.obj as its String argument.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj must be a String here, or the cast throws ClassCastException.
			case MainActivity.SHOW_PROGRESS_DIALOG:
				showProgressDialog((String) msg.obj);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			case MainActivity.NO_NEW_VERSION:
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.nonewversion), Toast.LENGTH_LONG).show();
				break;
			case MainActivity.SHOW_UPGRADE_DIALOG:
				showUpgradeDialog((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

}
