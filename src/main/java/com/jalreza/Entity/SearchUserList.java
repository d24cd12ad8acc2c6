/*
 * Parses a stranger-search reply into a user list, its status and paging. Each user is built from
 * one data element with the caller's isExitsReaderNumber flag and the key name uid, both passed on
 * to Login.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索陌生人结果实体
 */
@SuppressWarnings("serial")
public class SearchUserList implements Serializable {
	private static final long serialVersionUID = 1156435454541L;
	public ReturnStatus mState;// 状态
	public PageInfo mPageInfo;// 分页信息
	public List<Login> mUserList;// 用户列表

	public SearchUserList() {
		super();
	}

	public SearchUserList(String reString, boolean isExitsReaderNumber) {
		try {
			JSONObject jsonObj = new JSONObject(reString);
			// A data value that is not an array, or a non-object element, throws to the catch and
			// leaves state and pageInfo unread, with mUserList possibly partly filled.
			if (!jsonObj.isNull("data")) {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				if (jsonArray != null) {
					mUserList = new ArrayList<Login>();
					for (int i = 0; i < jsonArray.length(); i++) {
						mUserList.add(new Login(jsonArray.getJSONObject(i), isExitsReaderNumber, "uid"));
					}
				}
			}
			if (!jsonObj.isNull("state")) {
				mState = new ReturnStatus(jsonObj.getJSONObject("state"));
			}
			if (!jsonObj.isNull("pageInfo")) {
				mPageInfo = new PageInfo(jsonObj.getJSONObject("pageInfo"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
