/*
 * Holds one charity record, filled from JSON by the one-argument constructor.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class CharityItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public int uid;
	public String title;
	public String content;
	public String pic;
	public String newsUrl;
	public int hasDonation;
	public long startTime;
	public long endTime;
	public long createTime;
	public int isValid;

	public CharityItem(){

	}

	public CharityItem(JSONObject json){
		init(json);
	}

	private void init(JSONObject json){
		try {
				// Keys are read in this order, and the first missing or mistyped one ends parsing;
				// a missing "startTime" leaves the times, isValid, pic and newsUrl unset while
				// title, content and hasDonation keep their values.
				uid = json.getInt("charity_id");

				title = json.getString("title");

				content = json.getString("content");

				hasDonation = json.getInt("hasDonation");


				startTime = json.getLong("startTime");

				endTime = json.getLong("endTime");

				createTime = json.getLong("createTime");

				isValid = json.getInt("isValid");

				pic = json.getString("pic");

				newsUrl = json.getString("newsUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
