/*
 * Reads an "isHave" flag and a return status from a response string; a null string leaves data at
 * 0 and status null.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class IsNewData implements Serializable{
	private static final long serialVersionUID = 1L;
	public ReturnStatus status;
	public int data;
	
	public IsNewData(){super();}
	public IsNewData(String reqString){
		if(reqString != null){
			try {
				init(new JSONObject(reqString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void init(JSONObject json) throws JSONException {
		if(!json.isNull("data")){
			data = json.getJSONObject("data").getInt("isHave");
		}
		// "state" is read after data, so if it is absent the exception leaves data set but status
		// null.
		status = new ReturnStatus(json.getJSONObject("state"));
	}
	
}
