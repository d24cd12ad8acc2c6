package com.jalreza;

public final class Manifest {
	public static final class permission {
		/**
		 * The name is built by concatenation and equals "com.jalreza.permission.MAPS_RECEIVE".
		 */
		public static final String MAPS_RECEIVE = "com.jalreza."
				+ "permission.MAPS_RECEIVE";
	}
}
