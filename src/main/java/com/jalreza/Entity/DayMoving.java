/*
 * Groups album entries under one day label, built either from ready values or from a JSON array
 * whose elements are each read as a string and parsed by MyAlbmItem.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DayMoving implements Serializable {
	
	public DayMoving(String dayTime, List<MyAlbmItem> albumsList) {
		super();
		this.daytime = dayTime;
		this.albumList = albumsList;
	}
	
	public DayMoving(){
		super();
	}
	public DayMoving(JSONArray jsonArray,String daytime){
		try {
			// A null array leaves both daytime and albumList null.
			if(jsonArray != null && !jsonArray.equals("")){
				this.daytime = daytime;
				albumList = new ArrayList<MyAlbmItem>();
				for(int i=0;i<jsonArray.length();i++)
					albumList.add(new MyAlbmItem(jsonArray.getString(i)));
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private static final long serialVersionUID = 1L;
	public String daytime;
	public List<MyAlbmItem> albumList;
}
