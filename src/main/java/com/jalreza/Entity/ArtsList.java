/*
 * Parses a response string into category entries from "data" and a ReturnStatus from "state", with
 * JSON errors logged rather than thrown.
 */
package com.jalreza.Entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArtsList implements Serializable{

	private static final long serialVersionUID = 1L;
	public List<ArtsType> artsLst;
	public ReturnStatus mState;


	public ArtsList(){

	}

	public ArtsList(String reqString){
		try {
			JSONObject json = new JSONObject(reqString);
			init(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject json) throws JSONException {
		// isNull is true both for an absent key and for an explicit JSON null, so either case
		// leaves artsLst null rather than empty.
		if (!json.isNull("data")) {
			JSONArray childJson = json.getJSONArray("data");
            if (childJson != null && !childJson.equals("")
                    && !childJson.equals("null")) {
                artsLst = new ArrayList<ArtsType>();
                for (int i = 0; i < childJson.length(); i++) {
                	// An element that is not an object throws out of init, so artsLst keeps the
                	// entries added so far and "state" is never read.
                	artsLst.add(new ArtsType(childJson
                            .getJSONObject(i)));
                }
            }
		}

		if (!json.isNull("state")) {
            JSONObject jsonObj = json
                    .getJSONObject("state");
            if (jsonObj != null && !jsonObj.equals("")
                    && !jsonObj.equals("null")) {
                mState = new ReturnStatus(jsonObj);
            }
        }
	}
}
