/*
 * Holds one system notice as fastjson parses it, through the no-argument constructor and the
 * private fields' getters and setters. The type decides how the notice is shown, and processed
 * records what the user did with a friend request.
 */
package com.jalreza.Entity;

/**
 * A system notice (fastjson bean). type 1-12 (2 = friend request); processed: 0 new, 1 accepted,
 * 2 refused; time in seconds.
 */
public class NotifiyVo extends SNSMessage {
	private static final long serialVersionUID = 7320956129384711L;

	private int type;
	private String content;
	private String userId;
	/**
	 * Seconds, unlike MessageInfo's millisecond times, so multiply by 1000 before comparing with
	 * System.currentTimeMillis or a message's sendTime.
	 */
	private long time;
	/**
	 * Starts at 0 (new) for a freshly built bean until a response or an accept/refuse sets it.
	 */
	private int processed;

	public NotifiyVo() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getProcessed() {
		return processed;
	}

	public void setProcessed(int processed) {
		this.processed = processed;
	}
}
