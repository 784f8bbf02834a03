/*
 * Shows a shop's worker schedule screen with two tabs: a per-worker grid of time slots for one of
 * the next seven days, and a per-hour list of which workers are busy, free, resting or still to be
 * scheduled. Each task number is shared by runTask and notifyTaskCompleted: runTask stores a
 * server result in a field, and the matching case in notifyTaskCompleted reads that field and
 * updates the views. The shared fields date, current_worker_id, current_date_index,
 * position_clicked, json_locktime and project_schedule_id carry the user's last choices from click
 * handlers into those tasks. Loading runs from the worker list (task 1) to the first worker's
 * slots (task 3); slot taps lock or unlock (task 4), shift buttons built in onResume set a
 * schedule after a confirm dialog (task 2), and the status tab loads task 7.
 */
package com.dravirix.neirushop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.OrderDetailActivity;
import com.dravirix.neirushop.adapter.WorkerAvaliabletimeAdapter;
import com.dravirix.neirushop.api.model.TimeItemData;
import com.dravirix.neirushop.api.model.WorkerSimpleData;
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.SetGridviewAbsoluteHight;
import com.dravirix.neirushop.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment{

	/**
	 * Backing list handed to time_adapter; task 3 clears and refills it in place, so the adapter
	 * sees new slots after notifyDataSetChanged.
	 */
	private List<TimeItemData> list_times;
	private WorkerAvaliabletimeAdapter time_adapter;
	
	private GridView gridview_avaliabletime_mainheader;
	private LinearLayout linear_days_mainheader;
	private LinearLayout linear_workers_mainheader;
	private LinearLayout linear_time;
	private LinearLayout linear_noschedule;
	private LinearLayout linear_worker_schedule;
	private LinearLayout linear_worker_status;
	
	/**
	 * Seven day labels; index i stands for today plus i days, and that index is what
	 * current_date_index stores.
	 */
	private TextView[] textview_days;
	private TextView[] textview_workers;
	private TextView header_tab1;
	private TextView header_tab2;
	private TextView header_tab1_underline;
	private TextView header_tab2_underline;
	
	/**
	 * One entry per worker from task 1, in server order; each entry remembers the day last viewed
	 * for that worker through setCurrent_date.
	 */
	private List<WorkerSimpleData> list_workers;
	private ExtJsonForm workers;
	private ExtJsonForm times;//排版时间

	private ExtJsonForm locktime_data;
	private ExtJsonForm set_schedule =new ExtJsonForm();//修改排班
	
	/**
	 * Worker id sent with tasks 2, 3 and 4; it stays empty until addworkers picks the first
	 * worker.
	 */
	private String current_worker_id="";
	private int current_date_index=0;
	private int current_worker_index=0;
	/**
	 * Selected day as yyyy-MM-dd, sent with tasks 2, 3 and 4 and copied into time_adapter.date
	 * whenever it changes.
	 */
	public String date;
	
	/**
	 * Reused for every lock request: the slot tap writes "time" and "type", task 4 adds "date",
	 * and each write overwrites the previous value of that key.
	 */
	private JSONObject json_locktime=new JSONObject();
	
	private LinearLayout linear_busy_workerstatus;
	private LinearLayout linear_init_workerstatus;
	private LinearLayout linear_rest_workerstatus;
	private LinearLayout linear_toset_workerstatus;
	
	private List<String> list_busy=new ArrayList<String>();
	private List<String> list_init=new ArrayList<String>();
	private List<String> list_rest=new ArrayList<String>();
	private List<String> list_toset=new ArrayList<String>();
	
	//按时间划分
	private Map<String,List<List<String>>> map_worker_status=new HashMap<String,List<List<String>>>(); 
	
	private ExtJsonForm worker_status_data;//美甲师状态
	public boolean is_createview=false;
	int oldId = -1;
	public static final String MESSAGE_RECEIVED_ACTION = "com.dravirix.neirushop.MESSAGE_RECEIVED_ACTION";
	private LinearLayout ln_shop_scheldue;
	/**
	 * Grid position of the last tapped slot; task 4's result flips the status of this position.
	 */
	private int position_clicked;
	/**
	 * Shift id chosen by a button from onResume and sent by task 2.
	 */
	private String project_schedule_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main,container, false);
		getTitleActionBar(view).setTitle(R.string.home_title);
		// Seven labels, matching the seven children picked by the loop below.
		textview_days=new TextView[7];
		list_workers=new ArrayList<WorkerSimpleData>();
		date=(String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime());
		list_times=new ArrayList<TimeItemData>();
		time_adapter = new WorkerAvaliabletimeAdapter(list_times,  
				getActivity());
		time_adapter.date=date;
		
		header_tab1=(TextView) view.findViewById(R.id.header_tab1);
		header_tab2=(TextView) view.findViewById(R.id.header_tab2);
		header_tab1_underline=(TextView) view.findViewById(R.id.header_tab1_underline);
		header_tab2_underline=(TextView) view.findViewById(R.id.header_tab2_underline);
		linear_worker_schedule=(LinearLayout) view.findViewById(R.id.linear_worker_schedule);
		linear_worker_status=(LinearLayout) view.findViewById(R.id.linear_working_status);
		// Shows the schedule panel and re-clicks the selected day so the slot grid is reloaded for
		// the current worker and date.
		header_tab1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				header_tab1.setTextColor(0xFFFF3779);
				header_tab2.setTextColor(0x99000000);
				
				header_tab1_underline.setBackgroundColor(0xFFFF3779);
				header_tab2_underline.setBackgroundColor(0xFFFFFFFF);
				
				linear_worker_schedule.setVisibility(View.VISIBLE);
				linear_worker_status.setVisibility(View.GONE);
				textview_days[current_date_index].performClick();
			}
		});
		// Shows the status panel and reloads worker status through task 7 on every tap.
		header_tab2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				header_tab1.setTextColor(0x99000000);
				header_tab2.setTextColor(0xFFFF3779);
				
				header_tab1_underline.setBackgroundColor(0xFFFFFFFF);
				header_tab2_underline.setBackgroundColor(0xFFFF3779);
				
				linear_worker_schedule.setVisibility(View.GONE);
				linear_worker_status.setVisibility(View.VISIBLE);
				
				
				startTask(7, R.string.loading);
			}
		});
		
		
		linear_time=(LinearLayout) view.findViewById(R.id.linear_time);
		linear_init_workerstatus=(LinearLayout) view.findViewById(R.id.linear_init_workerstatus);
		linear_busy_workerstatus=(LinearLayout) view.findViewById(R.id.linear_busy_workerstatus);
		linear_rest_workerstatus=(LinearLayout) view.findViewById(R.id.linear_rest_workerstatus);
		linear_toset_workerstatus=(LinearLayout) view.findViewById(R.id.linear_toset_workerstatus);
		linear_noschedule=(LinearLayout) view.findViewById(R.id.linear_noschedule);
		
		linear_workers_mainheader=(LinearLayout) view.findViewById(R.id.linear_workers_mainheader);
		linear_days_mainheader=(LinearLayout) view.findViewById(R.id.linear_days_mainheader);
		// Day labels sit at every second child of the header, so label i is child 2i (label 3 is
		// child 6). The text is now plus i times 86400000 ms.
		for(int i=0;i<7;i++){
			final int index=i;
			textview_days[i]=(TextView) linear_days_mainheader.getChildAt(i*2);
			textview_days[i].setText(DateFormat.format("MM-dd", System.currentTimeMillis()+ 86400000*i));
			textview_days[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The date is recomputed from the clock at tap time rather than read from the
					// label text.
					date=(String) DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() + index
							* 86400000);
					time_adapter.date=date;
					current_date_index=index;
					// Until workers have loaded there is no worker to attach the date to, so the
					// tap neither loads nor changes the highlight.
					if(list_workers.size()!=0){
						
						// Storing the day on the shown worker lets addworkers restore it when the
						// user switches back to this worker.
						list_workers.get(current_worker_index).setCurrent_date(date);
						startTask(3, R.string.loading);
						for(int j=0;j<7;j++){
							textview_days[j].setBackgroundResource(R.drawable.shape_circle_gray);
							textview_days[j].setTextColor(0xff000000);
						}
						textview_days[index].setBackgroundResource(R.drawable.shape_circle_red);
						textview_days[index].setTextColor(getResources().getColor(R.color.common_title_bar_bg));
					}
				}
			});
		}
		
		gridview_avaliabletime_mainheader=(GridView) view.findViewById(R.id.gridview_avaliabletime_mainheader);
		gridview_avaliabletime_mainheader.setAdapter(time_adapter);
		ln_shop_scheldue=(LinearLayout) view.findViewById(R.id.ln_shop_scheldue);
		// Starts the worker list load; the tab2 click below also starts the status load and hides
		// the schedule panel, so the screen opens on the status tab.
		startTask(1, R.string.loading);
		is_createview=true;
		
		//获取美甲师状态
		header_tab2.performClick();
		return view;
	}
	
	@Override
	protected int runTask(int taskType) {
		switch(taskType){
		case 1:
			try {
				workers=NeiruApplication.workerService.getWorkerNameList(getActivity());
				return 1;
			} catch (Exception e) {
					e.printStackTrace();
			}
			break;
			
		// Request body has the form {"schedule":[{"date":date,"project_schedule_id":id}]} for
		// current_worker_id.
		case 2:
			try {
				JSONObject jobject = new JSONObject();
				JSONArray jarray = new JSONArray();
				JSONObject schedule_entry = new JSONObject();
				schedule_entry.put("date", date);
				schedule_entry.put("project_schedule_id", project_schedule_id);
				jarray.put(schedule_entry);
				jobject.put("schedule", jarray);
				set_schedule=NeiruApplication.workerService.setWorkerSchedule(getActivity(),current_worker_id, jobject.toString());
				
				return 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 3:
			try {
				times=NeiruApplication.workerService.getWorkerAvaliableTime(getActivity(),current_worker_id, date);
				return 3;
			} catch (Exception e) {
				 e.printStackTrace();
			}
			break;
		//同步锁时间
		case 4:
			// Only "date" is added here; "time" and "type" were already put into json_locktime by
			// the slot tap.
			try {
				json_locktime.put("date", date);
				locktime_data=NeiruApplication.workerService.workerLockTime(getActivity(), current_worker_id, json_locktime.toString());
				return 4;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case 7:
			try {
				worker_status_data=NeiruApplication.workerService.getWorkerStatus(getActivity());
				return 7;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			return super.runTask(taskType);
		}
		
		return -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void notifyTaskCompleted(int taskType) {
		switch(taskType){
		// Each worker in worker_list is decoded with Gson and starts on the currently selected
		// date. Entries are appended to list_workers without clearing it first.
		case 1:
			if(workers.isSuccess()){
				Gson gson=new Gson();
				try {
					JSONObject jobject=new JSONObject(workers.getData());
					JSONArray jarray=jobject.getJSONArray("worker_list");
					for(int i=0;i<jarray.length();i++){
						WorkerSimpleData worker_data=gson.fromJson(jarray.getJSONObject(i).toString(),WorkerSimpleData.class);
						worker_data.setCurrent_date(date);
						list_workers.add(worker_data);
					}
					addworkers();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "数据错误");
				}
			}
			break;
			
		case 2:
			// On success the selected day is re-clicked, which starts task 3 and redraws the grid.
			// An empty server message gets the default toast text, otherwise the server message is
			// shown.
			if(set_schedule.isSuccess()){
				textview_days[current_date_index].performClick();
				if(set_schedule.getMsg().equals("")){
					ToastUtil.showToast(getActivity(), "修改成功!");
				}else{
					ToastUtil.showToast(getActivity(), set_schedule.getMsg());
				}
			}
			break;
			
		case 3:
			if(times.isSuccess()){
				Gson gson=new Gson();
			
				try {
					// Clearing first keeps slots from a previous worker or day out of the grid.
					list_times.clear();
					JSONObject jobject=new JSONObject(times.getData());
					JSONArray jarray=jobject.getJSONArray("schedule");
					for(int i=0;i<jarray.length();i++){
						TimeItemData time_data=gson.fromJson(jarray.getJSONObject(i).toString(), TimeItemData.class);
						list_times.add(time_data);
					}
					time_adapter.notifyDataSetChanged();
					// The grid's height is set from its children after the data changes, using the
					// helper with 4 as its argument.
					SetGridviewAbsoluteHight.setGridViewHeightBasedOnChildren(gridview_avaliabletime_mainheader, 4);
					// The listener is set again on every load and reads items from the adapter at
					// tap time, so it always sees the current slots.
					gridview_avaliabletime_mainheader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							try {
								// "time" is written before the status check, so a BOOKED or other
								// tap also changes it even though no lock request follows.
								json_locktime.put("time", ((TimeItemData)time_adapter.getItem(position)).getTime());
								position_clicked=position;
								// INIT asks for LOCKED, LOCKED asks for INIT, BOOKED opens the
								// order detail with the slot's order id; any other status does
								// nothing.
								if(((TimeItemData)time_adapter.getItem(position)).getStatus().equals("INIT")){
									json_locktime.put("type", "LOCKED");
									startTask(4, R.string.loading);
								}else if(((TimeItemData)time_adapter.getItem(position)).getStatus().equals("LOCKED")){
									json_locktime.put("type", "INIT");
									startTask(4, R.string.loading);
								}else if(((TimeItemData)time_adapter.getItem(position)).getStatus().equals("BOOKED")){
									Intent intent_orderdetail=new Intent(getActivity(), OrderDetailActivity.class);
									intent_orderdetail.putExtra("orderId", ((TimeItemData)time_adapter.getItem(position)).getOrder_id());
									startActivity(intent_orderdetail);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "数据错误");
				}
			}
			
			break;
			
		case 4:
			if(locktime_data.isSuccess()){//如果成功
				// The local status is flipped without reloading. Status is read from the adapter
				// item and written to list_times at the same position, which works because the
				// adapter was built on list_times.
				if(((TimeItemData)time_adapter.getItem(position_clicked)).getStatus().equals("INIT")){
						list_times.get(position_clicked).setStatus("LOCKED");
				}else if(((TimeItemData)time_adapter.getItem(position_clicked)).getStatus().equals("LOCKED")){
					list_times.get(position_clicked).setStatus("INIT");
				}
				time_adapter.notifyDataSetChanged();
			}else{//失败
				ToastUtil.showToast(getActivity(), "数据错误");
			}
			break;
			
		case 7:
			if(worker_status_data.isSuccess()){
				try {
					// For each hour key, the worker_name values of the BUSY, INIT, REST and TO_SET
					// arrays are collected. A missing array gives an empty list because
					// optJSONArray returns null for it.
					JSONObject jobject_schedule_list=new JSONObject(worker_status_data.getData()).getJSONObject("schedule_list2");//按时间分
					Iterator<String> ite=jobject_schedule_list.keys();
					List<List<String>> lists;
					List<String> list_b;
					List<String> list_i;
					List<String> list_r;
					List<String> list_t;
					while(ite.hasNext()){
						String key=ite.next();
						JSONObject jobject_time=jobject_schedule_list.getJSONObject(key);
						lists=new ArrayList<List<String>>();
						list_b=new ArrayList<String>();
						list_i=new ArrayList<String>();
						list_r=new ArrayList<String>();
						list_t=new ArrayList<String>();
						//服务中的美甲师
						JSONArray jarray_b=jobject_time.optJSONArray("BUSY");
						
						if(jarray_b!=null){
							for(int i=0;i<jarray_b.length();i++){
								String worker_name=jarray_b.getJSONObject(i).getString("worker_name");
								list_b.add(worker_name);
							}
						}
						//空闲的美甲师
						JSONArray jarray_i=jobject_time.optJSONArray("INIT");
						
						if(jarray_i!=null){
							for(int i=0;i<jarray_i.length();i++){
								String worker_name=jarray_i.getJSONObject(i).getString("worker_name");
								list_i.add(worker_name);
							}
						}
						//休息的美甲师
						JSONArray jarray_r=jobject_time.optJSONArray("REST");
						
						if(jarray_r!=null){
							for(int i=0;i<jarray_r.length();i++){
								String worker_name=jarray_r.getJSONObject(i).getString("worker_name");
								list_r.add(worker_name);
							}
						}
						//需要排班的美甲师
						JSONArray jarray_t=jobject_time.optJSONArray("TO_SET");
						
						if(jarray_t!=null){
							for(int i=0;i<jarray_t.length();i++){
								String worker_name=jarray_t.getJSONObject(i).getString("worker_name");
								list_t.add(worker_name);
							}
						}
						// This order fixes the indexes 0 to 3 that the hour click handler in
						// addTimes reads.
						lists.add(list_b);
						lists.add(list_i);
						lists.add(list_r);
						lists.add(list_t);
						// put replaces an hour already present; the map is not cleared, so hours
						// from earlier loads that are absent now stay in it.
						map_worker_status.put(key, lists);
					}
					// addTimes creates views with getActivity(), so it is skipped while the
					// fragment has no activity.
					if(getActivity()!=null)
						addTimes();
				
					
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "数据错误");
				}
			}
			break;	
		}
		// The base class is notified for every task type, including ones handled above.
		super.notifyTaskCompleted(taskType);
	}
	
	private void addworkers(){
		// worker_count is captured so that each click handler loops over exactly the labels created here.
		final int worker_count=list_workers.size();
		if(worker_count!=0){
			// The first worker becomes current and its slots load right away, matching the
			// highlight given to label 0 below.
			current_worker_id=list_workers.get(0).getWorker_id();
			startTask(3, R.string.loading);
			
			textview_workers=new TextView[worker_count];
			// The loop stops early once the fragment no longer has an activity, since each label
			// needs it as context.
			for(int i=0;(i<worker_count && getActivity()!=null);i++){
				final int index=i;
				final TextView tv=new TextView(getActivity());
				tv.setText(list_workers.get(i).getWorker_name());
				tv.setTextSize(20);
				tv.setPadding(15, 10, 15, 10);
				tv.setGravity(Gravity.CENTER);
				
				tv.setBackground(getResources().getDrawable(
						R.drawable.shape_button_pressed));
				
				// Adding at index i places the worker labels, in order, ahead of any children the
				// header layout already has.
				linear_workers_mainheader.addView(tv,i);
				LinearLayout.LayoutParams  params=(LinearLayout.LayoutParams) tv.getLayoutParams();
				if(worker_count<=3){
					
					// Each worker label is a third of the screen width in either branch.
					params.width=getResources().getDisplayMetrics().widthPixels/3;
				}else{
					params.width=getResources().getDisplayMetrics().widthPixels/3;
				}
				tv.setLayoutParams(params);
				
				textview_workers[i]=tv;
				
				if(i==0){
					tv.setBackground(getResources().getDrawable(
							R.drawable.shape_button));
					tv.setTextColor(0xFFFFFFFF);
				}
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						for(int j=0;j<worker_count;j++){
							textview_workers[j].setBackground(getResources().getDrawable(
									R.drawable.shape_button_pressed));
							
								textview_workers[j].setTextColor(0xFF000000);
						}
							tv.setBackground(getResources().getDrawable(
									R.drawable.shape_button));
							tv.setTextColor(0xFFFFFFFF);
							
								// Tapping the already-current worker only redraws the highlight;
								// another worker switches id, restores its remembered date,
								// reloads its slots and moves the day highlight.
								if(!list_workers.get(index).getWorker_id().equals(current_worker_id)){//不是当前美甲师
									
									current_worker_index=index;
									current_worker_id=list_workers.get(index).getWorker_id();
									// A remembered day that has passed since (the screen stayed
									// open past midnight) falls back to today.
									String today_date=(String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime());
									if(list_workers.get(index).getCurrent_date().compareTo(today_date)<0)
										list_workers.get(index).setCurrent_date(today_date);
									date=list_workers.get(index).getCurrent_date();
									time_adapter.date=date;
									
									startTask(3, R.string.loading);
									
									for(int j=0;j<7;j++){
										textview_days[j].setBackgroundResource(R.drawable.shape_circle_gray);
										textview_days[j].setTextColor(0xff000000);
									}
									// Both today and the stored date go through the same
									// yyyy-MM-dd formatter, so both times below are local
									// midnights.
									SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd"); 
									Calendar cal=null;									
									Date date;
									try {
										cal=Calendar.getInstance();
										// Today is formatted and parsed again to drop the time of
										// day before comparing.
										String today_text=(String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime());
										date = dateformat.parse(today_text); 
										cal.setTime(date);
										long today=cal.getTimeInMillis();
										
										date = dateformat.parse(list_workers.get(index).getCurrent_date()); 
										cal.setTime(date);
										long currentworker_today=cal.getTimeInMillis();
										// Dividing the gap between two local midnights by 86400000
										// gives whole days. For example, today 05-10 and a stored
										// date of 05-12 give 2, which is the index of the day
										// label to highlight and to re-click after a change.
										long result=(currentworker_today-today)/86400000L;
										current_date_index=(int) result;
										// The stored date of each worker only comes from the load
										// date or a tap on one of the seven day labels, and a past
										// one became today above, so the result here lines up with
										// the 0 to 6 label range.
										textview_days[(int) result].setBackgroundResource(R.drawable.shape_circle_red);
										textview_days[(int) result].setTextColor(getResources().getColor(R.color.common_title_bar_bg));
										
									} catch (ParseException e) {
										// If either date fails to parse, all day labels stay grey
										// and current_date_index keeps its previous value.
										e.printStackTrace();
									}
								}
							}
						});
					}
			}
		}
		
	private void addTimes(){
		// min starts at 24 and max at 0 so the first hour key replaces both. Keys are trimmed and
		// parsed as ints, so a non-numeric key throws NumberFormatException.
		Iterator<String> ite=map_worker_status.keySet().iterator();
		int min=24;
		int max=0;
		while(ite.hasNext()){
			int key=Integer.parseInt(ite.next().trim());
			min=Math.min(key, min);
			max=Math.max(key, max);
		}
		int current_h=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours before the current hour are skipped. With keys 9 to 21 at 14:xx, labels run 14:00
		// to 21:00; if the current hour is past max, no label is made.
		min=Math.max(min, current_h);
		linear_time.removeAllViews();
		for(int i=min;i<=max;i++){
			// The lookup key is the plain number text, so a hour stored as "09" in the map would
			// not match "9".
			final String key=i+"";
			final TextView tv=new TextView(getActivity());
			tv.setText(i+":00");
			tv.setTextSize(14);
			tv.setGravity(Gravity.CENTER);
			linear_time.addView(tv);
			LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
			// Each hour label takes a quarter of the screen width.
			params.width=getResources().getDisplayMetrics().widthPixels/4;
			tv.setLayoutParams(params);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// All four columns are emptied first so names from the previously tapped hour
					// do not stay.
					linear_busy_workerstatus.removeAllViews();
					linear_init_workerstatus.removeAllViews();
					linear_rest_workerstatus.removeAllViews();
					linear_toset_workerstatus.removeAllViews();
					List<List<String>> lists=map_worker_status.get(key);
					
					list_busy=lists.get(0);
					for(String name:list_busy){
						TextView tv=new TextView(getActivity());
						tv.setText(name);
						tv.setPadding(15, 2, 15, 2);
						tv.setTextSize(16);
						
						linear_busy_workerstatus.addView(tv);
					}
					
					list_init=lists.get(1);
					for(String name:list_init){
						TextView tv=new TextView(getActivity());
						tv.setText(name);
						tv.setPadding(15, 2, 15, 2);
						tv.setTextSize(16);		
						linear_init_workerstatus.addView(tv);
					}
					
					list_rest=lists.get(2);
					for(String name:list_rest){
						TextView tv=new TextView(getActivity());
						tv.setText(name);
						tv.setPadding(15, 2, 15, 2);
						tv.setTextSize(16);
												linear_rest_workerstatus.addView(tv);
					}
					
					list_toset=lists.get(3);
					// The no-schedule panel is shown only when this hour has workers still to be
					// scheduled.
					if(list_toset.size()>0){
						linear_noschedule.setVisibility(View.VISIBLE);
						for(String name:list_toset){
							TextView tv=new TextView(getActivity());
							tv.setText(name);
							tv.setPadding(15, 2, 15, 2);
							tv.setTextSize(16);
							linear_toset_workerstatus.addView(tv);
						}
					}
					
					// Every hour label loses its highlight before the tapped one gets it, so only
					// one stays highlighted.
					for(int i=0;i<linear_time.getChildCount();i++){
						linear_time.getChildAt(i).setBackground(null);
						((TextView)linear_time.getChildAt(i)).setTextColor(0xFF000000);
					}
					
					tv.setBackgroundResource(R.drawable.shape_circle_red);
					tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
				}
			});
		}
		// Selecting the first hour fills the status columns without a tap.
		if(linear_time.getChildCount()>0)
			linear_time.getChildAt(0).performClick();
	}

	/**
	 * @Description: 确认框
	 */

	private void showDialog() {
		// Confirming starts task 2 with the project_schedule_id set just before; cancelling does
		// nothing.
		DialogUtils.showDialog(getActivity(), "确定更改排班？", "", "确认", "取消",
				true, new DialogUtils.OnClickLeftListener() {
					@Override
					public void onClick() {
							startTask(2,
									R.string.loading);
						}
				}, new DialogUtils.OnClickRightListener() {
					@Override
					public void onClick() {
						
					}
				});
	}
	
	@Override
	public void onResume() {
		// Builds one button per shop shift plus a rest button each time the fragment resumes;
		// removeAllViews keeps them from piling up.
		if(NeiruApplication.shopscheduledata!=null && NeiruApplication.shopscheduledata.size()>0){
			ln_shop_scheldue.removeAllViews();
			// Screen width less 10 px per button, shared by count plus one buttons. For a 1080 px
			// screen and 3 shifts, (1080 - 40) / 4 gives 260 px each.
			int w=(getResources().getDisplayMetrics().widthPixels-(NeiruApplication.shopscheduledata.size()+1)*10)/(NeiruApplication.shopscheduledata.size()+1);
			for(int i=0;i<NeiruApplication.shopscheduledata.size();i++){
				final TextView tv=new TextView(getActivity());
				tv.setGravity(Gravity.CENTER);
				tv.setText(NeiruApplication.shopscheduledata.get(i).getProject_schedule_name());
				tv.setBackgroundResource(R.drawable.shape_button_stroke);
				tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
				tv.setTextSize(18);
				tv.setPadding(5, 5, 5, 5);
				tv.setWidth(w);
				// The tag carries the shift id that the click handler reads back.
				tv.setTag(NeiruApplication.shopscheduledata.get(i).getProject_schedule_id());
				ln_shop_scheldue.addView(tv);
				
				LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
				params.setMargins(5, 5, 5, 5);
				tv.setLayoutParams(params);
				tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tags 0 to 4 are copied to project_schedule_id as the same digit; any
						// other number leaves its previous value, and a non-numeric tag throws
						// NumberFormatException.
						switch (Integer.parseInt(tv.getTag().toString().trim())) {
						case 0:
							project_schedule_id="0";
							break;
						case 1:
							project_schedule_id="1";
							break;
						case 2:
							project_schedule_id="2";
							break;
						case 3:
							project_schedule_id="3";
							break;
						case 4:
							project_schedule_id="4";
							break;
						default:
							break;
						}
						showDialog();
					}
				});
			}
			TextView tv=new TextView(getActivity());
			tv.setGravity(Gravity.CENTER);
			tv.setText("休息");
			tv.setBackgroundResource(R.drawable.shape_button_stroke);
			tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
			tv.setTextSize(18);
			tv.setPadding(5, 5, 5, 5);
			tv.setWidth(w);
			// The rest button's tag "0" makes it send project_schedule_id "0".
			tv.setTag("0");
			ln_shop_scheldue.addView(tv);
			LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
			params.setMargins(5, 5, 5, 5);
			tv.setLayoutParams(params);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (Integer.parseInt(tv.getTag().toString().trim())) {
					case 0:
						project_schedule_id="0";
						break;
					case 1:
						project_schedule_id="1";
						break;
					case 2:
						project_schedule_id="2";
						break;
					case 3:
						project_schedule_id="3";
						break;
					case 4:
						project_schedule_id="4";
						break;
					default:
						break;
					}
					showDialog();
				}
			});
		}else{
			// With no shifts loaded, no buttons are built and only a toast is shown.
			ToastUtil.showToast(getActivity(), "请先设置班次信息");
		}
		// NeiruApplication.shopdata must be set by now; a has_worker value of "0" shows a toast.
		if(NeiruApplication.shopdata.getHas_worker().equals("0")){
			ToastUtil.showToast(getActivity(), "您还没有美甲师");
		}
	
		// The base onResume runs after the buttons are built.
		super.onResume();
	}
}
