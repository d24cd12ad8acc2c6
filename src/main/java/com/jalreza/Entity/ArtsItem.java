/*
 * Holds one article record and fills it either from the five-argument constructor or from a JSON
 * object whose keys are read in a fixed order.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class ArtsItem implements Serializable{
	private static final long serialVersionUID = 1L;

	public int artnews_id;
	public int artCategoryID;
	public String title;
	public String content;
	public long createTiime;
	public String pic;
	public String newsUrl;


	public ArtsItem(int artnews_id, int artCategoryID, String title,
			String content, long createTiime) {
		super();
		this.artnews_id = artnews_id;
		this.artCategoryID = artCategoryID;
		this.title = title;
		this.content = content;
		this.createTiime = createTiime;
	}

	public ArtsItem(){

	}

	/**
	 * A JSONException is only logged, so fields read before the failing key keep their values and
	 * later ones stay at defaults; a missing "pic" leaves pic and newsUrl unset but keeps the ids,
	 * title and content.
	 */
	public ArtsItem(JSONObject json){
		try {
			init(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject json) throws JSONException {
		artnews_id = json.getInt("artnews_id");

		artCategoryID = json.getInt("artCategoryID");

		title = json.getString("title");

		content = json.getString("content");

		// The JSON key is "createTime" even though the field is spelled createTiime.
		createTiime = json.getLong("createTime");

		pic = json.getString("pic");

		newsUrl = json.getString("newsUrl");

	}
}
