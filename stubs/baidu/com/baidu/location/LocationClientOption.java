// Stand-in for the Baidu location SDK (not available here): the members the app calls. Only the
// scan span matters to the stand-in client; coordinates are the platform's, whatever type is set.
package com.baidu.location;

public class LocationClientOption {

	int mScanSpan;

	/**
	 * Ignored here; Baidu's SDK toggles GPS use.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/**
	 * Milliseconds between fixes; 0 reports once.
	 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
