/*
 * Declares account operations: login and logout, SMS verification codes, registration, passwords,
 * personal info and schedule settings. Each data parameter is a request body string that
 * ProfileServiceImpl sends unchanged, and every method returns the server reply as an ExtJsonForm.
 */
package com.dravirix.neirushop.api.service;

import android.content.Context;

import com.dravirix.neirushop.util.ExtJsonForm;

public interface ProfileService {
	public ExtJsonForm login(Context context, String data) throws Exception ; 
	
	public ExtJsonForm logout(Context context) throws Exception ; 
	
	public ExtJsonForm getSMSVerificationCode(Context context, String data) throws Exception ;
	
	public ExtJsonForm getPersonalInfo(Context context) throws Exception ;
	
	public ExtJsonForm getShopScheduleSettings(Context context) throws Exception ;
	
	public ExtJsonForm setShopScheduleSettings(Context context, String data) throws Exception ; 
	
	public ExtJsonForm getProjectScheduleSettings(Context context) throws Exception ;
	
	public ExtJsonForm getNewProjectScheduleSettings(Context context) throws Exception ;
	
	public ExtJsonForm getRegisterVerificationCode(Context context, String data) throws Exception ;
	
	public ExtJsonForm register(Context context, String data) throws Exception ; 
	
	/**
	 * In ProfileServiceImpl, profilelogin and login reach the same endpoint, and so do setPassword
	 * and changePassword.
	 */
	public ExtJsonForm profilelogin(Context context,String data) throws Exception ; 

	public ExtJsonForm profilelogout(Context context) throws Exception ; 
	
	public ExtJsonForm setPassword(Context context, String data) throws Exception ; 
	
	public ExtJsonForm changePassword(Context context, String data) throws Exception ; 
	

}
