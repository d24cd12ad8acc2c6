/*
 * Contract for receivers of one already parsed MessageInfo.
 */
package com.jalreza.receiver;

import com.jalreza.Entity.MessageInfo;

public interface PushMessage {
	public abstract void pushMessage(MessageInfo message);
}
