// Stands in for the app's backend: one loopback HTTP server for GiraRest927, GiraWebServ927 (SOAP and REST), GiraImage files, the cp.cp upload and the news php pages.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * The app's backend on 127.0.0.1. start() binds a free port and points the setting (system property
 * jtgb.server) at it, stop() ends it. Every request received stays in requests, with its fields and
 * files. The data comes from stubs/server/data/server.json and target/stub-server (the newer gira.db,
 * for the user ids in giraDbUsers);
 * accounts, tokens, prize stock, winnings, news (uploaded tip-offs join them), place comments and
 * favourites live in memory.
 */
public class StubServer implements HttpHandler {

	public static final String SETTING = "jtgb.server";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String GIRA_NS = "http://webservice.gira/";

	/**
	 * A request as received: the query, form or multipart text fields (a SOAP call gives "method" and
	 * arg0, arg1 …) and the uploaded files by file name.
	 */
	public static class Request {
		public final String path;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}
	}

	private static class Account {
		long id;
		String name, password, email, mobile, nick;
		String third, thirdKey;// 第三方登录的 json 与 "平台:uid"
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final Reply NOT_FOUND = new Reply(404, "text/plain", "not found".getBytes(UTF8));

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	/** Draws use it; a test may seed it. */
	public final Random random = new Random();

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final File dbDir = new File(System.getProperty("jtgb.stubdir", "target/stub-server"));
	private final JsonObject data;
	private final long started = System.currentTimeMillis();
	private long offset;
	private HttpServer http;
	private ExecutorService executor;
	private String base;// "http://host:port" of the request being answered

	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	private final List<JsonObject> news = new ArrayList<JsonObject>();
	private final List<Object[]> winnings = new ArrayList<Object[]>();// {uid, prize, s: 1 尚未领取, 2 已领取}
	private final Map<String, JsonObject> favorites = new LinkedHashMap<String, JsonObject>();

	public StubServer() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data/server.json").toPath()), UTF8)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("news")) {
			JsonObject n = e.getAsJsonObject();
			n.addProperty("t", started - n.get("ago").getAsLong() * 60000);
			news.add(n);
		}
	}

	/** Runs the server by hand (from the project folder) until the process ends. */
	public static void main(String[] args) throws IOException {
		System.out.println("-D" + SETTING + "=127.0.0.1:" + new StubServer().start());
	}

	/** Binds a free loopback port, sets the setting to it and returns the port. */
	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
		System.setProperty(SETTING, "127.0.0.1:" + getPort());
		return getPort();
	}

	public void stop() {
		if (("127.0.0.1:" + getPort()).equals(System.getProperty(SETTING))) {
			System.clearProperty(SETTING);
		}
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The server's clock: real time moved by advance(). */
	public synchronized long now() {
		return System.currentTimeMillis() + offset;
	}

	public synchronized void advance(long millis) {
		offset += millis;
	}

	/** The user collects his prizes won so far at the station's counter. */
	public synchronized void claim(long uid) {
		for (Object[] w : winnings) {
			if (w[0].equals(uid)) {
				w[2] = 2;
			}
		}
	}

	/** The requests whose path ends with the given one, oldest first. */
	public List<Request> received(String path) {
		List<Request> l = new ArrayList<Request>();
		for (Request q : requests) {
			if (q.path.endsWith(path)) {
				l.add(q);
			}
		}
		return l;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request q = read(ex);
			requests.add(q);
			synchronized (this) {
				String host = ex.getRequestHeaders().getFirst("Host");
				base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
				reply = route(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF8));
		}
		byte[] body = reply.body;
		int status = reply.status;
		// 断点续传: "Range: bytes=N-" 只回余下的部分
		String range = ex.getRequestHeaders().getFirst("Range");
		if (status == 200 && range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from > 0 && from < body.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
				body = Arrays.copyOfRange(body, from, body.length);
				status = 206;
			}
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Reply route(Request q) throws Exception {
		String p = q.path;
		Map<String, String> f = q.fields;
		if (p.startsWith("/GiraRest927/rest/")) {
			return rest(p.substring(18), f);
		} else if (p.startsWith("/GiraWebServ927/WS/rest/")) {
			return wsRest(p.substring(24), f);
		} else if (p.startsWith("/GiraWebServ927/WS/")) {
			return soap(f);
		} else if (p.endsWith("/cp.cp")) {
			// 爆料进入新闻列表（类型 1）
			JsonObject n = new JsonObject();
			n.addProperty("id", 1000 + news.size());
			n.addProperty("tp", 1);
			n.addProperty("n", f.get("title"));
			n.addProperty("src", f.get("nickname"));
			n.addProperty("body", f.get("content"));
			n.addProperty("t", now());
			news.add(n);
			return result(0, "", map("id", n.get("id")));
		} else if (p.endsWith("/gs_android_zixuninfo.php")) {
			for (JsonObject n : news) {
				if (n.get("id").getAsString().equals(f.get("id"))) {
					String pic = n.has("pic") ? "/GiraImage/bitmapcache927/news_" + n.get("id") : null;
					return json(map("id", n.get("id"), "title", str(n, "n"), "source", str(n, "src"),
							"senddate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(n.get("t").getAsLong())),
							"body", n.has("body") ? str(n, "body") : "<p>" + str(n, "n") + "</p>",
							"litpic", pic != null ? Collections.singletonList(pic) : Collections.emptyList()));
				}
			}
			return NOT_FOUND;
		} else if (p.endsWith("/gs_android_submit.php")) {
			return json(map("result", empty(f.get("title")) || empty(f.get("content")) ? 0 : 1));
		} else if (p.endsWith(".mp3")) {
			return new Reply(200, "audio/mpeg", silence());
		} else if (p.endsWith("/m3u8:sd")) {
			// 直播: 每秒一段，段名按时间递增
			long seq = now() / 1000;
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
			for (int i = 0; i < 3; i++) {
				sb.append("#EXTINF:1,\n").append(seq + i).append(".mp3\n");
			}
			return new Reply(200, "application/vnd.apple.mpegurl", sb.toString().getBytes(UTF8));
		} else if (p.startsWith("/GiraImage/")) {
			return file(p.substring(11));
		} else if (p.startsWith("/page/")) {
			return new Reply(200, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + p
					+ "</title></head><body><h1>" + p + "</h1></body></html>").getBytes(UTF8));
		}
		return NOT_FOUND;
	}

	/** /GiraRest927/rest/…: a GET with the fields in the query, the envelope {r, m, c} back. */
	private Reply rest(String call, Map<String, String> f) {
		long now = now();
		if (call.equals("user/Register")) {
			String n = f.get("n"), p = f.get("p");
			if (empty(n) || empty(p)) {
				return result(1, "用户名和密码不能为空", null);
			} else if (account(n, null) != null) {
				return result(2, "该用户名已被注册", null);
			}
			Account a = newAccount(n, f.get("e"), f.get("m"));
			a.password = p;
			return result(0, "", map("c", a.id, "t", token(a)));
		} else if (call.equals("user/Login")) {
			String s = f.get("s");
			Account a;
			if (s != null && s.startsWith("{")) {
				// 第三方登录: 每个平台和 uid 一个账户，第一次登录时建立
				JsonObject info = JsonParser.parseString(s).getAsJsonObject();
				a = account(null, str(info, "p") + ":" + str(info, "c"));
				if (a == null) {
					a = newAccount(str(info, "n"), null, null);
					a.third = s;
					a.thirdKey = str(info, "p") + ":" + str(info, "c");
				}
			} else {
				a = account(f.get("n"), null);
				if (a == null || !a.password.equals(f.get("p"))) {
					return result(1, "用户名或密码错误", null);
				}
			}
			return result(0, "", map("c", a.id, "t", token(a)));
		} else if (call.equals("radio/MainNewsList")) {
			List<Object> l = new ArrayList<Object>();
			for (JsonObject n : page(newest(0), 0, 5)) {
				l.add(map("n", str(n, "n"), "a", "/page/news/" + n.get("id")));
			}
			return result(0, "", map("t", l.size(), "l", l));
		} else if (call.equals("complaint/StoryNewsList")) {
			List<JsonObject> all = newest(num(f, "tp", 0));
			int ps = num(f, "ps", 20);
			List<Object> l = new ArrayList<Object>();
			for (JsonObject n : page(all, (num(f, "pi", 1) - 1) * ps, ps)) {
				l.add(map("id", n.get("id"), "n", str(n, "n"), "t", n.get("t"), "a", "/page/news/" + n.get("id"),
						"p", n.has("pic") ? "/GiraImage/bitmapcache927/news_" + n.get("id") : null));
			}
			return result(0, "", map("t", all.size(), "l", l));
		} else if (call.equals("radio/DJInfoList")) {
			List<Object> l = new ArrayList<Object>();
			for (JsonElement d : data.getAsJsonArray("djs")) {
				l.add(dj(d.getAsJsonObject()));
			}
			return result(0, "", map("t", l.size(), "l", l));
		} else if (call.equals("radio/ProgramInfo")) {
			// 按节目代码 pc 或节目名 n
			JsonObject p = f.containsKey("pc") ? find("programs", "pc", f.get("pc")) : find("programs", "n", f.get("n"));
			if (p == null) {
				return result(404, "没有该节目的信息", null);
			}
			List<Object> dl = new ArrayList<Object>();
			for (JsonElement n : p.getAsJsonArray("dj")) {
				dl.add(dj(find("djs", "n", n.getAsString())));
			}
			return result(0, "", map("pc", p.get("pc"), "n", str(p, "n"), "m", str(p, "m"), "p1", "/GiraImage/bitmapcache927/program_" + p.get("pc"),
					"sl", weibo("fm927_" + p.get("pc")), "dl", dl));
		} else if (call.equals("traffic/trafficDelta")) {
			// 每个监测点每个周期换一次路况，各点错开；只回 b 之后发布的
			JsonObject t = data.getAsJsonObject("traffic");
			JsonArray points = t.getAsJsonArray("points");
			long period = t.get("period").getAsLong() * 1000, since = f.containsKey("b") ? Long.parseLong(f.get("b")) : 0;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < points.size(); i++) {
				long phase = i * period / points.size(), slot = Math.floorDiv(now - phase, period), at = slot * period + phase;
				if (at > since) {
					l.add(map("c", slot % 100000 * 10 + i, "l", points.get(i), "s", Math.floorMod(slot + 3 * i, 4L) + 1, "t", at, "d", t.get("valid")));
				}
			}
			return result(0, "", map("l", l));
		}

		Account u = user(f);
		if (u == null) {
			return result(401, "请先登录", null);
		}
		if (call.equals("user/UserProfile")) {
			return result(0, "", map("c", u.id, "n", u.name, "e", u.email, "m", u.mobile, "a", u.nick, "s", u.third));
		} else if (call.equals("user/UpdateUser")) {
			if (f.containsKey("a")) {
				u.nick = f.get("a");
			}
			if (f.containsKey("e")) {
				u.email = f.get("e");
			}
			if (f.containsKey("m")) {
				u.mobile = f.get("m");
			}
			return result(0, "", null);
		} else if (call.equals("user/UpdatePassword")) {
			if (u.password == null || !u.password.equals(f.get("p"))) {
				return result(1, "原密码不正确", null);
			} else if (empty(f.get("np"))) {
				return result(2, "新密码不能为空", null);
			}
			u.password = f.get("np");
			return result(0, "", null);
		} else if (call.equals("user/ServerRuntime")) {
			return result(0, "", map("st", now));
		} else if (call.equals("lottery/LotteryInfo")) {
			JsonObject r = round(f.containsKey("s"));
			return r == null ? result(404, "当前没有抽奖活动", null) : result(0, "", map("pc", r.get("pc"), "b", at(r, "b"), "e", at(r, "e")));
		} else if (call.equals("lottery/LuckyDraw")) {
			JsonObject r = round(false);
			if (r == null) {
				return result(404, "本轮抽奖已结束", null);
			}
			List<JsonObject> left = new ArrayList<JsonObject>();
			for (JsonElement e : r.getAsJsonArray("prizes")) {
				if (e.getAsJsonObject().get("stock").getAsInt() > 0) {
					left.add(e.getAsJsonObject());
				}
			}
			if (left.isEmpty()) {
				return result(205, "奖品已抢光", null);
			} else if (random.nextDouble() >= data.getAsJsonObject("lottery").get("winRate").getAsDouble()) {
				return result(1, "没有中奖", null);
			}
			JsonObject p = left.get(random.nextInt(left.size()));
			p.addProperty("stock", p.get("stock").getAsInt() - 1);
			winnings.add(new Object[] { u.id, p, 1 });
			return result(0, "", prize(p));
		} else if (call.equals("lottery/AllAwardList") || call.equals("lottery/LotteryList")) {
			// 尚未结束的各轮: 奖品，或轮次列表
			List<Object> l = new ArrayList<Object>();
			for (JsonElement e : data.getAsJsonObject("lottery").getAsJsonArray("rounds")) {
				JsonObject r = e.getAsJsonObject();
				if (at(r, "e") > now && call.endsWith("LotteryList")) {
					l.add(map("n", str(find("programs", "pc", r.get("pc").getAsString()), "n"), "b", at(r, "b"), "e", at(r, "e")));
				} else if (at(r, "e") > now) {
					for (JsonElement p : r.getAsJsonArray("prizes")) {
						l.add(prize(p.getAsJsonObject()));
					}
				}
			}
			return result(0, "", map("t", l.size(), "l", l));
		} else if (call.equals("lottery/WinningList")) {
			List<Object> l = new ArrayList<Object>();
			for (Object[] w : winnings) {
				if (w[0].equals(u.id)) {
					Map<String, Object> p = prize((JsonObject) w[1]);
					p.put("s", w[2]);
					l.add(p);
				}
			}
			return result(0, "", map("t", l.size(), "l", l));
		}
		return NOT_FOUND;
	}

	/** /GiraWebServ927/WS/rest/…: plain JSON. */
	private Reply wsRest(String call, Map<String, String> f) throws IOException {
		if (call.equals("location/getRegionJson")) {
			JsonObject r = data.getAsJsonObject("region");
			String id = r.get("id").getAsString();
			if (!id.equals(f.get("id"))) {
				return NOT_FOUND;
			}
			String props = "SQLITE:=gira.db\nSQLITE_ZIP:=" + base + "/GiraImage/db/gira.db.zip\nSQLITE_UPDATETIMESTAMP:=" + str(r, "dbTimestamp")
					+ "\nZIP:=" + base + "/GiraImage/zip/region_" + id + ".zip\nZIPSIZE:=" + zip("region_" + id).length
					+ "\nZIP_UPDATETIMESTAMP:=" + str(r, "zipTimestamp");
			List<Object> attachments = new ArrayList<Object>(), slides = new ArrayList<Object>();
			for (JsonElement e : r.getAsJsonArray("attachments")) {
				attachments.add(map("mediaFile", map("id", e, "URL", "/GiraImage/media/" + e)));
			}
			for (JsonElement e : r.getAsJsonArray("slides")) {
				JsonObject s = e.getAsJsonObject();
				slides.add(map("name", str(s, "name"), "comments", str(s, "comments"), "redirectUrl", str(s, "redirectUrl"),
						"mediaFile", map("id", s.get("id"), "URL", "/GiraImage/media/" + s.get("id"))));
			}
			return json(map("id", r.get("id"), "name", str(r, "name"), "props", props, "regionAttachments", attachments, "regionSlideAttachments", slides));
		} else if (call.equals("product/getProductJson")) {
			JsonObject p = find("products", "id", f.get("id"));
			if (p == null) {
				return NOT_FOUND;
			}
			// 出发日期从今天起算
			JsonObject c = p.deepCopy();
			List<Object> plans = new ArrayList<Object>();
			for (JsonElement d : c.remove("plans").getAsJsonArray()) {
				plans.add(map("id", p.get("id").getAsLong() * 100 + d.getAsLong(), "status", 0,
						"travelDate", new SimpleDateFormat("MM/dd/yyyy").format(new Date(now() + d.getAsLong() * 86400000L)),
						"travelerTypes", Collections.singletonList(map("suggestedRetailPrice", p.get("adultPrice")))));
			}
			c.add("travelPlans", gson.toJsonTree(plans));
			return json(c);
		} else if (call.equals("search/searchProducts")) {
			String key = f.get("keyword"), category = f.get("category");
			List<Object> l = new ArrayList<Object>();
			for (JsonElement e : data.getAsJsonArray("products")) {
				JsonObject p = e.getAsJsonObject();
				if ((empty(key) || str(p, "name").contains(key)) && (empty(category) || category.equals(str(p, "category")))) {
					l.add(map("id", p.get("id"), "_class", "gira.domain.Product", "name", str(p, "name"), "fragment", str(p, "name"), "price", str(p, "price"),
							"dayNum", str(p, "dayNum"), "publisher", str(p, "publisher"), "category", str(p, "category"), "canBeBooked", true));
				}
			}
			return json(l);
		}
		return NOT_FOUND;
	}

	/** /GiraWebServ927/WS/<X>WS: SOAP 1.1, the answer's text in the return element. */
	private Reply soap(Map<String, String> f) {
		String m = String.valueOf(f.get("method"));
		Object ret;
		if (m.equals("searchJson")) {
			ret = search(f.get("arg1"), num(f, "arg2", 0), num(f, "arg3", 20), new JsonObject());
		} else if (m.equals("searchByConditionJson")) {
			JsonObject c = JsonParser.parseString(f.get("arg1")).getAsJsonObject();
			ret = search(str(c, "keyword"), c.get("index").getAsInt(), c.get("size").getAsInt(), c);
		} else if (m.equals("getJourneyJson")) {
			ret = journey(f.get("arg0"));
		} else if (m.equals("getLocationJson")) {
			ret = find("locations", "id", f.get("arg0"));
		} else if (m.equals("getLatestJourneysCountJson")) {
			// 本地没有或比本地新的行程数
			JsonObject known = f.get("arg1") == null ? null : JsonParser.parseString(f.get("arg1")).getAsJsonObject().getAsJsonObject("idTimeMillis");
			int count = 0;
			for (JsonElement e : data.getAsJsonArray("journeys")) {
				String id = e.getAsJsonObject().get("id").getAsString();
				if (known == null || !known.has(id) || known.get(id).getAsLong() < e.getAsJsonObject().get("updateTimeMillis").getAsLong()) {
					count++;
				}
			}
			ret = String.valueOf(count);
		} else if (m.equals("getGiraDbUrlOfUserIdJson")) {
			// 只有在服务器上存有行程库的用户（giraDbUsers）才有下载地址
			boolean has = data.getAsJsonArray("giraDbUsers").contains(new JsonPrimitive(Long.valueOf(f.get("arg0"))));
			ret = has ? base + "/GiraImage/db/gira.db" : null;
		} else if (m.equals("getFavoriteDbUrlOfUserIdJson")) {
			ret = new File(dbDir, "favorite.db").isFile() ? base + "/GiraImage/db/favorite.db" : null;
		} else if (m.equals("getCommentsOfLocationJson")) {
			List<Object> l = new ArrayList<Object>();
			for (JsonElement e : data.getAsJsonArray("comments")) {
				if (e.getAsJsonObject().get("location").getAsString().equals(f.get("arg1"))) {
					l.add(e);
				}
			}
			ret = page(l, num(f, "arg2", 0), num(f, "arg3", 20));
		} else if (m.equals("commentLocationJson")) {
			// 注册过的用户才能点评；点评记在 comments 里，之后随地点的点评返回
			Account a = accounts.get(Long.valueOf(f.get("arg0")));
			JsonObject c = null;
			if (a != null) {
				JsonArray comments = data.getAsJsonArray("comments");
				c = gson.toJsonTree(map("location", f.get("arg1"), "id", comments.size() + 1, "name", a.nick,
						"comments", f.get("arg3"), "rating", num(f, "arg2", 0))).getAsJsonObject();
				comments.add(c);
			}
			ret = c;
		} else if (m.startsWith("sync") && m.endsWith("Json")) {
			ret = null;// 轨迹只记在 requests 里
		} else if (m.endsWith("FavoriteItemJson")) {
			JsonObject item = JsonParser.parseString(f.get("arg1")).getAsJsonObject();
			String uuid = str(item, "uuid");
			if (m.startsWith("collect") || m.startsWith("update") && favorites.containsKey(uuid)) {
				favorites.put(uuid, item);
				ret = item;
			} else {
				ret = m.startsWith("delete") ? favorites.remove(uuid) : null;
			}
		} else if (m.equals("getNewUpgradeInfoJson")) {
			JsonObject u = data.getAsJsonObject("upgrade");
			ret = num(f, "arg1", 0) < u.get("versionCode").getAsInt() ? map("versionName", str(u, "versionName"),
					"downloadUrl", "/GiraImage/apk/" + str(u, "file"), "installFile", str(u, "file")) : null;
		} else {
			return soapXml(500, "<S:Fault><faultcode>S:Client</faultcode><faultstring>Cannot find dispatch method for " + m + "</faultstring></S:Fault>");
		}
		String text = ret == null ? null : ret instanceof String ? (String) ret : gson.toJson(abs(gson.toJsonTree(ret)));
		return soapXml(200, "<ns2:" + m + "Response xmlns:ns2=\"" + GIRA_NS + "\">"
				+ (text == null ? "" : "<return>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</return>")
				+ "</ns2:" + m + "Response>");
	}

	private Reply file(String name) throws IOException {
		if (name.startsWith("db/")) {
			// 数据库: gira.db 与它的 zip（构建在 target/stub-server 里生成）
			File db = new File(dbDir, name.equals("db/gira.db.zip") ? "gira.db" : name.substring(3));
			if (!db.isFile()) {
				return NOT_FOUND;
			}
			byte[] b = Files.readAllBytes(db.toPath());
			return new Reply(200, "application/octet-stream", name.endsWith(".zip") ? zip(Collections.singletonMap("gira.db", b)) : b);
		} else if (name.startsWith("zip/")) {
			String zip = name.substring(4).replaceFirst("\\.zip$", "");
			return data.getAsJsonObject("zips").has(zip) ? new Reply(200, "application/zip", zip(zip)) : NOT_FOUND;
		} else if (name.startsWith("apk/")) {
			return new Reply(200, "application/vnd.android.package-archive", zip(Collections.singletonMap("AndroidManifest.xml", new byte[0])));
		}
		return new Reply(200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", image(name));
	}

	private Reply result(int r, String m, Object c) {
		return json(map("r", r, "m", m, "c", c));
	}

	private Reply json(Object o) {
		return new Reply(200, "application/json;charset=utf-8", gson.toJson(abs(gson.toJsonTree(o))).getBytes(UTF8));
	}

	private static Reply soapXml(int status, String body) {
		return new Reply(status, "text/xml;charset=utf-8", ("<?xml version=\"1.0\" ?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ body + "</S:Body></S:Envelope>").getBytes(UTF8));
	}

	/** Puts the server's own address in front of its paths. */
	private JsonElement abs(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				en.setValue(abs(en.getValue()));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, abs(a.get(i)));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(Gira|page/|channels/).*")) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}

	private Account user(Map<String, String> f) {
		Long id = f.get("t") == null ? null : tokens.get(f.get("t"));
		if (id == null || f.containsKey("c") && !f.get("c").equals(String.valueOf(id))) {
			return null;
		}
		return accounts.get(id);
	}

	/** A registered account by name, or a third-party one by "platform:uid". */
	private Account account(String name, String thirdKey) {
		for (Account a : accounts.values()) {
			if (name != null && a.thirdKey == null && name.equals(a.name) || thirdKey != null && thirdKey.equals(a.thirdKey)) {
				return a;
			}
		}
		return null;
	}

	private Account newAccount(String name, String email, String mobile) {
		Account a = new Account();
		a.id = 10001 + accounts.size();
		a.name = name;
		a.nick = name;
		a.email = email;
		a.mobile = mobile;
		accounts.put(a.id, a);
		return a;
	}

	private String token(Account a) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, a.id);
		return t;
	}

	/** The round on now, or with next the next one to begin; null when there is none. */
	private JsonObject round(boolean next) {
		JsonObject found = null;
		long now = now();
		for (JsonElement e : data.getAsJsonObject("lottery").getAsJsonArray("rounds")) {
			JsonObject r = e.getAsJsonObject();
			if (next ? at(r, "b") > now && (found == null || at(r, "b") < at(found, "b")) : at(r, "b") <= now && now < at(r, "e")) {
				found = r;
			}
		}
		return found;
	}

	/** A round's begin or end: minutes after the server started. */
	private long at(JsonObject round, String key) {
		return started + round.get(key).getAsLong() * 60000;
	}

	private static Map<String, Object> prize(JsonObject p) {
		return map("n", str(p, "n"), "m", str(p, "m"), "a", str(p, "a"), "p1", "/GiraImage/bitmapcache927/prize_" + p.get("id"));
	}

	private static Map<String, Object> dj(JsonObject d) {
		return map("n", str(d, "n"), "m", str(d, "m"), "p1", "/GiraImage/bitmapcache927/dj_" + str(d, "wb"), "sl", weibo(str(d, "wb")));
	}

	private static List<Object> weibo(String id) {
		return Collections.<Object> singletonList(map("p", "wb", "a", "/page/weibo/" + id));
	}

	private List<JsonObject> newest(int type) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject n : news) {
			if (type == 0 || n.get("tp").getAsInt() == type) {
				l.add(n);
			}
		}
		Collections.sort(l, (a, b) -> Long.compare(b.get("t").getAsLong(), a.get("t").getAsLong()));
		return l;
	}

	/**
	 * Journeys and locations whose name, tags or description hold the key (any, with no key); an
	 * advanced condition c may ask for one _class, a number of days (journeys) or a lowest grade (locations).
	 */
	private List<Object> search(String key, int start, int size, JsonObject c) {
		List<Object> l = new ArrayList<Object>();
		for (String kind : new String[] { "journeys", "locations" }) {
			String cls = kind.equals("journeys") ? "gira.domain.Journey" : "gira.domain.Location";
			for (JsonElement e : data.getAsJsonArray(kind)) {
				JsonObject o = e.getAsJsonObject();
				String text = str(o, "name") + " " + str(o, "tag") + (o.has("description") ? " " + str(o, "description") : "");
				int days = c.has("days") ? c.get("days").getAsInt() : 0, grade = c.has("grade") ? c.get("grade").getAsInt() : 0;
				boolean fits = (!c.has("_class") || cls.equals(str(c, "_class"))) && (days == 0 || o.getAsJsonArray("days").size() == days)
						&& (grade == 0 || o.get("grade").getAsInt() >= grade);
				if (fits && (empty(key) || text.contains(key))) {
					l.add(map("_class", cls, "id", o.get("id"), "name", str(o, "name"),
							"fragment", empty(key) ? text : text.replace(key, "<b>" + key + "</b>")));
				}
			}
		}
		return page(l, start, size);
	}

	/** A journey with its items' location ids replaced by the locations. */
	private JsonObject journey(String id) {
		JsonObject j = find("journeys", "id", id);
		if (j == null) {
			return null;
		}
		j = j.deepCopy();
		for (JsonElement d : j.getAsJsonArray("days")) {
			for (JsonElement i : d.getAsJsonObject().getAsJsonArray("items")) {
				JsonArray locations = new JsonArray();
				for (JsonElement l : i.getAsJsonObject().getAsJsonArray("locations")) {
					locations.add(find("locations", "id", l.getAsString()));
				}
				i.getAsJsonObject().add("locations", locations);
			}
		}
		return j;
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A zip the data names: its entries are media file ids, each a silent mp3 or a fixed one-pixel GIF (fixed bytes, so a fixed MD5). */
	private byte[] zip(String name) throws IOException {
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("zips").getAsJsonObject(name).entrySet()) {
			String kind = e.getValue().getAsString();
			entries.put(e.getKey(), kind.equals("mp3") ? silence() : java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="));
		}
		return zip(entries);
	}

	/** Stored entries with a fixed time, so the same content gives the same bytes (and MD5). */
	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			ZipEntry entry = new ZipEntry(e.getKey());
			CRC32 crc = new CRC32();
			crc.update(e.getValue());
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(e.getValue().length);
			entry.setCrc(crc.getValue());
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(e.getValue());
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	/** A small one-colour picture, the colour taken from the name; jpg or png by the name's ending. */
	private static byte[] image(String name) throws IOException {
		int[] pixels = new int[64 * 48];
		Arrays.fill(pixels, name.hashCode() & 0xffffff);
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 64, 48, pixels, 0, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, name.endsWith(".jpg") ? "jpg" : "png", out);
		return out.toByteArray();
	}

	/** About a second of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono, empty side info). */
	private static byte[] silence() {
		byte[] b = new byte[417 * 40];
		for (int i = 0; i < b.length; i += 417) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x90;
			b[i + 3] = (byte) 0xC4;
		}
		return b;
	}

	private static Request read(HttpExchange ex) throws Exception {
		Request q = new Request(ex.getRequestURI().getPath());
		form(ex.getRequestURI().getRawQuery(), q.fields);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		byte[] body = out.toByteArray();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			// 各部分以 "--" + boundary 分开，头与内容之间一个空行，内容后跟 CRLF
			String all = new String(body, "ISO-8859-1");
			for (String part : all.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
				int h = part.indexOf("\r\n\r\n");
				String name = h < 0 ? null : attr(part.substring(0, h), "name"), file = h < 0 ? null : attr(part.substring(0, h), "filename");
				if (name != null) {
					byte[] content = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes("ISO-8859-1");
					if (file != null) {
						q.files.put(new String(file.getBytes("ISO-8859-1"), UTF8), content);
					} else {
						q.fields.put(name, new String(content, UTF8));
					}
				}
			}
		} else if (type.contains("xml")) {
			// SOAP: Body 下第一个元素是方法，它的子元素是参数
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Node call = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
			while (call != null && call.getNodeType() != Node.ELEMENT_NODE) {
				call = call.getNextSibling();
			}
			q.fields.put("method", call.getLocalName());
			for (Node arg = call.getFirstChild(); arg != null; arg = arg.getNextSibling()) {
				if (arg.getNodeType() == Node.ELEMENT_NODE) {
					q.fields.put(arg.getLocalName(), arg.getTextContent());
				}
			}
		} else {
			form(new String(body, UTF8), q.fields);
		}
		return q;
	}

	/** Pairs "k=v" joined by "&" (the app sometimes joins them with "&&"), URL-encoded UTF-8. */
	private static void form(String s, Map<String, String> fields) throws IOException {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static <T> List<T> page(List<T> l, int from, int size) {
		from = Math.max(0, Math.min(from, l.size()));
		return new ArrayList<T>(l.subList(from, Math.min(from + Math.max(0, size), l.size())));
	}

	private static int num(Map<String, String> f, String key, int value) {
		return f.containsKey(key) ? Integer.parseInt(f.get(key)) : value;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
