/*
 * Parses a charity response into item objects, a ReturnStatus and a PageInfo, reading "data",
 * "state" and "pageInfo" in that order.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Charity implements Serializable{
	private static final long serialVersionUID = 1L;

	public ReturnStatus mState;
	public PageInfo mPageInfo;
	public List<CharityItem> charityList;

	public Charity(){

	}
	public Charity(String reqString){
		try{
	    	JSONObject jsonObj = new JSONObject(reqString);
	    	init(jsonObj);
		}catch(JSONException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * A JSONException while reading data ends init, so state and page info stay null. An absent or
	 * null "data" key leaves charityList null rather than empty.
	 */
	public void init(JSONObject json) throws JSONException{
		if (!json.isNull("data")) {
            JSONArray array = json.getJSONArray("data");
            if (array != null) {
            	charityList = new ArrayList<CharityItem>();
                for (int i = 0; i < array.length(); i++) {
                	charityList.add(new CharityItem(array.getJSONObject(i)));
                }
            }
        }

		if (!json.isNull("state")) {
            JSONObject jsonObj = json
                    .getJSONObject("state");
			mState = new ReturnStatus(jsonObj);
        }

		if (!json.isNull("pageInfo")) {
            JSONObject jsonObj = json
                    .getJSONObject("pageInfo");
			mPageInfo = new PageInfo(jsonObj);
        }
	}
}
