/*
 * Shows nearby users as a scrolling three-column picture wall and reloads it from the filters sent
 * in a broadcast. The receiver stores the filters and starts a first load. A background thread
 * fetches one page and posts it to mCategoryHandler, which replaces or extends mListArray and then
 * either rebuilds the wall or appends the new items. Each item becomes a FlowView that reports
 * back through mHandler to be placed in its column, and the scroll listener recycles and reloads
 * images outside a window around the visible area.
 */
package com.jalreza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.SearchUserList;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.widget.FlowTag;
import com.jalreza.widget.FlowView;
import com.jalreza.widget.MyPullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PicturePelpleActivity extends BaseActivity implements MyPullToRefreshScrollView.OnChangeStateListener {
	public static final int mTopHeight = 10;

	private LinearLayout mLayout;
	private LinearLayout mWaterFallContainer;

	/**
	 * Running pixel height of each column, summed from the heights reported in mHandler message 1.
	 */
	private int[] mColumnHeight;
	private HashMap<Integer, FlowView> mIViews;
	private HashMap<Integer, String> mPins;
	/**
	 * Per column, the arrival count of the last placed item, starting at -1 so the first placed
	 * item gets 0.
	 */
	private int[] mLineIndex;
	/**
	 * Per column, the highest arrival index whose image is loaded; with mTopIndex it bounds the
	 * range of loaded images.
	 */
	private int[] mBottomIndex;
	private int[] mTopIndex;

	private DisplayMetrics mDMetrics;
	private Display mDisplay;

	private ProgressDialog mProgressDialog;

	private Context mParentContext;
	private LazyScrollView mScrollView;
	private MyPullToRefreshScrollView mScrollContainer;
	private Handler mHandler;
	private boolean mIsRegisterReceiver = false;
	private boolean mIsShowProgressDialog = false;
	public boolean mIsRefreshing = false;

	private String mInputHobby;
	private String mInputGayType;
	private String mInputAge;
	private String mInputHeight;
	private String mInputWeight;

	public static final String GET_DATA_ACTION = "get_picture_data";

	private int mItemWidth;
	private TextView mRefreshViewLastUpdated;
	private int mColumnCount = 3;
	private ArrayList<LinearLayout> mWaterFallItems;

	/**
	 * One map per column from arrival index to that column's cumulative height after the item,
	 * i.e. the item's bottom edge; the scroll listener compares these edges with the scroll
	 * offset.
	 */
	private HashMap<Integer, Integer>[] mPinMark = null;
	public boolean isLoadMore = false;
	/**
	 * Number of list entries already laid out, so a next-page load only adds entries from this
	 * index on.
	 */
	private int mCount = 0;
	private SearchUserList mUser;
	private int mOtherId;
	private List<Login> mListArray = new ArrayList<Login>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is embedded in a parent activity, and views, dialogs and toasts are built
		// from the parent's context.
		mParentContext = this.getParent();
		mContext = mParentContext;
		setContentView(R.layout.picture_people);
		initCompent();
		mDisplay = getWindowManager().getDefaultDisplay();
		// Each column is a third of the display width, for example 720 / 3 = 240. InitLayout uses
		// this for the column width, so it must be set before the first HIDE_PROGRESS_DIALOG message.
		mItemWidth = mDisplay.getWidth() / mColumnCount;

		IntentFilter filter = new IntentFilter();
		filter.addAction(GET_DATA_ACTION);
		// Nothing loads until a GET_DATA_ACTION broadcast arrives; onDestroy unregisters only when
		// this registration happened.
		registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;

	}

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}

		super.onDestroy();
	}

	private void initCompent() {
		mDMetrics = new DisplayMetrics();
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		mScrollContainer = (MyPullToRefreshScrollView) findViewById(R.id.container);
		mScrollContainer.setOnChangeStateListener(this);
		mScrollView = mScrollContainer.getScrollView();
	}

	// 初始化信息
	private void InitLayout() {
		// Rebuilds all layout state for a full redraw; each per-column array is sized by
		// mColumnCount, so that count must not change after this.
		mColumnHeight = new int[mColumnCount];
		mIViews = new HashMap<Integer, FlowView>();
		mPins = new HashMap<Integer, String>();
		mPinMark = new HashMap[mColumnCount];
		mLineIndex = new int[mColumnCount];
		mBottomIndex = new int[mColumnCount];
		mTopIndex = new int[mColumnCount];
		// Line and bottom indexes start at -1 so that the first increment in message 1 yields
		// index 0; mTopIndex stays 0, the first item.
		for (int k = 0; k < mColumnCount; k++) {
			mLineIndex[k] = -1;
			mBottomIndex[k] = -1;
			mPinMark[k] = new HashMap<Integer, Integer>();
		}

		// Drops the previous wall so a first load or a reload does not stack a second set of
		// columns.
		if (mLayout != null) {
			mLayout.removeAllViews();
		}

		mScrollContainer = (MyPullToRefreshScrollView) findViewById(R.id.container);
		mScrollContainer.setOnChangeStateListener(this);
		mScrollView = mScrollContainer.getScrollView();
		mLayout = mScrollView.getLayout();
		mScrollView.getView();
		mScrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onTop() {
				Log.d("LazyScroll", "Scroll to top");
			}

			@Override
			public void onScroll() {

			}

			// Reaching the bottom requests the next page, which getPicListByType appends through
			// the HIDE_PROGRESS_DIALOG branch.
			@Override
			public void onBottom() {
				mCategoryHandler.sendEmptyMessage(MainActivity.SHOW_LOADINGMORE_INDECATOR);
				getPicListByType(MainActivity.LIST_LOAD_MORE, false);

			}

			// Keeps only images near the viewport in memory, moving at most one item per column
			// per scroll event: when scrolling down past two screen heights, the next item below
			// is reloaded if its bottom edge is within three screens below t, and the top item is
			// recycled once its bottom edge is more than two screens above t.
			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				mScrollHeight = mScrollView.getMeasuredHeight();
				Log.d("MainActivity", "mScrollHeight:" + mScrollHeight);

				if (t > oldt) {
					if (t > mScrollHeight * 2) {
						for (int k = 0; k < mColumnCount; k++) {
							if (mWaterFallItems != null && mWaterFallItems.size() > k && mWaterFallItems.get(k) != null) {
								LinearLayout tempLayout = mWaterFallItems.get(k);

								// With a 1000 px screen and t = 2500, the next item (mBottomIndex
								// + 1, capped at mLineIndex) is reloaded if its edge is at most
								// 5500; the cap keeps the index within placed items.
								if (mPinMark[k] != null && mPinMark[k].get(Math.min(mBottomIndex[k] + 1, mLineIndex[k])) != null
										&& mPinMark[k].get(Math.min(mBottomIndex[k] + 1, mLineIndex[k])) <= mScrollHeight * 3 + t) {
									RelativeLayout imagelayout = (RelativeLayout) tempLayout.getChildAt(Math.min(mBottomIndex[k] + 1, mLineIndex[k]));
									if (imagelayout != null && imagelayout.getChildAt(0) != null) {
										((FlowView) imagelayout.getChildAt(0)).Reload();
									}
									mBottomIndex[k] = Math.min(mBottomIndex[k] + 1, mLineIndex[k]);
								}

								Log.d("MainActivity",
										"headIndex:" + mTopIndex[k] + "  footIndex:" + mBottomIndex[k] + "  headHeight:"
												+ mPinMark[k].get(mTopIndex[k]));

								// With the same numbers, the top item is recycled when its bottom
								// edge is below 500, and mTopIndex then points to the next item.
								if (mPinMark[k] != null && mPinMark[k].get(mTopIndex[k]) != null && mPinMark[k].get(mTopIndex[k]) < t - mScrollHeight * 2) {
									int recycleIndex = mTopIndex[k];
									mTopIndex[k]++;
									RelativeLayout imagelayout = (RelativeLayout) tempLayout.getChildAt(recycleIndex);
									if (imagelayout != null && imagelayout.getChildAt(0) != null) {
										((FlowView) imagelayout.getChildAt(0)).recycle();
									}
									Log.d("MainActivity", "recycle,k:" + k + " headindex:" + mTopIndex[k]);
								}

							}

						}
					}
				}
				else {
					// Scrolling up reverses the window: the bottom item is recycled once its edge
					// passes three screens below t, and the item above mTopIndex is reloaded if
					// its edge is at least two screens above t, floored at index 0.
					for (int k = 0; k < mColumnCount; k++) {
						if (mWaterFallItems != null && mWaterFallItems.size() > k && mWaterFallItems.get(k) != null) {
							LinearLayout tempLayout = mWaterFallItems.get(k);

							if (mPinMark[k] != null && mPinMark[k].get(mBottomIndex[k]) != null
									&& mPinMark[k].get(mBottomIndex[k]) > mScrollHeight * 3 + t) {
								RelativeLayout imagelayout = (RelativeLayout) tempLayout.getChildAt(mBottomIndex[k]);
								if (imagelayout != null && imagelayout.getChildAt(0) != null) {
									((FlowView) imagelayout.getChildAt(0)).recycle();
								}
								mBottomIndex[k]--;
							}

							if (mPinMark[k] != null && mPinMark[k].get(Math.max(mTopIndex[k] - 1, 0)) != null
									&& mPinMark[k].get(Math.max(mTopIndex[k] - 1, 0)) >= t - mScrollHeight * 2) {
								RelativeLayout imagelayout = (RelativeLayout) tempLayout.getChildAt(Math.max(mTopIndex[k] - 1, 0));
								if (imagelayout != null && imagelayout.getChildAt(0) != null) {
									((FlowView) imagelayout.getChildAt(0)).Reload();
								}
								mTopIndex[k] = Math.max(mTopIndex[k] - 1, 0);
							}

						}

					}
				}

			}
		});

		// A horizontal row that holds one vertical LinearLayout per column.
		mWaterFallContainer = new LinearLayout(mContext);
		mWaterFallContainer.setBackgroundColor(mContext.getResources().getColor(R.color.backgroud_color));
		mWaterFallContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mWaterFallContainer.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.addView(mWaterFallContainer);

		mHandler = new Handler() {

			@Override
			public void dispatchMessage(Message message) {
				super.dispatchMessage(message);
			}

			@Override
			public void handleMessage(final Message msg) {
				// Message 1 carries a FlowView in obj and its height in arg2, and places that view
				// in its column.
				switch (msg.what) {
				case 1: {
					FlowView iv = (FlowView) msg.obj;
					int h = msg.arg2;

					String imageUrl = iv.getFlowTag().getThumbPicUrl();

					// The item's list position fixes its column and row, for example id 7 gives
					// column 7 % 3 = 1 and row 7 / 3 = 2.
					int lineIndex = iv.getId() / mColumnCount;

					int k = iv.getId() % mColumnCount;

					iv.setColumnIndex(k);
					mColumnHeight[k] += h;
					mPins.put(iv.getId(), imageUrl);
					mIViews.put(iv.getId(), iv);

					View imagelayout = LayoutInflater.from(mContext).inflate(R.layout.image_display, null);
					RelativeLayout layout = (RelativeLayout) imagelayout.findViewById(R.id.imagelayout);
					layout.setPadding(2, 2, 2, 2);
					layout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.addView(iv);
					final TextView tv = (TextView) imagelayout.findViewById(R.id.content);
					tv.bringToFront();
					// The click handler and name are set only when the id still indexes
					// mListArray; otherwise the image is placed without them.
					if (iv.getId() < mListArray.size()) {
						layout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent mIntent = new Intent();
								mIntent.setClass(mContext, ProfileDetailActivity.class);
								mIntent.putExtra("userID", mListArray.get(iv.getId()).userID);
								mIntent.putExtra("type", 1);
								mContext.startActivity(mIntent);
							}
						});
						// matches() needs the whole name to be a single character in this range,
						// so only such a one-character name skips the six-character truncation
						// below, e.g. a nine-letter name becomes its first six letters plus "...".
						Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
						Matcher m = p.matcher(mListArray.get(iv.getId()).Name);
						if (m.matches()) {
							String nickName = mListArray.get(iv.getId()).Name;
							tv.setText(nickName);
						}
						else {
							String nickName = mListArray.get(iv.getId()).Name;

							if (nickName != null && nickName.length() > 6) {
								nickName = nickName.substring(0, 6) + "...";
							}

							tv.setText(nickName);

						}
					}

					// Views can arrive out of order, so a view whose row is already passed by the
					// column's children is inserted at its row, otherwise appended at the end.
					if (mWaterFallItems.get(k).getChildCount() > lineIndex) {
						mWaterFallItems.get(k).addView(layout, lineIndex);
					}
					else {
						mWaterFallItems.get(k).addView(layout);
					}

					// The mark is keyed by arrival count, not by row, and records the running
					// column height, e.g. heights 200 then 150 give marks 0 to 200 and 1 to 350.
					mLineIndex[k]++;
					mPinMark[k].put(mLineIndex[k], mColumnHeight[k]);
					mBottomIndex[k] = mLineIndex[k];

				}
					break;
				}
			}

			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
		// Each column is mItemWidth wide, which onCreate sets before any load can reach
		// InitLayout.
		mWaterFallItems = new ArrayList<LinearLayout>();
		for (int i = 0; i < mColumnCount; i++) {
			// 创建第i列
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(3, 3, 3, 3);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(param);
			// 记录第i列
			mWaterFallItems.add(itemLayout);
			mWaterFallContainer.addView(itemLayout);
		}
		
		// Fills the fresh columns from the whole current list.
		AddItemToContainer(0);
	}

	int mScrollHeight;

	// 获取分类图片
	private void getPicListByType(final int loadType, final boolean isScrollRefresh) {
		// Without network only MSG_NETWORK_ERROR is sent, so isLoadMore and the list stay as they
		// were.
		if (JalrezaCommon.getNetWorkState() == false) {

			mCategoryHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		}
		else {
			// Only a next-page load appends to the waterfall; its HIDE_PROGRESS_DIALOG clears the flag again.
			isLoadMore = loadType == MainActivity.LIST_LOAD_MORE;
			new Thread() {
				public void run() {
					try {

						if (loadType == MainActivity.LIST_LOAD_FIRST) {
							JalrezaCommon.sendMsg(mCategoryHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在加载数据,请稍后...");
						}
						// 是否存在数据
						boolean isExitsData = true;

						// A next-page request on the last page fetches nothing and posts an empty
						// list, so nothing is appended.
						if (mUser != null && mUser.mPageInfo.currentPage == mUser.mPageInfo.totalPage && loadType == MainActivity.LIST_LOAD_MORE) {
							isExitsData = false;
						}

						int page = 0;
						List<Login> users = new ArrayList<Login>();
						// First loads and refreshes ask for page 1; a next-page load asks for the
						// page the last response named as next.
						if (loadType == MainActivity.LIST_LOAD_REFERSH || loadType == MainActivity.LIST_LOAD_FIRST) {
							page = 1;
						}
						else if (loadType == MainActivity.LIST_LOAD_MORE) {
							page = mUser.mPageInfo.pageNext;
						}

						if (isExitsData) {
							mUser = JalrezaCommon.getJalrezaInfo().getNearyUserList(JalrezaCommon.getUserId(mContext), page,
									JalrezaCommon.getCurrentLng(mContext), JalrezaCommon.getCurrentLat(mContext), -1, mInputAge, mInputHeight,
									mInputWeight, mInputGayType);
							
							// An empty or missing result leaves users empty and marks that no data
							// exists, which adds MSG_CHECK_STATE after the result message.
							if (mUser != null && mUser.mUserList != null && mUser.mUserList.size() > 0) {
								isExitsData = true;
								users = mUser.mUserList;
							}
							else {
								isExitsData = false;
							}
						}

						// The page goes to the handler with its load type, which changes the list.
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:
							mCategoryHandler.sendMessage(mCategoryHandler.obtainMessage(MainActivity.HIDE_PROGRESS_DIALOG, loadType, 0, users));
							break;
						case MainActivity.LIST_LOAD_REFERSH:
							if (isScrollRefresh) {
								mCategoryHandler.sendMessage(mCategoryHandler.obtainMessage(MainActivity.HIDE_SCROLLREFRESH, loadType, 0, users));
							}
							else {
								mCategoryHandler.sendMessage(mCategoryHandler.obtainMessage(MainActivity.HIDE_PROGRESS_DIALOG, loadType, 0, users));
							}

							break;
						case MainActivity.LIST_LOAD_MORE:
							mCategoryHandler.sendMessage(mCategoryHandler.obtainMessage(MainActivity.HIDE_PROGRESS_DIALOG, loadType, 0, users));
							break;
						}

						if (!isExitsData) {
							mCategoryHandler.sendEmptyMessage(MainActivity.MSG_CHECK_STATE);
						}
					}
					catch (Exception e) {
						e.printStackTrace();

						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:
							mCategoryHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							break;
						case MainActivity.LIST_LOAD_REFERSH:
							if (isScrollRefresh) {
								mCategoryHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
							}
							else {
								mCategoryHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							}

							break;
						case MainActivity.LIST_LOAD_MORE:
							mCategoryHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							break;

						}
					}
				}
			}.start();

		}
	}

	private void AddItemToContainer(int pos) {
		// 填充内容
		for (int i = pos; mListArray != null && i < mListArray.size(); i++) {
			if (mListArray.get(i).headImg != null) {
				// The row passed is ceil(i / 3), e.g. i = 4 gives 2; message 1 works out the
				// placement row again from the id as i / 3.
				AddImage(mListArray.get(i).headImg, (int) Math.ceil((double) i / mColumnCount), i);
			}
		}

	}

	/**
	 * Adds images for list entries 0 to pos - 1, with the same row and id numbering as
	 * AddItemToContainer.
	 */
	private void AddRefreshItemToContainer(int pos) {
		// 填充内容
		for (int i = 0; mListArray != null && i < pos; i++) {
			if (mListArray.get(i).headImg != null) {
				AddImage(mListArray.get(i).headImg, (int) Math.ceil((double) i / mColumnCount), i);
			}
		}

	}

	/**
	 * The view's id is the list index, which message 1 uses to pick the column, the row and the
	 * user for the click.
	 */
	private void AddImage(String thumbPicUrl, int lineIndex, int itemId) {
		FlowView iv = new FlowView(mContext);
		iv.setRowIndex(lineIndex);
		iv.setId(itemId);
		iv.setViewHandler(mHandler);
		FlowTag it = new FlowTag();
		it.setFlowId(itemId);
		it.setThumbUrl(thumbPicUrl);
		it.setItemWidth(mItemWidth);

		iv.setFlowTag(it);
		// mHandler was given to the view so that the view's message 1, carrying it and its height,
		// places it in a column.
		iv.LoadImage();
	}

	@Override
	public void onChangeState(MyPullToRefreshScrollView container, int state) {
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH) + 1; // 0-based!!!
		int day = ca.get(Calendar.DAY_OF_MONTH);
		int hourofDay = ca.get(Calendar.HOUR_OF_DAY);
		int minute = ca.get(Calendar.MINUTE);
		int second = ca.get(Calendar.SECOND);

		mRefreshViewLastUpdated.setText(this.getResources().getString(R.string.updatetime) + month + "/" + day + "/" + year + " " + hourofDay
				+ ":" + minute + ":" + second);
		switch (state) {
		case 3:
			mCategoryHandler.sendEmptyMessage(MainActivity.SHOW_SCROLLREFRESH);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the main thread and is the only place the list and the wall are changed after a
	 * load.
	 */
	private Handler mCategoryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A load's page arrives in obj, on this thread: the page-1 loads (LIST_LOAD_FIRST, LIST_LOAD_REFERSH) replace the
			// list, the next-page load (LIST_LOAD_MORE) appends to it.
			if (msg.obj instanceof List) {
				if (msg.arg1 != MainActivity.LIST_LOAD_MORE) {
					mListArray.clear();
				}
				mListArray.addAll((List<Login>) msg.obj);
			}

			switch (msg.what) {
			case MainActivity.SHOW_PROGRESS_DIALOG:
				if (mIsShowProgressDialog == false) {
					mIsShowProgressDialog = true;
					showProgressDialog("正在下载数据，请稍候...");
				}
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:

				// isLoadMore was set by getPicListByType for a next-page load; any other load
				// rebuilds the wall through InitLayout.
				if (isLoadMore) {
					isLoadMore = false;
					if (mCount < mListArray.size()) {
						AddItemToContainer(mCount);
					}
				}
				else {
					InitLayout();
				}

				// An empty list leaves mCount at its old value.
				if (mListArray != null && mListArray.size() > 0) {
					mCount = mListArray.size();
				}

				hideProgressDialog();
				mIsShowProgressDialog = false;
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				hideProgressDialog();

				if (mIsRefreshing) {
					mIsRefreshing = false;
					mScrollContainer.onRefreshComplete();
				}

				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			// On the first state change mIsRefreshing is false, so it is set and
			// HIDE_SCROLLREFRESH redraws the wall; if a refresh is already marked, only the pull
			// indicator is closed.
			case MainActivity.SHOW_SCROLLREFRESH:
				if (mIsRefreshing) {
					mScrollContainer.onRefreshComplete();
				}
				else {
					mIsRefreshing = true;
					mCategoryHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
				}
				break;
			case MainActivity.HIDE_SCROLLREFRESH:

				mIsRefreshing = false;

				mScrollContainer.onRefreshComplete();
				
				// Re-lays out the current list from scratch without fetching. Column views are
				// emptied, not removed, so the three columns stay in place.
				// Before the first page is laid out there are no marks yet.
				for (int i = 0; mPinMark != null && i < mColumnCount; i++) {
					clearMap(mPinMark[i]);
				}
				
				clearArray(mColumnHeight, true);
				clearMap(mIViews);
				clearMap(mPins);
				clearArray(mLineIndex, false);
				clearArray(mBottomIndex, false);
				clearArray(mTopIndex, true);
				
				if (mWaterFallContainer != null) {
					for (int i = 0; i < mWaterFallContainer.getChildCount();i++) {
						
						if (mWaterFallContainer.getChildAt(i) != null) {
							LinearLayout layout = (LinearLayout)mWaterFallContainer.getChildAt(i);
							layout.removeAllViews();
							
						}
					}
					mWaterFallContainer.requestLayout();
				}
				AddItemToContainer(0);
			
				if (mListArray != null && mListArray.size() > 0) {
					mCount = mListArray.size();
				}
				break;

			// Shows the message text from obj, or the timeout string when obj is null or empty.
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();

				String error = (String) msg.obj;
				if (error == null || error.equals("")) {
					error = mContext.getResources().getString(R.string.timeout);
				}

				Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
				break;
			// arg1 picks the dialog type; showAlertDialog builds a dialog only for id 38.
			case MainActivity.MSG_SHOW_ALERTDIALOG:
				showAlertDialog(msg.arg1, (String) msg.obj);
				break;
			case MainActivity.LOAD_ERROE:
				hideProgressDialog();

				Toast.makeText(mContext, "Failed to download picture type!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Clears a map only if it exists and has entries, so null maps are allowed.
	 */
	public void clearMap(HashMap map) {
		if (map != null && !map.isEmpty()) {
			map.clear();
		}
	}

	/**
	 * Resets every element to 0 when isDefault is true, else to -1, matching the starting values
	 * InitLayout gives heights, top indexes and line or bottom indexes.
	 */
	public void clearArray(int[] array, boolean isDefault) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (isDefault) {
					array[i] = 0;
				}
				else {
					array[i] = -1;
				}

			}
		}
	}

	// 显示提示信息
	private void showAlertDialog(int id, String error) {
		AlertDialog.Builder builder = null;
		AlertDialog alertDialog = null;
		switch (id) {
		// Only this id shows a dialog; the OK button just closes it, and other ids do nothing.
		case 38:
			builder = new AlertDialog.Builder(mContext);
			builder.setIcon(R.drawable.alert_dialog_icon).setTitle("错误提示").setMessage(error)
					.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			alertDialog = builder.show();
			alertDialog.setOwnerActivity(this);
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the search filters from the broadcast extras and starts a first load with them; a
	 * missing extra leaves that filter null.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction().equals(GET_DATA_ACTION)) {
				mInputHobby = intent.getStringExtra("hobby");
				mInputGayType = intent.getStringExtra("gaytype");
				mInputAge = intent.getStringExtra("Age");
				mInputHeight = intent.getStringExtra("Height");
				mInputWeight = intent.getStringExtra("Weight");
				getPicListByType(MainActivity.LIST_LOAD_FIRST, false);
			}

		}

	};

}
