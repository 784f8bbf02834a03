/*
 * Lets the user pick styles for a category and returns the picks, either directly to the caller or
 * after saving them against a product on the server. The starting selection arrives as a JSON
 * array in the "list_styles" extra and is keyed by style id into map_styles, which the adapter
 * then holds by reference; the offered styles are filled from the "style_ids" array of task 1's
 * reply. The "flag" extra picks the confirm path: 0 returns the adapter's map as JSON under
 * "styles" at once, while 1 first sends the changed rows as task 2 and returns the same extra only
 * when that reply succeeds. runTask stores each reply in a field that notifyTaskCompleted then
 * reads.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.StyleListAdapter;
import com.dravirix.neirushop.api.model.StyleData;
import com.dravirix.neirushop.util.ExtJsonForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseProductStyleActivity extends BaseActivity {

	private ListView listview_styles_chosecat;
	private List<StyleData> list_styles;
	private StyleListAdapter adapter;
	private ExtJsonForm style_data;
	private String cat_id;
	private ExtJsonForm changed_data;
	private String product_id;
	/**
	 * Mode from the "flag" extra: 1 saves to the server for product_id, 0 only returns the
	 * selection; any other value makes the confirm button do nothing.
	 */
	private int flag = 0;
	private Map<String, StyleData> map_styles = new HashMap<String, StyleData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_product_cat);
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag");
		if (flag == 1) {
			product_id = bundle.getString("product_id");
		}
		// Without a "cat_id" extra the preselected map stays empty, and task 1 is still started
		// with cat_id null.
		if (bundle.containsKey("cat_id")) {
			cat_id = bundle.getString("cat_id");
			try {
				JSONArray jarray = new JSONArray(bundle.getString("list_styles"));
				for (int i = 0; i < jarray.length(); i++) {
					StyleData data = new Gson().fromJson(jarray.getJSONObject(i).toString(), StyleData.class);
					// A repeated style id keeps only the last entry of the array.
					map_styles.put(data.getStyle_id(), data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		listview_styles_chosecat = (ListView) findViewById(R.id.listview_styles_chosecat);
		startTask(1, R.string.loading);
		list_styles = new ArrayList<StyleData>();
		adapter = new StyleListAdapter(list_styles, this);
		// Shares map_styles itself, so the map returned on confirm is whatever the adapter's map
		// holds at that moment.
		adapter.map_style = map_styles;
		listview_styles_chosecat.setAdapter(adapter);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		getTitleActionBar().setTitle("选择款式");
		getTitleActionBar().setRightTvCkick(R.string.btn_ok, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag == 1) {
					startTask(2, R.string.loading);
				} else if (flag == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Gson gson = new Gson();
					String s = gson.toJson(adapter.map_style);
					bundle.putString("styles", s);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected int runTask(int task_id) {
		int ret = -1;
		if (task_id == 1) {
			try {
				style_data = NeiruApplication.shopService.getStyles(this, cat_id);
				ret = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (task_id == 2) {
			try {
				JSONArray jarray = new JSONArray();
				// Only rows flagged is_changed are sent, each as its id and status; with none
				// changed the server gets an empty "style_list" array.
				for (int i = 0; i < list_styles.size(); i++) {
					if (list_styles.get(i).is_changed) {
						JSONObject j_style = new JSONObject();
						j_style.put("style_id", list_styles.get(i).getStyle_id());
						j_style.put("status", list_styles.get(i).status);
						jarray.put(j_style);
					}
				}
				JSONObject jobject = new JSONObject();
				jobject.put("style_list", jarray);
				changed_data = NeiruApplication.productService.changeProductStyles(this, product_id, jobject.toString());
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
		if (task_id == 1 && style_data.isSuccess()) {
			try {
				JSONArray jarray = new JSONObject(style_data.getData()).getJSONArray("style_ids");
				for (int i = 0; i < jarray.length(); i++) {
					StyleData data = new Gson().fromJson(jarray.getJSONObject(i).toString(), StyleData.class);
					list_styles.add(data);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (task_id == 2 && changed_data.isSuccess()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			Gson gson = new Gson();
			String s = gson.toJson(adapter.map_style);
			bundle.putString("styles", s);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		super.notifyTaskCompleted(task_id);
	}

}
