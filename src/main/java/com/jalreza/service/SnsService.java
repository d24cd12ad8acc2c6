package com.jalreza.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.jalreza.BaseActivity;
import com.jalreza.DB.DBHelper;
import com.jalreza.DB.MessageTable;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.global.JalrezaCommon;

/**
 * 聊天服务：为保存的登录用户保持XMPP连接，并发送聊天界面广播来的消息
 */
public class SnsService extends Service {
	public static final String ACTION_SEND_MESSAGE = "com.jalreza.sns.push.ACTION_SEND_MESSAGE";
	public static final String ACTION_SEND_STATE = "com.jalreza.sns.push.ACTION_SEND_STATE";
	public static final String ACTION_CONNECT_CHANGE = "com.sns.service.ACTION_CONNECT_CHANGE";
	public static final String EXTRAS_MESSAGE = "jalreza.extras_messae";
	private Login userInfoVo;
	private XmppManager xmppManager;

	public Login getUserInfoVo() {
		return userInfoVo;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mReceiver, new IntentFilter(ACTION_SEND_MESSAGE), BaseActivity.RECEIVER_PERMISSION, null);
	}

	// 应用每5秒启动一次：同一登录用户只连接一次，登录用户变了就重建连接
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Login login = JalrezaCommon.getLoginResult(this);
		if (login == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (xmppManager != null && (!login.userID.equals(userInfoVo.userID)
				|| !String.valueOf(login.password).equals(String.valueOf(userInfoVo.password)))) {
			xmppManager.disconnect();
			xmppManager = null;
		}
		if (xmppManager == null) {
			userInfoVo = login;
			xmppManager = new XmppManager(this);
		}
		xmppManager.connect();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		if (xmppManager != null) {
			xmppManager.disconnect();
		}
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final MessageInfo message = (MessageInfo) intent.getSerializableExtra(EXTRAS_MESSAGE);
			final int isResend = intent.getIntExtra("isResend", 0);
			final XmppManager manager = xmppManager;
			// 在连接的线程上发送，正在登录时等登录结束
			manager.execute(new Runnable() {
				public void run() {
					manager.pushMessage(message);
					if (isResend == 0) {
						Intent session = new Intent("action_refresh_session");
						session.putExtra("message", message);
						sendBroadcast(session);
					} else {
						new MessageTable(DBHelper.getInstance(SnsService.this).getWritableDatabase()).update(message);
					}
					Intent state = new Intent(ACTION_SEND_STATE);
					state.putExtra(EXTRAS_MESSAGE, message);
					sendBroadcast(state);
				}
			});
		}
	};
}
