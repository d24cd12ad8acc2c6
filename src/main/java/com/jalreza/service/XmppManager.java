package com.jalreza.service;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.NotifiyVo;
import com.jalreza.net.JalrezaInfo;
import com.jalreza.receiver.NotifyChatMessage;
import com.jalreza.receiver.PushMessage;
import com.jalreza.receiver.SystemNotifiy;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * XMPP连接：JID为 用户ID@域名；chat消息的正文是MessageInfo的JSON，headline/normal消息的正文是NotifiyVo的JSON。
 * 服务器为 JalrezaInfo.SERVER_PREFIX 的主机（也是域名），端口取系统属性 jalreza.xmpp.port，默认5222。
 */
public class XmppManager implements PushMessage {
	private static final String TAG = "XmppManager";
	private SnsService snsService;
	private NotifyChatMessage notifyChatMessage;
	private SystemNotifiy systemNotifiy;
	private volatile XMPPTCPConnection connection;
	// 登录、发送、断开依次在这一个线程上执行
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public XmppManager(SnsService snsService) {
		this.snsService = snsService;
		notifyChatMessage = new NotifyChatMessage(this);
		systemNotifiy = new SystemNotifiy(snsService);
	}

	public SnsService getSnsService() {
		return snsService;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	// 已连接或正在连接时不做什么；登录后断线由ReconnectionManager重连，登录失败则下次启动服务时再试
	public void connect() {
		if (connection != null) {
			return;
		}
		Login login = snsService.getUserInfoVo();
		String host = URI.create(JalrezaInfo.SERVER_PREFIX).getHost();
		try {
			final XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setHost(host)
					.setPort(Integer.parseInt(System.getProperty("jalreza.xmpp.port", "5222")))
					.setXmppDomain(host)
					.setUsernameAndPassword(login.userID, login.password)
					.setSecurityMode(SecurityMode.disabled).build());
			c.addSyncStanzaListener(messageListener, MessageWithBodiesFilter.INSTANCE);
			connection = c;
			executor.execute(new Runnable() {
				public void run() {
					sendConnectChange("xsstart");
					try {
						c.connect().login();
						c.addConnectionListener(connectionListener);
						ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection();
						sendConnectChange("xsauth");
					} catch (Exception e) {
						Log.e(TAG, "login failed", e);
						c.disconnect();
						connection = null;
						sendConnectChange(e instanceof SASLErrorException ? "xserauth" : "xsstop");
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "bad xmpp settings", e);
		}
	}

	// 退出登录（发送离线状态）并断开
	public void disconnect() {
		executor.execute(new Runnable() {
			public void run() {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				sendConnectChange("xsstop");
			}
		});
		executor.shutdown();
	}

	// 发给message的toId，sendState：1成功，0失败
	@Override
	public void pushMessage(MessageInfo message) {
		XMPPTCPConnection c = connection;
		int state = 0;
		try {
			if (c != null && c.isAuthenticated()) {
				c.sendStanza(c.getStanzaFactory().buildMessageStanza()
						.to(JidCreate.entityBareFrom(message.getToId() + "@" + c.getXMPPServiceDomain()))
						.ofType(Message.Type.chat).setBody(JSON.toJSONString(message)).build());
				state = 1;
			}
		} catch (Exception e) {
			Log.e(TAG, "send failed", e);
		}
		message.setSendState(state);
	}

	private void sendConnectChange(String change) {
		Intent intent = new Intent(SnsService.ACTION_CONNECT_CHANGE);
		intent.putExtra("extra_change", change);
		snsService.sendBroadcast(intent);
	}

	private StanzaListener messageListener = new StanzaListener() {
		public void processStanza(Stanza packet) {
			Message message = (Message) packet;
			if (message.getType() == Message.Type.chat) {
				notifyChatMessage.notifyMessage(message.getBody());
			} else if (message.getType() == Message.Type.headline || message.getType() == Message.Type.normal) {
				// 通知：Prosody不为离线用户保存headline，离线时送达的通知用normal
				try {
					systemNotifiy.notifiy(JSON.parseObject(message.getBody(), NotifiyVo.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private ConnectionListener connectionListener = new ConnectionListener() {
		public void authenticated(XMPPConnection c, boolean resumed) {
			sendConnectChange("xsauth");
		}

		public void connectionClosedOnError(Exception e) {
			sendConnectChange("xsreauth");
		}
	};
}
