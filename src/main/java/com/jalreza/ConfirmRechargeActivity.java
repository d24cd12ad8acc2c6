/*
 * Confirms a recharge of the amount passed as "money" and submits it on a worker thread. The first
 * tap asks the server for an order, and only an order with status code 0 is kept in mOrder. The
 * recharge request is sent only when an order is kept, and mHandler shows the result, closing the
 * screen on success.
 */
package com.jalreza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.Order;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

/**
 * Recharges "money" points: makes a purchase order for the amount, then asks for the recharge.
 * The server refuses until the order is paid; a later tap retries with the same order.
 */
public class ConfirmRechargeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Order type sent to getTnNumber to mark the order as a recharge.
	 */
	public static final int ORDER_TYPE_RECHARGE = 2;

	private String mMoney;
	/**
	 * Set only by a successful order request and never cleared, so later taps skip the order step.
	 */
	private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confrim_recharge);
		mContext = this;
		// A missing extra gives the amount "0".
		mMoney = String.valueOf(getIntent().getIntExtra("money", 0));
		setTitleContent(R.drawable.back, 0, R.string.confrim_recharge);
		mLeftBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.integral)).setText("充值金额: " + mMoney);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	private void recharge() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, 11112, "正在提交数据,请稍后...");
					// Stays null when no order could be made, and mHandler shows that as a submit
					// failure.
					ReturnStatus status = null;
					if (mOrder == null) {
						Login login = JalrezaCommon.getLoginResult(mContext);
						// Without a login result, the phone is sent as null.
						Order order = JalrezaCommon.getJalrezaInfo().getTnNumber(mMoney, login == null ? null : login.phone,
								ORDER_TYPE_RECHARGE);
						if (order != null && order.status != null && order.status.code == 0) {
							mOrder = order;
						}
					}
					if (mOrder != null) {
						status = JalrezaCommon.getJalrezaInfo().recharge(JalrezaCommon.getUserId(mContext), mMoney);
					}
					mHandler.sendEmptyMessage(11113);
					JalrezaCommon.sendMsg(mHandler, 22, status);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, 11307, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				ReturnStatus status = (ReturnStatus) msg.obj;
				if (status == null) {
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG).show();
				} else if (status.code != 0) {
					// A non-zero code shows the server's message as given.
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.recharge_succuss, Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			default:
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.confirm_btn:
			recharge();
			break;
		}
	}
}
