/*
 * Lists the shop's workers and opens an editor for the tapped one. Each onResume clears the list
 * and starts task 1, whose runTask calls workerService.getWorkerList; notifyTaskCompleted parses
 * the "worker_list" array from the reply's data into WorkersOfShopData entries and refreshes the
 * adapter. The title bar's add action opens AddWorkerActivity, and because loading happens in
 * onResume the list is fetched again on return from it or from the editor.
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
import com.dravirix.neirushop.adapter.WorkerShopListDataAdapter;
import com.dravirix.neirushop.api.model.WorkersOfShopData;
import com.dravirix.neirushop.util.ExtJsonForm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类： 查看技师/添加技师
 */
public class WorkerListActivity extends BaseActivity{
	private ListView listview_workers_show;
	/**
	 * The adapter holds this same list, so entries are added and cleared in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<WorkersOfShopData> workers_list;
	private WorkerShopListDataAdapter workers_adapter;
	private ExtJsonForm workers_data;
	
	private static final String TAG = WorkerListActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_list);
		
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setTitle("查看技师");
		getTitleActionBar().setRightTvCkick(R.string.add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkerListActivity.this,AddWorkerActivity.class);
				startActivity(intent);
			}
		});
		workers_list = new ArrayList<WorkersOfShopData>();
		workers_adapter = new WorkerShopListDataAdapter(workers_list, this);
		listview_workers_show = (ListView)findViewById(R.id.listview_workers_show);
		listview_workers_show.setAdapter(workers_adapter);
		listview_workers_show.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WorkerListActivity.this,ChangeWorkerInfoActivity.class);
				Bundle bundle = new Bundle();
				// The editor receives the row's worker_id and worker_name as Bundle extras.
				bundle.putString("worker_id", workers_list.get(position).getWorker_id());
				bundle.putString("worker_name", workers_list.get(position).getWorker_name());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	protected int runTask(int id) {
		int ret;
		switch(id){
		case 1:
			try{
				workers_data = NeiruApplication.workerService.getWorkerList(this);
				ret = 1;
			}catch(Exception e){
				e.printStackTrace();
				ret = -1;
			}
			break;
			default:
				ret = super.runTask(id);
		}
		return ret;
	}

	protected void notifyTaskCompleted(int id) {
		switch(id){
		case 1:
			// An unsuccessful reply shows nothing; a JSON error keeps the entries parsed so far.
			if(workers_data.isSuccess()){
				JSONArray jarray;
				try {
					Gson gson = new Gson();
					JSONObject jobject = new JSONObject(workers_data.getData());
					jarray = jobject.getJSONArray("worker_list");
					for(int i=0 ; i < jarray.length() ; i++){
						WorkersOfShopData data = gson.fromJson(jarray.getJSONObject(i).toString(),WorkersOfShopData.class);
						workers_list.add(data);
					}
					workers_adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:break;
		}
		super.notifyTaskCompleted(id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before each fetch is needed because notifyTaskCompleted appends, so repeated
		// resumes would otherwise list workers twice.
		workers_list.clear();
		workers_adapter.notifyDataSetChanged();
		startTask(1, R.string.loading);
	}
}
