/*
 * Holds one comment and, when the JSON carries an "infor" object, the commenter's UserDetail built
 * from it.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class CommentItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public int uid;
	public int type;
	public int newsID;
	public String userID;
	public String context;
	public long createTime;
	public UserDetail userDetail;

	public CommentItem(){

	}

	public CommentItem(JSONObject json){
		try {
			init(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject json) throws JSONException{
		uid = json.getInt("uid");

		type = json.getInt("type");

		newsID = json.getInt("newsID");

		userID = json.getString("userID");

		context = json.getString("context");

		createTime = json.getLong("createTime");

		// An absent or null "infor" leaves userDetail null; the six plain fields must all be
		// present, or parsing stops before this point.
		if(!json.isNull("infor")){
			JSONObject childJson = json.getJSONObject("infor");
			userDetail = new UserDetail(childJson,null,false);
		}
	}
}
