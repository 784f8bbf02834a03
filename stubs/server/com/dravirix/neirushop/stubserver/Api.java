// Part of the replacement backend (a stand-in for the app's server), see StubServer.
package com.dravirix.neirushop.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

/** One area of endpoints over the shared store; handle() answers the request when it matches one of them. */
abstract class Api {
	final Store s;

	Api(Store s) {
		this.s = s;
	}

	abstract void handle(Req r) throws IOException;

	/** The caller's shop, or null after answering that there is none. */
	JsonObject shop(Req r) throws IOException {
		JsonObject shop = s.shopOf(r.user);
		if (shop == null) {
			r.fail("尚未创建店铺");
		}
		return shop;
	}

	static JsonArray page(List<JsonObject> rows, int offset) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(offset, 0); i < rows.size() && i < offset + Store.PAGE; i++) {
			a.add(rows.get(i));
		}
		return a;
	}
}
