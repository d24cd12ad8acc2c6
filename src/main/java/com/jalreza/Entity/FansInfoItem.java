/*
 * Holds one fan entry read from a JSON object; a failed read is printed and the object keeps
 * whatever was set before it.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class FansInfoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String uid;
	public String fuid;
	public String markName;
	public String name;
	public String head;
	public String sign;
	public String sex;
	
	public FansInfoItem(JSONObject jsonObject, boolean isAdd){
		try {
			init(jsonObject, isAdd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every key is required and read in this order, so a missing "head", for example, leaves head,
	 * name, sign and sex null while id through markName are filled.
	 */
	private void init(JSONObject json, boolean isAdd) throws JSONException {
		id = json.getString("id");
		uid = json.getString("uid");
		fuid = json.getString("fuid");
		markName = json.getString("markName");
		head = json.getString("head");
		name = json.getString("name");
		sign = json.getString("sign");
		sex = json.getString("sex");
	}
}
