// Stand-in for the Baidu location SDK (not available here): the members the app calls.
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;

	/**
	 * Package-private here, whereas the real BDLocation has a public no-argument constructor.
	 */
	BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
