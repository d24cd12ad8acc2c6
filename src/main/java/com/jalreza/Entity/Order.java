/*
 * Parses an order response, reading the data block only when state is present and its code is 0. A
 * missing or mistyped data key throws out of init, so fields assigned before it stay set and later
 * ones keep their defaults; the constructor prints the exception.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 订单信息实体 
 */
@SuppressWarnings("serial")
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 状态 */
	public ReturnStatus status;
	// 返回码
	public int respCode;
	// 商品类型
	public int transType;
	// 订单号
	public String tn;
	// 签名
	public String signature;
	// 签名方法
	public String signMethod;
	// 字符集编码
	public String charset;
	// 版本号
	public String version;

	public Order() {
		super();
	}

	public Order(String reqString) {
		try {
			JSONObject json = new JSONObject(reqString);
			init(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject json) throws JSONException {
		if (!json.isNull("state")) {
			status = new ReturnStatus(json.getJSONObject("state"));
			// A nonzero code still sets status but leaves every order field at its default.
			if (status.code == 0) {
				if (!json.isNull("data")) {
					JSONObject junionData = json.getJSONObject("data");
					if (junionData != null) {
						respCode = junionData.getInt("respCode");
						tn = junionData.getString("tn");
						signMethod= junionData.getString("signMethod");
						transType= junionData.getInt("transType");
						charset= junionData.getString("charset");
						signature= junionData.getString("signature");
						version= junionData.getString("version");
					}
				}
			}
		}
	}
}
