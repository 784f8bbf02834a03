/*
 * Wraps the worker and schedule endpoints in the same way as the shop calls: each method makes one
 * HttpHelper request with the caller's Context and NeiruApplication.access_token and returns the
 * response as an ExtJsonForm. Most methods parse the response with a new Gson, but the worker name
 * list and the candidate list go through ParseJson.parseJson instead. Worker ids, order ids and
 * dates are concatenated into paths and query strings exactly as passed. Bodies for POST and PUT
 * are forwarded untouched. No state is kept, and exceptions go to the caller.
 */
package com.dravirix.neirushop.api.service.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.api.service.WorkerService;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.HttpHelper;
import com.dravirix.neirushop.util.ParseJson;

public class WorkerServiceImpl implements WorkerService {

    @Override
    public ExtJsonForm getWorkerNameList(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/worker_name_list", "", context, NeiruApplication.access_token);
        // Parsed by ParseJson.parseJson rather than Gson, unlike most methods here, so any
        // difference in the result comes from that helper.
        return ParseJson.parseJson(jsonStr);
    }

    @Override
    public ExtJsonForm getCandidateWorkerList(Context context, String orderId) throws Exception {
        // The order id sits inside the path, so orderId "42" requests
        // /order/42/candidate_worker_list.
        String jsonStr = HttpHelper.sendHttpGet("/order/"+orderId+"/candidate_worker_list", "", context, NeiruApplication.access_token);
        return ParseJson.parseJson(jsonStr);
    }

    @Override
    public ExtJsonForm getWorkerAvaliableTime(Context context, String worker_id, String date) throws Exception {
        // The date goes into the query string as given. For example, worker_id "3" and date d
        // request /v2/s/worker/3/day_schedule?date=d.
        String jsonStr = HttpHelper.sendHttpGet("/v2/s/worker/"+worker_id+"/day_schedule?date="+date, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm workerLockTime(Context context, String worker_id, String raw_data) throws Exception {
        // Sends a PUT for one worker's schedule_time. raw_data is the whole body and must already
        // be serialized by the caller.
        String jsonStr = HttpHelper.sendHttpPut("/v2/s/worker/"+worker_id+"/schedule_time", raw_data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getWorkerSchedule(Context context, String worker_id,String start_date,String end_date) throws Exception {
        // Requests a range of days, with both bounds sent as query parameters without change.
        String jsonStr= HttpHelper.sendHttpGet("/v2/s/worker/"+worker_id+"/schedule?start_date="+start_date+"&end_date="+end_date,"",context,NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm setWorkerSchedule(Context context, String worker_id,String raw_data) throws Exception {
        String jsonStr= HttpHelper.sendHttpPut("/v2/s/worker/"+worker_id+"/schedule",raw_data,context,NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getWorkerList(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/worker_list", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm addWorker(Context context, String data) throws Exception {
        String jsonStr = HttpHelper.sendHttpPost("/worker", data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getWorkerInfo(Context context, String worker_id) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/worker/" + worker_id, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getWorkerInfo_Engineer(Context context) throws Exception {
        // Uses the v2 path with a trailing slash and no worker id, which is the same path that
        // changeWorkerInfo_engineer sends its PUT to.
        String jsonStr = HttpHelper.sendHttpGet("/v2/s/worker/", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm changeWorkerInfo(Context context, String worker_id, String data) throws Exception {
        String jsonStr = HttpHelper.sendHttpPut("/worker/" + worker_id, data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm changeWorkerInfo_engineer(Context context, String data) throws Exception {
        String jsonStr = HttpHelper.sendHttpPut("/v2/s/worker/", data, context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm deleteWorker(Context context, String worker_id) throws Exception {
        // Sends an HTTP DELETE with an empty body, and the worker is identified only by the path
        // segment.
        String jsonStr = HttpHelper.sendHttpDelete("/worker/" + worker_id, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getWorkerStatus(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/worker_status_list", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getWorkerIncome(Context context) throws Exception {
        String jsonStr = HttpHelper.sendHttpGet("/v2/s/worker_income_list", "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }

    @Override
    public ExtJsonForm getWorkerProduct(Context context, String status, String offset) throws Exception {
        // Same query shape as the shop product list but on the v2 worker path. For example, offset
        // "0" and status s give /v2/s/worker_product_list?offset=0&status=s.
        String jsonStr = HttpHelper.sendHttpGet("/v2/s/worker_product_list?offset=" + offset +"&status=" + status, "", context, NeiruApplication.access_token);
        return new Gson().fromJson(jsonStr, ExtJsonForm.class);
    }
}
