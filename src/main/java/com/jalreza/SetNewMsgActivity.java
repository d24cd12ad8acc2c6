/*
 * Shows three toggles for the saved login's new-message settings: accepting new messages, sound,
 * and the friends-loop check. Each change is written into the Login loaded at start and saved
 * straight back through JalrezaCommon.saveLoginResult.
 */
package com.jalreza;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jalreza.Entity.Login;
import com.jalreza.global.JalrezaCommon;

public class SetNewMsgActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ToggleButton mCheckFriendsLoopBtn;
	private ToggleButton mSoundBtn;
	private ToggleButton mAcceptBtn;
	private Login mLogin;
	private RelativeLayout mAccpetSoundLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_set);
		mContext = this;
		initCompent();
	}

	private void initCompent() {
		this.setTitleContent(R.drawable.back, 0, R.string.new_msg_info);
		this.mLeftBtn.setOnClickListener(this);
		this.mCheckFriendsLoopBtn = (ToggleButton) findViewById(R.id.tglloop);
		this.mSoundBtn = (ToggleButton) findViewById(R.id.tglSound);
		this.mAcceptBtn = (ToggleButton) findViewById(R.id.tglmsg);
		this.mCheckFriendsLoopBtn.setOnCheckedChangeListener(this);
		this.mSoundBtn.setOnCheckedChangeListener(this);
		this.mAcceptBtn.setOnCheckedChangeListener(this);
		this.mAccpetSoundLayout = (RelativeLayout) findViewById(R.id.accept_sound_layout);
		// The listeners are attached before the saved values are loaded. A setChecked that changes
		// a toggle therefore calls onCheckedChanged, which writes the same value back and saves
		// again.
		mLogin = JalrezaCommon.getLoginResult(mContext);
		if (mLogin != null) {
			this.mCheckFriendsLoopBtn.setChecked(mLogin.isCheckFriendsLoop);
			this.mSoundBtn.setChecked(mLogin.isOpenSound);
			this.mAcceptBtn.setChecked(mLogin.isAcceptNewMessage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With no saved login there is nothing to write the choice into.
		if (mLogin == null) {
			return;
		}
		switch (buttonView.getId()) {
		case R.id.tglmsg:
			mLogin.isAcceptNewMessage = isChecked;
			break;
		case R.id.tglSound:
			mLogin.isOpenSound = isChecked;
			break;
		case R.id.tglloop:
			mLogin.isCheckFriendsLoop = isChecked;
			break;
		}
		// The whole Login object is saved, not only the flag that changed.
		JalrezaCommon.saveLoginResult(mContext, mLogin);
	}
}
