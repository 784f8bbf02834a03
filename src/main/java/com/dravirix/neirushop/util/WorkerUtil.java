package com.dravirix.neirushop.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkerUtil {
	/**
	 * True for null, JSONObject.NULL, an empty text, collection, map, JSON object, JSON array or
	 * array; false for anything else.
	 */
	public static boolean isNullOrEmpty(Object o) {
		// JSONObject.NULL is a sentinel object, not null, so it is compared by identity.
		if (o == null || o == JSONObject.NULL) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof JSONObject) {
			return ((JSONObject) o).length() == 0;
		}
		if (o instanceof JSONArray) {
			return ((JSONArray) o).length() == 0;
		}
		// Also covers arrays of primitives, which a check for Object[] would miss.
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}
}
