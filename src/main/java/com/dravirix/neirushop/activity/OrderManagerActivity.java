/*
 * Shows a pull-to-refresh list of history orders that can be narrowed by search text and by a
 * worker picked from a dropdown popup. Task 1 loads one page of orders, using the current search
 * text, the selected worker and the offset. Task 2 loads worker names, and it only starts after an
 * order load finds the worker list empty. Both tasks write the shared extJsonForm field, which
 * notifyTaskCompleted then parses. runTask returns the task id on success and -1 on failure, and
 * notifyTaskCompleted branches on those values. offset and isLoadMore hold the paging state:
 * refresh resets both, and pull-up sets isLoadMore so the next result is appended instead of
 * replacing the list.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.OrderFragmentListDataAdapter;
import com.dravirix.neirushop.adapter.WorkerFilterListDataAdapter;
import com.dravirix.neirushop.api.model.OrderListData;
import com.dravirix.neirushop.api.model.WorkerFilterData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase.Mode;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase.OnRefreshListener2;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagerActivity extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	private OrderFragmentListDataAdapter adapter;
	/**
	 * Set to true by a pull-up and cleared when its result or failure is handled; it decides
	 * whether a result appends to the list or replaces it.
	 */
	private boolean isLoadMore = false;
	private ListView listView;
	/**
	 * Count of orders already shown; it is sent with each request and grows by the page size, so
	 * after pages of 10 and 7 orders it is 17.
	 */
	private int offset = 0;
	/**
	 * Written by both tasks, so notifyTaskCompleted reads whatever the most recent task left here.
	 */
	private ExtJsonForm extJsonForm;

	private ListView workerListView;
	private WorkerFilterListDataAdapter workerAdapter;
	/**
	 * Index into workerAdapter's list, where entry 0 is the "all workers" row added by task 2; 0
	 * therefore means no worker filter.
	 */
	private int workerPosition = 0;
	
	private PopupWindow pop_worker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);
		getTitleActionBar().setSearch(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Either the IME search action or an Enter key triggers a reload; blank or
				// whitespace-only text shows a toast and leaves the list unchanged.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (v.getText() != null && v.getText().toString() != null
							&& !"".equals(v.getText().toString().trim())) {
						refresh();
						handled = true;
					} else {
						ToastUtil.showToast(OrderManagerActivity.this, R.string.not_found);
					}
				}
				return handled;
			}

		});
		
		getTitleActionBar().getSearchEt().setHint("订单号,姓名,手机号");
		getTitleActionBar().getSearchEt().setTextSize(12);
		getTitleActionBar().setRightImagesbtn1(R.drawable.common_filter, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// pop_worker is only created by initPopWindow at the end of onCreate.
				pop_worker.showAsDropDown(findViewById(R.id.main_title));
			}
		});

		getTitleActionBar().setLeftImages(R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH turns on pull-down, which reloads from the start, and pull-up, which fetches the
		// next page.
		mPullRefreshListView.setMode(Mode.BOTH);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setAdapter(adapter = new OrderFragmentListDataAdapter(this));
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isLoadMore = true;
				startTask(1, R.string.loading);
			}
		});

		startTask(1, R.string.loading);

		initPopWindow();
	}

	private void initPopWindow() {

		View popWorkerLayout = getLayoutInflater().inflate(R.layout.common_pop_worker_filter, null);
		workerListView = (ListView) popWorkerLayout.findViewById(R.id.worker_list);
		workerAdapter = new WorkerFilterListDataAdapter(this, workerPosition);
		workerListView.setAdapter(workerAdapter);

		pop_worker = new PopupWindow(popWorkerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A focusable, outside-touchable popup that has a background drawable closes when the user
		// touches outside it.
		pop_worker.setFocusable(true);
		pop_worker.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_ab_solid_light_holo));
		pop_worker.setOutsideTouchable(true);
		pop_worker.update();
		workerListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the rows currently on screen are reset to the unselected colours before the
				// tapped row is highlighted.
				for (int i = 0; i < workerListView.getChildCount(); i++) {
					((TextView) workerListView.getChildAt(i).findViewById(R.id.value))
							.setTextColor(getResources().getColor(R.color.text_color_gary));
					workerListView.getChildAt(i).findViewById(R.id.line)
							.setBackgroundColor(getResources().getColor(R.color.line_color));
				}
				view.setBackgroundColor(getResources().getColor(R.color.white));
				((TextView) view.findViewById(R.id.value))
						.setTextColor(getResources().getColor(R.color.text_color_orange));
				view.findViewById(R.id.line).setBackgroundColor(
						getResources().getColor(R.color.text_color_orange));
				pop_worker.dismiss();

				// Tapping the worker that is already selected only closes the popup; a different
				// worker updates the title button label and reloads from the first page.
				if(workerPosition != position) {
					workerPosition = position;
					getTitleActionBar().setRightTvCkick(workerAdapter._listData.get(workerPosition).getWorker_name(), new OnClickListener() {

						@Override
						public void onClick(View v) {
							pop_worker.showAsDropDown(findViewById(R.id.main_title));
						}
					});
					refresh();
				}
			}
		});
	
	}

	@Override
	protected int runTask(int taskId) {
		if (taskId == 1) {
			try {
				Map<String, String> param = new HashMap<String, String>();
				// The search text is read again on every run, so pull-to-refresh and worker
				// changes keep any search filter still in the box.
				if(!WorkerUtil.isNullOrEmpty(getTitleActionBar().getSearchEt().getText().toString().trim())) {
					param.put("search_context", getTitleActionBar().getSearchEt().getText().toString().trim());
				}
				
				// Position 0 is "all workers", so no worker_id is sent for it.
				if(workerPosition != 0) {
					param.put("worker_id", workerAdapter._listData.get(workerPosition).getWorker_id());
				}
				
				param.put("type", "HISTORY");
				extJsonForm = NeiruApplication.orderService.getOrderList(this, param, offset);
				
				
				return 1;
			} catch (Exception e) {
				LogUtils.e("getOrderList", e);
				return -1;
			}
		} else  if (taskId == 2) {

			try {
				extJsonForm = NeiruApplication.workerService.getWorkerNameList(this);
				return 2;
			} catch (Exception e) {
				LogUtils.e("getOrderList", e);
				return -1;
			}
		} else {
			return super.runTask(taskId);
		}
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 1) {
			// A fresh load throws away the current rows before parsing, so the new page replaces
			// them.
			if (!isLoadMore) {
				offset = 0;
				adapter._listData.clear();
			}
			List<OrderListData> listAll = new ArrayList<OrderListData>();
			// If the call failed or parsing throws, listAll stays empty and the "no orders" or "no
			// more orders" toast below is shown.
			if (extJsonForm.isSuccess()) {
				try {
					JSONObject jsonObject = new JSONObject(extJsonForm.getData());
					Gson gson = new Gson();
					listAll = gson.fromJson(jsonObject.getString("order_list"),
							new TypeToken<List<OrderListData>>() {
							}.getType());
					adapter._listData.addAll(listAll);
					// For example, with 20 rows loaded and a 10-row page arriving, offset becomes
					// 30 for the next pull-up.
					offset += listAll.size();

				} catch (Exception e) {
					LogUtils.e("getShopList", e);
				}
			}

			if (isLoadMore) {
				isLoadMore = false;
				if (WorkerUtil.isNullOrEmpty(listAll)) {
					ToastUtil.showToast(this, "没有更多的订单了");
				}
			} else {
				if (WorkerUtil.isNullOrEmpty(listAll)) {
					ToastUtil.showToast(this, "没有订单");
				}
			}

			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// Worker names are fetched lazily; if task 2 fails, the list stays empty and the fetch
			// is retried after the next successful order load.
			if (WorkerUtil.isNullOrEmpty(workerAdapter._listData)) {
				startTask(2);//获取店内的技师名单
			}
		} else if (taskId == -1) {
			// On failure the rows already shown are kept; the code only clears the paging flag and
			// stops the refresh spinner.
			if (isLoadMore) {
				isLoadMore = false;
			}
			mPullRefreshListView.onRefreshComplete();
		} else if (taskId == 2) {
			// The "all workers" entry is added at index 0 before the server's list, so
			// workerPosition 0 matches the unfiltered case in runTask.
			if(extJsonForm.isSuccess() && !WorkerUtil.isNullOrEmpty(extJsonForm.getData())){
				try {
					JSONObject json = new JSONObject(extJsonForm.getData());
					WorkerFilterData workerFilterData = new WorkerFilterData();
					workerFilterData.setWorker_name("所有技师");
					workerAdapter._listData.clear();
					workerAdapter._listData.add(workerFilterData);
					Gson gson = new Gson();
					List<WorkerFilterData> list = gson.fromJson(json.getString("worker_list"),
							new TypeToken<List<WorkerFilterData>>() {
							}.getType());
					workerAdapter._listData.addAll(list);
					workerAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		super.notifyTaskCompleted(taskId);
	}

	/**
	 * Shared by search, pull-down and worker selection; it always restarts paging from offset 0
	 * and replaces the list.
	 */
	public void refresh() {
		isLoadMore = false;
		offset = 0;
		startTask(1, R.string.loading);
	}
}
