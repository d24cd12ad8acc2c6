/*
 * Base class for notifiers. It keeps the SnsService it is built with and gets the system
 * NotificationManager from it once, so subclasses reach both through the getters.
 */
package com.jalreza.receiver;

import android.app.NotificationManager;
import android.app.Service;

import com.jalreza.service.SnsService;

public abstract class AbstractNotifiy implements Notifiy {
	private SnsService service;
	private NotificationManager notificationManager;

	public AbstractNotifiy(SnsService myService) {
		this.service = myService;
		this.notificationManager = (NotificationManager) myService.getSystemService(Service.NOTIFICATION_SERVICE);
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public SnsService getService() {
		return service;
	}

}
