/*
 * Shows a paged list of charity items fetched from the network, with pull-to-refresh and load-more
 * when the list is scrolled to the bottom. getLoveList runs each request on a worker thread and
 * posts results and indicator changes to mHandler, which changes mLoveList and the views on the
 * main thread. mCharity keeps the last response, and its paging info decides the next page and
 * whether more pages exist; the worker writes it and main-thread code reads it. onCreate registers
 * a receiver for REFRESH_UI, builds the list and starts the first load; scrolling, pulling down
 * and the receiver then drive later loads or redraws. A row tap opens that item's detail screen.
 */
package com.jalreza;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Charity;
import com.jalreza.Entity.CharityItem;
import com.jalreza.adapter.ArsAdapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CiSanActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		MyPullToRefreshListView.OnChangeStateListener {
	/**
	 * Handler codes local to this screen; a switch allows no duplicate labels, so they must differ
	 * from the MainActivity codes handled in the same switch.
	 */
	public static final int MSG_SHOW_LISTVIEW_DATA = 3;
	public static final int MSG_CHECK_STATE = 2;

	/**
	 * Created on the first data display; a visible progress bar inside it marks a load-more in
	 * progress.
	 */
	private LinearLayout mFootView;
	private ArsAdapter<CharityItem> mAdapter;
	private EditText mSearchEditText;
	private ListView mListView;
	private TextView mRefreshViewLastUpdated;
	private ProgressDialog mProgressDialog;
	private MyPullToRefreshListView mContainer;
	public static final String REFRESH_UI = "refresh_unfinished_action";
	private Context mParentContext;
	private boolean mIsRegisterReceiver = false;
	/**
	 * Set while a pull-to-refresh load runs, so a second pull only closes the header.
	 */
	private boolean mIsRefreshing = false;
	private List<CharityItem> mLoveList = new ArrayList<CharityItem>();
	/**
	 * Last response; its mPageInfo supplies pageNext and whether currentPage has reached
	 * totalPage.
	 */
	private Charity mCharity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is the parent activity, so toasts, resources and the detail intent go through
		// it.
		mParentContext = getParent();
		mContext = mParentContext;
		setContentView(R.layout.finished_order_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_UI);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before Android 13 the receiver is limited by RECEIVER_PERMISSION, so a sender must
			// hold it; the null handler delivers on the main thread.
			this.registerReceiver(mReceiver, filter, RECEIVER_PERMISSION, null);
		}
		mIsRegisterReceiver = true;
		initComponent();
		// LIST_LOAD_FIRST: initial load
		getLoveList(MainActivity.LIST_LOAD_FIRST);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// REFRESH_UI only redraws from the data already held and does not fetch.
				if (action.equals(REFRESH_UI)) {
					setUIValue();
					updateListView();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initComponent() {
		mSearchEditText = (EditText) findViewById(R.id.searchcontent);
		setUIValue();
		mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
		mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
		mListView = mContainer.getList();
		mListView.setDivider(null);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mContext.getResources().getDrawable(
				R.drawable.transparent_selector));
		mContainer.setOnChangeStateListener(CiSanActivity.this);
		// Load-more starts only when scrolling stops with the last row visible.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean isExits = true;
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!JalrezaCommon.verifyNetwork(mContext)) {
							Toast.makeText(mContext,
									mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							return;
						} else {

							// At the last page a toast is shown and no request goes out. Example:
							// currentPage 3 of totalPage 3 stops here; 2 of 3 continues.
							if (mCharity != null && mCharity.mPageInfo.currentPage == mCharity.mPageInfo.totalPage)
								isExits = false;
							if (!isExits) {
								Toast.makeText(mContext, "没有数据了!", Toast.LENGTH_LONG)
										.show();
								return;
							}
						}
						// A footer showing its progress bar has a load-more running: no second request.
						if (mFootView != null && mFootView.findViewById(R.id.hometab_addmore_progressbar)
								.getVisibility() != View.VISIBLE) {
							// The footer travels in the message so the handler can switch it to
							// loading before the request starts.
							Message message = new Message();
							// show the loading-more indicator
							message.what = MainActivity.SHOW_LOADINGMORE_INDECATOR;
							message.obj = mFootView;
							mHandler.sendMessage(message);
						}
					}
				}
					break;
				}
			}

			@Override
			public void
					onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void setUIValue() {
		mSearchEditText.setHint(mContext.getString(R.string.input_orderno_orderstatus));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside mLoveList, such as the footer row, are ignored.
		if ((position >= 0) && (position < mLoveList.size())) {
			Intent intent = new Intent(mContext, NewArsDetailActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("charity", mLoveList.get(position));
			startActivity(intent);
		}
	}

	/**
	 * Created during construction on the main thread, so every case runs there; the worker posts
	 * here instead of touching views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// show progress dialog
			case MainActivity.SHOW_PROGRESS_DIALOG: {
				String dialogMsg = (String) msg.obj;
				showProgressDialog(dialogMsg);
			}
				break;
			// hide progress dialog
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			// show loading-more indicator and load the next page
			case MainActivity.SHOW_LOADINGMORE_INDECATOR: {
				LinearLayout footView = (LinearLayout) msg.obj;
				ProgressBar pb = (ProgressBar) footView
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.VISIBLE);
				TextView more = (TextView) footView
						.findViewById(R.id.hometab_footer_text);
				more.setText(mContext.getString(R.string.add_more_loading));
				getLoveList(MainActivity.LIST_LOAD_MORE);
			}
				break;
			// hide loading-more indicator and add the worker's next page
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				// obj is null when sent with sendEmptyMessage, as on the no-network path, so only
				// the footer is reset.
				if (msg.obj != null)
					mLoveList.addAll((List<CharityItem>) msg.obj);
				if (mFootView != null) {
					ProgressBar pb = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					pb.setVisibility(View.GONE);
					TextView more = (TextView) mFootView
							.findViewById(R.id.hometab_footer_text);
					more.setText(R.string.add_more);
				}
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				break;
			case MSG_SHOW_LISTVIEW_DATA: {
				// The worker's page replaces the list here, on the main thread.
				mLoveList.clear();
				mLoveList.addAll((List<CharityItem>) msg.obj);
				// Runs after the list is refilled so the new adapter sees the new page.
				updateListView();
			}
				break;
			// Sent when a load ended with no items: closes the dialog, removes the footer and
			// shows a toast.
			case MSG_CHECK_STATE: {
				hideProgressDialog();
				if (mFootView != null)
					mListView.removeFooterView(mFootView);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
			}
				break;
			// network error
			case MainActivity.MSG_NETWORK_ERROR:
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			// request error, falls back to the timeout text
			case MainActivity.MSG_TICE_OUT_EXCEPTION: {
				// obj holds the text resolved from the exception's status code; a null or empty
				// text falls back to R.string.timeout.
				String message = (String) msg.obj;
				if (message == null || message.equals("")) {
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
				break;
			// load error, falls back to the generic load error text
			case MainActivity.MSG_LOAD_ERROR:
				String error_Detail = (String) msg.obj;
				if (error_Detail != null && !error_Detail.equals("")) {
					Toast.makeText(mContext, error_Detail,
							Toast.LENGTH_LONG).show();
					// This break skips the generic load-error toast.
					break;
				}
				Toast.makeText(mContext, R.string.load_error,
						Toast.LENGTH_LONG).show();
				break;
			// pull-to-refresh started
			case MainActivity.SHOW_SCROLLREFRESH:
				// mIsRefreshing is cleared only by HIDE_SCROLLREFRESH, which every refresh outcome
				// sends.
				if (mIsRefreshing) {
					mContainer.onRefreshComplete();
					return;
				}
				mIsRefreshing = true;
				getLoveList(MainActivity.LIST_LOAD_REFERSH);
				break;
			// pull-to-refresh finished
			case MainActivity.HIDE_SCROLLREFRESH:
				mIsRefreshing = false;
				mContainer.onRefreshComplete();

				break;
			}
		}
	};

	/**
	 * Every state change updates the last-refresh time, but only state 3 starts a refresh, through
	 * the handler.
	 */
	public void onChangeState(MyPullToRefreshListView container, int state) {
		mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
		switch (state) {
		// pulling down
		case 3: {
			mHandler.sendEmptyMessage(MainActivity.SHOW_SCROLLREFRESH);
		}
			break;
		
		}
	}

	/**
	 * Rebuild the charity list view from the loaded data
	 */
	private void updateListView() {
		// With items present, a new ArsAdapter over mLoveList is bound on every call and the
		// footer is added once. With no items, the old adapter is only notified.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		if (mLoveList != null && mLoveList.size() != 0) {
			mListView.setVisibility(View.VISIBLE);
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			mAdapter = new ArsAdapter<CharityItem>(mContext, mLoveList);
			// The footer is added before setAdapter, which older Android versions require for
			// footer views.
			if (mListView.getFooterViewsCount() == 0) {
				mFootView = (LinearLayout) LayoutInflater.from(this).inflate(
						R.layout.hometab_listview_footer, null);
				ProgressBar pb = (ProgressBar) mFootView
						.findViewById(R.id.hometab_addmore_progressbar);
				pb.setVisibility(View.GONE);
				mListView.addFooterView(mFootView);
			}
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * loadType: LIST_LOAD_FIRST initial load, LIST_LOAD_REFERSH pull-to-refresh, LIST_LOAD_MORE load more
	 */
	private void getLoveList(final int loadType) {

		// When getNetWorkState returns false, no thread starts: the indicator for this load type
		// is closed and a network error toast is queued.
		if (!JalrezaCommon.getNetWorkState()) {
			switch (loadType) {
			case MainActivity.LIST_LOAD_FIRST:
				mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				break;
			case MainActivity.LIST_LOAD_REFERSH:
				mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
				break;
			case MainActivity.LIST_LOAD_MORE:
				mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
				// A load-more also closes the pull header.
				mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
				break;
			}
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		} else {
			// The request runs off the main thread, and all results go back through mHandler.
			new Thread() {
				public void run() {
					int currentPage = 0;
					boolean isExitsData = true;
					List<CharityItem> items = new ArrayList<CharityItem>();
					try {
						if (loadType == MainActivity.LIST_LOAD_FIRST)
							JalrezaCommon.sendMsg(
									mHandler,
									MainActivity.SHOW_PROGRESS_DIALOG,
									mContext.getResources().getString(R.string.add_more_loading));
						// At the last page a load-more skips the request and sends an empty page,
						// which then triggers MSG_CHECK_STATE.
						if (mCharity != null
								&& mCharity.mPageInfo.currentPage == mCharity.mPageInfo.totalPage
								&& loadType == MainActivity.LIST_LOAD_MORE)
							isExitsData = false;
						// The initial load and a refresh restart at page 1, and load-more asks for
						// the pageNext of the previous response. Example: a response with pageNext
						// 2 makes the next load-more request page 2.
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:
							currentPage = 1;
							break;
						case MainActivity.LIST_LOAD_REFERSH:
							currentPage = 1;
							break;
						case MainActivity.LIST_LOAD_MORE:
							currentPage = mCharity.mPageInfo.pageNext;
							break;
						}
						if (isExitsData) {
							mCharity = JalrezaCommon.getJalrezaInfo()
									.getCharityList(currentPage);
							// The page goes to the main thread, which replaces (LIST_LOAD_FIRST, LIST_LOAD_REFERSH) or extends
							// (LIST_LOAD_MORE) the list, so a thrown request keeps the old items. An empty
							// response still clears them.
							if ((mCharity != null)
									&& (mCharity.charityList != null)
									&& (mCharity.charityList.size() > 0)) {

								items = mCharity.charityList;
								isExitsData = true;
							} else
								isExitsData = false;
						}
						// Sent on every successful path. For LIST_LOAD_REFERSH and LIST_LOAD_MORE no dialog was shown, so
						// this is a no-op.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:
							// The initial load and a refresh rebind the adapter. For load-more, the
							// HIDE_LOADINGMORE_INDECATOR handler notifies the existing adapter.
							JalrezaCommon.sendMsg(mHandler, MSG_SHOW_LISTVIEW_DATA, items);
							break;
						case MainActivity.LIST_LOAD_REFERSH:
							JalrezaCommon.sendMsg(mHandler, MSG_SHOW_LISTVIEW_DATA, items);
							mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
							break;
						case MainActivity.LIST_LOAD_MORE:
							JalrezaCommon.sendMsg(mHandler, MainActivity.HIDE_LOADINGMORE_INDECATOR, items);
							mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
							break;
						}

						// False when no items came back or the last page was already reached.
						if (!isExitsData) {
							mHandler.sendEmptyMessage(MSG_CHECK_STATE);
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
						// Closes what the load opened, as below, so a later pull reloads.
						mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_FIRST ? MainActivity.HIDE_PROGRESS_DIALOG : loadType == MainActivity.LIST_LOAD_REFERSH ? MainActivity.HIDE_SCROLLREFRESH : MainActivity.HIDE_LOADINGMORE_INDECATOR);
						JalrezaCommon
								.sendMsg(mHandler,
										MainActivity.MSG_TICE_OUT_EXCEPTION,
										mContext.getResources().getString(e.getStatusCode()));
					} catch (Exception e) {
						e.printStackTrace();
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							break;
						case MainActivity.LIST_LOAD_REFERSH:
							mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
							break;
						case MainActivity.LIST_LOAD_MORE:
							mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
							break;
						}
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					}

				}
			}.start();
		}
	}
}
