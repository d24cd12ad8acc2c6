/*
 * Lets the user pick at most three types from two check-box grids, one built from gong_array and
 * one from shou_array, and returns the picks to the caller. addItem lays out each array two boxes
 * per row, and every box's listener adds to or removes from the shared mSelectList, with mHandler
 * showing a warning toast when a fourth pick is tried. The right title button joins the selected
 * names with commas and returns them as the "gsType" extra with result code 1; with nothing
 * selected it shows a dialog instead.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;

import java.util.ArrayList;
import java.util.List;

public class GongShouActivity extends BaseActivity implements OnClickListener {

	private LinearLayout mGongLayout, mShouLayout;
	private String[] mGongArray, mShouArray;
	/**
	 * Shared by both grids, so the three-item cap counts boxes from both arrays together.
	 */
	private List<Item> mSelectList = new ArrayList<Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gong_shou_view);
		mContext = this;
		mGongArray = mContext.getResources().getStringArray(R.array.gong_array);
		mShouArray = mContext.getResources().getStringArray(R.array.shou_array);
		initCompent();
	}

	private void initCompent() {
		setTitleContent(R.drawable.back, R.drawable.modify, R.string.eidt_ziliao);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mGongLayout = (LinearLayout) findViewById(R.id.gong_layout);
		mShouLayout = (LinearLayout) findViewById(R.id.shou_layout);

		addItem(mGongArray, mGongLayout);
		addItem(mShouArray, mShouLayout);

	}

	/**
	 * Message 0 is sent by a check-box listener when the cap is already reached; any other what is
	 * ignored.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "只能选择三种类型哦!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	private void addItem(String[] array, LinearLayout view) {
		if (array != null) {
			int size = array.length;
			// Rows needed for two boxes each, rounded up: five names give 2 + 1 = 3 rows.
			int count = (size % 2 == 0) ? (size / 2) : (size / 2 + 1);
			int index = 0;
			for (int i = 0; i < count; i++) {
				RelativeLayout childItem = new RelativeLayout(mContext);
				LayoutParams childParams = new LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				childItem.setLayoutParams(childParams);
				// m counts boxes within the current row: odd m places a box on the left, even m on
				// the right and moves index past it, so the next row starts at the following name.
				for (int j = index, m = 1; j < size; j++, m++) {
					final int id = j;
					CheckBox checkBox = null;
					String text = array[j];
					// Names shorter than three characters get two trailing spaces.
					if (text.length() < 3) {
						text += "  ";
					}
					// left
					if (m % 2 != 0) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								FeatureFunction.dip2px(mContext, 100),
								FeatureFunction.dip2px(mContext, 40));
						checkBox = new CheckBox(mContext);
						checkBox.setBackgroundDrawable(null);
						checkBox.setButtonDrawable(mContext.getResources()
								.getDrawable(R.drawable.check_box_btn));
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						checkBox.setLayoutParams(layoutParams);
						checkBox.setText(text);
						childItem.addView(checkBox);

					} else {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								FeatureFunction.dip2px(mContext, 100),
								FeatureFunction.dip2px(mContext, 40));
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						checkBox = new CheckBox(mContext);
						checkBox.setLayoutParams(layoutParams);
						checkBox.setBackgroundDrawable(null);
						checkBox.setButtonDrawable(mContext.getResources()
								.getDrawable(R.drawable.check_box_btn));
						checkBox.setText(text);
						childItem.addView(checkBox);
						index = j + 1;
					}

					if (checkBox != null) {
						checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									if (mSelectList != null
											&& mSelectList.size() == 3) {
										mHandler.sendEmptyMessage(0);
										buttonView.setChecked(false);
									} else {
										// id is the position within this grid's own array, so the
										// same id can occur once in each grid.
										mSelectList.add(new Item(id,
												array[id]));
									}
								} else {
									if (mSelectList != null
											&& mSelectList.size() > 0) {
										for (int k = 0; k < mSelectList.size(); k++) {
											// by name: ids repeat across the two arrays
											if (mSelectList.get(k).name.equals(array[id])) {
												mSelectList.remove(k);
											}
										}
									}
								}
							}
						});
					}

					// the right check box closes the row
					if (m % 2 == 0) {
						break;
					}
				}
				view.addView(childItem);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Names are joined in selection order with a comma between them, for example picks A
			// then B give "A,B".
			if (mSelectList != null && mSelectList.size() > 0) {
				StringBuffer bf = new StringBuffer();
				for (int i = 0; i < mSelectList.size(); i++) {
					if (i != mSelectList.size() - 1) {
						bf.append(mSelectList.get(i).name).append(",");
					} else {
						bf.append(mSelectList.get(i).name);
					}
				}
				Intent intent = new Intent();
				intent.setClass(mContext, ProfileDetailActivity.class);
				intent.putExtra("gsType", bf.toString());
				setResult(1, intent);
				finish();
			} else {
				JalrezaCommon.showDialog(mContext, "请选择你的攻受类型!");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * One selected box: its index in its own array and its displayed name, stored before any
	 * padding is added.
	 */
	class Item {
		public int id;
		public String name;

		public Item(int id, String name) {
			this.id = id;
			this.name = name;
		}

	}

}
