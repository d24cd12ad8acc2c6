/*
 * Holds one article category, filled directly or from JSON.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class ArtsType implements Serializable{

	private static final long serialVersionUID = 1L;


	public int uid;

	public String name;

	public ArtsType(int uid,String name) {
		super();
		this.uid = uid;
		this.name = name;
	}

	public ArtsType(){

	}

	public ArtsType(JSONObject json){
		init(json);
	}

	private void init(JSONObject json){
		try {
			// The id comes from "artcategory_id"; if that key is missing, the error is logged and
			// name is not read either.
			uid = json.getInt("artcategory_id");
			name = json.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
