/*
 * Shows a sign-in screen where the user picks a service system from a popup, enters a username and
 * password, and submits them. onClick sends the login button to checkLogin, which checks the
 * fields and the network state, posts a progress message to mHandler and starts getLogin on a
 * background thread. getLogin calls the remote login, stores the returned account in
 * JalrezaCommon, and then picks the next screen from the result code, checkValue and the stored
 * version, or posts an error code back to mHandler. mHandler hides the dialog and shows a toast.
 * Choosing a system in the popup updates the server URL and name held in JalrezaCommon.
 */
package com.jalreza;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.LoginResult;
import com.jalreza.Entity.JalrezaSystem;
import com.jalreza.Entity.UserDetail;
import com.jalreza.adapter.SystemAdapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         Activity描述: 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code for mHandler that opens the system popup; keep it distinct from SHOW_PROGRESS_DIALOG, HIDE_PROGRESS_DIALOG,
	 * MSG_NETWORK_ERROR, MSG_TICE_OUT_EXCEPTION and MSG_LOAD_ERROR.
	 */
	private static final int SHOW_SYSTEM_DIALOG = 123456;

	/**
	 * Arrow beside the system selector; it is reset to the default arrow image whenever the system
	 * popup is dismissed.
	 */
	private ImageView mArrowView;

	/**
	 * Systems offered in the popup; showSystemPopView copies its contents into a new list on each
	 * call, so an empty list gives an empty popup.
	 */
	private List<JalrezaSystem> mSystemList = new ArrayList<JalrezaSystem>();

	/** 选择家政系统 **/
	private RelativeLayout mSystemLayout;

	/** 选择的家政系统 **/
	private TextView mSelectSystem;

	/** 输入用户名 **/
	private EditText mUserNameText;

	/** 输入密码 **/
	private EditText mPasswordText;

	/** 登录Button **/
	private Button mLoginBtn;

	/** 注册Button **/
	private Button mRegisterBtn;

	/** 忘记密码Button **/
	private Button mForgetPwdBtn;

	/** 系统对话框选择Popup **/
	private PopupWindow mSystemPopView;

	/** 进度条 **/
	private ProgressDialog mProgressDialog;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContext must be set before initComponent, because setUIValue reads its strings through
		// it.
		mContext = this;
		setContentView(R.layout.login);

		// 动态注册广播接收者
		registerMonitor();

		initComponent();

	}

	/**
	 * 动态注册广播接收者
	 */
	private void registerMonitor() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalreza.jump.login.page");
		// Paired with unregisterReceiver in onDestroy, so each onCreate registration has a
		// matching removal.
		registerReceiver(mReceiver, filter);

	}

	/**
	 * 广播接收者
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jalreza.jump.login.page")) {
			}
		}
	};

	/**
	 * Activity描述: 界面初始化
	 */
	private void initComponent() {

		mSelectSystem = (TextView) findViewById(R.id.systemName);

		mUserNameText = (EditText) findViewById(R.id.username);
		mPasswordText = (EditText) findViewById(R.id.password);

		// Pre-fills credentials held in JalrezaCommon, only when they are non-null and non-empty.
		if (JalrezaCommon.mNewAccountName != null
				&& !JalrezaCommon.mNewAccountName.equals("")) {
			mUserNameText.setText(JalrezaCommon.mNewAccountName);
		}
		if (JalrezaCommon.mNewAccountPwd != null
				&& !JalrezaCommon.mNewAccountPwd.equals("")) {
			mPasswordText.setText(JalrezaCommon.mNewAccountPwd);
		}
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mRegisterBtn = (Button) findViewById(R.id.register);
		mForgetPwdBtn = (Button) findViewById(R.id.forget_pwd);

		// All four clickable views share this activity's onClick, which dispatches on the view id.
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mForgetPwdBtn.setOnClickListener(this);

		mSystemLayout = (RelativeLayout) findViewById(R.id.systemlayout);
		mSystemLayout.setOnClickListener(this);
		mArrowView = (ImageView) findViewById(R.id.arrow);

		// Runs after every view is found, because setUIValue writes to the selector label, both
		// input fields and the login button.
		setUIValue();
	}

	/**
	 * Activity描述: 多语言显示
	 */
	private void setUIValue() {

		// Resets the selector to the prompt text; a system chosen in the popup later replaces it
		// with that system's name.
		mSelectSystem.setText(mContext.getString(R.string.please_select_system_to_sign_in));
		mUserNameText.setHint(mContext.getString(R.string.username));
		mPasswordText.setHint(mContext.getString(R.string.password));
		mLoginBtn.setText(mContext.getString(R.string.login));

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {

		// Register goes through UserProtocolActivity and forgotten passwords go through
		// ForgetPwdActivity; neither case finishes this screen, so Back returns here.
		switch (v.getId()) {

		/** 登录 **/
		case R.id.login_btn:
			checkLogin();
			break;

		/** 注册 **/
		case R.id.register:
			Intent intent = new Intent();
			intent.setClass(mContext, UserProtocolActivity.class);
			startActivity(intent);
			break;

		/** 忘记密码 **/
		case R.id.forget_pwd:
			Intent forgetIntent = new Intent();
			forgetIntent.setClass(mContext, ForgetPwdActivity.class);
			startActivity(forgetIntent);
			break;

		/** 选择系统 **/
		case R.id.systemlayout:
			showSystemPopView();
			break;

		default:
			break;
		}
	}

	/**
	 * Activity描述: 关于登录的校验
	 */
	private void checkLogin() {

		// 获取用户名
		String username = mUserNameText.getText().toString().trim();
		// 获取密码
		String password = mPasswordText.getText().toString().trim();

		// 判断用户名是否为空
		if (username.equals("")) {
			// Both values were trimmed, so input of only spaces counts as empty; the username is
			// checked first, so with both blank only the username prompt appears.
			Toast.makeText(mContext, R.string.please_input_username,
					Toast.LENGTH_SHORT).show();
		} else if (password.equals("")) {
			Toast.makeText(mContext, R.string.please_input_password,
					Toast.LENGTH_SHORT).show();
		} else {
			if (JalrezaCommon.getNetWorkState()) {

				// Code SHOW_PROGRESS_DIALOG makes the handler show a progress dialog with this text; getLogin
				// then runs on a worker thread.
				Message message = new Message();
				message.what = MainActivity.SHOW_PROGRESS_DIALOG;
				message.obj = mContext.getResources().getString(
						R.string.loading_login);
				mHandler.sendMessage(message);
				getLogin(username, password);

			} else {
				// When offline, no dialog is shown and no thread is started; only this toast
				// appears.
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Activity描述: 显示系统选择弹窗
	 */
	private void showSystemPopView() {

		// The adapter and the item listener both use this local copy, so a clicked position
		// indexes the same list the user sees.
		final List<JalrezaSystem> systemList = new ArrayList<JalrezaSystem>();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popView = inflater.inflate(R.layout.system_dialog, null);

		ListView listView = (ListView) popView.findViewById(R.id.systemlist);
		// A cache color hint of 0 (transparent) lets the popup background show through while the
		// list scrolls.
		listView.setCacheColorHint(0);
		if (mSystemList == null || mSystemList.size() == 0) {

		} else {
			systemList.addAll(mSystemList);
		}
		SystemAdapter adapter = new SystemAdapter(mContext, systemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The popup is closed before the choice is saved; hideSystemPopView also clears
				// mSystemPopView, so the next tap builds a new popup.
				hideSystemPopView();
				// 保存选择服务器的信息
				JalrezaCommon.saveServerPrefix(mContext, systemList.get(position));
				// 设置相关信息
				JalrezaCommon.setServer(systemList.get(position).apiurl);
				JalrezaCommon.setServerName(systemList.get(position).name);
				mSelectSystem.setText(systemList.get(position).name);
			}
		});

		// loc[1] is the layout's top edge in window coordinates and bottom is its bottom edge,
		// e.g. top 300 plus height 120 gives 420, so the popup opens just below it.
		int[] loc = new int[2];
		mSystemLayout.getLocationInWindow(loc);
		int width = mSystemLayout.getMeasuredWidth();
		int bottom = loc[1] + mSystemLayout.getMeasuredHeight();

		// The popup is as wide as the selector, and its height is fixed at 200dp converted to
		// pixels by FeatureFunction.dip2px.
		mSystemPopView = new PopupWindow(popView, width,
				FeatureFunction.dip2px(mContext, 200));
		mSystemPopView.setFocusable(true); // 让popwindow获得焦点
		mSystemPopView.setOutsideTouchable(false);
		mSystemPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mArrowView.setImageResource(R.drawable.select_system_arrow);
			}
		});
		// A background drawable lets the focusable popup be dismissed by the Back key.
		mSystemPopView.setBackgroundDrawable(new BitmapDrawable());
		// With TOP|RIGHT gravity, x is an offset from the window's right edge, so the popup sits
		// 20dp in from the right with its top at the selector's bottom.
		mSystemPopView.showAtLocation(mSystemLayout, Gravity.TOP
				| Gravity.RIGHT, FeatureFunction.dip2px(mContext, 20), bottom);
	}

	/**
	 * Activity描述: 隐藏popupWindow
	 */
	private void hideSystemPopView() {

		// Does nothing when no popup exists or it is already closed.
		if (mSystemPopView != null && mSystemPopView.isShowing()) {
			mSystemPopView.dismiss();
			mSystemPopView = null;
		}
	}

	/**
	 * Activity描述: 用户登录
	 * 
	 * @param username
	 * @param password
	 */
	private void getLogin(final String username, final String password) {

		// The login request runs on a new thread; dialog and toast changes are posted to mHandler
		// as messages.
		new Thread() {
			@Override
			public void run() {
				try {

					LoginResult result = JalrezaCommon.getJalrezaInfo().getLogin(
							username, password);
					if (result != null) {
						// The progress dialog is hidden as soon as any non-null result arrives,
						// before its state is checked.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						if (result.mState != null) {
							// Code 0 with a login is success, 2 opens ValidTokenActivity for a
							// result, and anything else shows the server message.
							if (result.mState.code == 0 && result.mLogin != null) {

								if (result.mLogin != null) {
									// The typed password is put on the login object before
									// saveLoginResult, so the saved record carries what the user
									// entered.
									result.mLogin.password = password;
									// 保存用户信息
									JalrezaCommon.saveLoginResult(mContext,
											result.mLogin);
									// 设置uid
									JalrezaCommon.setUid(result.mLogin.userID);
									// The same user ID is set as both the uid and the userId in
									// JalrezaCommon.
									JalrezaCommon
											.setUserId(result.mLogin.userID);
								}

								// If checkValue finds the profile incomplete,
								// ProfileDetailActivity opens with type 3 and the user ID; a
								// complete profile goes on to the version check.
								if (checkValue(result.mLogin)) {
									// If the app version name differs from the stored version,
									// FunctionDescActivity is shown. If they match, a hasSign that
									// is null, empty or the text "null" leads to UserSignActivity;
									// otherwise a broadcast asks the main page to open.
									if (FeatureFunction.getAppVersionName(
											mContext).equals(
											JalrezaCommon
													.getVersionShareVersionCode(mContext))) {

										String hasSign = result.mLogin.hasSign;
										if (hasSign == null
												|| hasSign.equals("")
												|| hasSign.equals("null")) {
											Intent signIntent = new Intent();
											signIntent
													.setClass(mContext,
															UserSignActivity.class);
											startActivity(signIntent);
											finish();
										} else {
											// 发送广播调到主页面
											Intent mainIntent = new Intent(
													"com.jalreza.jump.mainpage");
											sendBroadcast(mainIntent);
											finish();
										}

									} else {
										Intent newIntent = new Intent();
										newIntent.setClass(mContext,
												FunctionDescActivity.class);
										startActivity(newIntent);
										finish();
									}

								} else {
									Intent intent = new Intent();
									intent.setClass(mContext,
											ProfileDetailActivity.class);
									intent.putExtra("type", 3);
									intent.putExtra("userID",
											result.mLogin.userID);
									startActivity(intent);
									finish();
								}

							} else {

								// Code 2 opens ValidTokenActivity with the username as "phone";
								// request code 0 is the one onActivityResult checks.
								if (result.mState.code == 2) {
									Intent intent = new Intent();
									intent.setClass(mContext,
											ValidTokenActivity.class);
									intent.putExtra("phone", username);
									startActivityForResult(intent, 0);
								} else {
									// Any other code sends the server message under
									// MSG_LOAD_ERROR; the handler falls back to load_error when
									// that message is empty.
									JalrezaCommon
											.sendMsg(mHandler, MainActivity.MSG_LOAD_ERROR,
													result.mState.message);
								}
							}
						} else {

							// With no state in the result, a timeout-type message is posted,
							// falling back to the login_error string.
							Message message = new Message();
							message.what = MainActivity.MSG_TICE_OUT_EXCEPTION;
							if (result.mState != null
									&& result.mState.message != null
									&& !result.mState.message.equals("")) {
								message.obj = result.mState.message;
							} else {
								message.obj = mContext.getResources()
										.getString(R.string.login_error);
							}
							mHandler.sendMessage(message);
						}

					} else {
						// A null result posts MSG_LOAD_ERROR with the generic login error text.
						JalrezaCommon
								.sendMsg(mHandler, MainActivity.MSG_LOAD_ERROR, mContext
										.getResources().getString(
												R.string.login_error));
					}

				} catch (JalrezaException e) {
					// The exception's status code is used as a string resource ID, and that text
					// is shown through the timeout case.
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext
							.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();

	}

	/**
	 * Activity描述: 验证数据
	 * 
	 * @param login
	 * @return
	 */
	private boolean checkValue(Login login) {

		// Returns true only when the name and every listed profile field (birthday, height,
		// weight, interest, gaytype, email, city) are non-null and non-empty. A null login or a
		// missing userDetail gives false, and a blank city alone also returns false.
		boolean ischeck = true;
		if (login == null || login.equals("") || login.userDetail == null) {

			ischeck = false;
		} else {

			UserDetail userDetail = login.userDetail;
			if (login.Name == null || login.Name.equals("")
					|| userDetail.birthday == null
					|| userDetail.birthday.equals("")
					|| userDetail.height == null || userDetail.height.equals("")
					|| userDetail.weight == null || userDetail.weight.equals("")
					|| userDetail.interest == null
					|| userDetail.interest.equals("")
					|| userDetail.gaytype == null
					|| userDetail.gaytype.equals("") || userDetail.email == null
					|| userDetail.email.equals("") || userDetail.city == null
					|| userDetail.city.equals("")) {

				ischeck = false;
			}
		}
		return ischeck;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 for request 0 repeats checkLogin with the values still in the fields, then
		// sets RESULT_OK for this activity's caller.
		if (requestCode == 0 && resultCode == 1) {
			checkLogin();
			setResult(RESULT_OK);
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back broadcasts the "exit" action before closing this screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.setAction("exit");
			sendBroadcast(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		// Unregisters the receiver added in onCreate before the superclass teardown.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 消息处理类，UI界面的处理
	 */
	private Handler mHandler = new Handler() {
		// Created without a looper argument, so it runs on the creating thread and shows dialogs
		// and toasts there; each error case hides the progress dialog before its toast.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			/** 错误信息提示 **/
			case MainActivity.MSG_NETWORK_ERROR:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;

			/**
			 * 错误信息提示(message)
			 */
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String message = (String) msg.obj;
				// Missing or empty text falls back to the timeout string.
				if (message == null || message.equals("")) {
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;

			/**
			 * 错误信息提示(error_Detail)
			 */
			case MainActivity.MSG_LOAD_ERROR:
				hideProgressDialog();
				String error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				}
				break;

			/**
			 * 进度条处理
			 */
			case MainActivity.SHOW_PROGRESS_DIALOG:
				showProgressDialog((String) msg.obj);
				break;

			/** 隐藏进度条 **/
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;

			// Opens the system popup from a posted message; SHOW_SYSTEM_DIALOG is this class's own
			// code.
			case SHOW_SYSTEM_DIALOG:
				showSystemPopView();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Catches Back before normal key dispatch, sets MainActivity.RESULT_EXIT as this
		// activity's result and finishes; all other keys use the default dispatch.
		boolean dispatch;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(MainActivity.RESULT_EXIT);
			finish();
			dispatch = true;
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}

}
