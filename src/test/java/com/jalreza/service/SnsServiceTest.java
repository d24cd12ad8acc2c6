package com.jalreza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.jalreza.DB.DBHelper;
import com.jalreza.DB.NotifyTable;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaInfo;
import com.jalreza.receiver.SystemNotifiy;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** User 10001 chats through SnsService; user 10002 is a plain Smack client. Needs the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public class SnsServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void chatAndNoticeTravelThroughProsody() throws Exception {
		Login login = new Login();
		login.userID = "10001";
		login.password = "pw";
		JalrezaCommon.saveLoginResult(app, login);
		String host = URI.create(JalrezaInfo.SERVER_PREFIX).getHost();
		String domain = System.getProperty("jalreza.xmpp.domain", host);
		XMPPTCPConnection peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setHost(System.getProperty("jalreza.xmpp.host", host)).setXmppDomain(domain)
				.setPort(Integer.parseInt(System.getProperty("jalreza.xmpp.port", "5222")))
				.setUsernameAndPassword("10002", "pw").setSecurityMode(SecurityMode.disabled).build());
		final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
		peer.addSyncStanzaListener(new StanzaListener() {
			public void processStanza(Stanza packet) {
				bodies.add(((Message) packet).getBody());
			}
		}, MessageWithBodiesFilter.INSTANCE);
		peer.connect().login();

		ServiceController<SnsService> service = Robolectric.buildService(SnsService.class).create().startCommand(0, 1);
		await(SnsService.ACTION_CONNECT_CHANGE, "xsauth");
		long now = System.currentTimeMillis();
		MessageInfo out = new MessageInfo();
		out.fromId = "10001";
		out.toId = "10002";
		out.type = 3;
		out.content = "你好" + now;
		out.sendTime = now;
		app.sendBroadcast(new Intent(SnsService.ACTION_SEND_MESSAGE).putExtra(SnsService.EXTRAS_MESSAGE, out));
		await(SnsService.ACTION_SEND_STATE, "\"sendState\":1");
		await("action_refresh_session", out.content);
		String body = bodies.poll(10, TimeUnit.SECONDS);
		while (body != null && !body.contains(out.content)) {
			body = bodies.poll(10, TimeUnit.SECONDS);
		}
		assertNotNull(body);
		assertEquals("10001", JSON.parseObject(body, MessageInfo.class).fromId);

		MessageInfo in = new MessageInfo();
		in.fromId = "10002";
		in.toId = "10001";
		in.type = 3;
		in.content = "在" + now;
		in.sendTime = now;
		peer.sendStanza(peer.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("10001@" + domain))
				.ofType(Message.Type.chat).setBody(JSON.toJSONString(in)).build());
		await("action_refresh_session", in.content);
		await("com.sns.notify.ACTION_NOTIFY_CHAT_MESSAGE", in.content);

		peer.sendStanza(peer.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("10001@" + domain))
				.ofType(Message.Type.headline).setBody("{\"type\":2,\"userId\":\"10002\",\"content\":\"\",\"time\":"
						+ now / 1000 + ",\"processed\":0}").build());
		await("action_show_notify_count", "1");
		await("com.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE", null);
		assertEquals(1, SystemNotifiy.noticeCount);
		assertEquals("10002", new NotifyTable(DBHelper.getInstance(app).getReadableDatabase()).query().get(0).getUserId());
		assertNotNull(new UserTable(DBHelper.getInstance(app).getReadableDatabase()).query("10002"));

		service.destroy();
		await(SnsService.ACTION_CONNECT_CHANGE, "xsstop");
		peer.disconnect();
	}

	/** Waits (up to 15 s) for a broadcast of action with an extra whose JSON contains text. */
	private void await(String action, String text) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
				if (!action.equals(intent.getAction())) {
					continue;
				}
				if (text == null) {
					return;
				}
				Bundle extras = intent.getExtras();
				for (String key : extras.keySet()) {
					if (JSON.toJSONString(extras.get(key)).contains(text)) {
						return;
					}
				}
			}
			Thread.sleep(100);
		}
		fail(action + " " + text);
	}
}
