/*
 * Runs as a page hosted in a parent activity. A GET_MAP_DATA broadcast carrying filter extras
 * makes it fetch the first page of nearby users for the stored position on a worker thread.
 * Results reach the UI through mHandler, which draws MSG_SHOW_MAP itself and passes every other
 * code to mBaseHandler. Drawing scales the bounding box of all user positions onto the view, so
 * the outermost users land on its edges.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.SearchUserList;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

/**
 * "Map" page of the nearby screen (mContext is the parent). On "get_map_data" it loads the nearby
 * users with the filters and places one marker per user by position on a plain RelativeLayout
 * (no map renderer).
 */
public class MapPeopleActivity extends BaseActivity {
	public static final String GET_MAP_DATA = "get_map_data";
	private static final int MSG_SHOW_MAP = 3;

	private RelativeLayout mMapView;
	/**
	 * Each load replaces this list; showMarkers reads it on the UI thread.
	 */
	private List<Login> mUserList = new ArrayList<Login>();

	private String mInputGayType;
	private String mInputAge;
	private String mInputHeight;
	private String mInputWeight;

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast overwrites all four filters, so an extra left out of the intent sets
			// that filter to null.
			if (intent != null && GET_MAP_DATA.equals(intent.getAction())) {
				mInputGayType = intent.getStringExtra("gaytype");
				mInputAge = intent.getStringExtra("Age");
				mInputHeight = intent.getStringExtra("Height");
				mInputWeight = intent.getStringExtra("Weight");
				getUserList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is the parent, so the loading text, the marker views and the profile intents
		// all use the hosting activity.
		mContext = getParent();
		setContentView(R.layout.map_people);
		mMapView = (RelativeLayout) findViewById(R.id.mapview);
		IntentFilter filter = new IntentFilter();
		filter.addAction(GET_MAP_DATA);
		// Stays registered until onDestroy; nothing loads until a broadcast arrives.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void getUserList() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getResources().getString(R.string.add_more_loading));
					// Only page 1 is requested, so at most one page of users is drawn.
					SearchUserList users = JalrezaCommon.getJalrezaInfo().getNearyUserList(JalrezaCommon.getUserId(mContext),
							1, JalrezaCommon.getCurrentLng(mContext), JalrezaCommon.getCurrentLat(mContext), -1,
							mInputAge, mInputHeight, mInputWeight, mInputGayType);
					// A null result or null list becomes an empty list, which clears every marker.
					List<Login> list = new ArrayList<Login>();
					if (users != null && users.mUserList != null) {
						list.addAll(users.mUserList);
					}
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					JalrezaCommon.sendMsg(mHandler, MSG_SHOW_MAP, list);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure only closes the dialog and leaves the previous markers in
					// place.
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_MAP:
				mUserList = (List<Login>) msg.obj;
				showMarkers();
				break;
			default:
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	/** North is up: the users' lat/lng span is scaled onto the view. */
	private void showMarkers() {
		mMapView.removeAllViews();
		// The bounds start inverted so the first located user sets all four. Users without local
		// are skipped here and again when placing.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (Login user : mUserList) {
			if (user.local != null) {
				minLat = Math.min(minLat, user.local.lat);
				maxLat = Math.max(maxLat, user.local.lat);
				minLng = Math.min(minLng, user.local.lng);
				maxLng = Math.max(maxLng, user.local.lng);
			}
		}
		int markerSize = FeatureFunction.dip2px(mContext, 60);
		// Before layout the view reports 0, so the screen width and a square area are used
		// instead.
		int width = mMapView.getWidth() > 0 ? mMapView.getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = mMapView.getHeight() > 0 ? mMapView.getHeight() : width;
		for (final Login user : mUserList) {
			if (user.local == null) {
				continue;
			}
			TextView marker = new TextView(mContext);
			marker.setText(user.Name);
			marker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gcoding, 0, 0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(markerSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Example: longitudes span 116.0–116.2, width 1080, marker 180 px; a user at 116.1
			// gets (0.1/0.2)*900 = 450. A single distinct longitude centres the marker and avoids
			// dividing by zero.
			params.leftMargin = (int) (maxLng > minLng ? (user.local.lng - minLng) / (maxLng - minLng) * (width - markerSize) : (width - markerSize) / 2);
			// Latitude is flipped: the northernmost user gets topMargin 0 and the southernmost
			// gets height minus markerSize.
			params.topMargin = (int) (maxLat > minLat ? (maxLat - user.local.lat) / (maxLat - minLat) * (height - markerSize) : (height - markerSize) / 2);
			marker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ProfileDetailActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("userID", user.userID);
					startActivity(intent);
				}
			});
			mMapView.addView(marker, params);
		}
	}
}
