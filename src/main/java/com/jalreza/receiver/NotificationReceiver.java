/*
 * Declares three action names as public constants; onReceive is empty, so any broadcast received
 * here is ignored.
 */
package com.jalreza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NotificationReceiver extends BroadcastReceiver {
	public static final String ACTION_SHOW_NOTIFICATION = "cn.fengso.liaos.SHOW_NOTIFICATION";
	public static final String ACTION_NOTIFICATION_CLEARED = "cn.fengso.liaos.NOTIFICATION_CLEARED";
	public static final String ACTION_NOTIFICATION_SYSTEM = "cn.fengso.liaos.NOTIFICATION_CLICKED";
	public NotificationReceiver() {
	}
	public void onReceive(Context context, Intent intent) {
	}

}
