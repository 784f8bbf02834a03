/*
 * Splash screen that logs the app version and every Build field, waits about three seconds on a
 * background task, then restores the saved access token and mobile number into NeiruApplication
 * and starts task 1. Task 1 fetches the project configuration, caches it in preferences, parses it
 * into NeiruApplication.projectConfig and starts location. Once it finishes, notifyTaskCompleted
 * picks the next screen from the first-launch flag, the token and NeiruApplication.role.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.AllRegionData;
import com.dravirix.neirushop.api.model.AllRegionItemData;
import com.dravirix.neirushop.api.model.CityData;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.api.model.SubRegionItemData;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			PackageManager pm = this.getApplicationContext().getPackageManager();

			// Failure to look up the package is only logged, and startup carries on.
			PackageInfo pi = pm.getPackageInfo(this.getApplicationContext().getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				LogUtils.i("versionName:" + versionName);
				LogUtils.i("versionCode:" + versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i("an error occured when collect package info");
		}
		// 设备信息
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				LogUtils.i(field.getName() + " : " + field.get(null));

			} catch (Exception e) {
				LogUtils.i("an error occured when collect crash info");
			}
		}

		setContentView(R.layout.activity_welcome);

		// The string argument is not read by doInBackground.
		new WelcomeInitAsyncTask().execute("");

	}

	/**
	 * Delays the start of task 1 until the splash has been shown, then loads the saved login state
	 * on the UI thread.
	 */
	public class WelcomeInitAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			LogUtils.i("WelcomeActivity onPreExecute");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			long current = System.currentTimeMillis();
			// 自定义3秒启动时间
			long end = System.currentTimeMillis();
			// Both times are read back to back, so the gap is close to 0 and the sleep is close to
			// 3000 ms; an interrupt cuts it short.
			if (end - current < 3000) {
				try {
					Thread.sleep(3000 - (end - current));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String access_token = PreferencesUtil.getStringValues(WelcomeActivity.this.getApplicationContext(),
					"access_token");
			// Token and mobile are set before startTask so that notifyTaskCompleted sees the
			// restored token.
			NeiruApplication.access_token = access_token;
			String mobile = PreferencesUtil.getStringValues(WelcomeActivity.this.getApplicationContext(), "mobile");
			NeiruApplication.mobile = mobile;
			LogUtils.i("saved access_token present:" + !WorkerUtil.isNullOrEmpty(access_token));
			startTask(1);
		}
	}

	@Override
	protected int runTask(int taskId) {
		// Task 1 always reports 1, because initProjectConfig catches its own exceptions; other IDs
		// go to the base class.
		int result = 1;
		LogUtils.i("WelcomeActivity runTask  " + taskId);
		switch (taskId) {
		case 1:
			initProjectConfig();

			// Location starts only after the configuration has been loaded and parsed.
			NeiruApplication.initLocation();
			break;
		default:
			result = super.runTask(taskId);
			break;
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		switch (taskId) {
		case 1:
			boolean isWelcome = PreferencesUtil.getBooleanValues(getApplicationContext(), "welcome");
			// On the first launch the flag is stored as true and the login screen opens whatever
			// the token holds; later launches use the checks below.
			if (!isWelcome) {
				PreferencesUtil.saveBooleanValues(getApplicationContext(), "welcome", true);
				Intent intent = new Intent(WelcomeActivity.this, ProfileLoginActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			} else 
				if (WorkerUtil.isNullOrEmpty(NeiruApplication.access_token)) {
					// 没有登录，跳转到登录界面
					Intent intent = new Intent(WelcomeActivity.this, ProfileLoginActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				}else if (NeiruApplication.role == 0) {
					Intent intent = new Intent(WelcomeActivity.this, CustomerMainActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				} else if (NeiruApplication.role == 3) {
					Intent intent = new Intent(WelcomeActivity.this, WorkerMainActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				} else {
					NeiruApplication.shopdata = (ShopData) PreferencesUtil.getObject(getApplicationContext(),
							CommonUtil.SHOP_INFO_DATA);
					Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(intent);
					WelcomeActivity.this.finish();
				}

			break;
		}
		super.notifyTaskCompleted(taskId);
	}

	private void initProjectConfig() {
		LogUtils.i("initProjectConfig begin");
		try {
			ExtJsonForm extJsonForm = NeiruApplication.projectService.getProjectConfig(getApplicationContext(), null);
			if (!WorkerUtil.isNullOrEmpty(extJsonForm) && !WorkerUtil.isNullOrEmpty(extJsonForm.getData())) {

				JSONObject json = new JSONObject(extJsonForm.getData());
				if (json.has("project_config") && !json.isNull("project_config")) {
					// Only the project_config value is stored, as raw JSON text, and it replaces
					// any earlier cached copy.
					PreferencesUtil.saveString(getApplicationContext(), "project_config",
							json.getString("project_config"));
				}
			}
		} catch (Exception e) {
			LogUtils.e("getProjectConfig", e);
		}
		// Parsing uses the preferences copy, so an earlier cached config is used when the fetch
		// fails or lacks the key; with none cached, nothing is parsed.
		String project_config = PreferencesUtil.getStringValues(getApplicationContext(), "project_config");
		if (!WorkerUtil.isNullOrEmpty(project_config)) {
			try {
				JSONObject json = new JSONObject(project_config);
				// Every getString below needs its key; a missing one throws JSONException, which
				// ends parsing and leaves the remaining projectConfig parts unchanged.
				NeiruApplication.projectConfig.setVersion(json.getString("version"));
				JSONObject cities = new JSONObject(json.getString("cities"));
				Iterator<?> keys = cities.keys();
				Map<String, CityData> cityMap = new HashMap<String, CityData>();
				while (keys.hasNext()) {
					String key = keys.next().toString();
					// getString on a nested object returns its JSON text, so a city given as an
					// object or as a JSON string both parse here.
					JSONObject jsonObj = new JSONObject(cities.getString(key));
					CityData cityData = new CityData();
					cityData.setCity_code(key);
					cityData.setService_range(jsonObj.getString("service_range"));
					cityData.setImage(jsonObj.getString("image"));
					cityData.setVersion(jsonObj.getString("version"));
					cityData.setCity_name(jsonObj.getString("city_name"));
					cityData.setCategory_list(jsonObj.getString("category_list"));
					cityData.setLocked_time_interval(jsonObj.getString("locked_time_interval"));
					cityData.setStart_time(jsonObj.getString("start_time"));
					cityData.setEnd_time(jsonObj.getString("end_time"));
					cityData.setBooking_days(jsonObj.getString("booking_days"));
					// These three lists are optional and are left unset when missing or null.
					if (jsonObj.has("business_list") && !jsonObj.isNull("business_list")) {
						cityData.setBusiness_list(jsonObj.getString("business_list"));
					}
					if (jsonObj.has("region_list") && !jsonObj.isNull("region_list")) {
						cityData.setRegion_list(jsonObj.getString("region_list"));
					}
					if (jsonObj.has("shop_filter_list") && !jsonObj.isNull("shop_filter_list")) {
						cityData.setShop_filter_list(jsonObj.getString("shop_filter_list"));
					}
					LogUtils.i("aaa putkey" + key);
					cityMap.put(key, cityData);

				}
				// The new map replaces all earlier cities; duplicate keys cannot occur because
				// JSON object keys are unique.
				NeiruApplication.projectConfig.setCities(cityMap);
				LogUtils.i("aaaaaa" + NeiruApplication.projectConfig.getCities().size());
				for (String key : NeiruApplication.projectConfig.getCities().keySet()) {
					LogUtils.i("aaaaaa key" + key);

				}

				// Builds three levels from all_regions: each region holds sub-regions, and each of
				// those holds its item regions.
				List<AllRegionData> regions = new ArrayList<AllRegionData>();
				JSONObject allRegionsJson = new JSONObject(json.getString("all_regions"));
				Iterator<String> regionIds = allRegionsJson.keys();
				List<AllRegionItemData> items;
				while (regionIds.hasNext()) {
					String regionId = regionIds.next();
					JSONObject regionJson = allRegionsJson.getJSONObject(regionId);
					AllRegionData regionData = new AllRegionData();
					regionData.setRegion_id(regionJson.getString("region_id"));
					regionData.setRegion_name(regionJson.getString("region_name"));
					List<SubRegionItemData> subRegions = new ArrayList<SubRegionItemData>();

					JSONObject subRegionsJson = regionJson.optJSONObject("sub_regions");
					// A top-level region with no sub_regions is skipped entirely and never added
					// to regions.
					if (WorkerUtil.isNullOrEmpty(subRegionsJson)) {
						continue;
					}
					Iterator<String> subRegionIds = subRegionsJson.keys();
					while (subRegionIds.hasNext()) {
						String subRegionId = subRegionIds.next();
						JSONObject subRegionJson = subRegionsJson.getJSONObject(subRegionId);
						SubRegionItemData subRegionData = new SubRegionItemData();
						subRegionData.setParent_id(subRegionJson.getString("parent_id"));
						subRegionData.setRegion_id(subRegionJson.getString("region_id"));
						subRegionData.setRegion_name(subRegionJson.getString("region_name"));
						items = new ArrayList<AllRegionItemData>();
						JSONObject itemsJson = subRegionJson.optJSONObject("sub_regions");
						// A sub-region with no inner sub_regions object is skipped and never added
						// to subRegions.
						if (WorkerUtil.isNullOrEmpty(itemsJson)) {
							continue;
						}
						Iterator<String> itemIds = itemsJson.keys();
						while (itemIds.hasNext()) {
							String itemId = itemIds.next();
							JSONObject itemJson = itemsJson.getJSONObject(itemId);
							AllRegionItemData itemData = new AllRegionItemData();
							itemData.setParent_id(itemJson.getString("parent_id"));
							itemData.setRegion_id(itemJson.getString("region_id"));
							itemData.setRegion_name(itemJson.getString("region_name"));
							items.add(itemData);

						}

						subRegionData.setSub_regions(items);
						subRegions.add(subRegionData);
					}
					regionData.setSub_regions(subRegions);
					regions.add(regionData);
				}
				// Replaces the region list only when all of all_regions parsed without an
				// exception.
				NeiruApplication.projectConfig.setAll_regions(regions);

			} catch (Exception e) {
				LogUtils.e("setProjectConfig", e);
			}

			LogUtils.i("initProjectConfig end");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls onDestroy directly and then kills the whole process; returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onDestroy();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
