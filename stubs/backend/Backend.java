/*
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver).
 * Routes "<module>/Index/action" (also "index.php/<module>/..." and "index.php?app=<module>") by the
 * form field "action" to Api; serves stored files and pages; /stub/... paths are for tests only.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Each exchange is handled by serve, which first merges the query string and then the body (a
 * URL-encoded form or multipart) into one Req, so a body field overwrites a query field of the
 * same name; multipart parts with a filename go to files and names instead. Stored files and pages
 * are answered without locking, while API and test paths run under the class lock, so calls into
 * Api and changes to the shared static store happen one at a time. The reset path swaps in a fresh
 * Store at the same base address. Any thrown error becomes a 500 reply carrying the error text,
 * and the exchange is closed in every case.
 */
public class Backend {
	static Store store;
	static Pusher pusher = new Pusher();

	/** One request: query and body fields and file parts. */
	static class Req {
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		Map<String, String> names = new HashMap<String, String>();

		String s(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String host = "127.0.0.1";
		int port = Integer.parseInt(System.getProperty("jalreza.port", "8080"));
		store = new Store("http://" + host + ":" + port + "/");
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					serve(ex);
				} catch (Throwable e) {
					e.printStackTrace();
					try {
						send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
					} catch (Exception ignored) {
					}
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		System.out.println("backend stand-in on " + store.base);
	}

	static void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		Req r = new Req();
		parseForm(r, ex.getRequestURI().getRawQuery());
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			parseForm(r, new String(body, "UTF-8"));
		}
		if (path.startsWith("files/")) {
			byte[] f = store.files.get(path.substring(6));
			if (f == null) {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			} else {
				send(ex, 200, "application/octet-stream", f);
			}
			return;
		}
		if (path.startsWith("page/")) {
			String html = store.page(path.substring(5));
			send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8", (html == null ? "not found" : html).getBytes("UTF-8"));
			return;
		}
		Object answer;
		synchronized (Backend.class) {
			if (path.startsWith("stub/")) {
				answer = stub(path.substring(5), r);
			} else {
				if (path.startsWith("index.php/")) {
					path = path.substring(10);
				}
				String module = path.equals("index.php") ? r.s("app") : path.replaceFirst("/.*", "");
				System.out.println(ex.getRequestMethod() + " " + module + " " + r.s("action") + " " + r.p + (r.files.isEmpty() ? "" : " files=" + r.files.keySet()));
				answer = new Api(store, pusher).handle(module, r.s("action"), r);
			}
		}
		send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes("UTF-8"));
	}

	/** Test-only paths: the SMS outbox, paying an order, orders, the version answer, a crowd, a fresh seed. */
	static Object stub(String what, Req r) {
		if (what.equals("sms")) {
			JSONArray a = new JSONArray();
			for (JSONObject m : store.outbox) {
				if (r.s("phone").equals(m.getString("phone"))) {
					a.put(m);
				}
			}
			return a;
		}
		if (what.equals("pay")) {
			Store.Order o = store.orders.get(r.s("tn"));
			if (o == null) {
				return new JSONObject().put("error", "no such order");
			}
			o.paid = true;
			System.out.println("stub: order " + o.tn + " paid");
			return o.json();
		}
		if (what.equals("orders")) {
			JSONArray a = new JSONArray();
			for (Store.Order o : store.orders.values()) {
				if (r.s("phone").equals(o.phone)) {
					a.put(o.json());
				}
			}
			return a;
		}
		if (what.equals("version")) {
			if (r.s("version").length() > 0) {
				store.version = r.s("version");
			}
			if (r.s("url").length() > 0) {
				store.url = r.s("url");
			}
			return new JSONObject().put("version", store.version).put("url", store.url).put("discription", store.discription);
		}
		if (what.equals("crowd")) {
			// n more users near 10001, each following and liking it: lists of several pages
			for (int i = 0; i < r.i("n", 0); i++) {
				Store.User x = store.user(store.nextUser++, "", "邻居" + i, "受", 39.905 + i / 10000.0, 116.408, 0x888888, 0);
				store.follow(x.id, 10001);
				store.likes.add(Store.k(x.id, 10001));
			}
			return new JSONObject();
		}
		if (what.equals("reset")) {
			store = new Store(store.base);
			return new JSONObject().put("reset", true);
		}
		return new JSONObject().put("error", "unknown stub path");
	}

	static void parseForm(Req r, String s) throws Exception {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			} else if (kv.length() > 0) {
				r.p.put(URLDecoder.decode(kv, "UTF-8"), "");
			}
		}
	}

	static void parseMultipart(Req r, byte[] b, String boundary) throws Exception {
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(b, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int next = indexOf(b, delim, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(b, start, headEnd - start, "UTF-8");
			int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
			byte[] data = new byte[end - headEnd - 4];
			System.arraycopy(b, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (name != null) {
				if (file != null) {
					r.files.put(name, data);
					r.names.put(name, file);
				} else {
					r.p.put(name, new String(data, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
