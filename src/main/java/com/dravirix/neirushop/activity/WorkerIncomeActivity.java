/*
 * Worker wallet screen: an empty IncomeData list is bound to the ListView, task 1 fetches the
 * worker's income from workerService in runTask, and notifyTaskCompleted fills the summary text
 * and the list from the reply.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.WorkerIncomeAdapter;
import com.dravirix.neirushop.api.model.IncomeData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerIncomeActivity extends BaseActivity {
	private List<IncomeData> income_list;
	private WorkerIncomeAdapter income_adapter;
	private ListView lv_worker_income;
	/**
	 * Set by runTask and read by notifyTaskCompleted; it stays null if the fetch throws.
	 */
	private ExtJsonForm income_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_income);

		getTitleActionBar().setTitle("我的钱包");
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		lv_worker_income = (ListView) findViewById(R.id.lv_worker_income);
		income_list = new ArrayList<IncomeData>();
		income_adapter = new WorkerIncomeAdapter(income_list, this);
		lv_worker_income.setAdapter(income_adapter);
		// Starts the income fetch with the loading string passed to the base class's task runner.
		startTask(1, R.string.loading);
	}
	@Override
	protected int runTask(int taskId) {
		int result = 1;
		switch (taskId) {
		case 1:
			try {
				income_data = NeiruApplication.workerService.getWorkerIncome(this);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed fetch returns -1 instead of 1 and leaves income_data unassigned.
				result = -1;
			}
			break;
		default:
			result = super.runTask(taskId);
			break;
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		switch (taskId) {
		case 1:
			if(income_data.isSuccess()){
				try {
					// The income_list array is read before the summary, so if it is missing, a
					// JSONException skips the summary and the list and is only printed.
					JSONArray jarray = new JSONObject(income_data.getData()).getJSONArray("income_list");
					((TextView)findViewById(R.id.tv_summary)).setText("￥"+new JSONObject(income_data.getData()).getString("income_summary"));
					for(int i = 0;i<jarray.length();i++){
						// Each array element is mapped to IncomeData by Gson and appended to the
						// list the adapter already holds.
						IncomeData data = new Gson().fromJson(jarray.getJSONObject(i).toString(), IncomeData.class);
						income_list.add(data);
					}
					// The adapter is notified only after every entry has been appended.
					income_adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// A reply that is not marked successful shows a toast and leaves the list empty.
				ToastUtil.showMyToast(this, "数据错误");
			}
			break;
		}

		super.notifyTaskCompleted(taskId);
	}
}
