/*
 * Holds a user card and converts it to and from a JSON string through fastjson rather than
 * org.json.
 */
package com.jalreza.Entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Card implements Serializable{

	private static final long serialVersionUID = 1L;

	public String userID;

	public String head;

	public String name;

	public String sign;

	public Card(String userID,String head, String name, String sign) {
		super();
		this.userID = userID;
		this.head = head;
		this.name = name;
		this.sign = sign;
	}

	public Card(){	
		
	}
	
	public static  Card getInfo(String json){
		Card info = null;
		try {
			// Any parse failure is logged and null is returned, so callers must check for null.
			info = JSONObject.parseObject(json,Card.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public static String getInfo(Card card){
		 // Serialises through fastjson's object conversion, and exceptions are not caught here.
		 return JSONObject.toJSON(card).toString();
	}
	
}
