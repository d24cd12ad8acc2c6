/*
 * Runs in one of two modes chosen by the "show" extra. In pick mode it starts the location client
 * and waits for the first fix or a one-minute timeout. It then reverse-geocodes the fix on a
 * worker thread, and the right button returns the result. In show mode it geocodes the passed
 * coordinates straight away. Every UI change goes through mHandler, which both the location path
 * and the geocoder thread post to. mLat, mLng and mAddr hold the shared result.
 */
package com.jalreza;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalreza.Entity.MapInfo;
import com.jalreza.global.JalrezaCommon;

import java.util.List;
import java.util.Locale;

/**
 * "show"=false: locates me, shows the place and returns it as MapInfo "mapInfo".
 * "show"=true: shows the place at "lat"/"lng". The map is a plain text view (no renderer).
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {

	private static final int MSG_SHOW_ADDR = 1;
	private static final int MSG_LOCATION_ERROR = 21;

	private boolean mIsShow;
	private double mLat;
	private double mLng;
	private String mAddr;
	private TextView mAddrText;
	private TextView mMapView;
	private LocationClient mLocClient;

	private BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The client stops on the first callback and the pending timeout is cancelled, so only
			// one fix is used even though a 1000 ms scan span is set.
			mLocClient.stop();
			mHandler.removeMessages(MSG_LOCATION_ERROR);
			if (location == null) {
				mHandler.sendEmptyMessage(MSG_LOCATION_ERROR);
				return;
			}
			mLat = location.getLatitude();
			mLng = location.getLongitude();
			getAddress();
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_layout);
		mContext = this;
		mIsShow = getIntent().getBooleanExtra("show", false);
		mAddrText = (TextView) findViewById(R.id.addressOne);
		mMapView = (TextView) findViewById(R.id.bmapView);
		if (mIsShow) {
			setTitleContent(R.drawable.back, 0, R.string.check_location);
			// Missing extras give 0,0, which is still geocoded and shown.
			mLat = getIntent().getDoubleExtra("lat", 0);
			mLng = getIntent().getDoubleExtra("lng", 0);
			getAddress();
		} else {
			setTitleContent(R.drawable.back, R.drawable.ok_btn, R.string.current_position);
			mRightBtn.setOnClickListener(this);
			getLocation();
		}
		mLeftBtn.setOnClickListener(this);
	}

	private void getLocation() {
		showProgressDialog(getString(R.string.my_location_prompt));
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(mListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Coordinates come back in the bd09ll system and go to the geocoder and the returned
		// MapInfo unchanged.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// No fix within a minute: give up, as the nearby screen does.
		mHandler.sendEmptyMessageDelayed(MSG_LOCATION_ERROR, 60000);
	}

	/** Looks the place name up off the main thread; unknown_addr when there is none. */
	private void getAddress() {
		new Thread() {
			public void run() {
				String addr = null;
				try {
					List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(mLat, mLng, 1);
					if (list != null && list.size() > 0) {
						addr = list.get(0).getAddressLine(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty result list, an empty first line or a geocoder exception all end in the
				// unknown_addr text, so MSG_SHOW_ADDR always carries a non-null string.
				if (addr == null || addr.equals("")) {
					addr = mContext.getString(R.string.unknown_addr);
				}
				JalrezaCommon.sendMsg(mHandler, MSG_SHOW_ADDR, addr);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_ADDR:
				hideProgressDialog();
				// mAddr becomes non-null only here, and the right button needs it before it
				// returns anything.
				mAddr = (String) msg.obj;
				mAddrText.setText(mAddr);
				mMapView.setText("纬度: " + mLat + "\n经度: " + mLng);
				break;
			case MSG_LOCATION_ERROR:
				// Only pick mode creates mLocClient, and only pick mode schedules this message.
				mLocClient.stop();
				hideProgressDialog();
				Toast.makeText(mContext, R.string.location_error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dropping the pending timeout keeps the handler from reaching the client after the screen
		// is gone.
		mHandler.removeMessages(MSG_LOCATION_ERROR);
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(mListener);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Before any address arrives, whether still locating or after a timeout, the tap only
			// shows the error toast.
			if (mAddr == null) {
				Toast.makeText(mContext, R.string.location_error, Toast.LENGTH_LONG).show();
				break;
			}
			MapInfo info = new MapInfo();
			// Coordinates travel as strings in MapInfo, so 39.9 becomes "39.9".
			info.setLat(String.valueOf(mLat));
			info.setLon(String.valueOf(mLng));
			info.setAddr(mAddr);
			Intent data = new Intent();
			data.putExtra("mapInfo", info);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
