/*
 * Runs the app's main screen: a four-tab host with custom image buttons, a login and profile gate
 * at start, a background version check, a repeating start of SnsService, and a one-shot location
 * fix uploaded to the server. onCreate registers one broadcast receiver before anything else. That
 * receiver drives the later steps: the main-page broadcast starts the service timer and location,
 * logout reopens login, and exit ends the process. Background threads never touch views; they post
 * to mHandler or mMainHandler, which run on the main thread. The current tab is kept in static
 * fields, so onResume can reselect it after the tab buttons change it.
 */
package com.jalreza;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.jalreza.DB.DBHelper;
import com.jalreza.DB.SessionTable;
import com.jalreza.Entity.IsNewData;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.Entity.Session;
import com.jalreza.Entity.UserDetail;
import com.jalreza.exception.ExceptionHandler;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;
import com.jalreza.net.JalrezaException;
import com.jalreza.service.SnsService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity {
	// 刷新列表的标识请求
	public static final int LIST_LOAD_FIRST = 501;         // 列表当前状态
	public static final int LIST_LOAD_REFERSH = 502;
	public static final int LIST_LOAD_MORE = 503;
	// Message信息标识
	public static final int MSG_CHANGE_PRIVATE_AUTH = 38;
	public static final int MSG_RECHARGE_MONEY = 34;
	public static final int MSG_CANCLE_FRIENDS = 37;
	public static final int MSG_CHECK_FRIENDS = 33;
	public static final int MSG_VALID_FRIENDS = 36;
	public static final int MSG_UPLOAD_STATUS = 32;
	public static final int MSG_COMMINT_ZAN = 25;
	public static final int MSG_SHOW_LISTVIEW_DATA = 24;
	public static final int MSG_SHOW_BOTTOM_COMMENT_MENU = 23;
	public static final int MSG_CHECK_STATE = 22;
	public static final int MSG_CHANGE_PWD_STATE = 49;
	public static final int MSG_CHECK_VALID_CODE = 48;
	
	public static final int MSG_JIAN_KUAN_STATE = 40;
	
	public static final int MSG_SHOW_HEADER_IMG = 41;
	
	public static final int MSG_NETWORK_ERROR = 11306;
	public static final int MSG_TICE_OUT_EXCEPTION = 11307;
	
	public static final int MSG_LOCATION_ERROR = 0x15;
	
	public static final int SHOW_LOADINGMORE_INDECATOR = 11105;
	public static final int HIDE_LOADINGMORE_INDECATOR = 11106;
	public static final int SHOW_PROGRESS_DIALOG = 11112;
	public static final int HIDE_PROGRESS_DIALOG = 11113;
	public static final int SHOW_SCROLLREFRESH = 11117;
	public static final int HIDE_SCROLLREFRESH = 11118;
	public static final int MSG_LOAD_ERROR = 11818;
	
	public static final int MSG_EXCEPTION = 35;
	public static final int MSG_SETTING_ERROR = 38;
	public static final int MSG_SHOW_ALERTDIALOG = 37;
	public static final int LOAD_ERROE = 39;

	public static final int MSG_REMOVE_BLACK_LIST = 39;
	
	public static final String ACTION_NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	//以下tab activity 需要的参数
    public static final int TAB = 0;//标识数据
    /**
     * Tag of the tab shown now; the button click listeners compare against it so a click on the
     * current tab does nothing.
     */
    private static String mCurrentTab;
    /**
     * Static so the chosen tab survives this activity being recreated in the same process;
     * onResume maps 0..3 back to the tags in the order initTabActivity adds them.
     */
    private static int mCurrentTabIndex = 0;

	/**
	 * Tab tags for TabHost.newTabSpec and setCurrentTabByTag; they must stay unique because tabs
	 * are selected by tag.
	 */
	public static final String CHATS = "Chats";
	public static final String LoveTab = "LoveTab";
	public static final String ProfileTab = "ProfileTab";
	public static final String ArtsTab = "ArtsTab";
	/**
	 * Result code that makes onActivityResult finish this activity instead of treating the result
	 * as a login.
	 */
	public static final int RESULT_EXIT = 702;
	public static final int NORMAL = 1;
	public static final String SWITCH_TAB = "switch_tab";
	public static final String EXIT_ACTION = "exit";
	public static final String RESET_TAB = "reset_tab_action";
	public static final String SWITCH_LANGUAGE_ACTION = "switch_language_action";
    private Context mContext;
    private TabHost mTabHost;
    private ImageView mConversationBtn; //导航会话按钮
    private ImageView mArtsBtn; //导航艺术按钮
    private ImageView mLoveBtn;// 导航爱情按钮
    private ImageView mProfileBtn;// 导航我的按钮
    private TextView mMessagCount; // tips 数字
    
    /**
     * Guards unregisterReceiver in onDestroy, which throws if the receiver is not registered.
     */
    private boolean mIsRegisterReceiver = false;
    public final static String ISNOTIFY = "isNotify";
    
    /**
     * Broadcast actions handled by mReceiver; each must also be added to the filter in
     * registerNetWorkMonitor or it is never delivered.
     */
    public static final String ACTION_REFRESH_NOTIFIY = "intent.action.ACTION_REFRESH_NOTIFIY";
	public static final String ACTION_UPDATE_SESSION_COUNT = "intent.action.ACTION_UPDATE_SESSION_COUNT";
	public static final String ACTION_CALLBACK = "intent.action.ACTION_CALLBACK";
	public static final String ACTION_EXIT_PEIBAN = "intent.action.ACTION_EXIT_PEIBAN";

	
	public static final String ACTION_REFRESH_FRIEND = "intent.action.ACTION_REFRESH_FRIEND";
	
	public static final String ACTION_REFRESH_CARD = "intent.action.ACTION_CARD";
	
	public static final String ACTION_LOGIN_OUT = "intent.action.ACTION_LOGIN_OUT";
	
	/**
	 * Request code for LoginActivity; onActivityResult checks only the result code, so any
	 * RESULT_OK return starts the service timer.
	 */
	public static final int LOGIN_REQUEST = 2312;
	
	public static final String ACTION_SHOW_PROFILE_TIP = "com.jalreza.show.profile.tip.count";
	public static final int SHOW_PROFILE_TIP = 12022;
	
	private TextView mIsNewMoving;
	private LocationClient mLocClient;
	
	protected ClientUpgrade mClientUpgrade;
	protected AlertDialog mUpgradeNotifyDialog;
	
	/**
	 * Refreshed by loginXMPP from the saved login result each time the service timer is started.
	 */
	private Login mUserInfo;
	private StartServiceTask mServiceTask;
	/**
	 * Repeats StartServiceTask; cancelled on logout.
	 */
	private Timer mTimer;
	public static final String ACTION_JUMP_MAINPAGE = "com.jalreza.jump.mainpage";
	public static final String ACTION_JUMP_LOGIN_PAGE = "com.jalreza.jump.login.page";
	public static final int REGISTER_REQUEST = 2313;
	/**
	 * One-shot watchdog for location: if no fix arrives in 60 s it reports MSG_LOCATION_ERROR;
	 * replaced on each getLocation call and cleared on the first fix.
	 */
	private Timer mLocalTimer;
	private TimerTask mTimerTask;
	BMapApiApp mApp;
	double mLat = -1;
	double mLng = -1;
	/**
	 * Registered with mLocClient in getLocation; one instance is reused across calls.
	 */
	public MyLocationListenner mMyListener=new MyLocationListenner();
	public static final int NO_NEW_VERSION = 40006;
	public static final int SHOW_UPGRADE_DIALOG = 40007;
	
	private boolean mIsFirst = true;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		//获取当前线程并设置异常拦截
		Thread.currentThread().setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		mContext = this;
		// mHandler is a field initializer, so it already exists here; publishing it lets other
		// classes post the message codes above to this activity.
		JalrezaCommon.mHandler = mHandler;
		mIsNewMoving = (TextView) findViewById(R.id.main_tab_new_message);
		mMessagCount = (TextView) findViewById(R.id.main_tab_new_message_count);
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
		// Device id is kept globally for use elsewhere; it is read before any network or login
		// work.
		JalrezaCommon.mDeviceId = tm.getDeviceId();
		JalrezaCommon.verifyNetwork(mContext);//检测链接
		// The receiver must be registered before the ACTION_JUMP_MAINPAGE broadcast below,
		// otherwise this activity would miss its own broadcast and never start the service or
		// location.
		registerNetWorkMonitor();
		// A null result means no saved login, so LoginActivity is shown and onActivityResult
		// continues the flow on RESULT_OK.
		Login login = JalrezaCommon.getLoginResult(mContext);
		if(login==null){
			Intent intent = new Intent(mContext,LoginActivity.class);
			this.startActivityForResult(intent, LOGIN_REQUEST);
		} else {
			// A login with any required profile field empty goes to ProfileDetailActivity (type 3)
			// instead of the main flow.
			if(checkValue(login)){
				// 检测版本升级
				 if(mIsFirst){
					 checkUpgrade();
				 }
                 String version = FeatureFunction.getAppVersionName(mContext);
                 String localVeriosn = JalrezaCommon.getVersionShareVersionCode(mContext);
                 // When the installed version name matches the stored one, the user goes straight
                 // on: to UserSignActivity if hasSign is null, empty or the text "null", else the
                 // main-page broadcast starts the service timer and location. On a version
                 // mismatch, FunctionDescActivity is shown first.
                 if(version.equals(localVeriosn)){
                	 String hasSign = login.hasSign;
                     if(hasSign==null||hasSign.equals("")||hasSign.equals("null")){
                    	 Intent userSignIntent = new Intent();
                    	 userSignIntent.setClass(mContext, UserSignActivity.class);
                    	 startActivity(userSignIntent);
                     }else {
                    	 sendBroadcast(new Intent(ACTION_JUMP_MAINPAGE));
                     }
                 }else {
                	 Intent functionIntent = new Intent();
                	 functionIntent.setClass(mContext,FunctionDescActivity.class);
                	 startActivity(functionIntent);
                 }
				
			} else {
				Intent modifyIntent = new Intent();
				modifyIntent.setClass(mContext, ProfileDetailActivity.class);
		       	modifyIntent.putExtra("type", 3);
		       	modifyIntent.putExtra("userID", login.userID);
		       	startActivity(modifyIntent);
			}
		}
        // Set before initTabActivity, which reads it to decide the initial button selection.
        mCurrentTab = CHATS;
		initTabActivity();
	}
	
	/**
	 * Returns false when login or its userDetail is null, or when Name, birthday, height, weight,
	 * interest, gaytype, email or city is null or empty; the checks stop at the first missing
	 * field, so an empty Name alone yields false.
	 */
	private boolean checkValue(Login login){
		boolean ischeck = true;
		if(login==null||login.equals("")||login.userDetail==null){
			ischeck = false;
		} else {
			UserDetail userDetail = login.userDetail;
			if(login.Name==null||login.Name.equals("")) {
				ischeck = false;
			} else if(userDetail.birthday==null||userDetail.birthday.equals("")) {
				ischeck = false;
			} else if(userDetail.height==null||userDetail.height.equals("")) {
				ischeck = false;
			} else if(userDetail.weight==null||userDetail.weight.equals("")) {
				ischeck = false;
			} else if(userDetail.interest==null||userDetail.interest.equals("")) {
				ischeck = false;
			} else if(userDetail.gaytype==null||userDetail.gaytype.equals("")) {
				ischeck = false;
			} else if(userDetail.email==null||userDetail.email.equals("")) {
				ischeck = false;
			} else if(userDetail.city==null||userDetail.city.equals("")) {
				ischeck = false;
			} 
		}
		return ischeck;
	}
	
	private void checkUpgrade() {
		 // Skips the check when JalrezaCommon reports no network; that state is kept current by
		 // the connectivity branch of mReceiver.
		 if(!JalrezaCommon.getNetWorkState()){
   			 mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
	         return;
		 }
		 // The server call runs off the main thread; its results come back only as handler
		 // messages.
		 new Thread(){
	  			@Override
	  			public void run(){
	  				mClientUpgrade = new ClientUpgrade();
	  				try {
	  					Log.e("checkUpgrade","正在检测新版本");
	  					ReturnStatus result = JalrezaCommon.getJalrezaInfo().checkVersion(JalrezaCommon.getUserId(mContext));
	  					// Only a code of 0 with an empty message counts as a valid reply; a blank
	  					// version string is ignored.
	  					if(result.code == 0 && (result.message==null||result.message.equals(""))){
	  						mClientUpgrade = new ClientUpgrade();
	  						if(result.version!=null&&!result.version.equals("")){
	  							// compareVersion returning true means a newer version exists; the
	  							// download url is sent to mMainHandler so the dialog is built on
	  							// the main thread.
	  							if(!mClientUpgrade.compareVersion(FeatureFunction.getAppVersionName(mContext), result.version)){
	  							} else {
	  								// 有新版本
	  								JalrezaCommon.sendMsg(mMainHandler, SHOW_UPGRADE_DIALOG, result.url);
	  							}
	  						}
	  					}
	  				} catch (JalrezaException e) {
	  					e.printStackTrace();
	  					// The exception's status code is used as a string resource id for the
	  					// toast text shown by mHandler.
	  					JalrezaCommon.sendMsg(mHandler, MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
	  				} catch (Exception e) { 
	  					e.printStackTrace();
	  					// Any other failure only sends HIDE_PROGRESS_DIALOG, which mHandler's
	  					// switch does not handle, so nothing is shown.
	  					mHandler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
	  				}
	  			}
	  		}.start();
	}
	
	/**
	 * Item 0 is upgrade and item 1 is not upgrade, matching the order of the items array; the
	 * upgrade runs on a new thread and the dialog is dismissed in both cases.
	 */
	private void showUpgradeDialog(final String downloadUrl) { 
		String[] items = new String[]{getString(R.string.upgrade),getString(R.string.not_upgrade)}; 
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.softerware_upgrade)
				.setItems(items,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							new Thread() {
								@Override
								public void run() {
									if(mClientUpgrade!=null){
										mClientUpgrade.upgradeApp(MainActivity.this,downloadUrl);
									}
								}
							}.start();
							if(mUpgradeNotifyDialog!=null){
								mUpgradeNotifyDialog.dismiss();
							}
							break;
						case 1:
							if(mUpgradeNotifyDialog!=null){
								mUpgradeNotifyDialog.dismiss();
							}
							break;
						}
					}
				});
		// The shown dialog is kept so the click handler can dismiss it.
		mUpgradeNotifyDialog = builder.show();
	}
	
	/**
	 * Starts SnsService right away and again every 5 seconds on a timer thread. Each call makes a
	 * new Timer and replaces mTimer.
	 */
	private void loginXMPP(){
		mUserInfo = JalrezaCommon.getLoginResult(mContext);
		mServiceTask = new StartServiceTask(mContext);
		mTimer = new Timer("启动服务.");
		mTimer.scheduleAtFixedRate(mServiceTask, 0, 5*1000);
	}
	
	public void updateLocation(){
	}
	
	/**
	 * Runs on the main thread, so background threads and other classes post here instead of
	 * touching views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_TICE_OUT_EXCEPTION:
				String reason = (String)msg.obj;
				// An empty reason, for example when the string resource is blank, falls back to
				// the generic timeout text.
				if(reason==null||reason.equals("")){
					reason = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, reason, Toast.LENGTH_LONG).show();
				break;
			case MSG_NETWORK_ERROR:
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case MSG_LOCATION_ERROR:
				// 关闭定位
				Toast.makeText(mContext, R.string.location_error, Toast.LENGTH_LONG).show();
				// Sent by the location watchdog after 60 s without a fix; stops the location
				// client so it stops requesting.
				if(mLocClient!=null){
					mLocClient.stop();
				}
				break;
			case SHOW_PROFILE_TIP:
				IsNewData data = (IsNewData)msg.obj;
				// A null payload hides the badge; otherwise data 1 shows it and broadcasts the
				// friends-loop notify action, data 0 or a non-zero status hides it, and any other
				// value leaves it as it was.
				if(data==null||data.equals("")){
					mIsNewMoving.setVisibility(View.GONE);
				} else {
					if(data.status!=null&&data.status.code==0){
						if(data.data==0){
							mIsNewMoving.setVisibility(View.GONE);
						} else if(data.data==1) {
							sendBroadcast(new Intent("action_show_friens_loop_notify"));
							mIsNewMoving.setVisibility(View.VISIBLE);
						}
					} else {
						mIsNewMoving.setVisibility(View.GONE);
					}
				}
				break;
			}
		} 
	};
	
	/**
	 * Separate handler used only to show the upgrade dialog from the version-check thread.
	 */
	private Handler mMainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_UPGRADE_DIALOG:
				String downloadUrl = (String) msg.obj;
				showUpgradeDialog(downloadUrl);
				break;
			}
		}
	};

	/**
	 * Registers one receiver for connectivity changes and all app actions; onDestroy unregisters
	 * it using mIsRegisterReceiver.
	 */
	private void registerNetWorkMonitor() {
		// 网络变化监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NETWORK_CHANGE);
		filter.addAction(EXIT_ACTION);
		filter.addAction(ACTION_REFRESH_NOTIFIY);
		filter.addAction(ACTION_UPDATE_SESSION_COUNT);
		filter.addAction(ACTION_CALLBACK);
		filter.addAction(ACTION_EXIT_PEIBAN);
		filter.addAction(ACTION_REFRESH_FRIEND);
		filter.addAction(ACTION_LOGIN_OUT);
		filter.addAction("com.sns.notify.ACTION_VIP_STATE");
		filter.addAction(ACTION_SHOW_PROFILE_TIP);
		filter.addAction(ACTION_JUMP_MAINPAGE);
		this.registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 监听网络变换状态
			if (action.equals(ACTION_NETWORK_CHANGE)) {
				// connected is true only when an active network exists and is connected; that
				// value is saved globally for checkUpgrade and other callers.
				boolean connected = false;
				ConnectivityManager connectMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					if (mNetworkInfo.isConnected()) {
						Toast.makeText(context, getString(R.string.message_net_connect) 
								+ mNetworkInfo.getTypeName(),
								Toast.LENGTH_SHORT).show();
						connected = true;
					} else {
						Toast.makeText(context,
								getString(R.string.network_error) + " "
										+ mNetworkInfo.getTypeName(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
				}
				JalrezaCommon.setNetWorkState(connected);
			} else if (action.equals(SWITCH_TAB)) {
				// 从聊天界面跳转到会话
				mTabHost.setCurrentTabByTag(CHATS);

			} else if (action.equals(EXIT_ACTION)) {
				// Cancels the notify alarm before finishing, then ends the whole process.
				JalrezaCommon.CancelNotifyAlarm(mContext);
				finish();
				System.exit(0);
			} else if (ACTION_UPDATE_SESSION_COUNT.equals(action)) {
				sessionPromptUpdate();
			} else if(ACTION_LOGIN_OUT.equals(action)){
				// Catches the NullPointerException raised when logout arrives before loginXMPP has
				// created mTimer.
				try {
					mTimer.cancel();	
				} catch (Exception e) {
					// Nothing
				}
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				MainActivity.this.startActivityForResult(loginIntent, LOGIN_REQUEST);
			} else if(intent.getAction().equals(ACTION_SHOW_PROFILE_TIP)){
				mIsNewMoving.setVisibility(View.GONE);
			} else if(intent.getAction().equals(ACTION_JUMP_MAINPAGE)){
				// 获得登录用户信息
				loginXMPP();
				getLocation();
			}
		}
	};
	// 更新未读消息
	public void sessionPromptUpdate() {
		// Sums unread counts over all stored sessions; for sessions with 2 and 3 unread the badge
		// shows "5". On a database error the sum so far is shown, and a total of 0 hides the
		// badge.
		int num = 0;
		SQLiteDatabase db;
		try {
			db = DBHelper.getInstance(mContext).getReadableDatabase();
			SessionTable sessionTable = new SessionTable(db);
			List<Session> vos = sessionTable.query();
			for (Session session : vos) {
				num += session.getUnreadNum();
			}
			
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		mMessagCount.setText(String.valueOf(num));
		mMessagCount.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	// 按钮事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the key-down of Back is consumed and opens the exit dialog; every other event goes
		// through normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitDialog();
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	public void initTabActivity() {
		mTabHost = this.getTabHost();
		// Clearing first lets RESET_TAB call this again without adding duplicate tags.
		mTabHost.clearAllTabs();
		Intent intent;
		Drawable icon;
		icon = mContext.getResources().getDrawable(R.drawable.nav_menu_subject_style);
		
		//创建ConversationTab
		intent = new Intent().setClass(this, ChatsTab.class);
		mTabHost.addTab(mTabHost.newTabSpec(CHATS).setIndicator(mContext.getString(R.string.chat), icon).setContent(intent));
		
		icon = mContext.getResources().getDrawable(R.drawable.nav_menu_hot_style);
		intent = new Intent().setClass(this, ArtTab.class);
		mTabHost.addTab(mTabHost.newTabSpec(ArtsTab).setIndicator(mContext.getString(R.string.contacts), icon).setContent(intent));
		
		icon = mContext.getResources().getDrawable(R.drawable.nav_menu_catagory_style);
		intent = new Intent().setClass(this, LoveTab.class);
		mTabHost.addTab(mTabHost.newTabSpec(LoveTab).setIndicator(mContext.getString(R.string.order), icon).setContent(intent));
		
		icon = mContext.getResources().getDrawable(R.drawable.nav_menu_me_style);
		intent = new Intent().setClass(this, ProfileTab.class);
		mTabHost.addTab(mTabHost.newTabSpec(ProfileTab).setIndicator(mContext.getString(R.string.setting), icon).setContent(intent));
		//设置标初始化的TAB
		mTabHost.setCurrentTab(TAB); 
		
		mConversationBtn = (ImageView)findViewById(R.id.conversation);
		mArtsBtn = (ImageView)findViewById(R.id.arts);
		mLoveBtn = (ImageView)findViewById(R.id.love);
		mProfileBtn = (ImageView)findViewById(R.id.profile);
		// Button selection is set here only for CHATS; for any other current tab the buttons keep
		// their earlier state.
		if(mCurrentTab.equals(CHATS)){
			mConversationBtn.setSelected(true);
			mArtsBtn.setSelected(false);
			mLoveBtn.setSelected(false);
			mProfileBtn.setSelected(false);
		}
		// 导航会话按钮点击事件
		mConversationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mCurrentTab.equals(CHATS)){
					mCurrentTabIndex = 0;
					mTabHost.setCurrentTabByTag(CHATS);
					mCurrentTab = CHATS;
					mConversationBtn.setSelected(true);
					mArtsBtn.setSelected(false);
					mLoveBtn.setSelected(false);
					mProfileBtn.setSelected(false);
				}
			}
		});
		
		mArtsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mCurrentTab.equals(ArtsTab)){
					mCurrentTabIndex = 1;
					mTabHost.setCurrentTabByTag(ArtsTab);
					mCurrentTab = ArtsTab;
					mArtsBtn.setSelected(true);
					mConversationBtn.setSelected(false);
					mLoveBtn.setSelected(false);
					mProfileBtn.setSelected(false);
				}
			}
		});
		
		mLoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mCurrentTab.equals(LoveTab)){
					mCurrentTabIndex = 2;
					mTabHost.setCurrentTabByTag(LoveTab);
					mCurrentTab = LoveTab;
					mLoveBtn.setSelected(true);
					mConversationBtn.setSelected(false);
					mArtsBtn.setSelected(false);
					mProfileBtn.setSelected(false);
				}
			}
		});
		
		mProfileBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mCurrentTab.equals(ProfileTab)){
					mCurrentTabIndex = 3;
					mTabHost.setCurrentTabByTag(ProfileTab);
					mCurrentTab = ProfileTab;
					mProfileBtn.setSelected(true);
					mConversationBtn.setSelected(false);
					mArtsBtn.setSelected(false);
					mLoveBtn.setSelected(false);
				}
			}
		});
		// 更新session
		sessionPromptUpdate();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// A chat notification takes priority over a plain notification, which takes priority
			// over the RESET_TAB action; the chat one passes its "data" extra on to
			// ChatMainActivity.
			boolean isChatNotify = intent.getBooleanExtra("chatnotify", false);
			boolean isNotify = intent.getBooleanExtra("notify", false);
			if(isChatNotify) {
				Intent notifyIntent = new Intent(mContext, ChatMainActivity.class);
				notifyIntent.putExtra("data", intent.getSerializableExtra("data"));
				this.startActivity(notifyIntent);
			} else if(isNotify){
				Intent notifyIntent = new Intent(mContext, NoticeActivity.class);
				this.startActivity(notifyIntent);
			}else if(intent.getAction()!=null&&intent.getAction().equals(RESET_TAB))
				initTabActivity();
			super.onNewIntent(intent);
	    }
	}

	@Override
	protected void onStop() {
		super.onStop();
		JalrezaCommon.appOnStop(mContext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the tab saved in the static index, so the tab and buttons match after coming
		// back; any index outside 0..3 changes nothing.
		JalrezaCommon.appOnResume(mContext);
		switch (mCurrentTabIndex) {
			case 0:
				mTabHost.setCurrentTabByTag(CHATS);
				mCurrentTab = CHATS;
				mConversationBtn.setSelected(true);
				mArtsBtn.setSelected(false);
				mLoveBtn.setSelected(false);
				mProfileBtn.setSelected(false);
				break;
			case 1: 
				mTabHost.setCurrentTabByTag(ArtsTab);
				mCurrentTab = ArtsTab;
				mArtsBtn.setSelected(true);
				mConversationBtn.setSelected(false);
				mLoveBtn.setSelected(false);
				mProfileBtn.setSelected(false);
				break;
			case 2:
				mTabHost.setCurrentTabByTag(LoveTab);
				mCurrentTab = LoveTab;
				mLoveBtn.setSelected(true);
				mConversationBtn.setSelected(false);
				mArtsBtn.setSelected(false);
				mProfileBtn.setSelected(false);
				break; 
			case 3:
				mTabHost.setCurrentTabByTag(ProfileTab);
				mCurrentTab = ProfileTab;
				mProfileBtn.setSelected(true);
				mConversationBtn.setSelected(false);
				mArtsBtn.setSelected(false);
				mLoveBtn.setSelected(false);
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("MainActivity", "onDestroy");
		super.onDestroy();
		// 退出此sns
		if(mIsRegisterReceiver){
			mIsRegisterReceiver = false;
			this.unregisterReceiver(mReceiver);
		}
		// Like the exit broadcast, destroying this activity cancels the notify alarm and ends the
		// whole process.
		JalrezaCommon.CancelNotifyAlarm(mContext);
		System.exit(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_EXIT from a child closes this activity; RESULT_OK, normally from LoginActivity,
		// starts the service timer.
		if(resultCode == RESULT_EXIT){
			finish();
		} else {
			if(resultCode==RESULT_OK){
				// 登录成功
				loginXMPP();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Button 1 dismisses and finishes this activity, which leads to onDestroy; button 2 only
	 * dismisses.
	 */
	private void exitDialog() {
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		builder.setTitle(mContext.getString(R.string.confirm_exit));
		builder.setButton(mContext.getString(R.string.exit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setButton2(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Runs on the Timer thread; each run asks to start SnsService, and if it is already running
	 * Android delivers another start command to it.
	 */
	private final class StartServiceTask extends TimerTask {
		private Context context;
		StartServiceTask(Context context) {
			this.context = context;
		}
		@Override
		public void run() {
			Intent intent = new Intent(MainActivity.this.getBaseContext(), SnsService.class);
			context.startService(intent);
		}
	}
	
	private void getLocation(){
		// 开始定位
		mApp = (BMapApiApp)this.getApplication();
		if (mApp.mBMapManager == null) {
			mApp.mBMapManager = new BMapManager(mContext);
			mApp.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new BMapApiApp.MyGeneralListener()); 
        }
		mApp.mBMapManager.start();
        mLocClient = new LocationClient( getApplicationContext() );
        mLocClient.registerLocationListener( mMyListener );
        LocationClientOption option = new LocationClientOption();
        // GPS on, bd09ll coordinates and a 1000 ms scan span; the listener stops the client after
        // the first callback anyway.
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); 
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Cancels any earlier watchdog so only one is pending at a time.
        if(mLocalTimer!=null){
        	mLocalTimer.cancel();
        	mLocalTimer.purge();
        	mLocalTimer = null;
        }
        mLocalTimer = new Timer();
        mTimerTask = new TimerTask(){
			@Override
			public void run() {
				// The task cancels its own timer on the first run, so despite the 1000 ms period
				// it fires only once, 60000 ms after scheduling.
				mLocalTimer.cancel();
				mLocalTimer.purge();
				mLocalTimer = null;
				mHandler.sendEmptyMessage(MSG_LOCATION_ERROR);
			}
        };
        mLocalTimer.schedule(mTimerTask, 60000,1000);
	}
	
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
        	Log.e("MainActivity","onReceiveLocation");
            // The first callback always cancels the watchdog and stops the client, whether or not
            // a location came with it, so each getLocation call yields at most one fix.
            if (location == null) {
            	// 关闭定位系统
            	if(mLocalTimer!=null){
                	mLocalTimer.cancel();
                	mLocalTimer.purge();
                	mLocalTimer = null;
                }
                if(mLocClient!=null){
                	mLocClient.stop();
                }
            } else {
            	if(mLocalTimer!=null){
                	mLocalTimer.cancel();
                	mLocalTimer.purge();
                	mLocalTimer = null;
                }
            	if(mLocClient!=null){
                	mLocClient.stop();
                }
            	final double lat = location.getLatitude();
            	final double lng = location.getLongitude();
            	// The fix is kept both in JalrezaCommon and in the "location_shared" preferences
            	// as strings, so it can be read again later.
            	JalrezaCommon.setCurrentLat(lat);
            	JalrezaCommon.setCurrentLng(lng);
            	SharedPreferences sharedPreferences= mContext.getSharedPreferences("location_shared", 
            			Context.MODE_PRIVATE); 
            	SharedPreferences.Editor editor = sharedPreferences .edit();
            	editor.putString("lat", String.valueOf(lat));
            	editor.putString("lng", String.valueOf(lng));
            	editor.commit();
            	// The upload runs on its own thread because it is a network call; a failure is
            	// only printed and the saved values stay.
            	new Thread() {
	    			@Override
	    			public void run() {
	   					try {
	   						JalrezaCommon.getJalrezaInfo().updateLocation(JalrezaCommon.getUserId(mContext), lat, lng);	// 更新地址 				
	   					} catch (JalrezaException e) {
	   						e.printStackTrace();
	   					}
	    			}
	    		}.start();
            }
        }
        
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
        
    }
}
