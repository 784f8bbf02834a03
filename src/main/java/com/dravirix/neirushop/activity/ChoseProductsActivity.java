/*
 * Shows the shop's products in a pull-to-refresh list, pages through them by offset, and returns
 * the products the user has chosen. The preselected products come as a JSON array in the
 * "product_chose" extra and are keyed by product id into a map placed on the adapter, so the
 * returned extra is whatever that map holds. Task 1 fetches a page starting at offset and appends
 * its "product_list" entries; pulling down clears the list and refetches from 0, pulling up
 * fetches from the current list size. With "flag" 1 the confirm button first sends each changed
 * product's link to worker_id as task 2 and returns only on success, showing a failure toast
 * otherwise; with 0 it returns at once.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.ProductForChoseAdapter;
import com.dravirix.neirushop.api.model.ProductItemData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseProductsActivity extends BaseActivity {

	private static final String TAG = ChoseProductsActivity.class.getSimpleName();
	private PullToRefreshListView listview_products_forchose;
	private ProductForChoseAdapter adapter;
	private ListView refreshview;
	private List<ProductItemData> product_list;
	private ExtJsonForm products_data;
	/**
	 * Start index of the next page: 0 for the first load and for pull-down, the list size for
	 * pull-up, so with 20 rows shown the next request asks from 20.
	 */
	private int offset = 0;
	private boolean is_refresh = false;
	private ExtJsonForm relative_data;
	private int flag;
	private String worker_id;
	private Button button_OK_choseproduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_product);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setTitle("选择作品");
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag");
		if (flag == 1) {
			worker_id = bundle.getString("worker_id");
		}
		product_list = new ArrayList<ProductItemData>();
		adapter = new ProductForChoseAdapter(this, product_list);
		String s = bundle.getString("product_chose");
		HashMap<String, ProductItemData> products_chosed = new HashMap<String, ProductItemData>();
		try {
			Gson gson = new Gson();
			JSONArray jarray = new JSONArray(s);
			for (int i = 0; i < jarray.length(); i++) {
				ProductItemData data = gson.fromJson(jarray.getJSONObject(i).toString(), ProductItemData.class);
				products_chosed.put(data.getProduct_id(), data);
			}
			// If any entry fails to parse, the adapter's products_chosed is never set here.
			adapter.products_chosed = products_chosed;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listview_products_forchose = (PullToRefreshListView) findViewById(R.id.listview_products_forchose);
		listview_products_forchose.setMode(PullToRefreshBase.Mode.BOTH);
		refreshview = listview_products_forchose.getRefreshableView();
		listview_products_forchose
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						offset = 0;
						// Clears before refetching from 0 so the new first page is not appended
						// after the old rows.
						product_list.clear();
						adapter.notifyDataSetChanged();
						startTask(1, R.string.loading);
						is_refresh = true;
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Rows are appended in notifyTaskCompleted, so using the current count as
						// offset continues where the list ends.
						offset = product_list.size();
						startTask(1, R.string.loading);
						is_refresh = true;
					}
				});
		refreshview.setAdapter(adapter);
		button_OK_choseproduct = (Button) findViewById(R.id.button_OK_choseproduct);
		button_OK_choseproduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag == 1) {
					startTask(2, R.string.loading);
				} else if (flag == 0) {
					Intent intent = new Intent();
					String s = new Gson().toJson(adapter.products_chosed);
					intent.putExtra("product_chose", s);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
		startTask(1, R.string.loading);
	}

	protected int runTask(int task_id) {
		int ret = -1;
		if (task_id == 1) {
			try {
				products_data = NeiruApplication.shopService.getShopProducts(this, "OK", offset + "");
				ret = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (task_id == 2) {
			try {
				JSONArray jarray = new JSONArray();
				for (int i = 0; i < product_list.size(); i++) {
					// Only rows marked is_changed are sent, each as worker_id, product_id and
					// worker_status; unchanged rows are left out of "worker_product_list".
					if (product_list.get(i).is_changed) {
						JSONObject jobject = new JSONObject();
						jobject.put("worker_id", worker_id);
						jobject.put("product_id", product_list.get(i).getProduct_id());
						jobject.put("status", product_list.get(i).worker_status);
						jarray.put(jobject);
					}
				}
				relative_data = NeiruApplication.shopService.relativeProductWorker(ChoseProductsActivity.this,
						new JSONObject().put("worker_product_list", jarray).toString());
				ret = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ret = super.runTask(task_id);
		}
		return ret;
	}

	protected void notifyTaskCompleted(int task_id) {
		// Each page's rows are appended to product_list, the same list the adapter shows.
		if (task_id == 1 && products_data.isSuccess()) {
			try {
				Gson gson = new Gson();
				JSONArray jarray = new JSONObject(products_data.getData()).getJSONArray("product_list");
				for (int i = 0; i < jarray.length(); i++) {
					ProductItemData data = gson.fromJson(jarray.getJSONObject(i).toString(), ProductItemData.class);
					product_list.add(data);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Ends the pull spinner only for pull requests, whatever the reply; the first load sets no
		// refresh flag.
		if (is_refresh) {
			is_refresh = false;
			listview_products_forchose.onRefreshComplete();
		}
		// Unlike task 1, a failed save is reported to the user and the screen stays open for
		// another try.
		if (task_id == 2) {
			if (relative_data.isSuccess()) {
				ToastUtil.showToast(ChoseProductsActivity.this, "修改成功");
				Intent intent = new Intent();
				String s = new Gson().toJson(adapter.products_chosed);
				intent.putExtra("product_chose", s);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtil.showToast(ChoseProductsActivity.this, "修改失败");
			}
		}
		super.notifyTaskCompleted(task_id);
	}

}
