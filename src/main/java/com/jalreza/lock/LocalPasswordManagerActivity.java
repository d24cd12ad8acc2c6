/*
 * Shows an on/off switch for the local gesture password, with a settings row below it. The switch
 * state is read from and written to the boolean haslocalpassword in the LOCAL_PASSWORD
 * preferences. Turning the switch on reveals the row, and tapping the row opens
 * SettingLocalPasswordActivity. The left title button closes the screen.
 */
package com.jalreza.lock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jalreza.BaseActivity;
import com.jalreza.R;

public class LocalPasswordManagerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	ToggleButton mSwitchButton;
	RelativeLayout mSettingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localpasswordmanagerlayout);
		mContext = this;
		// Must run before the preference check below, because that check uses mSwitchButton and
		// mSettingLayout, which are only found here.
		initComponent();
		SharedPreferences share = mContext.getSharedPreferences("LOCAL_PASSWORD", Context.MODE_PRIVATE);
		boolean haspassword = share.getBoolean("haslocalpassword", false);
		// The listener is already attached, so if the switch starts unchecked, setChecked(true)
		// fires onCheckedChanged, which shows the row and rewrites the flag. Calling
		// setChecked(false) on a switch that is already unchecked fires nothing, which is why the
		// row is hidden by hand.
		if(haspassword){
			mSwitchButton.setChecked(true);
		}else{
			mSwitchButton.setChecked(false);
			mSettingLayout.setVisibility(View.GONE);
		}
	}
	
	private void initComponent(){
		setTitleContent(R.drawable.back , 0 ,R.string.local_password);
		mLeftBtn.setOnClickListener(this);
		mSettingLayout = (RelativeLayout)findViewById(R.id.setting_layout);
		mSettingLayout.setOnClickListener(this);
		mSwitchButton = (ToggleButton)findViewById(R.id.switch_btn);
		mSwitchButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.setting_layout:{
				Intent localPwdIntent = new Intent();
				localPwdIntent.setClass(mContext, SettingLocalPasswordActivity.class);
				startActivity(localPwdIntent);
				break;}
			case R.id.left_btn:{
				finish();
				break;}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.switch_btn:
			if(isChecked){
				mSettingLayout.setVisibility(View.VISIBLE);
			}else{
				mSettingLayout.setVisibility(View.GONE);
			}
			SharedPreferences sharePreferences = getSharedPreferences("LOCAL_PASSWORD", Context.MODE_PRIVATE);
	          SharedPreferences.Editor editor = sharePreferences.edit();
	          editor.putBoolean("haslocalpassword", isChecked);
	          // commit writes synchronously and returns only after the flag is stored.
	          editor.commit();
			break;
		}
	}

}
