/*
 * Wraps the string in a JSONObject and hands it to a new ExtJsonFormBuilder; parse and build
 * errors propagate.
 */
package com.dravirix.neirushop.util;

import org.json.JSONObject;

public class ParseJson {
	public static ExtJsonForm parseJson(String jsonString) throws Exception {
		ExtJsonFormBuilder builder = new ExtJsonFormBuilder();
		return builder.build(new JSONObject(jsonString));
	}
}
