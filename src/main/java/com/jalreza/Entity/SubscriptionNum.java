/*
 * Parses a reply listing followed accounts into items, status and paging. isPublic is passed to
 * every item and decides whether each item also reads its public-account keys.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共信息和好友信息实体
 */
@SuppressWarnings("serial")
public class SubscriptionNum implements Serializable {
	private static final long serialVersionUID = 1L;
	public ReturnStatus mState;// 状态
	public PageInfo mPageInfo;// 分页
	public List<SubscriptionNumItem> subscriptionNumItems;// 关注列表

	public SubscriptionNum(String reqString, boolean isPublic) {
		try {
			JSONObject jsonObj = new JSONObject(reqString);
			init(jsonObj, isPublic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parts are read in the order data, state, pageInfo; an error inside data is thrown to the
	 * constructor, which prints it and leaves state and pageInfo null.
	 */
	public void init(JSONObject json, boolean isPublic) throws JSONException {
		if (!json.isNull("data")) {
			JSONArray array = json.getJSONArray("data");
			if (array != null) {
				subscriptionNumItems = new ArrayList<SubscriptionNumItem>();
				for (int i = 0; i < array.length(); i++) {
					SubscriptionNumItem item = new SubscriptionNumItem(array.getJSONObject(i), isPublic);
					subscriptionNumItems.add(item);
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
