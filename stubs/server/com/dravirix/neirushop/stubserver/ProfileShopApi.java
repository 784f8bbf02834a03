// Part of the replacement backend (a stand-in for the app's server), see StubServer.
package com.dravirix.neirushop.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import static com.dravirix.neirushop.stubserver.Store.obj;
import static com.dravirix.neirushop.stubserver.Store.str;

/** Sign-in, personal info, password, config and regions, shop, images, certification. */
class ProfileShopApi extends Api {
	private static final String[] SHOP_FIELDS = {"city_id", "region_id", "shop_name", "mobile", "tel", "addr_title", "addr_detail",
			"addr_longitude", "addr_latitude", "to_the_door", "to_the_shop", "open_time_start", "open_time_end", "open_time_note",
			"description", "avatar", "background", "background2", "background3", "license_img", "shop_owner_id_card_img1",
			"shop_owner_id_card_img2", "schedule_settings_id"};
	private static final String[] CERT_FIELDS = {"shop_owner_id_card_img1", "shop_owner_id_card_img2", "license_img"};

	ProfileShopApi(Store s) {
		super(s);
	}

	/** {mobile|account, sms_code} or {mobile|account, password} → the login data object. */
	JsonObject login(JsonObject body) {
		String mobile = str(body, "mobile").isEmpty() ? str(body, "account") : str(body, "mobile");
		JsonObject u;
		if (body.has("sms_code")) {
			if (mobile.isEmpty() || !str(body, "sms_code").equals(s.sms.get(mobile))) {
				return result(false, "验证码错误");
			}
			u = s.userFor(mobile);
		} else {
			u = s.userByMobile(mobile);
			if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(str(body, "password"))) {
				return result(false, "账号或密码错误");
			}
		}
		JsonObject d = s.login(u);
		d.addProperty("success", true);
		d.addProperty("message", "");
		return d;
	}

	/** {mobile, sms_code, password}: a new account with that password, logged in. */
	JsonObject register(JsonObject body) {
		String mobile = str(body, "mobile");
		if (mobile.isEmpty() || !str(body, "sms_code").equals(s.sms.get(mobile))) {
			return result(false, "验证码错误");
		}
		if (str(body, "password").isEmpty()) {
			return result(false, "请输入密码");
		}
		JsonObject u = s.userByMobile(mobile);
		if (u != null && !str(u, "password").isEmpty()) {
			return result(false, "该手机号已注册");
		}
		u = s.userFor(mobile);
		u.addProperty("password", str(body, "password"));
		JsonObject d = s.login(u);
		d.addProperty("success", true);
		d.addProperty("message", "注册成功");
		return d;
	}

	static JsonObject result(boolean success, String message) {
		JsonObject d = new JsonObject();
		d.addProperty("success", success);
		d.addProperty("message", message);
		return d;
	}

	@Override
	void handle(Req r) throws IOException {
		JsonObject u = r.user;
		if (r.is("POST", "/profile/sms_vert_code")) {
			s.newSmsCode(r.b("mobile"));
			r.ok(null);
		} else if (r.is("POST", "/profile/login")) {
			r.reply(login(r.body));
		} else if (r.is("POST", "/v2/c/register")) {
			r.reply(register(r.body));
		} else if (r.is("POST", "/profile/logout") || r.is("GET", "/profile/logout")) {
			s.sessions.remove(r.ex.getRequestHeaders().getFirst("N-ACCESS-TOKEN"));
			r.ok(null);
		} else if (r.is("GET", "/personal_info")) {
			JsonObject w = s.workers.get(str(u, "user_id"));
			JsonObject p = obj("user_id", str(u, "user_id"), "nick", str(w != null ? w : u, "nick"),
					"avatar", str(w != null ? w : u, "avatar"), "gender", str(u, "gender"), "birthday", str(u, "birthday"),
					"passwd", str(u, "password").isEmpty() ? "" : "1", "mobile", str(u, "mobile"));
			r.ok("personal_info", p);
		} else if (r.is("POST", "/v2/c/password")) {
			if (r.b("password").isEmpty()) {
				r.fail("请输入密码");
			} else if (r.body.has("repassword") && !r.b("repassword").equals(r.b("password"))) {
				r.fail("两次输入的密码不一致");
			} else if (!str(u, "password").isEmpty() && r.body.has("old_password") && !r.b("old_password").equals(str(u, "password"))) {
				r.fail("原密码错误");
			} else {
				u.addProperty("password", r.b("password"));
				r.ok(null);
			}
		} else if (r.is("GET", "/project_config")) {
			JsonObject cities = new JsonObject();
			for (Map.Entry<String, JsonElement> en : s.seed.getAsJsonObject("cities").entrySet()) {
				JsonObject c = en.getValue().getAsJsonObject().deepCopy();
				c.addProperty("image", s.abs(str(c, "image")));
				cities.add(en.getKey(), c);
			}
			JsonObject pc = new JsonObject();
			pc.addProperty("version", str(s.seed, "config_version"));
			pc.add("cities", cities);
			pc.add("all_regions", s.regionTree(null, 1));
			r.ok("project_config", pc);
		} else if (r.is("GET", "/available_region_list")) {
			r.ok("available_regions", s.regionTree(null, 1));
		} else if (r.is("GET", "/available_cat_list")) {
			r.ok("available_category", s.seed.getAsJsonArray("categories").deepCopy());
		} else if (r.is("POST", "/image")) {
			if (r.b("image_data").isEmpty()) {
				r.fail("图片为空");
			} else {
				r.ok(obj("image_url", s.saveImage(Store.decode(r.b("image_data")))));
			}
		} else if (r.is("POST", "/shop")) {
			createShop(r, u);
		} else if (r.is("PUT", "/shop")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				update(shop, r.body);
				r.ok(null);
			}
		} else if (r.is("GET", "/shop")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				r.ok("shop_info", s.shopView(shop));
			}
		} else if (r.is("GET", "/shop_certification")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				r.ok("certification", Store.pick(shop, "shop_owner_id_card_img1", "shop_owner_id_card_img2", "license_img", "certification_status"));
			}
		} else if (r.is("POST", "/shop_certification") || r.is("PUT", "/shop_certification")) {
			JsonObject shop = shop(r);
			if (shop != null) {
				for (String k : CERT_FIELDS) {
					if (r.body.has(k)) {
						shop.addProperty(k, s.imageField(r.body, k));
					}
				}
				shop.addProperty("certification_status", "REVIEWING");
				r.ok(null);
			}
		}
	}

	private void createShop(Req r, JsonObject u) throws IOException {
		if (s.shops.containsKey(str(u, "shop_id"))) {
			r.fail("已创建店铺");
			return;
		}
		JsonObject shop = new JsonObject();
		String id = s.nextId("shop", 1);
		shop.addProperty("shop_id", id);
		shop.addProperty("owner_id", str(u, "user_id"));
		for (String k : SHOP_FIELDS) {
			shop.addProperty(k, "");
		}
		shop.addProperty("to_the_door", "0");
		shop.addProperty("to_the_shop", "0");
		shop.addProperty("certification_status", "UNSUBMIT");
		shop.add("cat_ids", new JsonArray());
		update(shop, r.body);
		shop.addProperty("qr_code", s.qrImage(id));
		s.shops.put(id, shop);
		u.addProperty("shop_id", id);
		Store.addRole(u, "SHOP_MANAGER");
		r.ok(obj("shop_id", id));
	}

	/** Applies a full or partial shop body (address_detail is the PUT name of addr_detail; cat_ids replaces all). */
	private void update(JsonObject shop, JsonObject body) {
		for (Map.Entry<String, JsonElement> en : body.entrySet()) {
			String k = en.getKey().equals("address_detail") ? "addr_detail" : en.getKey();
			if (k.equals("cat_ids")) {
				JsonArray a = new JsonArray();
				for (String id : Store.strs(en.getValue())) {
					a.add(id);
				}
				shop.add("cat_ids", a);
			} else if (k.startsWith("avatar") || k.startsWith("background")) {
				shop.addProperty(k.replace("_data", ""), s.imageField(body, en.getKey()));
			} else if (shop.has(k) && !k.equals("shop_id") && !k.equals("owner_id")) {
				shop.addProperty(k, str(body, en.getKey()));
			}
		}
		// the city follows the chosen region
		for (JsonObject reg = s.regions.get(str(shop, "region_id")); reg != null; reg = s.regions.get(str(reg, "parent_id"))) {
			if (reg.get("level").getAsInt() == 1) {
				shop.addProperty("city_id", str(reg, "region_id"));
			}
		}
	}
}
