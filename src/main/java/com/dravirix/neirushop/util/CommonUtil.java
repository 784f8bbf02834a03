/*
 * Holds string constants shared across the app: fixed names for setting and personal-info entries,
 * plus a few static values such as a root URL, a default city code, a first-launch flag name, an
 * app id and a notification sound file name.
 */
package com.dravirix.neirushop.util;

public class CommonUtil {

	public static final String SETTING_DEVICE = "device_token";
	public static final String SETTING_TOKEN = "access_token";
	public static final String SETTING_PROJECT_CONFIG = "project_config";

	public static final String SETTING_ROLE = "role";
	public static final String SETTING_MOBILE = "mobile";
	public static final String SETTING_CITY_NAME = "city_name";
	public static final String SETTING_CITY_CODE = "city_code";
	public static final String SETTING_WELCOME = "welcome";
	public static final String HAS_PWD = "has_password";

	
	public static final String PERSONAL_INFO_NICK = "nick";
	public static final String PERSONAL_INFO_AVATAR = "avatar";
	public static final String PERSONAL_INFO_CUSTOMER_ID = "customer_id";
	public static final String PERSONAL_INFO_FAVORITE_ACCOUNT = "favorite_count";
	public static final String PERSONAL_INFO_SHOW_COUNT = "show_count";
	public static final String PERSONAL_INFO_NEW_MESSAGE_COUNT = "new_message_count";
	public static final String PERSONAL_INFO_ADDRESS_COUNT = "address_count";
	public static final String PERSONAL_INFO_AVAILABLE_COUPON_ACCOUNT = "available_coupon_count";
	public static final String PERSONAL_INFO_BIRTHDAY = "birthday";
	public static final String PERSONAL_INFO_GENDER = "gender";
	
	/**
	 * This field and the ones below are not final, so any code can reassign them at run time, and
	 * every later reader sees the new value.
	 */
	public static String SHOP_INFO_DATA = "shop_info_data";
	

	public static String ROOT_URL = "https://api.shopapp.example";


	public static String DEFAULT_CITY_CODE = "2";

	// 新手引导是否是首次进入的判読
	public static String IS_FIRST_IN = "isfirst";

	// bugly的appId
	public static String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
	
	//极光推送新订单的提示音
	public static String JPUSH_NEWORDER_SOUND = "new_order.mp3";
	
}
