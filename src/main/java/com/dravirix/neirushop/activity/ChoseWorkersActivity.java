/*
 * Lets the user pick workers from a list fetched in the background, then returns the picks as JSON
 * to the caller. The caller passes a "flag" and a JSON array of already-picked workers under
 * "worker_chose". That array seeds map_worker, keyed by worker id, and the adapter is handed the
 * same map. Task 1 loads the full list, and each tap adds a row to the map or removes it, flipping
 * its is_changed mark. With flag 0 the OK button returns the map at once; with flag 1 it first
 * runs task 2, which posts the changed rows for product_id.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.WorkerListDataAdapter;
import com.dravirix.neirushop.api.model.WorkerListData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseWorkersActivity extends BaseActivity{
    
    private ListView listview_workers_forchose;
    private int offset=0;
    private boolean is_refresh = false;
    private WorkerListDataAdapter adapter;
    /**
     * worker_data holds the task 1 response and relative_data the task 2 response; runTask writes
     * each one and notifyTaskCompleted reads it.
     */
    private  ExtJsonForm worker_data,relative_data;
    private Button button_OK_choseworker;
    /**
     * Picked workers keyed by worker id; if the incoming JSON repeats an id, the last entry wins.
     * The adapter gets this same map object, so the click handler and the OK button both work on
     * one set of picks.
     */
    private Map<String, WorkerListData>  map_worker = new HashMap<>();
    private String product_id;
    /**
     * 0 returns the picks directly; 1 also saves them against product_id on the server; any other
     * value makes OK do nothing.
     */
    private int flag;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_workers);
        getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
      });
        getTitleActionBar().setTitle("选择技师");
        
        Bundle bundle = getIntent().getExtras();
        flag= bundle.getInt("flag");

        try {
            // If "worker_chose" is not a valid JSON array, the exception is only printed and the
            // screen starts with the entries parsed so far.
            JSONArray jarray = new JSONArray(bundle.getString("worker_chose"));
            for (int i = 0; i < jarray.length(); i++) {
                WorkerListData data = new Gson().fromJson(jarray.getJSONObject(i).toString(), WorkerListData.class);
                map_worker.put(data.getWorker_id(), data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // product_id is read only in flag 1 mode, where task 2 sends it with every changed row.
        if(flag==1){
            product_id=bundle.getString("product_id");
        }
        
        adapter = new WorkerListDataAdapter(this);
        // Starts empty; task 1 appends the fetched workers once the response arrives.
        adapter.workerlist_total = new ArrayList<WorkerListData>();
        adapter.map_worker = map_worker;
        
        listview_workers_forchose = (ListView)findViewById(R.id.listview_workers_forchose);
        listview_workers_forchose.setAdapter(adapter);
        listview_workers_forchose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggle: a picked row is removed and marked "DELETED", an unpicked one is added
                // and marked "OK"; the check image on the tapped row view is shown or hidden
                // directly.
                if (adapter.map_worker.containsKey(adapter.workerlist_total.get(position).getWorker_id())) {
                    adapter.map_worker.remove(adapter.workerlist_total.get(position).getWorker_id());
                    adapter.workerlist_total.get(position).status = "DELETED";
                    view.findViewById(R.id.imageview_ischosed_worker).setVisibility(View.INVISIBLE);
                } else {
                    adapter.map_worker.put(adapter.workerlist_total.get(position).getWorker_id(), adapter.workerlist_total.get(position));
                    view.findViewById(R.id.imageview_ischosed_worker).setVisibility(View.VISIBLE);
                    adapter.workerlist_total.get(position).status = "OK";
                }
                // is_changed flips on every tap, so an even number of taps undoes it. Example: tap
                // once gives true and the row is sent; tap again gives false and task 2 leaves it
                // out.
                adapter.workerlist_total.get(position).is_changed = !adapter.workerlist_total.get(position).is_changed;
            }
        });
        
       button_OK_choseworker= (Button) findViewById(R.id.button_OK_choseworker);
       button_OK_choseworker.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if(flag==0){
                    Intent intent=new Intent();
                    // Gson writes the map as a JSON object keyed by worker id, not as an array
                    // like the incoming extra.
                    String s= new Gson().toJson(adapter.map_worker);
                    intent.putExtra("worker_chose",s);
                    ChoseWorkersActivity.this.setResult(Activity.RESULT_OK, intent);
                    ChoseWorkersActivity.this.finish();
                }else if(flag==1){
                    // In this mode the result is set only in notifyTaskCompleted, after task 2
                    // reports success.
                    startTask(2, R.string.loading);
                }
                
            }
        });
        
        // Fetches the worker list; the list view stays empty until notifyTaskCompleted adds the
        // rows.
        startTask(1, R.string.loading);
    }
    
    /**
     * Handles task ids 1 and 2 and passes any other id to BaseActivity; a thrown exception turns
     * the id into -1, which neither branch of notifyTaskCompleted handles.
     */
    @Override
    protected int runTask(int taskId) {

        if (taskId == 1) {
            try {
                worker_data = NeiruApplication.workerService.getWorkerList(this);
                taskId = 1;
            } catch (Exception e) {
                e.printStackTrace();
                taskId = -1;
            }
        } else if (taskId == 2) {
            try {
                JSONArray jarray = new JSONArray();
                // One entry per row whose is_changed is true, carrying product_id, worker_id and
                // the row's "OK" or "DELETED" status; if nothing changed, an empty array is still
                // posted.
                for (int i = 0; i < adapter.workerlist_total.size(); i++) {
                    if (adapter.workerlist_total.get(i).is_changed) {
                        JSONObject jobject = new JSONObject();
                        jobject.put("product_id", product_id);
                        jobject.put("worker_id", adapter.workerlist_total.get(i).getWorker_id());
                        jobject.put("status", adapter.workerlist_total.get(i).status);
                        jarray.put(jobject);
                    }
                }
                // Request body has the shape {"worker_product_list":[...]}.
                JSONObject main = new JSONObject().put("worker_product_list", jarray);
                relative_data = NeiruApplication.shopService.relativeProductWorker(this, main.toString());
                taskId = 2;
            } catch (Exception e) {
                e.printStackTrace();
                taskId = -1;
            }
        } else {
            taskId = super.runTask(taskId);
        }
        return taskId;
    }
    
    @Override
    protected void notifyTaskCompleted(int taskId) {
        // Parses the "worker_list" array from the response data and appends each worker as a row;
        // a parse error only prints the trace.
        if (taskId == 1 && worker_data.isSuccess()) {
            try {
                Gson gson = new Gson();
                JSONObject jobject = new JSONObject(worker_data.getData());
                JSONArray  jarray =jobject.getJSONArray("worker_list");
                
                for (int i = 0; i < jarray.length(); i++) {
                    WorkerListData data = gson.fromJson(jarray.getJSONObject(i).toString(), WorkerListData.class);
                    adapter.workerlist_total.add(data);
                }
             adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(taskId == 2){
            // On success the map is returned as in flag 0 mode and the screen closes; on failure a
            // toast is shown and the screen stays open, so OK can be pressed again.
            if (relative_data.isSuccess()) {
                ToastUtil.showToast(this, "修改成功");
                Intent intent=new Intent();
                String s= new Gson().toJson(adapter.map_worker);
                intent.putExtra("worker_chose",s);
                ChoseWorkersActivity.this.setResult(Activity.RESULT_OK, intent);
                ChoseWorkersActivity.this.finish();
            } else {
                ToastUtil.showToast(this, "修改失败");
            }
        }
        super.notifyTaskCompleted(taskId);
    }

    

}
