// Part of the replacement backend (a stand-in for the app's server), see StubServer.
package com.dravirix.neirushop.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/** The server's in-memory state (everything is a JsonObject of string fields) and the views the app reads. */
class Store {
	static final int PAGE = 20;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	final JsonObject seed;
	String base = "";
	String latestVersion;
	private final Map<String, Integer> counters = new HashMap<String, Integer>();

	final Map<String, JsonObject> regions = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	final Map<String, String> sms = new HashMap<String, String>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final Map<String, JsonObject> shops = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> products = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> workers = new LinkedHashMap<String, JsonObject>();
	final Set<String> links = new HashSet<String>();
	final Map<String, JsonArray> shifts = new HashMap<String, JsonArray>();
	final Map<String, TreeMap<String, String>> schedules = new HashMap<String, TreeMap<String, String>>();
	final Set<String> locks = new HashSet<String>();
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonArray> comments = new HashMap<String, JsonArray>();
	final Map<String, JsonObject> promotions = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> incomes = new ArrayList<JsonObject>();

	Store(JsonObject seed) {
		this.seed = seed;
		latestVersion = str(seed.getAsJsonObject("app"), "versionShort");
		for (JsonElement p : seed.getAsJsonArray("regions")) {
			addRegion(p.getAsJsonObject(), "", 0);
		}
		for (Map.Entry<String, JsonElement> en : seed.getAsJsonObject("images").entrySet()) {
			images.put(en.getKey(), decode(en.getValue().getAsString()));
		}
	}

	void addRegion(JsonObject r, String parent, int level) {
		JsonObject o = new JsonObject();
		o.addProperty("region_id", str(r, "id"));
		o.addProperty("region_name", str(r, "name"));
		o.addProperty("parent_id", parent);
		o.addProperty("level", level);
		regions.put(str(r, "id"), o);
		if (r.has("children")) {
			for (JsonElement c : r.getAsJsonArray("children")) {
				addRegion(c.getAsJsonObject(), str(r, "id"), level + 1);
			}
		}
	}

	String nextId(String kind, int first) {
		Integer n = counters.get(kind);
		n = n == null ? first : n + 1;
		counters.put(kind, n);
		return String.valueOf(n);
	}

	// ---- small helpers ----

