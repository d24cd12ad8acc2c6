/*
 * Parses a comment-post response into the posted comment from "data" and a ReturnStatus from
 * "state".
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class CommentResult implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public CommentUser mLogin;
	public ReturnStatus mState;

	public CommentResult() {
		
	}
	
	public CommentResult(JSONObject json) {
		
		init(json);
	}
	
	/**
	 * A JSONException is logged; if "data" fails to parse, "state" is never read and mState stays
	 * null.
	 */
	private void init(JSONObject json) {
		try {			
			// An absent or null "data" leaves mLogin null while "state" is still parsed.
			if (!json.isNull("data")) {
				JSONObject jsonChild = json.getJSONObject("data");
	            if (jsonChild != null && !jsonChild.equals("")
	                    && !jsonChild.equals("null")) {
	            	mLogin = new CommentUser(json.getJSONObject("data"));
	            }
	        }
			
			if (!json.isNull("state")) {
				JSONObject childJson = json.getJSONObject("state");
				if (childJson != null && !childJson.equals("")
						&& !childJson.equals("null")) {
					mState = new ReturnStatus(childJson);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
