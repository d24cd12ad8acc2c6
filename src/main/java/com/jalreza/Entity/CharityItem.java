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

	/**
	 * Every key is required. The first missing key ends parsing, so pic and newsUrl, read last,
	 * are lost whenever an earlier key fails.
	 */
	private void init(JSONObject json){
		try {
				uid = (int) json.getInt("charity_id");

				title = (String) json.getString("title");

				content = (String) json.getString("content");

				hasDonation = (int) json.getInt("hasDonation");


				startTime = (long) json.getLong("startTime");

				endTime = (long) json.getLong("endTime");

				createTime = (long) json.getLong("createTime");

				isValid = (int) json.getInt("isValid");

				pic = (String) json.getString("pic");

				newsUrl = (String) json.getString("newsUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