	static String str(JsonObject o, String k) {
		if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
			return "";
		}
		JsonElement e = o.get(k);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A list of ids sent as a JSON array, a JSON array in a string, or a comma list. */
	static List<String> strs(JsonElement e) {
		List<String> l = new ArrayList<String>();
		if (e == null || e.isJsonNull()) {
			return l;
		}
		if (e.isJsonPrimitive()) {
			String s = e.getAsString().trim();
			if (s.startsWith("[")) {
				return strs(JsonParser.parseString(s));
			}
			for (String x : s.split(",")) {
				if (!x.trim().isEmpty()) {
					l.add(x.trim());
				}
			}
			return l;
		}
		for (JsonElement x : e.getAsJsonArray()) {
			l.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
		}
		return l;
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			r.addProperty(k, str(o, k));
		}
		return r;
	}

	static BigDecimal num(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Lenient Y-M-D (unpadded allowed), or null. */
	static LocalDate date(String s) {
		try {
			String[] p = s.trim().split("[- ]");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (Exception e) {
			return null;
		}
	}

	/** Lenient "Y-M-D H:mm[:ss]", or null. */
	static LocalDateTime time(String s) {
		LocalDate d = date(s);
		if (d == null) {
			return null;
		}
		String[] p = s.trim().split(" +");
		int h = 0, m = 0;
		if (p.length > 1) {
			String[] hm = p[1].split(":");
			h = Integer.parseInt(hm[0]);
			m = hm.length > 1 ? Integer.parseInt(hm[1]) : 0;
		}
		return d.atTime(h, m);
	}

	static String day(String s) {
		LocalDate d = date(s);
		return d == null ? s : d.format(DAY);
	}

	static String now() {
		return LocalDateTime.now().format(MINUTE);
	}

	static String today() {
		return LocalDate.now().format(DAY);
	}

	static byte[] decode(String b64) {
		return Base64.getDecoder().decode(b64.replaceAll("\\s", ""));
	}

	String abs(String path) {
		return path.startsWith("/") ? base + path : path;
	}

	String saveImage(byte[] bytes) {
		String id = "u" + nextId("image", 1);
		images.put(id, bytes);
		return base + "/img/" + id + ".png";
	}

	/** The stored URL for an image field: "<key>_data" or the key itself holding base64, or a URL kept as is. */
	String imageField(JsonObject body, String key) {
		String v = body.has(key + "_data") ? str(body, key + "_data") : str(body, key);
		if (v.isEmpty() || v.startsWith("http")) {
			return v;
		}
		return saveImage(decode(v));
	}

	/** A stand-in for the shop's QR code: a 21x21 module pattern drawn from the shop's link, not a scannable code. */
	String qrImage(String shopId) {
		int n = 21, s = 8;
		BufferedImage img = new BufferedImage(n * s, n * s, BufferedImage.TYPE_INT_RGB);
		byte[] h = (base + "/shop/" + shopId).getBytes();
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				int bit = (h[(x + y * n) % h.length] >> ((x * 7 + y) % 8)) & 1;
				boolean finder = (x < 7 || x >= n - 7) && y < 7 || x < 7 && y >= n - 7;
				boolean on = finder ? (Math.max(Math.abs(x % (n - 7) - 3), Math.abs(y % (n - 7) - 3)) != 2) : bit == 1;
				for (int i = 0; i < s * s; i++) {
					img.setRGB(x * s + i % s, y * s + i / s, on ? 0x000000 : 0xffffff);
				}
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bos);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		images.put("qr" + shopId, bos.toByteArray());
		return base + "/img/qr" + shopId + ".png";
	}

	// ---- users and sessions ----

	JsonObject userByToken(String token) {
		JsonObject s = token == null ? null : sessions.get(token);
		return s == null ? null : users.get(str(s, "user_id"));
	}

	JsonObject userByMobile(String mobile) {
		for (JsonObject u : users.values()) {
			if (str(u, "mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	JsonObject userFor(String mobile) {
		JsonObject u = userByMobile(mobile);
		if (u == null) {
			u = obj("mobile", mobile, "password", "", "nick", "", "avatar", "", "gender", "", "birthday", "", "shop_id", "");
			u.addProperty("user_id", nextId("user", 1001));
			u.add("roles", new JsonArray());
			users.put(str(u, "user_id"), u);
		}
		return u;
	}

	static boolean hasRole(JsonObject u, String role) {
		return strs(u.get("roles")).contains(role);
	}

	static void addRole(JsonObject u, String role) {
		if (!hasRole(u, role)) {
			u.getAsJsonArray("roles").add(role);
		}
	}

	String newSmsCode(String mobile) {
		String code = String.format("%06d", new java.util.Random().nextInt(1000000));
		sms.put(mobile, code);
		System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
		return code;
	}

	/** Logs the user in: a new session; returns the login payload the app reads. */
	JsonObject login(JsonObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject s = obj("user_id", str(u, "user_id"), "session_id", "s" + nextId("session", 1));
		sessions.put(token, s);
		JsonObject d = obj("access_token", token, "session_id", str(s, "session_id"), "user_id", str(u, "user_id"));
		d.add("roles", u.get("roles").deepCopy());
		return d;
	}

	/** The shop a user acts for: the one they own, else the one they work in. */
	JsonObject shopOf(JsonObject u) {
		if (u == null) {
			return null;
		}
		JsonObject s = shops.get(str(u, "shop_id"));
		if (s == null) {
			JsonObject w = workers.get(str(u, "user_id"));
			s = w == null || str(w, "deleted").equals("1") ? null : shops.get(str(w, "shop_id"));
		}
		return s;
	}

	/** Drops the product↔worker links of a product ("<id>|") or of a worker ("|<id>"). */
	void unlink(String part) {
		List<String> gone = new ArrayList<String>();
		for (String l : links) {
			if (l.startsWith(part) || l.endsWith(part)) {
				gone.add(l);
			}
		}
		links.removeAll(gone);
	}

	// ---- views ----

	JsonObject regionItem(String id) {
		JsonObject r = regions.get(id);
		return r == null ? obj("region_id", "", "region_name", "") : pick(r, "region_id", "region_name");
	}

	/** city → district → business area for the deepest chosen region; missing levels are empty entries. */
	JsonArray regionPath(String regionId) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject r = regions.get(regionId); r != null && r.get("level").getAsInt() >= 1; r = regions.get(str(r, "parent_id"))) {
			ids.add(0, str(r, "region_id"));
		}
		JsonArray a = new JsonArray();
		for (int i = 0; i < 3; i++) {
			a.add(regionItem(i < ids.size() ? ids.get(i) : ""));
		}
		return a;
	}

	/** Cities (level 1) with their districts and business areas, keyed by id, as /project_config and /available_region_list give them. */
	JsonObject regionTree(String parent, int level) {
		JsonObject t = new JsonObject();
		for (JsonObject r : regions.values()) {
			if (r.get("level").getAsInt() == level && (parent == null || str(r, "parent_id").equals(parent))) {
				JsonObject o = pick(r, "region_id", "region_name");
				if (level > 1) {
					o.addProperty("parent_id", str(r, "parent_id"));
				}
				if (level < 3) {
					o.add("sub_regions", regionTree(str(r, "region_id"), level + 1));
				}
				t.add(str(r, "region_id"), o);
			}
		}
		return t;
	}

	JsonObject category(String catId) {
		for (JsonElement c : seed.getAsJsonArray("categories")) {
			if (str(c.getAsJsonObject(), "cat_id").equals(catId)) {
				return c.getAsJsonObject().deepCopy();
			}
		}
		return obj("cat_id", catId, "cat_name", "");
	}

	JsonArray categories(JsonElement ids) {
		JsonArray a = new JsonArray();
		for (String id : strs(ids)) {
			a.add(category(id));
		}
		return a;
	}

	boolean live(Map<String, JsonObject> m, String id) {
		return m.containsKey(id) && !str(m.get(id), "deleted").equals("1");
	}

	List<JsonObject> liveOf(Map<String, JsonObject> m, String shopId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : m.values()) {
			if (str(o, "shop_id").equals(shopId) && !str(o, "deleted").equals("1")) {
				l.add(o);
			}
		}
		return l;
	}

	JsonObject shopView(JsonObject s) {
		JsonObject v = s.deepCopy();
		v.remove("cat_ids");
		v.remove("owner_id");
		v.add("categories", categories(s.get("cat_ids")));
		v.add("region_path", regionPath(str(s, "region_id").isEmpty() ? str(s, "city_id") : str(s, "region_id")));
		v.addProperty("has_worker", liveOf(workers, str(s, "shop_id")).isEmpty() ? "0" : "1");
		v.addProperty("has_product", liveOf(products, str(s, "shop_id")).isEmpty() ? "0" : "1");
		v.addProperty("has_set_pwd", str(users.get(str(s, "owner_id")), "password").isEmpty() ? "0" : "1");
		return v;
	}

	int orderCount(String key, String value) {
		int n = 0;
		for (JsonObject o : orders.values()) {
			if (str(o, key).equals(value)) {
				n++;
			}
		}
		return n;
	}

	JsonObject productRow(JsonObject p) {
		JsonObject v = pick(p, "product_id", "product_name", "ori_price", "shop_price", "door_price", "status", "is_on_top");
		String img = str(p, "img0_url");
		for (int i = 1; img.isEmpty() && i < 3; i++) {
			img = str(p, "img" + i + "_url");
		}
		v.addProperty("img_url", img);
		v.addProperty("order_count", String.valueOf(orderCount("product_id", str(p, "product_id"))));
		return v;
	}

	JsonObject productInfo(JsonObject p) {
		JsonObject v = pick(p, "product_id", "product_name", "ori_price", "shop_price", "door_price", "description", "to_the_shop",
				"to_the_door", "img0_url", "img1_url", "img2_url", "duration", "time_cost", "cat_id", "status", "is_on_top");
		v.addProperty("cat_name", str(category(str(p, "cat_id")), "cat_name"));
		JsonArray tags = new JsonArray();
		for (JsonElement t : seed.getAsJsonArray("tags")) {
			if (strs(p.get("tag_ids")).contains(str(t.getAsJsonObject(), "tag_id"))) {
				tags.add(t.deepCopy());
			}
		}
		JsonArray styles = new JsonArray();
		JsonArray catStyles = seed.getAsJsonObject("styles").getAsJsonArray(str(p, "cat_id"));
		for (JsonElement st : catStyles == null ? new JsonArray() : catStyles) {
			if (strs(p.get("style_ids")).contains(str(st.getAsJsonObject(), "style_id"))) {
				styles.add(st.deepCopy());
			}
		}
		JsonArray ws = new JsonArray();
		for (JsonObject w : liveOf(workers, str(p, "shop_id"))) {
			if (links.contains(str(p, "product_id") + "|" + str(w, "worker_id"))) {
				ws.add(obj("worker_id", str(w, "worker_id"), "worker_name", str(w, "nick"), "worker_avatar", str(w, "avatar")));
			}
		}
		v.add("tags", tags);
		v.add("styles", styles);
		v.add("workers", ws);
		return v;
	}

	JsonObject workerRow(JsonObject w) {
		JsonObject v = obj("worker_id", str(w, "worker_id"), "worker_name", str(w, "nick"), "worker_avatar", str(w, "avatar"),
				"title", str(w, "title"), "to_the_door", str(w, "to_the_door"), "to_the_shop", str(w, "to_the_shop"), "level", str(w, "level"),
				"mobile", str(w, "mobile"));
		v.addProperty("cert_security", str(w, "security_img").isEmpty() ? "0" : "1");
		v.addProperty("cert_quanlification", str(w, "quanlification_img").isEmpty() ? "0" : "1");
		v.addProperty("cert_star", str(w, "star_img").isEmpty() ? "0" : "1");
		v.addProperty("order_count", String.valueOf(orderCount("worker_id", str(w, "worker_id"))));
		return v;
	}

	JsonObject workerInfo(JsonObject w) {
		JsonObject v = pick(w, "worker_id", "nick", "avatar", "id_card_no", "mobile", "work_experience", "title", "description",
				"to_the_shop", "to_the_door", "security_img", "quanlification_img", "star_img", "level");
		JsonArray ps = new JsonArray();
		for (JsonObject p : liveOf(products, str(w, "shop_id"))) {
			if (links.contains(str(p, "product_id") + "|" + str(w, "worker_id"))) {
				ps.add(productRow(p));
			}
		}
		v.add("products", ps);
		return v;
	}

	JsonObject orderView(JsonObject o) {
		JsonObject v = o.deepCopy();
		v.remove("shop_id");
		JsonObject w = workers.get(str(o, "worker_id"));
		v.addProperty("worker_name", w == null ? "" : str(w, "nick"));
		v.addProperty("worker_score", w == null ? "" : str(w, "level"));
		JsonArray c = comments.get(str(o, "order_id"));
		v.addProperty("has_comment", c == null ? "0" : "1");
		v.addProperty("comment_type", c == null ? "NONE" : "UPDATE");
		v.addProperty("comment_star", c == null ? "0" : str(c.get(c.size() - 1).getAsJsonObject(), "rank"));
		JsonArray pd = new JsonArray();
		pd.add(row("项目金额", str(o, "product_amount")));
		if (num(str(o, "coupon_amount")).signum() > 0) {
			pd.add(row("优惠券", "-" + str(o, "coupon_amount")));
		}
		if (num(str(o, "added_amount")).signum() != 0) {
			pd.add(row(str(o, "added_amount_note").isEmpty() ? "追加费用" : str(o, "added_amount_note"), str(o, "added_amount")));
		}
		v.add("price_detail", pd);
		return v;
	}

	private static JsonArray row(String label, String amount) {
		JsonArray a = new JsonArray();
		a.add(label);
		a.add(amount);
		return a;
	}

	// ---- schedule ----

	/** The shop's shift with that id (start/end hours), or null. */
	JsonObject shift(String shopId, String scheduleId) {
		JsonArray a = shifts.get(shopId);
		for (JsonElement e : a == null ? new JsonArray() : a) {
			if (str(e.getAsJsonObject(), "project_schedule_id").equals(scheduleId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	String shiftName(String shopId, String scheduleId) {
		JsonObject s = shift(shopId, scheduleId);
		if (s != null) {
			return str(s, "project_schedule_name");
		}
		for (JsonElement t : seed.getAsJsonArray("shift_templates")) {
			if (str(t.getAsJsonObject(), "project_schedule_id").equals(scheduleId)) {
				return str(t.getAsJsonObject(), "project_schedule_name");
			}
		}
		return "";
	}

	static int hour(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim().split(":")[0]);
		} catch (Exception e) {
			return dflt;
		}
	}

	/** Each hour of a worker's day: {time, status, order_id} (endpoints.md §8). */
	JsonArray daySchedule(String workerId, String date) {
		JsonObject w = workers.get(workerId);
		JsonObject shop = w == null ? null : shops.get(str(w, "shop_id"));
		JsonArray a = new JsonArray();
		if (shop == null) {
			return a;
		}
		date = day(date);
		TreeMap<String, String> sch = schedules.get(workerId);
		String sid = sch == null ? null : sch.get(date);
		JsonObject shift = sid == null ? null : shift(str(shop, "shop_id"), sid);
		int from = hour(str(shift != null ? shift : shop, shift != null ? "start" : "open_time_start"), 9);
		int to = hour(str(shift != null ? shift : shop, shift != null ? "end" : "open_time_end"), 21);
		for (int h = from; h < to; h++) {
			String status = "INIT", orderId = "";
			if (sid == null) {
				status = "TO_SET";
			} else if (sid.equals("0")) {
				status = "REST";
			} else {
				for (JsonObject o : orders.values()) {
					LocalDateTime t = time(str(o, "book_time"));
					if (str(o, "worker_id").equals(workerId) && !str(o, "order_status").equals("ORDER_CANCELLED") && t != null
							&& t.toLocalDate().format(DAY).equals(date) && t.getHour() == h) {
						orderId = str(o, "order_id");
						status = OrderIncomeApi.IN_SERVICE.contains(str(o, "order_status")) ? "WORKING" : "BOOKED";
					}
				}
				if (orderId.isEmpty() && locks.contains(workerId + "|" + date + "|" + h)) {
					status = "LOCKED";
				}
			}
			JsonObject e = obj("time", String.valueOf(h), "status", status, "order_id", orderId);
			a.add(e);
		}
		return a;
	}
}
