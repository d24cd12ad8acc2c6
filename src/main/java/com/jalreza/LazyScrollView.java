/*
 * Wraps a ScrollView around one vertical LinearLayout that callers fill through getLayout or
 * getView. Each scroll change becomes listener calls: onAutoScroll first, then onTop, onBottom or
 * onScroll, chosen by where the new offset lies.
 */
package com.jalreza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView whose single child is a vertical LinearLayout (getLayout); reports reaching the
 * top or the bottom and every scroll step to its OnScrollListener.
 */
public class LazyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	private LinearLayout mLayout;
	private OnScrollListener mListener;

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		// The layout is full width and WRAP_CONTENT high, so it can grow past the viewport; the
		// bottom test below compares against this height.
		addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public LinearLayout getLayout() {
		return mLayout;
	}

	public View getView() {
		return mLayout;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener == null) {
			return;
		}
		mListener.onAutoScroll(l, t, oldl, oldt);
		// Example: viewport 800, content 2000. At t=1200, 1200+800>=2000 reaches the bottom
		// branch, and onBottom fires only if oldt was under 1200. Further changes while still at
		// the bottom call only onAutoScroll.
		if (t == 0) {
			mListener.onTop();
		} else if (t + getHeight() >= mLayout.getHeight()) {
			// Only on arriving at the bottom, so one load-more per arrival.
			if (oldt + getHeight() < mLayout.getHeight()) {
				mListener.onBottom();
			}
		} else {
			mListener.onScroll();
		}
	}
}
