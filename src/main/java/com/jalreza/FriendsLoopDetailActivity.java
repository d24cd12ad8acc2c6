/*
 * Shows one text item whose body comes from the "content" extra, under a title chosen by the
 * "type" extra; the back button closes it.
 */
package com.jalreza;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 朋友圈的详情
 * 
 */
public class FriendsLoopDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private int mType = 0;
	private String mContent;
	private TextView mContextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moving_detail);
		mContext = this;
		mContent = getIntent().getStringExtra("content");
		mType = getIntent().getIntExtra("type", 0);
		initCompent();
	}

	private void initCompent() {
		setTitleContent(R.drawable.back, 0, R.string.moving_detail);
		mLeftBtn.setOnClickListener(this);
		mContextView = (TextView) findViewById(R.id.content);

		titileTextView = (TextView) findViewById(R.id.title);
		// Type 0 gives the moving_detail title and 1 the system_notify title. Any other value
		// keeps the title from setTitleContent, which is the same moving_detail string.
		if (mType == 0) {
			titileTextView.setText(R.string.moving_detail);
		} else if (mType == 1) {
			titileTextView.setText(R.string.system_notify);
		}
		mContextView.setText(mContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
