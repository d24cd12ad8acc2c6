/*
 * Stand-in for the app's backend: its data, in memory, from a small seed (users, a public account,
 * art news, a charity project, moments), plus the JSON of a user as the app's entities read it.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Holds all backend data in memory, seeded in the constructor with four ordinary users, one
 * subscription account owned by 10003, two news categories with three items, one charity project
 * with a donation, a news comment and two moments. One counter, seq, hands out ids for follows,
 * donations, comments and shares as well as the names of stored files, and each generated image is
 * a solid 64 by 64 PNG kept in files.
 */
class Store {
	static final String[] INFOR = { "head", "name", "sex", "online", "sign", "qq", "height", "weight", "profession",
			"interest", "birthday", "frontCover", "gaytype", "email", "city", "constellation", "friendRequirements",
			"loverRequirements", "grilsfriendsRequirements", "gayTrendType", "video" };

	static class User {
		int id, isVip = 1, type, ownerId, subpId;
		int newMessage = 1, playVoice = 1, photoUpdate = 1;
		int needAgree = 1, recommend = 1, canSearchPhone = 1, commentType = 1, viewTen = 1;
		String phone = "", password = "", token = "", hasSign = "";
		String province = "北京", city = "北京";
		String info = "", welcomeWord = "", welcomePic = "", corporation = "", authdespt = "", authpic = "";
		long createtime = now();
		double money, lat, lng;
		Map<String, String> infor = new HashMap<String, String>();

		User() {
			for (String k : INFOR) {
				infor.put(k, "");
			}
			infor.put("sex", "1");
			infor.put("online", "1");
		}
	}

	static class Share {
		int id, userId;
		String content;
		List<String> pics = new ArrayList<String>();
		long time = now();
	}

	/** A like (content null) or a comment on a moment. */
	static class Reply {
		int id, shareId, userId, toUserId;
		String content;
		long time = now();
	}

	static class News {
		int id, cat;
		String title, content, pic;
		long time;
	}

	static class Charity {
		int id, valid = 1;
		String title, content, pic;
		long start, end, time;
	}

	static class Donation {
		int id, userId, charityId;
		double money;
		long time = now();
	}

	static class Comment {
		int id, type, newsId, userId;
		String context;
		long time = now();
	}

	static class Follow {
		int id, userId, target;
		String get = "1";
	}

	static class Order {
		String tn, phone, money;
		boolean paid, used;

		JSONObject json() {
			return new JSONObject().put("tn", tn);
		}
	}

	static class Sms {
		String code;
		boolean verified;
	}

	final String base;
	int seq = 1, nextUser = 10005;
	Random random = new Random();
	Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	Set<String> friends = new HashSet<String>(), likes = new HashSet<String>(), black = new HashSet<String>();
	Map<String, Long> pending = new HashMap<String, Long>();
	Map<String, String> remarks = new HashMap<String, String>();
	List<Follow> follows = new ArrayList<Follow>();
	List<Share> shares = new ArrayList<Share>();
	List<Reply> zans = new ArrayList<Reply>(), replies = new ArrayList<Reply>();
	Map<Integer, String> cats = new LinkedHashMap<Integer, String>();
	List<News> news = new ArrayList<News>();
	List<Charity> charities = new ArrayList<Charity>();
	List<Donation> donations = new ArrayList<Donation>();
	List<Comment> comments = new ArrayList<Comment>();
	Map<String, Order> orders = new LinkedHashMap<String, Order>();
	Map<String, Sms> sms = new HashMap<String, Sms>();
	List<JSONObject> outbox = new ArrayList<JSONObject>();
	Map<String, byte[]> files = new HashMap<String, byte[]>();
	String fee = "200", version = "1.0", url, discription = "";

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Keys a directed pair as "a>b", so k(10001, 10002) and k(10002, 10001) differ; friends,
	 * likes, pending and remarks all use this form, and isFriend reports both ways only when both
	 * keys are present.
	 */
	static String k(int a, int b) {
		return a + ">" + b;
	}

