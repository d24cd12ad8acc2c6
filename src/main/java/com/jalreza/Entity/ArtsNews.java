/*
 * Parses a news response into article items, a ReturnStatus and a PageInfo, reading "data",
 * "state" and "pageInfo" in that order.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArtsNews implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<ArtsItem> artsList;	
	public ReturnStatus mState;
	public PageInfo mPageInfo;
		
	public ArtsNews(){	
	}
	public ArtsNews(String reqString){	
		try{
	    	JSONObject jsonObj = new JSONObject(reqString);
	    	init(jsonObj);
		}catch(JSONException ex){
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Public, so it can also fill an existing instance. A JSONException from one section stops the
	 * later sections. Each ArtsItem handles its own field errors, so one bad field inside an item
	 * does not abort the list.
	 */
	public void init(JSONObject json) throws JSONException{		
		if (!json.isNull("data")) {			
            JSONArray array = json.getJSONArray("data");
            if (array != null) {
                artsList = new ArrayList<ArtsItem>();
                for (int i = 0; i < array.length(); i++) {
                	artsList.add(new ArtsItem(array.getJSONObject(i)));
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
