// Part of the replacement backend (a stand-in for the app's server), see StubServer.
package com.dravirix.neirushop.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import static com.dravirix.neirushop.stubserver.Store.obj;
import static com.dravirix.neirushop.stubserver.Store.str;

/** Workers, shifts, worker day schedules, time locks and the shop's per-hour worker status. */
class WorkerScheduleApi extends Api {
	private static final String[] WORKER_FIELDS = {"nick", "mobile", "id_card_no", "work_experience", "title", "description",
			"to_the_shop", "to_the_door"};
	private static final String[] IMAGE_FIELDS = {"avatar", "security_img", "quanlification_img", "star_img"};

	WorkerScheduleApi(Store s) {
		super(s);
	}

	@Override
	void handle(Req r) throws IOException {
		if (r.is("GET", "/worker_list") || r.is("GET", "/worker_name_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				JsonArray a = new JsonArray();
				for (JsonObject w : s.liveOf(s.workers, str(shop, "shop_id"))) {
					a.add(r.path.equals("/worker_list") ? s.workerRow(w) : obj("worker_id", str(w, "worker_id"), "worker_name", str(w, "nick")));
				}
				r.ok("worker_list", a);
			}
		} else if (r.is("POST", "/worker")) {
			addWorker(r);
		} else if (r.is("GET", "/worker/*") || r.is("GET", "/v2/s/worker")) {
			JsonObject w = worker(r);
			if (w != null) {
				r.ok("worker_info", s.workerInfo(w));
			}
		} else if (r.is("PUT", "/worker/*") || r.is("PUT", "/v2/s/worker")) {
			JsonObject w = worker(r);
			if (w != null) {
				update(w, r.body);
				r.ok(null);
			}
		} else if (r.is("DELETE", "/worker/*")) {
			JsonObject w = worker(r);
			if (w != null) {
				w.addProperty("deleted", "1");
				s.users.get(str(w, "worker_id")).getAsJsonArray("roles").remove(new com.google.gson.JsonPrimitive("WORKER"));
				s.unlink("|" + str(w, "worker_id"));
				r.ok(null);
			}
		} else if (r.is("GET", "/order/*/candidate_worker_list")) {
			candidates(r);
		} else if (r.is("GET", "/v2/s/schedule_list")) {
			JsonArray a = new JsonArray();
			for (JsonElement t : s.seed.getAsJsonArray("shift_templates")) {
				if (!str(t.getAsJsonObject(), "project_schedule_id").equals("0")) {
					a.add(t.deepCopy());
				}
			}
			r.ok("shop_schedule_list", a);
		} else if (r.is("GET", "/v2/s/shop_schedule_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				JsonArray a = s.shifts.get(str(shop, "shop_id"));
				r.ok("shop_schedule_list", a == null ? new JsonArray() : a.deepCopy());
			}
		} else if (r.is("PUT", "/v2/s/shop_schedule_settings")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				Map<String, JsonObject> byId = new TreeMap<String, JsonObject>();
				JsonElement rows = r.body.get("shop_schedule_list");
				for (JsonElement e : rows != null && rows.isJsonArray() ? rows.getAsJsonArray() : new JsonArray()) {
					JsonObject o = e.getAsJsonObject();
					String id = str(o, "project_schedule_id");
					String name = str(o, "project_schedule_name").isEmpty() ? s.shiftName("", id) : str(o, "project_schedule_name");
					byId.put(id, obj("project_schedule_id", id, "project_schedule_name", name,
							"start", String.valueOf(Store.hour(str(o, "start"), 0)), "end", String.valueOf(Store.hour(str(o, "end"), 0))));
				}
				JsonArray a = new JsonArray();
				for (JsonObject o : byId.values()) {
					a.add(o);
				}
				s.shifts.put(str(shop, "shop_id"), a);
				r.ok(null);
			}
		} else if (r.is("GET", "/v2/s/worker/*/schedule")) {
			JsonObject w = worker(r);
			if (w != null) {
				LocalDate from = Store.date(r.q("start_date")), to = Store.date(r.q("end_date"));
				JsonArray a = new JsonArray();
				TreeMap<String, String> sch = s.schedules.get(str(w, "worker_id"));
				for (Map.Entry<String, String> en : sch == null ? new TreeMap<String, String>().entrySet() : sch.entrySet()) {
					LocalDate d = Store.date(en.getKey());
					if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
						a.add(obj("date", en.getKey(), "project_schedule_id", en.getValue(),
								"project_schedule_name", s.shiftName(str(w, "shop_id"), en.getValue())));
					}
				}
				r.ok("schedule", a);
			}
		} else if (r.is("PUT", "/v2/s/worker/*/schedule")) {
			JsonObject w = worker(r);
			if (w != null) {
				TreeMap<String, String> sch = s.schedules.get(str(w, "worker_id"));
				if (sch == null) {
					s.schedules.put(str(w, "worker_id"), sch = new TreeMap<String, String>());
				}
				JsonElement rows = r.body.get("schedule");
				for (JsonElement e : rows != null && rows.isJsonArray() ? rows.getAsJsonArray() : new JsonArray()) {
					JsonObject o = e.getAsJsonObject();
					if (Store.date(str(o, "date")) != null) {
						sch.put(Store.day(str(o, "date")), str(o, "project_schedule_id"));
					}
				}
				r.ok(null);
			}
		} else if (r.is("GET", "/v2/s/worker/*/day_schedule")) {
			JsonObject w = worker(r);
			if (w != null) {
				r.ok("schedule", s.daySchedule(str(w, "worker_id"), r.q("date").isEmpty() ? Store.today() : r.q("date")));
			}
		} else if (r.is("PUT", "/v2/s/worker/*/schedule_time")) {
			JsonObject w = worker(r);
			if (w != null) {
				String key = str(w, "worker_id") + "|" + Store.day(r.b("date")) + "|" + Store.hour(r.b("time"), -1);
				if (r.b("type").equals("LOCKED")) {
					s.locks.add(key);
				} else {
					s.locks.remove(key);
				}
				r.ok(null);
			}
		} else if (r.is("GET", "/worker_status_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				r.ok("schedule_list2", statusList(shop));
			}
		}
	}

	/** The worker named by the path (or the caller for /v2/s/worker), or null after answering. */
	private JsonObject worker(Req r) throws IOException {
		String id = r.args.isEmpty() ? str(r.user, "user_id") : r.arg(0);
		JsonObject w = s.live(s.workers, id) ? s.workers.get(id) : null;
		if (w == null) {
			r.fail("美甲师不存在");
		}
		return w;
	}

	private void addWorker(Req r) throws IOException {
		JsonObject shop = shop(r);
		if (shop == null) {
			return;
		}
		if (r.b("mobile").isEmpty()) {
			r.fail("请输入手机号");
			return;
		}
		JsonObject u = s.userFor(r.b("mobile"));
		Store.addRole(u, "WORKER");
		String id = str(u, "user_id");
		JsonObject w = s.workers.get(id);
		if (w == null) {
			w = obj("worker_id", id, "level", "0");
			for (String k : WORKER_FIELDS) {
				w.addProperty(k, "");
			}
			for (String k : IMAGE_FIELDS) {
				w.addProperty(k, "");
			}
			s.workers.put(id, w);
		}
		w.addProperty("shop_id", str(shop, "shop_id"));
		w.addProperty("deleted", "0");
		update(w, r.body);
		if (str(u, "nick").isEmpty()) {
			u.addProperty("nick", str(w, "nick"));
		}
		for (String p : Store.strs(r.body.get("product_ids"))) {
			s.links.add(p + "|" + id);
		}
		r.ok(obj("worker_id", id));
	}

	/** Partial worker body: worker_name is the PUT name of nick; images come as <name>_data (or avatar) in base64. */
	private void update(JsonObject w, JsonObject body) {
		for (String k : WORKER_FIELDS) {
			if (body.has(k)) {
				w.addProperty(k, str(body, k));
			}
		}
		if (body.has("worker_name")) {
			w.addProperty("nick", str(body, "worker_name"));
		}
		for (String k : IMAGE_FIELDS) {
			if (body.has(k) || body.has(k + "_data")) {
				w.addProperty(k, s.imageField(body, k));
			}
		}
	}

	/** Workers of the order's shop who do its product (all, when none is linked) and are free at its hour. */
	private void candidates(Req r) throws IOException {
		JsonObject o = s.orders.get(r.arg(0));
		if (o == null) {
			r.fail("订单不存在");
			return;
		}
		boolean anyLinked = false;
		for (String l : s.links) {
			anyLinked |= l.startsWith(str(o, "product_id") + "|");
		}
		java.time.LocalDateTime t = Store.time(str(o, "book_time"));
		JsonArray a = new JsonArray();
		for (JsonObject w : s.liveOf(s.workers, str(o, "shop_id"))) {
			String wid = str(w, "worker_id");
			if (anyLinked && !s.links.contains(str(o, "product_id") + "|" + wid)) {
				continue;
			}
			boolean free = true;
			for (JsonElement e : t == null ? new JsonArray() : s.daySchedule(wid, t.toLocalDate().format(Store.DAY))) {
				JsonObject h = e.getAsJsonObject();
				if (str(h, "time").equals(String.valueOf(t.getHour())) && !str(h, "order_id").equals(str(o, "order_id"))) {
					free = !str(h, "status").matches("REST|LOCKED|BOOKED|WORKING");
				}
			}
			if (free) {
				a.add(obj("worker_id", wid, "worker_name", str(w, "nick"), "worker_avatar", str(w, "avatar")));
			}
		}
		r.ok("worker_list", a);
	}

	/** Today, per hour: the shop's workers grouped as BUSY (booked or working), INIT, REST and TO_SET. */
	private JsonObject statusList(JsonObject shop) {
		int from = Store.hour(str(shop, "open_time_start"), 9), to = Store.hour(str(shop, "open_time_end"), 21);
		Map<String, Map<Integer, String>> byWorker = new LinkedHashMap<String, Map<Integer, String>>();
		for (JsonObject w : s.liveOf(s.workers, str(shop, "shop_id"))) {
			Map<Integer, String> hours = new LinkedHashMap<Integer, String>();
			for (JsonElement e : s.daySchedule(str(w, "worker_id"), Store.today())) {
				int h = Integer.parseInt(str(e.getAsJsonObject(), "time"));
				hours.put(h, str(e.getAsJsonObject(), "status"));
				from = Math.min(from, h);
				to = Math.max(to, h + 1);
			}
			byWorker.put(str(w, "nick"), hours);
		}
		JsonObject list = new JsonObject();
		for (int h = from; h < to; h++) {
			JsonObject groups = new JsonObject();
			for (String g : new String[] {"BUSY", "INIT", "REST", "TO_SET"}) {
				groups.add(g, new JsonArray());
			}
			for (Map.Entry<String, Map<Integer, String>> en : byWorker.entrySet()) {
				String st = en.getValue().containsKey(h) ? en.getValue().get(h) : "REST";
				String g = st.equals("BOOKED") || st.equals("WORKING") ? "BUSY" : st;
				if (groups.has(g)) {
					groups.getAsJsonArray(g).add(obj("worker_name", en.getKey()));
				}
			}
			list.add(String.valueOf(h), groups);
		}
		return list;
	}
}
