/*
 * Stand-in for the app's backend: every action the app's JalrezaInfo sends, answered from Store
 * ({"state":{"code","errorMsg"},"data",..,"pageInfo"}); friend notices and subscription
 * messages go out through Pusher.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

class Api {
	final Store st;
	final Pusher push;

	Api(Store st, Pusher push) {
		this.st = st;
		this.push = push;
	}

	static JSONObject state(int code, String msg) {
		return new JSONObject().put("state", new JSONObject().put("code", code).put("errorMsg", msg));
	}

	static JSONObject ok() {
		return state(0, "");
	}

	static JSONObject ok(Object data) {
		return ok().put("data", data);
	}

	static JSONObject fail(String msg) {
		return state(1, msg);
	}

	static JSONObject pageInfo(int total, int size, int page) {
		int count = Math.max(1, (total + size - 1) / size);
		return new JSONObject().put("total", total).put("count", size).put("page_count", count).put("page", page)
				.put("page_next", Math.min(page + 1, count)).put("page_previous", Math.max(page - 1, 1));
	}

	static JSONArray slice(List<JSONObject> all, int page, int size) {
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
			a.put(all.get(i));
		}
		return a;
	}

	static JSONObject paged(List<JSONObject> all, int page, int size) {
		page = Math.max(page, 1);
		size = size > 0 ? size : 20;
		return ok(slice(all, page, size)).put("pageInfo", pageInfo(all.size(), size, page));
	}

	/** Lists sent without a page: all as one page. */
	static JSONObject all(List<JSONObject> all) {
		return paged(all, 1, Math.max(20, all.size()));
	}

	Store.User user(String id) {
		return st.users.get(id(id));
	}

	static int id(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	String name(int id) {
		Store.User u = st.users.get(id);
		return u == null ? "" : u.infor.get("name");
	}

	boolean blocked(int a, int b) {
		return st.black.contains(Store.k(a, b)) || st.black.contains(Store.k(b, a));
	}

	/** Saves an uploaded part and returns its http:// URL, or null when the part is missing. */
	String save(Backend.Req r, String key, String ext) {
		byte[] data = r.files.get(key);
		if (data == null) {
			return null;
		}
		String n = r.names.get(key);
		if (n != null && n.matches(".*\\.[A-Za-z0-9]{1,5}")) {
			ext = n.substring(n.lastIndexOf('.') + 1);
		}
		return st.file(data, ext);
	}

	JSONObject handle(String module, String action, Backend.Req r) {
		Store.User u = user(r.s("userID"));
		switch (module + "/" + action) {
		case "user/login":
			return login(r);
		case "user/findUserByUserID": {
			Store.User t = user(r.s("toUserID"));
			return t == null ? fail("用户不存在") : ok(st.user(t, id(r.s("userID"))));
		}
		case "user/getCode": {
			if (st.byPhone(r.s("phone")) == null) {
				return fail("该手机号未注册");
			}
			Store.Sms s = new Store.Sms();
			s.code = st.code();
			st.sms.put(r.s("phone"), s);
			st.sms(r.s("phone"), "code", s.code, "您的验证码是" + s.code + "，10分钟内有效。");
			return ok();
		}
		case "user/checkCode": {
			Store.Sms s = st.sms.get(r.s("phone"));
			if (s == null || !s.code.equals(r.s("code"))) {
				return fail("验证码错误");
			}
			s.verified = true;
			return ok();
		}
		case "user/reset": {
			Store.Sms s = st.sms.get(r.s("phone"));
			Store.User t = st.byPhone(r.s("phone"));
			if (t == null || s == null || !s.verified) {
				return fail("请先验证手机号");
			}
			t.password = r.s("password");
			st.sms.remove(r.s("phone"));
			return ok();
		}
		case "friend/changeDevice": {
			// A new device knows no userID: the phone, once its code is checked, tells the user; the
			// account is bound to the device number sent as token.
			Store.Sms s = st.sms.get(r.s("phone"));
			Store.User t = st.byPhone(r.s("phone"));
			if (t == null) {
				return fail("用户不存在");
			}
			if (s == null || !s.verified) {
				return fail("验证码错误");
			}
			t.token = r.s("token");
			st.sms.remove(r.s("phone"));
			return ok();
		}
		case "user/reg":
			return register(r);
		case "user/memberFee":
			return ok(st.fee);
		case "user/change":
			if (u == null || !u.password.equals(r.s("oldpassword"))) {
				return fail("原密码错误");
			}
			u.password = r.s("newpassword");
			return ok();
		case "user/userSign": {
			String url = save(r, "f_upload", "jpg");
			if (u == null || url == null) {
				return fail("签名上传失败");
			}
			u.hasSign = "1";
			return ok(new JSONObject().put("hasSign", "1"));
		}
		case "user/cancelBlack":
			st.black.remove(Store.k(id(r.s("uid")), id(r.s("blackUid"))));
			return ok();
		case "system/addBlack":
			if (u == null || user(r.s("blackID")) == null) {
				return fail("用户不存在");
			}
			st.black.add(Store.k(u.id, id(r.s("blackID"))));
			return ok();
		case "system/blacklist": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Store.User b : st.users.values()) {
				if (u != null && st.black.contains(Store.k(u.id, b.id))) {
					l.add(st.user(b, u.id).put("blackID", String.valueOf(b.id)));
				}
			}
			return all(l);
		}
		case "system/privateSetting":
			if (u == null) {
				return fail("用户不存在");
			}
			u.viewTen = r.i("viewTenPhotos", u.viewTen);
			u.canSearchPhone = r.i("canSearchMyPhone", u.canSearchPhone);
			u.commentType = r.i("commentType", u.commentType);
			u.needAgree = r.i("needAgreeForAddFriend", u.needAgree);
			u.recommend = r.i("recommendAddrFriend", u.recommend);
			return ok();
		case "system/getpset":
			return u == null ? fail("用户不存在") : ok(st.privacy(u));
		case "system/update":
			return ok(new JSONObject().put("version", st.version).put("url", st.url).put("discription", st.discription));
		case "system/feedback":
		case "system/jubao":
			return ok();
		case "infor/updatePosition":
			if (u == null) {
				return fail("用户不存在");
			}
			u.lat = r.d("lat");
			u.lng = r.d("lng");
			return ok();
		case "infor/edit":
			if (u == null) {
				return fail("用户不存在");
			}
			for (String k : Store.INFOR) {
				if (r.s(k).length() > 0) {
					u.infor.put(k, r.s(k));
				}
			}
			return ok();
		case "infor/edit_head":
		case "infor/tape":
		case "other/frontCover": {
			String key = action.equals("edit_head") ? "head" : action.equals("tape") ? "video" : "frontCover";
			String url = r.files.isEmpty() ? null : save(r, r.files.keySet().iterator().next(), key.equals("video") ? "amr" : "jpg");
			if (u == null || url == null) {
				return fail("上传失败");
			}
			u.infor.put(key, url);
			return ok(new JSONObject().put(key.equals("head") ? "photoUrl" : key, url));
		}
		case "infor/serch":
			return nearby(r, u);
		case "file/upload": {
			String url = save(r, "f_upload", r.s("type").equals("3") ? "amr" : "jpg");
			return url == null ? fail("上传失败") : ok(new JSONObject().put("photoUrl", url));
		}
		case "pay/purchase": {
			if (r.d("money") <= 0) {
				return fail("金额不正确");
			}
			Store.Order o = new Store.Order();
			o.tn = String.valueOf(System.currentTimeMillis()) + (st.seq++);
			o.phone = r.s("phone");
			o.money = r.s("money");
			st.orders.put(o.tn, o);
			return ok(new JSONObject().put("respCode", 0).put("tn", o.tn).put("signMethod", "MD5").put("transType", 1)
					.put("charset", "UTF-8").put("signature", "").put("version", "5.0.0"));
		}
		case "other/score":
			return u == null ? fail("用户不存在") : ok(new JSONObject().put("uid", String.valueOf(u.id)).put("money", Store.num(u.money)));
		case "other/recharge": {
			if (u == null || r.d("money") <= 0) {
				return fail("充值金额不正确");
			}
			Store.Order o = paid(u.phone, r.d("money"));
			if (o == null) {
				return fail("订单未支付，充值失败");
			}
			o.used = true;
			u.money += r.d("money");
			return ok();
		}
		case "other/donation": {
			Store.Charity c = null;
			for (Store.Charity x : st.charities) {
				if (x.id == r.i("charityNewsID", 0)) {
					c = x;
				}
			}
			if (u == null || r.d("money") <= 0) {
				return fail("请输入正确的捐款金额");
			}
			if (c == null || c.valid == 0) {
				return fail("该项目已结束");
			}
			if (u.money < r.d("money")) {
				return state(101, "积分不足");
			}
			u.money -= r.d("money");
			Store.Donation d = new Store.Donation();
			d.id = st.seq++;
			d.userId = u.id;
			d.charityId = c.id;
			d.money = r.d("money");
			st.donations.add(d);
			return ok();
		}
		case "other/myDonation":
		case "other/allDonation": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = st.donations.size() - 1; i >= 0; i--) {
				Store.Donation d = st.donations.get(i);
				if (action.equals("allDonation") || u != null && d.userId == u.id) {
					Store.Charity c = st.charities.get(0);
					for (Store.Charity x : st.charities) {
						if (x.id == d.charityId) {
							c = x;
						}
					}
					l.add(new JSONObject().put("donation_id", d.id).put("uid", d.userId).put("userID", String.valueOf(d.userId)).put("charityNewsID", d.charityId)
							.put("money", d.money).put("createTime", d.time).put("title", c.title).put("pic", c.pic)
							.put("newsUrl", st.base + "page/charity/" + c.id).put("name", name(d.userId)));
				}
			}
			return all(l);
		}
		case "other/artCategory": {
			JSONArray a = new JSONArray();
			for (Map.Entry<Integer, String> e : st.cats.entrySet()) {
				a.put(new JSONObject().put("artcategory_id", e.getKey()).put("name", e.getValue()));
			}
			return ok(a);
		}
		case "other/artList": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = st.news.size() - 1; i >= 0; i--) {
				Store.News n = st.news.get(i);
				if (r.i("artCategoryID", 0) == 0 || n.cat == r.i("artCategoryID", 0)) {
					l.add(new JSONObject().put("artnews_id", n.id).put("artCategoryID", n.cat).put("title", n.title).put("content", n.content)
							.put("createTime", n.time).put("pic", n.pic).put("newsUrl", st.base + "page/news/" + n.id));
				}
			}
			return all(l);
		}
		case "other/charityList": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Store.Charity c : st.charities) {
				int n = 0;
				for (Store.Donation d : st.donations) {
					n += d.charityId == c.id ? 1 : 0;
				}
				l.add(new JSONObject().put("charity_id", c.id).put("title", c.title).put("content", c.content).put("hasDonation", n)
						.put("startTime", c.start).put("endTime", c.end).put("createTime", c.time).put("isValid", c.valid).put("pic", c.pic)
						.put("newsUrl", st.base + "page/charity/" + c.id));
			}
			return all(l);
		}
		case "other/comment": {
			int type = r.i("type", -1), news = r.i("newsID", 0);
			if (u == null || r.s("context").length() == 0 || (type == 0 ? news > st.news.size() || news < 1 : st.page("charity/" + news) == null)) {
				return fail("评论失败");
			}
			Store.Comment c = new Store.Comment();
			c.id = st.seq++;
			c.type = type;
			c.newsId = news;
			c.userId = u.id;
			c.context = r.s("context");
			st.comments.add(c);
			return ok();
		}
		case "other/commentList": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = st.comments.size() - 1; i >= 0; i--) {
				Store.Comment c = st.comments.get(i);
				if (c.type == r.i("type", -1) && c.newsId == r.i("newsID", 0)) {
					JSONObject o = new JSONObject().put("uid", c.id).put("type", c.type).put("newsID", c.newsId).put("userID", String.valueOf(c.userId))
							.put("context", c.context).put("createTime", c.time);
					if (st.users.containsKey(c.userId)) {
						o.put("infor", st.user(st.users.get(c.userId), 0).getJSONObject("infor"));
					}
					l.add(o);
				}
			}
			return all(l);
		}
		default:
			JSONObject a = social(module + "/" + action, r, u);
			return a != null ? a : fail("未知接口: " + module + "/" + action);
		}
	}

	JSONObject login(Backend.Req r) {
		Store.User u = st.byPhone(r.s("phone"));
		if (u == null || u.type != 0) {
			return fail("该手机号未注册");
		}
		if (!u.password.equals(r.s("password"))) {
			return fail("密码错误");
		}
		// The first login binds the device id; another device gets code 2 (verify by SMS).
		if (u.token.length() == 0) {
			u.token = r.s("token");
		} else if (!u.token.equals(r.s("token"))) {
			return state(2, "您的账号已在其他设备登录，请验证手机号");
		}
		return ok(st.user(u, u.id));
	}

	JSONObject register(Backend.Req r) {
		String phone = r.s("phone");
		if (st.byPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		Store.Order o = paid(phone, 0);
		if (o == null) {
			return fail("订单未支付，无法注册");
		}
		o.used = true;
		Store.User u = new Store.User();
		u.id = st.nextUser++;
		u.phone = phone;
		u.password = st.code();
		st.users.put(u.id, u);
		st.sms(phone, "password", u.password, "注册成功，您的登录密码是" + u.password + "，请登录后修改。");
		return ok(new JSONObject().put("id", u.id));
	}

	/** A paid, unused order of this phone (of this amount when money > 0). */
	Store.Order paid(String phone, double money) {
		for (Store.Order o : st.orders.values()) {
			if (o.paid && !o.used && o.phone.equals(phone) && (money <= 0 || Double.parseDouble(o.money) == money)) {
				return o;
			}
		}
		return null;
	}

	JSONObject nearby(Backend.Req r, Store.User me) {
		if (me == null) {
			return fail("用户不存在");
		}
		final double lat = r.d("lat"), lng = r.d("lng");
		int type = r.i("type", -1);
		List<Store.User> l = new ArrayList<Store.User>();
		for (Store.User x : st.users.values()) {
			boolean in;
			if (type == 1 || type == 3) {
				Store.Follow f = type == 1 ? st.findFollow(x.id, me.id) : st.findFollow(me.id, x.id);
				in = f != null;
			} else if (type == 2 || type == 4) {
				in = st.likes.contains(type == 2 ? Store.k(x.id, me.id) : Store.k(me.id, x.id));
			} else {
				double age = (Store.now() - num(x.infor.get("birthday"))) / (365.25 * 86400);
				in = x.type == 0 && x.id != me.id && x.lat != 0 && !blocked(me.id, x.id) && x.recommend == 1
						&& range(r.s("age"), age) && range(r.s("height"), num(x.infor.get("height")))
						&& range(r.s("weight"), num(x.infor.get("weight")))
						&& (r.s("gaytype").length() == 0 || r.s("gaytype").equals(x.infor.get("gaytype")));
			}
			if (in) {
				l.add(x);
			}
		}
		if (type == -1) {
			Collections.sort(l, new Comparator<Store.User>() {
				public int compare(Store.User a, Store.User b) {
					return Double.compare(km(a, lat, lng), km(b, lat, lng));
				}
			});
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Store.User x : l) {
			JSONObject o = st.user(x, me.id);
			if (x.lat != 0) {
				o.put("distance", String.format("%.2fkm", km(x, lat, lng)));
			}
			out.add(o);
		}
		return paged(out, r.i("page", 1), r.i("pageSize", 20));
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** "a,b", "a," or ",b"; a lone value is a minimum. */
	static boolean range(String s, double v) {
		if (s.length() < 2) {
			return true;
		}
		String[] p = s.split(",", -1);
		return (p[0].length() == 0 || v >= num(p[0])) && (p.length < 2 || p[1].length() == 0 || v <= num(p[1]));
	}

	static double km(Store.User u, double lat, double lng) {
		double a = Math.toRadians(u.lat - lat), b = Math.toRadians(u.lng - lng);
		double h = Math.sin(a / 2) * Math.sin(a / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(u.lat)) * Math.sin(b / 2) * Math.sin(b / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** Friends, searches, likes, moments and public accounts. */
	JSONObject social(String key, Backend.Req r, Store.User u) {
		int me = id(r.s("uid"));
		Store.User f = user(r.s("fuid"));
		switch (key) {
		case "friend/get_f_list": {
			JSONArray subs = new JSONArray();
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Store.User x : st.users.values()) {
				if (st.friends.contains(Store.k(me, x.id)) && !blocked(me, x.id)) {
					l.add(st.user(x, me));
				} else if (x.type == 1 && st.findFollow(me, x.id) != null) {
					subs.put(st.user(x, me));
				}
			}
			Collections.sort(l, new Comparator<JSONObject>() { // A-Z, the sections of the app's list
				public int compare(JSONObject a, JSONObject b) {
					return initial(a).compareTo(initial(b));
				}
			});
			int page = Math.max(r.i("page", 1), 1);
			return ok(new JSONObject().put("subscription", subs).put("friend", slice(l, page, 20))).put("pageInfo", pageInfo(l.size(), 20, page));
		}
		case "friend/telephone": {
			JSONArray a = new JSONArray();
			for (String p : r.s("phone").split("[,;\\s]+")) {
				Store.User x = st.byPhone(p);
				boolean known = x != null && x.canSearchPhone == 1;
				if (p.length() > 0) {
					a.put(new JSONObject().put("phone", p).put("type", known ? 1 : 0).put("isfriend", known ? st.isFriend(id(r.s("userID")), x.id) : 0)
							.put("userID", known ? String.valueOf(x.id) : ""));
				}
			}
			return ok(a);
		}
		case "friend/to_friend":
			if (f == null || f.id == me || f.type != 0) {
				return fail("用户不存在");
			}
			if (st.friends.contains(Store.k(me, f.id))) {
				return fail("你们已经是好友了");
			}
			if (st.black.contains(Store.k(f.id, me))) {
				return fail("对方拒绝添加好友");
			}
			if (f.needAgree == 0) {
				befriend(me, f.id);
				push.notice(f.id, 7, me);
			} else {
				st.pending.put(Store.k(me, f.id), Store.now());
				push.notice(f.id, 2, me);
			}
			return ok();
		case "friend/be_friend":
			if (f == null) {
				return fail("用户不存在");
			}
			if (st.friends.contains(Store.k(me, f.id))) {
				return ok();
			}
			if (st.pending.remove(Store.k(f.id, me)) == null) {
				return fail("没有好友申请");
			}
			befriend(me, f.id);
			push.notice(f.id, 7, me);
			return ok();
		case "friend/refuse_f": {
			int from = id(r.s("toUid"));
			if (st.pending.remove(Store.k(from, me)) == null) {
				return fail("没有好友申请");
			}
			push.notice(from, 8, me);
			return ok();
		}
		case "friend/del_friend":
			if (f == null || !st.friends.remove(Store.k(me, f.id))) {
				return fail("你们还不是好友");
			}
			st.friends.remove(Store.k(f.id, me));
			st.remarks.remove(Store.k(me, f.id));
			st.remarks.remove(Store.k(f.id, me));
			push.notice(f.id, 6, me);
			return ok();
		case "friend/friend_mark":
			if (f == null) {
				return fail("用户不存在");
			}
			st.remarks.put(Store.k(me, f.id), r.s("markName"));
			return ok();
		case "friend/change":
			if (u == null || user(r.s("toUserID")) == null) {
				return fail("用户不存在");
			}
			st.likes.add(Store.k(u.id, id(r.s("toUserID"))));
			return ok();
		case "friend/searchUser": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			String q = r.s("search");
			for (Store.User x : st.users.values()) {
				if (x.type == 0 && u != null && !st.black.contains(Store.k(x.id, u.id)) && q.length() > 0
						&& (q.equals(String.valueOf(x.id)) || x.canSearchPhone == 1 && q.equals(x.phone) || x.infor.get("name").contains(q))) {
					l.add(st.user(x, u.id));
				}
			}
			return paged(l, r.i("page", 1), r.i("count", 20));
		}
		case "friend/search":
		case "other/subscription": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			int viewer = u == null ? 0 : u.id;
			for (Store.User x : st.users.values()) {
				if (x.type == 1 && (key.equals("friend/search") ? x.infor.get("name").contains(r.s("name")) : x.ownerId == viewer)) {
					l.add(sub(x, viewer, key.equals("friend/search")));
				}
			}
			return all(l);
		}
		case "other/isCreateSub": {
			int can = u != null && u.type == 0 ? 1 : 0;
			for (Store.User x : st.users.values()) {
				if (u != null && x.type == 1 && x.ownerId == u.id) {
					can = 0;
				}
			}
			return ok(new JSONObject().put("iscreate", can));
		}
		case "other/addSubscriptionNum":
			return addSub(r, u);
		case "other/subscriptionEdit":
			if (u == null || u.type != 1) {
				return fail("订阅号不存在");
			}
			u.info = r.s("info");
			if (r.p.containsKey("welcomeWord")) {
				u.welcomeWord = r.s("welcomeWord");
			}
			if (r.s("f_upload").startsWith("http")) {
				u.infor.put("head", r.s("f_upload"));
			}
			return ok();
		case "other/subscriptionDelete":
			if (u == null || u.type != 1) {
				return fail("订阅号不存在");
			}
			st.users.remove(u.id);
			for (Iterator<Store.Follow> it = st.follows.iterator(); it.hasNext();) {
				if (it.next().target == u.id) {
					it.remove();
				}
			}
			return ok();
		case "other/follow":
			if (u == null || user(r.s("subUserID")) == null) {
				return fail("用户不存在");
			}
			if (st.findFollow(u.id, id(r.s("subUserID"))) == null) {
				st.follow(u.id, id(r.s("subUserID")));
			}
			return ok();
		case "other/unFollow":
			if (u == null || !st.follows.remove(st.findFollow(u.id, id(r.s("subUserID"))))) {
				return fail("您还没有关注");
			}
			return ok();
		case "other/isGetSubmsg": {
			Store.Follow fo = u == null ? null : st.findFollow(u.id, id(r.s("subUserID")));
			if (fo == null) {
				return fail("请先关注");
			}
			fo.get = r.s("isGetsubmsg").equals("1") ? "1" : "0";
			return ok();
		}
		case "other/subscriptionFans": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Store.Follow fo : st.follows) {
				Store.User x = st.users.get(fo.userId);
				if (u != null && fo.target == u.id && x != null) {
					l.add(new JSONObject().put("id", String.valueOf(fo.id)).put("uid", String.valueOf(x.id)).put("fuid", String.valueOf(u.id))
							.put("markName", "").put("head", x.infor.get("head")).put("name", x.infor.get("name")).put("sign", x.infor.get("sign"))
							.put("sex", x.infor.get("sex")));
				}
			}
			return all(l);
		}
		case "other/subscriptionMsg": {
			if (u == null || u.type != 1) {
				return fail("订阅号不存在");
			}
			String pic = save(r, "f_upload", "jpg");
			JSONObject c = new JSONObject().put("title", r.s("title")).put("content", r.s("content")).put("pic", pic == null ? "" : pic)
					.put("createTime", Store.now());
			for (Store.Follow fo : st.follows) {
				if (fo.target == u.id && fo.get.equals("1")) {
					push.chat(u.id, fo.userId, 11, c.toString());
				}
			}
			return ok();
		}
		default:
			return moments(key, r, u);
		}
	}

	/** The pinyin of the first character of the name the user is listed under. */
	static String initial(JSONObject u) {
		String n = u.optString("markName", u.optString("name")) + " ";
		String[] p = PinyinHelper.toHanyuPinyinStringArray(n.charAt(0));
		return p != null ? p[0] : n.toLowerCase();
	}

	void befriend(int a, int b) {
		st.friends.add(Store.k(a, b));
		st.friends.add(Store.k(b, a));
		st.pending.remove(Store.k(a, b));
		st.pending.remove(Store.k(b, a));
	}

	JSONObject sub(Store.User a, int viewer, boolean pub) {
		Store.Follow f = st.findFollow(viewer, a.id);
		String id = String.valueOf(a.id);
		JSONObject o = new JSONObject().put("subp_id", String.valueOf(a.subpId)).put("userID", id).put("subUserID", id).put("info", a.info)
				.put("welcomeWord", a.welcomeWord).put("welcomePic", a.welcomePic).put("createTime", String.valueOf(a.createtime))
				.put("corporation", a.corporation).put("authdespt", a.authdespt).put("authpic", a.authpic).put("isGetsubmsg", f == null ? "0" : f.get);
		if (pub) {
			return o.put("isfollow", f == null ? 0 : 1).put("head", a.infor.get("head")).put("name", a.infor.get("name"));
		}
		return o.put("user", st.user(a, viewer));
	}

	JSONObject addSub(Backend.Req r, Store.User owner) {
		if (owner == null || owner.type != 0 || r.s("name").length() == 0) {
			return fail("创建订阅号失败");
		}
		for (Store.User x : st.users.values()) {
			if (x.type == 1 && x.ownerId == owner.id) {
				return fail("您已创建过订阅号");
			}
		}
		Store.User a = new Store.User();
		a.id = st.nextUser++;
		a.type = 1;
		a.ownerId = owner.id;
		a.subpId = st.seq++;
		a.hasSign = "1";
		a.password = st.code();
		a.info = r.s("info");
		a.corporation = r.s("corporation");
		a.authdespt = r.s("authdespt");
		a.welcomeWord = r.s("welcomeWord");
		String head = save(r, "f_upload", "jpg"), welcome = save(r, "welcomePic", "jpg");
		a.infor.put("head", head == null ? st.png(0x888888) : head);
		a.infor.put("name", r.s("name"));
		a.infor.put("sign", a.info);
		a.welcomePic = welcome == null ? "" : welcome;
		for (String k : r.files.keySet()) {
			if (!k.equals("f_upload") && !k.equals("welcomePic") && a.authpic.length() == 0) {
				a.authpic = save(r, k, "jpg");
			}
		}
		st.users.put(a.id, a);
		return ok(new JSONObject().put("id", a.id));
	}

	Store.Share share(int id) {
		for (Store.Share s : st.shares) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	JSONObject reply(Store.Reply x) {
		JSONObject o = new JSONObject().put("id", x.id).put("userID", String.valueOf(x.userId)).put("createTime", x.time)
				.put("share_id", String.valueOf(x.shareId)).put("userID_name", name(x.userId));
		if (x.content != null) {
			o.put("content", x.content);
		}
		if (x.toUserId != 0) {
			o.put("toUserID", String.valueOf(x.toUserId)).put("toUserID_name", name(x.toUserId));
		}
		return o;
	}

	JSONObject moving(Store.Share s) {
		Store.User u = st.users.get(s.userId);
		JSONObject o = new JSONObject().put("share_id", s.id).put("content", s.content).put("createTime", s.time).put("userID", String.valueOf(s.userId))
				.put("name", name(s.userId)).put("head", u == null ? "" : u.infor.get("head"));
		if (!s.pics.isEmpty()) {
			o.put("pics", new JSONArray(s.pics));
		}
		JSONArray c = new JSONArray(), z = new JSONArray();
		for (Store.Reply x : st.replies) {
			if (x.shareId == s.id) {
				c.put(reply(x));
			}
		}
		for (Store.Reply x : st.zans) {
			if (x.shareId == s.id) {
				z.put(reply(x));
			}
		}
		return o.put("comment", c).put("zan", z);
	}

	/** Moments of this user and the user's friends, newest first. */
	List<Store.Share> loop(int id, boolean withFriends) {
		List<Store.Share> l = new ArrayList<Store.Share>();
		for (int i = st.shares.size() - 1; i >= 0; i--) {
			Store.Share s = st.shares.get(i);
			if (s.userId == id || withFriends && st.friends.contains(Store.k(id, s.userId))) {
				l.add(s);
			}
		}
		return l;
	}

	JSONObject moments(String key, Backend.Req r, Store.User u) {
		if (!key.matches("other/(sendFriendShare|friendShare|friendPhoto|photo|checkHaveNew|addZan|addComment)")) {
			return null;
		}
		if (u == null) {
			return fail("用户不存在");
		}
		switch (key) {
		case "other/sendFriendShare": {
			Store.Share s = new Store.Share();
			s.id = st.seq++;
			s.userId = u.id;
			s.content = r.s("content");
			for (String k : r.files.keySet()) {
				s.pics.add(save(r, k, "jpg"));
			}
			if (s.content.length() == 0 && s.pics.isEmpty()) {
				return fail("内容不能为空");
			}
			st.shares.add(s);
			return ok();
		}
		case "other/friendShare": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Store.Share s : loop(u.id, true)) {
				l.add(moving(s));
			}
			int page = Math.max(r.i("page", 1), 1), size = r.i("count", 20);
			return ok(new JSONObject().put("userID", String.valueOf(u.id)).put("head", u.infor.get("head")).put("name", u.infor.get("name"))
					.put("frontCover", u.infor.get("frontCover")).put("list", slice(l, page, size))).put("pageInfo", pageInfo(l.size(), size, page));
		}
		case "other/friendPhoto": {
			Store.User t = r.s("toUserID").length() > 0 ? user(r.s("toUserID")) : u;
			JSONObject days = new JSONObject();
			int n = 0;
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			for (Store.Share s : t == null ? new ArrayList<Store.Share>() : loop(t.id, false)) {
				String d = f.format(new Date(s.time * 1000));
				if (!days.has(d)) {
					days.put(d, new JSONArray());
				}
				JSONObject o = new JSONObject().put("share_id", String.valueOf(s.id)).put("content", s.content).put("createTime", s.time)
						.put("userID", String.valueOf(s.userId)).put("pics", new JSONArray(s.pics));
				days.getJSONArray(d).put(o.toString());
				n++;
			}
			return ok(days).put("pageInfo", pageInfo(n, Math.max(n, 20), 1));
		}
		case "other/photo": {
			JSONArray a = new JSONArray();
			for (Store.Share s : loop(u.id, false)) {
				for (String p : s.pics) {
					if (a.length() < 3) {
						a.put(p);
					}
				}
			}
			return ok(a);
		}
		case "other/checkHaveNew": {
			long t = (long) num(r.s("time"));
			t = t > 100000000000L ? t / 1000 : t;
			int have = 0;
			for (Store.Share s : loop(u.id, true)) {
				if (s.userId != u.id && s.time > t) {
					have = 1;
				}
			}
			return ok(new JSONObject().put("isHave", have));
		}
		case "other/addZan":
		case "other/addComment": {
			Store.Share s = share(r.i("share_id", 0));
			if (s == null) {
				return fail("该动态不存在");
			}
			boolean zan = key.endsWith("Zan");
			if (zan) {
				for (Store.Reply x : st.zans) {
					if (x.shareId == s.id && x.userId == u.id) {
						return ok(reply(x));
					}
				}
			} else if (r.s("content").length() == 0) {
				return fail("评论内容不能为空");
			}
			Store.Reply x = new Store.Reply();
			x.id = st.seq++;
			x.shareId = s.id;
			x.userId = u.id;
			if (!zan) {
				x.content = r.s("content");
				x.toUserId = id(r.s("toUserID"));
			}
			(zan ? st.zans : st.replies).add(x);
			return ok(reply(x));
		}
		}
		return null;
	}
}
