/*
 * Fetches project-wide data (configuration, suggested items, promotion banners and available
 * regions) through GET requests that carry the static NeiruApplication.access_token. Each reply is
 * returned through ParseJson.parseJson. Optional inputs are added to the path only when
 * WorkerUtil.isNullOrEmpty returns false for them.
 */
package com.dravirix.neirushop.api.service.impl;

import android.content.Context;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.api.service.ProjectService;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.HttpHelper;
import com.dravirix.neirushop.util.ParseJson;
import com.dravirix.neirushop.util.WorkerUtil;

public class ProjectServiceImpl implements ProjectService{

	@Override
	public ExtJsonForm getProjectConfig(Context context,String version) throws Exception {
		// Version "3" gives /project_config?version=3; otherwise the path stays plain
		// /project_config.
		String param = "";
		if (!WorkerUtil.isNullOrEmpty(version)) {
			param = "?version=" + version;
		}
		String result = HttpHelper.sendHttpGet("/project_config" + param, "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);

	}

	@Override
	public ExtJsonForm getPossibleLikeList(Context context, String cityCode) throws Exception {
		// A city code becomes an extra path segment, not a query parameter. Code "sh" gives
		// /possible_like_list/sh, while a value for which isNullOrEmpty is true leaves
		// /possible_like_list.
		String param = "";
		if (!WorkerUtil.isNullOrEmpty(cityCode)) {
			param = "/" + cityCode;
		}
		String result = HttpHelper.sendHttpGet("/possible_like_list" + param, "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm getPromotionBannerList(Context context, String cityCode) throws Exception {
		String param = "";
		if (!WorkerUtil.isNullOrEmpty(cityCode)) {
			param = "/" + cityCode;
		}
		String result = HttpHelper.sendHttpGet("/promotion_banner_list" + param, "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm getRegionList(Context context) throws Exception {
		String result = HttpHelper.sendHttpGet("/available_region_list", "", context, NeiruApplication.access_token);
		return ParseJson.parseJson(result);
	}

}
