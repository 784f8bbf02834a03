/*
 * Shows a worker's products in two tabs that share one pull-to-refresh list view. One tab holds
 * products fetched with status "OK" and the other those fetched with "OFF", each in its own list
 * and adapter. Task ids drive the work: 1 and 2 page in the two lists, and 12 and 13 change or
 * delete the product whose id and JSON body were stored by startTaskWithTag. runTask makes the
 * service call and keeps the reply in a field, and notifyTaskCompleted reads that field to append
 * rows, or to clear and reload both lists after a successful change or delete.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.ProductItemAdapter;
import com.dravirix.neirushop.api.model.ProductItemData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerProductActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private RadioGroup rgp;
	private PullToRefreshListView listview_products_manager;
	private ListView refresh_view;
	private List<ProductItemData> list_shangjia;
	private List<ProductItemData> list_xiajia;
	private ProductItemAdapter adapterShangjia;
	private ProductItemAdapter adapterXiajia;
	private ExtJsonForm products_data_shangjia,products_data_xiajia;
	private ExtJsonForm changed_data;
	/**
	 * Paging starts sent to the service as strings: zero for a fresh load, or the number of rows
	 * already held for that tab.
	 */
	private int offset_shangjia=0,offset_xiajia=0;
	/**
	 * The selected tab, kept as the same string sent to the service; the pull handlers compare
	 * against it to pick which list to reload or extend.
	 */
	private String status="OK";
	/**
	 * Set by startTaskWithTag just before task 12 or 13 starts, and read by runTask for those
	 * calls.
	 */
	private String current_product_id;
	private String change_json;
	private boolean is_refresh=false;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_product_manager);
		getTitleActionBar().setTitle("作品");
		getTitleActionBar().setLeftImages(R.drawable.ic_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		getTitleActionBar().setRightTvCkick(R.string.add, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WorkerProductActivity.this,AddProductActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		rgp= (RadioGroup) findViewById(R.id.tab_pro);
		rgp.setOnCheckedChangeListener(this);
		
		list_shangjia = new ArrayList<ProductItemData>();
		list_xiajia = new ArrayList<ProductItemData>();
		
		
		listview_products_manager = (PullToRefreshListView) findViewById(R.id.listview_products_manager);
		// BOTH enables pull-down, which clears the tab's list and reloads from offset zero, and
		// pull-up, which pages on from the end of the list.
		listview_products_manager.setMode(PullToRefreshBase.Mode.BOTH);

		listview_products_manager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// The handler uses adapterShangjia and adapterXiajia, which are created further
				// down in onCreate; it only runs on a user pull, after onCreate has returned.
				if (status.equals("OK")) {
					offset_shangjia=0;
					list_shangjia.clear();
					adapterShangjia.notifyDataSetChanged();
					startTask(1, R.string.loading);
					is_refresh=true;
				}
				if (status.equals("OFF")) {
					offset_xiajia=0;
					list_xiajia.clear();
					adapterXiajia.notifyDataSetChanged();
					startTask(2, R.string.loading);
					is_refresh=true;
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (status.equals("OK")) {
					// Pull-up requests the next page from the current row count, so with 20 rows
					// held the request sends "20" and the reply is appended after them.
					offset_shangjia=list_shangjia.size();
					startTask(1, R.string.loading);
					is_refresh=true;
				}
				if (status.equals("OFF")) {
					offset_xiajia=list_xiajia.size();
					startTask(2, R.string.loading);
					is_refresh=true;
				}
				
			}
		});
		
		adapterShangjia = new ProductItemAdapter(this,list_shangjia,true);
		adapterXiajia = new ProductItemAdapter(this,list_xiajia,true);
		
		refresh_view = listview_products_manager.getRefreshableView();
		// The "OK" tab's adapter is shown first; onCheckedChanged swaps adapter and status when
		// the tab changes.
		refresh_view.setAdapter(adapterShangjia);
		
		// Both tabs load at start, so switching tabs shows rows without a fresh pull.
		startTask(1, R.string.loading);
		startTask(2, R.string.loading);
		
	}

	@Override 
	protected int runTask(int taskId) {
		int result;
		if (taskId == 1) {
			
			// Each branch returns its own task id on success and -1 when the service call throws.
			try {
				products_data_shangjia=NeiruApplication.workerService
						.getWorkerProduct(this, "OK", offset_shangjia+"");
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
				return result;
			}
			result = 1;
		} else if (taskId == 2) {
			
			try {
				products_data_xiajia=NeiruApplication.workerService
						.getWorkerProduct(this, "OFF", offset_xiajia+"");
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
				return result;
			}
			result = 2;
		}else if (taskId == 12){
			try {
				changed_data=NeiruApplication.productService
						.changeProductInfo(this, current_product_id, change_json);
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
				return result;
			}
			result = 12;
		}else if (taskId == 13){
			try {
				changed_data=NeiruApplication.productService
						.deleteProduct(this, current_product_id);
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
				return result;
			}
			result = 13;
		}else {
			// Ids other than 1, 2, 12 and 13 are handled by BaseActivity.
			result=super.runTask(taskId);
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 1) {
			if (products_data_shangjia.isSuccess()) {
				try {
					Gson gson=new Gson();
					// The reply's data is a JSON object whose "product_list" array holds one
					// product per element. Each element is turned back into a string, mapped to
					// ProductItemData by Gson and appended, so rows from earlier pages stay in
					// place.
					JSONArray jarray=new JSONObject(products_data_shangjia.getData()).getJSONArray("product_list");
					for (int i = 0; i < jarray.length(); i++) {
						ProductItemData data=gson.fromJson(jarray.getJSONObject(i).toString(), ProductItemData.class);
						list_shangjia.add(data);
					}
					adapterShangjia.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (taskId == 2) {
			if (products_data_xiajia.isSuccess()) {
				try {
					Gson gson=new Gson();
					JSONArray jarray=new JSONObject(products_data_xiajia.getData()).getJSONArray("product_list");
					for (int i = 0; i < jarray.length(); i++) {
						ProductItemData data=gson.fromJson(jarray.getJSONObject(i).toString(), ProductItemData.class);
						list_xiajia.add(data);
					}
					adapterXiajia.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A successful change or delete resets both offsets and lists and reloads both tabs, since
		// either tab may hold the product.
		if (taskId==13||taskId==12) {
			if (changed_data.isSuccess()) {
				ToastUtil.showToast(this, "修改成功");
				offset_shangjia=0;
				offset_xiajia=0;
				list_shangjia.clear();
				list_xiajia.clear();
				adapterShangjia.notifyDataSetChanged();
				adapterXiajia.notifyDataSetChanged();
				startTask(1, R.string.loading);
				startTask(2, R.string.loading);
			}else {
				ToastUtil.showToast(this, "修改失败");
			}
		}
		// is_refresh is one flag shared by both tabs. The first finished task that sees it set,
		// whether it succeeded or not, ends the pull animation and clears it.
		if (is_refresh) {
			is_refresh = false;
			listview_products_manager.onRefreshComplete();
		}
		super.notifyTaskCompleted(taskId);
	}
	/**
	 * tag picks the task, 12 to change and 13 to delete, and 13 does not use json. The id and body
	 * go into fields before the task starts because runTask reads them from there.
	 */
	public void startTaskWithTag(int tag,String product_id,String json){
		current_product_id=product_id;
		change_json=json;
		startTask(tag, R.string.loading);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any screen that returns RESULT_OK reloads both tabs
		// from the start, including the add screen started with code 1.
		if (resultCode==RESULT_OK) {
			offset_shangjia=0;
			offset_xiajia=0;
			list_shangjia.clear();
			list_xiajia.clear();
			adapterShangjia.notifyDataSetChanged();
			adapterXiajia.notifyDataSetChanged();
			startTask(1, R.string.loading);
			startTask(2, R.string.loading);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A checked id other than the two tabs leaves adapter and status unchanged.
		switch (checkedId) {
		case R.id.tab_pub:
			refresh_view.setAdapter(adapterShangjia);
			status="OK";
			break;
		case R.id.tab_unpub:
			refresh_view.setAdapter(adapterXiajia);
			status="OFF";
			break;

		default:
			break;
		}
	}
}
