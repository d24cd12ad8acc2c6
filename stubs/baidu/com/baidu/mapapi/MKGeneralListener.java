// Stand-in for the Baidu map SDK (not available here): the members the app calls.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
