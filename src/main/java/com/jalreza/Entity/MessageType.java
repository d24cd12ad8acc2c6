/*
 * Integer codes for chat message kinds, plus a helper that returns the current time in
 * milliseconds as a decimal string.
 */
package com.jalreza.Entity;

public final class MessageType {
	public static final int PICTURE = 1;//图片聊天
	public static final int VOICE = 2;//声音聊天
	public static final int TEXT = 3;//Text文字聊天
	public static final int MAP = 4;//地图
	public static final int BUSINESS_CARD = 5;//名片
	public static final int BIAOQING =12;//表情类型
	public static final int ORDER =11;//红包
	
	/**
	 * Two calls within the same millisecond return the same string.
	 */
	public static String timeUid(){
		return System.currentTimeMillis()+"";
	}
	
	
}
