/*
 * Lists activity templates from actionService.getActionModeList, dropping two titled ones. Tapping
 * a template opens AddActionActivity with its image URL, type and id. When that screen returns OK,
 * this one returns OK and closes too, so the screen that opened it can reload.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.ActionModeAdapter;
import com.dravirix.neirushop.api.model.ActionModeData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionModeActivity extends BaseActivity {
	private static final String TAG = ActionModeActivity.class.getSimpleName();
	private ListView listview_actionmode;
	private ActionModeAdapter mode_adapter;
	private List<ActionModeData> list_mode;
	private ExtJsonForm mode_data;
	/**
	 * Request code for AddActionActivity, checked in onActivityResult.
	 */
	private static final int ADD_ACTION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_mode);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setTitle(R.string.action_mode);

		listview_actionmode = (ListView) findViewById(R.id.listview_actionmode);
		list_mode = new ArrayList<ActionModeData>();
		mode_adapter = new ActionModeAdapter(list_mode, this);
		listview_actionmode.setAdapter(mode_adapter);
		listview_actionmode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActionModeActivity.this, AddActionActivity.class);
				// Passes the fields of the tapped template; the position indexes list_mode
				// directly, which is the adapter's backing list.
				intent.putExtra("image_url", list_mode.get(position).getImg_url());
				intent.putExtra("mode_type", list_mode.get(position).getType());
				intent.putExtra("activity_id", list_mode.get(position).getActivity_id());
				startActivityForResult(intent, ADD_ACTION);
			}
		});

		// Task 1 is the only task this screen defines.
		startTask(1, R.string.loading);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success this screen closes too, so ActionListActivity
		// receives RESULT_OK and reloads.
		if (requestCode == ADD_ACTION && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int runTask(int taskId) {
		if (taskId == 1) {
			try {
				mode_data = NeiruApplication.actionService.getActionModeList(this);
			} catch (Exception e) {
				e.printStackTrace();
				// Failure returns -1, so the taskId == 1 branch in notifyTaskCompleted does not
				// match it.
				return -1;
			}
		} else {
			return super.runTask(taskId);
		}
		return 1;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		// Parses the "activity_list" array into ActionModeData items, appending each one to the
		// adapter's list.
		if (taskId == 1 && mode_data.isSuccess()) {
			try {
				JSONObject jobject = new JSONObject(mode_data.getData());
				JSONArray jarray = jobject.getJSONArray("activity_list");
				Gson gson = new Gson();
				for (int i = 0; i < jarray.length(); i++) {
					ActionModeData data = gson.fromJson(jarray.getJSONObject(i).toString(), ActionModeData.class);
					LogUtils.i(TAG, "---> ActionModeActivity notifyTaskCompleted data : " + data);
					// Templates titled "首单有礼" or "首次评论有礼" are skipped, so they are never offered
					// here.
					if (!"首单有礼".equals(data.getTitle()) && !"首次评论有礼".equals(data.getTitle())) {
						list_mode.add(data);
					}
				}
				mode_adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				// A malformed response is only logged; the list keeps whatever was appended before
				// the error.
				e.printStackTrace();
			}
		}
		super.notifyTaskCompleted(taskId);
	}
}
