/*
 * Stand-in for the app backend's XMPP pushes (Smack): notices as "normal" messages from user
 * "system" (body = NotifiyVo JSON), chat messages such as subscription messages (type 11) as "chat"
 * messages from the sender's userID (body = MessageInfo JSON). Connects lazily; failures are logged.
 */
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

class Pusher {
	final String host = "127.0.0.1";
	final int port = Integer.parseInt(System.getProperty("jalreza.xmpp.port", "5222"));
	final Map<String, XMPPTCPConnection> conns = new HashMap<String, XMPPTCPConnection>();

	void notice(int to, int type, int from) {
		JSONObject vo = new JSONObject().put("type", type).put("userId", String.valueOf(from)).put("content", "").put("time", Store.now())
				.put("processed", 0);
		send("system", to, Message.Type.normal, vo.toString());
	}

	void chat(int from, int to, int type, String content) {
		long now = System.currentTimeMillis();
		JSONObject m = new JSONObject().put("fromId", String.valueOf(from)).put("toId", String.valueOf(to)).put("type", type).put("content", content)
				.put("sendTime", now).put("pullTime", now).put("voiceTime", 0);
		send(String.valueOf(from), to, Message.Type.chat, m.toString());
	}

	synchronized void send(String user, int to, Message.Type type, String body) {
		try {
			XMPPTCPConnection c = conns.get(user);
			if (c == null || !c.isAuthenticated()) {
				if (c != null) {
					c.disconnect();
				}
				c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(host)
						.setHostAddress(InetAddress.getByName(host)).setPort(port).setSecurityMode(SecurityMode.disabled)
						.setUsernameAndPassword(user, "backend").setResource("backend").build());
				c.connect().login();
				conns.put(user, c);
			}
			c.sendStanza(c.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom(to + "@" + host)).ofType(type).setBody(body).build());
			System.out.println("push " + type + " " + user + " -> " + to + ": " + body);
		} catch (Exception e) {
			System.out.println("push failed " + user + " -> " + to + ": " + e);
		}
	}
}
