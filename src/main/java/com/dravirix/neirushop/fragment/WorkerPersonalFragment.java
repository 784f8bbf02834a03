/*
 * Shows the logged-in worker's profile page: a name and avatar loaded on each resume, links to the
 * product, income, WorkerPaibanActivity and profile-edit screens, and a logout button. Background
 * work runs through startTask. Task 2 fetches the worker info, and task 1 calls the logout
 * service; it is started from the logout dialog's right button. When task 1 completes, the stored
 * access token is blanked, the login screen opens and the host activity finishes, whatever the
 * service returned.
 */
package com.dravirix.neirushop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.ChangeWorkerInfoActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;
import com.dravirix.neirushop.activity.WorkerIncomeActivity;
import com.dravirix.neirushop.activity.WorkerPaibanActivity;
import com.dravirix.neirushop.activity.WorkerProductActivity;
import com.dravirix.neirushop.api.service.LoadImageTask;
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkerPersonalFragment extends BaseFragment {
	private Button button_account_logout;
	private ImageView iv_worker_avatar;
	private TextView tv_worker_name;
	private TextView tv_worker_product;
	private TextView tv_worker_income;
	private TextView tv_worker_paiban;
	private ExtJsonForm logoutExtJsonForm;
	private LinearLayout linelayout_modify_personal_info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Starts as an empty form, which the completion step reads if the first fetch throws.
	 */
	private ExtJsonForm worker_data = new ExtJsonForm();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_worker_personal, container, false);

		getTitleActionBar(view).setTitle(R.string.personal);
		button_account_logout = (Button) view.findViewById(R.id.button_account_logout);
		button_account_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left button (btn_mistake) only closes the dialog, and the right button
				// (btn_ok) starts the logout task.
				DialogUtils.showDialog(getActivity(), getResources().getString(R.string.logout_pop_up_title),
						getResources().getString(R.string.logout_pop_up_subtitle), 
						getResources().getString(R.string.btn_mistake),
						getResources().getString(R.string.btn_ok), false, 
						new DialogUtils.OnClickLeftListener() {
					
					@Override
					public void onClick() {
					}
				}, new DialogUtils.OnClickRightListener() {
					
					@Override
					public void onClick() {
						startTask(1, R.string.loading);
					}
				});
			}
		});
		
		iv_worker_avatar = (ImageView) view.findViewById(R.id.iv_worker_avatar);
		tv_worker_name = (TextView) view.findViewById(R.id.tv_worker_name);

		tv_worker_product = (TextView) view.findViewById(R.id.tv_worker_product);
		tv_worker_product.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorkerProductActivity.class);
				startActivity(intent);
			}
		});
		
		tv_worker_income = (TextView) view.findViewById(R.id.tv_worker_income);
		tv_worker_income.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorkerIncomeActivity.class);
				startActivity(intent);
			}
		});
		
		tv_worker_paiban = (TextView) view.findViewById(R.id.tv_worker_paiban);
		tv_worker_paiban.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorkerPaibanActivity.class);
				startActivity(intent);
			}
		});
		
		// Logs the stored nick and customer_id; customer_id is the value sent as worker_id to the
		// edit screen below.
		LogUtils.i("test", "---> Worker nick "+PreferencesUtil.getStringValues(getActivity(), "nick"));
		LogUtils.i("test", "---> Worker worker_id "+PreferencesUtil.getStringValues(getActivity(), "customer_id"));
		//修改个人信息
        linelayout_modify_personal_info = (LinearLayout) view.findViewById(R.id.linelayout_modify_personal_info);
        linelayout_modify_personal_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangeWorkerInfoActivity.class);
                Bundle bundle = new Bundle();
                // The edit screen gets the worker's id and name from preferences, with is_engineer
                // set to true.
                bundle.putString("worker_id", PreferencesUtil.getStringValues(getActivity(), "customer_id"));
                bundle.putBoolean("is_engineer", true);
                bundle.putString("worker_name", PreferencesUtil.getStringValues(getActivity(), "nick"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
		
		return view; 
	}
	
	@Override
	protected int runTask(int taskId) {
		// Logout returns 1 whether or not the call throws; only task 2 can return -1.
		int result = 1;
		if (taskId == 1) {
			try {
				logoutExtJsonForm = NeiruApplication.loginService.logout(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (taskId == 2) {
			try {
				worker_data = NeiruApplication.workerService.getWorkerInfo_Engineer(getActivity());
				result = 2;
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		} else {
			result = super.runTask(taskId);
		}
		return result;
	}
	
	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == 1) {
			// The session is cleared locally before leaving, and this does not depend on
			// logoutExtJsonForm.
			NeiruApplication.access_token = "";
			PreferencesUtil.saveString(getActivity(), "access_token", NeiruApplication.access_token);
			Intent intent = new Intent(getActivity(), ProfileLoginActivity.class);
			startActivity(intent);
			getActivity().finish();
			if (logoutExtJsonForm != null && logoutExtJsonForm.isSuccess()) {

			}
		} else if (taskId == 2) {
			if (worker_data.isSuccess()) {
				try {
					// data holds a JSON string with a worker_info object. Its nick fills the name
					// and its avatar value is loaded into the image view. A missing key throws
					// JSONException, which is only printed, so the old values stay.
					JSONObject jobject = new JSONObject(worker_data.getData()).getJSONObject("worker_info");
					
					tv_worker_name.setText(jobject.getString("nick"));
					
					new LoadImageTask().loadDrawable(jobject.getString("avatar"), iv_worker_avatar, null);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (taskId == -1) {
			// Shows a toast for a completion reported with id -1, the value runTask returns when
			// the worker info fetch throws.
			ToastUtil.showToast(getActivity(), "系统异常");
		}
		super.notifyTaskCompleted(taskId);
	}

	@Override
	public void onResume() {
		// Fetches on every resume, so the name and avatar are reloaded each time the page returns,
		// including after the edit screen.
		startTask(2, R.string.loading);
		super.onResume();
	}
	
	
}
