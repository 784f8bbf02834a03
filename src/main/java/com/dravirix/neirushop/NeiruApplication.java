/*
 * Configures process-wide state when the app starts and exposes it through static fields that
 * other classes read directly. onCreate chooses the REST root URL and builds both Retrofit
 * services. It restores the login token, device token and role from preferences, then sets up
 * image loading, push, crash reporting and the location client. The order matters: the static
 * context is set first because the SDKs and preference reads use it. access_token is loaded before
 * initJpush, which decides from it whether push runs. mLocationClient only exists after onCreate,
 * so initLocation must not be called earlier. Each initLocation call yields at most one stored
 * fix.
 */
package com.dravirix.neirushop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.dravirix.neirushop.api.ApiNewService;
import com.dravirix.neirushop.api.ApiService;
import com.dravirix.neirushop.api.model.NewProjectScheldueItem;
import com.dravirix.neirushop.api.model.ProjectConfigData;
import com.dravirix.neirushop.api.model.Schedule;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.api.service.ActionService;
import com.dravirix.neirushop.api.service.OrderService;
import com.dravirix.neirushop.api.service.ProductService;
import com.dravirix.neirushop.api.service.ProfileService;
import com.dravirix.neirushop.api.service.ProjectService;
import com.dravirix.neirushop.api.service.ShopService;
import com.dravirix.neirushop.api.service.WorkerService;
import com.dravirix.neirushop.api.service.impl.ActionServiceImpl;
import com.dravirix.neirushop.api.service.impl.OrderServiceImpl;
import com.dravirix.neirushop.api.service.impl.ProductServiceImpl;
import com.dravirix.neirushop.api.service.impl.ProfileServiceImpl;
import com.dravirix.neirushop.api.service.impl.ProjectServiceImpl;
import com.dravirix.neirushop.api.service.impl.ShopServiceImpl;
import com.dravirix.neirushop.api.service.impl.WorkerServiceImpl;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.IsDebug;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.NeiruUtil;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToolUtils;
import com.dravirix.neirushop.util.WorkerUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class NeiruApplication extends FrontiaApplication {
	/**
	 * Read from preferences in onCreate; when the stored value is empty, a new token is generated
	 * and saved so later launches reuse it.
	 */
	public static String device_token = "";
	/**
	 * Login token from preferences; when WorkerUtil treats it as null or empty, initJpush stops
	 * push.
	 */
	public static String access_token = "";
	public static String mobile = "";
	public static String teltphone = "";
	/**
	 * Role restored from preferences in onCreate; 0 until then.
	 */
	public static int role = 0;
	public static ProjectConfigData projectConfig = new ProjectConfigData();

	/**
	 * Both coordinates stay 0.0 until MyLocationListener receives a fix that carries a city name.
	 */
	public static Double latitude = 0.0;
	public static Double longitude = 0.0;
	/**
	 * Has no initializer, so it is null until assigned.
	 */
	public static String cityCode ;
	public static String location_city = "";
	public static List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Service implementations are created once, at class load, and shared by every screen that
	 * uses these fields.
	 */
	public static OrderService orderService = new OrderServiceImpl();
	public static WorkerService workerService = new WorkerServiceImpl();
	public static ProfileService loginService = new ProfileServiceImpl();
	public static ProjectService projectService = new ProjectServiceImpl();
	public static ShopService shopService = new ShopServiceImpl();
	public static ProductService productService = new ProductServiceImpl();
	public static ActionService actionService = new ActionServiceImpl();

	public static ArrayList<NewProjectScheldueItem> projectschelduedata = new ArrayList<NewProjectScheldueItem>();
	public static ArrayList<Schedule> shopscheduledata = new ArrayList<Schedule>();
	/**
	 * Starts null.
	 */
	public static ShopData shopdata = null;
	// 百度
	public static LocationClient mLocationClient;
	/**
	 * Created in onCreate.
	 */
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	/**
	 * Captured in onCreate; getContext returns null before that has run.
	 */
	private static Context context;
	/**
	 * Both API fields are null until initRetrofit runs, and each call to it replaces them.
	 */
	private static ApiService apiService;
	private static ApiNewService apiNewService;

	public final static String DB_NAME = "baby.db";
	/**
	 * Kept beside DB_NAME as the database version.
	 */
	public final static int DATABASE_VERSION = 1; // 数据库版本号

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because SDKInitializer, PreferencesUtil, initJpush and the location
		// client all use this static context.
		context = getApplicationContext();
		SDKInitializer.initialize(context);

		initImageLoader(this);

		// Debug builds and release builds use different roots; the system property below overrides
		// both.
		if (IsDebug.isDebuggable(context)) {
			CommonUtil.ROOT_URL = "http://203.0.113.10";
		} else {
			CommonUtil.ROOT_URL = "https://api.salon.example";
		}
		// The neirushop.server setting, when given, points the app at that server instead.
		if (System.getProperty("neirushop.server") != null) {
			CommonUtil.ROOT_URL = System.getProperty("neirushop.server") + "/rest";
		}
		// initRetrofit reads the same property itself rather than ROOT_URL.
		initRetrofit();

		// Loaded before initJpush, which needs it to decide whether push is stopped or resumed.
		access_token = PreferencesUtil.getStringValues(context, "access_token");
		device_token = PreferencesUtil.getStringValues(context, "device_token");
		role = PreferencesUtil.getIntValues(context, "role");
		// An empty stored value means no token has been saved yet.
		if (device_token.isEmpty()) {
			device_token = ToolUtils.generateDeviceToken(context);
			PreferencesUtil.saveString(context, "device_token", device_token);
		}

		initJpush();

		initBugly();

		// The client is only created and given its listener here; locating starts when
		// initLocation is called.
		mLocationClient = new LocationClient(context); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

		// 初始化GEO管理类
		mGeofenceClient = new GeofenceClient(context);

		/**
		 * 获取手机震动服务
		 */
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

	}

	public static Context getContext() {
		return context;
	}

	public static ApiService getApiService() {
		return apiService;
	}

	public static ApiNewService getApiNewService() {
		return apiNewService;
	}

	/**
	 * Builds both Retrofit services on the hosts of the current environment (NeiruUtil), or on
	 * the neirushop.server setting when it is given.
	 */
	public static void initRetrofit() {
		String server = System.getProperty("neirushop.server");
		apiService = new Retrofit.Builder()
				.baseUrl(server != null ? server + "/api/" : NeiruUtil.getOldApiHost())
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build().create(ApiService.class);
		apiNewService = new Retrofit.Builder()
				.baseUrl(server != null ? server + "/newapi/" : NeiruUtil.getNewApiHost())
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build().create(ApiNewService.class);
	}

	/**
	 * Jpush
	 */
	public void initJpush() {
		// 调试模式
		JPushInterface.setDebugMode(true);
		// 初始化
		JPushInterface.init(this);
		// 没有登陆状态
		if (WorkerUtil.isNullOrEmpty(access_token)) {
			// Not logged in: push is stopped. Logged in: push is resumed only if it had been
			// stopped. The builder below is registered under id 1 with vibration, the app icon and
			// auto-cancel on tap.
			JPushInterface.stopPush(context);
		} else if (JPushInterface.isPushStopped(context))// 判断当前推送是否已停止
		{
			JPushInterface.resumePush(context);
		}

		// 实例化 BasicPushNotificationBuilder
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		// 设置提醒方式为震动
		builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
		// 设置icon
		builder.statusBarDrawable = R.drawable.icon_app;
		// 点击之后自动消失
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		// 设置builder
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	/**
	 * 错误检查插件
	 */
	public void initBugly() {
		/***
		 * 参数1：context对象，参数2：APPID，参数3：是否开启调试模式
		 */
		boolean isDebug = true;
		// With the neirushop.server setting, crash reports go to that server as well.
		if (System.getProperty("neirushop.server") != null) {
			// Set before initCrashReport so the override is already in place when reporting
			// starts.
			CrashReport.setServerUrl(System.getProperty("neirushop.server") + "/bugly");
		}
		// Debug mode is passed as true on every build.
		CrashReport.initCrashReport(context, CommonUtil.BUGLY_APPID, isDebug);
	}

	/**
	 * Static, and it uses mLocationClient, so it only works after onCreate has created the client.
	 * It requests high-accuracy GCJ-02 coordinates with an address, because the listener needs the
	 * city name.
	 */
	public static void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置返回的坐标类型
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		LogUtils.i("initLocation start");
		// Fixes are requested every 1000 ms, but the listener stops the client after the first
		// non-null result.
		mLocationClient.start();
	}

	/**
	 * Stores the first usable fix in the static fields and then stops locating.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is only logged; stop is not called, so the client keeps requesting and
			// the next fix can succeed.
			if (WorkerUtil.isNullOrEmpty(location)) {

				LogUtils.i("initLocation onReceiveLocation: location null");

			} else {
				LogUtils.i("initLocation onReceiveLocation: longitude=" + location.getLongitude() + "&latitude="
						+ location.getLatitude() + "&cityName=" + location.getCity());

				// Only a fix with a city updates the fields. A fix without one still stops the
				// client, so the previous values remain, for example 0.0/0.0 and "" on first use.
				if (!WorkerUtil.isNullOrEmpty(location.getCity())) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					location_city = location.getCity();
					LogUtils.i( "initLocation end");

				} else {
					LogUtils.i( "initLocation fail");
				}
				// This runs on both city branches, so each initLocation call stores at most one
				// fix.
				mLocationClient.stop();
			}
		}
	}

	/*****************************
	 * UIL
	 *********************************************************/
	public void initImageLoader(Context context) {

		// Images are cached on disk under "/meiyueshop/cache". The memory cache is limited to 2 *
		// 1024 * 1024 = 2,097,152 bytes and the disk cache to 30 * 1024 * 1024 = 31,457,280 bytes.
		// File names are MD5 hashes of the URLs.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "/meiyueshop/cache"); // 获取到缓存的目录地址
		// 创建配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)// 设置缓存文件的详细信息
				.threadPoolSize(5)// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2) // 设置当前线程的优先级

				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 内存缓存的大小
				.discCache(new UnlimitedDiscCache(cacheDir)) // 文件缓存
				.discCacheSize(30 * 1024 * 1024) // 缓存到文件的最大空间
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URL名称用MD5
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 设置加载显示图片队列进程
				.writeDebugLogs()
				.build();// 开始构建

		// The loading queue is LIFO, so the most recently requested images load first; this global
		// configuration must be in place before any ImageLoader display call.
		ImageLoader.getInstance().init(config);// 全局初始化此配置
	}

}
