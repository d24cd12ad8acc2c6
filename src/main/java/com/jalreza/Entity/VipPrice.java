/*
 * Parses a JSON response string into a money amount, an optional user id and a status. The
 * two-argument constructor builds a JSONObject and passes it to init, which reads "data" either as
 * an object holding uid and money or as a plain money string, depending on the flag.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class VipPrice implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String money;
	public String userID;
	public ReturnStatus status;
	
	public VipPrice() {
	}
	
	/** 
	 * 夺宝充值Constructor <br/>
	 * Creates a new instance. <br/>
	 *  
	 * @param reqString
	 * @param isReCharge<b>true </b>充值   <b>false </b>夺宝
	 */
	public VipPrice(String reqString, boolean isReCharge) {
		
		try {
			JSONObject jObj = new JSONObject(reqString);
			init(jObj, isReCharge);
		} catch (JSONException e) {
			// A malformed string or a missing key stops parsing at that point; fields assigned
			// before it keep their values and the rest stay null.
			e.printStackTrace();
		}
	}
	
	private void init(JSONObject jsonObj, boolean isReCharge) throws JSONException { 
		
		if(!jsonObj.isNull("data")) {
			if(isReCharge) {
				JSONObject json = jsonObj.getJSONObject("data");
				userID = json.getString("uid");
				money = json.getString("money");
			} else {
				money = jsonObj.getString("data");
			}
		}
			// The status is read whether or not "data" was present.
			if (!jsonObj.isNull("state")) {
				status = new ReturnStatus(jsonObj
						.getJSONObject("state"));
			}
		
	}

}
