/*
 * Holds a title, text, picture and time. It parses with org.json but serialises with fastjson, and
 * unlike the other entity classes here it is not Serializable.
 */
package com.jalreza.Entity;

import org.json.JSONObject;

public class Content {

	public String title;
	public String content;
	public String pic;
	public long createTime;

	public Content() {

	}

	public Content(String title, String content, String pic, long createTime) {
		super();
		this.title = title;
		this.content = content;
		this.pic = pic;
		this.createTime = createTime;
	}

	public static Content getInfo(String json) {
		Content info = null;
		try {
			// Malformed input throws here and is caught below.
			JSONObject obj = new JSONObject(json);
			if (obj == null || obj.equals("null") || obj.equals("null")) {
				return info;
			}
			info = new Content();
			info.title = obj.getString("title");

			info.content = obj.getString("content");

			info.pic = obj.getString("pic");

			info.createTime = obj.getLong("createTime");

		} catch (Exception e) {
			e.printStackTrace();
			// Discards a partly filled object, so a string lacking "pic" yields null even though
			// the title and content were read.
			info = null;
		}
		return info;
	}

	public static String getInfo(Content info) {
		return com.alibaba.fastjson.JSONObject.toJSON(info).toString();
	}

}
