/*
 * Parses a comment-list response into CommentItem objects, a ReturnStatus and a PageInfo from the
 * "data", "state" and "pageInfo" keys.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable{
	private static final long serialVersionUID = 1L;

	public ReturnStatus mState;
	public PageInfo mPageInfo;
	public List<CommentItem> commentList;

	public Comment(){

	}

	public Comment(String reqString){
		try{
	    	JSONObject jsonObj = new JSONObject(reqString);
	    	init(jsonObj);
		}catch(JSONException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Sections are read in order, and a JSONException in one leaves the later ones null. Because
	 * CommentItem logs its own errors, a malformed comment still yields an item rather than
	 * aborting the list.
	 */
	public void init(JSONObject json) throws JSONException{
		if(!json.isNull("data")){
			JSONArray jsonArray = json.getJSONArray("data");
			if(jsonArray != null){
				commentList = new ArrayList<CommentItem>();
				for(int  i = 0; i < jsonArray.length(); i++){
					commentList.add(new CommentItem(jsonArray.getJSONObject(i)));
				}
			}
		}

		if(!json.isNull("state")){
			mState = new ReturnStatus(json.getJSONObject("state"));
		}

		if (!json.isNull("pageInfo")) {
            JSONObject jsonObj = json
                    .getJSONObject("pageInfo");
			mPageInfo = new PageInfo(jsonObj);
        }
	}
}
