/*
 * Shows the app's version name under an "about us" title and opens the user protocol page with
 * "hide_btn" set; the back button closes the screen.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalreza.global.FeatureFunction;

/**
 * About page: version name, and the about text (UserProtocolActivity with "hide_btn").
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);
		// mContext must be set here, before onResume runs, because BaseActivity passes it to
		// JalrezaCommon there and uses it for every dialog and toast.
		mContext = this;
		setTitleContent(R.drawable.back, 0, R.string.about_us);
		mLeftBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.VersionNumberText)).setText(FeatureFunction.getAppVersionName(mContext));
		findViewById(R.id.user_protocol).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.user_protocol:
			Intent intent = new Intent(mContext, UserProtocolActivity.class);
			intent.putExtra("hide_btn", true);
			startActivity(intent);
			break;
		}
	}
}
