/*
 * Sends login, logout, verification-code, registration, password, personal-info and schedule
 * requests and returns each reply as an ExtJsonForm. Most methods hand the reply string to
 * ParseJson.parseJson, but setShopScheduleSettings decodes it with Gson directly, so changes to
 * reply handling must cover both routes. Every call attaches the static
 * NeiruApplication.access_token, including login and registration, with whatever value it holds at
 * that moment.
 */
package com.dravirix.neirushop.api.service.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.api.service.ProfileService;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.HttpHelper;
import com.dravirix.neirushop.util.ParseJson;

public class ProfileServiceImpl implements ProfileService{

	@Override
	public ExtJsonForm login(Context context, String data) throws Exception {
		// Posts the body to /profile/login, the same request that profilelogin sends.
		String result = HttpHelper.sendHttpPost("/profile/login", data, context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm logout(Context context) throws Exception {
		// Logout posts an empty body, whereas profilelogout reaches the same path with GET.
		String result = HttpHelper.sendHttpPost("/profile/logout", "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);

	}

	@Override
	public ExtJsonForm getSMSVerificationCode(Context context, String data)
			throws Exception {
		// getRegisterVerificationCode posts to this same /profile/sms_vert_code path, so the two
		// methods differ only in what the caller puts in data.
		String result = HttpHelper.sendHttpPost("/profile/sms_vert_code", data, context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);

	}

	@Override
	public ExtJsonForm getPersonalInfo(Context context) throws Exception {
		String result = HttpHelper.sendHttpGet("/personal_info", "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);	

	}

	@Override
	public ExtJsonForm getShopScheduleSettings(Context context)
			throws Exception {
		String result = HttpHelper.sendHttpGet("/v2/s/shop_schedule_list", "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);	

	}

	@Override
	public ExtJsonForm setShopScheduleSettings(Context context, String data)
			throws Exception {
		// Writes go to shop_schedule_settings while reads use shop_schedule_list, and this reply
		// is parsed with Gson instead of ParseJson.
		String result = HttpHelper.sendHttpPut("/v2/s/shop_schedule_settings", data, context, NeiruApplication.access_token);
		Gson gson = new Gson();
		return gson.fromJson(result, ExtJsonForm.class);

	}

	@Override
	public ExtJsonForm getProjectScheduleSettings(Context context)
			throws Exception {
		String result = HttpHelper.sendHttpGet("/project_schedule_settings", "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);	

	}

	@Override
	public ExtJsonForm getNewProjectScheduleSettings(Context context)
			throws Exception {
		// Reads the /v2/s/schedule_list path, which is separate from the unversioned
		// /project_schedule_settings read above.
		String result = HttpHelper.sendHttpGet("/v2/s/schedule_list", "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);

	}

	@Override
	public ExtJsonForm getRegisterVerificationCode(Context context,
			String data) throws Exception {
		String result = HttpHelper.sendHttpPost("/profile/sms_vert_code", data, context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);	

	}

	@Override
	public ExtJsonForm register(Context context, String data) throws Exception {
		String result = HttpHelper.sendHttpPost("/v2/c/register", data, context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);	
	}
	
	public ExtJsonForm profilelogin(Context context,String data) throws Exception {
		String result = HttpHelper.sendHttpPost("/profile/login", data, context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);
	}

	public ExtJsonForm profilelogout(Context context) throws Exception {
		String result = HttpHelper.sendHttpGet("/profile/logout", "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);
	}

	public ExtJsonForm setPassword(Context context, String data) throws Exception {
		// setPassword and changePassword both post to /v2/c/password, so any difference between
		// them lies in the data body the caller builds.
		String result = HttpHelper.sendHttpPost("/v2/c/password", data, context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);
	}

	public ExtJsonForm changePassword(Context context, String data) throws Exception {
		String result = HttpHelper.sendHttpPost("/v2/c/password", data, context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);
	
	
	}

}
