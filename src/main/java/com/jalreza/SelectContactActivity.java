/*
 * Shows the user list with an A–Z index strip and lets the user pick contacts, loading the list
 * off the main thread. getUserList starts a thread that checks the network and then a second
 * thread that fetches the list. Every result, error or spinner change goes back through mHandler,
 * and only mHandler changes listData and the adapter. The "type" extra picks the mode: with 0, row
 * taps toggle picks shown as avatars in the bottom bar, and OK opens the chat screen for the first
 * pick. With 1, a tap opens the card detail screen, and its result is broadcast as a Card before
 * this screen closes. A refresh broadcast reloads the list.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Card;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.UserList;
import com.jalreza.adapter.NoteBookadapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectContactActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private boolean mIsRegisterReceiver = false; //是否已经注册了广播接收器
	private UserList mUser;          //返回的实体对象
	private ListView mListView;	
	NoteBookadapter adapter;
	private String[] indexLetters = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};//索引
	private LinearLayout layoutIndex;
	private Button mOkBtn;
	private LinearLayout mFootView;
	private boolean mNoMore = false;
	/**
	 * Rows behind the list, passed to each new NoteBookadapter in updateListView; they are changed
	 * only inside mHandler, so only on the UI thread.
	 */
	private List<Login> listData = new ArrayList<Login>();
	/**
	 * Contacts picked in mode 0, in the order they were tapped; OK uses only element 0, and
	 * showGoodsPic draws one avatar per entry.
	 */
	private List<Login> mSelectedUser = new ArrayList<Login>();
	private RelativeLayout mBottmLayout;
	private HorizontalScrollView mGoodsScrolView;
	private LinearLayout mGoodsPicLayout;
	private DisplayMetrics mDMetrics;
	public static final String REFRESH_FRIEND_ACTION = "refresh_action"; //刷新好友列表
	/**
	 * Bitmaps that deleteImage recycles and then clears.
	 */
	private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
	private ImageLoader mImageLoader = new ImageLoader();
	private LinearLayout mSearchHeader;
	public static final int SELECT_CARD_REQUEST = 1;
	private int mType;  // 1 调到名片页面  0返回聊天界面

	/**
	 * Built during construction on the main thread, so it handles messages on that thread's
	 * looper; the loading threads in getUserList only post messages here and never touch views or
	 * listData themselves.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示正在加载
			case MainActivity.SHOW_PROGRESS_DIALOG:
				// SHOW_PROGRESS_DIALOG carries the dialog title as a String in msg.obj.
				String title = (String) msg.obj;
				showProgressDialog(title);
				break;
			// 隐藏正在加载
			case MainActivity.HIDE_PROGRESS_DIALOG: // 本次加载完毕
				hideProgressDialog();
				if (msg.obj != null) { // a loaded list replaces the rows here, on the UI thread
					listData.clear();
					listData.addAll((List<Login>) msg.obj);
				}
				// Runs even when obj is null (no network or a failed load), so the adapter is
				// rebuilt over the previous rows and the footer is added if it is still missing.
				updateListView();
				break;
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				if (mFootView != null) {
					((ProgressBar) mFootView .findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE);
					((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more);
				}
				if (msg.obj != null) { // the loaded page is appended here, on the UI thread
					listData.addAll((List<Login>) msg.obj);
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;
			case MainActivity.SHOW_LOADINGMORE_INDECATOR:
				// Senders must pass the footer LinearLayout that holds the progress bar and footer
				// text as msg.obj.
				LinearLayout footer = (LinearLayout) msg.obj;
				View progressbar = footer .findViewById(R.id.hometab_addmore_progressbar);
				progressbar.setVisibility(View.VISIBLE);
				TextView loadmore_txt = (TextView) footer .findViewById(R.id.hometab_footer_text);
				// The footer passed with SHOW_LOADINGMORE_INDECATOR shows its spinner, then the next page loads as type
				// LIST_LOAD_MORE.
				getUserList(MainActivity.LIST_LOAD_MORE);
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				String data = (String) msg.obj;
				// A missing or empty text falls back to the generic timeout string.
				if (data == null || data.equals("")) {
					data = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, data, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_LOAD_ERROR:
				String Error_Detail = (String)msg.obj;
				// An empty detail falls back to the load_error resource; otherwise the server text
				// is shown as is.
				if (Error_Detail == null || Error_Detail .equals("")) {
					Toast.makeText(mContext, R.string.load_error,Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, Error_Detail,Toast.LENGTH_LONG).show();
				}
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact);
		mContext = this;
		// A missing extra defaults to 0, the multi-select mode that shows the bottom bar.
		mType = getIntent().getIntExtra("type", 0);
		
		//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("switch_language_action");
		filter.addAction(REFRESH_FRIEND_ACTION);
		// The flag set here lets onDestroy unregister only a receiver that was registered, keeping
		// the pair balanced.
		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
		
		mDMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDMetrics);
		initCompent();
		// The dialog shown here is hidden by HIDE_PROGRESS_DIALOG. getUserList(LIST_LOAD_FIRST) sends that message both when
		// there is no network and after loading.
		JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.add_more_loading));
		getUserList(MainActivity.LIST_LOAD_FIRST);
	}

	@Override
	protected void onDestroy() {
		if(mIsRegisterReceiver){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void initCompent(){
		setTitleContent(R.drawable.back, 0, R.string.select_contact);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0x00000000);
		mListView.setDivider(null);
		// The guard keeps a single search header; onItemClick subtracts one from every position to
		// step past it.
		if (mListView.getHeaderViewsCount() == 0) {
			mSearchHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_header, null);
			mListView.addHeaderView(mSearchHeader);
		}
		mListView.setOnItemClickListener(this);
		mOkBtn = (Button)findViewById(R.id.ok_btn);
		mOkBtn.setOnClickListener(this);
		
		layoutIndex = (LinearLayout)findViewById(R.id.layout);
		// The strip is pinned to the right edge and inset 49dp from the top and 50dp from the
		// bottom, so its measured height, split into letter rows in onWindowFocusChanged, excludes
		// those margins.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.RIGHT;
		params.bottomMargin = FeatureFunction.dip2px(mContext, 50);
		params.topMargin = FeatureFunction.dip2px(mContext, 49);
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));//透明色
		layoutIndex.setLayoutParams(params);
		layoutIndex.setGravity(Gravity.CENTER);
		
		mGoodsPicLayout = (LinearLayout)findViewById(R.id.photo_layout);
		mGoodsScrolView = (HorizontalScrollView)findViewById(R.id.photo_scrollview);
		tv_show = (TextView) findViewById(R.id.tv);
		tv_show.setVisibility(View.INVISIBLE);
		
		mBottmLayout = (RelativeLayout)findViewById(R.id.bottom_menu);
		
		if(mType == 0){
			mBottmLayout.setVisibility(View.VISIBLE);
		}else{
			mBottmLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Type LIST_LOAD_FIRST loads the first page or refreshes and ends with HIDE_PROGRESS_DIALOG, which rebuilds the adapter.
	 * Type LIST_LOAD_MORE loads more from the footer and ends with HIDE_LOADINGMORE_INDECATOR, which resets the footer and
	 * notifies the adapter.
	 */
	private void getUserList(final int loadType){
		// 开启线程
		new Thread() {
			@Override
			public void run() {
				// 如果没有网络，发消息给主线程，提示没有网络
				if (!JalrezaCommon.verifyNetwork(mContext)) {
					// Without network, the matching hide message is still sent so the spinner or
					// footer is reset; LIST_LOAD_MORE falls through into the LIST_LOAD_REFERSH
					// case and also sends HIDE_SCROLLREFRESH.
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
					mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
					return;
				}

				// The request runs on a second thread started from the first one; the outer thread
				// ends right after starting it.
				Thread thread = new Thread() {
					@Override
					public void run() {
						Message msg;
						List<Login> loaded = null; // handed to HIDE_PROGRESS_DIALOG or HIDE_LOADINGMORE_INDECATOR
						try {
							// This runs on a worker thread and builds the loaded rows here. They
							// reach listData, and the adapter is rebuilt, only when HIDE_PROGRESS_DIALOG reaches
							// the main-thread handler.
							mUser = JalrezaCommon.getJalrezaInfo().getUserList(1, false);
							if (mUser != null) {
								// state.code为0表示成功
								if (mUser.mState != null && mUser.mState.code == 0) {
									// Type LIST_LOAD_FIRST is a full reload, so old rows are dropped before
									// the new ones are added (HIDE_PROGRESS_DIALOG). Other types append to the
									// existing list (HIDE_LOADINGMORE_INDECATOR).
									loaded = new ArrayList<Login>();
									// A null or empty user list still yields an empty, non-null
									// loaded list, so a first load then clears the rows.
									if ((mUser.mUserList != null) && (mUser.mUserList.size() > 0)) {
										loaded.addAll(mUser.mUserList);
									}
								} else {
									// On a nonzero code loaded stays null, so the hide message
									// that follows keeps the current rows; the server message is
									// shown when it is present.
									msg = new Message();
									msg.what = MainActivity.MSG_LOAD_ERROR;
									if (mUser.mState != null && mUser.mState.message != null && !mUser.mState.message.equals("")) {
										msg.obj = mUser.mState.message;
									} else {
										msg.obj = mContext.getResources().getString(R.string.load_error);
									}
									mHandler.sendMessage(msg);
								}
							} else {
								// 数据错误
								mHandler.sendEmptyMessage(MainActivity.MSG_LOAD_ERROR);
							}
						} catch (JalrezaException e) {
							e.printStackTrace();
							msg = new Message();
							msg.what = MainActivity.MSG_TICE_OUT_EXCEPTION;
							// The exception's status code is used as a string resource id for the
							// toast text.
							msg.obj = mContext.getResources().getString(e.getStatusCode());
							mHandler.sendMessage(msg);
						}

						// Reached after a normal finish or a caught JalrezaException, so the
						// dialog or footer is reset either way; loaded is null on every failure
						// path.
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:
							JalrezaCommon.sendMsg(mHandler, MainActivity.HIDE_PROGRESS_DIALOG, loaded);
							break;
						case MainActivity.LIST_LOAD_MORE:
							JalrezaCommon.sendMsg(mHandler, MainActivity.HIDE_LOADINGMORE_INDECATOR, loaded);
						case MainActivity.LIST_LOAD_REFERSH:
							mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
						}
					}
				};
				thread.start();
			}
		}.start();
	}
	
	private void updateListView() {
		// Each call builds a new adapter over listData and reattaches it; the footer is inflated
		// and added only once, with its progress bar hidden until SHOW_LOADINGMORE_INDECATOR shows
		// it.
		adapter = new NoteBookadapter(this, listData, indexLetters, false,null);      
        if (mListView.getFooterViewsCount() == 0) {
        	mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
        	((ProgressBar) mFootView .findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE);
        	mListView.addFooterView(mFootView);
        }
		mListView.setAdapter(adapter);
	}
	
	int height;
	private TextView tv_show;
	@Override  
    public void onWindowFocusChanged(boolean hasFocus) {  //在OnCreate中layoutIndex.getHeight()取得的高度永远都是0，因此只能放在onWindowFocusChanged中
        System.out.println("layoutIndex.getHeight()=" + layoutIndex.getHeight());
        // Integer division spreads the strip's height over the 27 letters. For example, 560 / 27 =
        // 20 px per letter, which leaves 20 px spare at the bottom of the strip.
        height = layoutIndex.getHeight()/indexLetters.length;
        getIndexView();
    } 
	//动态添加索引字母
	public void getIndexView()
	{
		layoutIndex.removeAllViews(); // rebuilt on every focus change
		//根据索引部分的高度动态分配textview显示区域的高度保证和索引字母数组大小匹配
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);//高度计算根据自定义的数目
		// One TextView per letter, each height px tall and in array order, so letter i covers y
		// from i*height up to (i+1)*height on the strip.
		for (int i = 0; i < indexLetters.length; i++) {
			final TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexLetters[i]);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);

			// The listener sits on the strip itself rather than on each letter, so a touch or drag
			// is mapped to a letter from its y offset alone.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// Example: with height 20, a touch at y = 45 gives 45 / 20 = 2.25, cast to 2,
					// letter "B"; a drag below the last full row gives 27 or more, which the range
					// check drops.
					int index = (int) (y / height);
					if (index > -1 && index < indexLetters.length) {// 防止越界
						String key = indexLetters[index];
						// Letters with no rows have no selector entry, so touching them leaves the
						// list where it is and shows no letter bubble.
						if (adapter.getSelector().containsKey(key)) {
							int pos = adapter.getSelector().get(key);
							if (mListView.getHeaderViewsCount() > 0) {// 防止ListView有标题栏
								// The selector position counts data rows only, so the header count
								// is added to land on the matching list row.
								mListView.setSelectionFromTop(
										mListView.getHeaderViewsCount() + pos,0);
							} else {
								mListView.setSelectionFromTop(pos, 0);// 滑动到对应项
							}
							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(indexLetters[index]);
						}
					}
					// The strip turns grey while pressed; on release it goes transparent and the
					// letter bubble hides. Returning true keeps the move and up events of the
					// gesture coming here.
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
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.ok_btn:
				// is_friend is passed as 3 together with the first pick, and this screen closes
				// once the chat screen is started.
				if(mSelectedUser != null && mSelectedUser.size() > 0){
					Intent intent = new Intent(mContext, ChatMainActivity.class);
					intent.putExtra("data", mSelectedUser.get(0));    //发送给第一个选中的联系人
					intent.putExtra("is_friend", 3);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(mContext, "请选择联系人", Toast.LENGTH_LONG).show();
				}
				break;
				
			
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从名片详情界面返回
		if(requestCode == SelectContactActivity.SELECT_CARD_REQUEST && data != null){
			Login login = (Login)data.getSerializableExtra("login");
			if(login != null){
				// The signature comes from userDetail when it is set; otherwise an empty string is
				// used.
				Card card = new Card(login.userID, login.headImg, login.Name, (login.userDetail != null && !login.userDetail.equals(""))?login.userDetail.sign:"");
				Intent chatMainIntent = new Intent();
				chatMainIntent.putExtra("card", card);
				chatMainIntent.setAction("intent.action.ACTION_CARD");
				sendBroadcast(chatMainIntent);
				finish();
			}
		}
	}
	
	//选择多人
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With one header and n rows, data rows arrive as 1..n and become 0..n-1; the footer
		// arrives as n+1 and becomes n, which the upper bound rejects.
		position = position-1;
		if(position >= 0 && position < adapter.getCount()){ // not the footer
			Login login = (Login) adapter.getItem(position);
			if(mType == 1){       //跳到个人名片
				Intent intent = new Intent();
				intent.setClass(mContext, CardDetailActivity.class);
				intent.putExtra("login", login);
				startActivityForResult(intent, SELECT_CARD_REQUEST);
			}else{
				Map<Integer, Boolean> map = adapter.getSelectMap();
				// The select map is keyed by adapter position, and the unboxing here needs an
				// entry for the tapped position.
				boolean add = map.get(position);
				if(add){       //如果添加状态,去掉选择
					// To unselect, the pick with the same userID is dropped and its map position
					// is set back to false.
					for(int i = 0; i < mSelectedUser.size(); i++){
						
						if(mSelectedUser.get(i).userID.equals(login.userID)){
							login.selceted = 0;
							login.position = position;
							mSelectedUser.remove(i);
							map.put(position, false);
						}
					}
				}else{
					// To select when picks exist, the row is appended only when the loop reaches
					// the last entry and that entry's userID differs from the row's; with no picks
					// it is added directly.
					if(mSelectedUser != null && mSelectedUser.size() > 0){
						
						for(int i = 0; i < mSelectedUser.size(); i++){
							
							boolean isLast = false;
							if(i == mSelectedUser.size()-1){
								isLast = true;
							}
							
							if(!mSelectedUser.get(i).userID.equals(login.userID)){
								
								if(isLast){
									mSelectedUser.add(login);
									// The list position is kept on the Login so a tap on its
									// avatar can clear the right map entry.
									login.position = position;
									login.selceted = 1;
									map.put(position, true);
								}
								
							}
						}
						
					}else{
						mSelectedUser.add(login);
						login.selceted = 1;
						login.position = position;
						map.put(position, true);
					}
					
				}
				// Refreshes the check marks, then rebuilds the avatar strip so it matches
				// mSelectedUser.
				adapter.notifyDataSetChanged();
				showGoodsPic();
			}
			
		}
	}
	
	private void showGoodsPic(){
		//先清空
		deleteImage();
		// One 40dp round avatar per pick, 5dp apart, loaded from headImg or set to the default
		// header when headImg is null or empty.
		for(int i = 0; i < mSelectedUser.size(); i++){
			RoundImageView imageView = new RoundImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));
			params.rightMargin = FeatureFunction.dip2px(mContext, 5);
			imageView.setLayoutParams(params);
			
			if(mSelectedUser.get(i).headImg != null && !mSelectedUser.get(i).headImg.equals("")){
				mImageLoader.getBitmap(mContext, imageView, null, mSelectedUser.get(i).headImg, 0, false, false);
				
			}else{
				imageView.setImageResource(R.drawable.contact_default_header);
			}
			// Each avatar removes its own pick by index and clears the map entry at the list
			// position saved in onItemClick; the strip is then rebuilt, so the indexes line up
			// again.
			final int pos = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//根据点击的图片的position找到在listView中对应的位置
					adapter.getSelectMap().put(mSelectedUser.get(pos).position, false);
					mSelectedUser.remove(pos);
					adapter.notifyDataSetChanged();
					showGoodsPic();
				}
			});
			mGoodsPicLayout.addView(imageView);
		}
		// The scroll view clamps the target, so this scrolls to the right end as measured at the
		// last layout pass, bringing the newest pick into view.
		mGoodsScrolView.smoothScrollTo(mGoodsPicLayout.getMeasuredWidth(), 0);
		if(mSelectedUser.size() == 0){
			mOkBtn.setVisibility(View.GONE);
		}else{
			mOkBtn.setVisibility(View.VISIBLE);
		}
		// The label shows the pick count, for example 确定(2) with two picks.
		mOkBtn.setText("确定("+mSelectedUser.size()+")");
	}
	
	private void deleteImage(){
		// The images are cleared before the views are removed.
		if(mGoodsPicLayout != null && mGoodsPicLayout.getChildCount() > 0){
			int childCount = mGoodsPicLayout.getChildCount();
			for(int i = 0; i < childCount; i++){
				((ImageView) mGoodsPicLayout.getChildAt(i)).setImageBitmap(null);
			}
			if(mGoodsPicLayout != null && mGoodsPicLayout.getChildCount() > 0){
				mGoodsPicLayout.removeAllViews();
			}
			
		}
		
		// Every bitmap in mBitmapList is recycled before the list is emptied, so none of them may
		// still be drawn by a view.
		if(mBitmapList != null && mBitmapList.size() > 0){
			
			for(int i = 0; i < mBitmapList.size(); i++){
				if(mBitmapList.get(i) != null){
					mBitmapList.get(i).recycle();
				}
			}
			if(mBitmapList != null && mBitmapList.size() > 0){
				mBitmapList.clear();
			}
			
		}
	}
	
	/**
	 * Registered in onCreate for the language and refresh actions; only the refresh action starts
	 * a reload.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				if(action.equals("switch_language_action")){
						
				}else if(action.equals(REFRESH_FRIEND_ACTION)){
					// A friend-list refresh reloads the whole list as type LIST_LOAD_FIRST.
					getUserList(MainActivity.LIST_LOAD_FIRST);
				}
			}

		}
		
	};
	
}
