/*
 * Shows one of four paged user lists for a user id, chosen by a radio group, and opens a profile
 * when a row is tapped. getUserList fetches a page on a background thread and keeps the last
 * response in mUser, so the next call can ask for the following page. The rows go to the Handler,
 * which either replaces mUserList (first load) or appends to it (load more) and then refreshes the
 * adapter. A footer row at the end of the list triggers load-more when tapped, and it is removed
 * once no more pages remain.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.SearchUserList;
import com.jalreza.adapter.UserListAdapter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注我、喜欢我、我关注、我喜欢的用户列表
 *
 */
public class InterestedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private LinearLayout mFootView;
	private UserListAdapter mAdapter;
	private RadioGroup mInterestGroup;
	/**
	 * Sent as the type argument of getNearyUserList. Values 1 to 4 follow the radio buttons
	 * watch_me, like_me, me_watch and me_like in that order.
	 */
	private int mType = 1;
	/**
	 * Falls back to JalrezaCommon.getUserId when the intent gives no uid or an empty one.
	 */
	private String mUid = "";
	/**
	 * Last page response, whose page info drives paging. A null value means the next fetch starts
	 * at page 1.
	 */
	private SearchUserList mUser;
	/**
	 * Backing list handed to every adapter. Only the Handler changes it, and it does so on the
	 * main thread.
	 */
	private List<Login> mUserList = new ArrayList<Login>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interested_view);
		mContext = this;
		mUid = getIntent().getStringExtra("uid");
		if (mUid == null || mUid.equals("")) {
			mUid = JalrezaCommon.getUserId(mContext);
		}
		initCompent();
		getUserList(MainActivity.LIST_LOAD_FIRST);
	}

	private void initCompent() {
		setTitleContent(R.drawable.back, 0, R.string.tobe_interest);
		mLeftBtn.setOnClickListener(this);
		mInterestGroup = (RadioGroup) findViewById(R.id.group);
		mInterestGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.watch_me:
					// Each tab sets its type and drops the paging state. The new list is therefore
					// fetched from page 1 as a first load, replacing the old rows.
					mType = 1;
					if (mUser != null) {
						mUser = null;
					}
					getUserList(MainActivity.LIST_LOAD_FIRST);
					break;
				case R.id.like_me:
					mType = 2;
					if (mUser != null) {
						mUser = null;
					}
					getUserList(MainActivity.LIST_LOAD_FIRST);
					break;
				case R.id.me_watch:
					mType = 3;
					if (mUser != null) {
						mUser = null;
					}
					getUserList(MainActivity.LIST_LOAD_FIRST);
					break;
				case R.id.me_like:
					mType = 4;
					if (mUser != null) {
						mUser = null;
					}
					getUserList(MainActivity.LIST_LOAD_FIRST);
					break;
				}
			}
		});
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(getResources().getDrawable(R.drawable.order_devider_line));
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 获取用户列表
	 * loadType: LIST_LOAD_FIRST 首次加载, LIST_LOAD_MORE 加载更多
	 */
	private void getUserList(final int loadType) {
		if (!JalrezaCommon.getNetWorkState()) {
			// Without network, the matching indicator is hidden first. A load-more continues into
			// the next case and also sends HIDE_SCROLLREFRESH.
			switch (loadType) {
			case MainActivity.LIST_LOAD_FIRST:
				mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);//隐藏提示框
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
		new Thread() {
			public void run() {
				// Starts as true, so a first load with mUser null always requests page 1.
				boolean isExitsData = true;
				try {
					if (loadType == MainActivity.LIST_LOAD_FIRST) {
						JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, 
								mContext.getResources().getString(R.string.add_more_loading));
					}
					int currentPage = 1;
					List<Login> users = new ArrayList<Login>();
					if (mUser != null && mUser.mPageInfo != null) {
						// For example, after page 2 of 3 the next request is page 3. After page 3
						// of 3, currentPage becomes 4, which exceeds totalPage. No request is
						// made, and the empty users list is sent along with the no-more-data
						// message.
						currentPage = mUser.mPageInfo.currentPage + 1;
						if (currentPage <= mUser.mPageInfo.totalPage) {
							isExitsData = true;
						} else {
							isExitsData = false;
						}
					}
					if (isExitsData) {
						mUser = JalrezaCommon.getJalrezaInfo().getNearyUserList(mUid, currentPage, 
								JalrezaCommon.getCurrentLng(mContext), 
								JalrezaCommon.getCurrentLat(mContext) , mType, null, null, null, null);
						// An empty or missing page also counts as the end, even if totalPage said
						// more pages exist.
						if (mUser != null && mUser.mUserList != null && mUser.mUserList.size() > 0) {
							isExitsData = true;
							users = mUser.mUserList;
						} else {
							isExitsData = false;
						}
					}
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					switch (loadType) {
					case MainActivity.LIST_LOAD_FIRST:
						// Message 3 replaces the list. A load-more reuses
						// HIDE_LOADINGMORE_INDECATOR as its append message, carrying the new rows.
						mHandler.sendMessage(mHandler.obtainMessage(3, users));
						break;
					case MainActivity.LIST_LOAD_MORE:
						mHandler.sendMessage(mHandler.obtainMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR, users));
						break;
					}
					// Sent after the rows, so any final rows are added before the footer is
					// removed.
					if (!isExitsData) {
						mHandler.sendEmptyMessage(2);
					}
				} catch (JalrezaException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
							mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					switch (loadType) {
					case MainActivity.LIST_LOAD_FIRST:
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						break;
					case MainActivity.LIST_LOAD_MORE:
						// Sent with no rows, which is why the append case checks msg.obj for null.
						mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
						break;
					}
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				}
			}
		}.start();
	}

	/**
	 * Runs after message 3 has refilled mUserList. An empty list stops early, after notifying any
	 * existing adapter. Otherwise a new adapter is built over mUserList and then set on the list.
	 */
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mUserList == null || mUserList.size() == 0) {
			return;
		}
		mListView.setVisibility(View.VISIBLE);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mAdapter = new UserListAdapter(mContext, mUserList);
		// The footer is inflated and added only when the list has none, with its spinner hidden.
		// After message 2 has removed it, the next non-empty first load adds a new one.
		if (mListView.getFooterViewsCount() == 0) {
			mFootView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.hometab_listview_footer, null);
			ProgressBar mAddmoreProgressBar = (ProgressBar) mFootView
					.findViewById(R.id.hometab_addmore_progressbar);
			mAddmoreProgressBar.setVisibility(View.GONE);
			mListView.addFooterView(mFootView);
		}
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Paging has reached the end. Removing the footer means no row can trigger load-more
			// any longer.
			case 2://没有更多数据
				hideProgressDialog();
				if (mFootView != null) {
					mListView.removeFooterView(mFootView);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
				break;
			case MainActivity.SHOW_PROGRESS_DIALOG://显示数据提示框
				String message = (String) msg.obj;
				showProgressDialog(message);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG://隐藏数据提示框
				hideProgressDialog();
				break;
			case 3://刷新ListView
				// Only a first load replaces the list. A load-more (HIDE_LOADINGMORE_INDECATOR) appends to what is
				// already there.
				mUserList.clear();
				mUserList.addAll((List<Login>) msg.obj);
				updateListView();
				break;
			case MainActivity.MSG_NETWORK_ERROR://网络错误
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_LOAD_ERROR://加载失败
				String error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
				}
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION://获取用户列表超时
				String errorDetail = (String) msg.obj;
				if (errorDetail == null || errorDetail.equals("")) {
					errorDetail = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, errorDetail, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.SHOW_LOADINGMORE_INDECATOR://下拉列表加载
				// Comes from onItemClick with the footer as obj. It shows the spinner and loading
				// text, then fetches the next page.
				LinearLayout footView = (LinearLayout) msg.obj;
				ProgressBar mAddmoreLoading = (ProgressBar) footView
						.findViewById(R.id.hometab_addmore_progressbar);
				mAddmoreLoading.setVisibility(View.VISIBLE);
				TextView footerTextView = (TextView) footView.findViewById(R.id.hometab_footer_text);
				footerTextView.setText(mContext.getString(R.string.add_more_loading));
				getUserList(MainActivity.LIST_LOAD_MORE);
				break;
			case MainActivity.HIDE_LOADINGMORE_INDECATOR://下拉列表加载完成
				if (msg.obj != null) {
					mUserList.addAll((List<Login>) msg.obj);
				}
				if (mFootView != null) {
					ProgressBar mAddmoreProgressBar = (ProgressBar) mFootView
							.findViewById(R.id.hometab_addmore_progressbar);
					mAddmoreProgressBar.setVisibility(View.GONE);
					TextView footTextView = (TextView) mFootView.findViewById(R.id.hometab_footer_text);
					footTextView.setText(R.string.add_more);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

		;
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Footer views come after the adapter rows. Positions below the list size are users, and
		// the position equal to the size is the footer.
		if (position < mUserList.size()) {
			Intent intent = new Intent(mContext, ProfileDetailActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("userID", mUserList.get(position).userID);
			startActivity(intent);
		} else if (position == mUserList.size()) {
			if (JalrezaCommon.verifyNetwork(mContext)) {
				if (mFootView != null) {
					android.os.Message message = new android.os.Message();
					message.what = MainActivity.SHOW_LOADINGMORE_INDECATOR;
					message.obj = mFootView;
					mHandler.sendMessage(message);
				}
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
