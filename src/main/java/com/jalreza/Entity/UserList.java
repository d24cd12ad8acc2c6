/*
 * Parses a contacts reply whose data object holds two optional arrays, subscription and friend,
 * into one mUserList, then reads status and paging. Subscription entries come first and are read
 * only when isExitsReaderNumber is true; friend entries are always built with that flag false and
 * the key name uid.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表和公告账号列表
 */
@SuppressWarnings("serial")
public class UserList implements Serializable {

	private static final long serialVersionUID = 1156435454541L;
	public ReturnStatus mState;// 状态
	public PageInfo mPageInfo;// 分页
	public List<Login> mUserList;// 用户列表

	public UserList() {
		super();
	}

	public UserList(String reString, boolean isExitsReaderNumber) {
		try {

			JSONObject jsonObj = new JSONObject(reString);
			// Created before data is read, so mUserList is non-null even when data is absent; it
			// stays null only when the reply string itself is malformed.
			mUserList = new ArrayList<Login>();
			if (!jsonObj.isNull("data")) {
				JSONObject jsonChild = jsonObj.getJSONObject("data");
				if (!jsonChild.isNull("subscription")) {
					if (isExitsReaderNumber) {
						JSONArray jsonArray = jsonChild.getJSONArray("subscription");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								mUserList.add(new Login(jsonArray.getJSONObject(i), isExitsReaderNumber, "uid"));
							}
						}
					}
				}
				if (!jsonChild.isNull("friend")) {
					JSONArray jsonArray = jsonChild.getJSONArray("friend");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							mUserList.add(new Login(jsonArray.getJSONObject(i), false, "uid"));
						}
					}
				}
			}
			// state and pageInfo are read after both arrays, so an error in either array leaves
			// them null.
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
