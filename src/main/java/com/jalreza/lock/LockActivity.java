/*
 * Keeps the user behind a gesture pattern until it is drawn correctly. A NinePointLineView added
 * to nine_con reports each drawn pattern to onPasswordEntered. That method compares the pattern
 * with the one passed in the launch intent and closes the screen on a match. Five wrong tries, or
 * a tap on the forget-password text, lead to reLogin. reLogin wipes the stored pattern and login
 * data, stops SnsService, broadcasts a logout action and closes the screen.
 */
package com.jalreza.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreza.R;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.service.SnsService;
import com.jalreza.widget.RoundImageView;

public class LockActivity extends Activity implements NinePointLineView.IPasswordListener, View.OnClickListener {
	NinePointLineView nv;
	private LinearLayout nine_con;
	RoundImageView mHeaderImageView;
	Context mContext;
	ImageLoader mImageLoader = new ImageLoader();
	TextView showInfo, errorTip, forgetPassword;
	boolean isSetFirst = false;
	String mPassword;
	/**
	 * Remaining tries: each miss takes one off, and reaching 0 forces reLogin.
	 */
	int inputTimes = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lock_layout);
		mContext = this;
		// The expected pattern comes from the caller's "password" extra. onPasswordEntered calls equals on
		// it, so it must not be null.
		mPassword = getIntent().getStringExtra("password");
		nv = new NinePointLineView(this);
		nv.setPasswordListener(this);
		nine_con = (LinearLayout) findViewById(R.id.nine_con);
		nine_con.addView(nv);
		mHeaderImageView = (RoundImageView)findViewById(R.id.header);
		showInfo = (TextView) findViewById(R.id.show_set_info);
		errorTip = (TextView) findViewById(R.id.error_tip);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		forgetPassword.setOnClickListener(this);
		mImageLoader.getBitmap(mContext, mHeaderImageView, null, JalrezaCommon.getLoginResult(mContext).headImg, 0, false, false);

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	     if (event.getAction()==KeyEvent. ACTION_DOWN) {
	    	 if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
	    		 // the lock screen cannot be left with the back key
	    		 return true;
	    	 }
	     }
		// Only the back key's down event is swallowed; every other event, including the back key's
		// up event, takes the normal dispatch path.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPasswordEntered(String password) {
		Log.e("SettingLocalPasswordActivity", "password entered");
			if (mPassword.equals(password)) {
				finish();
			} else {
				// Example: the first miss leaves 4, so the tip reports 4 more tries; the fifth
				// miss reaches 0 and skips the tip.
				inputTimes--;
				if (inputTimes == 0) {
					reLogin();
				} else {
					// The tip says the pattern was wrong and gives the number of tries left.
					errorTip.setText("密码错误，还可以再试" + inputTimes + "次");
					showInfo.setText(getString(R.string.input_times_tip));
				}
			}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_password:
			reLogin();
			break;
		}
	}

	private void reLogin() {
		SharedPreferences sharePreferences = getSharedPreferences(
				"LOCAL_PASSWORD", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreferences.edit();
		// Blanks the pattern stored under locacpassword, the same key SettingLocalPasswordActivity
		// saves it to.
		editor.putString("locacpassword", "");
		editor.commit();

		SharedPreferences preferences = getSharedPreferences(
				"login_shared", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// This step and the three setters below drop the saved login entry and the uid, user id
		// and server held by JalrezaCommon.
		editor.remove("login");
		editor.commit();
		JalrezaCommon.setUid("");
		JalrezaCommon.setUserId("");
		JalrezaCommon.setServer("");
		
        SharedPreferences server = getSharedPreferences("server_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor serverEditor = server.edit();
        serverEditor.remove("server_prefix");
        serverEditor.commit();
		stopService(new Intent(mContext, SnsService.class));
		// Any receiver registered for this action is told of the logout. finish comes last, so all
		// the clearing above is done before the screen closes.
		sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
		finish();
	}
}
