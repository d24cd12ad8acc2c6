/*
 * Carries one chat message between the network, local storage and the chat screens. fastjson fills
 * it through the no-argument constructor and the getter/setter pairs. equals and hashCode identify
 * a message by sender, receiver and send time, so a copy whose sendState or readState later
 * changes still matches the same message in lists and sets.
 */
package com.jalreza.Entity;

/**
 * A chat message (fastjson bean). type: MessageType; sendState: 0 failed, 1 sent or downloaded,
 * 2 sending, 4 voice not downloaded yet. Times are in milliseconds.
 */
public class MessageInfo extends SNSMessage {
	private static final long serialVersionUID = 4823475019572839L;

	public String fromId;
	public String toId;
	public String sessionId;
	public String content;
	public long pullTime;
	public long sendTime;
	public int voiceTime;
	public int readState;
	public int sendState;
	public int type;

	public MessageInfo() {
	}

	public MessageInfo(String content, int sendState) {
		// Every other field keeps its Java default (null ids, zero times, type 0), so the caller
		// sets them before storing or sending.
		this.content = content;
		this.sendState = sendState;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getPullTime() {
		return pullTime;
	}

	public void setPullTime(long pullTime) {
		this.pullTime = pullTime;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * One message is one sender, receiver and send time (as in MessageTable's key).
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MessageInfo)) {
			return false;
		}
		MessageInfo m = (MessageInfo) o;
		// String.valueOf turns a null id into "null", so two messages with null ids compare equal
		// instead of throwing; content, type and states play no part.
		return sendTime == m.sendTime && String.valueOf(fromId).equals(String.valueOf(m.fromId))
				&& String.valueOf(toId).equals(String.valueOf(m.toId));
	}

	@Override
	public int hashCode() {
		// Folds the high and low halves of sendTime the way Long.hashCode does and adds 31 times
		// the sender's hash. toId is left out, which is allowed because equal messages also share
		// fromId and sendTime. Example: two messages from the same sender at the same sendTime to
		// different receivers share a hash but are not equal.
		return (int) (sendTime ^ (sendTime >>> 32)) + 31 * String.valueOf(fromId).hashCode();
	}
}
