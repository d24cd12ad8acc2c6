/*
 * Stores a province, a city and a coordinate pair, with lat and lng staying 0 when absent or
 * unparsable.
 */
package com.jalreza.Entity;

import org.json.JSONObject;

import java.io.Serializable;

public class Local implements Serializable {
	private static final long serialVersionUID = 1L;
	public String province;
	public String city;
	public double lat=0;
	public double lng=0;
	public Local(){}
	public Local(JSONObject jsonObject){
		initCompent(jsonObject);
	}
	
	public Local(String province,String city,String lat,String lng){
		this.province=province;
		this.city=city;
		// lat is parsed first, so a bad lng keeps the parsed lat while a bad lat leaves both at 0;
		// any exception is ignored.
		try {
			this.lat=Double.parseDouble(lat);
			this.lng=Double.parseDouble(lng);
		} catch (Exception e) {
			
		}
		
	}

	private void initCompent(JSONObject jsonObject) {

		try {
			// province and city are required; a missing one skips the coordinate reads.
			province = jsonObject.getString("province");
			city = jsonObject.getString("city");
			if(!jsonObject.isNull("lat")){
				
				lat = jsonObject.getDouble("lat");
			}
			if(!jsonObject.isNull("lng")){
				lng = jsonObject.getDouble("lng");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
