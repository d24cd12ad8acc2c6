/*
 * Holds three wallet amounts parsed from a JSON object. Each key is read as a string and converted
 * with Float.parseFloat; an absent or null key leaves that amount at 0.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** 钱包对象
 */
public class Wallet implements Serializable{

	private static final long serialVersionUID = 126564654645L;

	public float walletAvailableAmount; 
	public float walletFreezeAmount;
	public float walletWithdrawAmount;

	public Wallet() {
	}

	public Wallet(JSONObject json) {
		try {
			if (!json.isNull("walletAvailableAmount")) {
				walletAvailableAmount = Float.parseFloat(json.getString("walletAvailableAmount"));
			}
			if (!json.isNull("walletFreezeAmount")) {
				walletFreezeAmount = Float.parseFloat(json.getString("walletFreezeAmount"));
			}
			if (!json.isNull("walletWithdrawAmount")) {
				walletWithdrawAmount = Float.parseFloat(json.getString("walletWithdrawAmount"));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
