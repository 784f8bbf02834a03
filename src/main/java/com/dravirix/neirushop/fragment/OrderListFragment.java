/*
 * Shows the shop's orders in a pull-to-refresh list under three tabs (unfinished, today, history)
 * and a filter menu. Every tab, filter, pull or push message resets or moves the shared params and
 * offset and then calls startTask(1, ...). runTask(1) fetches one page into order_data, and
 * notifyTaskCompleted(1) parses its order_list array into OrderListData rows appended to the
 * adapter's _listData. Only the history tab marks rows where the date part of book_time changes.
 * Because the appending step never clears the list, each reload must clear _listData before it
 * starts the task.
 */
package com.dravirix.neirushop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.OrderFragmentListDataAdapter;
import com.dravirix.neirushop.api.model.OrderListData;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 订单页面
public class OrderListFragment extends BaseFragment {

	private ExtJsonForm order_data; // 返回的原始订单数据
	private TextView tv_order_all, tv_order_today, tv_order_history; // 三种显示订单的方式
	private PullToRefreshListView lv_order_list; // 下拉刷新的listview
	private OrderFragmentListDataAdapter order_adapter; // 订单listview对应的adapter
	/**
	 * Selects how notifyTaskCompleted files each row. 1 is unfinished, 2 is today and 3 is
	 * history. Only 3 adds date-group dividers.
	 */
	private int current_order_status = 1; // 当前的订单状态 1为未完成 2为今日 3为历史订单

	private TextView tv_menu_unfinished, tv_menu_finished, tv_menu_unpay,
			tv_menu_paid;
	private LinearLayout ln_outer_menu;
	private ImageView iv_order_menu; // 三种显示方式旁边的下拉箭头
	private View menu_top, menu_bottom;

	private Map<String, String> params = new HashMap<String, String>(); // 网络请求需要的参数
	/**
	 * Reset to 0 whenever the list is cleared; a pull-up sets it to the row count, so with 20 rows
	 * loaded the next request asks from offset 20.
	 */
	private int offset = 0; // 分页使用的offset

