/*
 * Hosts two child activities in a swipeable pager inside an ActivityGroup, with two buttons above
 * it acting as tabs. initComponent starts CiSanActivity as page 0 and JuanKuanActivity as page 1
 * through the local activity manager and gives their decor views to the pager. onPageSelected
 * restyles the buttons for the visible page and broadcasts a data request the first time page 1 is
 * shown. A language-switch broadcast relabels the buttons and asks the unfinished page to refresh.
 */
package com.jalreza;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalreza.adapter.ViewPagerAdapter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.widget.ViewPager;

import java.util.ArrayList;

/**
 * Activity描述: 包含两个子页面的ActivityGroup
 * 
 */
public class LoveTab extends ActivityGroup implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/** 完成 **/
	private static final int FINISHED = 0;

	/** 未完成 **/
	private static final int UNFINISHED = 1;

	/** 当前Activity上下文Context **/
	private Context mContext;

	/** 完成 **/
	private Button mFinishedBtn;

	/** 未完成 **/
	private Button mUnFinishedBtn;

	/** 初始化ViewPager **/
	private ViewPager mViewPager;

	/** 是否注册广播 **/
	private boolean mIsRegisterReceiver = false;

	/** ViewPager适配器 **/
	private ViewPagerAdapter mPageAdapter;

	/** 当前页 **/
	private int mPage = 0;

	/** 已完成页被选中的次数 **/
	private int mFinishedTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.order_tab);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("switch_language_action");
		registerReceiver(mReceiver, mFilter);
		// Recorded so that onDestroy unregisters only a receiver that was actually registered.
		mIsRegisterReceiver = true;

		initComponent();
	}

	/**
	 * 广播接收者
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"switch_language_action")) {
				// 设置多语言
				setUIValue();
				// 通知未完成页刷新
				sendBroadcast(new Intent("refresh_unfinished_action"));
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// JalrezaCommon is told of each stop and each resume of this group.
		JalrezaCommon.appOnStop(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JalrezaCommon.appOnResume(mContext);
	}

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Activity描述: 界面初始化
	 */
	private void initComponent() {

		mFinishedBtn = (Button) findViewById(R.id.finished);
		mFinishedBtn.setOnClickListener(this);
		mUnFinishedBtn = (Button) findViewById(R.id.unfinished);
		mUnFinishedBtn.setOnClickListener(this);

		// The buttons are labelled before the pager is built; the receiver calls setUIValue again
		// on a language switch.
		setUIValue();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);

		ArrayList<View> mViews = new ArrayList<View>();

		// 未完成
		mViews.add(getLocalActivityManager().startActivity(
				"Unfinished",
				new Intent(mContext, CiSanActivity.class)).getDecorView());

		// 已完成
		mViews.add(getLocalActivityManager().startActivity(
				"Finished",
				new Intent(mContext, JuanKuanActivity.class)).getDecorView());

		mPageAdapter = new ViewPagerAdapter(mViews);
		mViewPager.setAdapter(mPageAdapter);
		// Starts on page 0, the CiSanActivity view.
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Activity描述: 多语言显示
	 */
	private void setUIValue() {

		mFinishedBtn.setText(mContext.getString(R.string.jiankuan_moving));
		mUnFinishedBtn.setText(mContext.getString(R.string.cisan_moving));
	}

	public void onPageScrolled(int positionInt, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Activity描述: 当新页被选中时调用
	 */
	public void onPageSelected(int position) {

		mPage = position;
		switch (position) {
		/** ViewPager显示页 **/
		case 0:

			mFinishedBtn.setBackgroundDrawable(null);
			mFinishedBtn.setTextColor(mContext.getResources().getColor(
					R.color.text_color));
			mUnFinishedBtn.setBackgroundResource(R.drawable.bottom_bg);
			mUnFinishedBtn.setTextColor(mContext.getResources().getColor(
					R.color.order_selected_color));
			break;
		case 1:
			mUnFinishedBtn.setBackgroundDrawable(null);
			mUnFinishedBtn.setTextColor(mContext.getResources().getColor(
					R.color.text_color));
			mFinishedBtn.setBackgroundResource(R.drawable.bottom_bg);
			mFinishedBtn.setTextColor(mContext.getResources().getColor(
					R.color.order_selected_color));

			// Counts selections of page 1; only the first, when the count reaches 1, sends
			// get_finished_data.
			mFinishedTime++;
			if (mFinishedTime == 1) {
				Intent intent = new Intent("get_finished_data");
				sendBroadcast(intent);
			}
			break;
		}
	}

	public void onPageScrollStateChanged(int state) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.unfinished:
			// The unfinished button maps to page 0 and the finished button to page 1, matching the
			// order in which the views were added.
			mViewPager.setCurrentItem(0);
			break;

		case R.id.finished:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

}
