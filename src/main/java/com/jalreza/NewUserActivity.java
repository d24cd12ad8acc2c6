/*
 * Asks for a phone number, checks it, and on success opens ReChargeOkActivity with the number in
 * the "phone_number" extra, then closes itself. The title's right button and the buy-code button
 * run the same check, and the left button just closes the screen. The title views and mContext are
 * inherited rather than declared here.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.global.JalrezaCommon;

public class NewUserActivity extends BaseActivity implements View.OnClickListener {

	
	private Button mBuyCodeBtn;
	
	private EditText mPhoneNumberEdit;
	
	private TextView mHintText;
	
	private String mInputNumber;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user);
		mContext = this;
		
		initCompent();
	};
	
	private void initCompent() {
		setTitleContent(R.drawable.back, R.drawable.next_btn, R.string.new_people);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mBuyCodeBtn = (Button)findViewById(R.id.buy_code);
		mBuyCodeBtn.setVisibility(View.VISIBLE);
		mBuyCodeBtn.setOnClickListener(this);
		
		mPhoneNumberEdit = (EditText)findViewById(R.id.phone_number);
		
		mHintText = (TextView)findViewById(R.id.hint_text);
		mHintText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * An empty input and a badly formed number each get their own prompt; the screen only moves on
	 * when the number passes JalrezaCommon.isMobileNum.
	 */
	private void checkNumber() {
		boolean isCheck = true;
		String hintMsg = "";
		// The field keeps the text as entered; it is also the value passed to the next screen.
		mInputNumber = mPhoneNumberEdit.getText().toString();
		if (mInputNumber != null && !mInputNumber.equals("")) {
			if (!JalrezaCommon.isMobileNum(mInputNumber)) {
				isCheck = false;
				hintMsg = "手机号格式不正确,请输入正确的手机号!";
			}
		} else {
			isCheck = false;
			hintMsg = "请输入手机号码!";
		}
		
		if (!isCheck && hintMsg != null && !hintMsg.equals("")) {
			Toast.makeText(mContext, hintMsg, Toast.LENGTH_LONG).show();
		}
		
		if (isCheck) {
			Intent intent = new Intent();
			intent.setClass(mContext, ReChargeOkActivity.class);
			intent.putExtra("phone_number", mInputNumber);
			startActivity(intent);
			// Finishing here means going back from the next screen skips this one.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// This case falls through, so both buttons run the same check.
		case R.id.right_btn:
		case R.id.buy_code:
			checkNumber();
			break;
			
		case R.id.left_btn:
			finish();
			break;
		}
		
	}

}
