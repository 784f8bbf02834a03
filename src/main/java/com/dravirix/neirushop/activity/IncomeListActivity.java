/*
 * Shows the shop's income records for a date range in a list that pages in both directions. Each
 * load runs as task 1 through BaseActivity's startTask. runTask fetches one page using start_time,
 * end_time and offset, and notifyTaskCompleted parses its summary_list into list_summary, the list
 * the adapter draws from. Pulling down or pressing find clears the list and starts again at offset
 * 0, while pulling up asks for the next page starting at the current row count. The two date
 * fields are set through a date-picker popup, and the request reads those fields rather than the
 * text shown in the views.
 */
package com.dravirix.neirushop.activity;

import android.app.ActionBar;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.SummaryAdapter;
import com.dravirix.neirushop.api.model.SummaryData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 收入明细列表，支持ListView的上拉及下拉刷新
 */
public class IncomeListActivity extends BaseActivity {

	private static final String TAG = IncomeListActivity.class.getSimpleName();

	/**
	 * Reply of the last fetch, written by runTask and read by notifyTaskCompleted.
	 */
	private ExtJsonForm incomelist_data;
	private SummaryAdapter summary_adapter;

	private PullToRefreshListView listview_incomelist;
	/**
	 * Rows the adapter draws from; its size also serves as the offset of the next page.
	 */
	private List<SummaryData> list_summary;

	/**
	 * Stays true while a date popup is open, so tapping either date view again does not stack a
	 * second popup.
	 */
	private boolean pop_isshow;// 是否显示popup
	/**
	 * 1 when the popup edits start_time, 2 when it edits end_time; the picker, OK and initial-date
	 * code all branch on it.
	 */
	private int edit_flag;

