/*
 * Parses the status block of a server reply and, on success, picks optional extras from a data
 * object. It accepts either a full reply, taking code and errorMsg from its state child, or a
 * state object itself. data is looked up on the object passed in, so when callers pass a state
 * object, extras come only from a data key inside that object.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** Json解析结果 */
@SuppressWarnings("serial")
public class ReturnStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	// 错误码
	public int code;
	// 错误消息
	public String message;
	// 能添加好友数量
	public int id;
	// 版本号
	public String version;
	// 下载地址
	public String url;
	// 描述
	public String discription;
	// 公益图片
	public String photoUrl;
	// 是否签过到
	public String hasSign;
	// 图片URL
	public String frontCover;
	
	// 水平位置
	public int positon;

	/**
	 * Sets only code and message; every extra stays null or 0.
	 */
	public ReturnStatus(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public ReturnStatus() {
		super();
	}

	public ReturnStatus(String reqString) {
		try {
			JSONObject jsonObj = new JSONObject(reqString);
			init(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ReturnStatus(JSONObject json) {
		init(json);
	}

	private void init(JSONObject json) {
		try {
			JSONObject jsonChild = json;
			if (!json.isNull("state")) {
				jsonChild = json.getJSONObject("state");
			}
			// code and errorMsg are required: if code is missing nothing is set, and if only
			// errorMsg is missing code stays set but no extras are read.
			code = jsonChild.getInt("code");
			message = jsonChild.getString("errorMsg");

			// Extras are read only for code 0; each is optional, and an absent or null key leaves
			// its field unset. positon is not read here.
			if (code == 0) {
				if (!json.isNull("data")) {
					JSONObject data = json.getJSONObject("data");
					if (data != null) {
						// 能添加好友数量
						if (!data.isNull("id")) {
							id = data.getInt("id");
						}
						// 版本号
						if (!data.isNull("version")) {
							version = data.getString("version");
						}
						// 下载地址
						if (!data.isNull("url")) {
							url = data.getString("url");
						}
						// 描述
						if (!data.isNull("discription")) {
							discription = data.getString("discription");
						}
						if (!data.isNull("photoUrl")) {
							photoUrl = data.getString("photoUrl");
						}
						if (!data.isNull("hasSign")) {
							hasSign = data.getString("hasSign");
						}
						// Tab图片URL
						if (!data.isNull("frontCover")) {
							frontCover = data.getString("frontCover");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
