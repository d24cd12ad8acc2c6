/*
 * Resets a forgotten password in three server round trips: request an SMS code, check the code,
 * then set the new password. Each request runs on a new worker thread. The thread posts
 * SHOW_PROGRESS_DIALOG, makes one blocking call through JalrezaCommon.getJalrezaInfo(), and posts
 * the ReturnStatus to mHandler, which does all view work. Success of the code check starts
 * resetPwd, and a successful reset finishes the activity, so the steps only run in that order. The
 * mInput* fields are shared between click handlers and worker threads.
 */
package com.jalreza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

/**
 * 忘记密码
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout mValidCodeLayout;
	private EditText mPhoneEdit;
	private EditText mConfirmEdit;
	private EditText mNewPwdEdit;
	private EditText mValidCodeEdit;
	private Button mValidCodeBtn;
	private String mInputPhoneNumber;
	private String mInputValidCode;
	private String mInputNewPwd;
	private String mInputConfirmPwd;
	/**
	 * Seconds left on the resend countdown. It is set back to 180 whenever a code request returns
	 * a status and when the countdown ends.
	 */
	private int mTotalTime = 180;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_pwd);
		mContext = this;
		initCompent();
	}

	private void initCompent() {
		setTitleContent(R.drawable.back, R.drawable.ok_btn,
				R.string.setting_newpassword);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mValidCodeBtn = (Button) findViewById(R.id.send_code);
		mValidCodeBtn.setOnClickListener(this);
		mValidCodeLayout = (RelativeLayout) findViewById(R.id.valid_layout);
		mValidCodeLayout.setVisibility(View.VISIBLE);

		mPhoneEdit = (EditText) findViewById(R.id.phone_number);
		mPhoneEdit.setVisibility(View.VISIBLE);
		mValidCodeEdit = (EditText) findViewById(R.id.valid_code);
		mNewPwdEdit = (EditText) findViewById(R.id.new_password);
		mConfirmEdit = (EditText) findViewById(R.id.confirm_password);
	}

	/**
	 * 获取手机验证码
	 */
	private void getVeriCode() {
		// A request thread starts only after the network, non-empty phone and mobile-format checks
		// pass. Each failed check shows a dialog or posts MSG_NETWORK_ERROR instead.
		if (JalrezaCommon.getNetWorkState()) {
			if (mInputPhoneNumber != null && !mInputPhoneNumber.equals("")) {
				if (!JalrezaCommon.isMobileNum(mInputPhoneNumber))// 若果电话号码不正确
				{
					JalrezaCommon.showDialog(mContext, "手机号码不正确,请重新输入");
				} else {
					new Thread() {
						@Override
						public void run() {
							try {
								JalrezaCommon
										.sendMsg(
												mHandler,
												MainActivity.SHOW_PROGRESS_DIALOG,
												mContext.getResources().getString(
														R.string.get_code));
								// 获取验证码
								ReturnStatus status = JalrezaCommon
										.getJalrezaInfo()
										.getValidCode(
												JalrezaCommon.getUserId(mContext),
												mInputPhoneNumber, 1);
								// The status goes out under literal code 2 before the dialog is
								// hidden. The handler treats a null status as a send failure.
								JalrezaCommon.sendMsg(mHandler,
										2, status);
								mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							} catch (JalrezaException e) {
								// Server errors carry a string resource id that MSG_TICE_OUT_EXCEPTION shows, and
								// MSG_TICE_OUT_EXCEPTION also hides the dialog. Any other failure only hides it,
								// with no message.
								e.printStackTrace();
								JalrezaCommon.sendMsg(mHandler,
										MainActivity.MSG_TICE_OUT_EXCEPTION,
										mContext.getResources().getString(
												e.getStatusCode()));
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							}
						}
					}.start();
				}
			} else {
				JalrezaCommon.showDialog(mContext, "电话不能为空");
			}
		} else {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		}

	}

	/**
	 * 验证输入是否正确
	 * 
	 * @return
	 */
	private boolean checkValue() {
		// All four boxes are read even if the phone check fails. The rules are tested in order:
		// phone present, phone format, code, new password, confirmation, then equality. Only the
		// first failure's message is shown. The values stored here are what checkValid's thread
		// and later resetPwd send.
		boolean isCheck = true;
		String hintMsg = "";
		mInputPhoneNumber = mPhoneEdit.getText().toString();
		mInputValidCode = mValidCodeEdit.getText().toString();
		mInputNewPwd = mNewPwdEdit.getText().toString();
		mInputConfirmPwd = mConfirmEdit.getText().toString();
		if (mInputPhoneNumber != null && !mInputPhoneNumber.equals("")) {
			if (!JalrezaCommon.isMobileNum(mInputPhoneNumber)) {
				isCheck = false;
				hintMsg = "手机号码不正确,请重新输入";
			} else {
				if (mInputValidCode == null || mInputValidCode.equals("")) {
					isCheck = false;
					hintMsg = "验证码不能为空";
				} else if (mInputNewPwd == null || mInputNewPwd.equals("")) {
					isCheck = false;
					hintMsg = "你输入密码";
				} else if (mInputConfirmPwd == null
						|| mInputConfirmPwd.equals("")) {
					isCheck = false;
					hintMsg = "你确认密码";
				} else if (!mInputConfirmPwd.equals(mInputNewPwd)) {
					isCheck = false;
					hintMsg = "前后密码不一致,请重新输入";
				}
			}
		} else {
			isCheck = false;
			hintMsg = "电话不能为空";
		}
		// Every failing branch sets a non-empty hintMsg, so a false result always shows a dialog.
		if (!isCheck) {
			if (hintMsg != null && !hintMsg.equals("")) {
				JalrezaCommon.showDialog(mContext, hintMsg);
			}
		}
		return isCheck;

	}

	/**
	 * 验证验证码是否正确
	 */
	private void checkValid() {
		// A bad form never starts a request, and the network state is tested only after the form
		// passes.
		if (checkValue()) {
			if (JalrezaCommon.getNetWorkState()) {
				new Thread() {
					@Override
					public void run() {
						try {
							JalrezaCommon
									.sendMsg(
											mHandler,
											MainActivity.SHOW_PROGRESS_DIALOG,
											"提交数据中,请稍后...");
							ReturnStatus status = JalrezaCommon
									.getJalrezaInfo()
									.checkValidCode(
											JalrezaCommon.getUserId(mContext),
											mInputValidCode, mInputPhoneNumber);
							// The dialog is hidden before the status is posted, so resetPwd,
							// started by the next message, opens its own progress dialog with none
							// on screen.
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							JalrezaCommon.sendMsg(mHandler,
									MainActivity.MSG_CHECK_VALID_CODE, status);
						} catch (JalrezaException e) {
							e.printStackTrace();
							JalrezaCommon.sendMsg(mHandler,
									MainActivity.MSG_TICE_OUT_EXCEPTION,
									mContext.getResources().getString(
											e.getStatusCode()));
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						}
					}
				}.start();
			} else {
				mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			}
		}
	}

	/**
	 * 重新设置密码
	 */
	private void resetPwd() {
		if (JalrezaCommon.getNetWorkState()) {
			new Thread() {
				@Override
				public void run() {
					try {
						JalrezaCommon
								.sendMsg(mHandler,
										MainActivity.SHOW_PROGRESS_DIALOG,
										"提交数据中,请稍后...");
						// No form check happens here; it sends the values checkValue stored before
						// the code check that led to this call.
						ReturnStatus status = JalrezaCommon
								.getJalrezaInfo()
								.resetPwd(JalrezaCommon.getUserId(mContext),
										mInputNewPwd, mInputPhoneNumber);
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						JalrezaCommon.sendMsg(mHandler,
								MainActivity.MSG_CHANGE_PWD_STATE, status);
					} catch (JalrezaException e) {
						e.printStackTrace();
						JalrezaCommon.sendMsg(mHandler,
								MainActivity.MSG_TICE_OUT_EXCEPTION,
								mContext.getResources().getString(
										e.getStatusCode()));
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code: // 获取验证码
			// The phone is read here because getVeriCode does not read the box itself and
			// checkValue has not run on this path.
			mInputPhoneNumber = mPhoneEdit.getText().toString();
			getVeriCode();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			checkValid();
			break;
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so worker-thread messages
	 * are handled on the UI thread. Codes 2 and 4 are literal and local to this handler; the
	 * others come from MainActivity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2: // 获取验证码
				ReturnStatus status = (ReturnStatus) msg.obj;
				if (status != null) {
					// Reset on any non-null status, success or not, so each new countdown starts
					// from 180.
					mTotalTime = 180;
					if (status.code == 0) {
						JalrezaCommon.showDialog(
								mContext,
								mContext.getResources().getString(
										R.string.ver_code_hint));
						mValidCodeBtn.setEnabled(false);
						mValidCodeBtn.setText(mContext.getResources()
								.getString(R.string.Countdown) + mTotalTime+")");
						// Message 4 is posted one second later and then reposts itself. The button
						// shows 180 now and 179 a second later, and the tick that reaches 0
						// re-enables it about 180 seconds after the request.
						Message timeMessage = mHandler
								.obtainMessage(4);
						mHandler.sendMessageDelayed(timeMessage, 1000);
					} else {
						Toast.makeText(mContext, status.message,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext, R.string.send_veri_code,
							Toast.LENGTH_LONG).show();
				}
				break;
			case MainActivity.MSG_CHECK_VALID_CODE:// 判断验证码
				ReturnStatus checkStatus = (ReturnStatus) msg.obj;
				if (checkStatus == null) {
					JalrezaCommon.showDialog(mContext, "提交数据失败,请稍后再试...");
				} else {
					if (checkStatus.code == 0) {// 验证码正确
						// resetPwd is called only from this success path, on the main thread.
						resetPwd();
					} else {
						JalrezaCommon.showDialog(mContext, checkStatus.message);
					}
				}
				break;

			case MainActivity.MSG_CHANGE_PWD_STATE: // 重设密码
				ReturnStatus changeStatus = (ReturnStatus) msg.obj;
				if (changeStatus == null) {
					JalrezaCommon.showDialog(mContext, "提交数据失败,请稍后再试...");
				} else {
					if (changeStatus.code == 0) {// 重设成功
						// Success closes the screen with no result set. A non-zero code shows the
						// server's message and keeps the form for another try.
						finish();
					} else {
						JalrezaCommon.showDialog(mContext, changeStatus.message);
					}
				}
				break;
			case MainActivity.SHOW_PROGRESS_DIALOG: // 显示进度框
				showProgressDialog((String) msg.obj);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG: // 隐藏进度框
				hideProgressDialog();
				break;
			case MainActivity.MSG_NETWORK_ERROR: // 网络错误
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;

			case MainActivity.MSG_TICE_OUT_EXCEPTION: // 请求超时
				hideProgressDialog();
				String message = (String) msg.obj;
				// A null or empty message falls back to the timeout text.
				if (message == null || message.equals("")) {
					message = mContext.getResources().getString(
							R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case 4: // 倒计时
				// The count drops before it is shown, so the label gives the seconds left after
				// this tick. At 0 the button switches back to the request text with the counter
				// ready at 180.
				mTotalTime = mTotalTime - 1;
				mValidCodeBtn.setText(mContext.getResources().getString(
						R.string.Countdown) + mTotalTime+")");
				if (mTotalTime > 0) {
					Message backMessage = mHandler
							.obtainMessage(4);
					mHandler.sendMessageDelayed(backMessage, 1000);
				} else {
					mTotalTime = 180;
					mValidCodeBtn.setText(mContext.getResources().getString(
							R.string.veri_code));
					mValidCodeBtn.setEnabled(true);
				}
				break;
			}
		}
	};

}
