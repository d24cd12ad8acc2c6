/*
 * Parses a response string into its data list, status and paging parts; a malformed string is
 * printed and leaves all three fields null.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCharity implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public ReturnStatus mState;//错误信息
	public PageInfo mPageInfo;//分页详细
	public List<MyCharitItem> charityList;//我要公益内容列表
	
	public MyCharity() {
		super();
	}

	public MyCharity(String reqString) {
		try {
			JSONObject jsonObj = new JSONObject(reqString);
			init(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each part is filled only when its key is present and not JSON null; a non-object element in
	 * data throws out before state and pageInfo are read, leaving charityList partly filled, and
	 * the constructor prints the exception.
	 */
	public void init(JSONObject json) throws JSONException {
		if(!json.isNull("data")){
			JSONArray array = json.getJSONArray("data");
			if (array != null) {
				charityList = new ArrayList<MyCharitItem>();
				for (int i = 0; i < array.length(); i++) {
					MyCharitItem item = new MyCharitItem(array.getJSONObject(i));
					charityList.add(item);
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
