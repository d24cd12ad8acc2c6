/*
 * Holds one conversation entry keyed by fromId: two sessions are equal exactly when their fromId
 * values are equal or both null, whatever their other fields hold, so hash-based sets and maps
 * keep one entry per fromId.
 */
package com.jalreza.Entity;

import java.io.Serializable;

public class Session implements Serializable{
	
	private static final long serialVersionUID = 5389219102904727377L;
	private String loginId;
	private String fromId;
	private int listType;
	private int unreadCount;
	private long sendTime;
	
	public Session() {
		super();
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Session other = (Session) obj;
		if (fromId == null) {
			if (other.fromId != null)
				return false;
		} else if (!fromId.equals(other.fromId))
			return false;
		return true;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fromId == null) ? 0 : fromId.hashCode());
		result = prime * result;
		return result;
	}


	public String getLoginId() {
		return loginId;
	}


	public String getFromId() {
		return fromId;
	}


	public int getUnreadNum() {
		return unreadCount;
	}


	public int getListType() {
		return listType;
	}


	public long getSendTime() {
		return sendTime;
	}


	public void setFromId(String fromId) {
		this.fromId = fromId;
	}


	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}


	public void setUnreadNum(int unreadCount) {
		this.unreadCount = unreadCount;
	}


	public void setListType(int listType) {
		this.listType = listType;
	}


	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	
}
