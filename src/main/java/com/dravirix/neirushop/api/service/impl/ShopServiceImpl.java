/*
 * Wraps the shop-side HTTP API. Every method sends one request through HttpHelper, passing the
 * caller's Context and the token read from NeiruApplication.access_token at call time, and turns
 * the response string into an ExtJsonForm with a new Gson. The class keeps no state, so calls need
 * no order beyond having a token set. GET calls pass an empty body and put any parameters into the
 * path or query string, while POST and PUT calls forward the caller's string as the body
 * unchanged. Exceptions from the request or from parsing go to the caller, and the fragments here
 * make these calls from their background task thread.
 */
package com.dravirix.neirushop.api.service.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.api.service.ShopService;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.HttpHelper;

public class ShopServiceImpl implements ShopService {

    @Override
    public ExtJsonForm createShop(Context context, String data) throws Exception {
        // The data string becomes the request body as it is, so the caller must already have
        // serialized it in the form the endpoint expects.
        String jsonStr = HttpHelper.sendHttpPost("/shop", data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getShopCertificationStatus(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/shop_apply_status", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getShopCertification(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/shop_certification", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm createShopCertification(
            Context context, String data) throws Exception {
        String jsonStr = HttpHelper.sendHttpPost("/shop_certification", data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }


    @Override
    public ExtJsonForm getShopProducts(Context context, String status, String offset) throws Exception {
        // Both values go into the query string exactly as given. For example, offset "20" and
        // status "1" request /product_list?offset=20&status=1.
        String jsonStr = HttpHelper.sendHttpGet("/product_list?offset=" + offset +"&status=" + status, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getStyles(Context context, String cat_id) throws Exception {
        // The category id becomes the last path segment, so cat_id "7" requests /cat_style_list/7.
        String jsonStr = HttpHelper.sendHttpGet("/cat_style_list/" + cat_id, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getTags(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/product_tag_list", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    //批量绑定
    public ExtJsonForm relativeProductWorker(Context context, String raw_data) throws Exception {
        String jsonStr = HttpHelper.sendHttpPut("/product_worker_list", raw_data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getImageUrl(
            Context context, String string_image) throws Exception {
        // The image goes in the POST body as the string the caller built, and nothing here encodes
        // it.
        String jsonStr = HttpHelper.sendHttpPost("/image", string_image, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getShopInfo(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/shop", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm changeShopInfo(Context context, String data) throws Exception {
        String jsonStr = HttpHelper.sendHttpPut("/shop", data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getShopCert(Context context) throws Exception {
        // Sends the same GET to /shop_certification as getShopCertification, so the two methods
        // return the same kind of result.
        String jsonStr = HttpHelper.sendHttpGet("/shop_certification", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm changeShopCertification(Context context,
                                               String data) throws Exception {
        String jsonStr = HttpHelper.sendHttpPut("/shop_certification", data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getAvaliableCats(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/available_cat_list", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getIncome_summary(Context context,String start_time,String end_time) throws Exception {
        // Both bounds are appended verbatim. For example, start_time a and end_time b yield
        // /income_summary?start_time=a&end_time=b.
        String jsonStr = HttpHelper.sendHttpGet("/income_summary?start_time="+start_time+"&end_time="+end_time, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getIncome_list(Context context, String start_time,
                                      String end_time,int offset) throws Exception {
        // The int offset becomes text through string concatenation, so offset 0 sends offset=0 to
        // the v2 shop income list.
        String jsonStr = HttpHelper.sendHttpGet("/v2/s/shop_income_list?start_time="+start_time+"&end_time="+end_time+"&offset="+offset, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getNewIncome_summary(Context context) throws Exception {
        // Takes no range. IncomeFragment reads the summary and summary_month fields of the result.
        String jsonStr = HttpHelper.sendHttpGet("/v2/s/income_summary", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getNewIncome_list(Context context, String start_time,
            String end_time, int offset) throws Exception {
        // Builds exactly the same URL as getIncome_list, so the two methods send identical
        // requests.
        String jsonStr = HttpHelper.sendHttpGet("/v2/s/shop_income_list?start_time="+start_time+"&end_time="+end_time+"&offset="+offset, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }
}
