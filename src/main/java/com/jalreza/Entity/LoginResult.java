/*
 * Wraps a login response: it reads the state block and builds a Login from data only when that
 * state's code is 0.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class LoginResult implements Serializable {
	private static final long serialVersionUID = 113454353454L;
	public ReturnStatus mState;	
	public Login mLogin;	
	public LoginResult() {};
		
	public LoginResult(JSONObject json, String key) { 
		init(json, key);
	};
	
	private void init(JSONObject json, String key) { 
		try {
			if (!json.isNull("state")) {
				JSONObject childJson = json.getJSONObject("state");
				if(childJson!=null&&!childJson.equals("")&&!childJson.equals("null")){
					mState = new ReturnStatus(childJson);
					
					if (mState.code == 0 && !json.isNull("data")){
						// 空值检查
						JSONObject jsonChild = json.getJSONObject("data");
						if(jsonChild!=null&&!jsonChild.equals("")&&!jsonChild.equals("null")){
							// Login is built with isReaderNumber false, and key selects the field
							// read as userID; a JSONException here leaves mLogin null.
							mLogin = new Login(json.getJSONObject("data"), false, key);
						}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	};
}
