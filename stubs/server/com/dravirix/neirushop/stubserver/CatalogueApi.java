// Part of the replacement backend (a stand-in for the app's server), see StubServer.
package com.dravirix.neirushop.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.dravirix.neirushop.stubserver.Store.obj;
import static com.dravirix.neirushop.stubserver.Store.str;

/** Categories, styles, tags, products and the product↔worker links. */
class CatalogueApi extends Api {
	private static final String[] PRODUCT_FIELDS = {"product_name", "cat_id", "ori_price", "shop_price", "door_price", "description",
			"duration", "time_cost", "to_the_shop", "to_the_door", "status", "is_on_top"};

	CatalogueApi(Store s) {
		super(s);
	}

	@Override
	void handle(Req r) throws IOException {
		if (r.is("GET", "/shop_cat_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				r.ok("cat_list", s.categories(shop.get("cat_ids")));
			}
		} else if (r.is("GET", "/cat_style_list/*")) {
			JsonArray a = s.seed.getAsJsonObject("styles").getAsJsonArray(r.arg(0));
			r.ok("style_ids", a == null ? new JsonArray() : a.deepCopy());
		} else if (r.is("GET", "/product_tag_list")) {
			r.ok("tag_ids", s.seed.getAsJsonArray("tags").deepCopy());
		} else if (r.is("GET", "/product_list") || r.is("GET", "/v2/s/worker_product_list")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				boolean own = r.path.startsWith("/v2");
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject p : s.liveOf(s.products, str(shop, "shop_id"))) {
					if ((r.q("status").isEmpty() || str(p, "status").equals(r.q("status")))
							&& (!own || s.links.contains(str(p, "product_id") + "|" + str(r.user, "user_id")))) {
						rows.add(p);
					}
				}
				Collections.sort(rows, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						int c = str(b, "is_on_top").compareTo(str(a, "is_on_top"));
						return c != 0 ? c : Integer.parseInt(str(b, "product_id")) - Integer.parseInt(str(a, "product_id"));
					}
				});
				List<JsonObject> views = new ArrayList<JsonObject>();
				for (JsonObject p : rows) {
					views.add(s.productRow(p));
				}
				r.ok("product_list", page(views, r.offset()));
			}
		} else if (r.is("POST", "/product") || r.is("POST", "/v2/s/product")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				JsonObject p = new JsonObject();
				String id = s.nextId("product", 1);
				p.addProperty("product_id", id);
				p.addProperty("shop_id", str(shop, "shop_id"));
				for (String k : PRODUCT_FIELDS) {
					p.addProperty(k, "");
				}
				p.addProperty("to_the_shop", "0");
				p.addProperty("to_the_door", "0");
				p.addProperty("status", "OK");
				p.addProperty("is_on_top", "0");
				p.add("tag_ids", new JsonArray());
				p.add("style_ids", new JsonArray());
				update(p, r.body);
				s.products.put(id, p);
				List<String> ws = Store.strs(r.body.get("worker_ids"));
				if (r.path.startsWith("/v2")) {
					ws.add(str(r.user, "user_id"));
				}
				for (String w : ws) {
					s.links.add(id + "|" + w);
				}
				r.ok(obj("product_id", id));
			}
		} else if (r.is("GET", "/product/*")) {
			JsonObject p = product(r);
			if (p != null) {
				r.ok("product_info", s.productInfo(p));
			}
		} else if (r.is("PUT", "/product/*/tag_list")) {
			JsonObject p = product(r);
			if (p != null) {
				toggle(p, "tag_ids", r.body.get("tag_list"), "tag_id");
				r.ok(null);
			}
		} else if (r.is("PUT", "/product/*/style_list")) {
			JsonObject p = product(r);
			if (p != null) {
				toggle(p, "style_ids", r.body.get("style_list"), "style_id");
				r.ok(null);
			}
		} else if (r.is("PUT", "/product/*")) {
			JsonObject p = product(r);
			if (p != null) {
				update(p, r.body);
				r.ok(null);
			}
		} else if (r.is("DELETE", "/product/*")) {
			JsonObject p = product(r);
			if (p != null) {
				p.addProperty("deleted", "1");
				s.unlink(str(p, "product_id") + "|");
				r.ok(null);
			}
		} else if (r.is("PUT", "/product_worker_list")) {
			for (JsonElement e : r.body.has("worker_product_list") ? r.body.getAsJsonArray("worker_product_list") : new JsonArray()) {
				JsonObject row = e.getAsJsonObject();
				String key = str(row, "product_id") + "|" + str(row, "worker_id");
				if (str(row, "status").equals("OK")) {
					s.links.add(key);
				} else {
					s.links.remove(key);
				}
			}
			r.ok(null);
		}
	}

	private JsonObject product(Req r) throws IOException {
		JsonObject p = s.live(s.products, r.arg(0)) ? s.products.get(r.arg(0)) : null;
		if (p == null) {
			r.fail("项目不存在");
		}
		return p;
	}

	/** Full or partial product body: plain fields, img0-2_data images, tag_ids/style_ids. */
	private void update(JsonObject p, JsonObject body) {
		for (Map.Entry<String, JsonElement> en : body.entrySet()) {
			String k = en.getKey();
			if (k.matches("img[0-2]_data")) {
				p.addProperty(k.replace("_data", "_url"), s.imageField(body, k));
			} else if (k.equals("tag_ids") || k.equals("style_ids")) {
				JsonArray a = new JsonArray();
				for (String id : Store.strs(en.getValue())) {
					a.add(id);
				}
				p.add(k, a);
			} else if (p.has(k) && !k.equals("product_id") && !k.equals("shop_id")) {
				p.addProperty(k, str(body, k));
			}
		}
		for (int i = 0; i < 3; i++) {
			if (!p.has("img" + i + "_url")) {
				p.addProperty("img" + i + "_url", "");
			}
		}
	}

	/** Delta list: status OK adds the id, DELETED/DELETE removes it. */
	private void toggle(JsonObject p, String field, JsonElement rows, String idKey) {
		List<String> ids = Store.strs(p.get(field));
		for (JsonElement e : rows != null && rows.isJsonArray() ? rows.getAsJsonArray() : new JsonArray()) {
			String id = str(e.getAsJsonObject(), idKey);
			ids.remove(id);
			if (str(e.getAsJsonObject(), "status").equals("OK")) {
				ids.add(id);
			}
		}
		JsonArray a = new JsonArray();
		for (String id : ids) {
			a.add(id);
		}
		p.add(field, a);
	}
}
