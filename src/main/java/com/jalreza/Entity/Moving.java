/*
 * Parses one user's moving feed: owner details and a list of MovingItem entries from data, plus
 * state and pageInfo. The string constructor hands the parsed object to init and only prints a
 * JSONException.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Moving implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userID;
	public String head;
	public String name;
	public String frontCover;
	
	public List<MovingItem> movingList;

	public ReturnStatus mState;
	
	public PageInfo mPageInfo;
	
	public Moving() {
		super();
	}

	public Moving(String reqString) {
		try {
			JSONObject jsonObj = new JSONObject(reqString);
			init(jsonObj);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public void init(JSONObject json) throws JSONException {
		if (!json.isNull("data")) {
			JSONObject data = json.getJSONObject("data");
			// The four owner fields are required; if one is missing, init throws before the list,
			// state and pageInfo are read.
			userID = data.getString("userID");
			head = data.getString("head");
			name = data.getString("name");
			frontCover = data.getString("frontCover");
			
			if(!data.isNull("list")){			
				JSONArray array = data.getJSONArray("list");				
				// An empty list gives an empty movingList, unlike MovingItem, where empty arrays
				// leave the lists null.
				if (array != null) {
					movingList = new ArrayList<MovingItem>();
					for (int i = 0; i < array.length(); i++) {
						movingList.add(new MovingItem(array.getJSONObject(i)));
					}
				}
			}
		}
		if (!json.isNull("state")) {
			mState = new ReturnStatus(json.getJSONObject("state"));
		}
		if (!json.isNull("pageInfo")) {
			mPageInfo = new PageInfo(json.getJSONObject("pageInfo"));
		}
	}
}
