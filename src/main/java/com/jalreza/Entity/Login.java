/*
 * Represents a user account, filled either from constructor arguments or from a server JSON object
 * by init. init reads flat fields first, then derives the display name and its list index, then
 * builds the nested MsgSetting, PrivateSetting, UserDetail and Local objects. UserDetail fills the
 * name and index only when the flat fields left them empty. A JSONException stops parsing at the
 * failing key and is only printed, so later fields keep their defaults.
 */
package com.jalreza.Entity;

import com.jalreza.global.Pinyin4j;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.regex.Pattern;

public class Login implements Serializable {

	private static final long serialVersionUID = 14634155464564L;
	
	public String userID; 			// 用户ID
	public String phone; 			// 手机号码
	public String password; 		// 密码
	public String token; 			// 密钥标示，需要登录的时候使用
	public long createtime; 		// 注册时间
	public int isVip; 				// 1:是会员 2：是主播
	public MsgSetting msgSetting; 	// 设置信息
	public PrivateSetting privateSetting; // 私聊信息
	public String money; 			// 钱
	public UserDetail userDetail; 	// 详细信息
	/**
	 * Name, headImg and index start as empty strings; init treats null and empty alike when
	 * deciding whether UserDetail may fill them.
	 */
	public String headImg = "";
	public String Name = "";
	/**
	 * One-character grouping key: "$" for reader-number accounts, "#" for all-digit names,
	 * otherwise the first character of what Pinyin4j.getHanyuPinyin returns for the name.
	 */
	public String index = "";
	public String hasSign; 			// 0:无签名 1:有签名
	public String isSubscription; 	// 1:已认证 0：未认证
	public int position;
	
	public boolean autoAddFriendAfterReply;
	public Local local;
	public String blackID;
	public String distance;
	public int selceted = 0; 		// GPS附近的人是否被选中
	public int isMyFriends = 0;  	// 1:是好友 0：不是好友
	public int isAccount = 0; 		// 0:是正常账号 1：公众账号
	public int isOrder = 0; 		// 1:订阅号
	public boolean isReaderNumber = false; // 是否是公众账号
	public boolean isCheckFriendsLoop = true; // 是否开启检查好友更新循环
	public long lastFriendLoopTime = 0; // 最后一次检查好友更新循环时间
	public boolean isOpenSound = true; // 是否开启接受公众消息提示音
	public boolean isAcceptNewMessage = true; // 是否接收公众号消息推送

	public Login() { };
	
	/**
	 * key names the JSON field that is read into userID.
	 */
	public Login(JSONObject json, boolean isReaderNumber, String key) { 
		init(json, isReaderNumber, key);
	};

	/**
	 * Full-account constructor; the display fields Name, headImg and index stay empty.
	 */
	public Login(String userID, String phone, String password, String token, int isVip, long createtime, 
			MsgSetting msgSetting, PrivateSetting privateSetting, UserDetail userDetail,Local local) {
		this.userID = userID;
		this.phone = phone;
		this.password = password;
		this.token = token;
		this.isVip = isVip;
		this.createtime = createtime;
		this.msgSetting = msgSetting;
		this.privateSetting = privateSetting;
		this.userDetail = userDetail;
		this.local=local;
	}
	
	/**
	 * Used for list entries. index is stored as given and is not derived from name.
	 */
	public Login(String userID, String phone, String img,String name,
			String index, String distance,int isvip,UserDetail userDetail) {
		this.userID = userID;
		this.phone = phone;
		this.headImg =img;
		this.Name = name;
		this.index = index;
		this.distance = distance;
		this.isVip = isvip;
		this.userDetail = userDetail;
		
	}
	private void init(JSONObject json, boolean isReaderNumber, String key) {
		try {
			// userID and phone are required; if either is missing, nothing after it is read.
			userID = json.getString(key);
			this.isReaderNumber = isReaderNumber;
			phone = json.getString("phone");
			if(!json.isNull("token")){token= json.getString("token");}
			if(!json.isNull("isVip")){isVip = json.getInt("isVip");};
			if(!json.isNull("createtime")){createtime = json.getLong("createtime");}
			if(!json.isNull("money")){money = json.getString("money");}
			if(!json.isNull("distance")){this.distance = json.getString("distance");}
			if(!json.isNull("isfriend")){this.isMyFriends = json.getInt("isfriend");}
			if(!json.isNull("hasSign")){this.hasSign = json.getString("hasSign");}// 0:无签名 1:有签名
			if(!json.isNull("isSubscription")){this.isSubscription = json.getString("isSubscription");}// 1:已认证 0：未认证
			// The JSON "type" value is stored in isAccount.
			if(!json.isNull("type")){this.isAccount = json.getInt("type");}
			if(!json.isNull("blackID")){this.blackID = json.getString("blackID");}
			
			// markName is handled before name, so when both are present name overwrites Name and
			// index; markName wins only when name is absent.
			if(!json.isNull("markName")){
				Name = json.getString("markName");
				if (Name != null && !Name.equals("")) {
					// "[0-9]*" must match the whole name, so "12345" gives "#" while "a12" goes to
					// the pinyin branch; empty names never reach this check.
					Pattern pattern = Pattern.compile("[0-9]*");
					if (isReaderNumber) {
						index = "$";
					}else if (pattern.matcher(Name).matches()) {
						index = "#";
					} else {
						index = String.valueOf(Pinyin4j.getHanyuPinyin(Name).charAt(0));
					}
				}
			}
			if(!json.isNull("name")){
				Name = json.getString("name");
				if (Name != null && !Name.equals("")) {
					Pattern pattern = Pattern.compile("[0-9]*");
					if (isReaderNumber) {
						index = "$";
					}else if (pattern.matcher(Name).matches()) {
						index = "#";
					} else {
						index = String.valueOf(Pinyin4j.getHanyuPinyin(Name).charAt(0));
					}
				}
			}
			if(!json.isNull("head")){headImg = json.getString("head");}
			
			if (!json.isNull("msgSetting")) {
				JSONObject jsonObj = json.getJSONObject("msgSetting");
				if (jsonObj != null && !jsonObj.equals("null") && !jsonObj.equals("")) {
					msgSetting = new MsgSetting(jsonObj);
				}
			}
			if (!json.isNull("privateSetting")) {
				JSONObject jsonObj = json.getJSONObject("privateSetting");
				if (jsonObj != null && !jsonObj.equals("null") && !jsonObj.equals("")) {
					privateSetting = new PrivateSetting(jsonObj);
				}
			}
			if (!json.isNull("infor")) {
				JSONObject jsonObj = json.getJSONObject("infor");
				if (jsonObj != null && !jsonObj.equals("null") && !jsonObj.equals("")) {
					// headImg as parsed so far is passed in, then replaced by userDetail.head
					// unconditionally below, while name and index are copied only if still null or
					// empty.
					userDetail = new UserDetail(jsonObj, headImg, isReaderNumber);
					if(Name==null||Name.equals("")){
					setName(userDetail.name);}
					if(index==null||index.equals("")){
						setIndex(userDetail.index);
						}
					setHeadImg(userDetail.head);
				}
			}
			// local is built through Local(JSONObject), which leaves lat and lng at 0 when they
			// are absent.
			if(!json.isNull("local")){
				JSONObject jsonObj = json.getJSONObject("local");
				if (jsonObj != null && !jsonObj.equals("null") && !jsonObj.equals("")) {
					local=new Local(jsonObj);
				}
			}
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
	};
	
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
	
	public String getHeadImg() {
	return headImg;
}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
