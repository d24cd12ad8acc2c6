/*
 * Shows the followers of the account passed as the "userid" extra. onCreate binds FansAdatpter to
 * mFansList and calls getFans. getFans checks the network and fetches the list on a worker thread,
 * posting the rows to mHandler. The handler replaces the list contents on the main thread and
 * refreshes the adapter. Progress, network-error and timeout messages fall through to
 * mBaseHandler.
 */
package com.jalreza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.jalreza.Entity.FansInfo;
import com.jalreza.Entity.FansInfoItem;
import com.jalreza.adapter.FansAdatpter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

/**
 * The followers of the subscription account "userid".
 */
public class FansActivity extends BaseActivity implements View.OnClickListener {
	private static final int MSG_SHOW_LISTVIEW_DATA = 3;

	private String mUserId;
	private FansAdatpter mAdapter;
	/**
	 * Changed only in place (clear/addAll) on the main thread and never reassigned, so it stays
	 * the list handed to the adapter.
	 */
	private List<FansInfoItem> mFansList = new ArrayList<FansInfoItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_layout);
		mContext = this;
		mUserId = getIntent().getStringExtra("userid");
		setTitleContent(R.drawable.back, 0, R.string.fans);
		mLeftBtn.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		// The adapter is given mHandler as well, so any message codes it sends back land in the
		// handler below.
		mAdapter = new FansAdatpter(mContext, mFansList, mHandler);
		listView.setAdapter(mAdapter);
		getFans();
	}

	private void getFans() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				try {
					// Posted from the worker thread; the dialog itself is shown when the main
					// thread handles the message.
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getString(R.string.getting_fans));
					FansInfo fans = JalrezaCommon.getJalrezaInfo().getFansList(mUserId);
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					// A null reply or a null item list posts nothing, so the screen keeps whatever
					// rows it already had.
					if (fans != null && fans.fansInfoItems != null) {
						JalrezaCommon.sendMsg(mHandler, MSG_SHOW_LISTVIEW_DATA, fans.fansInfoItems);
					}
				} catch (JalrezaException e) {
					e.printStackTrace();
					// The exception's status code is a string resource id, resolved here into the
					// text that gets shown.
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there;
	 * this is why list and view changes go through it.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LISTVIEW_DATA:
				// Clearing first makes each fetch replace the rows instead of appending to them.
				mFansList.clear();
				mFansList.addAll((List<FansInfoItem>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			default:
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
