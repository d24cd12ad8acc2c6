package com.jalreza.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.NotifyTable;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.LoginResult;
import com.jalreza.Entity.NotifiyVo;
import com.jalreza.Entity.SNSMessage;
import com.jalreza.MainActivity;
import com.jalreza.ProfileTab;
import com.jalreza.R;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.service.SnsService;

/**
 * 负责系统通知（好友申请等）：保存通知，缺少发送者信息时下载保存，并用系统通知栏来提示
 */
public class SystemNotifiy extends AbstractNotifiy {
	private final static String LOGTAG = "systemNotifiy";
	public static final String ACTION_NOTIFY_SYSTEM_MESSAGE = "com.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE";
	// 未读通知数，NoticeActivity关闭时清零
	public static int noticeCount = 0;
	private Context mContext;

	public SystemNotifiy(SnsService myService) {
		super(myService);
		this.mContext = myService;
	}

	@Override
	public void notifiy(SNSMessage message) {
		Log.d(LOGTAG, "notify()..." + message);

		if (message instanceof NotifiyVo) {
			NotifiyVo notice = (NotifiyVo) message;
			NotifyTable mNotifyTable = new NotifyTable(DBHelper.getInstance(mContext).getWritableDatabase());
			mNotifyTable.deleteSame(notice);
			mNotifyTable.insert(notice);
			// 通知列表要显示发送者的名字，先下载保存再通知（已在连接的线程上）
			UserTable mUserTable = new UserTable(DBHelper.getInstance(mContext).getWritableDatabase());
			Login mCustomerVo = mUserTable.query(notice.getUserId());
			if (mCustomerVo == null && JalrezaCommon.verifyNetwork(mContext)) {
				try {
					LoginResult mResult = JalrezaCommon.getJalrezaInfo().getUserInfo(notice.getUserId());
					if (mResult != null && mResult.mState != null && mResult.mState.code == 0 && mResult.mLogin != null) {
						mUserTable.insert(mResult.mLogin);
						mCustomerVo = mResult.mLogin;
					}
				} catch (JalrezaException e) {
					e.printStackTrace();
				}
			}
			noticeCount++;
			mContext.sendBroadcast(new Intent(ACTION_NOTIFY_SYSTEM_MESSAGE));
			Intent countIntent = new Intent(ProfileTab.ACTION_SHOW_NOTIFY_COUNT);
			countIntent.putExtra("count", noticeCount);
			mContext.sendBroadcast(countIntent);

			String msgType = mCustomerVo != null ? mCustomerVo.Name : notice.getUserId();
			if (notice.getContent() != null && !notice.getContent().equals("")) {
				msgType = msgType + " : " + notice.getContent();
			} else {
				msgType = msgType + " <发来新通知>";
			}
			Notification notification = new Notification();
			notification.icon = R.drawable.logo;
			if (JalrezaCommon.getSoundAuth(mContext)) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.when = System.currentTimeMillis();
			// MainActivity.onNewIntent 见 "notify" 打开 NoticeActivity
			Intent intent = new Intent(getService(), MainActivity.class);
			intent.putExtra("notify", true);
			PendingIntent pendingIntent = PendingIntent.getActivity(getService(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(getService(), getService().getUserInfoVo().Name + ",你有新的通知!", msgType, pendingIntent);
			getNotificationManager().notify(LOGTAG.hashCode(), notification);
		}
	}

}
