/*
 * Declares shop-level operations: shop profile, products, categories, certification, tags and
 * styles, income summaries and lists, linking products to workers, and image URLs. Each method
 * takes an Android Context, returns the reply as an ExtJsonForm and lets any Exception reach the
 * caller.
 */
package com.dravirix.neirushop.api.service;

import android.content.Context;

import com.dravirix.neirushop.util.ExtJsonForm;

public interface ShopService {
	
	public ExtJsonForm getShopInfo(Context context) throws Exception ;
	
	public ExtJsonForm changeShopInfo(Context context, String data) throws Exception ;
	
	/**
	 * Both status and offset are passed as strings, so callers must format paging numbers
	 * themselves.
	 */
	public ExtJsonForm getShopProducts(Context context, String status, String offset) throws Exception ;
	
	public ExtJsonForm getAvaliableCats(Context context) throws Exception ;
	
	public ExtJsonForm getShopCertification(Context context) throws Exception ;
	
	public ExtJsonForm changeShopCertification(Context context, String data) throws Exception ;
	
	public ExtJsonForm createShopCertification(Context context, String data) throws Exception ;
	
	public ExtJsonForm createShop(Context context, String data) throws Exception ;	
	
	public ExtJsonForm getTags(Context context) throws Exception ;
	
	public ExtJsonForm getStyles(Context context, String catId) throws Exception ;
	
	/**
	 * Start and end times are plain strings, and this signature does not fix their expected
	 * format.
	 */
	public ExtJsonForm getIncome_summary(Context context, String startTime, String endTime) throws Exception ;
	
	/**
	 * The offset is an int here, while the product listing takes its offset as a string.
	 */
	public ExtJsonForm getIncome_list(Context context, String startTime, String endTime, int offset) throws Exception ;
	
	/**
	 * Takes no date range, while getNewIncome_list does.
	 */
	public ExtJsonForm getNewIncome_summary(Context context) throws Exception ;
	
	public ExtJsonForm getNewIncome_list(Context context, String startTime, String endTime, int offset) throws Exception ;
	
	public ExtJsonForm getShopCertificationStatus(Context context) throws Exception;
	
	public ExtJsonForm relativeProductWorker(Context context, String data) throws Exception ;

	public ExtJsonForm getImageUrl(Context context,String param) throws Exception ; 
	
	public ExtJsonForm getShopCert(Context context) throws Exception ; 
}
