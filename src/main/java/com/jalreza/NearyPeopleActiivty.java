/*
 * Hosts three child activities (list, picture, map) as pages of a pager, gets one location fix
 * from the Baidu location client, and then sends broadcasts that tell the child pages to load
 * data. onCreate runs initComponent, which builds the pages and calls getLocation. getLocation
 * starts the client, arms a 60-second timeout and shows a progress dialog through mHandler. The
 * listener cancels the timer, stops the client, saves the coordinates and posts
 * HIDE_PROGRESS_DIALOG, which dismisses the dialog and asks the list page to load. Tab clicks,
 * page changes and filter results all end in jumpChildPage, which sends the action for a page with
 * the current filter criteria. The timer, the location client and the dialog are shared by the
 * handler, the listener and the lifecycle methods.
 */
package com.jalreza;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.jalreza.adapter.ViewPagerAdapter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;
import com.jalreza.widget.ViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NearyPeopleActiivty extends ActivityGroup implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	/**
	 * Message code posted by the timeout and by a null location. It shares one switch with
	 * MainActivity's codes, so it has to differ from them or the switch will not compile.
	 */
	public static final int MSG_LOCATION_ERROR = 21;
	BMapApiApp mApp;
	private Context mContext;
	/**
	 * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
	 * registered.
	 */
	private boolean mIsRegisterReceiver = false;
	private Button mListBtn;
	private Button mPictureBtn;
	private Button mMapBtn;
	
	private ViewPager mViewPager;
	private ViewPagerAdapter mPageAdapter;
	
	/**
	 * Criteria from the last accepted filter result; they stay null until then and are re-sent
	 * with every page broadcast.
	 */
	private String mInputHobby;//兴趣
	private String mInputGayType;//同性倾向
	private String mInputAge;//年龄
	private String mInputHeight;//身高
	private String mInputWeight;//体重
	
	/**
	 * Index of the selected page (0 list, 1 picture, 2 map). onPageSelected sets it and
	 * onActivityResult reads it to refresh the same page.
	 */
	private int mPage = 0;
	
	private ProgressDialog mProgressDialog; 
	private Timer mTimer;
	
	ImageView mLeftBtn, mRightBtn;
	TextView titileTextView;
	
	double mLat = -1; //纬度
	double mLng = -1; //经度
	private LocationClient mLocClient;
	public MyLocationListenner mMyListener = new MyLocationListenner();
	private TimerTask mTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.neary_people);
		IntentFilter filter = new IntentFilter();
		filter.addAction("switch_language_action");
		// The receiver listens only for the language-switch action.
		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
		initComponent();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread. This lets the Timer thread and the listener reach the UI through messages.
	 */
	private Handler mHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			
			case MSG_LOCATION_ERROR:
				Toast.makeText(mContext, R.string.location_error, Toast.LENGTH_LONG).show();
				if (mLocClient != null) {
					mLocClient.stop();
				}
				hideProgressDialog();
				
				break;
			
			// An empty or null hint shows no dialog.
			case MainActivity.SHOW_PROGRESS_DIALOG:
				String hintMsg = (String)msg.obj;
				if (hintMsg != null && !hintMsg.equals("")) {
					showProgressDialog(hintMsg);
				}
				
				break;
				
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				// A successful fix always refreshes the list page, whatever mPage holds.
				jumpChildPage("get_list_data");
				break;
			}
		}
		
	};
	
	private void getLocation() {
		/*
		 * 使用百度定位API，获取当前位置
		 */
		mApp = (BMapApiApp)this.getApplication();
		// The map manager lives on the application object. It is created and initialised once and
		// reused on later visits, but it is started on every call.
		if (mApp.mBMapManager == null) {
			mApp.mBMapManager = new BMapManager(mContext);
			mApp.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new BMapApiApp.MyGeneralListener());
		}
		mApp.mBMapManager.start();
		
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(mMyListener);
		LocationClientOption option = new LocationClientOption();
		// GPS on, bd09ll coordinates and a 1000 ms callback span. The listener stops the client on
		// its first callback, so in practice one fix is taken.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);//设置回调间隔为1秒
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		//若定位时间超过60秒，则发送消息
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

		@Override
		public void run() {
			// The task cancels its own timer on its first run, so the 1000 ms period never
			// repeats. It fires once, 60000 ms after scheduling, unless a callback cancels it
			// first. It runs on the Timer thread, which is why it only posts a message.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			mHandler.sendEmptyMessage(MSG_LOCATION_ERROR);
			}
		};
	    mTimer.schedule(mTimerTask, 60000, 1000);
		
		// The dialog goes through the handler like the other dialog changes, so showing and hiding
		// stay in order on the main thread.
		Message message = new Message();
		message.what = MainActivity.SHOW_PROGRESS_DIALOG;
		message.obj = "正在定位,请稍后...";
		mHandler.sendMessage(message);
	}
	
	
	/**
	 * 定位监听，获取到新位置时保存经纬度并通知刷新
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e("NearyPeopleActiivty", "onReceiveLocation");
            // No location counts as a failure: the timeout and the client are both stopped before
            // the error is posted.
            if (location == null) {
        		if (mTimer != null) {
    				mTimer.cancel();
    				mTimer.purge();
    				mTimer = null;
        		}
        		if (mLocClient != null) {
 					mLocClient.stop();
        		}
        		// No fix: told as the timeout tells it, which also hides the dialog.
        		mHandler.sendEmptyMessage(MSG_LOCATION_ERROR);
            }
        	else {
        		// The timer is cancelled before anything else, so a timeout toast cannot follow a
        		// successful fix.
        		if (mTimer != null) {
    				mTimer.cancel();
    				mTimer.purge();
    				mTimer = null;
        		}
        		if (mLocClient != null) {
 					mLocClient.stop();
        		}
        		double lat = location.getLatitude();
        		double lng = location.getLongitude();
        		// The coordinates go to JalrezaCommon for readers in this process and to the
        		// "location_shared" preferences as strings. commit() writes before the list
        		// refresh is posted.
        		JalrezaCommon.setCurrentLat(lat);
        		JalrezaCommon.setCurrentLng(lng);
        		SharedPreferences preferences = mContext.getSharedPreferences("location_shared", Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = preferences.edit();
        		editor.putString("lat", String.valueOf(lat));
        		editor.putString("lng", String.valueOf(lng));
        		editor.commit();
        		
        		// HIDE_PROGRESS_DIALOG dismisses the dialog and then broadcasts "get_list_data".
        		mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
        		
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		JalrezaCommon.appOnStop(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mApp is null until getLocation has run, hence the guard. The manager is stopped on pause
		// and restarted in onResume.
		if (mApp != null && mApp.mBMapManager != null) {
			mApp.mBMapManager.stop();
		}
	    
    }
	
	 @Override
	 protected void onResume() {
	    	super.onResume();
	    	JalrezaCommon.appOnResume(mContext);
	    	
	    	if (mApp != null && mApp.mBMapManager != null) {
	    		mApp.mBMapManager.start();
	    	}
	    }
	    

	 


	@Override
	protected void onDestroy() {
		
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		
		if (mLocClient != null) {
			// The listener is unregistered before the client stops, so no callback arrives after
			// the activity is gone.
			mLocClient.unRegisterLocationListener(mMyListener);
			mLocClient.stop();
			mLocClient = null;
			}
		// A fix that never came leaves the timeout and its dialog; both go with the screen.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		hideProgressDialog();
		

		super.onDestroy();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A language switch is passed on only as a "refresh_unfinished_action" broadcast.
			if (intent != null && intent.getAction().equals("switch_language_action")) {
				sendBroadcast(new Intent("refresh_unfinished_action"));
			}
		}
		
	};
	
	/**
	 * A resource id of 0 leaves that part of the title bar unchanged. The view fields bound here
	 * are needed by initComponent, which attaches click listeners to them.
	 */
	protected void setTitleContent(int left_src_id, int right_src_id, int title_id ) {
		
		mLeftBtn = (ImageView)findViewById(R.id.left_btn);
		mRightBtn = (ImageView)findViewById(R.id.right_btn);
		titileTextView = (TextView)findViewById(R.id.title);
		
		if (left_src_id != 0) {
			mLeftBtn.setBackgroundResource(left_src_id);
		}
		
		if (right_src_id != 0) {
			mRightBtn.setBackgroundResource(right_src_id);
		}
		
		if (title_id != 0) {
			titileTextView.setText(title_id);
		}
		
	}
	private void initComponent() {
		
		setTitleContent(R.drawable.back, R.drawable.type, R.string.near_people);
		
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mListBtn = (Button)findViewById(R.id.list);
		mPictureBtn = (Button)findViewById(R.id.picture);
		mMapBtn = (Button)findViewById(R.id.map);
		
		mListBtn.setOnClickListener(this);
		mPictureBtn.setOnClickListener(this);
		mMapBtn.setOnClickListener(this);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		
		mViewPager.setOnPageChangeListener(this);
		
		// Each child is started by the local activity manager under its own id, and its decor view
		// becomes a page. The order, list then picture then map, must match the indexes used in
		// onClick, onPageSelected and onActivityResult.
		ArrayList<View> mViews = new ArrayList<View>();
		mViews.add(getLocalActivityManager().startActivity("List", new Intent(mContext, ListPeopleActivty.class)).getDecorView());
		mViews.add(getLocalActivityManager().startActivity("Picture", new Intent(mContext, PicturePelpleActivity.class)).getDecorView());
		mViews.add(getLocalActivityManager().startActivity("Map", new Intent(mContext, MapPeopleActivity.class)).getDecorView());
		mPageAdapter = new ViewPagerAdapter(mViews);
		mViewPager.setAdapter(mPageAdapter);
		
		mViewPager.setCurrentItem(0);
	
		//获取当前位置
		getLocation();
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Tab buttons only move the pager. Highlighting and the load broadcast are done in
		// onPageSelected.
		switch(v.getId()) {
		case R.id.list:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.picture:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.map:
			mViewPager.setCurrentItem(2);
			break;
			
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent filterIntent = new Intent();
			filterIntent.setClass(mContext, FilterActivity.class);
			// Request code 1 is the only one onActivityResult handles.
			startActivityForResult(filterIntent, 1);
			break;
		}
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
		/*
         * 这里是重设页签状态
         */
		Log.e("TAG", "CURRENT PAGE IS : " + position);
		mPage = position;
        // Each case clears the two other tabs, highlights the chosen one, then broadcasts that
        // page's load action with the current criteria.
        switch (position) {
        case 0:
        	mPictureBtn.setBackgroundDrawable(null);
        	mPictureBtn.setTextColor(mContext.getResources().getColor(R.color.text_color));
        	mMapBtn.setBackgroundDrawable(null);
        	mMapBtn.setTextColor(mContext.getResources().getColor(R.color.text_color));
        	mListBtn.setBackgroundResource(R.drawable.bottom_bg);
        	mListBtn.setTextColor(mContext.getResources().getColor(R.color.order_selected_color));
        	jumpChildPage("get_list_data");
        	
        	break;
        case 1:
        	mListBtn.setBackgroundDrawable(null);
        	mListBtn.setTextColor(mContext.getResources().getColor(R.color.text_color));
        	mMapBtn.setBackgroundDrawable(null);
        	mMapBtn.setTextColor(mContext.getResources().getColor(R.color.text_color));
        	mPictureBtn.setBackgroundResource(R.drawable.bottom_bg);
        	mPictureBtn.setTextColor(mContext.getResources().getColor(R.color.order_selected_color));
        	jumpChildPage("get_picture_data");
        	break;
        	
        case 2:
        	mListBtn.setBackgroundDrawable(null);
        	mListBtn.setTextColor(mContext.getResources().getColor(R.color.text_color));
        	mPictureBtn.setBackgroundDrawable(null);
        	mPictureBtn.setTextColor(mContext.getResources().getColor(R.color.text_color));
        	mMapBtn.setBackgroundResource(R.drawable.bottom_bg);
        	mMapBtn.setTextColor(mContext.getResources().getColor(R.color.order_selected_color));
        	jumpChildPage("get_map_data");
        	
            break;
        
        	}
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Only request 1 with result code 2 is acted on. Any other result, such as the user
	    	// backing out, keeps the previous criteria.
	    	if (requestCode == 1 && resultCode == 2) {
	    		mInputHobby = data.getStringExtra("hobby");
	    		mInputGayType = data.getStringExtra("gaytype");
	    		String mInputStartAge = data.getStringExtra("startAge");
	    		String mInputEndAge = data.getStringExtra("endAge");
	    		String mInputStartHeight = data.getStringExtra("startHeight");
	    		String mInputEndHegith = data.getStringExtra("endHeight");
	    		String mInputStartWeight = data.getStringExtra("startWeight");
	    		String mInputEndWeith = data.getStringExtra("endWeight");
	    		
	    		// Each range is sent as "start,end", e.g. age 18 to 30 gives "18,30"; with only
	    		// one end given, that value is sent alone. When both ends come back empty the
	    		// range is cleared.
	    		mInputAge = mInputStartAge;
	    		
	    		if (mInputEndAge != null && !mInputEndAge.equals("")) {
	    			if (mInputAge != null && !mInputAge.equals("")) {
	    				mInputAge =  mInputAge + "," + mInputEndAge;
	    				
	    			} else {
	    				mInputAge = mInputEndAge;
	    			}
	    		}
	    		
	    		mInputHeight = mInputStartHeight;
	    		
	    		if (mInputEndHegith != null && !mInputEndHegith.equals("")) {
	    			if (mInputHeight != null && !mInputHeight.equals("")) {
	    				mInputHeight = mInputHeight + "," + mInputEndHegith;
	    			} else {
	    				mInputHeight = mInputEndHegith;
	    			}
	    		}
	    		
	    		mInputWeight = mInputStartWeight;
	    		
	    		if (mInputEndWeith != null && !mInputEndWeith.equals("")) {
	    			if (mInputWeight != null && !mInputWeight.equals("")) {
	    				mInputWeight = mInputWeight + "," + mInputEndWeith;
	    			} else {
	    				mInputWeight = mInputEndWeith;
	    			}
	    		}
	    		
	    		// The new criteria are sent straight to the page the user is viewing.
	    		switch (mPage) {
	    		case 0:
	    			jumpChildPage("get_list_data");
	    			break;
	    		case 1:
	    			jumpChildPage("get_picture_data");
	    			break;
	    		case 2:
	    			jumpChildPage("get_map_data");
	    			break;
	    		}
	    	}
	    }

	 /**
	  * Empty criteria are left out of the broadcast, so receivers see no extra for them. The range
	  * extras use the keys "Age", "Height" and "Weight". Only this app's receivers get it.
	  */
	 private void jumpChildPage(String action) {
	    	Intent intent = new Intent();
	    	intent.setAction(action);
	    	intent.setPackage(getPackageName());
	    	if (mInputHobby != null && !mInputHobby.equals("")) {
	    		intent.putExtra("hobby", mInputHobby);
	    	}
	    	
	    	if (mInputGayType != null && !mInputGayType.equals("")) {
	    		intent.putExtra("gaytype", mInputGayType);
	    	}
	    	
	    	if (mInputAge != null && !mInputAge.equals("")) {
	    		intent.putExtra("Age", mInputAge);
	    	}
	    	
	    	if (mInputHeight != null && !mInputHeight.equals("")) {
	    		intent.putExtra("Height", mInputHeight);
	    	}
	    	
	    	if (mInputWeight != null && !mInputWeight.equals("")) {
	    		intent.putExtra("Weight", mInputWeight);
	    	}
 		   	sendBroadcast(intent);
	    }
	 
	 private void showProgressDialog(String msg) {
			// Each call creates a new non-cancelable dialog. It is removed only through
			// hideProgressDialog: on a location error, after a fix, or in onDestroy.
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(msg);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
		private void hideProgressDialog() {
			// The null check and reset make repeated calls harmless; the error path, the fix path
			// and onDestroy may each call it.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}

}
