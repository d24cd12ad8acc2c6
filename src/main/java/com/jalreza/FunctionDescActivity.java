/*
 * Shows a swipeable run of full-screen pages, one per drawable named in the function_pic string
 * array, and decides where the user goes once they leave the last page. initCompent builds one
 * background-only layout per name through addItemView, hands the list to the pager and starts on
 * page 0. onPageSelected records the current page so that a drag starting on the last page, or a
 * tap on it, saves the app's version name, checks the stored login, and either broadcasts the jump
 * to the main page or opens UserSignActivity before finishing.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalreza.Entity.Login;
import com.jalreza.adapter.ViewPagerAdapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.widget.ViewPager;
import com.jalreza.widget.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

public class FunctionDescActivity extends BaseActivity implements
		OnClickListener, OnPageChangeListener {

	/**
	 * Pager and adapter share mViews, which addItemView fills in array order before the adapter is
	 * created.
	 */
	private ViewPager mViewPager;
	private ViewPagerAdapter mPageAdapter;
	ArrayList<View> mViews = new ArrayList<View>();
	/**
	 * Number of pages; the drag check compares the current page with mCount - 1, so with four
	 * names it fires only on page 3 and never fires when the array is empty.
	 */
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_desc);
		mContext = this;
		initCompent();

	}

	private void initCompent() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);
		String[] picArray = mContext.getResources().getStringArray(
				R.array.function_pic);
		int count = picArray.length;
		mCount = count;
		// Only the final name gets the click handler, so only the last page reacts to a tap.
		for (int i = 0; i < count; i++) {
			if (i == count - 1) {
				addItemView(true, picArray[i]);
			} else {
				addItemView(false, picArray[i]);
			}
		}
		mPageAdapter = new ViewPagerAdapter(mViews);
		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setCurrentItem(0);

	}

	private void addItemView(boolean isLastItem, String resourceName) {
		LinearLayout layout = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		layout.setLayoutParams(params);
		layout.setPadding(0, 0, 0, 20);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The drawable is looked up by its resource name in this package, so entries in
		// function_pic must match drawable file names.
		int resourceId = mContext.getResources().getIdentifier(resourceName,
				"drawable", getPackageName());
		layout.setBackgroundResource(resourceId);
		if (isLastItem) {
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JalrezaCommon.saveVersionCode(mContext,
							FeatureFunction.getAppVersionName(mContext));
					Login login = JalrezaCommon.getLoginResult(mContext);
					// A stored hasSign counts only when it is non-null, non-empty and not the
					// literal text "null"; every other case, including no login at all, leads to
					// the sign screen.
					if (login != null && !login.equals("")) {
						String hasSign = login.hasSign;
						if (hasSign != null && !hasSign.equals("")
								&& !hasSign.equals("null")) {
							FunctionDescActivity.this.sendBroadcast(new Intent(
									"com.jalreza.jump.mainpage"));
							finish();
						} else {
							Intent signIntent = new Intent();
							signIntent.setClass(mContext,
									UserSignActivity.class);
							startActivity(signIntent);
							finish();
						}
					} else {
						Intent signIntent = new Intent();
						signIntent.setClass(mContext,
								UserSignActivity.class);
						startActivity(signIntent);
						finish();
					}
				}
			});
		}
		mViews.add(layout);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Set only by onPageSelected, so it stays 0 until the first page change.
	 */
	int currentIndex = 0;

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// state 1: the user starts dragging
		if (state == 1
				&& currentIndex == mCount - 1) {
			JalrezaCommon.saveVersionCode(mContext,
					FeatureFunction.getAppVersionName(mContext));
			Login login = JalrezaCommon.getLoginResult(mContext);
			if (login != null && !login.equals("")) {
				String hasSign = login.hasSign;
				if (hasSign != null && !hasSign.equals("")
						&& !hasSign.equals("null")) {
					FunctionDescActivity.this.sendBroadcast(new Intent(
							"com.jalreza.jump.mainpage"));
					finish();
				} else {
					Intent signIntent = new Intent();
					signIntent.setClass(mContext, UserSignActivity.class);
					startActivity(signIntent);
					finish();
				}
			} else {
				Intent signIntent = new Intent();
				signIntent.setClass(mContext, UserSignActivity.class);
				startActivity(signIntent);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back sends an "exit" broadcast and finishes here, consuming the key; all other keys fall
		// through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent();
			intent.setAction("exit");
			sendBroadcast(intent);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
