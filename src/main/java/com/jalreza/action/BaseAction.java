/*
 * Abstract base that keeps the Android Context for its subclasses.
 */
package com.jalreza.action;

import android.content.Context;

public abstract class BaseAction {

	protected Context context;

	public BaseAction(Context context) {
		this.context = context;
	}
}