	Store(String base) {
		this.base = base;
		url = file("stand-in package".getBytes(), "apk");
		long day = 86400, t = now();
		user(10001, "13800000001", "张伟", "攻", 39.9042, 116.4074, 0x3366cc, 100);
		user(10002, "13800000002", "李强", "受", 39.9100, 116.4100, 0xcc6633, 0);
		user(10003, "13800000003", "王磊", "可攻可受", 39.9200, 116.3900, 0x33aa66, 50);
		User n = user(10004, "13800000004", "赵刚", "", 0, 0, 0x999999, 0);
		for (String f : new String[] { "birthday", "height", "weight", "interest", "email", "city" }) {
			n.infor.put(f, "");
		}
		n.hasSign = "";
		User a = user(10100, "", "艺术资讯", "", 0, 0, 0xaa3399, 0);
		a.type = 1;
		a.ownerId = 10003;
		a.subpId = seq++;
		a.info = "每日推送艺术新闻";
		a.welcomeWord = "欢迎关注艺术资讯";
		a.corporation = "艺术资讯工作室";
		a.authdespt = "企业认证";
		a.infor.put("sign", a.info);
		friends.add(k(10001, 10002));
		friends.add(k(10002, 10001));
		follow(10001, 10100);
		follow(10002, 10100);

		cats.put(1, "绘画");
		cats.put(2, "音乐");
		news(1, "春季画展开幕", "<p>本市美术馆春季画展今日开幕。</p>", t - 3 * day, 0xdd8844);
		news(1, "青年画家作品展", "<p>十位青年画家的新作集中展出。</p>", t - day, 0x44aadd);
		news(2, "民乐专场音乐会", "<p>周末将举行民乐专场音乐会。</p>", t - 2 * day, 0x88cc44);
		Charity c = new Charity();
		c.id = 1;
		c.title = "山区助学计划";
		c.content = "为山区小学购买图书和文具。";
		c.pic = png(0xee5555);
		c.start = t - 10 * day;
		c.end = t + 30 * day;
		c.time = c.start;
		charities.add(c);
		Donation d = new Donation();
		d.id = seq++;
		d.userId = 10003;
		d.charityId = 1;
		d.money = 10;
		d.time = t - day;
		donations.add(d);
		Comment cm = new Comment();
		cm.id = seq++;
		cm.newsId = 1;
		cm.userId = 10002;
		cm.context = "很精彩！";
		cm.time = t - day;
		comments.add(cm);

		Share s = new Share();
		s.id = seq++;
		s.userId = 10002;
		s.content = "今天天气很好";
		s.pics.add(png(0x55bbee));
		s.time = t - day;
		shares.add(s);
		s = new Share();
		s.id = seq++;
		s.userId = 10001;
		s.content = "周末去看画展";
		s.time = t - 2 * day;
		shares.add(s);
	}

	User user(int id, String phone, String name, String gaytype, double lat, double lng, int color, double money) {
		User u = new User();
		u.id = id;
		u.phone = phone;
		u.password = "123456";
		u.hasSign = "1";
		u.lat = lat;
		u.lng = lng;
		u.money = money;
		u.createtime = 1400000000L + id;
		u.infor.put("head", png(color));
		u.infor.put("name", name);
		u.infor.put("sign", "你好");
		u.infor.put("height", "175");
		u.infor.put("weight", "130");
		u.infor.put("interest", "音乐,绘画");
		u.infor.put("birthday", "631123200");
		u.infor.put("gaytype", gaytype);
		u.infor.put("email", id + "@mail.example");
		u.infor.put("city", "北京");
		users.put(id, u);
		return u;
	}

	void follow(int user, int target) {
		Follow f = new Follow();
		f.id = seq++;
		f.userId = user;
		f.target = target;
		follows.add(f);
	}

