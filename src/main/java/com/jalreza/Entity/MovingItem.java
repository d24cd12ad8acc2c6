/*
 * Holds one moving post read from JSON: text, picture strings, and comment and zan lists of
 * CommentUser. init reads keys in order and only prints a JSONException, so a missing required key
 * leaves every later field at its default.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MovingItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int share_id;
	public String content;
	public List<String> picList;
	public long createTime;
	public String userID;
	public String name;
	public String head;

	public List<CommentUser> commentList;
	public List<CommentUser> zanList;
	
	public MovingItem(int share_id , String content, List<String> picList, long createTime,String userID, String name, String head, List<CommentUser>commentList, List<CommentUser>zanList){
		super();
		this.share_id = share_id;
		this.content = content;
		this.picList = picList;
		this.createTime = createTime;
		this.userID = userID;
		this.name = name;
		this.head = head;
		this.commentList = commentList;
		this.zanList = zanList;
	}

	public MovingItem() {
		super();
	}

	public MovingItem(JSONObject json) {
		init(json);
	}


	public void init(JSONObject json) {
		try {
			// share_id, content, createTime, userID, name and head are required; pics, comment and
			// zan are optional.
			share_id = json.getInt("share_id");
			content = json.getString("content");
			
			if(!json.isNull("pics")){
				JSONArray jsonArray = json.getJSONArray("pics");
				// An absent, null or empty pics array leaves picList null rather than empty, so
				// readers have to check for null.
				if (jsonArray != null && jsonArray.length() > 0) {
					picList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						picList.add(jsonArray.getString(i));
					}
				}
			}
			
			// Because pics is read before createTime, a malformed pics entry also leaves
			// createTime through zanList unset.
			createTime = json.getLong("createTime");
			userID = json.getString("userID");
			name = json.getString("name");
			head = json.getString("head");
		
			if(!json.isNull("comment")){				
				JSONArray jsonArray = json.getJSONArray("comment");
				if (jsonArray != null && jsonArray.length() > 0) {
					commentList = new ArrayList<CommentUser>();
					for (int i = 0; i < jsonArray.length(); i++) {
						commentList.add(new CommentUser(jsonArray.getJSONObject(i)));
					}
				}
			}
			
			if(!json.isNull("zan")){
				
				JSONArray jsonArray = json.getJSONArray("zan");
				// CommentUser parses each element; a non-object element throws and ends init with
				// the rest of zan unread.
				if (jsonArray != null && jsonArray.length() > 0) {
					zanList = new ArrayList<CommentUser>();
					for (int i = 0; i < jsonArray.length(); i++) {
						zanList.add(new CommentUser(jsonArray.getJSONObject(i)));
					}					
				}
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
