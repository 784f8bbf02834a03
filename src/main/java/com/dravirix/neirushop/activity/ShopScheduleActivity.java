/*
 * Builds one editable row per project shift and saves the chosen hours as the shop schedule. Task
 * 1 fetches the project shifts into NeiruApplication.projectschelduedata and inflates a row for
 * each. It fills each row's start and end from the shop schedule entry with the same
 * project_schedule_id. Tapping a start or end field records it in current_focus_view and opens an
 * hour picker bounded by the opening hours, which writes its value back into that field. Saving
 * checks every row, then task 2 posts the rows that have both times set. On success the list
 * becomes NeiruApplication.shopscheduledata and the screen closes.
 */
package com.dravirix.neirushop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.NewProjectScheldueItem;
import com.dravirix.neirushop.api.model.Schedule;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the hours of each project shift and saves them as the shop schedule. Times are whole hours
 * between start_time and end_time, the shop's opening hours.
 */
public class ShopScheduleActivity extends BaseActivity{
	private LinearLayout ln_activity;
	/**
	 * Rows in the order built; each row's tag is its project_schedule_id, child 0 shows the name,
	 * child 1 the start hour and child 3 the end hour.
	 */
	private ArrayList<LinearLayout> ln_array = new ArrayList<LinearLayout>();
	/**
	 * The field the picker writes to, set by a row's click listener just before the popup opens.
	 */
	private TextView current_focus_view;
	private PopupWindow popupWindow;
	/**
	 * Defaults that onCreate always replaces with the opening hours.
	 */
	private int start_time = 0,end_time = 24;
	/**
	 * True only when the isFirst extra is true; a successful save then closes every tracked
	 * activity and opens MainActivity.
	 */
	private Boolean isFirst = false;
	private ExtJsonForm project_scheldue_data;
	private ExtJsonForm scheldue_setting_data;
	/**
	 * Filled by task 2 with each row sent, and published as the shop schedule once the save
	 * succeeds.
	 */
	private ArrayList<Schedule> current_shopscheldue = new ArrayList<Schedule>();
	
