/*
 * Shows and edits the user's privacy settings: four toggles and a comment-visibility menu are sent
 * to the server as one full set, while the auto-add-after-reply toggle is kept only in the locally
 * saved login. On create, the toggles are first filled from the cached login, then getPrivateAuth
 * fetches the server copy on a worker thread and posts it to mHandler, which caches it and refills
 * the toggles. Each user change updates one int field and calls modifyAuth, whose reply comes back
 * as message 22. On success the fields are written into the cached login; on failure the toggles
 * are restored from it.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.PopItem;
import com.jalreza.Entity.PrivateSetting;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.widget.PopWindows;

import java.util.ArrayList;
import java.util.List;

public class PrivateSetActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Button mBlackBtn;
	private RelativeLayout mCommentLayout;
	private TextView mCommentText;
	private List<PopItem> mMenuList;
	private PopWindows mPopWindows;
	private ToggleButton mNeedValidBtn;// 需要验证
	private ToggleButton mReplyAddFriendBtn;// 回复消息后自动加为好友
	private ToggleButton mRecommendFriendBtn;// 推荐通讯录好友
	private ToggleButton mSearchMeByPhoneBtn;// 允许通过手机号搜索到自己
	private ToggleButton mAllowWatchImgBtn;// 允许查看,只能查看十张图片

	/**
	 * These five int fields are the state modifyAuth sends; each toggle maps checked to 1 and
	 * unchecked to 0, and setPrivateAuth overwrites all of them from a PrivateSetting.
	 */
	private int mViewTenPhotos; // 是否允许查看十张照片，1：允许；0：不允许
	private int mCanSearchMyPhone;// 是否允许通过手机号搜索到自己，1：可以；0：不可以
	private int mNeedAgreeForAddFriend;// 加为好友需要他人同意
	private int mCommentType; // 0：共同好友可见 1：所有好友可见 2：所有人不可见
	private int mRecommend;// 推荐到通讯录
	/**
	 * onCheckedChanged returns at once while this is true; it is set and cleared on the main
	 * thread around the setChecked calls.
	 */
	private boolean mIsShowing;// 显示设置时不当作用户修改

	/**
	 * Created as a field on the main thread, so the worker threads in getPrivateAuth and
	 * modifyAuth hand their results here before any view or field is touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MainActivity.MSG_NETWORK_ERROR: // 无网络
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			// msg.obj carries the text of the exception's status-code resource; a null or empty
			// text falls back to the generic timeout string.
			case MainActivity.MSG_TICE_OUT_EXCEPTION: // 超时
				hideProgressDialog();
				String message = (String) msg.obj;
				if (message == null || message.equals("")) {
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_LOAD_ERROR: // 加载出错
				hideProgressDialog();
				String error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
				}
				break;
			// Reply to modifyAuth. Example: turning the validation toggle on sets
			// mNeedAgreeForAddFriend to 1. On code 0 the cached PrivateSetting gets 1 and is
			// saved; otherwise the server message is shown and setPrivateAuth puts the toggle and
			// field back to the cached 0 without sending again.
			case 22: // 修改权限的结果
				ReturnStatus returnStatus = (ReturnStatus) msg.obj;
				Login oldLogin = JalrezaCommon.getLoginResult(mContext);
				if (returnStatus != null && !returnStatus.equals("")) {
					PrivateSetting privateAuth = null;
					if (returnStatus.code == 0) {// 修改成功
						if (oldLogin != null) {
							privateAuth = oldLogin.privateSetting;
							if (privateAuth == null) {
								// No cached PrivateSetting exists yet, so one is built from the
								// current fields and attached to the login before saving.
								privateAuth = new PrivateSetting(JalrezaCommon.getUserId(mContext), mNeedAgreeForAddFriend,
										mRecommend, mCanSearchMyPhone, mCommentType, mViewTenPhotos);
								oldLogin.privateSetting = privateAuth;
							} else {
								privateAuth.needAgreeForAddFriend = mNeedAgreeForAddFriend;
								privateAuth.recommendAddrFriend = mRecommend;
								privateAuth.canSearchMyPhone = mCanSearchMyPhone;
								privateAuth.commentType = mCommentType;
								privateAuth.viewTenPhotos = mViewTenPhotos;
							}
							JalrezaCommon.saveLoginResult(mContext, oldLogin);
						}
					} else {
						Toast.makeText(mContext, returnStatus.message, Toast.LENGTH_LONG).show();
						if (oldLogin != null) {
							privateAuth = oldLogin.privateSetting;
							if (privateAuth != null) {
								setPrivateAuth(privateAuth);
							}
						}

					}
				} else {
					// A null status is handled like a failure without a message: the screen goes
					// back to the cached values.
					if (oldLogin != null) {
						PrivateSetting privateAuth = oldLogin.privateSetting;
						if (privateAuth != null) {
							setPrivateAuth(privateAuth);
						}
					}

				}

				break;
			// The server copy replaces the cached one, if any, before the toggles are set from it.
			case MainActivity.MSG_CHANGE_PRIVATE_AUTH: // 获取到最新权限
				PrivateSetting privateAuth = (PrivateSetting) msg.obj;
				if (privateAuth != null && !privateAuth.equals("")) {
					Login login = JalrezaCommon.getLoginResult(mContext);
					if (login != null) {
						login.privateSetting = privateAuth;
						JalrezaCommon.saveLoginResult(mContext, login);
					}
					setPrivateAuth(privateAuth);

				} else {
					// On a null setting nothing is changed, so the toggles keep the cached values
					// shown in initCompent.
					Log.e("PrivateSetActivity_MainActivity.MSG_CHANGE_PRIVATE_AUTH", "获取最新权限失败");
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_set);
		mContext = this;
		initMenuText();
		initCompent();
	}

	/**
	 * The ids 0, 1 and 2 are the same values stored in mCommentType, in the order the popup lists
	 * them.
	 */
	private void initMenuText() {
		mMenuList = new ArrayList<PopItem>();
		mMenuList.add(new PopItem(0, "共同好友可见"));
		mMenuList.add(new PopItem(1, "所有好友可见"));
		mMenuList.add(new PopItem(2, "所有人不可见"));
	}

	private void initCompent() {
		setTitleContent(R.drawable.back, 0, R.string.private_set);
		mLeftBtn.setOnClickListener(this);

		mBlackBtn = (Button) findViewById(R.id.order_num);
		mBlackBtn.setOnClickListener(this);

		mCommentLayout = (RelativeLayout) findViewById(R.id.friends_loop_layout);
		mCommentLayout.setOnClickListener(this);

		mCommentText = (TextView) findViewById(R.id.right_text);

		PopWindows.PopWindowsInterface popInterface = new PopWindows.PopWindowsInterface() {

			@Override
			public void onItemClick(int position, View view) {
				// The clicked position becomes the new comment type and the full setting is sent;
				// positions outside 0 to 2 change nothing.
				switch (position) {
				case 0:
					mCommentType = 0;
					modifyAuth();
					break;

				case 1:
					mCommentType = 1;
					modifyAuth();
					break;
				case 2:
					mCommentType = 2;
					modifyAuth();
					break;
				default:
					break;
				}

			}
		};

		mPopWindows = new PopWindows(mContext, mMenuList, mCommentText, popInterface);

		mNeedValidBtn = (ToggleButton) findViewById(R.id.tglloop);
		mReplyAddFriendBtn = (ToggleButton) findViewById(R.id.tgl_repy_add_friend);
		mRecommendFriendBtn = (ToggleButton) findViewById(R.id.tgl_recommend_friend);
		mSearchMeByPhoneBtn = (ToggleButton) findViewById(R.id.tgl_search_me_by_phone);
		mAllowWatchImgBtn = (ToggleButton) findViewById(R.id.tgl_allow_watch_img);

		// Listeners are attached before the cached settings are applied; setPrivateAuth marks
		// mIsShowing so that onCheckedChanged writes nothing then.
		mNeedValidBtn.setOnCheckedChangeListener(this);
		mReplyAddFriendBtn.setOnCheckedChangeListener(this);
		mRecommendFriendBtn.setOnCheckedChangeListener(this);
		mSearchMeByPhoneBtn.setOnCheckedChangeListener(this);
		mAllowWatchImgBtn.setOnCheckedChangeListener(this);

		Login login = JalrezaCommon.getLoginResult(mContext);
		PrivateSetting privateAuth = null;
		if (login != null) {
			privateAuth = login.privateSetting;
			if (privateAuth != null) {
				setPrivateAuth(privateAuth);
			}
		}
		// Called even when a cached copy was shown, so the server values replace it once they
		// arrive.
		getPrivateAuth();
	}

	/**
	 * Fields are set before the toggles; while mIsShowing the toggles' listener saves nothing.
	 */
	private void setPrivateAuth(PrivateSetting privateAuth) {
		if (privateAuth != null && !privateAuth.equals("")) {
			mViewTenPhotos = privateAuth.viewTenPhotos;
			mCanSearchMyPhone = privateAuth.canSearchMyPhone;
			mCommentType = privateAuth.commentType;
			mNeedAgreeForAddFriend = privateAuth.needAgreeForAddFriend;
			mRecommend = privateAuth.recommendAddrFriend;
			mIsShowing = true;

			// The reply toggle is read from local storage, because privateAuth carries no value
			// for it here.
			mNeedValidBtn.setChecked(privateAuth.needAgreeForAddFriend == 1 ? true : false);
			mReplyAddFriendBtn.setChecked(JalrezaCommon.getAutoAddFriendAuth(mContext));
			mRecommendFriendBtn.setChecked(privateAuth.recommendAddrFriend == 1 ? true : false);
			mSearchMeByPhoneBtn.setChecked(privateAuth.canSearchMyPhone == 1 ? true : false);
			mAllowWatchImgBtn.setChecked(privateAuth.viewTenPhotos == 1 ? true : false);
			mIsShowing = false;
		}
	}

	/**
	 * With no network only the error toast is shown and the cached values stay. On the worker
	 * thread a null result is dropped silently, and exceptions other than JalrezaException are
	 * only printed.
	 */
	private void getPrivateAuth() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						PrivateSetting privateAuth = JalrezaCommon.getJalrezaInfo().getPrivateAuth(JalrezaCommon.getUserId(mContext));
						if (privateAuth != null && !privateAuth.equals("")) {
							JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_CHANGE_PRIVATE_AUTH, privateAuth);
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
						JalrezaCommon.sendMsg(mBaseHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
								mContext.getResources().getString(e.getStatusCode()));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		}

	}

	/**
	 * Sends all five values at once, read from the fields when the thread runs, so changing one
	 * setting resends the others as last known. The result, which may be null, is posted as
	 * message 22.
	 */
	private void modifyAuth() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {

						ReturnStatus returnStatus = JalrezaCommon.getJalrezaInfo().privateSetting(JalrezaCommon.getUserId(mContext),
								mViewTenPhotos, mCanSearchMyPhone, mCommentType, mNeedAgreeForAddFriend, mRecommend);
						JalrezaCommon.sendMsg(mHandler, 22, returnStatus);
					} catch (JalrezaException e) {
						e.printStackTrace();
						JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
								mContext.getResources().getString(e.getStatusCode()));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.friends_loop_layout:
			// Shows the three comment-visibility choices; a pick is handled by popInterface in
			// initCompent.
			mPopWindows.showGroupPopView(mMenuList);
			break;
		case R.id.order_num:
			intent = new Intent();
			intent.setClass(mContext, BlackListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean check) {
		if (mIsShowing) {
			return;
		}
		switch (v.getId()) {
		case R.id.tglloop:
			if (check) {
				mNeedAgreeForAddFriend = 1;
			} else {
				mNeedAgreeForAddFriend = 0;
			}
			modifyAuth();
			break;
		case R.id.tgl_repy_add_friend:
			// This setting is kept only in the saved login and is not sent by modifyAuth;
			// setPrivateAuth reads it back through getAutoAddFriendAuth.
			Login login = JalrezaCommon.getLoginResult(mContext);
			if (login != null) {
				login.autoAddFriendAfterReply = check;
			}
			JalrezaCommon.saveLoginResult(mContext, login);
			break;
		case R.id.tgl_recommend_friend:
			mRecommend = check ? 1 : 0;
			modifyAuth();
			break;
		case R.id.tgl_search_me_by_phone:
			if (check) {
				mCanSearchMyPhone = 1;
			} else {
				mCanSearchMyPhone = 0;
			}
			modifyAuth();
			break;
		case R.id.tgl_allow_watch_img:
			if (check) {
				mViewTenPhotos = 1;
			} else {
				mViewTenPhotos = 0;
			}
			modifyAuth();
			break;

		default:
			break;
		}

	}
}
