/*
 * Both outcomes do nothing by default, so a subclass overrides only what it needs.
 */
package com.jalreza.global;

/**
 * Result of a VoiceTask download; subclasses override and call super.
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
