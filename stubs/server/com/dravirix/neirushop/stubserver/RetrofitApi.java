// Part of the replacement backend (a stand-in for the app's server), see StubServer.
package com.dravirix.neirushop.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static com.dravirix.neirushop.stubserver.Store.obj;
import static com.dravirix.neirushop.stubserver.Store.str;

/**
 * The Retrofit bases ({code, data} envelope): /api (ApiService) and /newapi (ApiNewService), the
 * update check /apps (it stands in for the fir.im "apps/latest" service) and the stored images /img.
 * The order-payment reply stands in for the WeChat pay service: it hands out prepay parameters and
 * the order stays unpaid.
 */
class RetrofitApi extends Api {
	private final ProfileShopApi profile;

	RetrofitApi(Store s, ProfileShopApi profile) {
		super(s);
		this.profile = profile;
	}

	@Override
	void handle(Req r) throws IOException {
		String prefix = r.prefix;
		if (prefix.equals("/api")) {
			if (r.is("GET", "/v1/regions")) {
				r.send(200, regions());
			} else if (r.is("POST", "/profile/sms_vert_code")) {
				s.newSmsCode(r.b("mobile"));
				result(r, ProfileShopApi.result(true, "验证码已发送"));
			} else if (r.is("POST", "/profile/login")) {
				result(r, profile.login(r.body));
			} else if (r.is("POST", "/v2/c/register")) {
				result(r, profile.register(r.body));
			} else if (r.is("POST", "/profile/logout")) {
				s.sessions.remove(r.ex.getRequestHeaders().getFirst("N-ACCESS-TOKEN"));
				result(r, ProfileShopApi.result(true, ""));
			}
		}
		if (r.is("GET", "/order-payment/*") && !prefix.equals("/apps")) {
			JsonObject o = s.orders.get(r.arg(0));
			if (o == null) {
				JsonObject res = obj("message", "订单不存在");
				res.addProperty("code", 404);
				res.add("data", JsonNull.INSTANCE);
				r.send(200, res);
			} else {
				result(r, obj("appId", "stub-app", "partnerId", "stub-partner", "prepayId", "prepay" + str(o, "order_sn"),
						"noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
						"packageVal", "Sign=WXPay", "paySign", Integer.toHexString(str(o, "order_sn").hashCode())));
			}
		} else if (prefix.equals("/newapi") && r.is("GET", "/ad/*")) {
			JsonObject ad = s.seed.getAsJsonObject("ads").getAsJsonObject(r.arg(0));
			JsonObject d = ad == null ? obj("modifyTime", "") : ad.deepCopy();
			if (ad == null) {
				d.addProperty("showTime", 0);
				d.add("list", new JsonArray());
			}
			for (JsonElement e : d.getAsJsonArray("list")) {
				e.getAsJsonObject().addProperty("adPicture", s.abs(str(e.getAsJsonObject(), "adPicture")));
				e.getAsJsonObject().addProperty("adTarget", s.abs(str(e.getAsJsonObject(), "adTarget")));
			}
			result(r, d);
		} else if (prefix.equals("/apps") && r.is("GET", "/latest/*")) {
			JsonObject app = s.seed.getAsJsonObject("app").deepCopy();
			app.addProperty("versionShort", s.latestVersion);
			app.addProperty("installUrl", s.base + "/apps/download/" + r.arg(0) + ".apk");
			r.send(200, app);
		} else if (prefix.equals("/apps") && r.is("GET", "/download/*")) {
			r.send(200, "application/vnd.android.package-archive", ("NeiruShop " + s.latestVersion + "\n").getBytes(StandardCharsets.UTF_8));
		} else if (prefix.equals("/img") && r.is("GET", "/*")) {
			byte[] img = s.images.get(r.arg(0).replaceAll("\\.png$", ""));
			if (img != null) {
				r.send(200, "image/png", img);
			}
		}
	}

	private void result(Req r, JsonObject data) throws IOException {
		JsonObject res = obj("message", str(data, "message"));
		res.addProperty("code", 200);
		res.add("data", data);
		r.send(200, res);
	}

	/** Province → city → district → business area with int ids, as ChooseLocationActivity reads it. */
	private JsonArray regions() {
		JsonArray a = new JsonArray();
		for (JsonObject p : s.regions.values()) {
			if (p.get("level").getAsInt() != 0) {
				continue;
			}
			JsonArray cities = new JsonArray();
			for (JsonObject c : children(p)) {
				JsonArray districts = new JsonArray();
				for (JsonObject d : children(c)) {
					JsonArray areas = new JsonArray();
					for (JsonObject b : children(d)) {
						areas.add(region(b, c));
					}
					JsonObject dv = region(d, c);
					dv.add("regions", areas);
					districts.add(dv);
				}
				JsonObject cv = new JsonObject();
				cv.addProperty("cityId", Integer.parseInt(str(c, "region_id")));
				cv.addProperty("cityName", str(c, "region_name"));
				cv.add("regions", districts);
				cities.add(cv);
			}
			JsonObject pv = new JsonObject();
			pv.addProperty("provinceId", Integer.parseInt(str(p, "region_id")));
			pv.addProperty("provinceName", str(p, "region_name"));
			pv.add("cities", cities);
			a.add(pv);
		}
		return a;
	}

	private JsonObject region(JsonObject r, JsonObject city) {
		JsonObject v = new JsonObject();
		v.addProperty("regionId", Integer.parseInt(str(r, "region_id")));
		v.addProperty("regionName", str(r, "region_name"));
		v.addProperty("cityId", Integer.parseInt(str(city, "region_id")));
		return v;
	}

	private java.util.List<JsonObject> children(JsonObject parent) {
		java.util.List<JsonObject> l = new java.util.ArrayList<JsonObject>();
		for (JsonObject r : s.regions.values()) {
			if (str(r, "parent_id").equals(str(parent, "region_id"))) {
				l.add(r);
			}
		}
		return l;
	}
}
