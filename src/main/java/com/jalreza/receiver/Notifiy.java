/*
 * Callback contract for showing a notification for one SNSMessage.
 */
package com.jalreza.receiver;

import com.jalreza.Entity.SNSMessage;

public interface Notifiy {
	public abstract void notifiy(SNSMessage message);
}
