/*
 * Builds an ExtJsonForm from a JSON object, copying success, data, error and msg only where the
 * key is present and not JSON null; absent fields keep the form's own defaults.
 */
package com.dravirix.neirushop.util;

import org.json.JSONObject;

public class ExtJsonFormBuilder extends JSONBuilder<ExtJsonForm> {

	@Override
	public ExtJsonForm build(JSONObject json) throws Exception {

		ExtJsonForm ext = new ExtJsonForm();

		if (json.has("success") && !json.isNull("success"))
			ext.setSuccess(json.getBoolean("success"));

		if (json.has("data") && !json.isNull("data"))
			ext.setData(json.getString("data"));

		if (json.has("error") && !json.isNull("error"))
			ext.setError(json.getString("error"));
		if (json.has("msg") && !json.isNull("msg"))
			ext.setMsg(json.getString("msg"));

		return ext;
	}

}
