// Part of the replacement backend (a stand-in for the app's server), see StubServer.
package com.dravirix.neirushop.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dravirix.neirushop.stubserver.Store.money;
import static com.dravirix.neirushop.stubserver.Store.num;
import static com.dravirix.neirushop.stubserver.Store.obj;
import static com.dravirix.neirushop.stubserver.Store.str;

/** Orders and their state machine (endpoints.md §5.9), comments, promotions and income. */
class OrderIncomeApi extends Api {
	static final List<String> IN_SERVICE = Arrays.asList("WORKER_SETOFF", "WORKER_ARRIVED", "CUSTOMER_ARRIVED", "SERVICE_STARTED");
	static final List<String> DONE = Arrays.asList("SERVICE_FINISHED", "SERVICE_CONFIRMED", "ORDER_CANCELLED");
	private static final String[] PROMOTION_FIELDS = {"activity_id", "title", "detail", "img_url", "amount", "validity", "start_date", "end_date"};

	OrderIncomeApi(Store s) {
		super(s);
	}

	@Override
	void handle(Req r) throws IOException {
		if (r.is("GET", "/orders_list") || r.is("GET", "/order_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				r.ok("order_list", page(orderList(r, shop), r.offset()));
			}
		} else if (r.is("GET", "/order/*/comment")) {
			JsonArray c = s.comments.get(r.arg(0));
			r.ok("comment", c == null ? new JsonArray() : c.deepCopy());
		} else if (r.is("GET", "/order/*")) {
			JsonObject o = order(r);
			if (o != null) {
				r.ok("order_info", s.orderView(o));
			}
		} else if (r.is("GET", "/working_order")) {
			JsonObject found = null;
			for (JsonObject o : byBookTime(new ArrayList<JsonObject>(s.orders.values()), false)) {
				if (str(o, "worker_id").equals(str(r.user, "user_id")) && !DONE.contains(str(o, "order_status"))
						&& (found == null || !IN_SERVICE.contains(str(found, "order_status")) && IN_SERVICE.contains(str(o, "order_status")))) {
					found = o;
				}
			}
			if (found == null) {
				r.fail("暂无工作中订单");
			} else {
				r.ok("order_info", s.orderView(found));
			}
		} else if (r.is("PUT", "/order/*")) {
			JsonObject o = order(r);
			if (o != null) {
				String error = action(o, r.body);
				if (error == null) {
					r.ok(null);
				} else {
					r.fail(error);
				}
			}
		} else if (r.is("GET", "/activity_list")) {
			JsonArray a = new JsonArray();
			for (JsonElement t : s.seed.getAsJsonArray("promotion_templates")) {
				JsonObject o = t.getAsJsonObject().deepCopy();
				o.addProperty("img_url", s.abs(str(o, "img_url")));
				a.add(o);
			}
			r.ok("activity_list", a);
		} else if (r.is("GET", "/shop_activity_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject p : s.promotions.values()) {
					if (str(p, "shop_id").equals(str(shop, "shop_id")) && (r.q("is_expired").isEmpty() || expired(p).equals(r.q("is_expired")))) {
						rows.add(0, promotionView(p));
					}
				}
				r.ok("shop_activity_list", page(rows, r.offset()));
			}
		} else if (r.is("POST", "/shop_activity")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				JsonObject p = obj("shop_id", str(shop, "shop_id"));
				for (String k : PROMOTION_FIELDS) {
					p.addProperty(k, "");
				}
				savePromotion(r, p, s.nextId("promotion", 1));
			}
		} else if (r.is("GET", "/shop_activity/*")) {
			JsonObject p = s.promotions.get(r.arg(0));
			if (p == null) {
				r.fail("活动不存在");
			} else {
				r.ok("coupon", promotionView(p));
			}
		} else if (r.is("PUT", "/shop_activity/*")) {
			JsonObject p = s.promotions.get(r.arg(0));
			if (p == null) {
				r.fail("活动不存在");
			} else {
				savePromotion(r, p.deepCopy(), r.arg(0));
			}
		} else if (r.is("DELETE", "/shop_activity/*")) {
			s.promotions.remove(r.arg(0));
			r.ok(null);
		} else if (r.is("GET", "/v2/s/income_summary")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				BigDecimal total = BigDecimal.ZERO;
				Map<String, BigDecimal[]> months = new LinkedHashMap<String, BigDecimal[]>();
				for (JsonObject in : incomes(r, shop, false)) {
					total = total.add(num(str(in, "amount")));
					String ym = str(in, "finished_time").substring(0, 7);
					BigDecimal[] m = months.get(ym);
					if (m == null) {
						months.put(ym, m = new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
					}
					m[0] = m[0].add(num(str(in, "amount")));
					m[1] = m[1].add(num(str(in, "extra")));
				}
				JsonArray a = new JsonArray();
				for (Map.Entry<String, BigDecimal[]> en : months.entrySet()) {
					a.add(obj("income_summary", money(en.getValue()[0]), "extra_summary", money(en.getValue()[1]),
							"action_year", en.getKey().substring(0, 4), "action_month", String.valueOf(Integer.parseInt(en.getKey().substring(5)))));
				}
				JsonObject d = obj("summary", money(total));
				d.add("summary_month", a);
				r.ok(d);
			}
		} else if (r.is("GET", "/v2/s/shop_income_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				LocalDate from = Store.date(r.q("start_time")), to = Store.date(r.q("end_time"));
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject in : incomes(r, shop, false)) {
					LocalDate d = Store.date(str(in, "finished_time"));
					if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
						rows.add(Store.pick(in, "amount", "finished_time", "order_sn", "order_id"));
					}
				}
				r.ok("summary_list", page(rows, r.offset()));
			}
		} else if (r.is("GET", "/v2/s/worker_income_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				BigDecimal total = BigDecimal.ZERO;
				JsonArray a = new JsonArray();
				for (JsonObject in : incomes(r, shop, true)) {
					total = total.add(num(str(in, "amount")));
					a.add(Store.pick(in, "created_time", "amount", "income_name", "order_sn", "order_id"));
				}
				JsonObject d = obj("income_summary", money(total));
				d.add("income_list", a);
				r.ok(d);
			}
		}
	}

	private JsonObject order(Req r) throws IOException {
		JsonObject o = s.orders.get(r.arg(0));
		if (o == null) {
			r.fail("订单不存在");
		}
		return o;
	}

	static List<JsonObject> byBookTime(List<JsonObject> l, final boolean newestFirst) {
		Collections.sort(l, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = str(a, "book_time").compareTo(str(b, "book_time"));
				return newestFirst ? -c : c;
			}
		});
		return l;
	}

	/** The shop's orders (a worker sees only their own) filtered as endpoints.md §5.9 says; search_context matches order number, name or mobile. */
	private List<JsonObject> orderList(Req r, JsonObject shop) {
		String type = r.q("type").isEmpty() ? r.q("order_type") : r.q("type");
		boolean owner = str(r.user, "shop_id").equals(str(shop, "shop_id"));
		String workerId = owner ? r.q("worker_id") : str(r.user, "user_id");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : s.orders.values()) {
			JsonObject v = s.orderView(o);
			String st = str(o, "order_status");
			if (!str(o, "shop_id").equals(str(shop, "shop_id")) || !workerId.isEmpty() && !workerId.equals(str(o, "worker_id"))
					|| type.equals("UNFINISHED") && DONE.contains(st) || type.equals("HISTORY") && !DONE.contains(st)
					|| type.equals("TODAY") && !str(o, "book_time").startsWith(Store.today())) {
				continue;
			}
			boolean match = true;
			for (String k : new String[] {"has_comment", "pay_status", "order_status"}) {
				match &= r.q(k).isEmpty() || r.q(k).equals(str(v, k));
			}
			String q = r.q("search_context");
			match &= q.isEmpty() || str(v, "order_sn").contains(q) || str(v, "customer_name").contains(q) || str(v, "customer_mobile").contains(q);
			if (match) {
				rows.add(v);
			}
		}
		return byBookTime(rows, type.equals("HISTORY"));
	}

	/** Applies one PUT /order/{id} action; returns the error text, or null. */
	String action(JsonObject o, JsonObject body) {
		String a = str(body, "action"), st = str(o, "order_status");
		boolean active = st.equals("ORDER_CONFIRMED_BY_SM") || IN_SERVICE.contains(st);
		if (a.equals("confirmOrder") && (st.equals("ORDER_CONFIRMED_BY_CUSTOMER") || st.equals("TO_CHECK"))) {
			if (str(o, "worker_id").isEmpty()) {
				return "请先指定美甲师";
			}
			o.addProperty("order_status", "ORDER_CONFIRMED_BY_SM");
		} else if (a.equals("setWorker") && !DONE.contains(st) && !st.equals("SERVICE_STARTED")) {
			JsonObject w = s.workers.get(str(body, "new_worker_id"));
			if (w == null || !s.live(s.workers, str(w, "worker_id")) || !str(w, "shop_id").equals(str(o, "shop_id"))) {
				return "美甲师不存在";
			}
			o.addProperty("worker_id", str(w, "worker_id"));
		} else if (a.equals("setoff") && st.equals("ORDER_CONFIRMED_BY_SM")) {
			o.addProperty("order_status", "WORKER_SETOFF");
		} else if (a.equals("arrive") && (st.equals("ORDER_CONFIRMED_BY_SM") || st.equals("WORKER_SETOFF"))) {
			o.addProperty("order_status", str(o, "service_type").equals("to_the_door") ? "WORKER_ARRIVED" : "CUSTOMER_ARRIVED");
		} else if (a.equals("startService") && active && !st.equals("SERVICE_STARTED")) {
			o.addProperty("order_status", "SERVICE_STARTED");
		} else if (a.equals("finishService") && active) {
			finish(o);
		} else if (a.equals("addFee") && active) {
			BigDecimal d = num(str(body, "amount"));
			o.addProperty("added_amount", money(num(str(o, "added_amount")).add(d)));
			o.addProperty("total_amount_real", money(num(str(o, "total_amount_real")).add(d)));
			o.addProperty("to_pay_amount", money(num(str(o, "to_pay_amount")).add(d)));
			if (!str(body, "note").isEmpty()) {
				o.addProperty("added_amount_note", str(body, "note"));
			}
		} else {
			return "当前订单状态不能进行此操作";
		}
		return null;
	}

	/** SERVICE_FINISHED: the rest is taken as paid and the order's real total becomes an income row. */
	private void finish(JsonObject o) {
		String now = Store.now();
		o.addProperty("order_status", "SERVICE_FINISHED");
		o.addProperty("finished_time", now);
		o.addProperty("paid_amount", money(num(str(o, "paid_amount")).add(num(str(o, "to_pay_amount")))));
		o.addProperty("to_pay_amount", "0.00");
		o.addProperty("pay_status", "PAID");
		JsonObject in = obj("income_id", s.nextId("income", 1), "shop_id", str(o, "shop_id"), "worker_id", str(o, "worker_id"),
				"order_id", str(o, "order_id"), "order_sn", str(o, "order_sn"), "income_name", str(o, "product_name"),
				"amount", str(o, "total_amount_real"), "extra", str(o, "added_amount"), "created_time", now, "finished_time", now);
		s.incomes.add(in);
	}

	/** Newest first: the shop's rows for its owner, else (or when own) the caller's rows as a worker. */
	private List<JsonObject> incomes(Req r, JsonObject shop, boolean own) {
		boolean owner = !own && str(r.user, "shop_id").equals(str(shop, "shop_id"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject in : s.incomes) {
			if (str(in, "shop_id").equals(str(shop, "shop_id")) && (owner || str(in, "worker_id").equals(str(r.user, "user_id")))) {
				l.add(0, in);
			}
		}
		return l;
	}

	static String expired(JsonObject p) {
		LocalDate end = Store.date(str(p, "end_date"));
		return end != null && end.isBefore(LocalDate.now()) ? "1" : "0";
	}

	private JsonObject promotionView(JsonObject p) {
		JsonObject v = p.deepCopy();
		v.remove("shop_id");
		v.addProperty("is_expired", expired(p));
		return v;
	}

	/** POST or PUT: merges the body, refuses a period overlapping another running promotion (the text the app shows). */
	private void savePromotion(Req r, JsonObject p, String id) throws IOException {
		for (String k : PROMOTION_FIELDS) {
			if (r.body.has(k)) {
				p.addProperty(k, k.endsWith("_date") ? Store.day(r.b(k)) : r.b(k));
			}
		}
		LocalDate from = Store.date(str(p, "start_date")), to = Store.date(str(p, "end_date"));
		if (from == null || to == null) {
			r.fail("请选择活动时间");
			return;
		}
		if (!to.isBefore(LocalDate.now())) {
			for (JsonObject q : s.promotions.values()) {
				LocalDate qf = Store.date(str(q, "start_date")), qt = Store.date(str(q, "end_date"));
				if (!str(q, "shop_activity_id").equals(id) && str(q, "shop_id").equals(str(p, "shop_id")) && expired(q).equals("0")
						&& !from.isAfter(qt) && !qf.isAfter(to)) {
					r.fail("时间段[" + str(q, "start_date") + "]-[" + str(q, "end_date") + "]内有活动正在进行");
					return;
				}
			}
		}
		for (JsonElement t : s.seed.getAsJsonArray("promotion_templates")) {
			if (str(t.getAsJsonObject(), "activity_id").equals(str(p, "activity_id"))) {
				p.addProperty("type", str(t.getAsJsonObject(), "type"));
			}
		}
		if (!p.has("type")) {
			p.addProperty("type", "COUPON");
		}
		p.addProperty("shop_activity_id", id);
		s.promotions.put(id, p);
		r.ok(obj("shop_activity_id", id));
	}
}
