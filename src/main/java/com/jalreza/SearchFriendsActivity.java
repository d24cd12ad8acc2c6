/*
 * Searches users by a typed keyword and routes the result. The title bar's right button reads the
 * input, drops the previous response and calls getUserList for a first load. getUserList either
 * reports being offline or starts a worker thread. That thread requests a page from the server,
 * fills listData and posts messages to mHandler. The worker thread and mHandler both touch
 * listData and mUser. The message sent last for a first load lets the handler decide, on the main
 * thread, whether to open one profile, open the result list or do nothing.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.SearchUserList;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mFootView;
	
	/**
	 * Accumulates users across pages; a first load clears it before adding the new page, so after
	 * that load it holds only the latest search's results.
	 */
	private List<Login> listData = new ArrayList<Login>();
	
	/**
	 * Keyword taken from the edit box at click time; it is sent with every page request and passed
	 * on to the result screen.
	 */
	private String mInputSearchContent;
	
	//搜索用户结果数据
	private SearchUserList mUser;
	
	private EditText mSearchContentEdit;
	//加载数据更新标识
	private boolean mNoMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friends);
        mContext = this;
        initCompent();
	}
	
	/**
	 * Sets the title bar icons, with the left button closing the screen and the right button
	 * starting a search through onClick.
	 */
	private void initCompent() {
		setTitleContent(R.drawable.back, R.drawable.next_btn,R.string.add_friend);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mSearchContentEdit = (EditText) findViewById(R.id.search_content);
	}
	//从服务器按条件搜索用户
	private void getUserList(final int loadType) {
		
		
		
		// Offline path: an initial search (LIST_LOAD_FIRST) hides the progress dialog, and every load type
		// then gets the network-error toast through MSG_NETWORK_ERROR.
		if (false == JalrezaCommon.getNetWorkState()) {
			switch (loadType) {
			case MainActivity.LIST_LOAD_FIRST:
				mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				break;
			case MainActivity.LIST_LOAD_MORE:
				mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
			case MainActivity.LIST_LOAD_REFERSH:
				mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
				break;
			default:
				break;
			}
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else {
			// Network work runs off the main thread, so results reach the UI only as messages to
			// mHandler; dialogs and toasts are never shown directly from here.
			new Thread() {

				@Override
				public void run() {
					//根据服务器返回的数据,进行数据的判断
					
					// 请求网络数据，搜索用户
					try {
						//初始化加载数据时，弹出对话框
						if (loadType == MainActivity.LIST_LOAD_FIRST) {
							JalrezaCommon.sendMsg(mHandler,MainActivity.SHOW_PROGRESS_DIALOG,"正在加载数据,请稍后...");
						}
						
						// A request is skipped when the previous response already reached its last
						// page, e.g. currentPage 3 with totalPage 3; onClick nulls mUser first so
						// a new search always requests.
						boolean hasMoreData = true;
						if (mUser != null && mUser.mPageInfo.currentPage == mUser.mPageInfo.totalPage) {
							hasMoreData = false;
						}
						//查找下一页还是当前页
						int page = 0;
						// Both LIST_LOAD_FIRST and LIST_LOAD_REFERSH start from page 1; LIST_LOAD_MORE takes the next page reported by
						// the previous response.
						if (loadType == MainActivity.LIST_LOAD_REFERSH || loadType == MainActivity.LIST_LOAD_FIRST) {
							page = 1;
						} else if(loadType == MainActivity.LIST_LOAD_MORE){
							// Reads the page info of an earlier response, so LIST_LOAD_MORE
							// depends on at least one page having loaded.
							page = mUser.mPageInfo.pageNext;
						}
						
						if (hasMoreData) {
							// The result replaces mUser, so its page info drives the next
							// hasMoreData check and the next LIST_LOAD_MORE page.
							mUser = JalrezaCommon.getJalrezaInfo().searchUserByCondition(JalrezaCommon.getUserId(mContext), mInputSearchContent, page);
							//初始加载时，清空原来集合数据
							if (loadType == MainActivity.LIST_LOAD_FIRST) {
								// Cleared after the request returns, so on a first load a
								// server-side error leaves listData empty and message 24 then
								// opens nothing.
								if (listData != null && listData.size() > 0) {
									listData.clear();
								}
							}
							
							if (mUser != null) {
								// A missing state or any nonzero code counts as failure; the toast
								// shows the server's message, falling back to load_error when that
								// message is absent or empty.
								if (mUser.mState == null || mUser.mState.code != 0) {
									Message msg = new Message();
									msg.what = MainActivity.MSG_LOAD_ERROR;
									if (mUser.mState == null || mUser.mState.message == null || mUser.mState.message.equals("")) {
										msg.obj = mContext.getResources().getString(R.string.load_error);
									} else {
										msg.obj = mUser.mState.message;
									}
									mHandler.sendMessage(msg);
								} else {
									//添加数据到集合中
									if (mUser.mUserList != null && mUser.mUserList.size() > 0) {
										listData.addAll(mUser.mUserList);
									}
								}
							} else {
								// A null response is sent with no obj, so the handler falls back
								// to the generic load_error text.
								mHandler.sendEmptyMessage(MainActivity.MSG_LOAD_ERROR);
							}
							
						}
						if (loadType == MainActivity.LIST_LOAD_FIRST) {
							//隐藏对话框
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						}	
					} catch (JalrezaException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MainActivity.MSG_TICE_OUT_EXCEPTION;
						// The exception's status code is used as a string resource id to build the
						// toast text.
						msg.obj = mContext.getResources().getString(e.getStatusCode());
						mHandler.sendMessage(msg);
						if (loadType == MainActivity.LIST_LOAD_FIRST) {
							// A failed search has nothing to open, and its dialog closes as after a result.
							listData.clear();
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						}
					}
					// This runs after the try as well as after a caught exception. For LIST_LOAD_FIRST it
					// hands whatever listData holds to the handler's case 24.
					switch (loadType) {
					case MainActivity.LIST_LOAD_FIRST:
						mHandler.sendEmptyMessage(24);
						break;
					// Case LIST_LOAD_MORE has no break, so it resets the footer (HIDE_LOADINGMORE_INDECATOR) and then also sends
					// HIDE_SCROLLREFRESH.
					case MainActivity.LIST_LOAD_MORE:
						mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
					case MainActivity.LIST_LOAD_REFERSH:
						mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
						break;
					default:
						break;
					}
					
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				//退出当前Activity
				finish();
				break;
			case R.id.right_btn:
				//处理搜索事件
				mInputSearchContent = mSearchContentEdit.getText().toString();
				// An empty keyword is ignored; otherwise the previous response is dropped so
				// hasMoreData starts true for the new search.
				if (mInputSearchContent != null && !mInputSearchContent.equals("")){
					if (mUser != null) {
						mUser = null;
					}
					getUserList(MainActivity.LIST_LOAD_FIRST);	
				}
				break;
			default:
				break;
		
		}
		
	}
	
	/**
	 * Created along with the activity, so it runs on the looper of the thread that constructed it;
	 * each case handles one kind of message posted by getUserList.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 24: {
					if (listData != null && listData.size() > 0) {
						// A single match skips the list screen: type 0 when the match is the
						// signed-in user, otherwise 1.
						if (listData.size() == 1) {
							Intent profileDetailIntent = new Intent();
							profileDetailIntent.setClass(mContext, ProfileDetailActivity.class);
							Login user = listData.get(0);
							if (user.userID.equals(JalrezaCommon.getUserId(mContext))) {
								profileDetailIntent.putExtra("type", 0);
							} else {
								profileDetailIntent.putExtra("type", 1);
							}
							profileDetailIntent.putExtra("userID", user.userID);
							startActivity(profileDetailIntent);
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, SearchResultActivity.class);
							// The whole accumulated list travels as a Serializable extra;
							// SearchResultActivity reads it back under the same key.
							intent.putExtra("user_list", (Serializable)listData);
							intent.putExtra("searchContent", mInputSearchContent);
							startActivity(intent);	
						}
					}
				}
					break;
				//更多滑动加载
				case MainActivity.SHOW_LOADINGMORE_INDECATOR: {
					LinearLayout layout = (LinearLayout) msg.obj;
					ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.hometab_addmore_progressbar);
					progressBar.setVisibility(View.VISIBLE);
					TextView textView = (TextView) layout.findViewById(R.id.hometab_footer_text);
					
					
					//请求网络数据
					getUserList(MainActivity.LIST_LOAD_MORE);
				}
					break;
				case MainActivity.HIDE_LOADINGMORE_INDECATOR: {
					
					if (mFootView != null) {
						ProgressBar progressBar = (ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar);
						// Returns the footer to its idle state: spinner hidden and the add_more
						// label shown.
						progressBar.setVisibility(View.GONE);
						TextView textView = (TextView) mFootView.findViewById(R.id.hometab_footer_text);
						textView.setText(R.string.add_more);
					}
				}
					break;
				case MainActivity.SHOW_PROGRESS_DIALOG: {
					String showString = (String) msg.obj;
					showProgressDialog(showString);
				}
					break;
				case MainActivity.HIDE_PROGRESS_DIALOG: {
					hideProgressDialog();
				}
					break;
				case MainActivity.MSG_NETWORK_ERROR: {
					Toast.makeText(mContext,R.string.network_error,Toast.LENGTH_LONG).show();
				}
					break;
				case MainActivity.MSG_TICE_OUT_EXCEPTION: {
					String error_Detail = (String) msg.obj;
					// Falls back to the timeout text when no detail string arrived with the
					// message.
					if (error_Detail == null || error_Detail.equals("")) {
						error_Detail = mContext.getResources().getString(R.string.timeout);
					}
					Toast.makeText(mContext, error_Detail,Toast.LENGTH_LONG).show();
					
				}
					break;
				case MainActivity.MSG_LOAD_ERROR: {
					String error_Detail = (String) msg.obj;
					// An empty or missing obj shows the generic load_error text instead of the
					// server's message.
					if (error_Detail == null || error_Detail.equals("")) {
						Toast.makeText(mContext,R.string.load_error, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext,error_Detail, Toast.LENGTH_LONG).show();
					}
					
				}
					break;
				default:
					break;
			}
		}
	};
}
