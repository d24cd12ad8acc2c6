/*
 * Asks the server for a verification code for the phone number handed over in the "phone" extra,
 * when the change_token button is tapped. getVeriCode checks network, emptiness and number format
 * on the main thread, then runs the request on a worker thread. The worker posts progress, the
 * result as code 2 and errors to mHandler. The handler either opens the code entry screen or shows
 * the error.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

/**
 * Requests a verification code for the phone typed on the login screen. On success it opens
 * InputTokenCodeActivity with the returned status.
 */
public class ValidTokenActivity extends BaseActivity implements OnClickListener {
	private String mInputPhoneNumber;
	private TextView mInputTokenBtn;
	private Button mChangePhoneBtn;
	/**
	 * Codes: SHOW_PROGRESS_DIALOG shows progress with the text in obj, 2 is the request result, HIDE_PROGRESS_DIALOG hides
	 * progress, MSG_NETWORK_ERROR means no network and MSG_TICE_OUT_EXCEPTION carries error text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MainActivity.SHOW_PROGRESS_DIALOG:
				showProgressDialog((String) msg.obj);
				break;
			case 2:
				ReturnStatus checkStatus = (ReturnStatus) msg.obj;
				// A null status means the request produced no result; a non-zero code carries the
				// server's message for the dialog.
				if (checkStatus == null) {
					JalrezaCommon.showDialog(mContext, "提交数据失败,请稍后再试...");
				} else if (checkStatus.code != 0) {
					JalrezaCommon.showDialog(mContext, checkStatus.message);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, InputTokenCodeActivity.class);
					// The whole status object goes to the next screen along with the phone number.
					intent.putExtra("status", checkStatus);
					intent.putExtra("phone", mInputPhoneNumber);
					// Its result goes on to LoginActivity, which logs in again on 1.
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
					// Closing here means going back from the code entry screen skips this one.
					finish();
				}
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String message = (String) msg.obj;
				if (message == null || message.equals("")) {
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valid_token);
		mContext = this;
		
		// May be null; getVeriCode rejects null and empty values before any request is made.
		mInputPhoneNumber = getIntent().getStringExtra("phone");
		initCompent();
	}

	private void initCompent() {
		mChangePhoneBtn = (Button)findViewById(R.id.change_token);
		mInputTokenBtn = (TextView)findViewById(R.id.input_valid_code);
		mChangePhoneBtn.setOnClickListener(this);
	}
	private void getVeriCode() {
		// Network is checked first, so with no connection the toast is shown even if the number is
		// also empty or invalid.
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else if(mInputPhoneNumber == null || mInputPhoneNumber.equals("")){
			JalrezaCommon.showDialog(mContext, "电话不能为空");
		}else if (!JalrezaCommon.isMobileNum(mInputPhoneNumber)) {
			JalrezaCommon.showDialog(mContext, "手机号码不正确,请重新输入");
		}else {
			new Thread() {
				@Override
				public void run() {
					try {
						// The worker thread only posts messages; the progress dialog is created by
						// the handler on the thread that owns it.
						JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext
								.getResources().getString(R.string.get_code));
						ReturnStatus status = JalrezaCommon.getJalrezaInfo()
								.getValidCode(JalrezaCommon.getUserId(mContext),
										mInputPhoneNumber, 0);
						JalrezaCommon.sendMsg(mHandler, 2, status);
						// Sent after the result, so the handler processes the result first and
						// then hides the progress dialog.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					} catch (JalrezaException e) {
						e.printStackTrace();
						// The status code is used as a string resource id for the message shown in
						// the toast.
						JalrezaCommon.sendMsg(mHandler,
								MainActivity.MSG_TICE_OUT_EXCEPTION, mContext
										.getResources().getString(
												e.getStatusCode()));
					} catch (Exception e) {
						e.printStackTrace();
						// Other failures only hide progress and show nothing to the user.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_token:
			getVeriCode();
			break;
		}
	}
}
