/*
 * Parses one followed-account entry. Eleven string keys are required for every entry, and isPublic
 * adds isfollow plus a head image and name wrapped in a new Login. A nested user object, when
 * present, then replaces that Login.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 好友和公告账号列表子项
 */
@SuppressWarnings("serial")
public class SubscriptionNumItem implements Serializable {
	private static final long serialVersionUID = 1L;

	// 关注主键
	public String subp_id;
	// 公共帐号UserID
	public String userID;
	// 关注人UserID
	public String subUserID;
	// 公共帐号信息
	public String info;
	// 公共帐号欢迎语
	public String welcomeWord;
	// 欢迎公告图片
	public String welcomePic;
	// 关注生效时间
	public String createTime;
	// 公司简介
	public String corporation;
	// 机构认证描述
	public String authdespt;
	// 认证图片
	public String authpic;
	// 获取公共帐号推送消息 1 接收 0 不接收
	public String isGetsubmsg;
	// 是否已经订阅、关注
	public int isFollow;
	// 公共信息每一条信息
	public Login user;

	public SubscriptionNumItem() {
	}

	public SubscriptionNumItem(JSONObject json, boolean isPublic) {
		try {
			init(json, isPublic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject json, boolean isPublic) throws JSONException {
		// Any missing key stops init at that point, and the constructor prints the exception, so
		// fields after the gap keep their defaults and user may stay null.
		subp_id = json.getString("subp_id");
		userID = json.getString("userID");
		subUserID = json.getString("subUserID");
		info = json.getString("info");
		welcomeWord = json.getString("welcomeWord");
		welcomePic = json.getString("welcomePic");
		createTime = json.getString("createTime");
		corporation = json.getString("corporation");
		authdespt = json.getString("authdespt");
		authpic = json.getString("authpic");
		isGetsubmsg = json.getString("isGetsubmsg");
		if (isPublic) {
			isFollow = json.getInt("isfollow");
			// 公共号头像
			user = new Login();
			user.headImg = json.getString("head");
			user.Name = json.getString("name");
		}
		// Runs after the isPublic branch, so for a public entry that also carries user, the Login
		// built from user wins and the head and name read above are dropped.
		if (!json.isNull("user")) {
			// 好友头像
			JSONObject childJson = json.getJSONObject("user");
			user = new Login(childJson, false, "uid");
		}
	}
}
