/*
 * Parses an album response whose data object maps day labels to arrays of entries, building one
 * DayMoving per label, plus state and pageInfo. A JSONException stops parsing and is only printed.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MyAlbum implements Serializable {

	private static final long serialVersionUID = 1L;
	public ReturnStatus status;
	public PageInfo pageInfo;
	public List<DayMoving> childList;

	public MyAlbum() {
		super();
	}

	public MyAlbum(String reString) {

		try {
			JSONObject parentObj = new JSONObject(reString);
			if (!parentObj.isNull("data")) {

				childList = new ArrayList<DayMoving>();
				JSONObject childJson = parentObj.getJSONObject("data");
				Iterator<?> it = childJson.keys();
				List<String> keyArray = new ArrayList<String>();
				while (it.hasNext()) {
					keyArray.add(it.next().toString());
				}
				if (keyArray != null) {
					int size = keyArray.size();
					if (size > 0) {
						// Keys are sorted as strings and walked from the end, so childList runs in
						// descending order: keys "01", "02", "10" yield "10", "02", "01".
						Collections.sort(keyArray);
						String key = null;
						for (int i = size - 1; i >= 0; --i) {
							key = keyArray.get(i);
							// Each value must be an array; a non-array value throws and leaves
							// state and pageInfo unset.
							childList.add(new DayMoving(childJson
									.getJSONArray(key), key));
						}
					}
				}

			}
			if (!parentObj.isNull("state")) {
				status = new ReturnStatus(parentObj.getJSONObject("state"));
			}
			if (!parentObj.isNull("pageInfo")) {
				pageInfo = new PageInfo(parentObj.getJSONObject("pageInfo"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