	private TextView textview_starttime_incomelist;
	private TextView textview_endtime_incomelist;
	private Button income_find;
	/**
	 * A wide default range, sent with every fetch until the user picks dates in the popup.
	 */
	private String start_time = "2014-01-01";
	private String end_time = "2099-01-31";
	/**
	 * Row index the next fetch starts at: 0 for a fresh load, the current row count for a further
	 * page.
	 */
	private int offset = 0;

	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_income_list);

		textview_starttime_incomelist = (TextView) findViewById(R.id.textview_starttime_incomelist);
		textview_endtime_incomelist = (TextView) findViewById(R.id.textview_endtime_incomelist);
		listview_incomelist = (PullToRefreshListView) findViewById(R.id.listview_incomelist);
		income_find = (Button) findViewById(R.id.income_find);

		list_summary = new ArrayList<SummaryData>();
		summary_adapter = new SummaryAdapter(list_summary, this);
		listview_incomelist.getRefreshableView().setAdapter(summary_adapter);

		// 设置可以翻页功能
		listview_incomelist.setMode(PullToRefreshBase.Mode.BOTH);

		listview_incomelist
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						offset = 0;

						// Clearing before the fetch means the rows appended by notifyTaskCompleted
						// become the whole list instead of following the old ones.
						list_summary.clear();
						summary_adapter.notifyDataSetChanged();

						startTask(1, R.string.loading);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// With 20 rows already shown, the server is asked for rows from index 20,
						// and notifyTaskCompleted appends them after the existing 20.
						offset = list_summary.size();

						startTask(1, R.string.loading);

					}
				});

		// 开始时间
		textview_starttime_incomelist
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!pop_isshow) {
							showPopupWindow(1);
						}
					}
				});

		// 结束时间
		textview_endtime_incomelist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!pop_isshow) {
					showPopupWindow(2);
				}
			}
		});

		// 点击查找出现指定时间段记录
		income_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String start = textview_starttime_incomelist.getText()
						.toString().trim();

				String end = textview_endtime_incomelist.getText().toString()
						.trim();

				// Only checks that the shown dates are not empty; the request itself uses
				// start_time and end_time, which the date popup sets.
				if (TextUtils.isEmpty(start)) {
					ToastUtil.showMyToast(IncomeListActivity.this, "开始时间不能为空");
				} else if (TextUtils.isEmpty(end)) {
					ToastUtil.showMyToast(IncomeListActivity.this, "结束时间不能为空");
				} else {

					offset = 0;
					list_summary.clear();
					summary_adapter.notifyDataSetChanged();
					
					Log.i(TAG, "---> IncomeListActivity find start_time: "
							+ start_time);
					Log.i(TAG, "---> IncomeListActivity find end_time: "
							+ end_time);
					
					startTask(1, R.string.loading);
				}
			}
		});

		getTitleActionBar().setTitle(R.string.online_income_detail);
		getTitleActionBar().setLeftImages(R.drawable.ic_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		Log.i("test", "---> IncomeListActivity R.string.loading: "
				+ R.string.loading);
		// First load, with the default range at offset 0.
		startTask(1, R.string.loading);
	}

	@Override
	protected int runTask(int taskId) {
		if (taskId == 1) {
			try {
				incomelist_data = NeiruApplication.shopService.getIncome_list(
						this, start_time, end_time, offset);
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		// The pull indicator is stopped whatever the reply, before the adapter is told to redraw.
		listview_incomelist.onRefreshComplete();
		if (taskId == 1) {
			// 获取数据成功
			if (incomelist_data.isSuccess()) {

				try {
					JSONArray jarray = new JSONObject(
							incomelist_data.getData()).getJSONArray("summary_list");

					for (int i = 0; i < jarray.length(); i++) {
						SummaryData data = new Gson().fromJson(jarray
								.getJSONObject(i).toString(), SummaryData.class);
						list_summary.add(data);
					}

					summary_adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		super.notifyTaskCompleted(taskId);
	}

	/***
	 * 时间范围选择器
	 * 
	 * @param flag
	 *            判断开始时间还是结束时间
	 */
	private void showPopupWindow(int flag) {

		// Both flags are set before anything is shown, so the click guards and the handlers below
		// already see which date is being edited.
		edit_flag = flag;
		pop_isshow = true;
		// The dates before this popup, which cancel puts back.
		final String start_before = start_time, end_before = end_time;
		final View popupWindow_view = LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.common_datepicker,
				null);
		
		this.popupWindow = new PopupWindow(popupWindow_view,
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		// The popup is anchored to the bottom of the activity's root view and is made focusable
		// and outside-touchable with a background drawable.
		this.popupWindow.showAtLocation(
				(View) findViewById(R.id.activity_incomelist), Gravity.BOTTOM, 0, 0);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOutsideTouchable(true);

		DatePicker datePicker_actiontime = (DatePicker) popupWindow_view
				.findViewById(R.id.datePicker_actiontime);

		// 初始化datepicker
		final Calendar calendar = Calendar.getInstance();
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);

		int mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		// Opening the picker already overwrites the chosen field with today's date; cancel puts
		// the old one back. The format is not zero-padded, for example 2015-3-7.
		if (edit_flag == 1) {
			start_time = mYear + "-" + (mMonth + 1) + "-" + mDayOfMonth;
		} else if (edit_flag == 2) {
			end_time = mYear + "-" + (mMonth + 1) + "-" + mDayOfMonth;
		}

		// Every change in the picker is written straight into the chosen field, so at OK time the
		// field holds the last date turned to.
		datePicker_actiontime.init(mYear, mMonth, mDayOfMonth,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						if (edit_flag == 1) {
							start_time = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
						} else if (edit_flag == 2) {
							end_time = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
						}
					}
				});

		TextView textview_cancle = (TextView) popupWindow_view
				.findViewById(R.id.textview_cancle);
		textview_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				start_time = start_before;
				end_time = end_before;
				pop_isshow = false;
				popupWindow.dismiss();
			}
		});

		TextView textview_ok = (TextView) popupWindow_view
				.findViewById(R.id.textview_ok);
		textview_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// OK only copies the chosen field into its text view; no fetch starts until find
				// is pressed.
				if (edit_flag == 1) {
					textview_starttime_incomelist.setText(start_time);
				} else if (edit_flag == 2) {
					textview_endtime_incomelist.setText(end_time);
				}

				pop_isshow = false;

				popupWindow.dismiss();

			}
		});
	}

}
