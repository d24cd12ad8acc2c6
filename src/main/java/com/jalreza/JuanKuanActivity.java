/*
 * Lists everyone's donations as a paged, pull-to-refresh list inside a parent tab, whose activity
 * serves as mContext. Nothing loads in onCreate; the first page comes when the GET_FINISHED_DATA
 * broadcast arrives. getDonationList fetches on a worker thread and posts rows to mHandler. The
 * handler replaces the list for first loads and refreshes and appends for more pages. A pull
 * reports state 3 to onChangeState, which starts a refresh through SHOW_SCROLLREFRESH, and
 * mIsRefreshing stops a second pull from starting another request.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.MyCharitItem;
import com.jalreza.Entity.MyCharity;
import com.jalreza.adapter.ArsAdapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * "Finished" page of the charity tab (mContext is the parent): everyone's donations, loaded on
 * "get_finished_data". Its header opens my own donations.
 */
public class JuanKuanActivity extends BaseActivity implements MyPullToRefreshListView.OnChangeStateListener {
	/**
	 * Broadcast action that triggers the first load of this page.
	 */
	public static final String GET_FINISHED_DATA = "get_finished_data";
	private static final int MSG_CHECK_STATE = 2;
	private static final int MSG_SHOW_LISTVIEW_DATA = 3;

	private MyPullToRefreshListView mContainer;
	private ListView mListView;
	private LinearLayout mFootView;
	private TextView mRefreshViewLastUpdated;
	private ArsAdapter<MyCharitItem> mAdapter;
	/**
	 * Reply to the last request, written on the worker thread; its page info decides the next page
	 * for LIST_LOAD_MORE.
	 */
	private MyCharity mCharity;
	private List<MyCharitItem> mDataList = new ArrayList<MyCharitItem>();
	/**
	 * True while a pull refresh request runs; it is set and cleared only on the main thread in
	 * mHandler.
	 */
	private boolean mIsRefreshing = false;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (GET_FINISHED_DATA.equals(intent.getAction())) {
				getDonationList(MainActivity.LIST_LOAD_FIRST);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initComponent, because the adapter, toasts and strings all use the parent
		// activity.
		mContext = getParent();
		setContentView(R.layout.finished_order_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction(GET_FINISHED_DATA);
		// Registered for the whole life of the activity and removed in onDestroy.
		registerReceiver(mReceiver, filter);
		initComponent();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initComponent() {
		findViewById(R.id.top_layout).setVisibility(View.GONE);
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mContainer.setOnChangeStateListener(this);
		mListView = mContainer.getList();
		mListView.setDivider(null);
		mListView.setCacheColorHint(0);
		View header = LayoutInflater.from(this).inflate(R.layout.my_cisan_header, null);
		// The header opens the current user's own donation list.
		header.findViewById(R.id.my_cisan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MyCharitableActiviity.class));
			}
		});
		mListView.addHeaderView(header, null, false);
		mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
		mListView.addFooterView(mFootView, null, false);
		mAdapter = new ArsAdapter<MyCharitItem>(mContext, mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last item, the footer, in view; the handler
				// then shows the footer spinner and loads the next page.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (JalrezaCommon.verifyNetwork(mContext)) {
						mHandler.sendEmptyMessage(MainActivity.SHOW_LOADINGMORE_INDECATOR);
					} else {
						Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * loadType: LIST_LOAD_FIRST first load, LIST_LOAD_REFERSH pull-to-refresh, LIST_LOAD_MORE next page.
	 */
	private void getDonationList(final int loadType) {
		if (!JalrezaCommon.getNetWorkState()) {
			// Chooses the indicator matching the load type: the progress dialog for a first load,
			// the pull header for a refresh, the footer for more.
			mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_FIRST ? MainActivity.HIDE_PROGRESS_DIALOG : loadType == MainActivity.LIST_LOAD_REFERSH ? MainActivity.HIDE_SCROLLREFRESH : MainActivity.HIDE_LOADINGMORE_INDECATOR);
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				boolean isExitsData = true;
				try {
					if (loadType == MainActivity.LIST_LOAD_FIRST) {
						JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getString(R.string.add_more_loading));
					}
					int page = 1;
					// Only LIST_LOAD_MORE moves past page 1. Example: currentPage 4 of totalPage 4
					// ends without a request, while currentPage 1 of 4 requests pageNext.
					if (loadType == MainActivity.LIST_LOAD_MORE && mCharity != null && mCharity.mPageInfo != null) {
						if (mCharity.mPageInfo.currentPage == mCharity.mPageInfo.totalPage) {
							isExitsData = false;
						}
						page = mCharity.mPageInfo.pageNext;
					}
					List<MyCharitItem> list = new ArrayList<MyCharitItem>();
					if (isExitsData) {
						// The request takes only a page number and no user id, which is why this
						// list shows everyone's donations.
						mCharity = JalrezaCommon.getJalrezaInfo().getCharityMovingList(page);
						if (mCharity != null && mCharity.charityList != null && mCharity.charityList.size() > 0) {
							list.addAll(mCharity.charityList);
						} else {
							isExitsData = false;
						}
					}
					mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_FIRST ? MainActivity.HIDE_PROGRESS_DIALOG : loadType == MainActivity.LIST_LOAD_REFERSH ? MainActivity.HIDE_SCROLLREFRESH : MainActivity.HIDE_LOADINGMORE_INDECATOR);
					// arg1 carries loadType so the handler can tell appending from replacing; an
					// empty list is still posted.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LISTVIEW_DATA, loadType, 0, list));
					if (!isExitsData) {
						mHandler.sendEmptyMessage(MSG_CHECK_STATE);
					}
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure only hides the indicator, with no message shown.
					mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_FIRST ? MainActivity.HIDE_PROGRESS_DIALOG : loadType == MainActivity.LIST_LOAD_REFERSH ? MainActivity.HIDE_SCROLLREFRESH : MainActivity.HIDE_LOADINGMORE_INDECATOR);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivity.SHOW_LOADINGMORE_INDECATOR:
				mFootView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.VISIBLE);
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more_loading);
				getDonationList(MainActivity.LIST_LOAD_MORE);
				break;
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				mFootView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.GONE);
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more);
				break;
			case MainActivity.SHOW_SCROLLREFRESH:
				// A pull while a refresh is already running just closes the header instead of
				// starting a second request.
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
				} else {
					mIsRefreshing = true;
					getDonationList(MainActivity.LIST_LOAD_REFERSH);
				}
				break;
			case MainActivity.HIDE_SCROLLREFRESH:
				// Cleared here, when the request ends, so the next pull can start a new refresh.
				mIsRefreshing = false;
				mContainer.onRefreshComplete();
				break;
			case MSG_CHECK_STATE:
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.no_more_data);
				break;
			case MSG_SHOW_LISTVIEW_DATA:
				// Both a first load and a refresh replace the rows; only LIST_LOAD_MORE appends.
				if (msg.arg1 != MainActivity.LIST_LOAD_MORE) {
					mDataList.clear();
				}
				mDataList.addAll((List<MyCharitItem>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	@Override
	public void onChangeState(MyPullToRefreshListView container, int state) {
		// Every state change updates the last-refresh time text; only state 3 starts a refresh.
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		if (state == 3) {
			mHandler.sendEmptyMessage(MainActivity.SHOW_SCROLLREFRESH);
		}
	}
}
