/*
 * Holds one posted comment with its sender and optional receiver, filled from JSON or from the
 * full constructor.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class CommentUser implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String userID;
	public String toUserID;
	public String content;
	public long createTime;
	public String share_id;
	public String userID_name;
	public String toUserID_name;

	public CommentUser(int id, String userID, String toUserID, String content,
			long createTime, String share_id, String userID_name,
			String toUserID_name) {
		super();
		this.id = id;
		this.userID = userID;
		this.toUserID = toUserID;
		this.content = content;
		this.createTime = createTime;
		this.share_id = share_id;
		this.userID_name = userID_name;
		this.toUserID_name = toUserID_name;
	}

	public CommentUser() {
		
	}
	
	public CommentUser(JSONObject json) {
		
		initCompent(json);
	}
	
	/**
	 * id, userID, createTime, share_id and userID_name are required, and the first one missing
	 * ends parsing. toUserID, content and toUserID_name are read only when present and not null. A
	 * missing share_id leaves share_id, userID_name and toUserID_name unset while id, userID and
	 * content keep their values.
	 */
	private void initCompent(JSONObject json) {
		try {
			id = json.getInt("id");
			userID = json.getString("userID");
			if (!json.isNull("toUserID")) {
				
				toUserID = json.getString("toUserID");
			}
			
			if (!json.isNull("content")) {
				content = json.getString("content");
			}			
			createTime = json.getLong("createTime");
			share_id = json.getString("share_id");
			userID_name = json.getString("userID_name");
			if (!json.isNull("toUserID_name")) {
				toUserID_name = json.getString("toUserID_name");
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
