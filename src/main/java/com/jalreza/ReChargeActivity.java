/*
 * Shows the user's current points and takes a recharge amount. onCreate starts a background thread
 * that fetches the score and reports progress, the result and errors as messages to mHandler,
 * which updates the label or shows toasts on the main thread. The right button parses the typed
 * amount as an int and passes it as the "money" extra to ConfirmRechargeActivity.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.ReturnStatus;
import com.jalreza.Entity.VipPrice;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

public class ReChargeActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int MSG_SHOW_MY_SCROE = 0x0053;
	private final static String LOG_TAG = "PayDemo";
	private TextView mJenFen;
	private EditText mMoneyEdit;
	private String mScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		// Set before getMyScore, because the worker thread uses mContext for the user id and for
		// resource strings.
		mContext = this;
		getMyScore();
		initCompent();
	}

	private void initCompent() {
		setTitleContent(R.drawable.back, R.drawable.next_btn,
				R.string.recharge);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mJenFen = (TextView) findViewById(R.id.integral);

		mMoneyEdit = (EditText) findViewById(R.id.money_edit);

		mJenFen.setText("当前积分: " + mScore);
	}

	private void getMyScore() {
		// When offline, no thread is started; message 11306 hides any dialog and shows the network
		// error toast.
		if (!JalrezaCommon.getNetWorkState()) {
			// network unavailable
			mHandler.sendEmptyMessage(11306);
			return;
		}

		// The network call runs off the main thread, and results come back only through mHandler,
		// so views are touched only on the main thread.
		new Thread() {
			public void run() {
				try {
					// show progress dialog
					JalrezaCommon.sendMsg(mHandler,
							11112, "获取数据中,请稍候...");

					VipPrice vip = JalrezaCommon.getJalrezaInfo().getMyScroe(
							JalrezaCommon.getUserId(mContext));

					JalrezaCommon.sendMsg(mHandler, MSG_SHOW_MY_SCROE, vip);
					// hide progress dialog
					mHandler.sendEmptyMessage(11113);
				} catch (JalrezaException me) {
					me.printStackTrace();
					// The exception's status code is used as a string resource id, and its text
					// becomes the 11307 toast.
					JalrezaCommon.sendMsg(mHandler, 11307,
							mContext.getResources()
									.getString(me.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(11113);
				}
			}
		}.start();
	}

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_MY_SCROE:
				VipPrice vip = (VipPrice)msg.obj;
				// The score and label change only when the status code is 0; otherwise the label
				// keeps its earlier text.
				if(vip != null && vip.status != null && vip.status.code == 0) {
					mScore = vip.money;
					mJenFen.setText("当前积分: " + vip.money);
				}
				break;
			case 11113:
				hideProgressDialog();
				break;
			case 11306:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case 22:
				// A code of 0 closes the screen, a non-zero code shows the server message, and
				// null shows a generic failure toast.
				ReturnStatus status = (ReturnStatus) msg.obj;
				if (status == null) {
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG)
							.show();
				} else if (status.code != 0) {
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG)
							.show();
				} else {
					finish();
				}
				break;
			case 11307:
				hideProgressDialog();
				String time_error = (String) msg.obj;
				// Missing or empty error text falls back to the timeout string.
				if (time_error == null || time_error.equals(""))
					time_error = mContext.getResources().getString(
							R.string.timeout);
				Toast.makeText(mContext, time_error, Toast.LENGTH_LONG).show();
				break;
			case 11112:
				String msgs = (String) msg.obj;
				showProgressDialog(msgs);
				break;
			case 11818:
				hideProgressDialog();
				String error_Detail = (String) msg.obj;
				if (error_Detail != null && !error_Detail.equals(""))
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(mContext, R.string.load_error,
							Toast.LENGTH_LONG).show();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			String m = mMoneyEdit.getText().toString();
			if (m != null && !m.equals("")) {
				try {
					// For example, "50" becomes 50. Input that is not numeric or is outside the
					// int range is caught, and no screen opens.
					int inpuMoney = Integer.parseInt(m);
					Intent intent = new Intent();
					intent.setClass(mContext, ConfirmRechargeActivity.class);
					intent.putExtra("money", inpuMoney);
					startActivity(intent);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else
				Toast.makeText(mContext, "请输入你要充值的金额!", Toast.LENGTH_LONG)
						.show();
			break;
		default:
			break;
		}
	}
}
