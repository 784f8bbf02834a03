/*
 * Holds app-wide constants: server base addresses, keys for saved preference values, storage
 * directory names, region refresh timing, push-setting keys, environment names and push sound file
 * names.
 */
package com.dravirix.neirushop.constant;

public class Constant {
    /**
     * The COM_SERVER entries and the plain SERVER entries below currently hold the same three
     * addresses in pairs.
     */
    public static final String API_COM_SERVER = "https://api.shop.example/";
    public static final String HTML_COM_SERVER ="https://mp.shop.example/b/dist/#!/";
    public static final String NEW_API_COM_SERVER ="https://mp.shop.example/api/";
    public static final String API_SERVER = "https://api.shop.example/";
    public static final String HTML_SERVER ="https://mp.shop.example/b/dist/#!/";
    public static final String NEW_API_SERVER ="https://mp.shop.example/api/";
    /**
     * Points at a page bundled in the app's assets, using Android's android_asset file URL form.
     */
    public static final String OOPS_HTML = "file:///android_asset/oops.html";

    public static final String NEIRU_SHOP_PREF = "setting";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String LOGIN_SHOP_ID = "login_shop_id";
    public static final String LOGIN_USER_ID = "login_user_id";
    public static final String SESSION_ID = "session_id";
    public static final String DEVICE_TOKEN = "device_token";
    /**
     * MapFragment saves the last location fix's longitude under this key as a float, and the
     * latitude under the key below.
     */
    public static final String LONGITUDE = "longitude";//单位：度
    public static final String LATITUDE = "latitude";//单位：度
    public static final String IGNORE_UPDATE_VERSION = "ignore_version";
    public static final String USER_PHONE_NUMBER = "mobile";
    public static final String AD_DATA_PATH = "ad_data_path";
    public static final String AD_LAUNCH_COUNT_DOWN_TIME_KEY = "count_down_time";
    /**
     * Unlike its neighbours this is an id value, not a storage key.
     */
    public static final String AD_LAUNCH_POSITION_ID = "1";
    public static final String IS_NEW_USER = "isfirst";
    // 根目录
    public static final String ROOT_DIR = "meiyuehui";
    // 图片目录
    public static final String IMAGE_DIR = "image";
    //region
    public static final int REGION_UPDATE_INTERVAL = 3 * 24 * 3600 * 1000; //地区更新间隔时间(毫秒)
    /**
     * The interval above works out to 3 × 24 × 3600 × 1000 = 259,200,000 ms, three days, which
     * still fits in an int.
     */
    public static final String REGION_UPDATE_DATE = "region_last_update_time";
    public static final String REGION_DATA_PATH = "region_data_path";//本地地区数据路径
    //jpush
    public static final String JPUSH_SETTING_SOUND = "sound";
    public static final String JPUSH_SETTING_VIBRATION = "vibration";
    public static final String JPUSH_SETTING_NOTIFICATION = "notificationPeroid";
    //环境
    public static final String ENV_KEY="app_env_key";
    public static final String ENV_TESTING="testing";
    public static final String ENV_PRODUCTION="production";
    //声音
    public static String JPUSH_SOUND_NEW_ORDER = "new_order.mp3";
    public static String JPUSH_SOUND_CANCEL_ORDER = "cancel_order.mp3";
    public static String JPUSH_SOUND_PAY_ORDER = "pay_order.mp3";
}