	void news(int cat, String title, String content, long time, int color) {
		News n = new News();
		n.id = news.size() + 1;
		n.cat = cat;
		n.title = title;
		n.content = content;
		n.time = time;
		n.pic = png(color);
		news.add(n);
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.length() > 0 && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	Follow findFollow(int user, int target) {
		for (Follow f : follows) {
			if (f.userId == user && f.target == target) {
				return f;
			}
		}
		return null;
	}

	String file(byte[] data, String ext) {
		String name = (seq++) + "." + ext;
		files.put(name, data);
		return base + "files/" + name;
	}

	String png(int rgb) {
		try {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return file(out.toByteArray(), "png");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	String code() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	void sms(String phone, String kind, String value, String text) {
		System.out.println("SMS to " + phone + ": " + text);
		outbox.add(new JSONObject().put("phone", phone).put("kind", kind).put("value", value).put("text", text).put("time", now()));
	}

	/** Pages the app opens in a WebView: "news/<id>" and "charity/<id>" (with its donation links). */
	String page(String path) {
		String[] p = path.split("/");
		String digits = p.length > 1 ? p[1].replaceAll("\\D", "") : "";
		// Non-digits are stripped from the second segment, and only one to eight remaining digits
		// give an id, so "news/3" gives 3 while "news/abc" or an over-long number falls back to 0,
		// which matches no item and yields null.
		int id = digits.length() > 0 && digits.length() < 9 ? Integer.parseInt(digits) : 0;
		String head = "<html><head><meta charset=\"UTF-8\"></head><body>";
		if (p[0].equals("news")) {
			for (News n : news) {
				if (n.id == id) {
					return head + "<h3>" + n.title + "</h3><img src=\"" + n.pic + "\"/>" + n.content + "</body></html>";
				}
			}
		}
		if (p[0].equals("charity")) {
			for (Charity c : charities) {
				if (c.id == id) {
					return head + "<h3>" + c.title + "</h3><img src=\"" + c.pic + "\"/><p>" + c.content
							+ "</p><a href=\"btnclick://0\">捐1积分</a> <a href=\"btnclick://1\">自定义捐款</a></body></html>";
				}
			}
		}
		return null;
	}

	static String num(double v) {
		// Whole amounts print without a fraction, so 100.0 gives "100" while 2.5 stays "2.5".
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	/** 3 friends both ways (the profile then offers remark and blacklist), 1 one way, 2 asked. */
	int isFriend(int viewer, int id) {
		if (friends.contains(k(viewer, id))) {
			return friends.contains(k(id, viewer)) ? 3 : 1;
		}
		return pending.containsKey(k(viewer, id)) ? 2 : 0;
	}

	int likesOf(int id) {
		int n = 0;
		for (String l : likes) {
			if (l.endsWith(">" + id)) {
				n++;
			}
		}
		return n;
	}

	/** A user as Login(json, .., "uid") reads it, seen by viewer (isfriend, remark). */
	JSONObject user(User u, int viewer) {
		JSONObject o = new JSONObject();
		o.put("uid", String.valueOf(u.id)).put("phone", u.phone).put("isVip", u.isVip).put("createtime", u.createtime);
		if (viewer == u.id) {
			o.put("token", u.token);
		}
		o.put("money", num(u.money)).put("isfriend", isFriend(viewer, u.id)).put("hasSign", u.hasSign);
		o.put("isSubscription", u.type == 1 ? "1" : "0").put("type", u.type).put("head", u.infor.get("head"));
		String mark = remarks.get(k(viewer, u.id));
		if (mark != null && mark.length() > 0) {
			o.put("markName", mark);
		} else {
			o.put("name", u.infor.get("name"));
		}
		o.put("msgSetting", new JSONObject().put("userID", u.id).put("newMessage", u.newMessage).put("playVoice", u.playVoice).put("photoUpdate", u.photoUpdate));
		o.put("privateSetting", privacy(u));
		JSONObject in = new JSONObject(u.infor);
		in.put("phone", u.phone).put("createtime", u.createtime).put("userID", String.valueOf(u.id)).put("favorability", String.valueOf(likesOf(u.id)));
		o.put("infor", in);
		JSONObject l = new JSONObject().put("province", u.province).put("city", u.city);
		if (u.lat != 0) {
			l.put("lat", u.lat).put("lng", u.lng);
		}
		return o.put("local", l);
	}

	JSONObject privacy(User u) {
		int n = 0;
		for (Follow f : follows) {
			if (f.userId == u.id) {
				n++;
			}
		}
		return new JSONObject().put("userID", String.valueOf(u.id)).put("needAgreeForAddFriend", u.needAgree).put("recommendAddrFriend", u.recommend)
				.put("canSearchMyPhone", u.canSearchPhone).put("commentType", u.commentType).put("viewTenPhotos", u.viewTen).put("subscribeNum", n);
	}
}
