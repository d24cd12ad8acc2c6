/*
 * Parses a fan list response into FansInfoItem entries plus the state and pageInfo blocks. The
 * string constructor parses the text and hands it to init, and any JSONException stops parsing at
 * that point and is only printed.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FansInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<FansInfoItem> fansInfoItems;
	public ReturnStatus mState;
	public PageInfo mPageInfo;

	public FansInfo(String reqString, boolean isAddFirstCache) {
		try {
			JSONObject jsonObj = new JSONObject(reqString);
			init(jsonObj, isAddFirstCache);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}


	/**
	 * Blocks are read in the order data, state, pageInfo, so a non-object element in data throws
	 * before state or pageInfo are set; an absent or null key leaves its field null.
	 */
	public void init(JSONObject json, boolean isAddFirstCache) throws JSONException {
		if (!json.isNull("data")) {
			JSONArray jsonArray = json.getJSONArray("data");
			if (jsonArray != null) {
				fansInfoItems = new ArrayList<FansInfoItem>();
				for (int i = 0 ; i < jsonArray.length(); i++) {
					FansInfoItem fansInfo = new FansInfoItem(jsonArray.getJSONObject(i), isAddFirstCache);
					fansInfoItems.add(fansInfo);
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
