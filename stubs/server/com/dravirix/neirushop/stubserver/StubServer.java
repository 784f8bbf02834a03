// Part of the replacement backend (a stand-in for the app's server), see StubServer.
package com.dravirix.neirushop.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import static com.dravirix.neirushop.stubserver.Store.money;
import static com.dravirix.neirushop.stubserver.Store.num;
import static com.dravirix.neirushop.stubserver.Store.obj;
import static com.dravirix.neirushop.stubserver.Store.str;

/**
 * The replacement backend: an in-memory server on a free loopback port, seeded from
 * stubs/server/seed.json (relative to the working directory). It serves the old REST API under
 * /rest, the Retrofit bases under /api/ and /newapi/, the update check under /apps and stored
 * images under /img. What only customers create (orders, comments, their status changes) and an
 * operator's doings (certification decision, closing a shop, the ad's show time) come in through
 * its Java calls; the rest of them read what was stored.
 */
public class StubServer {
	private static final List<String> OPEN = Arrays.asList("/profile/sms_vert_code", "/profile/login", "/profile/logout",
			"/v2/c/register", "/project_config", "/available_region_list", "/available_cat_list", "/product_tag_list", "/activity_list");

	private final Store store;
	private final List<Api> rest = new ArrayList<Api>();
	private final RetrofitApi retrofit;
	private HttpServer server;
	private ExecutorService executor;

	public StubServer() throws IOException {
		String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
		store = new Store(JsonParser.parseString(seed).getAsJsonObject());
		ProfileShopApi profile = new ProfileShopApi(store);
		rest.add(profile);
		rest.add(new CatalogueApi(store));
		rest.add(new WorkerScheduleApi(store));
		rest.add(new OrderIncomeApi(store));
		retrofit = new RetrofitApi(store, profile);
	}

