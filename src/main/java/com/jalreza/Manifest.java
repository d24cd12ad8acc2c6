/*
 * Declares the app's custom maps-receive permission name as a string constant.
 */
package com.jalreza;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.jalreza.permission.MAPS_RECEIVE";
	}
}
