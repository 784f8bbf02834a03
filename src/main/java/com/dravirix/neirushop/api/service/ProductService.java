/*
 * Declares product operations: fetching shop categories, creating, reading, updating and deleting
 * a product, and sending its tags or styles. ProductServiceImpl maps each of these to one REST
 * call and returns the parsed ExtJsonForm.
 */
package com.dravirix.neirushop.api.service;

import android.content.Context;

import com.dravirix.neirushop.util.ExtJsonForm;

public interface ProductService {
	public ExtJsonForm getShopCats(Context context) throws Exception ;
	
	public ExtJsonForm addShopProduct(Context context, String data) throws Exception ; 
	
	public ExtJsonForm changeProductInfo(Context context, String product_id, String data) throws Exception ; 

	public ExtJsonForm getProductInfo(Context context,String product_id) throws Exception ; 
	
	public ExtJsonForm deleteProduct(Context context,String product_id) throws Exception ; 
	
	public ExtJsonForm changeProductTags(Context context,String product_id, String data) throws Exception ; 
	
	public ExtJsonForm changeProductStyles(Context context,String product_id, String data) throws Exception ; 
	
	/**
	 * Unlike addShopProduct, ProductServiceImpl sends this to a separate /v2/s/product path.
	 */
	public ExtJsonForm addWorkerProduct(Context context, String data) throws Exception ;
}
