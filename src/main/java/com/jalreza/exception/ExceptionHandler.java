/*
 * The constructor reads the current default handler and skips past one of its own kind. The
 * Context argument is not kept. When there was no earlier handler, the exception is only logged.
 */
package com.jalreza.exception;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefault;

	public ExceptionHandler(Context context) {
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
		// MainActivity installs one per creation: hand on to the handler from before the first
		if (mDefault instanceof ExceptionHandler) {
			mDefault = ((ExceptionHandler) mDefault).mDefault;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("ExceptionHandler", "uncaught exception in " + thread.getName(), ex);
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}
