/*
 * Holds a user's privacy settings as integer codes and can be built three ways: from field values,
 * from a whole response string whose data object and state are parsed by initCompent, or from a
 * bare settings object through init. Both parsers read the same seven keys, in the same order.
 * Parse errors are printed, not thrown, so a caller only sees fields left at their defaults.
 */
package com.jalreza.Entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 隐私设置实体
 */
@SuppressWarnings("serial")
public class PrivateSetting implements Serializable {
	private static final long serialVersionUID = 1L;
	// 用户ID
	public String userID;
	// 加好友是否需要验证 0 不需要验证 1 需要验证
	public int needAgreeForAddFriend;
	// 是否推荐同地区好友 0 不广播自己，但接收周围广播信息；
	// 1 广播自己，但不接收周围广播信息；2 不广播自己，也不接收周围广播；3 广播自己，也接收周围广播信息(默认)
	public int recommendAddrFriend;
	// 是否能被搜索到 0 不能被别人搜索到 1 能被别人搜索到
	public int canSearchMyPhone;
	// 可以评论 0 好友 1 所有人
	public int commentType;
	// 谁可以看最新的十张照片 0 好友 1 所有人
	public int viewTenPhotos;
	// 我关注的公共帐号数目
	public int subscribeNum;
	
	// 通讯录好友模式 1 手动 ，2 自动
	public int isAuthContact;
		
	/** 状态 */
	public ReturnStatus status;
	
	public PrivateSetting() {
		super();
	}

	/**
	 * Sets six fields; subscribeNum, isAuthContact and status keep their defaults.
	 */
	public PrivateSetting(String userID, int needAgreeForAddFriend, int recommendAddrFriend, int canSearchMyPhone,
			int commentType, int viewTenPhotos) {
		super();
		this.userID = userID;
		this.needAgreeForAddFriend = needAgreeForAddFriend;
		this.recommendAddrFriend = recommendAddrFriend;
		this.canSearchMyPhone = canSearchMyPhone;
		this.commentType = commentType;
		this.viewTenPhotos = viewTenPhotos;
	}

	/**
	 * A malformed string leaves every field at its default; because data is parsed before state,
	 * an error in data also leaves status null.
	 */
	public PrivateSetting(String reqString) {
		try {
			initCompent(new JSONObject(reqString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initCompent(JSONObject json) throws JSONException {
		if (!json.isNull("data")) {
			JSONObject jsonChild = json.getJSONObject("data");
					
			if (jsonChild != null && !jsonChild.equals("") && !jsonChild.equals("null")) {
				userID = jsonChild.getString("userID");
				needAgreeForAddFriend = jsonChild.getInt("needAgreeForAddFriend");
				recommendAddrFriend = jsonChild.getInt("recommendAddrFriend");
				canSearchMyPhone = jsonChild.getInt("canSearchMyPhone");
				commentType = jsonChild.getInt("commentType");
				viewTenPhotos = jsonChild.getInt("viewTenPhotos");
				subscribeNum = jsonChild.getInt("subscribeNum");
			}
		}

		if (!json.isNull("state")) {
			status = new ReturnStatus(json.getJSONObject("state"));
		}
	}
	
	/**
	 * Expects the settings keys at the top level, not under data, and reads no state.
	 */
	public PrivateSetting(JSONObject json) {
		init(json);
	}

	private void init(JSONObject json) {
		try {
			// Keys are read in order and the first missing one stops the rest; for example a
			// missing commentType leaves commentType, viewTenPhotos and subscribeNum at 0 while
			// userID and the three flags before it are set.
			userID = json.getString("userID");
			needAgreeForAddFriend = json.getInt("needAgreeForAddFriend");
			recommendAddrFriend = json.getInt("recommendAddrFriend");
			canSearchMyPhone = json.getInt("canSearchMyPhone");
			commentType = json.getInt("commentType");
			viewTenPhotos = json.getInt("viewTenPhotos");
			subscribeNum = json.getInt("subscribeNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
}
