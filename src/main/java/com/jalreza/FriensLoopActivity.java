/*
 * Shows friends' moments as a paged list under a header holding my name, head image and cover
 * picture. getMovingData fetches a page on a worker thread and keeps the reply in mMoving for the
 * next page number and the cover. It posts the rows to mHandler, which alone changes mDataList and
 * the footer. Likes and comments arrive from FriendsLoopAdapter messages, go through sendComment
 * and return as MSG_COMMENT_RESULT, which appends the returned user to that row. Tapping the cover
 * picks an image that uploadCover sends, and the REFRESH_FRIENDS_MOVING broadcast reloads the
 * first page.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.CommentResult;
import com.jalreza.Entity.CommentUser;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MorePicture;
import com.jalreza.Entity.Moving;
import com.jalreza.Entity.MovingItem;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.adapter.FriendsLoopAdapter;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends' moments, page by page, with a header of my cover and head. Rows are liked or
 * commented through FriendsLoopAdapter's messages.
 */
public class FriensLoopActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Action other screens broadcast to make this screen reload its first page.
	 */
	public static final String REFRESH_FRIENDS_MOVING = "refresh_friends_moving";
	private static final int MSG_CHECK_STATE = 2;
	private static final int MSG_SHOW_LISTVIEW_DATA = 3;
	/**
	 * These private codes share one switch with MainActivity's codes in mHandler, so they must not
	 * collide with them.
	 */
	private static final int MSG_COMMENT_RESULT = 26;
	private static final int MSG_COVER_RESULT = 27;
	/**
	 * Request code for pickImage; onActivityResult uploads the picked picture as the new cover.
	 */
	private static final int REQUEST_GET_COVER = 1;

	private ListView mListView;
	private LinearLayout mFootView;
	private ImageView mCoverView;
	private LinearLayout mCommentBar;
	private EditText mCommentEdit;
	private FriendsLoopAdapter mAdapter;
	/**
	 * Reply to the last page request. It is written from the worker thread and read by the next
	 * LIST_LOAD_MORE for paging and by the handler for the cover.
	 */
	private Moving mMoving;
	private List<MovingItem> mDataList = new ArrayList<MovingItem>();
	private ImageLoader mImageLoader = new ImageLoader();
	/**
	 * Row the comment bar writes to; it stays -1 until a row's comment button is pressed, and the
	 * send button does nothing while it is -1.
	 */
	private int mCommentPosition = -1;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && REFRESH_FRIENDS_MOVING.equals(intent.getAction())) {
				getMovingData(MainActivity.LIST_LOAD_FIRST);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_loop);
		mContext = this;
		// Registered before the first load and unregistered in onDestroy, so refresh broadcasts
		// are acted on only while this screen exists.
		registerReceiver(mReceiver, new IntentFilter(REFRESH_FRIENDS_MOVING));
		initComponent();
		getMovingData(MainActivity.LIST_LOAD_FIRST);
		// Viewing the moments clears their badges and restarts the new-moments check from now.
		sendBroadcast(new Intent(ProfileTab.ACTION_CLEAR_FRIENDSLOOP_NOTIFY));
		sendBroadcast(new Intent(MainActivity.ACTION_SHOW_PROFILE_TIP));
		Login login = JalrezaCommon.getLoginResult(mContext);
		if (login != null) {
			// Stored in seconds (milliseconds / 1000), so later checks for new moments count from
			// the moment the user opened this screen.
			login.lastFriendLoopTime = System.currentTimeMillis() / 1000;
			JalrezaCommon.saveLoginResult(mContext, login);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initComponent() {
		setTitleContent(R.drawable.back, R.drawable.camera_btn, 0);
		titileTextView.setText("朋友圈");
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// A long press posts text only.
		mRightBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the ordinary click that opens a
				// picture post does not fire as well.
				sendMoving(1);
				return true;
			}
		});
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setCacheColorHint(0);
		View header = LayoutInflater.from(this).inflate(R.layout.friends_loop_header, null);
		mCoverView = (ImageView) header.findViewById(R.id.img_bg);
		mCoverView.setOnClickListener(this);
		Login login = JalrezaCommon.getLoginResult(mContext);
		if (login != null) {
			((TextView) header.findViewById(R.id.name)).setText(login.Name);
			if (login.headImg != null && !login.headImg.equals("")) {
				// The head image is loaded only when the saved login has a non-empty address.
				mImageLoader.getBitmap(mContext, (ImageView) header.findViewById(R.id.header_icon), null, login.headImg, 0, false, false);
			}
		}
		// Header and footer are added before setAdapter, which older Android releases require.
		// Both are passed as non-selectable so taps on them are ignored.
		mListView.addHeaderView(header, null, false);
		mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
		// The footer's spinner stays hidden until a load-more begins in the handler.
		mFootView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.GONE);
		mListView.addFooterView(mFootView, null, false);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The adapter receives mHandler, through which it sends MSG_COMMINT_ZAN and
		// MSG_SHOW_BOTTOM_COMMENT_MENU with the row in arg1.
		mAdapter = new FriendsLoopAdapter(mContext, mDataList, mHandler, metric);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last item in view; getCount includes the
				// header and footer, so this means the footer is visible.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (JalrezaCommon.verifyNetwork(mContext)) {
						// The load itself is started by the handler on the main thread after the
						// footer switches to its loading text.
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
		mCommentBar = (LinearLayout) findViewById(R.id.bottom_menu);
		mCommentEdit = (EditText) findViewById(R.id.edit);
		findViewById(R.id.send).setOnClickListener(this);
	}

	/**
	 * loadType: LIST_LOAD_FIRST first page (replaces the list), LIST_LOAD_MORE next page.
	 */
	private void getMovingData(final int loadType) {
		if (!JalrezaCommon.getNetWorkState()) {
			// Offline: hide whichever indicator this load type would have shown, then report the
			// error.
			mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_MORE ? MainActivity.HIDE_LOADINGMORE_INDECATOR : MainActivity.HIDE_PROGRESS_DIALOG);
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				// When false, there are no more pages: the request is skipped or yields nothing,
				// and the footer is told to say no more data.
				boolean isExitsData = true;
				try {
					if (loadType == MainActivity.LIST_LOAD_FIRST) {
						JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getString(R.string.add_more_loading));
					}
					int page = 1;
					// A first load always asks for page 1. A load-more takes pageNext from the
					// last reply. Example: currentPage 3 of totalPage 3 makes no request;
					// currentPage 2 of 3 requests pageNext.
					if (loadType == MainActivity.LIST_LOAD_MORE && mMoving != null && mMoving.mPageInfo != null) {
						if (mMoving.mPageInfo.currentPage == mMoving.mPageInfo.totalPage) {
							isExitsData = false;
						}
						page = mMoving.mPageInfo.pageNext;
					}
					List<MovingItem> list = new ArrayList<MovingItem>();
					if (isExitsData) {
						// The new reply replaces mMoving even when it is empty, so the next page
						// number and the cover always come from the latest request.
						mMoving = JalrezaCommon.getJalrezaInfo().getMovingData(JalrezaCommon.getUserId(mContext), page);
						if (mMoving != null && mMoving.movingList != null && mMoving.movingList.size() > 0) {
							list.addAll(mMoving.movingList);
						} else {
							isExitsData = false;
						}
					}
					mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_MORE ? MainActivity.HIDE_LOADINGMORE_INDECATOR : MainActivity.HIDE_PROGRESS_DIALOG);
					// arg1 carries loadType so the handler knows whether to replace or append; an
					// empty list is still posted so the indicator state settles.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_LISTVIEW_DATA, loadType, 0, list));
					if (!isExitsData) {
						mHandler.sendEmptyMessage(MSG_CHECK_STATE);
					}
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_MORE ? MainActivity.HIDE_LOADINGMORE_INDECATOR : MainActivity.HIDE_PROGRESS_DIALOG);
				}
			}
		}.start();
	}

	/** Likes the row at position when content is null, else comments on it. */
	private void sendComment(final int position, final String content) {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		// The row is read now on the calling thread; the handler later looks it up again by
		// position to add the result.
		final MovingItem item = mDataList.get(position);
		new Thread() {
			public void run() {
				try {
					CommentResult result;
					if (content == null) {
						result = JalrezaCommon.getJalrezaInfo().zanMoving(JalrezaCommon.getUserId(mContext), item.share_id);
					} else {
						result = JalrezaCommon.getJalrezaInfo().commentMoving(JalrezaCommon.getUserId(mContext),
								item.share_id, item.userID, content);
					}
					// arg1 is the row, and arg2 is 0 for a like or 1 for a comment; the handler
					// uses arg2 to choose which list receives the returned user.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_COMMENT_RESULT, position, content == null ? 0 : 1, result));
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	private void uploadCover(final String path) {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在提交数据,请稍后...");
					List<MorePicture> pics = new ArrayList<MorePicture>();
					pics.add(new MorePicture("f_upload", path));
					ReturnStatus status = JalrezaCommon.getJalrezaInfo().uploadUserBg(JalrezaCommon.getUserId(mContext), pics);
					// The dialog is hidden before the result is posted, so a failure toast shows
					// without the dialog over it.
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					JalrezaCommon.sendMsg(mHandler, MSG_COVER_RESULT, status);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	/**
	 * All changes to the list, footer, cover and comment bar run here on the main thread; codes
	 * not handled here go to mBaseHandler.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivity.SHOW_LOADINGMORE_INDECATOR:
				mFootView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.VISIBLE);
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more_loading);
				getMovingData(MainActivity.LIST_LOAD_MORE);
				break;
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				mFootView.findViewById(R.id.hometab_addmore_progressbar).setVisibility(View.GONE);
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more);
				break;
			case MSG_CHECK_STATE:
				((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.no_more_data);
				break;
			case MSG_SHOW_LISTVIEW_DATA:
				// Only a first load clears the list and refreshes the cover, using the reply the
				// worker stored in mMoving.
				if (msg.arg1 == MainActivity.LIST_LOAD_FIRST) {
					mDataList.clear();
					if (mMoving != null && mMoving.frontCover != null && !mMoving.frontCover.equals("")) {
						mImageLoader.getBitmap(mContext, mCoverView, null, mMoving.frontCover, 0, false, false);
					}
				}
				mDataList.addAll((List<MovingItem>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			// Like or comment: arg1 is the row position (FriendsLoopAdapter).
			case MainActivity.MSG_COMMINT_ZAN:
				sendComment(msg.arg1, null);
				break;
			case MainActivity.MSG_SHOW_BOTTOM_COMMENT_MENU:
				// Remembered so the send button knows which row the typed comment belongs to.
				mCommentPosition = msg.arg1;
				mCommentBar.setVisibility(View.VISIBLE);
				mCommentEdit.requestFocus();
				break;
			case MSG_COMMENT_RESULT:
				CommentResult result = (CommentResult) msg.obj;
				// Success needs a state code of 0 and a returned user. That user is appended to
				// the row's like or comment list, and the list is created on first use.
				if (result != null && result.mState != null && result.mState.code == 0 && result.mLogin != null) {
					MovingItem item = mDataList.get(msg.arg1);
					if (msg.arg2 == 0) {
						if (item.zanList == null) {
							item.zanList = new ArrayList<CommentUser>();
						}
						item.zanList.add(result.mLogin);
					} else {
						if (item.commentList == null) {
							item.commentList = new ArrayList<CommentUser>();
						}
						item.commentList.add(result.mLogin);
						// Only a comment clears and hides the bar; a like leaves the bar as it is.
						mCommentEdit.setText("");
						mCommentBar.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				} else if (result != null && result.mState != null && result.mState.message != null) {
					// Failure shows the server's message when it has one, otherwise a generic
					// text.
					Toast.makeText(mContext, result.mState.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG).show();
				}
				break;
			case MSG_COVER_RESULT:
				ReturnStatus status = (ReturnStatus) msg.obj;
				// On success the reply carries the new cover address, which is loaded straight
				// into the header.
				if (status != null && status.code == 0 && status.frontCover != null) {
					mImageLoader.getBitmap(mContext, mCoverView, null, status.frontCover, 0, false, false);
				} else if (status != null && status.message != null) {
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	private void sendMoving(int type) {
		Intent intent = new Intent(mContext, SendMovingActivity.class);
		// 0 comes from a tap and 1 from a long press (text only); SendMovingActivity reads it as
		// "type".
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with a Uri uploads; imagePath turns that Uri into the file path
		// passed to uploadCover.
		if (requestCode == REQUEST_GET_COVER && resultCode == RESULT_OK && data != null && data.getData() != null) {
			uploadCover(imagePath(data.getData()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			sendMoving(0);
			break;
		case R.id.img_bg:
			pickImage(REQUEST_GET_COVER);
			break;
		case R.id.send:
			String content = mCommentEdit.getText().toString();
			if (content.equals("")) {
				Toast.makeText(mContext, "请输入评论内容", Toast.LENGTH_LONG).show();
			} else if (mCommentPosition >= 0) {
				sendComment(mCommentPosition, content);
			}
			break;
		}
	}
}
