/*
 * Shows a status-bar notification for an incoming chat message unless the chat screen is already
 * in front. Only MessageInfo is handled. The sender is looked up in the local user table, and the
 * text is built from the sender's name plus a label chosen by message type. Each notification
 * opens MainActivity with the sender's record.
 */
package com.jalreza.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.SNSMessage;
import com.jalreza.MainActivity;
import com.jalreza.R;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.service.SnsService;

public class ChatMessageNotifiy extends AbstractNotifiy {
	private final static String LOGTAG = "msgNotifiy";
	private Context mContext;
	public ChatMessageNotifiy(SnsService myService) {
		super(myService);
		this.mContext=myService;
	}

	@Override
	public void notifiy(SNSMessage message) {
		Log.d(LOGTAG, "notify()..." + message);

		if (message instanceof MessageInfo) {
			MessageInfo messgae = (MessageInfo) message;
			Login userInfo = getService().getUserInfoVo();
			String fuid = messgae.getFromId();
			SQLiteDatabase mSqInstance = DBHelper.getInstance(mContext).getReadableDatabase();
			UserTable mUserTable = new UserTable(mSqInstance);
			Login mCustomerVo = mUserTable.query(fuid);
			// A sender missing from the local user table gets no notification here; NotifyChatMessage
			// calls again once it has stored the sender.
			if(mCustomerVo == null){
				return;
			}
			// 消息类型(1为图片，2为语音，3为文本，4为位置信息，5为名片，11、12为新消息)
			String msgType = "";
			// msgType is still empty here, so the text starts with the sender's name when
			// userDetail is present; otherwise it begins with the label alone.
			if (mCustomerVo != null && (msgType == null || msgType.equals(""))) {
				if (mCustomerVo.userDetail != null) {
					msgType = mCustomerVo.userDetail.name;
				}
			}
			// For example, a type 3 message "hi" from a sender named A gives "A : hi", while types
			// not listed leave just the name.
			switch (messgae.type) {
			case 1:
				msgType = msgType + " <发来图片>";
				break;
			case 2:
				msgType = msgType + " <发来语音>";
				break;
			case 3:
				msgType = msgType + " : " + messgae.getContent();
				break;
			case 4:
				msgType = msgType + " <发来位置信息>";
				break;
			case 5:
				msgType = msgType + " <发来名片信息>";
				break;
			case 11:
				msgType=msgType+" <发来新消息>";
				break;
			case 12:
				msgType=msgType+" <发来新消息>";
				break;
			default:
				break;
			}
			// The notification is skipped only when the top task's activity is ChatMainActivity in
			// this package and the app is in the foreground. If reading the running tasks throws,
			// the exception is printed and the notification still goes out.
			try {//判断是否在前台运行
				ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				if (cn.getClassName().equals(cn.getPackageName() + ".ChatMainActivity")) {
					if (FeatureFunction.isAppOnForeground(mContext)) {
						Log.e(LOGTAG, "isAppOnForeground");
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Notification notification = new Notification();
			notification.icon = R.drawable.logo;

			// Sound follows the user's setting, while vibration and lights are always set.
			if (JalrezaCommon.getSoundAuth(mContext)) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.when = System.currentTimeMillis();
			Intent intent = new Intent(getService(), MainActivity.class);
			intent.putExtra("chatnotify", true);
			intent.putExtra("data", mCustomerVo);
			PendingIntent pendingIntent = PendingIntent.getActivity(getService(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);//PendingIntent.FLAG_UPDATE_CURRENT :更新以前的来的新消息
			notification.setLatestEventInfo(getService(), userInfo.Name + ",你有新的聊天信息!", msgType, pendingIntent);
			// The id is the hash of the sender id, so a newer message from the same sender
			// replaces that sender's earlier notification instead of adding another.
			getNotificationManager().notify(messgae.getFromId().hashCode(), notification);
		}

	}

}