	public StubServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		for (final String prefix : new String[] {"/rest", "/api", "/newapi", "/apps", "/img"}) {
			server.createContext(prefix, new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) {
					serve(ex, prefix);
				}
			});
		}
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.start();
		store.base = url();
		System.out.println("[stub-server] listening on " + url());
		return this;
	}

	/** e.g. http://127.0.0.1:40123 (the value for the neirushop.server property). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange ex, String prefix) {
		try {
			synchronized (this) {
				Req r = new Req(ex, prefix, store);
				if (!prefix.equals("/rest")) {
					retrofit.handle(r);
				} else if (r.user == null && !OPEN.contains(r.path) && !r.path.startsWith("/cat_style_list/")) {
					r.fail(401, "login required");
				} else {
					for (Api a : rest) {
						a.handle(r);
						if (r.done) {
							break;
						}
					}
				}
				if (!r.done) {
					r.fail(404, "not found");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// the reply had already started
			}
		} finally {
			ex.close();
		}
	}

	// ---- what customers and operators do ----

	/**
	 * A customer's booking at a shop; returns its order_id. Fields (all optional): product_id,
	 * service_type (to_the_shop/to_the_door), book_time ("Y-M-D H:mm", default the next full
	 * hour), customers_number, customer_name, customer_mobile, customer_id, customer_avatar,
	 * coupon_amount, paid_amount (paid online), worker_id, note, addr_*; any other order field
	 * (order_status, pay_status, order_id ...) is stored as given.
	 */
	public synchronized String addOrder(String shopId, Map<String, String> fields) {
		JsonObject shop = store.shops.get(shopId);
		if (shop == null) {
			throw new IllegalArgumentException("no shop " + shopId);
		}
		String id = fields.containsKey("order_id") ? fields.get("order_id") : store.nextId("order", 1);
		JsonObject p = store.products.get(get(fields, "product_id", ""));
		String type = get(fields, "service_type", "to_the_shop");
		BigDecimal price = num(get(fields, "product_price", str(p, type.equals("to_the_door") ? "door_price" : "shop_price")));
		BigDecimal amount = price.multiply(num(get(fields, "customers_number", "1")));
		BigDecimal pay = amount.subtract(num(get(fields, "coupon_amount", "0")));
		BigDecimal paid = num(get(fields, "paid_amount", "0"));
		LocalDateTime book = Store.time(get(fields, "book_time", ""));
		if (book == null) {
			book = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0).plusHours(1);
		}
		String mobile = get(fields, "customer_mobile", "13800000000");
		int count = 1;
		for (JsonObject o : store.orders.values()) {
			count += str(o, "shop_id").equals(shopId) && str(o, "customer_mobile").equals(mobile) ? 1 : 0;
		}
		JsonObject o = obj("order_id", id, "order_sn", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ("0000" + id).substring(Math.min(4, id.length())),
				"shop_id", shopId, "order_time", Store.now(), "book_time", book.format(Store.MINUTE), "book_time_precise", book.format(Store.MINUTE),
				"finished_time", "", "order_status", "ORDER_CONFIRMED_BY_CUSTOMER", "pay_status", paid.compareTo(pay) >= 0 && pay.signum() > 0 ? "PAID" : "TO_PAY",
				"service_type", type, "pay_method", paid.signum() > 0 ? "ONLINE" : "OFFLINE",
				"addr_title", str(shop, "addr_title"), "addr_detail", str(shop, "addr_detail"),
				"addr_longitude", str(shop, "addr_longitude"), "addr_latitude", str(shop, "addr_latitude"),
				"customer_id", "", "customer_name", "顾客", "customer_avatar", "", "customer_mobile", mobile,
				"worker_id", "", "product_id", get(fields, "product_id", ""), "product_name", str(p, "product_name"),
				"product_price", money(price), "customers_number", "1", "product_amount", money(amount), "total_amount", money(amount),
				"coupon_amount", "0.00", "pay_amount", money(pay), "added_amount", "0.00", "added_amount_note", "",
				"total_amount_real", money(pay), "paid_amount", money(paid), "to_pay_amount", money(pay.subtract(paid).max(BigDecimal.ZERO)),
				"note", "", "order_count", String.valueOf(count));
		for (Map.Entry<String, String> en : fields.entrySet()) {
			String k = en.getKey();
			o.addProperty(k, k.equals("book_time") ? book.format(Store.MINUTE)
					: k.endsWith("_amount") || k.endsWith("_price") ? money(num(en.getValue())) : en.getValue());
		}
		store.orders.put(id, o);
		return id;
	}

	/** The customer's comment on an order: rank, zhuanye, shoushi, xiaoguo (default "5"), comment, imgs. */
	public synchronized void addComment(String orderId, Map<String, String> fields) {
		JsonObject c = obj("rank", "5", "zhuanye", "5", "shoushi", "5", "xiaoguo", "5", "comment", "", "imgs", "");
		for (Map.Entry<String, String> en : fields.entrySet()) {
			c.addProperty(en.getKey(), en.getValue());
		}
		JsonArray a = store.comments.get(orderId);
		if (a == null) {
			store.comments.put(orderId, a = new JsonArray());
		}
		a.add(c);
	}

	/** A customer-side status change, e.g. SERVICE_CONFIRMED or ORDER_CANCELLED. */
	public synchronized void setOrderStatus(String orderId, String status) {
		store.orders.get(orderId).addProperty("order_status", status);
	}

	/** A worker's rating level, "0" to "5" (customers' comments give it on the real server). */
	public synchronized void setWorkerLevel(String workerId, String level) {
		store.workers.get(workerId).addProperty("level", level);
	}

	/** The operator's review of a shop's certification: PASSED or DENIED. */
	public synchronized void decideCertification(String shopId, boolean passed) {
		store.shops.get(shopId).addProperty("certification_status", passed ? "PASSED" : "DENIED");
	}

	/** The operator closes the shop: the shop calls of its owner then answer that there is none. */
	public synchronized void closeShop(String shopId) {
		store.shops.remove(shopId);
	}

	/** The launch ad's show time as the operator typed it (the seed's 5 at start). */
	public synchronized void setAdShowTime(String showTime) {
		store.seed.getAsJsonObject("ads").getAsJsonObject("1").addProperty("showTime", showTime);
	}

	/** The latest version the update check reports (the seed's at start). */
	public synchronized void setLatestVersion(String versionShort) {
		store.latestVersion = versionShort;
	}

	/** A region under an existing one (a district's business area, say), as the seed would list it. */
	public synchronized void addRegion(String parentId, String id, String name) {
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		r.addProperty("name", name);
		store.addRegion(r, parentId, store.regions.get(parentId).get("level").getAsInt() + 1);
	}

	/** Takes out a region that addRegion put in. */
	public synchronized void removeRegion(String id) {
		store.regions.remove(id);
	}

	// ---- what tests read ----

	/** The code last "sent" to this mobile (also printed as "[stub-server] SMS code for ..."), or null. */
	public synchronized String lastSmsCode(String mobile) {
		return store.sms.get(mobile);
	}

	/** {user_id, mobile, password, nick, avatar, gender, birthday, roles:[...], shop_id (owned)}, or null. */
	public synchronized JsonObject user(String mobile) {
		JsonObject u = store.userByMobile(mobile);
		return u == null ? null : u.deepCopy();
	}

	/** The shop the user owns or works in, as GET /shop gives it (shop_info), or null. */
	public synchronized JsonObject shopOf(String mobile) {
		JsonObject shop = store.shopOf(store.userByMobile(mobile));
		return shop == null ? null : store.shopView(shop);
	}

	/** The order as GET /order/{id} gives it (order_info), or null. */
	public synchronized JsonObject order(String orderId) {
		JsonObject o = store.orders.get(orderId);
		return o == null ? null : store.orderView(o);
	}

	public synchronized List<JsonObject> orders(String shopId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : store.orders.values()) {
			if (str(o, "shop_id").equals(shopId)) {
				l.add(store.orderView(o));
			}
		}
		return l;
	}

	/** The shop's products (not deleted) as GET /product/{id} gives them, with product_id, status and is_on_top. */
	public synchronized List<JsonObject> products(String shopId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : store.liveOf(store.products, shopId)) {
			l.add(store.productInfo(p));
		}
		return l;
	}

	/** The shop's workers (not deleted) as GET /worker/{id} gives them, with worker_id. */
	public synchronized List<JsonObject> workers(String shopId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject w : store.liveOf(store.workers, shopId)) {
			l.add(store.workerInfo(w));
		}
		return l;
	}

	/** The shop's shifts [{project_schedule_id, project_schedule_name, start, end}]. */
	public synchronized JsonArray shifts(String shopId) {
		JsonArray a = store.shifts.get(shopId);
		return a == null ? new JsonArray() : a.deepCopy();
	}

	/** The shift id set for a worker on a date (Y-M-D), or null. */
	public synchronized String scheduleOf(String workerId, String date) {
		TreeMap<String, String> sch = store.schedules.get(workerId);
		return sch == null ? null : sch.get(Store.day(date));
	}

	/** The worker's hours of that date [{time, status, order_id}] as day_schedule gives them. */
	public synchronized JsonArray daySchedule(String workerId, String date) {
		return store.daySchedule(workerId, date);
	}

	/** The shop's promotions (coupon fields, shop_activity_id, is_expired). */
	public synchronized List<JsonObject> promotions(String shopId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : store.promotions.values()) {
			if (str(p, "shop_id").equals(shopId)) {
				JsonObject v = p.deepCopy();
				v.addProperty("is_expired", OrderIncomeApi.expired(p));
				l.add(v);
			}
		}
		return l;
	}

	/** The shop's income rows {order_id, order_sn, worker_id, income_name, amount, extra, finished_time}, oldest first. */
	public synchronized List<JsonObject> incomes(String shopId) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject in : store.incomes) {
			if (str(in, "shop_id").equals(shopId)) {
				l.add(in.deepCopy());
			}
		}
		return l;
	}

	/** The bytes of an image URL this server handed out, or null. */
	public synchronized byte[] image(String url) {
		return store.images.get(url.replaceAll(".*/img/", "").replaceAll("\\.png$", ""));
	}

	private static String get(Map<String, String> m, String k, String dflt) {
		return m.containsKey(k) && m.get(k) != null ? m.get(k) : dflt;
	}
}
