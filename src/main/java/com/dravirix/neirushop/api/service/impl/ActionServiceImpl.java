/*
 * Sends shop-activity requests to the server and turns each JSON reply into an ExtJsonForm. Every
 * method builds a relative path and passes it, with the static NeiruApplication.access_token, to
 * the HttpHelper call that matches the HTTP verb. It then parses the returned string with a new
 * Gson instance. The token is read at each call, so a request goes out with whatever value the
 * token holds at that moment.
 */
package com.dravirix.neirushop.api.service.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.api.service.ActionService;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.HttpHelper;

public class ActionServiceImpl implements ActionService{

	@Override
	public ExtJsonForm getActionlist(Context context, String status,
			String offset) throws Exception {
		// Puts offset first and sends status as is_expired, the reverse of the parameter order.
		// For status "1" and offset "20" the path is /shop_activity_list?offset=20&is_expired=1,
		// and neither value is URL-encoded.
		String url="/shop_activity_list?offset="+offset+"&is_expired="+status;
		String result = HttpHelper.sendHttpGet(url, "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm addAction(Context context, String params)
			throws Exception {
		String url="/shop_activity";
		String result = HttpHelper.sendHttpPost(url, params, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm changeAction(Context context, String id, String params)
			throws Exception {
		// Update, delete and fetch share the /shop_activity/{id} path and differ only in the HTTP
		// verb.
		String url="/shop_activity/"+id;
		String result = HttpHelper.sendHttpPut(url, params, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm deleteAction(Context context, String id)
			throws Exception {
		String url="/shop_activity/"+id;
		String result = HttpHelper.sendHttpDelete(url, "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getAction(Context context, String id) throws Exception {
		String url="/shop_activity/"+id;
		String result = HttpHelper.sendHttpGet(url, "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getActionModeList(Context context) throws Exception {
		String url="/activity_list";
		String result = HttpHelper.sendHttpGet(url, "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

}
