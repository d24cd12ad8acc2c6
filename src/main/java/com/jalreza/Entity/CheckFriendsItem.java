/*
 * Holds one contact-check entry with its phone, type, friend flag and user id.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class CheckFriendsItem implements Serializable{

	private static final long serialVersionUID = 1L;

	public String phone;
	public int type;
	public int isfriend;
	public String userID;

	/**
	 * Sets only phone and type; the friend flag and user id are filled only by the JSON
	 * constructor.
	 */
	public CheckFriendsItem(String phone, int type) {
		super();
		this.phone = phone;
		this.type = type;
	}

	public CheckFriendsItem(){

	}

	public CheckFriendsItem(JSONObject json){
		init(json);
	}

	private void init(JSONObject json){
		try {
			// Reading stops at the first missing key and leaves later fields at their defaults.
			phone = json.getString("phone");
			type = json.getInt("type");
			isfriend = json.getInt("isfriend");
			userID = json.getString("userID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
