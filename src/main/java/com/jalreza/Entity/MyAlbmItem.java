/*
 * Holds one album entry parsed from a JSON string: share id, text, time, user id and optional
 * picture strings. Any exception during parsing is printed and leaves the remaining fields at
 * their defaults.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyAlbmItem implements Serializable {
	private static final long serialVersionUID = 1L;
	 
	public long createTime;
	public String share_id;//整型
  public String userID;
  public String content;
  public List<String> picList;
  
  
	public MyAlbmItem() {
		super();
	}
	public MyAlbmItem(long createTime) {
		super();
		this.createTime = createTime;
	}
	public MyAlbmItem(String reqString) {
		try {
			init(new JSONObject(reqString));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init(JSONObject json) throws JSONException {
		// share_id is kept as a string; the required keys are read before pics, so a missing one
		// leaves picList null.
		share_id = json.getString("share_id");
	  content = json.getString("content");
	  createTime = json.getLong("createTime");
	  userID = json.getString("userID");
	  JSONArray jsonArray = null;
	  if(!json.isNull("pics")){
		jsonArray = json.getJSONArray("pics");
		// An empty pics array leaves picList null, not empty.
		if (jsonArray != null && jsonArray.length() > 0) {
			picList = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				picList.add(jsonArray.getString(i));
			}
		}
	  }	
	}

}
