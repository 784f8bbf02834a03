/*
 * Lets the user pick tags and returns them, either at once or after the product's tag changes are
 * saved on the server. The starting picks come as a JSON array in the "list_tags" extra and are
 * keyed by tag id into map_tag, which the adapter holds by reference; the offered tags come from
 * the "tag_ids" array of task 1's reply. On confirm, "flag" 0 returns the adapter's map as JSON
 * under "tags", while 1 builds the request body into the jobject field on the click and runs task
 * 2, which sends it for product_id. A successful save shows a toast and returns the same extra.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.TagsListAdapter;
import com.dravirix.neirushop.api.model.TagItemData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseProductTagActivity extends BaseActivity {

	private ListView listview_chosetags;
	private List<TagItemData> list_tags;
	private TagsListAdapter adapter;
	private ExtJsonForm tags_data;
	private String product_id;
	private JSONObject jobject;
	private ExtJsonForm tags_changed_data;
	private Map<String, TagItemData> map_tag = new HashMap<String, TagItemData>();
	/**
	 * From the "flag" extra; only 0 and 1 give the confirm button any effect.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_product_tag);
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag");
		if (flag == 1) {
			product_id = bundle.getString("product_id");
		}
		// A malformed "list_tags" array is only logged, leaving map_tag with the entries read
		// before the bad one.
		try {
			JSONArray jarray = new JSONArray(bundle.getString("list_tags"));
			for (int i = 0; i < jarray.length(); i++) {
				TagItemData data = new Gson().fromJson(jarray.getJSONObject(i).toString(), TagItemData.class);
				map_tag.put(data.getTag_id(), data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getTitleActionBar().setTitle("选择标签");
		getTitleActionBar().setRightTvCkick(R.string.btn_ok, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag == 0) {
					Intent intent = new Intent();
					intent.putExtra("tags", new Gson().toJson(adapter.map_tag));
					setResult(RESULT_OK, intent);
					finish();
				}
				if (flag == 1) {
					try {
						// Assigns the field that task 2 sends.
						jobject = new JSONObject();
						JSONArray jarray = new JSONArray();
						for (int i = 0; i < list_tags.size(); i++) {
							if (list_tags.get(i).is_changed) {
								// Each changed row is sent as the full Gson form of the item.
								jarray.put(new JSONObject(new Gson().toJson(list_tags.get(i))));
							}
						}
						jobject.put("tag_list", jarray);
						startTask(2, R.string.loading);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		listview_chosetags = (ListView) findViewById(R.id.listview_chosetag);
		list_tags = new ArrayList<TagItemData>();
		adapter = new TagsListAdapter(list_tags, this);
		adapter.map_tag = map_tag;
		listview_chosetags.setAdapter(adapter);
		// Starts loading only after list_tags and the adapter exist, since the completion handler
		// appends to that list and refreshes the adapter.
		startTask(1);
	}

	@Override
	protected int runTask(int task_id) {
		int ret = -1;
		if (task_id == 1) {
			try {
				tags_data = NeiruApplication.shopService.getTags(this);
				ret = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (task_id == 2) {
			try {
				// Sends the body built by the confirm click, so task 2 must only be started from
				// there, after jobject is set.
				tags_changed_data = NeiruApplication.productService.changeProductTags(this, product_id,
						jobject.toString());
				ret = 2;
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the base class's result for task 2 is returned instead of -1.
				ret = super.runTask(task_id);
			}
		} else {
			ret = super.runTask(task_id);
		}
		return ret;
	}

	@Override
	protected void notifyTaskCompleted(int task_id) {
		if (task_id == 1 && tags_data.isSuccess()) {
			Gson gson = new Gson();
			try {
				JSONArray jarray = new JSONObject(tags_data.getData()).getJSONArray("tag_ids");
				for (int i = 0; i < jarray.length(); i++) {
					TagItemData data = gson.fromJson(jarray.getJSONObject(i).toString(), TagItemData.class);
					list_tags.add(data);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (task_id == 2 && tags_changed_data.isSuccess()) {
			ToastUtil.showToast(this, "修改成功");
			Intent intent = new Intent();
			intent.putExtra("tags", new Gson().toJson(adapter.map_tag));
			setResult(RESULT_OK, intent);
			finish();
		}
		super.notifyTaskCompleted(task_id);
	}
}
