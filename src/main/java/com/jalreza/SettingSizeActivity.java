/*
 * Lets the user pick one of four font sizes (12, 14, 16 or 18) and marks the current one with a
 * tick. onCreate reads the stored size to place that tick. Clicking a row saves its size,
 * broadcasts the change and closes the screen.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalreza.global.JalrezaCommon;

public class SettingSizeActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mSmallLayout;
	private RelativeLayout mMiddleLayout;
	private RelativeLayout mBigLayout;
	private RelativeLayout mVeryBigLayout;

	private ImageView mSmallCheckIcon;
	private ImageView mMiddleCheckIcon;
	private ImageView mBigCheckIcon;
	private ImageView mVeryBigCheckIcon;
	/**
	 * Stored size read in onCreate, used only to place the first tick.
	 */
	private int fontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_font_size);
		mContext = this;
		// Stored sizes map to rows as 12 to small (1), 14 to middle (2), 16 to big (3) and 18 to
		// very big (4). Any other value places no tick from code, leaving the icons as the layout
		// sets them.
		fontSize = JalrezaCommon.getNormalSize(mContext);
		initCompent();
		switch (fontSize) {
		case 12:
			showCheckIcon(1);
			break;
		case 14:
			showCheckIcon(2);
			break;
		case 16:
			showCheckIcon(3);
			break;

		case 18:
			showCheckIcon(4);
			break;
		}
	}

	private void initCompent() {
		this.setTitleContent(R.drawable.back, 0, R.string.font_size);
		this.mLeftBtn.setOnClickListener(this);
		// The title sets no right button image, and onClick has no case for right_btn, so clicks
		// on it do nothing here.
		this.mRightBtn.setOnClickListener(this);
		mSmallLayout = (RelativeLayout) findViewById(R.id.small_layout);
		mMiddleLayout = (RelativeLayout) findViewById(R.id.middle_layout);
		mBigLayout = (RelativeLayout) findViewById(R.id.big_layout);
		mVeryBigLayout = (RelativeLayout) findViewById(R.id.very_big_layout);

		mSmallLayout.setOnClickListener(this);
		mMiddleLayout.setOnClickListener(this);
		mBigLayout.setOnClickListener(this);
		mVeryBigLayout.setOnClickListener(this);

		mSmallCheckIcon = (ImageView) findViewById(R.id.small_img);
		mMiddleCheckIcon = (ImageView) findViewById(R.id.middle_img);
		mBigCheckIcon = (ImageView) findViewById(R.id.big_img);
		mVeryBigCheckIcon = (ImageView) findViewById(R.id.very_big_img);
	}

	/**
	 * Shows the tick for the given row, 1 to 4, and hides the other three; any other value changes
	 * nothing.
	 */
	private void showCheckIcon(int type) {
		switch (type) {
		case 1:
			this.mSmallCheckIcon.setVisibility(View.VISIBLE);
			mMiddleCheckIcon.setVisibility(View.GONE);
			mBigCheckIcon.setVisibility(View.GONE);
			mVeryBigCheckIcon.setVisibility(View.GONE);
			break;
		case 2:
			this.mSmallCheckIcon.setVisibility(View.GONE);
			mMiddleCheckIcon.setVisibility(View.VISIBLE);
			mBigCheckIcon.setVisibility(View.GONE);
			mVeryBigCheckIcon.setVisibility(View.GONE);
			break;

		case 3:
			this.mSmallCheckIcon.setVisibility(View.GONE);
			mMiddleCheckIcon.setVisibility(View.GONE);
			mBigCheckIcon.setVisibility(View.VISIBLE);
			mVeryBigCheckIcon.setVisibility(View.GONE);
			break;
		case 4:
			mSmallCheckIcon.setVisibility(View.GONE);
			mMiddleCheckIcon.setVisibility(View.GONE);
			mBigCheckIcon.setVisibility(View.GONE);
			mVeryBigCheckIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each choice broadcasts "com.jalreza.change.fount.size", saves the size and closes. Only
		// big and very big carry a "size" extra. For small, middle and big the broadcast goes out
		// before the save, so a receiver reading the stored size may still see the old one; very
		// big saves first.
		switch (v.getId()) {
		case R.id.small_layout:
			Intent smallIntent = new Intent();
			smallIntent.setAction("com.jalreza.change.fount.size");
			sendBroadcast(smallIntent);
			JalrezaCommon.saveNormalSize(mContext, 12);
			showCheckIcon(1);
			finish();
			break;
		case R.id.middle_layout:
			Intent middleIntent = new Intent();
			middleIntent.setAction("com.jalreza.change.fount.size");
			sendBroadcast(middleIntent);
			JalrezaCommon.saveNormalSize(mContext, 14);
			showCheckIcon(2);
			finish();
			break;

		case R.id.big_layout:
			Intent bigIntent = new Intent();
			bigIntent.putExtra("size", 16);
			bigIntent.setAction("com.jalreza.change.fount.size");
			sendBroadcast(bigIntent);
			JalrezaCommon.saveNormalSize(mContext, 16);
			showCheckIcon(3);
			finish();
			break;
		case R.id.very_big_layout:
			Intent veryBigIntent = new Intent();
			veryBigIntent.putExtra("size", 18);
			veryBigIntent.setAction("com.jalreza.change.fount.size");
			JalrezaCommon.saveNormalSize(mContext, 18);
			sendBroadcast(veryBigIntent);
			showCheckIcon(4);
			finish();
			break;
		case R.id.left_btn:
			this.finish();
			break;
		}
	}

}
