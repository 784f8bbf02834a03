/*
 * Shows the shop's activities in two tabs, status "0" for current and "1" for history, each with
 * its own list and adapter on one pull-to-refresh list view. Work runs through BaseActivity's
 * tasks: runTask stores the response from actionService in a field, and notifyTaskCompleted parses
 * it into the matching list. current_flag records which tab is visible. Pulling down, returning OK
 * from ActionModeActivity, and a successful change (task 3) or delete (task 4) each reload only
 * that tab. Both tabs load at start. Each tab's click handler is attached only after that tab's
 * first successful load.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.ActionListAdapter;
import com.dravirix.neirushop.api.model.ActionListData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListActivity extends BaseActivity {

	private static final String TAG = ActionListActivity.class.getSimpleName();
	private PullToRefreshListView listview_action;
	private TextView textview_now_action;
	private TextView textview_history_action;
	private TextView textview_add_action;
	private ListView refresh_view;
	private ActionListAdapter action_adapter1;
	private ActionListAdapter action_adapter2;
	private List<ActionListData> list_action_data1;
	private List<ActionListData> list_action_data2;
	private ExtJsonForm action_data1;
	private ExtJsonForm change_data;
	private ExtJsonForm action_data2;
	/**
	 * Both offsets stay 0 in this class, so every list request asks for data from offset "0".
	 */
	private int offset1 = 0;
	private int offset2 = 0;
	/**
	 * 1 means the current tab is shown, 2 means history; runTaskByFlag and the tab handlers read
	 * it.
	 */
	private int current_flag = 1;
	/**
	 * Set by starttaskById just before tasks 3 and 4, which read them in runTask.
	 */
	private String coupon_id_operator;
	private String what_change;
	/**
	 * Set on pull-down so that the next completed task closes the refresh indicator.
	 */
	private boolean is_refresh = false;

	private static final int LIST_ADAPTER_1_FLAG = 1;
	private static final int LIST_ADAPTER_2_FLAG = 2;
	private static final int ACTION_MODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_list);
		getTitleActionBar().setTitle(R.string.action_list);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setRightTvCkick(R.string.add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActionListActivity.this, ActionModeActivity.class);
				startActivityForResult(intent, ACTION_MODE);
			}
		});

		textview_now_action = (TextView) findViewById(R.id.textview_now_action);
		textview_history_action = (TextView) findViewById(R.id.textview_history_action);
		textview_add_action = (TextView) findViewById(R.id.textview_add_action);
		textview_add_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActionListActivity.this, ActionModeActivity.class);
				startActivityForResult(intent, ACTION_MODE);
			}
		});

		listview_action = (PullToRefreshListView) findViewById(R.id.listview_action);
		refresh_view = listview_action.getRefreshableView();
		list_action_data1 = new ArrayList<ActionListData>();
		list_action_data2 = new ArrayList<ActionListData>();
		action_adapter1 = new ActionListAdapter(list_action_data1, this, false);
		action_adapter2 = new ActionListAdapter(list_action_data2, this, true);
		// Adapter 1 is shown first, matching the initial current_flag of 1.
		refresh_view.setAdapter(action_adapter1);
		// 设置为只允许下拉刷新
		listview_action.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listview_action.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads only the visible tab.
				runTaskByFlag();
				is_refresh = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		// Both tabs load now, so each tab's click handler is attached as soon as its data arrives.
		startTask(LIST_ADAPTER_1_FLAG, R.string.loading);
		startTask(LIST_ADAPTER_2_FLAG, R.string.loading);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// An OK result means an activity was added, so the visible tab reloads.
		if (requestCode == ACTION_MODE && resultCode == RESULT_OK) {
			runTaskByFlag();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected int runTask(int taskId) {
		// Each case stores its response in a field and returns its own id. On an exception it
		// posts the error toast and returns BaseActivity's result instead.
		switch (taskId) {
		case LIST_ADAPTER_1_FLAG:
			try {
				// Fetches the current activities ("0") starting at offset1, which is passed as a
				// string, for example "0".
				action_data1 = NeiruApplication.actionService.getActionlist(this, "0", offset1 + "");
			} catch (Exception e) {
				e.printStackTrace();
				showDataError();
				return super.runTask(taskId);
			}
			return LIST_ADAPTER_1_FLAG;
		case LIST_ADAPTER_2_FLAG:
			try {
				action_data2 = NeiruApplication.actionService.getActionlist(this, "1", offset2 + "");
			} catch (Exception e) {
				e.printStackTrace();
				showDataError();
				return super.runTask(taskId);
			}
			return LIST_ADAPTER_2_FLAG;
		case 3:
			try {
				// Task 3 changes the activity with id coupon_id_operator, using what_change as the
				// parameter; task 4 deletes it.
				change_data = NeiruApplication.actionService.changeAction(this, coupon_id_operator, what_change);
			} catch (Exception e) {
				e.printStackTrace();
				showDataError();
				return super.runTask(taskId);
			}
			return 3;

		case 4:
			try {
				change_data = NeiruApplication.actionService.deleteAction(this, coupon_id_operator);
			} catch (Exception e) {
				e.printStackTrace();
				showDataError();
				return super.runTask(taskId);
			}
			return 4;
		default:
			// Unknown ids yield -1.
			return -1;
		}
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		// Each element of "shop_activity_list" is converted with Gson and appended, so the list
		// must be cleared before a reload or entries will repeat.
		if (taskId == LIST_ADAPTER_1_FLAG && action_data1.isSuccess()) {
			Gson gson = new Gson();
			try {
				JSONObject jobject = new JSONObject(action_data1.getData());
				JSONArray jarray = jobject.getJSONArray("shop_activity_list");
				// Only the current tab shows or hides the empty-state view, linear_isvisiable.
				if (jarray.length() == 0) {
					findViewById(R.id.linear_isvisiable).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.linear_isvisiable).setVisibility(View.GONE);
				}
				for (int i = 0; i < jarray.length(); i++) {
					if (jarray.length() == 0) {
						findViewById(R.id.linear_isvisiable).setVisibility(View.GONE);
					}
					ActionListData data = gson.fromJson(jarray.getJSONObject(i).toString(), ActionListData.class);
					list_action_data1.add(data);
				}
				action_adapter1.notifyDataSetChanged();

				// Replaced on every successful load. Clicking the tab that is already selected
				// does nothing. Otherwise it hides the empty view, clears the adapter, starts a
				// reload, swaps the adapter and restyles both buttons.
				textview_now_action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (current_flag != LIST_ADAPTER_1_FLAG) {
							findViewById(R.id.linear_isvisiable).setVisibility(View.GONE);
							action_adapter1.removeActionList();
							startTask(LIST_ADAPTER_1_FLAG, R.string.loading);
							current_flag = LIST_ADAPTER_1_FLAG;

							// 更新数据
							refresh_view.setAdapter(action_adapter1);
							// 按钮视觉
							textview_now_action.setBackgroundResource(R.drawable.shape_button);
							textview_now_action.setTextColor(Color.WHITE);
							// Colour 0 is fully transparent, which leaves the unselected button
							// without a background.
							textview_history_action.setBackgroundColor(0);
							textview_history_action.setTextColor(Color.BLACK);
						}

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "数据错误");
			}
		}
		// The history tab never toggles the empty-state view, so an empty history shows only a
		// blank list.
		if (taskId == LIST_ADAPTER_2_FLAG && action_data2.isSuccess()) {
			Gson gson = new Gson();
			try {
				JSONObject jobject = new JSONObject(action_data2.getData());
				JSONArray jarray = jobject.getJSONArray("shop_activity_list");
				for (int i = 0; i < jarray.length(); i++) {
					ActionListData data = gson.fromJson(jarray.getJSONObject(i).toString(), ActionListData.class);
					list_action_data2.add(data);
				}
				action_adapter2.notifyDataSetChanged();

				textview_history_action.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (current_flag != LIST_ADAPTER_2_FLAG) {
							findViewById(R.id.linear_isvisiable).setVisibility(View.GONE);
							action_adapter2.removeActionList();
							startTask(LIST_ADAPTER_2_FLAG, R.string.loading);
							refresh_view.setAdapter(action_adapter2);
							current_flag = LIST_ADAPTER_2_FLAG;

							textview_history_action.setBackgroundResource(R.drawable.shape_button);
							textview_history_action.setTextColor(Color.WHITE);
							textview_now_action.setBackgroundColor(0);
							textview_now_action.setTextColor(Color.BLACK);
						}

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(this, "数据错误");
			}
		}
		// Change and delete share change_data. Success reloads the visible tab; failure leaves the
		// list unchanged.
		if (taskId == 3 || taskId == 4) {
			if (change_data.isSuccess()) {
				runTaskByFlag();
			}
		}
		// The pull indicator closes when a task ends, whether it succeeded or not.
		if (is_refresh) {
			is_refresh = false;
			listview_action.onRefreshComplete();
		}
		super.notifyTaskCompleted(taskId);
	}

	/**
	 * Called with task id 3 or 4. The fields must be set before startTask, because runTask reads
	 * them; the params argument is ignored by task 4.
	 */
	public void starttaskById(int taskId, String coupon_id, String params) {
		coupon_id_operator = coupon_id;
		what_change = params;
		startTask(taskId);
	}

	/** The task threads' error toast, shown on the main thread. */
	private void showDataError() {
		post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(ActionListActivity.this, "数据错误");
			}
		});
	}

	/**
	 * Clears the backing list and notifies the adapter before reloading, because
	 * notifyTaskCompleted appends rather than replaces.
	 */
	private void runTaskByFlag() {
		if (current_flag == LIST_ADAPTER_1_FLAG) {
			list_action_data1.clear();
			action_adapter1.notifyDataSetChanged();
			startTask(LIST_ADAPTER_1_FLAG, R.string.loading);
		} else if (current_flag == LIST_ADAPTER_2_FLAG) {
			list_action_data2.clear();
			action_adapter2.notifyDataSetChanged();
			startTask(LIST_ADAPTER_2_FLAG, R.string.loading);
		}
	}
}
