/*
 * Runs the worker's tabbed home screen and sends order status changes on behalf of its fragments.
 * onCreate wires four fragments to the bottom radio group through WorkerMainAdapter, builds the
 * extra-fee popup, starts task 2 to fetch the shop's schedule settings and runs a version check.
 * The public set... methods store an order id and an action JSON in shared fields and start task
 * 3. runTask sends that action, and notifyTaskCompleted shows the outcome and moves to the tab in
 * actionFlag. Task 2's result replaces the application-wide shopscheduledata list that
 * WorkerPaibanActivity builds its shift buttons from.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.WorkerMainAdapter;
import com.dravirix.neirushop.api.model.Schedule;
import com.dravirix.neirushop.fragment.WorkerMainFragment;
import com.dravirix.neirushop.fragment.WorkerOpeatorFragment;
import com.dravirix.neirushop.fragment.WorkerOrderFragment;
import com.dravirix.neirushop.fragment.WorkerPersonalFragment;
import com.dravirix.neirushop.util.ActivityManager;
import com.dravirix.neirushop.util.CheckAppVersion;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerMainActivity extends BaseActivity{
	private RadioGroup rgp;
	private PopupWindow windowAddExtraFee;
	/**
	 * extJsonForm holds the task 3 reply. schedule_type holds the task 2 reply and starts as a
	 * fresh object, so if the service call throws, notifyTaskCompleted still has an object to call
	 * isSuccess on.
	 */
	private ExtJsonForm extJsonForm, schedule_type = new ExtJsonForm();
	/**
	 * orderId and action are written by the status setters or the popup's confirm button and read
	 * by runTask for task 3, so runTask sends whatever the latest call stored.
	 */
	private String orderId;
	private JSONObject action;
	/**
	 * This is the radio button index checked after a successful task 3. It is public and only read
	 * here, and it defaults to 0, the hidden first button.
	 */
	public int actionFlag = 0;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private long exitTime = 0;//双击退出记录时间戳
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_main);
		initTabs();
		initAddFeePopWindow(getLayoutInflater());
		// Task 2 fills NeiruApplication.shopscheduledata; WorkerPaibanActivity needs that list
		// before it can offer any shift buttons.
		startTask(2, R.string.loading);
		new CheckAppVersion(WorkerMainActivity.this).execute("");
	}

	public void initTabs() {
		rgp= (RadioGroup) findViewById(R.id.menu_rgp);
		fragments.add(new WorkerMainFragment());
		fragments.add(new WorkerOrderFragment());
		fragments.add(new WorkerOpeatorFragment());
		fragments.add(new WorkerPersonalFragment());
		new WorkerMainAdapter(this, R.id.content,
				rgp,fragments);	
		JPushInterface.init(this);
		// The first button is hidden and the weight sum is set to 3, so the three visible buttons
		// share the bar; checking button 1 makes it the starting tab.
		rgp.setWeightSum(3);
		rgp.getChildAt(0).setVisibility(View.GONE);
		((RadioButton) rgp.getChildAt(1)).setChecked(true);
		
	}
	
	private void initAddFeePopWindow(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.window_add_extra_fee, null);
		// The trailing true together with setFocusable and setOutsideTouchable lets a tap outside
		// close the popup. The dismiss listener then restores the dimmed window through onDismiss.
		windowAddExtraFee = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		windowAddExtraFee.setOutsideTouchable(true);
		windowAddExtraFee.setFocusable(true);
		windowAddExtraFee.update();
		windowAddExtraFee.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WorkerMainActivity.this.onDismiss();
			}
		});
		final EditText etNameOfExtraFee = (EditText) view.findViewById(R.id.et_order_detail_name_of_extra_fee);
		final EditText etAmountExtraFee = (EditText) view.findViewById(R.id.et_order_detail_amount_of_extra_fee);
		TextView btnCancel = (TextView) view.findViewById(R.id.btn_window_add_extra_fee_cancel);
		TextView btnSure = (TextView) view.findViewById(R.id.btn_window_add_extra_fee_sure);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkerMainActivity.this.onDismiss();
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank name or amount stops here with a toast. The amount is not parsed; its
				// trimmed text is sent as entered.
				if (WorkerUtil.isNullOrEmpty(etNameOfExtraFee.getText().toString())){
					ToastUtil.showToast(getApplicationContext(), "请输入项目名");
					return;
				}
				if (WorkerUtil.isNullOrEmpty(etAmountExtraFee.getText().toString())){
					ToastUtil.showToast(getApplicationContext(), "请输入追加费");
					return;
				}
				try {
					// orderId is not set here; it is the one setAddFee stored when it opened the
					// popup.
					action = new JSONObject();
					action.put("action", "addFee");
					action.put("note",etNameOfExtraFee.getText().toString().trim());
					action.put("amount", etAmountExtraFee.getText().toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				// The popup closes and the window alpha is restored before the request starts, so
				// the loading indicator shows on an undimmed screen.
				WorkerMainActivity.this.onDismiss();
				startTask(3, R.string.loading);
			}
		});
	}

	/**
	 * Undoes setAddFee's dimming by resetting the window alpha from 0.4 to 1. Both the cancel
	 * button and the popup's dismiss listener reach this method.
	 */
	public void onDismiss() {
		windowAddExtraFee.dismiss();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 13 is handled, and only a RESULT_OK reply moves the selection to
		// button 1; other codes only reach super.
		case 13:
			if (resultCode == RESULT_OK) 
				((RadioButton) rgp.getChildAt(1)).setChecked(true);//跳转订单
			break;
		}
	}
	
	/**
	 * 设置出发
	 */
	public void setWorkerSetOff(String orderId){
		// All four status setters follow this pattern: store the id, build an action holding only
		// its name, and start task 3.
		this.orderId = orderId;
		try {
			action = new JSONObject();
			action.put("action", "setoff");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startTask(3, R.string.loading);
	}
	
	/**
	 * 设置到达
	 */
	public void setWorkerArrived(String orderId){
		this.orderId = orderId;
		try {
			action = new JSONObject();
			action.put("action", "arrive");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startTask(3, R.string.loading);
	}
	
	/**
	 * 设置开始服务
	 */
	public void setServiceStarted(String orderId){
		this.orderId = orderId;
		try {
			action = new JSONObject();
			action.put("action", "startService");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startTask(3, R.string.loading);
	}
	
	/**
	 * 设置订单完成
	 */
	public void setServiceFinished(String orderId){
		this.orderId = orderId;
		try {
			action = new JSONObject();
			action.put("action", "finishService");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startTask(3, R.string.loading);
	}
	
	/**
	 * 设置追加费
	 */
	public void setAddFee(String orderId){
		// Opening the popup sends nothing. Task 3 starts only after the confirm button sees a
		// non-blank name and amount.
		this.orderId = orderId;
		// 创建PopupWindow的背景变暗
		ColorDrawable cd = new ColorDrawable(0x0);
		windowAddExtraFee.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed to 40% while the popup shows; onDismiss sets it back to full.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		windowAddExtraFee.showAtLocation((View) findViewById(R.id.main_view), Gravity.CENTER, 0, 0);
	}
	
	@Override
	protected int runTask(int taskId) {
		// Stays -1 when the service call throws; otherwise it is set to the task id. Ids other
		// than 2 and 3 are passed to the base class.
		int taskState = -1;
		if (taskId == 2) {
			try {
				schedule_type = NeiruApplication.loginService
						.getShopScheduleSettings(this);
				taskState = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (taskId == 3) {
			try {
				extJsonForm = NeiruApplication.orderService.setOrderAction(
						getApplicationContext(), orderId, action.toString());
				taskState = 3;
			} catch (Exception e) {
				LogUtils.e("getOrderList", e);
			}
		} else {
			taskState = super.runTask(taskId);
		}
		return taskState;
	}
	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 2) {

			// A failed reply leaves the shared list untouched. On success the list is cleared and
			// refilled with one Schedule per element of shop_schedule_list. If an element fails to
			// parse, the list keeps only the entries added before it.
			if (schedule_type.isSuccess()) {
				try {
					JSONArray scheduleList = new JSONObject(schedule_type.getData())
							.getJSONArray("shop_schedule_list");
					NeiruApplication.shopscheduledata.clear();
					for (int i = 0; i < scheduleList.length(); i++) {
						NeiruApplication.shopscheduledata
								.add(new Gson().fromJson(scheduleList
										.getJSONObject(i).toString(),
										Schedule.class));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		} else if (taskId == 3) {
			// Only success switches tabs; a failure only shows a toast and leaves the current tab.
			if (extJsonForm.isSuccess()) {
				ToastUtil.showToast(getApplicationContext(), R.string.success);
				((RadioButton) rgp.getChildAt(actionFlag)).setChecked(true);
			} else
				ToastUtil.showToast(getApplicationContext(), R.string.fail);
		}
		// The base class is called for every task id, after this class has handled the result.
		super.notifyTaskCompleted(taskId);
	}
	
	@Override
	public void onBackPressed() {
		long secondTime = System.currentTimeMillis();
		// Exiting takes two presses within 2000 ms. A press at 10000 ms stores the time and shows
		// the hint; a press at 11500 ms (1500 ≤ 2000) clears the activity stack and exits. A press
		// after 12000 ms would start over.
		if (secondTime - exitTime > 2000) {
			ToastUtil.showToast(this, "在按一次退出应用");
			exitTime = secondTime;
		} else {
			ActivityManager.getInstance().popAllActivities();
			super.onBackPressed();
		}
	}
	
	
}
