/*
 * Holds one donation record read from JSON and, when a donor name is present, rewrites title into
 * a display sentence.
 */
package com.jalreza.Entity;

import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class MyCharitItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int uid;
	// 用户Id
	public String userID;
	public int charityNewsID;
	public double money;
	public long createTime;

	public int donation_id;//用户捐款记录id
	public String name;//打赏用户名
	public String title;
	public String pic;
	public String newsUrl;
	public MyCharitItem(int uid, String userID, int charityNewsID, double money,
			long createTime, String title) {
		super();
		this.uid = uid;
		this.userID = userID;
		this.charityNewsID = charityNewsID;
		this.money = money;
		this.createTime = createTime;
		this.title = title;
	}
	public MyCharitItem() {
		super();
	}
	public MyCharitItem(JSONObject json) {
		init(json);
	}
	
	private void init(JSONObject json) {
		try {
			if(!json.isNull("donation_id")){
				this.donation_id = json.getInt("donation_id");
			}
			// uid through newsUrl are required; a missing key stops init, leaving later fields and
			// the title rewrite undone.
			this.uid = json.getInt("uid");
			this.userID = json.getString("userID");
			this.charityNewsID = json.getInt("charityNewsID");
			this.money = json.getDouble("money");
			this.createTime = json.getLong("createTime");
			this.title = json.getString("title");
		   this.pic	= json.getString("pic");
		   this.newsUrl  = json.getString("newsUrl");
		   if(!json.isNull("name")){//打赏用户名
			   this.name = json.getString("name");
			   // The literal string "null" counts as no name and leaves title unchanged.
			   if(name != null && !name.equals("") && !name.equals("null")){
			  // Compares userID with the value from JalrezaCommon.getUserId for the app instance:
			  // a match turns title "X" with money 5.0 into "我在 X捐款5.0元", otherwise name takes the
			  // place of "我".
			  if(userID.equals(JalrezaCommon.getUserId(BMapApiApp.getInstance()))){
				   title = "我在 "+title+"捐款"+money+"元";
			   }else{
				   title = name+"在 "+title+"捐款"+money+"元";
			   }
			   }
		   }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
