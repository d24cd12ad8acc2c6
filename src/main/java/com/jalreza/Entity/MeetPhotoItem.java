/*
 * Describes one photo in a meet listing, with JSON keys mapped by fastjson JSONField names; pic
 * holds a nested Pic object.
 */
package com.jalreza.Entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MeetPhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "uid")
	public int uid;
	
	@JSONField(name = "ismyphoto")
	public int ismyphoto;
	
	@JSONField(name = "pic")
	public Pic pic;

	@JSONField(name = "photo_id")
	public int photo_id;

	@JSONField(name = "party_photo_id")
	public int party_photo_id;
	
	@JSONField(name = "party_id")
	public int party_id;
	
	@JSONField(name = "createtime")
	public long createtime;
	
	@JSONField(name = "isfavorite")
	public int isfavorite;
	
	@JSONField(name = "comment_count")
	public int comment_count;
	
	/**
	 * height and width carry no JSONField name and default to 0 until assigned.
	 */
	public int height = 0;
	
	public int width = 0;
}