	private ExtJsonForm schedule_type = new ExtJsonForm();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Matches current_order_status's default of 1, so the first load before any tab click asks
		// for unfinished orders.
		params.put("type", "UNFINISHED");
		// Built here, before onCreateView, because initUI attaches this adapter to the list view.
		order_adapter = new OrderFragmentListDataAdapter(getActivity());
		// Registered once per fragment instance; onDestroy unregisters the same receiver.
		registerMessageReceiver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, null);
		initUI(view);
		addListener();
		return view;
	}

	@Override
	protected int runTask(int task) {
		// Stays -1 if the request throws, and becomes 1 once order_data holds the reply.
		int retCode = -1;
		switch (task) {
		case 1:
			try {
				// Sends the current params map (type plus any has_comment or pay_status filter)
				// and the page offset.
				order_data = NeiruApplication.orderService.getOrderList(
						getActivity(), params, offset);
				retCode = 1;
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("order_list", String.valueOf(e.getMessage()));
			}
			break;
		default:
			// Any other task id goes to the base class unchanged.
			retCode = super.runTask(task);
			break;
		}
		return retCode;
	}

	@Override
	protected void notifyTaskCompleted(int task) {
		switch (task) {
		case 1:
			// A reply that is not successful adds no rows, but the list is still refreshed below.
			if (order_data.isSuccess()) {
				try {
					// The reply's data is a JSON object string; only its order_list array is read,
					// one Gson conversion per element.
					JSONArray jarray = new JSONObject(order_data.getData())
							.getJSONArray("order_list");
					for (int i = 0; i < jarray.length(); i++) {
						OrderListData data = new Gson().fromJson(jarray
								.getJSONObject(i).toString(),
								OrderListData.class);
						switch (current_order_status) {
						case 1:
						case 2:
							order_adapter._listData.add(data);
							break;
						case 3:
							// 历史订单按日期分组，日期变化处标记分隔
							if (order_adapter._listData.size() == 0) {
								// On an empty list the first row always opens a group.
								data.is_devide = true;
							} else {
								// Compares the text before the first space of the last stored
								// row's book_time with the same prefix of the new row; the cut
								// position comes from the new row's string and is used on both. A
								// differing prefix starts a new group.
								if (!order_adapter._listData
										.get(order_adapter._listData.size() - 1)
										.getBook_time()
										.substring(
												0,
												data.getBook_time().indexOf(" "))
										.equals(data.getBook_time()
												.substring(
														0,
														data.getBook_time()
																.indexOf(" ")))) {
									data.is_devide = true;
								}
							}
							order_adapter._listData.add(data);
							break;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "数据错误");
				}
			}
			break;
		}
		// Whatever the reply, even a failed or refused load, the list shows the rows it holds
		// and the pull animation ends, so the list can be pulled again.
		order_adapter.notifyDataSetChanged();
		lv_order_list.onRefreshComplete();

		super.notifyTaskCompleted(task);
	}

	// 初始化ui
	private void initUI(View view) {
		tv_order_all = (TextView) view.findViewById(R.id.tv_order_all);
		tv_order_today = (TextView) view.findViewById(R.id.tv_order_today);
		tv_order_history = (TextView) view.findViewById(R.id.tv_order_history);
		iv_order_menu = (ImageView) view.findViewById(R.id.iv_order_menu);
		lv_order_list = (PullToRefreshListView) view
				.findViewById(R.id.lv_order_list);
		lv_order_list.getRefreshableView().setAdapter(order_adapter);
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which appends the next
		// page.
		lv_order_list.setMode(PullToRefreshBase.Mode.BOTH);

		ln_outer_menu = (LinearLayout) view.findViewById(R.id.ln_outer_menu);
		tv_menu_unfinished = (TextView) view
				.findViewById(R.id.tv_menu_unfinished);
		tv_menu_finished = (TextView) view.findViewById(R.id.tv_menu_finished);
		tv_menu_unpay = (TextView) view.findViewById(R.id.tv_menu_unpay);
		tv_menu_paid = (TextView) view.findViewById(R.id.tv_menu_paid);
		menu_top = view.findViewById(R.id.menu_top);
		menu_bottom = view.findViewById(R.id.menu_bottom);
	}

	private void addListener() {
		tv_order_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_order_all.setTextColor(getResources().getColor(
						R.color.common_title_bar_bg));
				tv_order_today.setTextColor(getResources().getColor(
						R.color.black));
				tv_order_history.setTextColor(getResources().getColor(
						R.color.black));
				current_order_status = 1;
				// Clearing the whole map drops any has_comment or pay_status filter chosen from
				// the menu, so each tab switch starts unfiltered.
				params.clear();
				params.put("type", "UNFINISHED");
				offset = 0;
				order_adapter._listData.clear();
				startTask(1, R.string.loading);
				// The unfinished and today tabs show menu_bottom, and only the history tab shows
				// menu_top.
				menu_top.setVisibility(View.GONE);
				menu_bottom.setVisibility(View.VISIBLE);
			}
		});
		tv_order_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_order_all.setTextColor(getResources()
						.getColor(R.color.black));
				tv_order_today.setTextColor(getResources().getColor(
						R.color.common_title_bar_bg));
				tv_order_history.setTextColor(getResources().getColor(
						R.color.black));
				current_order_status = 2;
				params.clear();
				params.put("type", "TODAY");
				offset = 0;
				order_adapter._listData.clear();
				startTask(1, R.string.loading);
				menu_top.setVisibility(View.GONE);
				menu_bottom.setVisibility(View.VISIBLE);
			}
		});
		tv_order_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_order_all.setTextColor(getResources()
						.getColor(R.color.black));
				tv_order_today.setTextColor(getResources()
						.getColor(R.color.black));
				tv_order_history.setTextColor(getResources().getColor(
						R.color.common_title_bar_bg));
				current_order_status = 3;
				params.clear();
				params.put("type", "HISTORY");
				offset = 0;
				order_adapter._listData.clear();
				startTask(1, R.string.loading);
				menu_top.setVisibility(View.VISIBLE);
				menu_bottom.setVisibility(View.GONE);
			}
		});
		lv_order_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clears the rows before the request so the fresh first page is not
						// appended to the old rows.
						offset = 0;
						order_adapter._listData.clear();
						startTask(1, R.string.loading);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Keeps the loaded rows and asks for rows after them.
						offset = order_adapter._listData.size();
						// All three cases start the same task; a status outside 1 to 3 starts
						// nothing.
						switch (current_order_status) {
						case 1:
							startTask(1, R.string.loading);
							break;
						case 2:
							startTask(1, R.string.loading);
							break;
						case 3:
							startTask(1, R.string.loading);
							break;
						}
					}
				});

		iv_order_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ln_outer_menu.setVisibility(View.VISIBLE);
			}
		});

		ln_outer_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ln_outer_menu.setVisibility(View.GONE);
			}
		});

		tv_menu_unfinished.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ln_outer_menu.setVisibility(View.GONE);
				// has_comment and pay_status are kept exclusive: each filter removes the other
				// key, while the type key from the tab stays.
				params.remove("pay_status");
				params.put("has_comment", "0");
				refresh();
			}
		});

		tv_menu_finished.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ln_outer_menu.setVisibility(View.GONE);
				params.remove("pay_status");
				params.put("has_comment", "1");
				refresh();
			}
		});

		tv_menu_unpay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ln_outer_menu.setVisibility(View.GONE);
				params.remove("has_comment");
				params.put("pay_status", "TO_PAY");
				refresh();
			}
		});

		tv_menu_paid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ln_outer_menu.setVisibility(View.GONE);
				params.remove("has_comment");
				params.put("pay_status", "PAID");
				refresh();
			}
		});
	}

	private void refresh() {
		// Same reset as a pull-down, used after a filter change so the list restarts from the
		// first page.
		offset = 0;
		order_adapter._listData.clear();
		startTask(1, R.string.loading);
	}

	// 以下为接受消息的broadcastreceiver 以及实现
	public static final String MESSAGE_RECEIVED_ACTION = "com.dravirix.neirushop.MESSAGE_RECEIVED_ACTION";
	private MessageReceiver mMessageReceiver;

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority only orders this receiver early for ordered broadcasts of the action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		getActivity().registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				// A new_order message jumps back to the unfinished tab, whose click clears params
				// and rows and reloads; other kinds are ignored.
				if ("new_order".equals(intent.getStringExtra("kind"))) {
					offset = 0;
					order_adapter._listData.clear();
					tv_order_all.performClick();
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		// Paired with registerMessageReceiver in onCreate.
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Every resume reloads the unfinished tab from the start, dropping the tab, filter and
		// pages chosen before.
		tv_order_all.performClick();
		super.onResume();
	}
}
