/*
 * Converts a shared place to and from JSON text with fastjson, which maps the three string
 * properties through the getter and setter pairs. The public no-argument constructor is what lets
 * parseObject build the bean. The two getInfo overloads are inverses: one reads a message's
 * content into a MapInfo, the other writes a MapInfo back to text.
 */
package com.jalreza.Entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A place sent in a chat (type 4): {"addr":..,"lat":..,"lon":..}, all strings.
 */
public class MapInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String addr;
	private String lat;
	private String lon;

	public MapInfo() {
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	/**
	 * Returns null when the text cannot be parsed.
	 */
	public static MapInfo getInfo(String json) {
		MapInfo info = null;
		try {
			// Any exception, including malformed text, is printed and leaves info null, so callers
			// must check the result before reading addr, lat or lon.
			info = JSONObject.parseObject(json, MapInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public static String getInfo(MapInfo info) {
		// Serializes through the getters; with fastjson's default settings a null field is left
		// out of the text rather than written as null.
		return JSONObject.toJSONString(info);
	}
}
