/*
 * Stand-in for the app's backend (Constant.HTTPURL), which can't be reached: a small working
 * server on 127.0.0.1 that answers the requests the app makes, computing every answer from the
 * data in stubs/data (read relative to the working directory, the project root) and from the
 * request. Comments posted and login keys issued live in memory only.
 *
 * Endpoints under /client/: news, tstx, newdetail, login, comment, subcmnt, version, loading,
 * periodicalSend, and files/<name> for the pictures, the splash picture, the video and the APK
 * file the data names.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
	/** JVM-wide flag holding the base URL once started (test classes may be loaded more than once). */
	public static final String RUNNING = "zwt.stub.running";
	static final int PAGE_SIZE = 10;
	static final File DATA = new File("stubs/data");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final List<JsonObject> items = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> byId = new HashMap<String, JsonObject>();
	private final Map<String, String> nicknames = new LinkedHashMap<String, String>(); // phone -> nickname
	private final JsonObject register;
	private final JsonObject version;
	private final JsonObject loading;
	private final Map<String, List<JsonObject>> comments = new ConcurrentHashMap<String, List<JsonObject>>();
	private final Map<String, String> keys = new ConcurrentHashMap<String, String>(); // key -> phone
	private final List<String> images = new ArrayList<String>(); // every picture the data names
	private final List<String> videos = new ArrayList<String>();
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<String, byte[]>();
	private boolean verbose;

	StubServer() throws IOException {
		for (JsonElement e : read("news.json").getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			items.add(item);
			byId.put(str(item, "newid"), item);
			for (String img : imgs(item)) {
				if (!images.contains(img)) {
					images.add(img);
				}
			}
			if (item.has("video")) {
				videos.add(str(item, "video"));
			}
		}
		JsonObject users = read("users.json");
		for (JsonElement e : users.getAsJsonArray("users")) {
			nicknames.put(str(e.getAsJsonObject(), "phone"), str(e.getAsJsonObject(), "nickname"));
		}
		register = users.getAsJsonObject("register");
		for (Map.Entry<String, JsonElement> e : read("comments.json").entrySet()) {
			List<JsonObject> list = Collections.synchronizedList(new ArrayList<JsonObject>());
			for (JsonElement c : e.getValue().getAsJsonArray()) {
				list.add(c.getAsJsonObject());
			}
			comments.put(e.getKey(), list);
		}
		JsonObject app = read("app.json");
		version = app.getAsJsonObject("version");
		loading = app.getAsJsonObject("loading");
		if (loading.has("file")) {
			images.add(str(loading, "file"));
		}
	}

	/**
	 * Starts the server on 127.0.0.1:port once per JVM and returns its base URL
	 * "http://127.0.0.1:port/client/". Later calls return the base URL of the running server.
	 */
	public static synchronized String start(int port) {
		// the lock and the flag are JVM-wide, unlike this class, which each class loader loads anew
		synchronized (System.getProperties()) {
			String running = System.getProperty(RUNNING);
			if (running != null) {
				return running;
			}
			try {
				final StubServer stub = new StubServer();
				stub.verbose = Boolean.getBoolean("zwt.stub.verbose");
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
				server.createContext("/client/", stub::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "StubServer");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				String base = "http://127.0.0.1:" + port + "/client/";
				System.setProperty(RUNNING, base);
				return base;
			} catch (IOException e) {
				throw new IllegalStateException("stub server could not start on port " + port, e);
			}
		}
	}

	/**
	 * Runs the server until killed: port from args[0], default 18765.
	 */
	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		System.setProperty("zwt.stub.verbose", "true");
		System.out.println("stub server: " + start(port));
		Thread.currentThread().join();
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			// a request body carries nothing the answers use
			InputStream in = ex.getRequestBody();
			while (in.read() != -1) {
			}
			String name = ex.getRequestURI().getPath().substring("/client/".length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/client/";
			if (verbose) {
				System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			}
			if (name.startsWith("files/")) {
				file(ex, name.substring("files/".length()));
				return;
			}
			JsonElement answer;
			switch (name) {
			case "news":
			case "tstx":
				answer = news(q, base);
				break;
			case "newdetail":
				answer = detail(q, base);
				break;
			case "login":
				answer = login(q);
				break;
			case "comment":
				answer = commentList(q);
				break;
			case "subcmnt":
				answer = subcmnt(q);
				break;
			case "version":
				answer = version(q, base);
				break;
			case "loading":
				answer = loading(base);
				break;
			case "periodicalSend":
				answer = periodicalSend(q);
				break;
			default:
				send(ex, 404, "text/plain; charset=UTF-8", ("no such endpoint: " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** lm's items, page by page, with its banner items in head; areaCode, when given, keeps that area's items only. */
	JsonObject news(Map<String, String> q, String base) {
		String lm = q.get("lm");
		String area = q.get("areaCode");
		List<JsonObject> head = new ArrayList<JsonObject>();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			if (!str(item, "lm").equals(lm)) {
				continue;
			}
			if (area != null && !area.isEmpty() && !str(item, "areaCode").equals(area)) {
				continue;
			}
			(isHead(item) ? head : list).add(item);
		}
		JsonObject answer = page(list.size(), q.get("page"));
		JsonArray headArr = new JsonArray();
		for (JsonObject item : head) {
			headArr.add(info(item, base));
		}
		answer.add("head", headArr);
		answer.add("list", infos(slice(list, answer), base));
		return answer;
	}

	/** An article, a special topic (newsType 4) or a picture story (tstx), by newid; error "1" for an unknown id. */
	JsonObject detail(Map<String, String> q, String base) {
		JsonObject item = byId.get(q.get("newid"));
		JsonObject answer = new JsonObject();
		if (item == null) {
			answer.addProperty("error", "1");
			answer.addProperty("desc", "没有找到该新闻");
			return answer;
		}
		answer.addProperty("error", "0");
		if (str(item, "newsType").equals("4")) {
			JsonObject head = new JsonObject();
			List<String> img = imgs(item);
			head.addProperty("img", img.isEmpty() ? "" : base + "files/" + img.get(0));
			head.addProperty("desc", content(item));
			answer.add("head", head);
			JsonArray list = new JsonArray();
			for (JsonElement e : item.getAsJsonArray("topic")) {
				JsonObject collection = e.getAsJsonObject();
				JsonObject colHead = new JsonObject();
				colHead.addProperty("collectionName", str(collection, "collectionName"));
				List<JsonObject> members = new ArrayList<JsonObject>();
				for (JsonElement id : collection.getAsJsonArray("newids")) {
					members.add(byId.get(id.getAsString()));
				}
				JsonObject col = new JsonObject();
				col.add("head", colHead);
				col.add("newslist", infos(members, base));
				list.add(col);
			}
			answer.add("list", list);
			return answer;
		}
		JsonObject head = new JsonObject();
		head.addProperty("tilte", str(item, "title"));
		head.addProperty("updateTime", str(item, "time"));
		head.addProperty("videoPath", item.has("video") ? base + "files/" + str(item, "video") : "");
		head.addProperty("content", content(item));
		JsonArray img = new JsonArray();
		for (String name : imgs(item)) {
			JsonObject o = new JsonObject();
			o.addProperty("imgurl", base + "files/" + name);
			img.add(o);
		}
		head.add("img", img);
		answer.add("head", head);
		if (!str(item, "lm").equals("tstx")) {
			// related news: up to three other list items of the same column (and area)
			List<JsonObject> related = new ArrayList<JsonObject>();
			for (JsonObject other : items) {
				if (related.size() < 3 && other != item && !isHead(other) && str(other, "lm").equals(str(item, "lm"))
						&& str(other, "areaCode").equals(str(item, "areaCode"))) {
					related.add(other);
				}
			}
			answer.add("news", infos(related, base));
		}
		return answer;
	}

	/** code "0" with a new key for a registered phone (sent as 'phone'); otherwise code "1" offering SMS registration. */
	JsonObject login(Map<String, String> q) {
		String phone = q.getOrDefault("terminalid", "").replace("'", "");
		JsonObject answer = new JsonObject();
		String nickname = nicknames.get(phone);
		if (nickname != null) {
			String key = UUID.randomUUID().toString().replace("-", "");
			keys.put(key, phone);
			answer.addProperty("code", "0");
			answer.addProperty("key", key);
			answer.addProperty("nickname", nickname);
			answer.addProperty("smsContent", "");
			answer.addProperty("spcode", "");
			answer.addProperty("desc", "登录成功");
		} else {
			answer.addProperty("code", "1");
			answer.addProperty("key", "");
			answer.addProperty("nickname", "");
			answer.addProperty("smsContent", str(register, "smsContent"));
			answer.addProperty("spcode", str(register, "spcode"));
			answer.addProperty("desc", str(register, "desc"));
		}
		return answer;
	}

	/** The comments of newid, newest first, page by page. */
	JsonObject commentList(Map<String, String> q) {
		List<JsonObject> all = comments.get(String.valueOf(q.get("newid")));
		List<JsonObject> copy = new ArrayList<JsonObject>();
		if (all != null) {
			synchronized (all) {
				copy.addAll(all);
			}
		}
		JsonObject answer = page(copy.size(), q.get("page"));
		JsonArray list = new JsonArray();
		for (JsonObject c : slice(copy, answer)) {
			list.add(c);
		}
		answer.add("list", list);
		return answer;
	}

	/** Stores the comment under the nickname of the key's phone: code "1"; another code with a desc otherwise. */
	JsonObject subcmnt(Map<String, String> q) {
		JsonObject answer = new JsonObject();
		String phone = keys.get(q.getOrDefault("key", ""));
		String newid = q.get("newid");
		String text = q.getOrDefault("comment", "").trim();
		if (phone == null) {
			answer.addProperty("code", "2");
			answer.addProperty("desc", "请先登录后再评论");
		} else if (newid == null || !byId.containsKey(newid)) {
			answer.addProperty("code", "3");
			answer.addProperty("desc", "评论的新闻不存在");
		} else if (text.isEmpty()) {
			answer.addProperty("code", "4");
			answer.addProperty("desc", "请输入评论内容");
		} else {
			JsonObject c = new JsonObject();
			c.addProperty("nickname", nicknames.get(phone));
			c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			c.addProperty("content", text);
			comments.computeIfAbsent(newid, k -> Collections.synchronizedList(new ArrayList<JsonObject>())).add(0, c);
			answer.addProperty("code", "1");
			answer.addProperty("desc", "评论成功");
		}
		return answer;
	}

	/** {"Version":{...}}: code "1" below the oldest supported version, "0" below the latest, "2" when current. */
	JsonObject version(Map<String, String> q, String base) {
		String client = q.getOrDefault("version", "0");
		String code;
		if (compare(client, str(version, "oldest")) < 0) {
			code = "1";
		} else if (compare(client, str(version, "latest")) < 0) {
			code = "0";
		} else {
			code = "2";
		}
		JsonObject v = new JsonObject();
		v.addProperty("code", code);
		v.addProperty("updateContent", str(version, "updateContent"));
		v.addProperty("version", str(version, "latest"));
		v.addProperty("url", base + "files/" + str(version, "apk"));
		JsonObject answer = new JsonObject();
		answer.add("Version", v);
		return answer;
	}

	/** code "0" and the URL of the splash picture the data names; code "1" when it names none. */
	JsonObject loading(String base) {
		JsonObject answer = new JsonObject();
		if (loading.has("file")) {
			answer.addProperty("code", "0");
			answer.addProperty("filePath", base + "files/" + str(loading, "file"));
		} else {
			answer.addProperty("code", "1");
			answer.addProperty("filePath", "");
		}
		return answer;
	}

	/** code "0" when the phone is registered and the journal (its id is the qkxz item's desc) exists. */
	JsonObject periodicalSend(Map<String, String> q) {
		String phone = q.getOrDefault("phone", "");
		String id = q.getOrDefault("periodicalId", "");
		JsonObject journal = null;
		for (JsonObject item : items) {
			if (str(item, "lm").equals("qkxz") && str(item, "desc").equals(id)) {
				journal = item;
			}
		}
		JsonObject answer = new JsonObject();
		if (!nicknames.containsKey(phone)) {
			answer.addProperty("code", "1");
			answer.addProperty("desc", "该号码未注册");
		} else if (journal == null) {
			answer.addProperty("code", "2");
			answer.addProperty("desc", "没有该期刊");
		} else {
			answer.addProperty("code", "0");
			answer.addProperty("desc", str(journal, "title") + "已发送至" + phone + "，请注意查收");
		}
		return answer;
	}

	void file(HttpExchange ex, String name) throws IOException {
		byte[] bytes;
		String type;
		if (name.equals(str(version, "apk"))) {
			// The APK is the app's compiled resource package target/app.ap_ when the build made
			// one; otherwise a few placeholder bytes (no real APK here).
			File apk = new File("target/app.ap_");
			bytes = apk.isFile() ? Files.readAllBytes(apk.toPath()) : "ZWT stand-in APK".getBytes(StandardCharsets.UTF_8);
			type = "application/vnd.android.package-archive";
		} else if (videos.contains(name)) {
			bytes = video();
			type = "video/mp4";
		} else if (images.contains(name)) {
			bytes = pngs.computeIfAbsent(name, this::png);
			type = "image/png";
		} else {
			send(ex, 404, "text/plain; charset=UTF-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, type, bytes);
	}

	/** A solid-colour PNG, its colour distinct for each picture the data names; the splash picture is larger. */
	byte[] png(String name) {
		boolean splash = name.equals(str(loading, "file"));
		int w = splash ? 240 : 120;
		int h = splash ? 400 : 90;
		float hue = (images.indexOf(name) * 0.618034f) % 1f;
		int i = images.indexOf(name);
		int rgb = Color.HSBtoRGB(hue, 0.45f + 0.25f * (i % 3), 0.95f - 0.2f * (i / 3 % 3));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small "video": an MP4 file-type box and an empty media-data box, no frames. */
	static byte[] video() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] ftyp = "ftypisom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1);
		writeInt(out, 4 + ftyp.length);
		out.write(ftyp, 0, ftyp.length);
		writeInt(out, 8);
		out.write('m');
		out.write('d');
		out.write('a');
		out.write('t');
		return out.toByteArray();
	}

	static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// ---- helpers ----

	/** totalPage, currentPage, nextPage (as strings) for n entries and the requested page (default 1). */
	static JsonObject page(int n, String pageParam) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(pageParam));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int total = Math.max(1, (n + PAGE_SIZE - 1) / PAGE_SIZE);
		JsonObject answer = new JsonObject();
		answer.addProperty("totalPage", String.valueOf(total));
		answer.addProperty("currentPage", String.valueOf(page));
		answer.addProperty("nextPage", String.valueOf(page < total ? page + 1 : page));
		return answer;
	}

	static <T> List<T> slice(List<T> all, JsonObject page) {
		int from = (Integer.parseInt(page.get("currentPage").getAsString()) - 1) * PAGE_SIZE;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	JsonArray infos(List<JsonObject> list, String base) {
		JsonArray arr = new JsonArray();
		for (JsonObject item : list) {
			arr.add(info(item, base));
		}
		return arr;
	}

	/** One item as NewsInfo (its field names are the keys). */
	JsonObject info(JsonObject item, String base) {
		String newid = str(item, "newid");
		List<String> img = imgs(item);
		List<String> urls = new ArrayList<String>();
		for (String name : img) {
			urls.add(base + "files/" + name);
		}
		List<JsonObject> c = comments.get(newid);
		JsonObject o = new JsonObject();
		// a picture story lists all its images, comma-separated; other items their first image
		o.addProperty("img", str(item, "lm").equals("tstx") ? String.join(",", urls) : urls.isEmpty() ? "" : urls.get(0));
		o.addProperty("newsType", str(item, "newsType"));
		o.addProperty("time", str(item, "time"));
		o.addProperty("title", str(item, "title"));
		o.addProperty("url", base + "newdetail?lm=" + str(item, "lm") + "&newid=" + newid + "&newType=" + str(item, "newsType"));
		o.addProperty("desc", str(item, "desc"));
		o.addProperty("newsid", newid);
		o.addProperty("imgNum", String.valueOf(img.size()));
		o.addProperty("areaCode", str(item, "areaCode"));
		o.addProperty("newid", newid);
		o.addProperty("commentSum", String.valueOf(c == null ? 0 : c.size()));
		// 0: no picture, 1: one picture, 3: three pictures
		o.addProperty("imgType", String.valueOf(img.size() >= 3 ? 3 : img.size()));
		o.addProperty("tagName", str(item, "tagName"));
		return o;
	}

	static String content(JsonObject item) {
		return item.has("content") ? str(item, "content") : "<p>" + str(item, "desc") + "</p>";
	}

	static boolean isHead(JsonObject item) {
		return item.has("head") && item.get("head").getAsBoolean();
	}

	static List<String> imgs(JsonObject item) {
		List<String> list = new ArrayList<String>();
		if (item.has("img")) {
			for (JsonElement e : item.getAsJsonArray("img")) {
				list.add(e.getAsString());
			}
		}
		return list;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	/** Compares dotted version numbers part by part: "1.0" < "1.1" < "1.10". */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static JsonObject read(String name) throws IOException {
		try (Reader r = Files.newBufferedReader(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
