/*
 * Contract for handlers that take one message as a raw string.
 */
package com.jalreza.receiver;

public interface NotifyMessage {
	public abstract void notifyMessage(String message);
}
