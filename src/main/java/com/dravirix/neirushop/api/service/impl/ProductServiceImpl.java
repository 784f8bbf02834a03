/*
 * Maps product operations onto REST calls: GET, POST, PUT and DELETE on /product and its
 * sub-paths, plus the shop category list and a /v2/s product path. Methods with a data parameter
 * pass that string unchanged to HttpHelper, together with the static
 * NeiruApplication.access_token. Each reply is parsed into an ExtJsonForm with a fresh Gson.
 */
package com.dravirix.neirushop.api.service.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.api.service.ProductService;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.HttpHelper;

public class ProductServiceImpl implements ProductService{

	@Override
	public ExtJsonForm getShopCats(Context context) throws Exception {
		String result = HttpHelper.sendHttpGet("/shop_cat_list", "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm addShopProduct(Context context, String data)
			throws Exception {
		// Creation posts to the collection path, and the later calls address a product by
		// appending its id.
		String result = HttpHelper.sendHttpPost("/product", data, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm changeProductInfo(Context context, String product_id,
			String data) throws Exception {
		// product_id is concatenated as is, so it must be a plain path segment; for id 42 the path
		// is /product/42.
		String result = HttpHelper.sendHttpPut("/product/"+product_id, data, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm getProductInfo(Context context, String product_id)
			throws Exception {
		String result = HttpHelper.sendHttpGet("/product/"+product_id, "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm deleteProduct(Context context, String product_id)
			throws Exception {
		String result = HttpHelper.sendHttpDelete("/product/"+product_id, "", context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm changeProductTags(Context context, String product_id,
			String data) throws Exception {
		// Tags and styles are sent through their own sub-paths, /product/{id}/tag_list and
		// /product/{id}/style_list, rather than through the main product PUT.
		String result = HttpHelper.sendHttpPut("/product/"+product_id+"/tag_list", data, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm changeProductStyles(Context context, String product_id,
			String data) throws Exception {
		String result = HttpHelper.sendHttpPut("/product/"+product_id+"/style_list", data, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

	@Override
	public ExtJsonForm addWorkerProduct(Context context, String data)
			throws Exception {
		// Posts to /v2/s/product rather than /product, so it reaches a different endpoint from
		// addShopProduct.
		String result = HttpHelper.sendHttpPost("/v2/s/product", data, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);
	}

}
