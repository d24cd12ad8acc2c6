package com.jalreza.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalreza.LazyScrollView;
import com.jalreza.R;

/**
 * Pull-to-refresh around the LazyScrollView waterfall_scroll (layout pull_to_refresh_scroll_view).
 */
public class MyPullToRefreshScrollView extends PullToRefreshBase {

	public interface OnChangeStateListener {
		/** state 3: a refresh starts */
		void onChangeState(MyPullToRefreshScrollView container, int state);
	}

	private OnChangeStateListener mListener;

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView getScrollView() {
		return (LazyScrollView) findViewById(R.id.waterfall_scroll);
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	@Override
	protected boolean isReadyForPull() {
		return getScrollView().getScrollY() == 0;
	}

	@Override
	protected void onStateChanged(int state) {
		if (mListener != null) {
			mListener.onChangeState(this, state);
		}
	}
}
