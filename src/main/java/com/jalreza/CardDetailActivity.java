/*
 * Shows the avatar and name of a Login passed in the "login" extra, and the right title button
 * hands that Login back to the activity that started this one, with RESULT_OK. The views and
 * button listeners are set up only when the extra is present.
 */
package com.jalreza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.global.ImageLoader;
import com.jalreza.widget.RoundImageView;

public class CardDetailActivity extends BaseActivity implements View.OnClickListener {

	private RoundImageView mHeader;
	private TextView mName;
	private Login mLogin;
	private ImageLoader mImagerLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_detail);
		mContext = this;
		mLogin = (Login) getIntent().getSerializableExtra("login");
		mImagerLoader = new ImageLoader();
		// Without the extra, initCompent is skipped, so the title buttons get no listeners and the
		// screen stays empty.
		if (mLogin != null)
			initCompent();
	}

	private void initCompent() {
		setTitleContent(R.drawable.back, R.drawable.next_btn,
				R.string.tuijian_friend);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mHeader = (RoundImageView) findViewById(R.id.card_header);
		mName = (TextView) findViewById(R.id.name);
		
		// The avatar is loaded from the Login's headImg into the round image view.
		mImagerLoader.getBitmap(mContext, mHeader, null,
				mLogin.headImg, 0, false, false);
		mName.setText(mLogin.Name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Clicks reach here only if mLogin was non-null at creation, since the listeners are
			// set only then.
			if(mLogin != null && !mLogin.equals("")){
				Intent intent = new Intent();
				// setResult returns this intent to whichever activity started this one for a
				// result; the class set here does not route it.
				intent.setClass(mContext, SelectContactActivity.class);
				intent.putExtra("login", mLogin);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				Toast.makeText(mContext, "该用户不存在!", Toast.LENGTH_LONG).show();;
			}
			break;
		}
	}

}
