/*
 * Shows a contact list with an alphabet strip for jumping between letters. Loading runs on
 * background threads, and the results come back through mHandler, which alone changes listData and
 * the views on the UI thread. A first load replaces the rows and rebuilds the adapter, while a
 * load-more appends rows and only notifies the adapter. Touching the strip turns the touch y into
 * a letter and scrolls to that letter's first row. Tapping a row opens ChatMainActivity; a result
 * code of 2 from it reloads the list. onDestroy detaches row images and recycles the adapter's
 * bitmaps.
 */
package com.jalreza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.UserList;
import com.jalreza.adapter.NoteBookadapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人界面
 */
public class MyFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * The touch handler turns a y coordinate into an index in this array, so its order is the
	 * strip's top-to-bottom order, and its length (28) sets each row's height.
	 */
	private String[] indexLetters = { "$", "#","A", "B", "C", "D", "E", "F", "G",  "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"}; 
	/**
	 * Height in pixels of one index row, set in onWindowFocusChanged; it stays zero until then.
	 */
	int height;
	private LinearLayout layoutIndex ;
	private ListView mListView;
	private TextView tv_show;
	private LinearLayout mSearchHeader;
	private LinearLayout mFootView;
	private boolean mNoMore=false;
	private DisplayMetrics mDMetrics;
	/**
	 * Written on the worker thread by getUserList and set to null in onActivityResult before a
	 * reload.
	 */
	private UserList mUser;
	/**
	 * Rows behind the adapter; only the handler on the UI thread changes them, and onItemClick
	 * indexes them after removing the header offset.
	 */
	private List<Login> listData=new ArrayList<Login>();
	private List<Bitmap> mBitmapList=new ArrayList<Bitmap>();
	/**
	 * Rebuilt by updateListView after each first load and null before that, so the touch,
	 * load-more and onDestroy code all check it.
	 */
	NoteBookadapter adapter ;
	private ImageLoader mImageLoader=new ImageLoader();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact);
		mContext=this;
		mDMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDMetrics);
		// initCompent must run before the load starts, so that mListView and its header already
		// exist when the handler calls updateListView.
		initCompent();
		// The dialog opened here is closed by HIDE_PROGRESS_DIALOG, which is sent when the LIST_LOAD_FIRST load finishes.
		JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.add_more_loading));
		getUserList(MainActivity.LIST_LOAD_FIRST);
	}
	
	/**
	 * 控件
	 */
	private void initCompent(){
		setTitleContent(R.drawable.back, R.drawable.add_light, R.string.myfriend);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mListView=(ListView)findViewById(R.id.list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		if (mListView.getHeaderViewsCount() == 0) {//添加mHead
			mSearchHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_header, null);
			mListView.addHeaderView(mSearchHeader);
		}
		mListView.setOnItemClickListener(this);
		layoutIndex = (LinearLayout) findViewById(R.id.layout);
		
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.RIGHT;
		params.topMargin=FeatureFunction.dip2px(mContext, 49);
		// The alpha byte 00 makes the strip transparent until ACTION_DOWN turns it grey.
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
		layoutIndex.setLayoutParams(params);// 重写了布局参数，这样可以让字母表处于最右侧
		layoutIndex.setGravity(Gravity.CENTER);
		tv_show = (TextView) findViewById(R.id.tv);
		tv_show.setVisibility(View.INVISIBLE);

	}
	/**
	 * An outer thread checks the network, and an inner thread makes the request. loadType picks
	 * the completion message, and the results reach the UI only through mHandler.
	 */
	private void getUserList(final int loadType) {
		 new Thread() {
			@Override
			public void run() {
				  if (JalrezaCommon.verifyNetwork(mContext)) {// 网络有效
						new Thread(){
							public void run() {
								Message msg;
								List<Login> loaded = null; // handed to HIDE_PROGRESS_DIALOG or HIDE_LOADINGMORE_INDECATOR
								int currentPage=1;
								try {
									// A null response and a non-zero state code are both reported
									// as MSG_LOAD_ERROR, and in both cases loaded stays null.
									mUser = JalrezaCommon.getJalrezaInfo().getUserList(currentPage, true);
									if (mUser!=null) {
										if (mUser.mState!=null && mUser.mState.code==0) {
											 // The rows go into listData on the UI thread: a LIST_LOAD_FIRST
											 // refresh (HIDE_PROGRESS_DIALOG) replaces the old contents, other load
											 // types (HIDE_LOADINGMORE_INDECATOR) append to them.
										   loaded = new ArrayList<Login>();
										   // A missing or empty user list still leaves loaded as
										   // an empty list, not null, so a first load clears the
										   // old rows.
										   if(mUser.mUserList !=null && mUser.mUserList.size()>0){
											   loaded.addAll(mUser.mUserList);
										   }
										 }else{
											 msg=new Message();
											 msg.what = MainActivity.MSG_LOAD_ERROR;
											 // A non-empty server message is shown as it is;
											 // otherwise the generic load_error text is used.
											 if (mUser.mState!=null && mUser.mState.message!=null && !mUser.mState.message.equals("")) {
											   msg.obj = mUser.mState.message;
									          }else{
											   msg.obj=mContext.getResources().getString(R.string.load_error);
									           }
											 mHandler.sendMessage(msg);
										 }
									}else{
										 mHandler.sendEmptyMessage(MainActivity.MSG_LOAD_ERROR);
									}
								} catch (JalrezaException e) {
									e.printStackTrace();
									 msg=new Message();
									 msg.what=MainActivity.MSG_TICE_OUT_EXCEPTION;
									 // The exception's status code is looked up as a string
									 // resource id; loaded stays null, so the current rows are
									 // kept.
									 msg.obj = mContext.getResources().getString(e.getStatusCode());
									 mHandler.sendMessage(msg);
								}
								// One completion message is always sent, whether the request
								// succeeded or failed. For LIST_LOAD_MORE there is no break, so it sends
								// HIDE_LOADINGMORE_INDECATOR and then also HIDE_SCROLLREFRESH.
								switch (loadType) {
								case MainActivity.LIST_LOAD_FIRST:
									JalrezaCommon.sendMsg(mHandler, MainActivity.HIDE_PROGRESS_DIALOG, loaded);
									break;
								case MainActivity.LIST_LOAD_MORE:
									JalrezaCommon.sendMsg(mHandler, MainActivity.HIDE_LOADINGMORE_INDECATOR, loaded);
								case MainActivity.LIST_LOAD_REFERSH:
									mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
									break;
								}
							};
						}.start();
				} else {//网络无效
					// With no network, no object is attached, so the handler keeps listData
					// unchanged but still closes the dialog and rebuilds the adapter.
					switch (loadType) {
					case MainActivity.LIST_LOAD_FIRST:
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						break;
					case MainActivity.LIST_LOAD_MORE:
						mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
					case MainActivity.LIST_LOAD_REFERSH:
						mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
						break;
					}
					// This is queued after the completion message, so HIDE_PROGRESS_DIALOG has already closed the
					// progress dialog when the toast appears.
					mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);//网络无连接
				}
			}
		}.start();
	}
	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on the UI thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivity.SHOW_PROGRESS_DIALOG: {
				String message=(String)msg.obj;
				showProgressDialog(message);
				break;
			}
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				// A null obj means failure or no network: the rows stay, but updateListView still
				// rebuilds the adapter over them.
				if (msg.obj != null) { // a loaded list replaces the rows here, on the UI thread
					listData.clear();
					listData.addAll((List<Login>) msg.obj);
				}
				updateListView();
				break;
			// msg.obj must be the footer LinearLayout; its progress bar is shown, and then a
			// LIST_LOAD_MORE fetch starts.
			case MainActivity.SHOW_LOADINGMORE_INDECATOR: {//加载更多
				LinearLayout layout = (LinearLayout) msg.obj;
				ProgressBar processBar = (ProgressBar) layout.findViewById(R.id.hometab_addmore_progressbar);
				processBar.setVisibility(View.VISIBLE);
				TextView more = (TextView) layout.findViewById(R.id.hometab_footer_text);
				getUserList(MainActivity.LIST_LOAD_MORE);
				break;
			}
			case MainActivity.HIDE_LOADINGMORE_INDECATOR://	加载更多完成
				// mFootView is null until updateListView has run once, so an early load-more
				// result skips the footer reset.
				if (mFootView != null){//加载更多到尾部视图
					ProgressBar processBar = (ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar);
					processBar.setVisibility(View.GONE);
					TextView more = (TextView) mFootView.findViewById(R.id.hometab_footer_text);
					more.setText(R.string.add_more);
				}
				if (msg.obj != null) { // the loaded page is appended here, on the UI thread
					listData.addAll((List<Login>) msg.obj);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				 break;
			case MainActivity.MSG_NETWORK_ERROR:
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_LOAD_ERROR: {//加载失败
				String error_Detail = (String) msg.obj;
				// A null or empty detail falls back to the load_error string.
				if (error_Detail != null && !error_Detail.equals("")) {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
					break;
				}else{
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case MainActivity.MSG_TICE_OUT_EXCEPTION: {
				String detail = (String) msg.obj;
				// A missing detail falls back to the timeout string.
				if (detail==null || detail.equals("")) {
					detail=mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, detail, Toast.LENGTH_LONG).show();
				break;
			}
			}
		};
	};
	/**
	 * 刷新列表
	 */
	private void updateListView() {
		// A new adapter is built on every call; the footer is added only once, checked by the
		// footer count, before setAdapter.
		adapter = new NoteBookadapter(this, listData, indexLetters,false,null);
		if(mListView.getFooterViewsCount()==0) {
			mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
			ProgressBar processBar = (ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar);
			processBar.setVisibility(View.GONE);
			mListView.addFooterView(mFootView);
		}
		mListView.setAdapter(adapter);
	}
	/**
	 * 字母索引
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println("layoutIndex.getHeight()="+layoutIndex.getHeight());
		// Each index row gets an equal share of the strip's height, using integer division. For
		// example, a 560 px strip over 28 letters gives 20 px per row.
		height = layoutIndex.getHeight()/indexLetters.length;
		getIndexView();
	}
	/**
	 * 获取索引列表
	 */
	public void getIndexView() {
		// 每次焦点变化都会重建索引，先清掉旧的字母
		layoutIndex.removeAllViews();
		// One LayoutParams object is shared by every letter, each height pixels tall; integer
		// division leaves a remainder at the bottom, for example 570/28 = 20, and 28 × 20 = 560
		// leaves 10 px unused.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams  
				(LinearLayout.LayoutParams.WRAP_CONTENT, height);
		for (int i = 0; i < indexLetters.length; i++) {
			final TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexLetters[i]);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
			// The listener goes on the whole strip, not on each letter, and each pass through the
			// loop replaces it, so one listener serves every row.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// For example, with height 20, y = 45 gives 45/20 = 2.25, which truncates to
					// 2, that is "A"; the cast truncates toward zero, so y = -5 also gives 0.
					int index = (int) (y / height);
					if (index > -1 && index < indexLetters.length && adapter != null) {//防止越界
						String key = indexLetters[index];
						// A letter with no entry in the adapter's selector map is ignored: the
						// list does not move and no popup is shown.
						if (adapter.getSelector().containsKey(key)) {
							int pos = adapter.getSelector().get(key);
							if (mListView.getHeaderViewsCount() > 0) {//ListView有标题栏时加上偏移
								// For example, selector position 5 with one header puts list row 6
								// at the top.
								mListView.setSelectionFromTop(pos+mListView.getHeaderViewsCount(), 0);
							}else{
								mListView.setSelectionFromTop(pos, 0);
							}
							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(indexLetters[index]);
						}
					}
					// ACTION_MOVE changes no colour, but the code above still scrolls on it;
					// returning true keeps MOVE and UP events coming to this listener.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layoutIndex.setBackgroundColor(Color.parseColor("#606060"));
						break;
					case MotionEvent.ACTION_UP:
						layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
						tv_show.setVisibility(View.INVISIBLE);
						break;
					}
					return true;
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			intent=new Intent();
			intent.setClass(mContext, AddFriendsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		int index = position-1;// 第一个是header
		if (index >= 0 && index < listData.size()) { // not the footer
			Intent intent = new Intent(mContext, ChatMainActivity.class);
			Login login=listData.get(index);
			// isMyFriends is set on the Login object held in listData itself, before it is put in
			// the intent.
			login.isMyFriends = 1;
			intent.putExtra("data", login);
			if (login.isReaderNumber) {
				intent.putExtra("is_order", true);
			}else{
				intent.putExtra("is_order", false);
			}
			// Request code 1 is matched in onActivityResult, where a result code of 2 triggers a
			// full reload.
			startActivityForResult(intent, 1);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code leaves the list as it is.
		if(requestCode==1 && resultCode==2){
			if (mUser!=null) {
				mUser=null;
			}
			// Same sequence as onCreate: the dialog, then a LIST_LOAD_FIRST load whose result
			// replaces listData.
			JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.add_more_loading));
			getUserList(MainActivity.LIST_LOAD_FIRST);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Cleanup runs only if a first load has finished and created the adapter.
		if (adapter!=null) {
			HashMap<String, Bitmap> imageBuffer=adapter.getImageBuffer();
			for (int i = 0; i <listData.size(); i++) {
				String headImg=listData.get(i).headImg;
				if (headImg!=null && !headImg.equals("")) {
					// Views are found by their headImg tag, so only row views still attached are
					// cleared; they drop their bitmaps before freeBitmap recycles them.
					RoundImageView headIcon=(RoundImageView) mListView.findViewWithTag(headImg);
					if (headIcon!=null) {
						headIcon.setImageBitmap(null);
					}
				}
	         }	
			freeBitmap(imageBuffer);
		}
		super.onDestroy();
	}
	
	/**
	 * Recycles each non-null bitmap not yet recycled, then empties the map; an empty map skips
	 * both clear and gc.
	 */
	private void freeBitmap(HashMap<String, Bitmap> cache) {
		if (!cache.isEmpty()) {
			for (Bitmap bitmap : cache.values()) {
				if (bitmap!=null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			cache.clear();
			// System.gc only asks the runtime to collect and may not run at once.
			System.gc();
		}
	}
	
}
