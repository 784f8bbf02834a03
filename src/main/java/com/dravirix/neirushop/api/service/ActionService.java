/*
 * Declares the shop-activity operations the app calls: list, create, update, delete, fetch one,
 * and list available activity modes. Each method takes an Android Context, returns the reply as an
 * ExtJsonForm and may throw any Exception.
 */
package com.dravirix.neirushop.api.service;

import android.content.Context;

import com.dravirix.neirushop.util.ExtJsonForm;

public interface ActionService {
	public ExtJsonForm getActionlist(Context context, String status, String offset) throws Exception ;
	
	public ExtJsonForm addAction(Context context,String params) throws Exception ; 
	
	public ExtJsonForm changeAction(Context context,String id, String params) throws Exception ; 
	
	public ExtJsonForm deleteAction(Context context,String id) throws Exception ; 
	
	public ExtJsonForm getAction(Context context,String id) throws Exception ; 
	
	public ExtJsonForm getActionModeList(Context context) throws Exception ; 

}
