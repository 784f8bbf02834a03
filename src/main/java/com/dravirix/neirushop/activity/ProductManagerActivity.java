/*
 * Shows a shop's products in two lists, one for status "OK" and one for "OFF", which share a
 * single pull-to-refresh list view; the radio tabs swap which adapter it shows. Tasks 1 and 2
 * fetch one page for each status at its current offset, and notifyTaskCompleted parses
 * "product_list" from the reply and appends the items to the matching list. Tasks 12 and 13 change
 * or delete the product named through startTaskWithTag, and on success both lists are emptied and
 * reloaded from offset 0. runTask stores each reply in a field that notifyTaskCompleted later
 * reads for the same task id.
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
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManagerActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = ProductManagerActivity.class.getSimpleName();
	/**
	 * Each list is handed to its adapter, so clearing or appending here followed by
	 * notifyDataSetChanged is how the screen is updated.
	 */
	private List<ProductItemData> list_shangjia, list_xiajia;
	private ProductItemAdapter adapterShangjia, adapterXiajia;
	private ExtJsonForm products_data_shangjia, products_data_xiajia, changed_data;
	private RadioGroup rgp;
	private PullToRefreshListView listview_products_manager;
	/**
	 * Offsets are sent as decimal strings to getShopProducts; a pull-up sets one to the list's
	 * size, so with 20 items loaded the next request asks for offset "20".
	 */
	private int offset_shangjia = 0, offset_xiajia = 0;
	/**
	 * Decides which tab the pull handlers act on; only onCheckedChanged changes it.
	 */
	private String status = "OK";
	/**
	 * A single flag shared by both tabs. The first task to finish after a pull, whether it
	 * succeeded or not, completes the refresh animation.
	 */
	private boolean is_refresh = false;
	/**
	 * Set by startTaskWithTag and read by tasks 12 and 13 in runTask.
	 */
	private String current_product_id, change_json;
	private ListView refresh_view;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_product_manager);
		getTitleActionBar().setTitle("作品");
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getTitleActionBar().setRightTvCkick(R.string.add, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProductManagerActivity.this, AddProductActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		rgp = (RadioGroup) findViewById(R.id.tab_pro);
		rgp.setOnCheckedChangeListener(this);

		list_shangjia = new ArrayList<ProductItemData>();
		list_xiajia = new ArrayList<ProductItemData>();

		listview_products_manager = (PullToRefreshListView) findViewById(R.id.listview_products_manager);
		listview_products_manager.setMode(PullToRefreshBase.Mode.BOTH);
		listview_products_manager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down clears the list and resets the offset before fetching, so the first
				// page replaces what was shown instead of being appended to it.
				if (status.equals("OK")) {// 上架
					offset_shangjia = 0;
					list_shangjia.clear();
					adapterShangjia.notifyDataSetChanged();
					startTask(1, R.string.loading);
					is_refresh = true;
				}
				if (status.equals("OFF")) {// 下架
					offset_xiajia = 0;
					list_xiajia.clear();
					adapterXiajia.notifyDataSetChanged();
					startTask(2, R.string.loading);
					is_refresh = true;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (status.equals("OK")) {// 上架
					// No clearing here: the next page is appended after the items already loaded.
					offset_shangjia = list_shangjia.size();
					startTask(1, R.string.loading);
					is_refresh = true;
				}
				if (status.equals("OFF")) {// 下架
					offset_xiajia = list_xiajia.size();
					startTask(2, R.string.loading);
					is_refresh = true;
				}
			}
		});

		// The adapters must exist before onStart, which runs after onCreate and notifies both of
		// them.
		adapterShangjia = new ProductItemAdapter(this, list_shangjia);
		adapterXiajia = new ProductItemAdapter(this, list_xiajia);

		refresh_view = listview_products_manager.getRefreshableView();
		refresh_view.setAdapter(adapterShangjia);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both lists are emptied and both tabs reloaded each time the activity becomes visible, so
		// returning from another screen refetches from the first page.
		offset_shangjia = 0;
		offset_xiajia = 0;
		adapterShangjia.removeListData();
		adapterXiajia.removeListData();
		adapterShangjia.notifyDataSetChanged();
		adapterXiajia.notifyDataSetChanged();
		// Both statuses load at once, so the hidden tab is already filled when the user switches
		// to it.
		startTask(1, R.string.loading);
		startTask(2, R.string.loading);
	}

	@Override
	protected int runTask(int taskId) {
		// Each branch returns its own task id only when the service call returns normally; a
		// thrown exception leaves -1.
		int result = -1;
		if (taskId == 1) {
			try {
				products_data_shangjia = NeiruApplication.shopService.getShopProducts(this, "OK", offset_shangjia + "");
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		else if (taskId == 2) {
			try {
				products_data_xiajia = NeiruApplication.shopService.getShopProducts(this, "OFF",
						offset_xiajia + "");
				result = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		else if (taskId == 12) {
			try {
				changed_data = NeiruApplication.productService.changeProductInfo(this, current_product_id, change_json);
				result = 12;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 删除产品
		else if (taskId == 13) {
			try {
				changed_data = NeiruApplication.productService.deleteProduct(this, current_product_id);
				result = 13;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = super.runTask(taskId);
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 1) {
			// Items are appended in the order they appear in the reply, so successive pull-up
			// pages build one list.
			if (products_data_shangjia.isSuccess()) {
				try {
					Gson gson = new Gson();
					LogUtils.i(TAG, "---> ProductManagerActivity products_data_shangjia.getData(): "
							+ products_data_shangjia.getData());
					// The reply data must be a JSON object holding a "product_list" array. On a
					// JSONException the items added before it stay in the list, but the adapter is
					// not notified.
					JSONArray jarray = new JSONObject(products_data_shangjia.getData()).getJSONArray("product_list");
					for (int i = 0; i < jarray.length(); i++) {
						ProductItemData data = gson.fromJson(jarray.getJSONObject(i).toString(),
								ProductItemData.class);
						list_shangjia.add(data);
						LogUtils.i(TAG, "---> ProductManagerActivity data  :  " + data);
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
					Gson gson = new Gson();
					JSONArray jarray = new JSONObject(products_data_xiajia.getData()).getJSONArray("product_list");
					for (int i = 0; i < jarray.length(); i++) {
						ProductItemData data = gson.fromJson(jarray.getJSONObject(i).toString(),
								ProductItemData.class);
						list_xiajia.add(data);
					}
					adapterXiajia.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (taskId == 12) {
			if (changed_data.isSuccess()) {
				ToastUtil.showToast(this, "修改成功");
				// After an edit succeeds, both tabs are rebuilt from offset 0 instead of one row
				// being patched in place.
				offset_shangjia = 0;
				offset_xiajia = 0;
				list_shangjia.clear();
				list_xiajia.clear();
				adapterShangjia.notifyDataSetChanged();
				adapterXiajia.notifyDataSetChanged();
				startTask(1, R.string.loading);
				startTask(2, R.string.loading);
			} else {
				ToastUtil.showToast(this, "修改失败");
			}
		}

		if (taskId == 13) {
			if (changed_data.isSuccess()) {
				ToastUtil.showToast(this, "删除成功");
				offset_shangjia = 0;
				offset_xiajia = 0;
				list_shangjia.clear();
				list_xiajia.clear();
				adapterShangjia.notifyDataSetChanged();
				adapterXiajia.notifyDataSetChanged();
				startTask(1, R.string.loading);
				startTask(2, R.string.loading);
			} else {
				ToastUtil.showToast(this, "删除失败");
			}
		}

		// This check runs after every task id, including 12 and 13.
		if (is_refresh == true) {
			is_refresh = false;
			listview_products_manager.onRefreshComplete();
		}

		super.notifyTaskCompleted(taskId);
	}

	/**
	 * Remembers the product id and change payload, then starts the given task.
	 * 
	 * @param tag
	 * @param product_id
	 * @param json
	 */
	public void startTaskWithTag(int tag, String product_id, String json) {
		// The tag is used as the task id: 12 sends json as the change for product_id, and 13
		// deletes product_id without reading json.
		this.current_product_id = product_id;
		this.change_json = json;
		startTask(tag, R.string.loading);
	}

	/**
	 * The result from AddProductActivity is ignored; the lists reload in onStart when this screen
	 * becomes visible again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Switching tabs fetches nothing; it only swaps the adapter and points the pull handlers
		// at the other status.
		switch (checkedId) {
		case R.id.tab_pub:
			refresh_view.setAdapter(adapterShangjia);
			status = "OK";
			break;
		case R.id.tab_unpub:
			refresh_view.setAdapter(adapterXiajia);
			status = "OFF";
			break;
		default:
			break;
		}
	}
}
