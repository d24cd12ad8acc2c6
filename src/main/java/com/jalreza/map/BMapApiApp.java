package com.jalreza.map;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application. Tables and requests reach it through getInstance(); the map manager is made
 * by the first screen that locates.
 */
public class BMapApiApp extends Application {

	private static BMapApiApp mInstance;

	public BMapManager mBMapManager = null;

	public static BMapApiApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.e("BMapApiApp", "map network state " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.e("BMapApiApp", "map key check " + iError);
		}
	}
}
