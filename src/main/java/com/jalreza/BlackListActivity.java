/*
 * Shows the signed-in user's block list in a ListView with a search header, a footer and a
 * tappable letter index strip on the right edge. onCreate posts the loading dialog and calls
 * getBlackList, which fetches on a background thread and sends results back through mHandler. The
 * HIDE_PROGRESS_DIALOG message carries the loaded list, copies it into listData and rebuilds the
 * adapter in updateListView. listData is changed only inside mHandler. Unblocking goes from
 * MSG_REMOVE_BLACK_LIST to removeBlackList, then back through messages HIDE_PROGRESS_DIALOG and
 * 22.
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
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.Entity.SearchUserList;
import com.jalreza.adapter.NoteBookadapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Touch y divided by the per-letter height indexes this array, so its order must match the
	 * strip's top-to-bottom order. Its 27 entries set that height.
	 */
	private String[] indexLetters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	private ListView mListView;
	/**
	 * Vertical strip of index letters; its height is read in onWindowFocusChanged to size each
	 * letter.
	 */
	private LinearLayout layoutIndex;
	NoteBookadapter adapter;
	private TextView tv_show;
	/**
	 * Latest block-list response; written on the fetch thread and set to null before a reload in
	 * onActivityResult.
	 */
	private SearchUserList mUser;
	/**
	 * Added once as the ListView header, which is why onItemClick subtracts 1 from the clicked
	 * position.
	 */
	private LinearLayout mSearchHeader;
	/**
	 * Footer with a spinner and text, created once in updateListView and reused by the
	 * loading-more messages.
	 */
	private LinearLayout mFootView;
	private DisplayMetrics mDMetrics;
	private boolean mNoMore = false;
	private List<Login> listData = new ArrayList<Login>();
	private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
	private ImageLoader mImageLoader = new ImageLoader();
	/**
	 * Pixel height of one index letter; set in onWindowFocusChanged and used both to size letters
	 * and to map touch y to a letter.
	 */
	int height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact);
		// mContext must be set before initCompent, which passes it to dip2px.
		mContext = this;
		mDMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDMetrics);
		initCompent();
		// This shows the loading dialog before the fetch. Message HIDE_PROGRESS_DIALOG later hides it and
		// rebuilds the list.
		JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG,
				mContext.getResources().getString(R.string.add_more_loading));
		getBlackList();
	}

	// 初始化控件
	private void initCompent() {
		setTitleContent(R.drawable.back, 0, R.string.black_list);
		// Both title buttons go to onClick: the left one finishes and the right one opens
		// AddFriendsActivity.
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		// 列表搜索头部
		if (mListView.getHeaderViewsCount() == 0) {
			mSearchHeader = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.search_header, null);
			mListView.addHeaderView(mSearchHeader);
		}
		mListView.setOnItemClickListener(this);
		
		layoutIndex = (LinearLayout) findViewById(R.id.layout);
		// The strip fills the height on the right edge, starting 49 dp down, and stays transparent
		// until onTouch greys it on ACTION_DOWN.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.RIGHT;
		params.topMargin = FeatureFunction.dip2px(mContext, 49);
		layoutIndex.setBackgroundColor(Color.parseColor("#00ffffff"));
		layoutIndex.setLayoutParams(params);
		layoutIndex.setGravity(Gravity.CENTER);
		// Overlay that shows the letter under the finger while the strip is touched; ACTION_UP
		// hides it again.
		tv_show = (TextView) findViewById(R.id.tv);
		tv_show.setVisibility(View.INVISIBLE);
	}
	
	/**블랙목록 읽기**/
	private void getBlackList() {
		// The outer thread only runs the network check, so verifyNetwork stays off the UI thread;
		// the inner thread does the fetch.
		new Thread() {
			public void run() {
				if (JalrezaCommon.verifyNetwork(mContext)) {
					new Thread() {
						public void run() {
							List<Login> loaded = null; // put into listData by HIDE_PROGRESS_DIALOG, on the UI thread
							try {
								mUser = JalrezaCommon
										.getJalrezaInfo().getBlackList(
												JalrezaCommon.getUserId(mContext));
								// A null response sends MSG_LOAD_ERROR with no text, so the
								// handler falls back to load_error; in every error case loaded
								// stays null and the old rows are kept.
								if (mUser != null) {
									if (mUser.mState != null
											&& mUser.mState.code == 0) {
										// A code of 0 with no users still gives an empty list,
										// which clears the old rows when the message arrives.
										loaded = new ArrayList<Login>();
										if (mUser.mUserList != null
												&& mUser.mUserList.size() > 0) {
											loaded.addAll(mUser.mUserList);
										}	
									} else {
										Message msg = new Message();
										msg.what = MainActivity.MSG_LOAD_ERROR;
										if (mUser.mState != null
												&& mUser.mState.message != null
												&& !mUser.mState.message
														.equals(""))
											msg.obj = mUser.mState.message;
										else
											msg.obj = mContext
													.getResources()
													.getString(
															R.string.load_error);
										mHandler.sendMessage(msg);
									}
								} else {
									mHandler.sendEmptyMessage(MainActivity.MSG_LOAD_ERROR);
								}

							} catch (JalrezaException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = MainActivity.MSG_TICE_OUT_EXCEPTION;
								// The exception's status code is a string resource id, turned into
								// text here on the worker thread.
								msg.obj = mContext.getResources().getString(
										e.getStatusCode());
								mHandler.sendMessage(msg);
							}
							// This runs after success and after a JalrezaException, so the dialog
							// closes and the list is rebuilt in both cases.
							JalrezaCommon.sendMsg(mHandler, MainActivity.HIDE_PROGRESS_DIALOG, loaded);
						}
					}.start();
				} else {
					// With no network the dialog is hidden first; HIDE_PROGRESS_DIALOG carries no
					// list, so the current rows are redisplayed unchanged.
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
				}
			};
		}.start();
	}

	/**
	 * Built while the activity is constructed, so messages from the worker threads are handled on
	 * the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivity.MSG_REMOVE_BLACK_LIST:
				int position = msg.arg1;
				// removeBlackList checks again against size-1, so an arg1 equal to the size is
				// dropped there.
				if(listData != null && listData.size() > 0 &&  position <= listData.size()){
					removeBlackList(position);
				}
				break;
			// Result of cancleBlackList. On code 0 the row at status.positon is removed, e.g.
			// positon 2 in five rows leaves four; any other code shows the server message.
			case 22:
				ReturnStatus status = (ReturnStatus) msg.obj;
				if (status == null) {
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG).show();
				} else {
					if(status.code == 0){
						if(listData != null && listData.size() > 0 && listData.size() > status.positon){
							listData.remove(status.positon);
						}
						if(adapter != null){
							adapter.setData(listData);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Shows the footer spinner and refetches the whole list rather than a further page.
			case MainActivity.SHOW_LOADINGMORE_INDECATOR:
				LinearLayout footview = (LinearLayout) msg.obj;
				((ProgressBar) footview
						.findViewById(R.id.hometab_addmore_progressbar))
						.setVisibility(View.VISIBLE);
				TextView tv = (TextView) footview
						.findViewById(R.id.hometab_footer_text);
				getBlackList();
				break;
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				if (mFootView != null) {
					((ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar))
							.setVisibility(View.GONE);
					((TextView) mFootView
							.findViewById(R.id.hometab_footer_text))
							.setText(R.string.add_more);
				}
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			case MainActivity.SHOW_PROGRESS_DIALOG:
				String loadingStr = (String) msg.obj;
				showProgressDialog(loadingStr);
				break;
			// A null obj keeps the existing rows, but the adapter is rebuilt either way.
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				if (msg.obj != null) { // a loaded list replaces the rows here, on the UI thread
					listData.clear();
					listData.addAll((List<Login>) msg.obj);
				}
				updateListView();
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				String errorStr = (String) msg.obj;
				// An empty or missing message falls back to the timeout text.
				if (errorStr == null || errorStr.equals(""))
					errorStr = mContext.getResources().getString(
							R.string.timeout);
				Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_LOAD_ERROR:
				String error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals(""))
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置Adapter
	 * */
	private void updateListView() {
		// A new adapter is made on every call and gets indexLetters and mHandler; onTouch reads
		// its getSelector map.
		adapter = new NoteBookadapter(this, listData, indexLetters, true, mHandler);
		// The footer is added only once, however many times the list is rebuilt.
		if (mListView.getFooterViewsCount() == 0) {
			mFootView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.hometab_listview_footer, null);
			((ProgressBar) mFootView
					.findViewById(R.id.hometab_addmore_progressbar))
					.setVisibility(View.GONE);
			mListView.addFooterView(mFootView);
		}
		mListView.setAdapter(adapter);
	}
	
	/**사용자 블랙목록에서 삭제**/
	private void removeBlackList(final int positon){
		// positon indexes listData, so valid values are 0 to size-1.
		if(listData != null && listData.size() > 0 && positon <= listData.size()-1){
			final String blackUID = listData.get(positon).blackID;
			if(blackUID == null || blackUID.equals("")){
				Toast.makeText(mContext, "用户不存在!",Toast.LENGTH_LONG).show();
				return;
			}
			// Unlike getBlackList, this check uses the static getNetWorkState.
			if (!JalrezaCommon.getNetWorkState()) {
				mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			} else {
				new Thread() {
					public void run() {
						try {
							JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG,
									"正在提交数据,请稍后...");
							ReturnStatus status = JalrezaCommon.getJalrezaInfo().cancleBlackList(JalrezaCommon.getUserId(mContext), blackUID);
							// positon is copied into the status unless the code is 1; message 22
							// reads it only when the code is 0.
							if(status != null && status.code != 1){
								status.positon = positon;
							}
							// HIDE_PROGRESS_DIALOG is queued before 22, so the adapter is rebuilt first. Then 22
							// removes the row and refreshes the same adapter.
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							JalrezaCommon.sendMsg(mHandler, 22, status);
						} catch (JalrezaException e) {
							e.printStackTrace();
							// The error toast is queued before the dialog is hidden;
							// HIDE_PROGRESS_DIALOG with no list rebuilds the adapter from the
							// current rows.
							JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Runs on both gaining and losing focus, after layout, so the strip has a measured height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out
				.println("layoutIndex.getHeight()=" + layoutIndex.getHeight());
		// The strip height is split evenly across the letters. For example, 1080 px / 27 gives 40
		// px per letter.
		height = layoutIndex.getHeight() / indexLetters.length;
		getIndexView();
	}

	public void getIndexView() {
		layoutIndex.removeAllViews(); // rebuilt on every focus change
		// Every letter gets the same height, so the letters line up with the y / height arithmetic
		// in onTouch.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				height);
		for (int i = 0; i < indexLetters.length; i++) {
			final TextView tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(indexLetters[i]);
			tv.setPadding(10, 0, 10, 0);
			layoutIndex.addView(tv);
			// The listener is on the whole strip, so the y values it gets are measured from the
			// strip's top.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float y = event.getY();
					// With height 40, y = 95 gives 2, which is "B". A cast truncates toward zero,
					// so y = -30 still gives 0 ("#"); only y of -40 or less fails the check below.
					int index = (int) (y / height);
					if (index > -1 && index < indexLetters.length) {// 防止越界
						String key = indexLetters[index];
						// Letters with no entry in the selector neither move the list nor show the
						// overlay.
						if (adapter != null && adapter.getSelector().containsKey(key)) {
							int pos = adapter.getSelector().get(key);
							// Selector positions are offset by the header count, e.g. pos 3 with
							// one header selects list row 4.
							if (mListView.getHeaderViewsCount() > 0) {// 跳过ListView的头部
								mListView.setSelectionFromTop(
										pos + mListView.getHeaderViewsCount(), 0);
							} else {
								mListView.setSelectionFromTop(pos, 0);
							}
							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(indexLetters[index]);
						}
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						layoutIndex.setBackgroundColor(Color
								.parseColor("#606060"));
						break;

					case MotionEvent.ACTION_UP:
						layoutIndex.setBackgroundColor(Color
								.parseColor("#00ffffff"));
						tv_show.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}
					// Returning true claims the gesture, so MOVE and UP events keep arriving while
					// the finger drags along the strip.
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

		case R.id.right_btn:
			Intent addFriendsIntent = new Intent();
			addFriendsIntent.setClass(mContext, AddFriendsActivity.class);
			startActivity(addFriendsIntent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the search header and size+1 is the footer; after the shift the first data
		// row becomes 0, the header becomes -1 and the footer becomes size.
		position = position - 1;
		if (position >= 0 && position < listData.size()) { // not the footer
			Intent intent = new Intent(mContext, ProfileDetailActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("isFriends", true);
			intent.putExtra("userID", listData.get(position).userID);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 2 for request 1 reloads the whole list with the loading dialog, as
		// onCreate does.
		if (requestCode == 1 && resultCode == 2) {
			if (mUser != null)
				mUser = null;
			JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext
					.getResources().getString(R.string.add_more_loading));
			getBlackList();
		}
	}

}
