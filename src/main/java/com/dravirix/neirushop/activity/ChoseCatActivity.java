/*
 * Lists the shop's product categories and lets the user pick one. Task 1 fetches the categories
 * and fills list_cat, the list behind the SimpleAdapter. With flag 0, a tap returns cat_id and
 * cat_name to the caller at once. With flag 1, the choice is first saved to the product named by
 * product_id through task 2, and it is returned only when the server reports success.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseCatActivity extends BaseActivity {

	/**
	 * Hold the tapped category from the tap until task 2 completes, when both are returned to the
	 * caller.
	 */
	private String cat_id;
	private String cat_name;
	private ListView listview_cats_chosecat;
	private SimpleAdapter adapter;
	/**
	 * Each map holds cat_id and cat_name, but only cat_name is shown in the row.
	 */
	private List<Map<String, String>> list_cat;
	private ExtJsonForm cat_data;
	private ExtJsonForm changed_data;
	private String product_id;
	private int flag = 0;//判断是从编辑作品进来选择作品类型 还是从单纯的选择作品类型进来的  0,1
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_cat);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChoseCatActivity.this.finish();
			}
		});
		getTitleActionBar().setTitle("选择作品类别");
		
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getInt("flag");
		if (flag == 1) {
			// product_id is read only for flag 1, the only case that sends it.
			product_id = bundle.getString("product_id");
		}
		
		list_cat = new ArrayList<Map<String, String>>();
		listview_cats_chosecat = (ListView)findViewById(R.id.listview_cats_chosecat);
		adapter = new SimpleAdapter(this, list_cat, android.R.layout.simple_list_item_1,
	                new String[] { "cat_name"}, new int[] { android.R.id.text1});
		listview_cats_chosecat.setAdapter(adapter);
		listview_cats_chosecat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				if (flag == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("cat_id", list_cat.get(position).get("cat_id"));
					bundle.putString("cat_name", list_cat.get(position).get("cat_name"));
					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
				}else if (flag == 1) {
					// The choice is stored in fields because runTask and notifyTaskCompleted read
					// it later, after the tap handler has returned.
					cat_id = list_cat.get(position).get("cat_id");
					cat_name = list_cat.get(position).get("cat_name");
					startTask(2, R.string.loading);
				}
			}
		});
		
		startTask(1, R.string.loading);
	}
	
	@Override
	protected int runTask(int taskId) {
		int result = 1;
		if (taskId == 1) {
			try {
				cat_data = NeiruApplication.productService.getShopCats(this);
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else if (taskId==2) {

			JSONObject jobject = new JSONObject();
			try {
				jobject.put("cat_id", cat_id);
				// Sends only {"cat_id": id}, changing just the product's category.
				changed_data = NeiruApplication.productService.changeProductInfo(this, product_id, jobject.toString());
				result = 2;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}else {
			result = super.runTask(taskId);
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 1) {					
			if (cat_data.isSuccess()) {
				try {
					JSONObject jobject = new JSONObject(cat_data.getData());
					JSONArray jarray = jobject.getJSONArray("cat_list");
					// Rows are appended one by one, so a parse error partway through keeps the
					// rows added before it. A failed response leaves the list empty, and this
					// method shows no message.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject cat_json = jarray.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						item.put("cat_id", cat_json.getString("cat_id"));
						item.put("cat_name", cat_json.getString("cat_name"));
						list_cat.add(item);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(taskId==2){
			// Returns the same cat_id and cat_name keys as the flag 0 path, so the caller handles
			// both modes alike.
			if (changed_data.isSuccess()) {
				ToastUtil.showToast(this, "修改成功");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cat_id", cat_id);
				bundle.putString("cat_name", cat_name);
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
			} else {
				ToastUtil.showToast(this, "修改失败");
			}
		}
		super.notifyTaskCompleted(taskId);
	}
}
