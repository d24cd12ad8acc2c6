/*
 * Sets the local gesture password by asking for the same pattern twice. The NinePointLineView in
 * nine_con sends each drawn pattern to onPasswordEntered. The first pattern is held in mPassword.
 * A later pattern equal to it is saved under locacpassword in the LOCAL_PASSWORD preferences, a
 * success toast is shown and the screen closes.
 */
package com.jalreza.lock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.R;

public class SettingLocalPasswordActivity extends Activity implements NinePointLineView.IPasswordListener{
	NinePointLineView nv;
	private LinearLayout nine_con;
	Context mContext;
	TextView showInfo;
	boolean isSetFirst = false;
	String mPassword;
	/**
	 * 0 until the first pattern is taken, then 1 for the rest of the screen's life.
	 */
	int inputTimes = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settinglocalpassword_layout);
		mContext = this;
		nv = new NinePointLineView(this);
		nv.setPasswordListener(this);
		nine_con = (LinearLayout) findViewById(R.id.nine_con);
		nine_con.addView(nv);
		showInfo = (TextView)findViewById(R.id.show_set_info);
	}

	public void getSetPwd(){
		 SharedPreferences sharedData = getSharedPreferences("GUE_PWD", Activity.MODE_PRIVATE);
		 isSetFirst = sharedData.getBoolean("IS_SET_FIRST", false);
		 if(isSetFirst == false){
			 showInfo.setText("请设置手势密码");
			 // clear takes effect on the in-memory preferences at once, so the SECOND_ERROR read
			 // below returns false. Its message can therefore show only when IS_SET_FIRST was
			 // true.
			 sharedData.edit().clear().commit();
		 }else{
			 showInfo.setText("请再次确认手势密码");
		 }
		 boolean isSecondError = sharedData.getBoolean("SECOND_ERROR", false);
		 if(isSecondError){
			 showInfo.setText("和第一次输入手势密码不一致，重新输入");
		 }
	}
	
	@Override
	public void onPasswordEntered(String password) {
		Log.e("SettingLocalPasswordActivity", "password entered");
		if(inputTimes == 0){
			mPassword = password;
			++inputTimes;
			showInfo.setText(getString(R.string.please_input_localpassword_confirm));
		}else{
			if(mPassword.equals(password)){
				SharedPreferences sharePreferences = getSharedPreferences("LOCAL_PASSWORD", Activity.MODE_PRIVATE);
	            SharedPreferences.Editor editor = sharePreferences.edit();
	            editor.putString("locacpassword", password);
	            editor.commit();
	            Toast.makeText(mContext, R.string.set_localpassword_success, Toast.LENGTH_LONG).show();
	            finish();
			}else{
				Toast.makeText(mContext, R.string.the_localpwd_iserror, Toast.LENGTH_LONG).show();
			}
		}
	}

}
