/*
 * Shows a worker's orders in a pull-to-refresh list with three tabs and a filter menu. Every load
 * goes through startTask(1). runTask fetches one page into order_data using the shared params map
 * and offset, then notifyTaskCompleted parses order_list into OrderListData rows and appends them
 * to the adapter. Tab clicks, menu items, pull-down and refresh() reset offset and clear the rows
 * before loading, while pull-up keeps the rows and asks for the next page. current_order_status
 * holds the chosen tab and decides how rows are added. A broadcast receiver registered in onCreate
 * and removed in onDestroy switches to the today tab when a new order arrives.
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
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshBase;
import com.dravirix.neirushop.widget.pulltorefrsh2.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerOrderFragment extends BaseFragment{

	private TextView tv_order_all;
	private TextView tv_order_today;
	private TextView tv_order_history;
	private ImageView iv_order_menu;
	
	private PullToRefreshListView lv_order_list;
	private OrderFragmentListDataAdapter order_adapter;
	private LinearLayout ln_outer_menu;
	
	private ExtJsonForm order_data;
	private int current_order_status = 1; //1: all, 2: today, 3: history
	
	private TextView tv_menu_unfinished;
	private TextView tv_menu_finished;
	private TextView tv_menu_unpay;
	private TextView tv_menu_paid;
	
	/**
	 * Query sent with every load. type comes from the tab, has_comment or pay_status from the
	 * menu, and worker_id is put in just before each request.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Rows to skip on the server: 0 for a fresh list, or the count of rows already held when
	 * paging up.
	 */
	private int offset = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Matches the all tab, which is also current_order_status 1.
		params.put("type", "UNFINISHED");
		
		order_adapter = new OrderFragmentListDataAdapter(getActivity());

		// Registers on the host activity, so the receiver stays active until onDestroy unregisters
		// it.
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
	protected int runTask(int taskId) {
		int result;
		switch (taskId) {
		case 1:
			try {
				// worker_id is read from the stored customer_id on every run, because each tab
				// click clears the map.
				params.put("worker_id", PreferencesUtil.getStringValues(getActivity(), "customer_id"));
				// Returns 1 on success and -1 when the request throws; the exception is only
				// printed and logged.
				order_data = NeiruApplication.orderService.getOrderList(getActivity(), params, offset);
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
				Log.i("order_list", String.valueOf(e.getMessage()));
			}
			break;
		default:
			result = super.runTask(taskId);
			break;
		}
		return result;
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId) {
		switch (taskId) {
		case 1:

			if (order_data.isSuccess()) {
				try {
					// The reply's data is a JSON string whose order_list array holds one object
					// per order, and Gson maps each one onto OrderListData.
					JSONArray jarray = new JSONObject(order_data.getData()).getJSONArray("order_list");
					
					for (int i = 0; i < jarray.length(); i++) {
						OrderListData data = new Gson().fromJson(jarray.getJSONObject(i).toString(), OrderListData.class);
						// The all and today tabs only append; the history tab also flags divider
						// rows.
						switch (current_order_status) {
						case 1:
							order_adapter._listData.add(data);
							break;
						case 2:
							order_adapter._listData.add(data);
							break;
						case 3:
							// history: mark the first order of each booking date as a divider
							if (order_adapter._listData.size() == 0) {
								data.is_devide = true;
							} else {
								// The new row's book_time before its first space is compared with
								// a prefix of the same length from the last row held. For three
								// rows sharing that prefix, only the first gets is_devide.
								String last_time = order_adapter._listData.get(order_adapter._listData.size()-1).getBook_time().substring
										(0, data.getBook_time().indexOf(" "));
								String now_time = data.getBook_time().substring
										(0, data.getBook_time().indexOf(" "));
								if (!last_time.equals(now_time)) {
									data.is_devide = true;
								}
							}
							order_adapter._listData.add(data);
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply keeps any rows added before the error and shows a toast.
					ToastUtil.showToast(getActivity(), "数据错误");
				}
			}

			break;
		}
		// Whatever the reply, even a failed or refused load, the list shows the rows it holds
		// and the pull animation ends, so the list can be pulled again.
		order_adapter.notifyDataSetChanged();
		lv_order_list.onRefreshComplete();
		super.notifyTaskCompleted(taskId);
	}

	private void initUI(View view) {
		tv_order_all = (TextView) view.findViewById(R.id.tv_order_all);
		tv_order_today = (TextView) view.findViewById(R.id.tv_order_today);
		tv_order_history = (TextView) view.findViewById(R.id.tv_order_history);
		iv_order_menu = (ImageView) view.findViewById(R.id.iv_order_menu);
		// The filter menu button starts hidden, and ln_outer_menu is shown only from its click.
		iv_order_menu.setVisibility(View.GONE);
		lv_order_list = (PullToRefreshListView) view.findViewById(R.id.lv_order_list);
		lv_order_list.getRefreshableView().setAdapter(order_adapter);
		// BOTH lets a pull-down reload the list and a pull-up fetch the next page.
		lv_order_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		ln_outer_menu = (LinearLayout) view.findViewById(R.id.ln_outer_menu);
		tv_menu_unfinished = (TextView) view.findViewById(R.id.tv_menu_unfinished);
		tv_menu_finished = (TextView) view.findViewById(R.id.tv_menu_finished);
		tv_menu_unpay = (TextView) view.findViewById(R.id.tv_menu_unpay);
		tv_menu_paid = (TextView) view.findViewById(R.id.tv_menu_paid);
	}

	private void addListener() {

		tv_order_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen tab takes the title bar colour and the other two turn black.
				tv_order_all.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
				tv_order_today.setTextColor(getResources().getColor(R.color.black));
				tv_order_history.setTextColor(getResources().getColor(R.color.black));

				current_order_status = 1;
				
				// The params map is rebuilt so that the tab's type replaces any earlier type,
				// has_comment or pay_status filter, and the list starts from its first row.
				params.clear();
				params.put("type", "UNFINISHED");
				offset = 0;

				order_adapter._listData.clear();
				startTask(1, R.string.loading);
			}
		});

		tv_order_today.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_order_all.setTextColor(getResources().getColor(R.color.black));
				tv_order_today.setTextColor(getResources().getColor(R.color.common_title_bar_bg));
				tv_order_history.setTextColor(getResources().getColor(R.color.black));

				current_order_status = 2;
				
				params.clear();
				params.put("type", "TODAY");
				offset = 0;

				order_adapter._listData.clear();
				startTask(1, R.string.loading);
			}
		});
		
		tv_order_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_order_all.setTextColor(getResources().getColor(R.color.black));
				tv_order_today.setTextColor(getResources().getColor(R.color.black));
				tv_order_history.setTextColor(getResources().getColor(R.color.common_title_bar_bg));

				current_order_status = 3;
				params.clear();
				params.put("type", "HISTORY");
				offset = 0;

				order_adapter._listData.clear();
				startTask(1, R.string.loading);
			}
		});

		lv_order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset = 0;
				order_adapter._listData.clear();
				startTask(1, R.string.loading);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging continues from the rows already held. With 20 rows shown, the next
				// request uses offset 20 and the new rows are appended after them.
				offset = order_adapter._listData.size();

				startTask(1, R.string.loading);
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
				// The unfinished and finished items filter by has_comment 0 or 1 and drop any
				// pay_status. The pay items do the reverse, so only one of the two keys goes out
				// with the tab's type.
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
	
	/**
	 * Reloads the current tab and filter from the first row; the menu items use it and it is
	 * public for callers.
	 */
	public void refresh() {
		offset = 0;
		order_adapter._listData.clear();
		startTask(1, R.string.loading);
	}

	public static final String MESSAGE_RECEIVED_ACTION = "com.dravirix.neirushop.MESSAGE_RECEIVED_ACTION";
	private MessageReceiver mMessageReceiver;
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only orders delivery among receivers of ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		this.getActivity().registerReceiver(mMessageReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, which used the same host activity.
		getActivity().unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                // Only kind new_order reacts. It switches to the today tab, whose click handler
                // reloads from the first row.
                if("new_order".equals(intent.getStringExtra("kind"))) {
                	offset = 0;
                	order_adapter._listData.clear();
                	tv_order_today.performClick();
                }
            }
        }
    }

	@Override
	public void onResume() {
		// Every resume returns to the all tab and reloads it, dropping any menu filter and paging.
		tv_order_all.performClick();
		super.onResume();
	}
}
