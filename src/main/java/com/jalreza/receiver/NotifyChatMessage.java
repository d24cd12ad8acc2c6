/*
 * Turns a raw chat message in JSON into a MessageInfo, then refreshes the session list, stores the
 * other party's contact data when it is not yet local, and raises the chat notification and
 * broadcast. notifyMessage parses, saveMessageInfo routes, downFuidInfo fetches on a worker
 * thread, and sendBroad notifies. All of them use the SnsService of the XmppManager passed to the
 * constructor.
 */
package com.jalreza.receiver;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalreza.DB.DBHelper;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.LoginResult;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.service.XmppManager;

/**
 * 负责聊天消息通知
 * 刷新会话列表，缺少联系人信息时下载保存，并用系统通知栏来提示新消息
 */
public class NotifyChatMessage implements NotifyMessage {
	private static final String TAG = "NotifyChatMessage";
	public static final String ACTION_NOTIFY_SESSION_MESSAGE = "com.sns.notify.ACTION_NOTIFY_SESSION_MESSAGE";
	public static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.sns.notify.ACTION_NOTIFY_CHAT_MESSAGE";
	public static final String EXTRAS_NOTIFY_SESSION_MESSAGE = "extras_session";
	public static final String EXTRAS_NOTIFY_CHAT_MESSAGE = "extras_message";
	public XmppManager xmppManager;
	public Login userInfoVo;
	private ChatMessageNotifiy chatMessageNotifiy;
	public NotifyChatMessage(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		// The user record is read once here, so saveMessageInfo compares against the user who was
		// logged in when this object was built.
		this.userInfoVo = xmppManager.getSnsService().getUserInfoVo();
		//新消息通知
		chatMessageNotifiy = new ChatMessageNotifiy(xmppManager.getSnsService());
	}

	@Override
	public void notifyMessage(String message) {
		Log.d(TAG, "notifyMessage()");

		try {

			JSONObject json = JSON.parseObject(message);
			MessageInfo info = JSON.toJavaObject(json, MessageInfo.class);
			// For types 4, 5 and 11 the content is set again from the raw JSON field, read as a
			// string.
			if (info != null && (4 == info.type || 5 == info.type || 11 == info.type)) {
				info.setContent(json.getString("content"));
			}
			info.sendState=1;

			if (info != null) {
				saveMessageInfo(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveMessageInfo(MessageInfo info) {
		// Voice messages (type 2) get send state 4; all others keep the 1 set in notifyMessage.
		if (info.getType() == 2) {
			info.setSendState(4);
		}
		boolean isOrder = false;
		if (info.getType() == 11) {
			isOrder = true;
		}
		String fuid = null;
		// fuid is the other party: the sender when the message is addressed to the current user,
		// otherwise the recipient.
		if (this.userInfoVo.userID.equals(info.getToId())) {
			fuid = info.fromId;
		} else {
			fuid = info.toId;
		}
		Intent itt = new Intent("action_refresh_session");
		itt.putExtra("message", info);
		xmppManager.getSnsService().sendBroadcast(itt);
		// The download is asynchronous. For an unknown sender, the notification in sendBroad finds
		// no local row yet and shows nothing; downFuidInfo raises it once the contact is stored.
		if (!checkLocalFuidInfo(fuid)) {
			downFuidInfo(fuid, isOrder, info);
			//用线程 避免阻塞
		}
		sendBroad(info);
	}

	private boolean checkLocalFuidInfo(String fuid) {
		SQLiteDatabase mSqInstance = DBHelper.getInstance(xmppManager.getSnsService()).getReadableDatabase();
		UserTable mUserTable = new UserTable(mSqInstance);
		Login mCustomerVo = mUserTable.query(fuid);
		if(mCustomerVo!=null){
			return true;
		}
		return false;
	}

	private void downFuidInfo(final String fuid,final boolean isOrder,final MessageInfo info) {
		new Thread() {
			public void run() {
				if (JalrezaCommon.verifyNetwork(xmppManager.getSnsService())){
					try {
						LoginResult mResult = JalrezaCommon.getJalrezaInfo().getUserInfo(fuid);
						// A type 11 message marks the stored contact with isOrder 1, and any other
						// type marks it with 0.
						int order = 0;
						if(isOrder){
							order = 1;
						}
						// Only a result with state code 0 and a user record is stored; otherwise
						// nothing is saved and no notification is raised from here.
						if(mResult!=null&&mResult.mState!=null&&mResult.mState.code==0&&mResult.mLogin!=null){
							mResult.mLogin.isOrder =order;
							SQLiteDatabase mDb = DBHelper.getInstance(xmppManager.getSnsService()).getWritableDatabase();
							UserTable mUserTable = new UserTable(mDb);
							mUserTable.insert(mResult.mLogin);
							Log.e("NotifyChatMessage-downFuidInfo", mResult.mLogin.Name+": "+mResult.mLogin.isMyFriends);
							chatMessageNotifiy.notifiy(info);//新消息通知
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();

	}

	private void sendBroad(MessageInfo messageInfo) {
		Log.d(TAG, "sendBroad()");
		// The notification is shown before the broadcast, and the broadcast goes out only while
		// the service is reachable.
		Intent intent = new Intent(ACTION_NOTIFY_CHAT_MESSAGE);
		intent.putExtra(EXTRAS_NOTIFY_CHAT_MESSAGE, messageInfo);
		chatMessageNotifiy.notifiy(messageInfo);//新消息通知
		if (xmppManager != null && xmppManager.getSnsService() != null) {
			xmppManager.getSnsService().sendBroadcast(intent);
		}
	}
}
