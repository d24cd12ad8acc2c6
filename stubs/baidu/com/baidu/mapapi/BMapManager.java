// Stand-in for the Baidu map SDK (not available here): the members the app calls. There is no
// map engine or key check; the calls succeed.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	/**
	 * Never calls the listener, unlike Baidu's key check.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
