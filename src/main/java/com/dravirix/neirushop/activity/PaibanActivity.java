/*
 * Lets a shop assign shift types to each worker's days on a month calendar and save them. Worker
 * names, the displayed month's schedule and the save run as tasks 1, 2 and 3 via startTask:
 * runTask makes the service call and stores the result, and notifyTaskCompleted applies it. A
 * shift button sets calendar_view.state. The CalendarInMonth holds per-month maps of loaded days
 * and of changed days for each shift. This activity fills the loaded maps from the server, empties
 * maps on a worker switch or a save, and turns the *_changed maps into the save request. Month
 * paging and worker switching both rerun task 2 for current_worker_id.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.ScheduleItemData;
import com.dravirix.neirushop.api.model.WorkerSimpleData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.SetGridviewAbsoluteHight;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.CalendarInMonth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaibanActivity extends BaseActivity {

	private LinearLayout linear_workers_paiban;
	private CalendarInMonth calendar_view;
	/**
	 * Workers parsed from task 1, in server order; index i here matches textview_workers[i] and
	 * the tab at position i.
	 */
	private List<WorkerSimpleData> list_workers;
	private ExtJsonForm workers;// 员工ID，名称列表
	private ExtJsonForm worker_month_schedule;// 某个员工某个月份的排班列表
	private TextView[] textview_workers;// 员工列表
	/**
	 * Captured once when the activity is created; the previous-month button treats its year and
	 * month as the earliest month it may page back to.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Null until addworkers picks the first worker; the save button refuses to start task 3 while
	 * it is null.
	 */
	private String current_worker_id;
	private TextView textview_premonth_paiban, textview_date_paiban,
			textview_nextmonth_paiban;
	/**
	 * Result of the save request from task 3, read in notifyTaskCompleted.
	 */
	private ExtJsonForm set_schedule;
	/**
	 * Row of shift buttons built in onCreate, one per shop schedule plus a rest button;
	 * changeTextviewBack restyles every child of it.
	 */
	private LinearLayout ln_shop_scheldue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paiban);

		getTitleActionBar().setTitle(R.string.paiban);
		getTitleActionBar().setRightTvCkick(R.string.save,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (current_worker_id != null) {
							startTask(3, R.string.loading);
						} else {
							ToastUtil.showToast(PaibanActivity.this, "您还没有美甲师");
						}
					}
				});
		getTitleActionBar().setLeftImages(R.drawable.ic_back,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		linear_workers_paiban = (LinearLayout) this
				.findViewById(R.id.linear_workers_paiban);
		calendar_view = (CalendarInMonth) this
				.findViewById(R.id.calendar_paiban);
		// Loads the displayed month's schedule with whatever current_worker_id holds at this
		// moment; addworkers and the month buttons start task 2 again once a worker or month is
		// chosen.
		startTask(2, R.string.loading);
		ln_shop_scheldue = (LinearLayout) this
				.findViewById(R.id.ln_shop_scheldue);
		// 用于翻页时变换时间的textview
		textview_premonth_paiban = (TextView) this
				.findViewById(R.id.textview_premonth_paiban);
		textview_date_paiban = (TextView) this
				.findViewById(R.id.textview_date_paiban);
		textview_nextmonth_paiban = (TextView) this
				.findViewById(R.id.textview_nextmonth_paiban);
		// 设置上一个月,下一个月的点击事件
		textview_premonth_paiban.setOnClickListener(new OnClickListener() {

			// current_month is 1-based, like Calendar.MONTH + 1, and paging back happens only
			// while the shown month is after the month in calendar: with calendar in month 5,
			// showing month 6 pages back to 5, but showing month 5 does nothing, so this button
			// cannot reach earlier months.
			@Override
			public void onClick(View arg0) {
				// 判断点击的当前年份,月份是否在当前时间之前的年份,月份
				if (calendar_view.current_year > calendar.get(Calendar.YEAR)
						|| (calendar_view.current_year == calendar
								.get(Calendar.YEAR) && calendar_view.current_month > calendar
								.get(Calendar.MONTH) + 1)) {
					calendar_view.toPreMonth();

					// After the month changes the grid height is recomputed for 7 columns, then
					// the label and the loaded schedule (task 2) follow the new month.
					SetGridviewAbsoluteHight
							.setGridViewHeightBasedOnChildren(calendar_view, 7);
					textview_date_paiban.setText(calendar_view.current_year
							+ "-" + calendar_view.current_month);
					startTask(2, R.string.loading);
					
				}
			}
		});
		textview_nextmonth_paiban.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Forward paging has no upper limit.
				calendar_view.toNextMonth();

				SetGridviewAbsoluteHight.setGridViewHeightBasedOnChildren(
						calendar_view, 7);
				textview_date_paiban.setText(calendar_view.current_year + "-"
						+ calendar_view.current_month);

				startTask(2, R.string.loading);
			}
		});
		// 把上一个月,下一个月的textview当做参数传到CalendarInMonth里面处理
		calendar_view.setPreNextButton(textview_premonth_paiban,
				textview_nextmonth_paiban);
		// 设置当前月份
		textview_date_paiban.setText(calendar_view.current_year + "-"
				+ calendar_view.current_month);

		// 动态添加班次的类型
		if (NeiruApplication.shopscheduledata != null
				&& NeiruApplication.shopscheduledata.size() > 0) {
			ln_shop_scheldue.removeAllViews();
			// The screen is split among the shop schedules plus one rest button, with 10 px per
			// button kept for its 5 px side margins: 4 schedules on a 1080 px screen give (1080 -
			// 5*10) / 5 = 206 px each.
			final int w = (this.getResources().getDisplayMetrics().widthPixels - (NeiruApplication.shopscheduledata
					.size() + 1) * 10)
					/ (NeiruApplication.shopscheduledata.size() + 1);
			for (int i = 0; i < NeiruApplication.shopscheduledata.size(); i++) {
				final TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setText(NeiruApplication.shopscheduledata.get(i)
						.getProject_schedule_name());
				tv.setBackgroundResource(R.drawable.shape_button_stroke);
				tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
				tv.setTextSize(18.0f);
				tv.setPadding(5, 5, 5, 5);
				tv.setWidth(w);
				// The tag carries the schedule id that the click handler reads back.
				tv.setTag(NeiruApplication.shopscheduledata.get(i)
						.getProject_schedule_id());
				ln_shop_scheldue.addView(tv);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv
						.getLayoutParams();
				// Margins are set only after addView, because the view gets its LinearLayout
				// params, a MarginLayoutParams subtype, when it is added to the parent.
				params.setMargins(5, 5, 5, 5);
				tv.setLayoutParams(params);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ids 0 to 4 map to the calendar states r, t, z, w and m; any other id
						// leaves the state unchanged, though the button is still highlighted.
						switch (Integer.parseInt(tv.getTag().toString().trim())) {
						case 0:
							calendar_view.state = "r";
							break;
						case 1:
							calendar_view.state = "t";
							break;
						case 2:
							calendar_view.state = "z";
							break;
						case 3:
							calendar_view.state = "w";
							break;
						case 4:
							calendar_view.state = "m";
							break;
						default:
							break;
						}
						changeTextviewBack(tv);
					}
				});
			}
			// 加一个休息的条目
			final TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText("休息");
			tv.setBackgroundResource(R.drawable.shape_button_stroke);
			tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
			tv.setTextSize(18.0f);
			tv.setPadding(5, 5, 5, 5);
			tv.setWidth(w);
			// Tag "0" is the same id that loading puts into time_rest, so this button selects
			// state r.
			tv.setTag("0");
			ln_shop_scheldue.addView(tv);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv
					.getLayoutParams();
			params.setMargins(5, 5, 5, 5);
			tv.setLayoutParams(params);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (Integer.parseInt(tv.getTag().toString().trim())) {
					case 0:
						calendar_view.state = "r";
						break;
					case 1:
						calendar_view.state = "t";
						break;
					case 2:
						calendar_view.state = "z";
						break;
					case 3:
						calendar_view.state = "w";
						break;
					case 4:
						calendar_view.state = "m";
						break;
					default:
						break;
					}
					changeTextviewBack(tv);
				}
			});
			// Running the first button's handler sets a state and its highlight before any day is
			// tapped.
			ln_shop_scheldue.getChildAt(0).performClick();// 选中第一项
		} else {
			// With no shop schedules no buttons are built and the shift setup screen is opened on
			// top of this one.
			ToastUtil.showToast(this, "请先设置班次信息");
			Intent intent = new Intent(PaibanActivity.this,
					ShopScheduleActivity.class);
			startActivity(intent);
		}

		// Created before task 1 starts so notifyTaskCompleted can append to it.
		list_workers = new ArrayList<WorkerSimpleData>();

		startTask(1, R.string.loading);
		// Task 4 has no case in runTask and goes to the superclass.
		startTask(4);

	}

	@Override
	protected int runTask(int taskId) {
		switch (taskId) {
		case 1:
			try {
				workers = NeiruApplication.workerService
						.getWorkerNameList(this);
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// The range covers the whole displayed month, without zero padding: month 3 with
			// days_thismonth 31 gives current_year-3-01 to current_year-3-31.
			String end_date = calendar_view.current_year + "-"
					+ calendar_view.current_month + "-"
					+ calendar_view.days_thismonth;
			String start_date = calendar_view.current_year + "-"
					+ calendar_view.current_month + "-01";
			try {
				worker_month_schedule = NeiruApplication.workerService
						.getWorkerSchedule(this, current_worker_id, start_date,
								end_date);
				return 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				// The body is the {"schedule": [...]} object built from the *_changed maps.
				set_schedule = NeiruApplication.workerService.setWorkerSchedule(
						this, current_worker_id, getJsonSetScheldue().toString());
				return 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			return super.runTask(taskId);
		}
		return -1;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		switch (taskId) {
		case 1:
			if (workers.isSuccess()) {
				Gson gson = new Gson();
				JSONArray jarray;
				try {
					// The data string must be a JSON object whose worker_list array Gson maps to
					// WorkerSimpleData; addworkers runs only if the whole array parsed without a
					// JSONException.
					jarray = new JSONObject(workers.getData())
							.getJSONArray("worker_list");
					for (int i = 0; i < jarray.length(); i++) {
						WorkerSimpleData data = gson.fromJson(jarray
								.getJSONObject(i).toString(),
								WorkerSimpleData.class);
						list_workers.add(data);
					}
					addworkers();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (worker_month_schedule.isSuccess()) {
				try {
					Gson gson = new Gson();
					JSONArray jarray_schedule = new JSONObject(
							worker_month_schedule.getData())
							.getJSONArray("schedule");
					for (int i = 0; i < jarray_schedule.length(); i++) {
						ScheduleItemData data = gson.fromJson(jarray_schedule
								.getJSONObject(i).toString(),
								ScheduleItemData.class);
						// Fixed offsets expect a zero-padded year-MM-dd string: year from chars
						// 0-3, month from 5-6, day from 8 on. Month 07 and day 05 give key year-7
						// and value 5, the same unpadded form as keys built from current_year and
						// current_month.
						int year = Integer.parseInt(data.getDate()
								.substring(0, 4).trim());
						int month = Integer.parseInt(data.getDate().substring(
								5, 7));
						String key = year + "-" + month;
						String value = data.getDate().substring(8);
						if (value.startsWith("0")) {
							value = value.substring(1);
						}
						// The schedule id picks the map: 2 time_zaoban, 3 time_wanban, 1
						// time_tongban, 0 time_rest, 4 time_zhongban; other ids are ignored.
						// Remove then add keeps each day at most once in a list.
						if (data.getProject_schedule_id().equals("2")) { // 早班
							if (!calendar_view.time_zaoban.containsKey(key)) {
								calendar_view.time_zaoban.put(key,
										new ArrayList<String>());
							}
							if (calendar_view.time_zaoban.get(key).contains(
									value)) { // 如果这个月这日已经添加过,则去掉
								calendar_view.time_zaoban.get(key).remove(value);
							}
							calendar_view.time_zaoban.get(key).add(value);
						}
						if (data.getProject_schedule_id().equals("3")) { // 晚班
							if (!calendar_view.time_wanban.containsKey(key)) {
								calendar_view.time_wanban.put(key,
										new ArrayList<String>());
							}
							if (calendar_view.time_wanban.get(key).contains(
									value)) { // 如果这个月这日已经添加过,则去掉
								calendar_view.time_wanban.get(key).remove(value);
							}
							calendar_view.time_wanban.get(key).add(value);
						}
						if (data.getProject_schedule_id().equals("1")) { // 通班
							if (!calendar_view.time_tongban.containsKey(key)) {
								calendar_view.time_tongban.put(key,
										new ArrayList<String>());
							}
							if (calendar_view.time_tongban.get(key).contains(
									value)) { // 如果这个月这日已经添加过,则去掉
								calendar_view.time_tongban.get(key).remove(value);
							}
							calendar_view.time_tongban.get(key).add(value);
						}
						if (data.getProject_schedule_id().equals("0")) { // 休息
							if (!calendar_view.time_rest.containsKey(key)) {
								calendar_view.time_rest.put(key,
										new ArrayList<String>());
							}
							if (calendar_view.time_rest.get(key).contains(
									value)) { // 如果这个月这日已经添加过,则去掉
								calendar_view.time_rest.get(key).remove(value);
							}
							calendar_view.time_rest.get(key).add(value);
						}
						if (data.getProject_schedule_id().equals("4")) { // 中班
							if (!calendar_view.time_zhongban.containsKey(key)) {
								calendar_view.time_zhongban.put(key,
										new ArrayList<String>());
							}
							if (calendar_view.time_zhongban.get(key).contains(
									value)) { // 如果这个月这日已经添加过,则去掉
								calendar_view.time_zhongban.get(key).remove(
										value);
							}
							calendar_view.time_zhongban.get(key).add(value);
						}
					}
					((BaseAdapter) calendar_view.getAdapter())
							.notifyDataSetChanged();
					// The adapter was notified above so the cells redraw the loaded days; the
					// height is then recomputed for 7 columns.
					SetGridviewAbsoluteHight.setGridViewHeightBasedOnChildren(
							calendar_view, 7);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (set_schedule.isSuccess()) {

				// Only the displayed month's changed lists are emptied here; lists under other
				// month keys keep their days, and getJsonSetScheldue sends every key it finds.
				calendar_view.time_zaoban_changed.get(
						calendar_view.current_year + "-"
								+ calendar_view.current_month).clear();

				calendar_view.time_wanban_changed.get(
						calendar_view.current_year + "-"
								+ calendar_view.current_month).clear();

				calendar_view.time_rest_changed.get(calendar_view.current_year
						+ "-" + calendar_view.current_month).clear();

				calendar_view.time_tongban_changed.get(
						calendar_view.current_year + "-"
								+ calendar_view.current_month).clear();

				calendar_view.time_zhongban_changed.get(
						calendar_view.current_year + "-"
								+ calendar_view.current_month).clear();
				Toast.makeText(PaibanActivity.this, "设置成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				// On failure the response data itself is shown as the message.
				Toast.makeText(PaibanActivity.this, set_schedule.getData(),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		super.notifyTaskCompleted(taskId);
	}

	/**
	 * Builds one tab per worker in linear_workers_paiban, selects the first and starts task 2 for
	 * it; an empty list leaves current_worker_id null and builds nothing.
	 */
	private void addworkers() {
		// workerCount is captured by the click listeners below; it is effectively final,
		// which Java 8 allows.
		int workerCount = list_workers.size();
		if (workerCount != 0) {
			current_worker_id = list_workers.get(0).getWorker_id();
			startTask(2, R.string.loading);
			textview_workers = new TextView[workerCount];
			for (int i = 0; i < workerCount; i++) {
				if (this == null) { // 如果无上下文,停止addview操作
					break;
				}
				final int index = i; // 用于此方法中，onclick时引用
				TextView tv = new TextView(this);
				tv.setText(list_workers.get(i).getWorker_name());
				tv.setTextSize(20);
				tv.setPadding(15, 10, 15, 10);
				tv.setGravity(Gravity.CENTER);
				tv.setBackground(this.getResources().getDrawable(R.drawable.shape_button_pressed));
				linear_workers_paiban.addView(tv, i);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv
						.getLayoutParams();
				if (workerCount >= 3) {
					// From three workers up each tab is a third of the screen wide; otherwise the
					// width is split evenly, e.g. 2 workers on 1080 px get 540 px each.
					params.width = (this.getResources().getDisplayMetrics().widthPixels / 3);
				} else {
					params.width = (this.getResources().getDisplayMetrics().widthPixels / workerCount);
				}
				tv.setLayoutParams(params);
				textview_workers[i] = tv;
				if (i == 0) {
					tv.setBackground(this.getResources().getDrawable(
							R.drawable.shape_button));
					tv.setTextColor(Color.WHITE);
				}
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Every tab is reset to the unselected style before the tapped one is
						// highlighted.
						for (int j = 0; j < workerCount; j++) {
							textview_workers[j].setBackground(PaibanActivity.this
									.getResources().getDrawable(
											R.drawable.shape_button_pressed));
							textview_workers[j]
									.setTextColor(Color.BLACK);
						}
						current_worker_id = list_workers.get(index)
								.getWorker_id();
						tv.setBackground(PaibanActivity.this.getResources()
								.getDrawable(R.drawable.shape_button));
						tv.setTextColor(Color.WHITE);
						// 切换员工时，清空缓存的数据
						calendar_view.time_rest.clear();
						calendar_view.time_tongban.clear();
						calendar_view.time_wanban.clear();
						calendar_view.time_zaoban.clear();
						calendar_view.time_zhongban.clear();
						// The empty lists go under the real current month, not the displayed one,
						// so that key exists right after the clear.
						int y = Calendar.getInstance().get(Calendar.YEAR);
						int m = Calendar.getInstance().get(Calendar.MONTH) + 1;
						calendar_view.time_rest.put(y + "-" + m,
								new ArrayList<String>());
						calendar_view.time_tongban.put(y + "-" + m,
								new ArrayList<String>());
						calendar_view.time_wanban.put(y + "-" + m,
								new ArrayList<String>());
						calendar_view.time_zaoban.put(y + "-" + m,
								new ArrayList<String>());
						calendar_view.time_zhongban.put(y + "-" + m,
								new ArrayList<String>());
						// The unsaved taps were for the previous worker; their lists are emptied
						// and each month keeps its key for the calendar's taps and the save.
						for (Map<String, List<String>> changed : Arrays.asList(
								calendar_view.time_rest_changed,
								calendar_view.time_tongban_changed,
								calendar_view.time_wanban_changed,
								calendar_view.time_zaoban_changed,
								calendar_view.time_zhongban_changed)) {
							for (List<String> days : changed.values()) {
								days.clear();
							}
						}
						// Reloads the displayed month for the newly selected worker.
						startTask(2, R.string.loading);

					}
				});
			}
		}
	}

	/**
	 * The TextView cast holds because onCreate adds only TextViews to ln_shop_scheldue; every
	 * button is reset, then only t gets the red style.
	 */
	private void changeTextviewBack(TextView t) {
		for (int i = 0; i < ln_shop_scheldue.getChildCount(); i++) {
			ln_shop_scheldue.getChildAt(i).setBackgroundResource(
					R.drawable.shape_button_stroke);
			((TextView) ln_shop_scheldue.getChildAt(i))
					.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
		}
		t.setBackgroundResource(R.drawable.shape_button_red);
		t.setTextColor(getResources().getColor(R.color.white));
	}

	// 构造提交数据的Json
	private JSONObject getJsonSetScheldue() {
		// Fills one array from the five changed maps in the order 2, 3, 0, 1, 4, using the same id
		// strings that loading maps back to each shift.
		JSONArray jarray = new JSONArray();
		jarray = getJsonSetScheldue(calendar_view.time_zaoban_changed, jarray,
				"2");
		jarray = getJsonSetScheldue(calendar_view.time_wanban_changed, jarray,
				"3");
		jarray = getJsonSetScheldue(calendar_view.time_rest_changed, jarray,
				"0");
		jarray = getJsonSetScheldue(calendar_view.time_tongban_changed, jarray,
				"1");
		jarray = getJsonSetScheldue(calendar_view.time_zhongban_changed,
				jarray, "4");
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("schedule", jarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}

	private JSONArray getJsonSetScheldue(Map<String, List<String>> map,
			JSONArray jarray_schedule, String shop_schedule_id) {
		// Every day under every month key becomes one entry, except days before today in the real
		// current month: if today is the 10th, day 9 of this month is left out, day 10 is sent,
		// and days under any other key are sent.
		Iterator<String> ite = map.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			List<String> l = map.get(key);
			for (int i = 0; i < l.size(); i++) {
				JSONObject jobject = new JSONObject();
				try {
					// 只能设置从当前天开始的以后的月份设置,
					if (!key.equals(Calendar.getInstance().get(Calendar.YEAR)
							+ "-"
							+ (Calendar.getInstance().get(Calendar.MONTH) + 1))
							|| Integer.parseInt(l.get(i).trim()) >= Calendar
									.getInstance().get(Calendar.DAY_OF_MONTH)) {
						// The date is the key plus the day, unpadded: key year-3 and day 5 give
						// year-3-5.
						jobject.put("date", key + "-" + l.get(i));
						jobject.put("project_schedule_id", shop_schedule_id);
						jarray_schedule.put(jobject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jarray_schedule;
	}

	@Override
	public void onResume() {
		// Task 4 starts on every resume with a loading message and is run by the superclass, since
		// runTask has no case for it.
		startTask(4, R.string.loading);

		SetGridviewAbsoluteHight.setGridViewHeightBasedOnChildren(calendar_view, 7);
		super.onResume();
	}
}
