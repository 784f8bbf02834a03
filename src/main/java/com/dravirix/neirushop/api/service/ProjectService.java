/*
 * Declares lookups for promotion banners, suggested items, available regions and project
 * configuration, all sent as GET requests by ProjectServiceImpl. The first two lookups are
 * narrowed by an optional city code.
 */
package com.dravirix.neirushop.api.service;

import android.content.Context;

import com.dravirix.neirushop.util.ExtJsonForm;

public interface ProjectService {
	
	public ExtJsonForm getPromotionBannerList(Context context,String cityCode ) throws Exception ;
	
	public ExtJsonForm getPossibleLikeList(Context context,String cityCode) throws Exception ;
	
	public ExtJsonForm getRegionList(Context context) throws Exception ;
	
	public ExtJsonForm getProjectConfig(Context context,String version) throws Exception ;
}
