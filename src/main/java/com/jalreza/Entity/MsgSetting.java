/*
 * Holds message notification flags for a user, filled from arguments or from a JSON object.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class MsgSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	public int userId;
	public int newMessage; // 新消息通知 0:不接收 1:接收
	public int playVoice;// 声音提醒 0:不需要 1:需要
	public int photoUpdate;// 是否推荐自动更新相册 0:不需要 1:需要
	
	public MsgSetting(){
		super();
	};

	public MsgSetting(int userId, int newMessage, int playVoice, int photoUpdate) {
		this.userId = userId;
		this.newMessage = newMessage;
		this.playVoice = playVoice;
		this.photoUpdate = photoUpdate;
	}

	public MsgSetting(JSONObject json) {
		init(json);
	}

	private void init(JSONObject json) {
		try {
			// The JSON key is "userID" while the field is userId; all four keys are required and
			// read in order, so a missing key leaves it and every later field at 0.
			userId = json.getInt("userID");
			newMessage = json.getInt("newMessage");
			playVoice = json.getInt("playVoice");
			photoUpdate = json.getInt("photoUpdate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
