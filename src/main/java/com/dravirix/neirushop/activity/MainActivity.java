package com.dravirix.neirushop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.adapter.ManagerMainAdapter;
import com.dravirix.neirushop.api.model.Schedule;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.fragment.IncomeFragment;
import com.dravirix.neirushop.fragment.MainFragment;
import com.dravirix.neirushop.fragment.OrderListFragment;
import com.dravirix.neirushop.fragment.ShopcenterFragment;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop manager's home: the dashboard, orders, wallet and shop centre tabs. Task 2 loads the
 * shop's shifts into NeiruApplication.shopscheduledata, which the dashboard reads.
 */
public class MainActivity extends BaseActivity {
	private RadioGroup rgp;
	private ManagerMainAdapter adapter;
	/**
	 * Starts non-null so that isSuccess can be called even when the request throws before this
	 * field is assigned.
	 */
	private ExtJsonForm schedule_type = new ExtJsonForm();
	/**
	 * Index of the tab checked after an order action.
	 */
	public int actionFlag = 0;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * The home for the saved role, as WelcomeActivity chooses it: a worker's, a customer's or,
	 * with the saved shop that onCreate reads, the manager's.
	 */
	public static Intent newIntent(Context context) {
		// Callers must check for null before starting the result.
		if (context == null)
			return null;
		// Any role other than 3 or 0 falls through to the manager's home.
		if (NeiruApplication.role == 3)
			return new Intent(context, WorkerMainActivity.class);
		if (NeiruApplication.role == 0)
			return new Intent(context, CustomerMainActivity.class);
		return new Intent(context, MainActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restart keeps the shop only in the saved copy.
		if (NeiruApplication.shopdata == null)
			NeiruApplication.shopdata = (ShopData) PreferencesUtil.getObject(this, CommonUtil.SHOP_INFO_DATA);
		setContentView(R.layout.activity_main);
		rgp = (RadioGroup) findViewById(R.id.menu_rgp);
		// Checked before the adapter listens: the adapter adds the home tab itself.
		((RadioButton) rgp.getChildAt(0)).setChecked(true);
		// The tabs come once the shifts are in, since the home tab draws its shift buttons as it
		// shows.
		startTask(2, R.string.loading);
	}

	private void initTabs() {
		// The order of adding fixes each fragment's tab index: 0 home, 1 orders, 2 wallet, 3 shop
		// centre.
		fragments.add(new MainFragment());
		fragments.add(new OrderListFragment());
		fragments.add(new IncomeFragment());
		fragments.add(new ShopcenterFragment());
		adapter = new ManagerMainAdapter(this, R.id.content, rgp, fragments);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An order changed in OrderDetailActivity: show the orders tab. It reloads them as this
		// screen resumes, so reloading here too would list them twice.
		if (requestCode == 1 && resultCode == RESULT_OK)
			rgp.check(R.id.tab2);
	}

	@Override
	protected int runTask(int taskId) {
		if (taskId == 2) {
			try {
				// If this throws, schedule_type keeps its previous value.
				schedule_type = NeiruApplication.loginService.getShopScheduleSettings(this);
				return 2;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return super.runTask(taskId);
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 2 && schedule_type.isSuccess()) {
			try {
				JSONArray jarray = new JSONObject(schedule_type.getData()).getJSONArray("shop_schedule_list");
				// The reply is parsed before the list is cleared, so a reply without
				// shop_schedule_list keeps the old shifts. A bad item part way through leaves the
				// list partly filled.
				NeiruApplication.shopscheduledata.clear();
				for (int i = 0; i < jarray.length(); i++) {
					NeiruApplication.shopscheduledata.add(new Gson().fromJson(jarray.getJSONObject(i).toString(), Schedule.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The tabs are built only once, even when the request failed. Later runs of task 2 only
		// refresh the shifts.
		if (adapter == null)
			initTabs();
		super.notifyTaskCompleted(taskId);
	}
}
