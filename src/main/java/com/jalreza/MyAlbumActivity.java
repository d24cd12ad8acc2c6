/*
 * Shows the moments of the user in "toUserID" in a list fed by MyAlbumAdpater. onCreate gives the
 * adapter the shared mDataList, the handler and the display metrics, then starts getAlbum.
 * getAlbum fetches the album on a worker thread, and the handler swaps the list contents in place.
 */
package com.jalreza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.jalreza.Entity.DayMoving;
import com.jalreza.Entity.MyAlbum;
import com.jalreza.adapter.MyAlbumAdpater;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

/**
 * The moments of "toUserID", one row per day.
 */
public class MyAlbumActivity extends BaseActivity implements View.OnClickListener {
	private static final int MSG_SHOW_LISTVIEW_DATA = 3;

	private String mToUserID;
	private MyAlbumAdpater mAdapter;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled, never replaced.
	 */
	private List<DayMoving> mDataList = new ArrayList<DayMoving>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myalbum_view);
		mContext = this;
		mToUserID = getIntent().getStringExtra("toUserID");
		setTitleContent(R.drawable.back, 0, 0);
		titileTextView.setText("相册");
		mLeftBtn.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.myalbum_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mAdapter = new MyAlbumAdpater(mContext, mDataList, mHandler, metric, mToUserID);
		listView.setAdapter(mAdapter);
		getAlbum();
	}

	private void getAlbum() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getString(R.string.add_more_loading));
					MyAlbum album = JalrezaCommon.getJalrezaInfo().getUserMoving(JalrezaCommon.getUserId(mContext), mToUserID);
					// A null album or null childList sends nothing, so the list stays empty after
					// the dialog closes.
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					if (album != null && album.childList != null) {
						JalrezaCommon.sendMsg(mHandler, MSG_SHOW_LISTVIEW_DATA, album.childList);
					}
				} catch (JalrezaException e) {
					e.printStackTrace();
					// Only JalrezaException is caught. Its status code picks the string that goes
					// to the base handler through the default branch.
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LISTVIEW_DATA:
				mDataList.clear();
				mDataList.addAll((List<DayMoving>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				// The network, progress and exception codes from MainActivity are left to the base
				// handler.
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