	public static final String TIME_START = "s";
	public static final String TIME_END = "e";
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_shop_schedule);
		getTitleActionBar().setTitle("排班设置");
		project_scheldue_data = new ExtJsonForm();
		
		// The shop's opening hours: strings from the shop centre, ints from ShopInfoFragment, and
		// the shop's own when PaibanActivity opens this with no extras.
		start_time = Integer.parseInt(String.valueOf(getIntent().hasExtra("start_time") ? getIntent().getExtras().get("start_time")
				: NeiruApplication.shopdata.getOpen_time_start()).trim());
		// String.valueOf then trim accepts a String or an Integer extra alike: Integer 22 or " 22
		// " both parse to 22, and text that isn't a whole number throws NumberFormatException.
		end_time = Integer.parseInt(String.valueOf(getIntent().hasExtra("end_time") ? getIntent().getExtras().get("end_time")
				: NeiruApplication.shopdata.getOpen_time_end()).trim());
		
		// The step indicator is shown only in this case; without the extra a back button is added
		// instead.
		if(getIntent().hasExtra("isFirst")){
			isFirst = getIntent().getBooleanExtra("isFirst", false);
			findViewById(R.id.shop_open_step).setVisibility(View.VISIBLE);
		}
		else{
			getTitleActionBar().setLeftImages(R.drawable.ic_back, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(isFirst){
						for(Activity act : NeiruApplication.activityList){
							act.finish();
						}
					}
					else
						finish();
				}
			});
		}
		getTitleActionBar().setRightTvCkick("保存",
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String start,end;
							Boolean can_save = false;
							// Rows with both fields empty are skipped. A row with one field empty,
							// a start after its end, or an hour outside the opening hours stops
							// the save with a toast. With hours 9 to 22, rows 10–8 and 8–12 are
							// rejected while 10–18 and 12–12 pass.
							for(int i = 0;i < ln_array.size();i++){
								start = ((TextView)ln_array.get(i).getChildAt(1)).getText().toString().trim();
								end = ((TextView)ln_array.get(i).getChildAt(3)).getText().toString().trim();
								if(WorkerUtil.isNullOrEmpty(start) && WorkerUtil.isNullOrEmpty(end)){
									continue;
								}
								else{
									// XOR is true exactly when one of the two fields is empty.
									if(WorkerUtil.isNullOrEmpty(start) ^WorkerUtil.isNullOrEmpty(end)){
										ToastUtil.showToast(ShopScheduleActivity.this, "起始时间错误");
										return;
									}
									else{
										can_save = true;
										if(Integer.parseInt(start) > Integer.parseInt(end) || Integer.parseInt(start)< start_time
												|| Integer.parseInt(end) > end_time){
											ToastUtil.showToast(ShopScheduleActivity.this, "起始时间错误");
											return;
										}
									}
								}
							}
							// Saves only if at least one row has both hours set.
							if(can_save)
								startTask(2,R.string.loading);
							else
								ToastUtil.showToast(ShopScheduleActivity.this, "请至少设置一种班次!");
						}
					});
		
		ln_activity = (LinearLayout) findViewById(R.id.ln_scheldue);
		
		findViewById(R.id.tv_go_paiban).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopScheduleActivity.this, PaibanActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.tv_go_opentime).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopScheduleActivity.this, ShopInfoActivity.class);
				startActivity(intent);
			}
		});
		
		if(isFirst){
			findViewById(R.id.ln_isfirst).setVisibility(View.GONE);
		}
		startTask(1,R.string.loading);
	}
	
	@Override
	protected int runTask(int taskId) {
		int result = -1;
		switch(taskId){
		case 1:
			try {
				project_scheldue_data = NeiruApplication.loginService.getNewProjectScheduleSettings(this);
				result = 1;
			} catch (Exception e1) {
				e1.printStackTrace();
				result = super.runTask(taskId);
			}
			break;
		case 2:
			try {
				JSONObject jobject = new JSONObject();
				JSONArray jarray = new JSONArray();
				// Rows missing either hour are skipped, so the body holds only complete rows, each
				// with its id, name, start and end.
				for(int i =0;i< ln_array.size();i++){
					Schedule item = new Schedule();
					LinearLayout ln = ln_array.get(i);
					item.setProject_schedule_id((String)ln.getTag());
					if(((TextView) ln.getChildAt(1)).getText().toString().length() == 0){
						continue;
					}
					else{
						item.setStart(((TextView) ln.getChildAt(1)).getText().toString());
						if(((TextView) ln.getChildAt(3)).getText().toString().length() == 0){
							continue;
						}
						else{
							item.setEnd(((TextView) ln.getChildAt(3)).getText().toString());
							item.setProject_schedule_name(((TextView) ln.getChildAt(0)).getText().toString());
							current_shopscheldue.add(item);
							// Gson turns the Schedule into a string, which is parsed back into a
							// JSONObject so the array holds nested objects rather than quoted
							// strings.
							jarray.put(new JSONObject(new Gson().toJson(item)));
						}
					}
				}
				jobject.put("shop_schedule_list", jarray);
				scheldue_setting_data = NeiruApplication.loginService.setShopScheduleSettings(this,jobject.toString());
				result = 2;
			} catch (Exception e1) {
				e1.printStackTrace();
				result = super.runTask(taskId);
			}
			break;
		default:
			result = super.runTask(taskId);
		}
		return result;
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId) {
		switch(taskId){
		case 1:
			if(project_scheldue_data.isSuccess()){
				try {
					JSONArray jarray = new JSONObject(project_scheldue_data.getData()).getJSONArray("shop_schedule_list");
					// Cleared first so the global list matches only this response.
					NeiruApplication.projectschelduedata.clear();
					for(int i = 0;i < jarray.length();i++){
						NewProjectScheldueItem data = new Gson().fromJson(jarray.getJSONObject(i).toString(),NewProjectScheldueItem.class);
						NeiruApplication.projectschelduedata.add(data);
					}
					// An empty shift list shows a toast and builds no rows.
					if(NeiruApplication.projectschelduedata != null && NeiruApplication.projectschelduedata.size()>0){
						for(int i = 0; i < NeiruApplication.projectschelduedata.size(); i++){
							NewProjectScheldueItem data = NeiruApplication.projectschelduedata.get(i);
							// Declared final so the listeners below each refer to their own row.
							final LinearLayout ln =(LinearLayout) this.getLayoutInflater().inflate(R.layout.scheldue_itemview, null);
							((TextView)ln.getChildAt(0)).setText(data.getProject_schedule_name());
							ln.setTag(data.getProject_schedule_id());
							ln_activity.addView(ln);
							
							if(NeiruApplication.shopscheduledata != null){
								for(int j = 0;j < NeiruApplication.shopscheduledata.size();j++){
									// Entries are matched on project_schedule_id; if several
									// match, the last one's hours win.
									if(NeiruApplication.shopscheduledata.get(j).getProject_schedule_id().equals(data.getProject_schedule_id())){
										((TextView) ln.getChildAt(1)).setText(NeiruApplication.shopscheduledata.get(j).getStart());
										((TextView) ln.getChildAt(3)).setText(NeiruApplication.shopscheduledata.get(j).getEnd());
									}
								}
							}
							
							ln.getChildAt(1).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									current_focus_view = (TextView) ln.getChildAt(1);
									showPopupWindow();
								}
							});
							ln.getChildAt(3).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									current_focus_view = (TextView) ln.getChildAt(3);
									showPopupWindow();
								}
							});
							
							ln_array.add(ln);
						}
					}
					else
						ToastUtil.showToast(this, "数据出错啦！");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
				ToastUtil.showToast(this, "数据出错了！");
			break;
		case 2:
			if(scheldue_setting_data.isSuccess()){
				// The published list is the one task 2 just filled, so the next time this screen
				// opens it pre-fills these hours.
				NeiruApplication.shopscheduledata = current_shopscheldue;
				if(isFirst){
					// During first setup every activity in activityList is finished and
					// MainActivity is started; this one finishes in either case.
					for(Activity act : NeiruApplication.activityList){
						act.finish();
					}
					startActivity(new Intent(this,MainActivity.class));
				}
				finish();
			}
			else
				ToastUtil.showToast(this, "修改失败！");
			break;
		}
		super.notifyTaskCompleted(taskId);
	}
	
	private void showPopupWindow() {// 显示底部时间选择弹出窗口
		View view = LayoutInflater.from(this).inflate(R.layout.common_time_picker, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAtLocation((View) findViewById(R.id.schedule_activity), Gravity.BOTTOM, 0, 0);
		
		final NumberPicker np = (NumberPicker) view.findViewById(R.id.numberpicker_dialog);
		// The picker offers every whole hour from start_time to end_time inclusive, for example 9
		// through 22, and does not start from the field's current text.
		np.setMinValue(start_time);
		np.setMaxValue(end_time);
		
		view.findViewById(R.id.button_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the hour as plain digits, which the save check parses with
				// Integer.parseInt.
				current_focus_view.setText(np.getValue() + "");
				popupWindow.dismiss();
			}
		});
		
		// Cancelling leaves the field unchanged.
		view.findViewById(R.id.button_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
}
