/*
 * Lets the user pick a city, then a district inside it, then a business area inside that district,
 * and hands the chosen codes and names back to the calling activity. runTask for id 1 fetches the
 * region data, and notifyTaskCompleted for the same id parses it with initRegionList into the
 * three-level list. initPosition then turns the codes passed in the intent into list indexes, and
 * changeData pushes those indexes into the three adapters and the six result fields. All methods
 * share the list, the three position indexes and the six code and name strings, so changeData must
 * only run after list holds at least one city.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.BusinessListDataAdapter;
import com.dravirix.neirushop.adapter.CityListDataAdapter;
import com.dravirix.neirushop.adapter.RegionListDataAdapter;
import com.dravirix.neirushop.api.model.AllRegionData;
import com.dravirix.neirushop.api.model.AllRegionItemData;
import com.dravirix.neirushop.api.model.SubRegionItemData;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.SetGridviewAbsoluteHight;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区
 * 
 */
public class RegionActivity extends BaseActivity {
	/**
	 * City tree built by initRegionList. Each city holds its districts, and each district holds
	 * its business areas, all as sub_regions.
	 */
	private List<AllRegionData> list = new ArrayList<AllRegionData>();
	private ListView city_listview, region_listview, business_listview;
	private TextView city_selected, region_selected, business_selected;
	private LinearLayout city_title, region_title, business_title;
	private TextView city_switch, region_switch, business_switch;
	private ExtJsonForm region_data;
	private CityListDataAdapter city_adapter;
	private RegionListDataAdapter region_adapter;
	private BusinessListDataAdapter business_adapter;
	/**
	 * Indexes into list, into the selected city's sub_regions, and into the selected district's
	 * sub_regions. Each must stay within its own list when changeData runs.
	 */
	private int cityPosition = 0, regionPosition = 0, businiessposition = 0;
	/**
	 * Values returned to the caller. initPosition first fills them from the intent extras, then
	 * every changeData call overwrites them from the current positions.
	 */
	private String cityCode, cityName, regionCode, regionName, businessCode, businessName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region);
		this.getTitleActionBar().setTitle(R.string.create_shop_region);
		// Back finishes without calling setResult, so the caller gets Android's default cancelled
		// result and none of the fields.
		this.getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		this.getTitleActionBar().setRightTvCkick(R.string.btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The incoming intent is reused as the result, so extras passed in under the same
				// six keys are replaced by the current values.
				Intent intent = getIntent();
				Bundle b = new Bundle();
				b.putString("cityCode", cityCode);
				b.putString("cityName", cityName);
				b.putString("regionCode", regionCode);
				b.putString("regionName", regionName);
				b.putString("businessCode", businessCode);
				b.putString("businessName", businessName);
				intent.putExtras(b);
				// The caller receives whatever the last changeData
				// stored, including nulls for levels that were not available.
				setResult(RESULT_OK, intent);
				RegionActivity.this.finish();
			}
		});
		city_selected = (TextView) findViewById(R.id.city_selected);
		region_selected = (TextView) findViewById(R.id.region_selected);
		business_selected = (TextView) findViewById(R.id.business_selected);
		city_title = (LinearLayout) findViewById(R.id.city_title);
		region_title = (LinearLayout) findViewById(R.id.region_title);
		business_title = (LinearLayout) findViewById(R.id.business_title);
		city_switch = (TextView) findViewById(R.id.city_switch);
		region_switch = (TextView) findViewById(R.id.region_switch);
		business_switch = (TextView) findViewById(R.id.business_switch);
		city_listview = (ListView) findViewById(R.id.city_listview);
		region_listview = (ListView) findViewById(R.id.region_listview);
		business_listview = (ListView) findViewById(R.id.business_listview);
		city_adapter = new CityListDataAdapter(getApplicationContext());
		region_adapter = new RegionListDataAdapter(getApplicationContext());
		business_adapter = new BusinessListDataAdapter(getApplicationContext());
		city_listview.setAdapter(city_adapter);
		region_listview.setAdapter(region_adapter);
		business_listview.setAdapter(business_adapter);
		city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityPosition = position;
				// The lower levels reset to 0 because the new city's district list may be shorter
				// than the old one. A stale index could then point past its end in changeData.
				regionPosition = 0;
				businiessposition = 0;
				changeData();
				// The city list is visible at this point, so the toggle collapses it and its
				// switch text reads "open". The district list is then shown directly so the next
				// level can be picked.
				city_title.performClick();
				region_listview.setVisibility(View.VISIBLE);
			}
		});
		// The city list starts expanded, so the first tap on the city title collapses it.
		city_listview.setVisibility(View.VISIBLE);
		region_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				regionPosition = position;
				// Same reason as the city click: the business index must fit the newly chosen
				// district's business list.
				businiessposition = 0;
				changeData();
				region_title.performClick();
				business_listview.setVisibility(View.VISIBLE);
			}
		});
		business_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				businiessposition = position;
				changeData();
				business_title.performClick();
				// Picking a business area ends the selection at once. It returns the same six
				// extras the OK button would.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("cityCode", cityCode);
				bundle.putString("cityName", cityName);
				bundle.putString("regionCode", regionCode);
				bundle.putString("regionName", regionName);
				bundle.putString("businessCode", businessCode);
				bundle.putString("businessName", businessName);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				RegionActivity.this.finish();
			}
		});
		city_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each title works as a toggle. Its list is hidden when visible and shown
				// otherwise, and the switch text shows the action the next tap will take.
				if (city_listview.getVisibility() == View.VISIBLE) {
					city_listview.setVisibility(View.GONE);
					city_switch.setText(getResources().getString(R.string.region_select_open));
				} else {
					city_listview.setVisibility(View.VISIBLE);
					city_switch.setText(getResources().getString(R.string.region_select_close));
				}
			}
		});

		region_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (region_listview.getVisibility() == View.VISIBLE) {
					region_listview.setVisibility(View.GONE);
					region_switch.setText(getResources().getString(R.string.region_select_open));
				} else {
					region_listview.setVisibility(View.VISIBLE);
					region_switch.setText(getResources().getString(R.string.region_select_close));
				}
			}
		});
		business_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (business_listview.getVisibility() == View.VISIBLE) {
					business_listview.setVisibility(View.GONE);
					business_switch.setText(getResources().getString(R.string.region_select_open));
				} else {
					business_listview.setVisibility(View.VISIBLE);
					business_switch.setText(getResources().getString(R.string.region_select_close));
				}
			}
		});
		// Task id 1 is the one runTask and notifyTaskCompleted handle themselves. The lists stay
		// empty until it completes.
		startTask(1, R.string.loading);
	}

	// 刷新地区选择列表
	private void changeData() {
		// This throws when list is empty or cityPosition is out of range. The callers only run it
		// after at least one city has been added.
		city_selected.setText(list.get(cityPosition).getRegion_name());
		city_adapter._listData = list;
		city_adapter.selectPosition = cityPosition;
		SetGridviewAbsoluteHight.setListViewHeightBasedOnChildren(city_listview);
		city_adapter.notifyDataSetChanged();
		cityCode = list.get(cityPosition).getRegion_id();
		cityName = list.get(cityPosition).getRegion_name();
		// The district block shows only when the city has districts. Inside it, the business block
		// shows only when the chosen district has business areas. Each missing level clears its
		// own fields and every level below it.
		if (!WorkerUtil.isNullOrEmpty(list.get(cityPosition).getSub_regions())) {// 选择地区
			findViewById(R.id.lv_region).setVisibility(View.VISIBLE);
			// regionPosition must be valid for this city's district list. The click handlers reset
			// it to 0 for that reason.
			region_selected.setText(list.get(cityPosition).getSub_regions().get(regionPosition).getRegion_name());
			region_adapter._listData = list.get(cityPosition).getSub_regions();
			region_adapter.selectPosition = regionPosition;
			SetGridviewAbsoluteHight.setListViewHeightBasedOnChildren(region_listview);
			region_adapter.notifyDataSetChanged();
			regionCode = list.get(cityPosition).getSub_regions().get(regionPosition).getRegion_id();
			regionName = list.get(cityPosition).getSub_regions().get(regionPosition).getRegion_name();
			if (!WorkerUtil.isNullOrEmpty(list.get(cityPosition).getSub_regions().get(regionPosition)
					.getSub_regions())) {// 选择商圈
				findViewById(R.id.lv_business).setVisibility(View.VISIBLE);
				business_selected.setText(list.get(cityPosition).getSub_regions().get(regionPosition).getSub_regions()
						.get(businiessposition).getRegion_name());
				business_adapter._listData = list.get(cityPosition).getSub_regions().get(regionPosition)
						.getSub_regions();
				business_adapter.selectPosition = businiessposition;
				SetGridviewAbsoluteHight.setListViewHeightBasedOnChildren(business_listview);
				business_adapter.notifyDataSetChanged();
				businessCode = list.get(cityPosition).getSub_regions().get(regionPosition).getSub_regions()
						.get(businiessposition).getRegion_id();
				businessName = list.get(cityPosition).getSub_regions().get(regionPosition).getSub_regions()
						.get(businiessposition).getRegion_name();
			} else {// 商圈不需要选择
				findViewById(R.id.lv_business).setVisibility(View.GONE);
				businessCode = null;
				businessName = null;
			}
		} else {// 地区不需要选择
			findViewById(R.id.lv_region).setVisibility(View.GONE);
			findViewById(R.id.lv_business).setVisibility(View.GONE);
			regionCode = null;
			regionName = null;
			businessCode = null;
			businessName = null;
		}
	}

	private void initPosition() {
		// The caller passes its previous choice back in under the same keys it receives on return.
		// Any key it leaves out reads as null here.
		cityCode = getIntent().getExtras().getString("cityCode");
		cityName = getIntent().getExtras().getString("cityName");
		regionCode = getIntent().getExtras().getString("regionCode");
		regionName = getIntent().getExtras().getString("regionName");
		businessCode = getIntent().getExtras().getString("businessCode");
		businessName = getIntent().getExtras().getString("businessName");
		for (int i = 0; i < list.size(); i++) {
			// The default city is only a fallback; a later match on the passed cityCode or, when no
			// cityCode is passed, on the located city overwrites cityPosition and stops the scan.
			if (list.get(i).getRegion_id().equals(CommonUtil.DEFAULT_CITY_CODE)) {
				cityPosition = i;
			}
			// A passed cityCode wins. Its district and business codes are then matched only inside
			// that city, and an unmatched code leaves the earlier index in place.
			if (!WorkerUtil.isNullOrEmpty(cityCode) && list.get(i).getRegion_id().equals(cityCode)) {
				cityPosition = i;
				if (!WorkerUtil.isNullOrEmpty(regionCode) && !WorkerUtil.isNullOrEmpty(list.get(i).getSub_regions())) {
					for (int j = 0; j < list.get(i).getSub_regions().size(); j++) {
						if (list.get(i).getSub_regions().get(j).getRegion_id().equals(regionCode)) {
							regionPosition = j;
							if (!WorkerUtil.isNullOrEmpty(businessCode)
									&& !WorkerUtil.isNullOrEmpty(list.get(i).getSub_regions().get(j).getSub_regions())) {
								for (int k = 0; k < list.get(i).getSub_regions().get(j).getSub_regions().size(); k++) {
									if (list.get(i).getSub_regions().get(j).getSub_regions().get(k).getRegion_id()
											.equals(businessCode)) {
										businiessposition = k;
									}
								}
							}
						}
					}

				}
				break;
			} else if (WorkerUtil.isNullOrEmpty(cityCode) && !WorkerUtil.isNullOrEmpty(NeiruApplication.location_city)
					&& list.get(i).getRegion_name().startsWith(NeiruApplication.location_city.replace("市", ""))) {
				// This branch is reached only when no cityCode was passed. The located city name,
				// with the character 市 stripped, is matched as a prefix, so a location "X市"
				// selects the first region whose name starts with "X".
				cityPosition = i;
				break;
			}
		}
	}

	/**
	 * Parses available_regions, an object keyed by id, into the city, district and business-area
	 * tree. Each level is read by iterating its object's keys.
	 */
	private void initRegionList(JSONObject json) throws JSONException {
		List<AllRegionData> regions = new ArrayList<AllRegionData>();
		JSONObject available_regions = new JSONObject(json.getString("available_regions"));
		Iterator<String> regionIds = available_regions.keys();
		while (regionIds.hasNext()) {// 市
			String regionId = regionIds.next();// 循环key
			JSONObject regionItem = available_regions.getJSONObject(regionId);
			AllRegionData regionData = new AllRegionData();
			regionData.setRegion_id(regionItem.getString("region_id"));
			regionData.setRegion_name(regionItem.getString("region_name"));

			List<SubRegionItemData> subRegions = new ArrayList<SubRegionItemData>();
			JSONObject sub_regions = regionItem.optJSONObject("sub_regions");
			// A city with no sub_regions object is skipped and never added, so it cannot appear in
			// the city list.
			if (WorkerUtil.isNullOrEmpty(sub_regions)) {
				continue;
			}
			Iterator<String> subRegionIds = sub_regions.keys();
			while (subRegionIds.hasNext()) {// 区域
				String subRegionId = subRegionIds.next();// 循环key
				JSONObject subRegionItem = sub_regions.getJSONObject(subRegionId);
				SubRegionItemData subRegionData = new SubRegionItemData();
				subRegionData.setParent_id(subRegionItem.getString("parent_id"));// 地区的上级id：市id
				subRegionData.setRegion_id(subRegionItem.getString("region_id"));
				subRegionData.setRegion_name(subRegionItem.getString("region_name"));
				List<AllRegionItemData> allSubRegions = new ArrayList<AllRegionItemData>();
				JSONObject allRegions = subRegionItem.optJSONObject("sub_regions");
				// A district with no business areas is likewise dropped from its city's district
				// list.
				if (WorkerUtil.isNullOrEmpty(allRegions)) {
					continue;
				}
				Iterator<String> allRegionIds = allRegions.keys();
				while (allRegionIds.hasNext()) {// 商圈
					String itemRegionId = allRegionIds.next();// 循环key
					JSONObject allRegionItem = allRegions.getJSONObject(itemRegionId);
					AllRegionItemData allSubRegionItem = new AllRegionItemData();
					allSubRegionItem.setParent_id(allRegionItem.getString("parent_id"));// 商圈的父级id：区域id
					allSubRegionItem.setRegion_id(allRegionItem.getString("region_id"));
					allSubRegionItem.setRegion_name(allRegionItem.getString("region_name"));
					allSubRegions.add(allSubRegionItem);
				}
				subRegionData.setSub_regions(allSubRegions);
				subRegions.add(subRegionData);
			}
			regionData.setSub_regions(subRegions);
			regions.add(regionData);
			// list is replaced after every added city, and initPosition and changeData rerun each
			// time. The selection left when the loop ends is the one computed over all parsed
			// cities.
			list = regions;
			if (WorkerUtil.isNullOrEmpty(list)) {
				ToastUtil.showToast(getApplicationContext(), R.string.error);
				finish();
				break;
			}
			initPosition();
			changeData();
		}
	}

	@Override
	protected int runTask(int taskId) {
		// A successful fetch returns 1 and any exception returns -1. Other task ids are handled by
		// the base class.
		int resultCode = 1;
		if (taskId == 1) {
			try {
				region_data = NeiruApplication.projectService.getRegionList(this);
			} catch (Exception e) {
				resultCode = -1;
				e.printStackTrace();
			}
		} else {
			resultCode = super.runTask(taskId);
		}
		return resultCode;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 1) {
			// Only a successful response is parsed. A JSONException is just printed and leaves the
			// lists as they were. A failed response shows a toast and keeps the activity open.
			if (region_data.isSuccess()) {
				try {
					initRegionList(new JSONObject(region_data.getData()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast(RegionActivity.this, "数据错误");
			}
		}
		// The base class is notified for every task id, including after a parse error or a failed
		// response.
		super.notifyTaskCompleted(taskId);
	}
}
