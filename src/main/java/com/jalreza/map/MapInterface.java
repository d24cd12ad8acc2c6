/*
 * Callback for a location result together with its text, or for failure.
 */
package com.jalreza.map;

import android.location.Location;

public interface MapInterface {
	public void onComplete(Location loc,String result);
	public void onError();
}
