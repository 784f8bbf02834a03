/*
 * Shows the workers that can be assigned to an order and assigns the one the user taps. onCreate
 * reads orderId from the extras and starts task 1, which fetches the candidates;
 * notifyTaskCompleted then parses the worker_list array with Gson into the adapter's list. A tap
 * stores the position and starts task 2, which sends a setWorker action with that worker's id. A
 * successful reply returns RESULT_OK and closes the screen.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.WorkerListDataAdapter;
import com.dravirix.neirushop.api.model.WorkerListData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseWorkerActivity extends BaseActivity{

	private ListView listview_choosewoker;
	private WorkerListDataAdapter worker_adapter;
	/**
	 * Stored before task 2 starts, because runTask reads the chosen worker from this index of the
	 * adapter's list.
	 */
	private int selectPosition;
	/**
	 * Shared by both tasks: runTask writes the response and notifyTaskCompleted reads it.
	 */
	private ExtJsonForm extJsonForm;
	private String orderId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_worker);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				ChooseWorkerActivity.this.finish();
			}
		});
		getTitleActionBar().setTitle("指定美甲师");
		Bundle bundle = getIntent().getExtras();
		// orderId must be in the extras, because both tasks send it.
		orderId = bundle.getString("orderId");
		
		worker_adapter = new WorkerListDataAdapter(this);
		listview_choosewoker = (ListView)findViewById(R.id.listview_choosewoker);
		listview_choosewoker.setAdapter(worker_adapter);
		listview_choosewoker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				selectPosition = position;
				startTask(2, R.string.loading);
			}
		});
		//获取可选的美甲师
		startTask(1, R.string.loading);
	}
	@Override
	protected int runTask(int taskId) {
		int result = 1;
		switch(taskId){
			//1 获取可选的美甲师
			case 1:
				try {
					extJsonForm = NeiruApplication.workerService.getCandidateWorkerList(this, orderId);
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject();
					// The body is {"action":"setWorker","new_worker_id": id} for the order in
					// orderId.
					json.put("action", "setWorker"); 
					//指定美甲师ID
					json.put("new_worker_id", worker_adapter.workerlist_total.get(selectPosition).getWorker_id());
					extJsonForm = NeiruApplication.orderService.setOrderAction(this, orderId,json.toString());
					result = 2;
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;					
				}
				break;
			default:
				result = super.runTask(taskId);
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 1) {					
			if (extJsonForm.isSuccess()) {
				try {
					JSONObject jobject = new JSONObject(extJsonForm.getData());
		            // Replaces the adapter's list outright. An empty result shows the empty toast
		            // but still refreshes the view.
		            worker_adapter.workerlist_total = new Gson().fromJson(jobject.getString("worker_list"),
		                        new TypeToken<List<WorkerListData>>() {}.getType());
			        if(WorkerUtil.isNullOrEmpty(worker_adapter.workerlist_total)){
			        	ToastUtil.showToast(getApplicationContext(), R.string.empty);
			        }
			        worker_adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(getApplicationContext(), R.string.error);
				}
			}else{
				ToastUtil.showToast(getApplicationContext(), R.string.error);
			}
		}else if(taskId == -1){
    		ToastUtil.showToast(getApplicationContext(), R.string.error);
    	}else if (taskId == 2) {
			if (extJsonForm.isSuccess()) {
				ToastUtil.showToast(ChooseWorkerActivity.this, R.string.success);
				setResult(RESULT_OK);
				finish();
			}else{
				ToastUtil.showToast(getApplicationContext(), R.string.error);
			}
		}
		super.notifyTaskCompleted(taskId);
	}
}
