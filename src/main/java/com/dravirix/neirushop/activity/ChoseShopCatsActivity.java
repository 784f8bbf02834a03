/*
 * Lets the user pick service categories for a shop and returns them as JSON under "cats". The
 * current picks come as a JSON array in the "list_cats" extra and are keyed by cat_id into
 * cat_map, which the adapter holds by reference, while the offered categories are filled from the
 * "available_category" array of task 1's reply. Confirming is refused with a toast while the
 * adapter's map is empty.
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
import com.dravirix.neirushop.adapter.CatListAdapter;
import com.dravirix.neirushop.api.model.CatData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseShopCatsActivity extends BaseActivity {

	private Map<String, CatData> cat_map = new HashMap<String, CatData>();
	private List<CatData> cat_list = new ArrayList<CatData>();
	private CatListAdapter cat_adapter;
	private Button button_confirm;
	private ListView listview_shopcats;
	private String city_code;
	private ExtJsonForm avaliable_catsdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_shop_cats);
		// Created before the extras are read so the parsed map can be attached to it.
		cat_adapter = new CatListAdapter(cat_list, ChoseShopCatsActivity.this);
		Bundle bundle = getIntent().getExtras();
		city_code = bundle.getString("citycode");
		try {
			JSONArray jarray = new JSONArray(bundle.getString("list_cats"));
			for (int i = 0; i < jarray.length(); i++) {
				CatData data = new Gson().fromJson(jarray.getJSONObject(i).toString(), CatData.class);
				// Duplicate ids keep the last entry; a JSON error stops parsing and keeps the
				// entries read so far.
				cat_map.put(data.getCat_id(), data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cat_adapter.map_cat = cat_map;
		listview_shopcats = (ListView) findViewById(R.id.listview_shopcats);
		listview_shopcats.setAdapter(cat_adapter);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		button_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tests the adapter's map, which is the same object as cat_map, as it stands at
				// the click.
				if (cat_adapter.map_cat.keySet().isEmpty()) {
					ToastUtil.showToast(ChoseShopCatsActivity.this, "请至少选择一种！");
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Gson gson = new Gson();
					String s = gson.toJson(cat_adapter.map_cat);
					bundle.putString("cats", s);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		getTitleActionBar().setTitle("选择服务类型");
		startTask(1, R.string.loading);
	}

	@Override
	protected int runTask(int task_id) {
		int ret = -1;
		switch (task_id) {
		case 1:
			try {
				avaliable_catsdata = NeiruApplication.shopService.getAvaliableCats(ChoseShopCatsActivity.this);
				ret = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			ret = super.runTask(task_id);
			break;
		}
		return ret;
	}

	@Override
	protected void notifyTaskCompleted(int task_id) {
		switch (task_id) {
		case 1:
			// Only a successful reply fills the list; otherwise it stays empty and the base class
			// is still notified below.
			if (avaliable_catsdata.isSuccess()) {
				try {
					// The reply's data is a JSON object whose "available_category" array holds one
					// category object per entry, each mapped to CatData by Gson.
					JSONArray jarray_cats = new JSONObject(avaliable_catsdata.getData()).getJSONArray("available_category");
					for (int i = 0; i < jarray_cats.length(); i++) {
						CatData data = new Gson().fromJson(jarray_cats.getJSONObject(i).toString(), CatData.class);
						cat_list.add(data);
					}
					cat_adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
		super.notifyTaskCompleted(task_id);
	}

}
