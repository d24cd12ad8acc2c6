package com.jalreza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jalreza.R;

/**
 * Pull-to-refresh around the ListView lv_weibo (layout pull_to_refresh_view).
 */
public class MyPullToRefreshListView extends PullToRefreshBase {

	public interface OnChangeStateListener {
		/** state 3: a refresh starts */
		void onChangeState(MyPullToRefreshListView container, int state);
	}

	private OnChangeStateListener mListener;

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListView getList() {
		return (ListView) findViewById(R.id.lv_weibo);
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getList();
		return list.getChildCount() == 0
				|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected void onStateChanged(int state) {
		if (mListener != null) {
			mListener.onChangeState(this, state);
		}
	}
}
