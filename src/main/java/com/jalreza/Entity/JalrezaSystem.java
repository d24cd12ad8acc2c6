/*
 * Maps one JSON object with optional id, name and apiurl strings onto a serializable record, and
 * builds a list of such records from a JSON array; parse errors are printed, not thrown.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JalrezaSystem implements Serializable {
	private static final long serialVersionUID = 148674354545L;

	// 模块名
	public String name;
	// 模块ID
	public String id;
	// 模块URL
	public String apiurl;

	public JalrezaSystem() {
		super();
	}

	public JalrezaSystem(JSONObject json) {
		try {
			// A key that is absent or JSON null is skipped, so its field stays null.
			if (!json.isNull("id")) {
				id = json.getString("id");
			}
			if (!json.isNull("name")) {
				name = json.getString("name");
			}
			if (!json.isNull("apiurl")) {
				apiurl = json.getString("apiurl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not a partial list, if any array element is not a JSON object.
	 */
	public static List<JalrezaSystem> constructSystemList(JSONArray jsonArray) {
		try {
			List<JalrezaSystem> list = new ArrayList<JalrezaSystem>();
			int count = jsonArray.length();
			for (int index = 0; index < count; index++) {
				list.add(new JalrezaSystem(jsonArray.getJSONObject(index)));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
