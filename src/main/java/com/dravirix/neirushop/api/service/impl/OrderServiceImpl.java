/*
 * Turns order operations into HTTP requests and parses each JSON reply into an ExtJsonForm with
 * Gson. Paths are built by string concatenation, and every call attaches the static
 * NeiruApplication.access_token. The filtered search builds its query string from a map, while the
 * offset-paged lists reuse /order_list with a preset order_type and the caller's offset.
 */
package com.dravirix.neirushop.api.service.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.api.service.OrderService;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.HttpHelper;
import com.dravirix.neirushop.util.WorkerUtil;

import java.net.URLEncoder;
import java.util.Map;

public class OrderServiceImpl implements OrderService{

	@Override
	public ExtJsonForm getOrderComment(Context context, String orderId)
			throws Exception {
		String url="/order/"+orderId+"/comment";
		String result = HttpHelper.sendHttpGet(url, "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}
	
	@Override
	public ExtJsonForm getOrderList(Context context, Map<String, String> param, int offset) throws Exception {
		
		StringBuffer sb = new StringBuffer();
		
		// The offset always comes first, so every filter appended after it can start with '&'.
		sb.append("?offset=" + offset);
		
		// Filters are appended only when WorkerUtil.isNullOrEmpty returns false for the map, and
		// the keys come out in the map's own iteration order.
		if (!WorkerUtil.isNullOrEmpty(param)) {
			for (String key : param.keySet()) {
				// Only order_status is URL-encoded. For {order_status: "a b"} and offset 20, the
				// path becomes /orders_list?offset=20&order_status=a+b.
				if ("order_status".equals(key)) {
					sb.append("&").append(key).append("=").append(URLEncoder.encode(param.get(key)));
				} else {
					// Other values are appended unchanged, so they must already be valid in a
					// query string.
					sb.append("&").append(key).append("=").append(param.get(key));
				}
			}
		}
		// This search goes to /orders_list, while the fixed lists below use /order_list.
		String result = HttpHelper.sendHttpGet("/orders_list" + sb.toString(), "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getOrderListTodo(Context context) throws Exception {
		String result = HttpHelper.sendHttpGet("/order_list/todo", "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getOrderDetail(Context context, String orderId)
			throws Exception {
		String result = HttpHelper.sendHttpGet("/order/"+orderId, "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm setOrderAction(Context context, String orderId,
			String actionParam) throws Exception {
		// The action to apply travels in the PUT body, so the same /order/{id} path serves reading
		// with GET and changing with PUT.
		String result = HttpHelper.sendHttpPut("/order/"+orderId, actionParam, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getWorkeringOrder(Context context) throws Exception {
		// Unlike the other order paths, this path ends with a slash.
		String result = HttpHelper.sendHttpGet("/working_order/", "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getOrderListToService(Context context,String offset)
			throws Exception {
		String result = HttpHelper.sendHttpGet("/order_list?offset="+offset+"&order_type=TO_SERVE", "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getOrderListToSetworker(Context context,String offset) throws Exception {
		// Sends the same order_type, NEW_TO_CONFIRM, as getOrderListNew, so both methods issue the
		// same request.
		String result = HttpHelper.sendHttpGet("/order_list?offset="+offset+"&order_type=NEW_TO_CONFIRM", "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getOrderListHistory(Context context, String offset) throws Exception {
		String result = HttpHelper.sendHttpGet("/order_list?offset="+offset+"&order_type=HISTORY", "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getOrderListNew(Context context, String offset)
			throws Exception {
		String result = HttpHelper.sendHttpGet("/order_list?offset="+offset+"&order_type=NEW_TO_CONFIRM", "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getOrderListServing(Context context, String offset)
			throws Exception {
		String result = HttpHelper.sendHttpGet("/order_list?offset="+offset+"&order_type=SERVING", "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}
}
