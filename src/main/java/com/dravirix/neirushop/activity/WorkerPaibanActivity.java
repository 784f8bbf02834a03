/*
 * Edits one worker's shifts month by month on a CalendarInMonth grid. onCreate reads the worker id
 * from preferences, wires save, back and month arrows, and builds a row of shift buttons from
 * NeiruApplication.shopscheduledata; tapping a button sets calendar_view.state to a letter code.
 * Task 2 loads the shown month and files each returned day into one of the calendar's per-shift
 * maps keyed by year and month. Task 3 submits the calendar's per-shift changed maps. The calendar
 * view holds all day state; this class reads and writes its public fields directly.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.ScheduleItemData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.SetGridviewAbsoluteHight;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.CalendarInMonth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a worker's monthly shift calendar. It loads a month with task 2, saves the changed days
 * with task 3, and builds one button per shop shift plus a rest button.
 */
public class WorkerPaibanActivity extends BaseActivity {
	private CalendarInMonth calendar_view;
	private TextView textview_date_paiban, textview_premonth_paiban,
			textview_nextmonth_paiban;
	private LinearLayout ln_worker_scheldue;
	/**
	 * This is captured once when the screen opens. The previous-month arrow compares against it,
	 * so the calendar can never go back before the opening month.
	 */
	private Calendar calendar = Calendar.getInstance();
	private ExtJsonForm worker_month_schedule, set_schedule;
	private String current_worker_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_paiban);
		// This may be null. The save button checks it before task 3, but task 2 runs with whatever
		// value is here.
		current_worker_id = PreferencesUtil.getStringValues(this, "customer_id");
		getTitleActionBar().setTitle(R.string.paiban);
		getTitleActionBar().setRightTvCkick(R.string.save,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (current_worker_id != null)
							startTask(3, R.string.loading);
						else
							ToastUtil.showToast(WorkerPaibanActivity.this,
									"您还没有美甲师");
					}
				});
		getTitleActionBar().setLeftImages(R.drawable.ic_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		calendar_view = (CalendarInMonth) findViewById(R.id.calendar_paiban);
		startTask(2, R.string.loading);
		textview_premonth_paiban = (TextView) findViewById(R.id.textview_premonth_paiban);
		textview_date_paiban = (TextView) findViewById(R.id.textview_date_paiban);
		textview_nextmonth_paiban = (TextView) findViewById(R.id.textview_nextmonth_paiban);
		textview_premonth_paiban.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar.MONTH counts from 0, hence the +1 to match the 1-based current_month.
				// If the screen opened in month 3 of year Y, showing Y-4 moves back and showing
				// Y-3 does nothing.
				if (calendar_view.current_year > calendar.get(Calendar.YEAR)
						|| (calendar_view.current_year == calendar.get(Calendar.YEAR)
								&& calendar_view.current_month > calendar
										.get(Calendar.MONTH) + 1)) {
					calendar_view.toPreMonth();
					SetGridviewAbsoluteHight
							.setGridViewHeightBasedOnChildren(calendar_view, 7);
					textview_date_paiban.setText(calendar_view.current_year
							+ "-" + calendar_view.current_month);
					startTask(2, R.string.loading);
				}
			}
		});
		// Moving forward has no limit. Each move resizes the 7-column grid, updates the label and
		// reloads the month.
		textview_nextmonth_paiban.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				calendar_view.toNextMonth();
				SetGridviewAbsoluteHight.setGridViewHeightBasedOnChildren(
						calendar_view, 7);
				textview_date_paiban.setText(calendar_view.current_year + "-"
						+ calendar_view.current_month);
				startTask(2, R.string.loading);
			}
		});
		calendar_view.setPreNextButton(textview_premonth_paiban,
				textview_nextmonth_paiban);

		textview_date_paiban.setText(calendar_view.current_year + "-"
				+ calendar_view.current_month);
		// 动态添加textView
		ln_worker_scheldue = (LinearLayout) findViewById(R.id.ln_worker_scheldue);

		// If no shifts are loaded, no buttons are built and only a hint is shown, so
		// calendar_view.state keeps whatever value it already had.
		if (NeiruApplication.shopscheduledata != null
				&& NeiruApplication.shopscheduledata.size() > 0) {
			ln_worker_scheldue.removeAllViews();
			// n shift buttons plus the rest button share the screen width, after 10 px of margins
			// (5 px each side) per button. With a 1080 px screen and 3 shifts: (1080 − 40) / 4 =
			// 260 px each.
			int w = (getResources().getDisplayMetrics().widthPixels - 10 * (NeiruApplication.shopscheduledata.size() + 1))
					/ (NeiruApplication.shopscheduledata.size() + 1);
			for (int i = 0; i < NeiruApplication.shopscheduledata.size(); i++) {
				final TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setText(NeiruApplication.shopscheduledata.get(i)
						.getProject_schedule_name());
				tv.setBackgroundResource(R.drawable.shape_button_stroke);

				tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
				tv.setTextSize(18);
				tv.setPadding(5, 5, 5, 5);
				tv.setWidth(w);
				// The tag stores the shift id as text, and the click handler parses it back to an
				// int. A non-numeric id would throw there, and ids outside 0–4 only change the
				// highlight, not the state.
				tv.setTag(NeiruApplication.shopscheduledata.get(i)
						.getProject_schedule_id());
				ln_worker_scheldue.addView(tv);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv
						.getLayoutParams();
				params.setMargins(5, 5, 5, 5);
				tv.setLayoutParams(params);

				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ids map to codes as 0→r, 1→t, 2→z, 3→w, 4→m. These follow the same ids
						// that notifyTaskCompleted uses to pick time_rest, time_tongban,
						// time_zaoban, time_wanban and time_zhongban.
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
						}

						changeTextviewBack(tv);
					}
				});

			}
			final TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setText("休息");
			tv.setBackgroundResource(R.drawable.shape_button_stroke);
			tv.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
			tv.setTextSize(18);
			tv.setPadding(5, 5, 5, 5);
			tv.setWidth(w);
			// The rest button is tagged "0", so it selects state r, the same code as a shift whose
			// id is 0.
			tv.setTag("0");
			ln_worker_scheldue.addView(tv);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv
					.getLayoutParams();
			params.setMargins(5, 5, 5, 5);
			tv.setLayoutParams(params);
			tv.setOnClickListener(new View.OnClickListener() {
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
					}
					changeTextviewBack(tv);
				}
			});
			// Clicking the first button on start sets a state and highlights it before the user
			// taps anything.
			ln_worker_scheldue.getChildAt(0).performClick();
		} else {
			ToastUtil.showToast(WorkerPaibanActivity.this, "请先设置班次信息");
		}
		// Task 4 is handled only by the base class. onResume starts it again, so it runs twice
		// when the screen first appears.
		startTask(4);

	}

	protected int runTask(int taskId) {
		int taskState = -1;
		switch (taskId) {
		case 2:
			// Month and day are not zero-padded except the start day. For month 4 with 30 days,
			// the range is Y-4-01 to Y-4-30.
			String end_date = calendar_view.current_year + "-"
					+ +calendar_view.current_month + "-"
					+ calendar_view.days_thismonth;
			String start_date = calendar_view.current_year + "-"
					+ calendar_view.current_month + "-01";
			try {
				worker_month_schedule = NeiruApplication.workerService
						.getWorkerSchedule(this, current_worker_id, start_date,
								end_date);

				taskState = 2;
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case 3:
			try {
				set_schedule = NeiruApplication.workerService
						.setWorkerSchedule(this, current_worker_id,
								getJsonSetScheldue().toString());
				taskState = 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			taskState = super.runTask(taskId);
			break;
		}
		return taskState;
	}

	protected void notifyTaskCompleted(int taskId) {
		switch (taskId) {
		case 2:
			// Each date is cut at fixed positions, so it must be in yyyy-MM-dd form. For example,
			// …-04-07 gives key Y-4 and value 7; the leading zero is stripped so the value matches
			// the calendar's unpadded day strings.
			if (worker_month_schedule.isSuccess()) {
				JSONArray jarray_schedule;
				try {
					Gson gson = new Gson();
					jarray_schedule = new JSONObject(worker_month_schedule
							.getData()).getJSONArray("schedule");
					for (int i = 0; i < jarray_schedule.length(); i++) {

						ScheduleItemData data = gson.fromJson(jarray_schedule
								.getJSONObject(i).toString(),
								ScheduleItemData.class);
						int year = Integer.parseInt(data.getDate()
								.substring(0, 4).trim());
						int month = Integer.parseInt(data.getDate()
								.substring(5, 7));
						String key = year + "-" + month;
						String value = data.getDate().substring(8);
						if (value.startsWith("0"))
							value = value.substring(1);
						// Removing and then re-adding the day keeps it at most once per list. Days
						// are never removed from the other shift maps, and entries from earlier
						// loads stay in the maps.
						if (data.getProject_schedule_id().equals("2")) {
							if (!calendar_view.time_zaoban.containsKey(key))
								calendar_view.time_zaoban.put(key,
										new ArrayList<String>());
							if (calendar_view.time_zaoban.get(key).contains(
									value))
								calendar_view.time_zaoban.get(key).remove(value);
							calendar_view.time_zaoban.get(key).add(value);

						}
						if (data.getProject_schedule_id().equals("3")) {
							if (!calendar_view.time_wanban.containsKey(key))
								calendar_view.time_wanban.put(key,
										new ArrayList<String>());
							if (calendar_view.time_wanban.get(key).contains(
									value))
								calendar_view.time_wanban.get(key).remove(value);
							calendar_view.time_wanban.get(key).add(value);

						}
						if (data.getProject_schedule_id().equals("1")) {
							if (!calendar_view.time_tongban.containsKey(key))
								calendar_view.time_tongban.put(key,
										new ArrayList<String>());
							if (calendar_view.time_tongban.get(key).contains(
									value))
								calendar_view.time_tongban.get(key).remove(
										value);
							calendar_view.time_tongban.get(key).add(value);

						}
						if (data.getProject_schedule_id().equals("0")) {
							if (!calendar_view.time_rest.containsKey(key)) {
								calendar_view.time_rest.put(key,
										new ArrayList<String>());
							}

							if (calendar_view.time_rest.get(key)
									.contains(value)) {
								calendar_view.time_rest.get(key).remove(value);
							}
							calendar_view.time_rest.get(key).add(value);

						}
						if (data.getProject_schedule_id().equals("4")) {
							if (!calendar_view.time_zhongban.containsKey(key))
								calendar_view.time_zhongban.put(key,
										new ArrayList<String>());
							if (calendar_view.time_zhongban.get(key).contains(
									value))
								calendar_view.time_zhongban.get(key).remove(
										value);
							calendar_view.time_zhongban.get(key).add(value);

						}

					}
					((BaseAdapter) calendar_view.getAdapter()).notifyDataSetChanged();
					SetGridviewAbsoluteHight
							.setGridViewHeightBasedOnChildren(calendar_view, 7);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			// On failure the server's data text is shown as the toast.
			if (set_schedule.isSuccess()) {
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, set_schedule.getData(), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
		super.notifyTaskCompleted(taskId);
	}

	/**
	 * Resets every button to the outline style, then marks only t in red with white text, so
	 * exactly one button looks selected.
	 */
	private void changeTextviewBack(TextView t) {
		for (int i = 0; i < ln_worker_scheldue.getChildCount(); i++) {
			ln_worker_scheldue.getChildAt(i).setBackgroundResource(
					R.drawable.shape_button_stroke);
			((TextView) ln_worker_scheldue.getChildAt(i))
					.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
		}
		t.setBackgroundResource(R.drawable.shape_button_red);
		t.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * The changed days are merged in the order early (2), late (3), rest (0), all-day (1), middle
	 * (4); days loaded from the server and not tapped are not sent.
	 */
	private JSONObject getJsonSetScheldue() {
		JSONArray jarray = new JSONArray();
		jarray = getJsonSetScheldue(calendar_view.time_zaoban_changed, jarray, "2");
		jarray = getJsonSetScheldue(calendar_view.time_wanban_changed, jarray, "3");
		jarray = getJsonSetScheldue(calendar_view.time_rest_changed, jarray, "0");
		jarray = getJsonSetScheldue(calendar_view.time_tongban_changed, jarray, "1");
		jarray = getJsonSetScheldue(calendar_view.time_zhongban_changed, jarray, "4");

		// The array is wrapped under the key schedule, the same key task 2 reads from the server's
		// reply.
		JSONObject jobject = new JSONObject();

		try {
			jobject.put("schedule", jarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobject;
	}

	/**
	 * Appends one {date, project_schedule_id} object per changed day and returns the same array it
	 * was given. The key has the year-month form the calendar uses, so it can be compared with
	 * today's year and 1-based month. If today is the 15th, day 7 of the current month is skipped
	 * and day 20 is sent as key-20.
	 */
	private JSONArray getJsonSetScheldue(Map<String, List<String>> map,
			JSONArray jarray_schedule, String shop_schedule_id) {
		Iterator<String> ite = map.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();

			List<String> l = map.get(key);
			for (int i = 0; i < l.size(); i++) {
				JSONObject jobject = new JSONObject();
				try {
					// Days in any other month are sent whatever their day number.
					if (key.equals(Calendar.getInstance().get(Calendar.YEAR)
							+ "-"
							+ (Calendar.getInstance().get(Calendar.MONTH) + 1))
							&& Integer.parseInt(l.get(i).trim()) <= Calendar
									.getInstance().get(Calendar.DAY_OF_MONTH)) {
						// days of the current month up to today are not submitted
					} else {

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

		// Each resume restarts task 4 and resizes the grid to 7 columns before calling the base
		// class.
		startTask(4, R.string.loading);
		SetGridviewAbsoluteHight.setGridViewHeightBasedOnChildren(
				calendar_view, 7);
		super.onResume();
	}

}
