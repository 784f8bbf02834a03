/*
 * Shows a worker's time slots for one of the next seven days and lets the worker lock or unlock
 * free slots, open booked orders, and change the shift for the chosen day. Each day button sets
 * the shared date field and starts task 3, which loads that day's slots into list_times. A slot
 * click starts task 4 to toggle its lock, and a shift button asks for confirmation before starting
 * task 1, which reloads the slots through task 3 on success. runTask makes each service call and
 * stores the reply in a field, and notifyTaskCompleted reads that field for the same task id.
 */
package com.dravirix.neirushop.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.SetGridviewAbsoluteHight;
import com.dravirix.neirushop.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerOpeatorFragment extends BaseFragment{

	private GridView gridview_avaliabletime_worker;
	private LinearLayout linear_days_worker;
	private ExtJsonForm times;
	private WorkerAvaliabletimeAdapter time_adapter;
	private List<TimeItemData> list_times;
	/**
	 * Seven day labels; index i is i days after today, and index 0 is clicked at the end of
	 * onCreateView.
	 */
	private TextView[] textview_days=new TextView[7];
	private String date;
	private ExtJsonForm locktime_data;
	/**
	 * Reused for every lock request: the click handler overwrites time and type, and task 4
	 * overwrites date just before sending.
	 */
	private JSONObject json_locktime=new JSONObject();
	/**
	 * Grid index of the last slot clicked, read when task 4 completes to flip that slot's status.
	 */
	private int position_clicked;
	private LinearLayout ln_worker_scheldue;
	private String current_worker_id;
	/**
	 * Stays null until a shift button is clicked; task 1 sends whatever value it holds.
	 */
	private String project_schedule_id;
	private ExtJsonForm set_schedule=new ExtJsonForm();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The worker id comes from the "customer_id" preference and is sent with all three
		// requests.
		current_worker_id=PreferencesUtil.getStringValues(getActivity(), "customer_id");
		list_times=new ArrayList<TimeItemData>();
		date=(String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime());
		time_adapter=new WorkerAvaliabletimeAdapter(list_times, getActivity());
		time_adapter.date=date;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_worker_opeator, null);
		getTitleActionBar(view).setTitle("状态");
		gridview_avaliabletime_worker=(GridView) view.findViewById(R.id.gridview_avaliabletime_worker);//有效时间
		gridview_avaliabletime_worker.setAdapter(time_adapter);//选定一天后的列表
		linear_days_worker=(LinearLayout) view.findViewById(R.id.linear_days_worker);//7天日期的选择
		for(int i=0; i<7; i++){
			final int index=i;//代表今天之后的天数
			// Takes children 0, 2, 4 … 12, so the layout needs at least 13 children with the day
			// labels at even positions.
			textview_days[i]=(TextView) linear_days_worker.getChildAt(i*2);//7天的数字
			// Adds index whole days in milliseconds; for index 6 that is 518,400,000, which still
			// fits in an int.
			textview_days[i].setText(DateFormat.format("MM-dd", System.currentTimeMillis()+index*24*60*60*1000));//查询的日期
			textview_days[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The date is recomputed from the clock at click time, not kept from when the
					// label was built.
					date=(String) DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()+index*24*60*60*1000);
					time_adapter.date=date;
					// Loads the slots for the new date; the adapter got the same date just above.
					startTask(3, R.string.loading);
					// Resets all seven labels to gray before the clicked one is marked red, so
					// only one looks selected.
					for(int j=0; j<7; j++){
						textview_days[j].setBackgroundResource(R.drawable.shape_circle_gray);
						textview_days[j].setTextColor(Color.BLACK);
					}
					textview_days[index].setBackgroundResource(R.drawable.shape_circle_red);
					textview_days[index].setTextColor(getResources().getColor(R.color.common_title_bar_bg));
				}
			});
		}
		ln_worker_scheldue=(LinearLayout) view.findViewById(R.id.ln_worker_scheldue);//动态添加班次信息按钮

		if(NeiruApplication.shopscheduledata!=null&&NeiruApplication.shopscheduledata.size()>0){
			ln_worker_scheldue.removeAllViews();
			// There are n shift buttons plus one rest button, each with 5px left and right
			// margins. With a 1080px screen and 3 shifts: (1080 − 4×10) / 4 = 260px each.
			int w=(getResources().getDisplayMetrics().widthPixels - (NeiruApplication.shopscheduledata.size()+1) *10)/(NeiruApplication.shopscheduledata.size()+1);
			for(int i=0;i<NeiruApplication.shopscheduledata.size();i++){
				final TextView tv = new TextView(getActivity());
				tv.setGravity(Gravity.CENTER);
				tv.setText(NeiruApplication.shopscheduledata.get(i).getProject_schedule_name());
				tv.setBackgroundResource(R.drawable.shape_button_stroke);
				tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
				tv.setTextSize(18.0f);
				tv.setPadding(5, 5, 5, 5);
				tv.setWidth(w);
				// The tag holds the shift id, which the click handler parses back into an int.
				tv.setTag(NeiruApplication.shopscheduledata.get(i).getProject_schedule_id());
				ln_worker_scheldue.addView(tv);
				// getLayoutParams returns the LinearLayout params only after addView, which is why
				// the view is added first.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv.getLayoutParams();
				params.setMargins(5, 5, 5, 5);//分别代表left top right bottom的边距
				tv.setLayoutParams(params);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tags 0 to 4 are copied into project_schedule_id. Any other number leaves
						// the earlier value, and a non-numeric tag throws NumberFormatException.
						switch(Integer.parseInt(tv.getTag().toString().trim())){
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
						//弹框是否确定更改班次信息
						showDialog();

					}
				});
			}
			// The rest button has tag "0", so confirming it sends shift id 0.
			final TextView tv = new TextView(getActivity());
			tv.setGravity(Gravity.CENTER);
			tv.setText("休息");
			tv.setBackgroundResource(R.drawable.shape_button_stroke);
			tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
			tv.setTextSize(18.0f);
			tv.setPadding(5, 5, 5, 5);
			tv.setWidth(w);
			tv.setTag("0");
			ln_worker_scheldue.addView(tv);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tv.getLayoutParams();
			params.setMargins(5, 5, 5, 5);//分别代表left top right bottom的边距
			tv.setLayoutParams(params);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(Integer.parseInt(tv.getTag().toString().trim())){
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
			// With no shifts loaded, no shift buttons are built, but the day buttons still work.
			ToastUtil.showToast(getActivity(), "请先设置班次信息");
		}

		// Runs the day 0 listener, which highlights today and starts task 3.
		textview_days[0].performClick();//初始默认选择当天的时间
		return view;
	}

	@Override
	protected int runTask(int taskId) {
		// -1 when the request failed, so no completion handling runs
		int result=-1;
		switch(taskId){
			case 1:
				try {
					// Builds {"schedule":[{"date":…, "project_schedule_id":…}]} with one entry for
					// the selected date.
					JSONObject jobject=new JSONObject();
					JSONArray jarray=new JSONArray();
					JSONObject jitem=new JSONObject();
					jitem.put("date",date);
					jitem.put("project_schedule_id",project_schedule_id);
					jarray.put(jitem);
					jobject.put("schedule",jarray);
					set_schedule=NeiruApplication.workerService.setWorkerSchedule(getActivity(), current_worker_id,jobject.toString());
					result=1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					times=NeiruApplication.workerService.getWorkerAvaliableTime(getActivity(), current_worker_id,date);
					result=3;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					// Sets date here so the lock applies to the day selected now, not the day of
					// an earlier click.
					json_locktime.put("date", date);
					locktime_data=NeiruApplication.workerService.workerLockTime(getActivity(), current_worker_id, json_locktime.toString());
					result=4;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				result=super.runTask(taskId);
				break;
		}
		return result;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		switch(taskId){
			case 1:
				// After a successful change, task 3 reloads the slots. An empty server message is
				// replaced by a fixed success text.
				if(set_schedule.isSuccess()){
					startTask(3, R.string.loading);
					if(set_schedule.getMsg().equals("")){
						ToastUtil.showToast(getActivity(), "修改成功!");
					}else{
						ToastUtil.showToast(getActivity(),set_schedule.getMsg());
					}
				}
				break;
			case 3:
				if(times.isSuccess()){
					Gson gson=new Gson();
					try {
						// Clears the list first so the slots of a previously viewed day are not
						// mixed in.
						list_times.clear();
						JSONArray jarray=new JSONObject(times.getData()).getJSONArray("schedule");//数组
						for(int i=0; i<jarray.length(); i++){
							//将json转化成object对象
							TimeItemData data=gson.fromJson(jarray.getJSONObject(i).toString(), TimeItemData.class);
							list_times.add(data);
						}
						time_adapter.notifyDataSetChanged();
						SetGridviewAbsoluteHight.setGridViewHeightBasedOnChildren(gridview_avaliabletime_worker, 4);
						// The listener is set again on each load and reads the adapter at click
						// time, so it always sees the current list.
						gridview_avaliabletime_worker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								try {
									json_locktime.put("time", ((TimeItemData)time_adapter.getItem(position)).getTime());
									position_clicked=position;
									// An INIT slot asks for LOCKED, a LOCKED slot asks for INIT,
									// and a BOOKED slot opens its order. Any other status does
									// nothing.
									if(((TimeItemData)time_adapter.getItem(position)).getStatus().equals("INIT")){//初始化
										json_locktime.put("type", "LOCKED");
										startTask(4, R.string.loading);
									}else if(((TimeItemData)time_adapter.getItem(position)).getStatus().equals("LOCKED")){//锁定
										json_locktime.put("type", "INIT");
										startTask(4, R.string.loading);
									}else if(((TimeItemData)time_adapter.getItem(position)).getStatus().equals("BOOKED")){//订单
										Intent intent=new Intent(getActivity(), OrderDetailActivity.class);
										intent.putExtra("orderId", ((TimeItemData)time_adapter.getItem(position)).getOrder_id());
										startActivity(intent);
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
				if(locktime_data.isSuccess()){
					// The local status is flipped only after the server confirms, so the grid
					// updates without a reload. This relies on the list not being reloaded since
					// the click.
					if(((TimeItemData)time_adapter.getItem(position_clicked)).getStatus().equals("INIT")){//初始化
						list_times.get(position_clicked).setStatus("LOCKED");
					}else if(((TimeItemData)time_adapter.getItem(position_clicked)).getStatus().equals("LOCKED")){//锁定
						list_times.get(position_clicked).setStatus("INIT");
					}
					time_adapter.notifyDataSetChanged();
				}else{
					ToastUtil.showToast(getActivity(), "数据错误");
				}
				break;
		}
		// The base handler runs for every task id, including ids this switch handles.
		super.notifyTaskCompleted(taskId);
	}
	/**
	 * Only the left confirm button starts task 1; cancel just closes the dialog.
	 */
	private void showDialog(){
		DialogUtils.showDialog(getActivity(), "确定更改排班？",
				"", "确认", "取消", true, new DialogUtils.OnClickLeftListener() {
					@Override
					public void onClick() {
						startTask(1, R.string.loading);
					}
				}, new DialogUtils.OnClickRightListener() {
					@Override
					public void onClick() {
					}
				});
	}
}
