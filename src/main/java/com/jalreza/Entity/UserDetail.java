/*
 * Holds a user's profile as strings, plus a one-character index used to place the user in a list
 * sorted by first letter. The JSON constructor reads every profile key in a fixed order; the first
 * missing one stops the rest, and the error is printed rather than thrown. The long value
 * constructor leaves index null, while the short one takes it as an argument.
 */
package com.jalreza.Entity;

import com.jalreza.global.Pinyin4j;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 签到用户实体
 */
@SuppressWarnings("serial")
public class UserDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	// 用户头像
	public String head;
	// 用户昵称
	public String name;
	// 性别(0,女；1,男; 2，双)
	public String sex;
	// 0不在线；1在线
	public String online;
	// 签名
	public String sign;
	// 地区
	public String city;
	// 电话号码
	public String phone;
	// QQ或威信
	public String qq;
	// 邮箱
	public String email;

	// 身高以cm为单位
	public String height;
	// 体重以斤为单位
	public String weight;
	// 生日
	public String birthday;
	// 手机用户ID
	public String userID;
	// 星座
	public String constellation;
	// 朋友要求
	public String friendRequirements;
	// 情人要求
	public String loverRequirements;
	// 小姐姐要求
	public String grilsfriendsRequirements;
	// 职业
	public String profession;
	// 爱好
	public String interest;
	// 取向
	public String gaytype;
	// 同志状态type

	public String gayTrendType;

	// 大头像
	public String frontCover;
	// 创建时间
	public long createtime;

	// 用于Popuwindow首字母定位
	public String index;
	// 视频
	public String video;
	// 好感度
	public String favorability;

	/**
	 * Short form that sets index directly instead of deriving it from the name.
	 */
	public UserDetail(String head, String name, String index, String phone, String userID) {
		super();
		this.head = head;
		this.name = name;
		this.index = index;
		this.phone = phone;
		this.userID = userID;
	}

	public UserDetail() {
		super();
	}

	/**
	 * Copies fourteen profile values; index, frontCover, email, city, constellation, the
	 * requirement fields, the type fields, video and favorability stay null.
	 */
	public UserDetail(String head, String name, String sex, String online, String sign, String phone, String qq,
			String height, String weight, String profession, String interest, String birthday, long createtime,
			String userID) {
		super();
		this.head = head;
		this.name = name;
		this.sex = sex;
		this.online = online;
		this.sign = sign;
		this.phone = phone;
		this.qq = qq;
		this.height = height;
		this.weight = weight;
		this.profession = profession;
		this.interest = interest;
		this.birthday = birthday;
		this.createtime = createtime;
		this.userID = userID;
	}

	public UserDetail(JSONObject json, String headUrl, boolean isExitsReaderNumber) {
		init(json, headUrl, isExitsReaderNumber);
	}

	private void init(JSONObject json, String headUrl, boolean isExitsReaderNumber) {
		try {
			head = json.getString("head");
			if (headUrl != null && !headUrl.equals("")) {
				head = head;
			}
			name = json.getString("name");

			// index is derived only for a non-empty name, by priority: the isExitsReaderNumber
			// flag gives $, an all-digit name gives #, and otherwise it is the first character of
			// the string Pinyin4j.getHanyuPinyin returns for the name. For example the name 12345
			// with the flag false gives #.
			if (name != null && !name.equals("")) {
				// matches() needs the whole name to be digits, so 12a falls through to the pinyin
				// branch.
				Pattern p = Pattern.compile("[0-9]*");
				if (isExitsReaderNumber) {
					this.index = "$";
				} else if (p.matcher(name).matches()) {
					this.index = "#";
				} else {
					this.index = String.valueOf(Pinyin4j.getHanyuPinyin(this.name).charAt(0));
				}
			}
			// The remaining keys are all required: the first absent one throws, leaving it and
			// every later field unset; for example a reply without email keeps email, city and the
			// fields after them null while gaytype and everything before it are filled.
			sex = json.getString("sex");
			online = json.getString("online");
			sign = json.getString("sign");
			phone = json.getString("phone");
			qq = json.getString("qq");
			height = json.getString("height");
			weight = json.getString("weight");
			profession = json.getString("profession");
			interest = json.getString("interest");
			birthday = json.getString("birthday");
			createtime = json.getLong("createtime");
			userID = json.getString("userID");
			frontCover = json.getString("frontCover");
			gaytype = json.getString("gaytype");
			email = json.getString("email");
			city = json.getString("city");
			constellation = json.getString("constellation");
			friendRequirements = json.getString("friendRequirements");
			loverRequirements = json.getString("loverRequirements");
			grilsfriendsRequirements = json.getString("grilsfriendsRequirements");
			gayTrendType = json.getString("gayTrendType");
			video = json.getString("video");
			favorability = json.getString("favorability");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
