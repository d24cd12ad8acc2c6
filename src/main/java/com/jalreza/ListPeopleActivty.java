/*
 * Shows a paged list of users, fetched from the server on a background thread and applied on the
 * main thread through messages to mHandler. A GET_LIST_DATA broadcast with filter values loads
 * page 1, a pull-to-refresh reloads page 1, and scrolling to the bottom once the footer exists
 * loads the next page. getUserList posts messages that show or hide progress, replace or append
 * mUserList and report errors, while mUser keeps the last response's paging info for the next
 * request. updateListView rebuilds the adapter and adds the load-more footer when the list first
 * becomes non-empty. onDestroy unregisters the receiver and recycles cached head images.
 */
package com.jalreza;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.SearchUserList;
import com.jalreza.adapter.UserListAdapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.widget.MyPullToRefreshListView;
import com.jalreza.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ListPeopleActivty extends BaseActivity implements AdapterView.OnItemClickListener,
		MyPullToRefreshListView.OnChangeStateListener {
	/**
	 * Posted after a load that brought no data; the handler drops the footer, refreshes the
	 * adapter and toasts that there is nothing more.
	 */
	public static final int MSG_CHECK_STATE = 2;
	/**
	 * Carries the page-1 user list as msg.obj, from both first loads and pull-to-refresh loads.
	 */
	public static final int MSG_SHOW_LISTVIEW_DATA = 3;

	private ListView mListView;
	private TextView mRefreshViewLastUpdated;
	/** 刷新列表容器 */
	private MyPullToRefreshListView mContainer;
	/** 搜索入口头部布局 */
	private LinearLayout mSearchHeader;
	/** ListView的FootView */
	private LinearLayout mFootView;
	private ProgressDialog mProgressDialog;

	/**
	 * Taken from getParent() and also stored in mContext, so toasts, resources, intents and the
	 * adapter all use the parent activity as their context.
	 */
	private Context mParentContext;

	private boolean mIsRegisterReceiver = false;
	/**
	 * Set when a pull starts a load and cleared only by HIDE_SCROLLREFRESH, which every refresh
	 * path in getUserList sends.
	 */
	private boolean mIsRefreshing = false;

	private UserListAdapter mAdapter;
	/**
	 * Last server response; its mPageInfo supplies currentPage, totalPage and pageNext for
	 * load-more, and it is overwritten by every request that reaches the server.
	 */
	private SearchUserList mUser;

	public static final String GET_LIST_DATA = "get_list_data";
	public static final String REFRESH_UI = "refresh_unfinished_action";

	/**
	 * Filter values copied from the GET_LIST_DATA extras; each is null when its extra is absent,
	 * and they stay in effect for later refresh and load-more requests.
	 */
	private String mInputHobby;
	private String mInputGayType;
	private String mInputAge;
	private String mInputHeight;
	private String mInputWeight;

	/** 用户信息列表 */
	private List<Login> mUserList = new ArrayList<Login>();

	/** 消息处理 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread, since the Handler is built while the activity is constructed;
		// every change to mUserList and to the views goes through here, never through the loader
		// thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_STATE: {
				hideProgressDialog();
				if (mFootView != null) {
					mListView.removeFooterView(mFootView);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
				break;
			}
			// 刷新请求
			case MainActivity.SHOW_SCROLLREFRESH:
				// A pull that arrives while a load is running only closes the indicator. HIDE_SCROLLREFRESH
				// clears the flag again.
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					getUserList(MainActivity.LIST_LOAD_REFERSH);
				}
				break;
			// 刷新完成
			case MainActivity.HIDE_SCROLLREFRESH:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				break;
			// 显示加载提示
			case MainActivity.SHOW_PROGRESS_DIALOG: {
				String message = (String) msg.obj;
				showProgressDialog(message);
				break;
			}
			// 取消加载提示
			case MainActivity.HIDE_PROGRESS_DIALOG: {
				hideProgressDialog();
				break;
			}
			// The page-1 loads replace the list here, on the thread that shows it.
			case MSG_SHOW_LISTVIEW_DATA: {
				// When the page came back empty, obj is an empty list, so the list is emptied and
				// updateListView returns after only notifying the old adapter.
				mUserList.clear();
				mUserList.addAll((List<Login>) msg.obj);
				updateListView();
				break;
			}
			// 加载更多时触发
			case MainActivity.SHOW_LOADINGMORE_INDECATOR: {
				// obj is mFootView, as posted by the scroll listener; the loader is started only
				// after the footer shows its busy state.
				LinearLayout footView = (LinearLayout) msg.obj;
				ProgressBar pb = (ProgressBar) footView.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.VISIBLE);
				TextView more = (TextView) footView.findViewById(R.id.hometab_footer_text);
				more.setText(mContext.getString(R.string.add_more_loading));
				getUserList(MainActivity.LIST_LOAD_MORE);
				break;
			}
			// 触发加载更多完成消息
			case MainActivity.HIDE_LOADINGMORE_INDECATOR: {
				// A next page that came in is appended here.
				if (msg.obj != null) {
					mUserList.addAll((List<Login>) msg.obj);
				}
				// Resets the footer to its idle text whether or not data came back, because the
				// error, offline and last-page paths also send this message, some with a null obj.
				if (mFootView != null) {
					ProgressBar pb = (ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar);
					pb.setVisibility(View.GONE);
					TextView more = (TextView) mFootView.findViewById(R.id.hometab_footer_text);
					more.setText(R.string.add_more);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
			// 加载失败
			case MainActivity.MSG_LOAD_ERROR: {
				// Falls back to the generic load_error string when the detail is null or empty.
				String error_Detail = (String) msg.obj;
				if (error_Detail != null && !error_Detail.equals("")) {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				}
				break;
			}
			// 网络异常
			case MainActivity.MSG_NETWORK_ERROR: {
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			}
			// 网络超时
			case MainActivity.MSG_TICE_OUT_EXCEPTION: {
				String message = (String) msg.obj;
				// A null or empty message falls back to the timeout string resource.
				if (message == null || message.equals("")) {
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
		}
	};

	/** 广播接收器 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Both actions are registered in onCreate; REFRESH_UI only redraws the current
				// list without a network request.
				if (intent.getAction().equals(REFRESH_UI)) {
					updateListView();
				} else if (intent.getAction().equals(GET_LIST_DATA)) {
					mInputHobby = intent.getStringExtra("hobby");
					mInputGayType = intent.getStringExtra("gaytype");
					mInputAge = intent.getStringExtra("Age");
					mInputHeight = intent.getStringExtra("Height");
					mInputWeight = intent.getStringExtra("Weight");
					// Dropping the old paging makes the next load start over. getUserList(LIST_LOAD_FIRST)
					// requests page 1, which then replaces mUserList.
					mUser = null;
					getUserList(MainActivity.LIST_LOAD_FIRST);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParentContext = this.getParent();
		mContext = mParentContext;
		setContentView(R.layout.list_people);

		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REFRESH_UI);
		intentFilter.addAction(GET_LIST_DATA);
		// Registration is paired with unregisterReceiver in onDestroy, which is guarded by
		// mIsRegisterReceiver.
		registerReceiver(mReceiver, intentFilter);
		mIsRegisterReceiver = true;
		initComponent();
	}

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		if (mAdapter != null) {
			// Views still showing a cached bitmap are cleared first, so none of them draws a
			// bitmap after freeBitmap recycles it; each view is found by the head image string
			// used as its tag.
			HashMap<String, Bitmap> imageBuffer = mAdapter.getImageBuffer();
			for (int i = 0; i < mUserList.size(); i++) {
				String headImg = mUserList.get(i).headImg;
				if (headImg != null && !headImg.equals("")) {
					RoundImageView headrImg = (RoundImageView) mListView.findViewWithTag(headImg);
					if (headrImg != null) {
						headrImg.setImageBitmap(null);
					}
				}
			}
			freeBitmap(imageBuffer);
		}
		super.onDestroy();
	}

	/**
	 * 释放Bitmap内存空间
	 */
	private void freeBitmap(HashMap<String, Bitmap> cache) {
		// With an empty cache, nothing is recycled and no garbage collection is requested.
		if (!cache.isEmpty()) {
			Collection<Bitmap> values = cache.values();
			for (Bitmap bitmap : values) {
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			cache.clear();
			System.gc();
		}
	}

	/**
	 * 初始化各控件、监听事件等
	 */
	private void initComponent() {
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mListView = mContainer.getList();
		mListView.setDivider(null);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
		mContainer.setOnChangeStateListener(this);
		// The search header is added only once; onItemClick subtracts 1 from the position to skip
		// it.
		if (mListView.getHeaderViewsCount() == 0) {
			mSearchHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.interested_header, null);
			mSearchHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, InterestedActivity.class);
					startActivity(intent);
				}
			});
			mListView.addHeaderView(mSearchHeader);
		}
		if (mAdapter != null) {
			mAdapter = new UserListAdapter(mContext, mUserList);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (JalrezaCommon.verifyNetwork(mContext)) {
							// Before the first non-empty load there is no footer, so bottom
							// scrolls start nothing until a page has been shown.
							if (mFootView != null) {
								Message message = new Message();
								message.what = MainActivity.SHOW_LOADINGMORE_INDECATOR;
								message.obj = mFootView;
								mHandler.sendMessage(message);
							}
						} else {
							Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
	}

	/**
	 * 从服务器载入数据
	 */
	private void getUserList(final int loadType) {
		// Offline: no thread is started; the matching indicator is closed and the network error
		// toast follows.
		if (!JalrezaCommon.getNetWorkState()) {
			switch (loadType) {
			case MainActivity.LIST_LOAD_FIRST:
				mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				break;
			// There is no break here, so LIST_LOAD_MORE also sends HIDE_SCROLLREFRESH and any pull-refresh indicator is
			// closed too.
			case MainActivity.LIST_LOAD_MORE:
				mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
			case MainActivity.LIST_LOAD_REFERSH:
				mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
				break;
			}
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else {
			new Thread() {
				public void run() {
					boolean isExitsData = true;
					try {
						if (loadType == MainActivity.LIST_LOAD_FIRST) {
							JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG,
									mContext.getResources().getString(R.string.add_more_loading));
						}

						// Example: currentPage 3 of totalPage 3 on load-more skips the request, so
						// users stays empty and MSG_CHECK_STATE is posted below.
						if (mUser != null && (mUser.mPageInfo.currentPage == mUser.mPageInfo.totalPage)
								&& (loadType == MainActivity.LIST_LOAD_MORE)) {
							isExitsData = false;
						}

						// Refresh and first load both request page 1, so their result replaces the
						// list instead of being appended.
						int currentPage = 0;
						List<Login> users = new ArrayList<Login>();
						if (loadType == MainActivity.LIST_LOAD_REFERSH || loadType == MainActivity.LIST_LOAD_FIRST) {
							currentPage = 1;
						} else if (loadType == MainActivity.LIST_LOAD_MORE) {
							// This relies on mUser from the previous load. LIST_LOAD_MORE is only sent once
							// the footer exists, and the footer is only created after a non-empty
							// result.
							currentPage = mUser.mPageInfo.pageNext;
						}
						if (isExitsData) {
							// mUser is replaced here, so the next load-more reads pageNext from
							// this response.
							mUser = JalrezaCommon.getJalrezaInfo().getNearyUserList(JalrezaCommon.getUserId(mContext),
									currentPage, JalrezaCommon.getCurrentLng(mContext),
									JalrezaCommon.getCurrentLat(mContext), -1, mInputAge, mInputHeight, mInputWeight, mInputGayType);
							if (mUser != null && mUser.mUserList != null && mUser.mUserList.size() > 0) {
								isExitsData = true;
								users = mUser.mUserList;
							} else {
								isExitsData = false;
							}
						}
						// Sent for every load type; hiding the dialog when none is showing has no
						// visible effect.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST: {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LISTVIEW_DATA, users));
						}
							break;
						case MainActivity.LIST_LOAD_REFERSH: {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LISTVIEW_DATA, users));
							mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
						}
							break;
						case MainActivity.LIST_LOAD_MORE:
							mHandler.sendMessage(mHandler.obtainMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR, users));
							break;
						}
						// Posted after the list message, so a last page still reaches the list
						// before the footer is removed; an empty first load also triggers it.
						if (!isExitsData) {
							mHandler.sendEmptyMessage(MSG_CHECK_STATE);
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						if (loadType == MainActivity.LIST_LOAD_REFERSH) {
							mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
						} else if (loadType == MainActivity.LIST_LOAD_MORE) {
							mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
						}
						// getStatusCode() is used as a string resource id, and the resolved text
						// becomes the toast through MSG_TICE_OUT_EXCEPTION.
						JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
								mContext.getResources().getString(e.getStatusCode()));
					} catch (Exception e) {
						// Other failures only close whichever indicator was open; no error toast
						// is shown.
						e.printStackTrace();
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST: {
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						}
							break;
						case MainActivity.LIST_LOAD_REFERSH: {
							mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
						}
							break;
						case MainActivity.LIST_LOAD_MORE: {
							mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
						}
							break;
						}
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					}
				}
			}.start();
		}
	}

	/**
	 * 更新界面
	 */
	private void updateListView() {
		// Notifying first lets the current adapter reflect a list that has just been emptied
		// before the early return.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mUserList == null || mUserList.size() == 0)
			return;
		mListView.setVisibility(View.VISIBLE);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// A new adapter over the same mUserList is built on every non-empty update and set after
		// the footer, so the footer is part of the list that the adapter is attached to.
		mAdapter = new UserListAdapter(mContext, mUserList);
		// After MSG_CHECK_STATE has removed the footer, the count is 0 again, so the next
		// non-empty update inflates a fresh footer and re-enables load-more.
		if (mListView.getFooterViewsCount() == 0) {
			mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
			ProgressBar pb = (ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar);
			pb.setVisibility(View.GONE);
			mListView.addFooterView(mFootView);
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * ListView条目点击监听
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the search header, so position 3 maps to index 2; the footer's position
		// equals mUserList.size() + 1 and fails the range check.
		int selectPosition = position - 1;
		// 判断是否为有效范围
		if (selectPosition >= 0 && selectPosition < mUserList.size()) {
			Intent intent = new Intent(mContext, ProfileDetailActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("userID", mUserList.get(selectPosition).userID);
			startActivity(intent);
		}
	}

	/**
	 * 刷新状态变化监听
	 */
	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		// The last-updated text changes on every state change, not only when a refresh starts.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		switch (state) {
		// 正在刷新
		case 3:
			mHandler.sendEmptyMessage(MainActivity.SHOW_SCROLLREFRESH);
			break;
		}
	}

}
