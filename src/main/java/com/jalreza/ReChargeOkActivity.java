/*
 * Drives a two-step paid registration for the phone number passed in. getFee loads the member
 * price into mFee. Once mFee is set, the ok button runs register instead. register first gets an
 * order for that fee and keeps it in mOrder, then calls Register with the order's tn. Both steps
 * run on worker threads and report through mHandler: code 22 carries the register status, and
 * codes not listed go to mBaseHandler.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Order;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.Entity.VipPrice;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

/**
 * Paid registration of "phone_number": shows the member fee, makes a purchase order for it and
 * registers with the order's number. The server refuses until the order is paid; a later tap
 * retries with the same order.
 */
public class ReChargeOkActivity extends BaseActivity implements View.OnClickListener {
	private static final int MSG_SHOW_FEE = 1;
	/** getTnNumber type of a member fee (2 is a recharge). */
	public static final int ORDER_TYPE_MEMBER = 1;

	private String mPhone;
	/**
	 * Stays null until a price with status code 0 arrives; the ok button checks it to choose
	 * between fetching the fee again and registering.
	 */
	private String mFee;
	/**
	 * Kept across taps, so a retry reuses the same order instead of asking for a new one.
	 */
	private Order mOrder;
	private TextView mFeeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_ok);
		mContext = this;
		mPhone = getIntent().getStringExtra("phone_number");
		setTitleContent(R.drawable.back, 0, R.string.register);
		mLeftBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.phone_number)).setText(mPhone);
		mFeeText = (TextView) findViewById(R.id.integral);
		findViewById(R.id.ok).setOnClickListener(this);
		getFee();
	}

	private void getFee() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, 11112, "获取数据中,请稍候...");
					VipPrice price = JalrezaCommon.getJalrezaInfo().getVipPricew();
					mHandler.sendEmptyMessage(11113);
					JalrezaCommon.sendMsg(mHandler, MSG_SHOW_FEE, price);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, 11307, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	private void register() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, 11112, "正在提交数据,请稍后...");
					ReturnStatus status;
					// Only a response with status code 0 is stored, so a failed order request
					// leaves mOrder null and the next tap asks again.
					if (mOrder == null) {
						Order order = JalrezaCommon.getJalrezaInfo().getTnNumber(mFee, mPhone, ORDER_TYPE_MEMBER);
						if (order != null && order.status != null && order.status.code == 0) {
							mOrder = order;
						}
					}
					if (mOrder != null) {
						status = JalrezaCommon.getJalrezaInfo().Register(mPhone, mFee, mOrder.tn);
					} else {
						// With no order, a null status goes to the handler, which shows the
						// failure toast.
						status = null;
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
			case MSG_SHOW_FEE:
				VipPrice price = (VipPrice) msg.obj;
				// A null or failed price leaves mFee null and the text unchanged, so the next ok
				// tap fetches the fee again.
				if (price != null && price.status != null && price.status.code == 0) {
					mFee = price.money;
					mFeeText.setText("会员费: " + mFee + "元");
				}
				break;
			case 22:
				ReturnStatus status = (ReturnStatus) msg.obj;
				if (status == null) {
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG).show();
				} else if (status.code != 0) {
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
				} else {
					// The login screen is made anew (CLEAR_TOP): its onCreate fills in the new account.
					JalrezaCommon.mNewAccountName = mPhone;
					startActivity(new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					Toast.makeText(mContext, "注册成功,密码已通过短信发送", Toast.LENGTH_LONG).show();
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
		case R.id.ok:
			if (mFee == null) {
				getFee();
			} else {
				register();
			}
			break;
		}
	}
}
