/*
 * Parses a JSON reply whose "data" array holds one object per checked phone, building one
 * CheckFriendsItem per element into checkFriendsList. A JSONException is printed and swallowed.
 * The list therefore stays null when "data" is missing or null, and may be partly filled if an
 * element fails midway.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the phone-contact check: which phones belong to users and friends.
 */
public class CheckFriends implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Null rather than empty when the reply has no "data", so callers must check for null before
	 * iterating.
	 */
	public List<CheckFriendsItem> checkFriendsList;

	public CheckFriends(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				checkFriendsList = new ArrayList<CheckFriendsItem>();
				for (int i = 0; i < array.length(); i++) {
					checkFriendsList.add(new CheckFriendsItem(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
