/*
 * Logs a user in with phone number and password, then routes them by role. Task 1 sends the
 * credentials; on success it keeps the token, role, mobile and session id in NeiruApplication and
 * in preferences, and sets the crash-report user id and the push alias to the session id. Users
 * with SHOP_MANAGER go on to task 3, which loads shop info and opens MainActivity. Users with only
 * WORKER go on to task 2, which saves personal info and opens WorkerMainActivity, and users with
 * neither role go straight to CustomerMainActivity. A Handler and callback set the push alias and
 * retry it after a minute on timeout, and pressing back twice within two seconds closes all
 * activities.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.api.model.LoginData;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.util.ActivityManager;
import com.dravirix.neirushop.util.CheckNum;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.NetworkManager;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileLoginActivity extends BaseActivity {
	private EditText et_tel_number, et_password;
	private TextView tv_goto_register, tv_login_now, tv_tel_login;
	private ExtJsonForm loginData, personalInfoExtJsonForm, shop_info_data;
	private LoginData login;
	private final String TAG = "ProfileLoginActivity";
	/**
	 * Message codes for mHandler; MSG_SET_TAGS is only logged.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_login);

		et_tel_number = (EditText) findViewById(R.id.et_tel_number);
		et_password = (EditText) findViewById(R.id.et_password);
		et_tel_number.setHintTextColor(getResources().getColor(R.color.line_color));
		et_password.setHintTextColor(getResources().getColor(R.color.line_color));

		tv_login_now = (TextView) findViewById(R.id.tv_login_now);

		tv_tel_login = (TextView) findViewById(R.id.tv_tel_login);

		tv_goto_register = (TextView) findViewById(R.id.tv_goto_register);

		et_tel_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The login click handler is replaced on every edit. Only a number that passes
				// isTelNumberValid gets a handler that starts task 1, and any other input gets a handler
				// that does nothing.
				if (CheckNum.isTelNumberValid(s.toString())) {
					tv_login_now.setBackgroundResource(R.drawable.shape_edittext_white);
					tv_login_now.setAlpha(0.5f);
					tv_login_now.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startTask(1, R.string.loading);
						}
					});
				} else {
					tv_login_now.setBackgroundResource(R.drawable.shape_edittext);
					tv_login_now.setAlpha(1.0f);
					tv_login_now.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							return;
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 手机快捷登录功能
		tv_tel_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileLoginActivity.this, ShortcutLoginActivity.class));
			}
		});
		tv_goto_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileLoginActivity.this, RegisterActivity.class));
			}
		});
		// 重置别名
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, ""));
	}

	@Override
	protected int runTask(int taskId) {
		// Each case returns its task id when the service call completes, and -1 when it throws.
		int result = -1;
		switch (taskId) {
		case 1:
			try {
				JSONObject jobject = new JSONObject();
				// The fields are read when the task runs, so the credentials are whatever is typed
				// at that moment.
				jobject.put("account", et_tel_number.getText().toString());
				jobject.put("password", et_password.getText().toString());

				loginData = NeiruApplication.loginService.profilelogin(this, jobject.toString());
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				personalInfoExtJsonForm = NeiruApplication.loginService
						.getPersonalInfo(getApplicationContext());
				result = 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				shop_info_data = NeiruApplication.shopService.getShopInfo(this);
				result = 3;
			} catch (Exception e) {
				e.printStackTrace();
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
			// Success is checked twice: first the form's isSuccess, then the success flag inside
			// the parsed LoginData.
			if (loginData.isSuccess()) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(loginData.getData());
					Gson gson = new Gson();
					Type type = new TypeToken<LoginData>() {
					}.getType();
					login = gson.fromJson(jsonObject.toString(), type);
					if (login.getSuccess()) {
						NeiruApplication.access_token = login.getAccess_token();
						NeiruApplication.mobile = et_tel_number.getText().toString().trim();
						// Both roles are checked first, so a user with both gets role 1 and task
						// 3. For example, roles containing only "WORKER" fall to role 3 and task
						// 2.
						if (login.getRoles().contains("SHOP_MANAGER")
								&& login.getRoles().contains("WORKER")) {
							NeiruApplication.role = 1;
							startTask(3, R.string.loading);
						} else if (login.getRoles().contains("WORKER")) {
							NeiruApplication.role = 3;
							startTask(2, R.string.loading);
						} else if (login.getRoles().contains("SHOP_MANAGER")) {
							NeiruApplication.role = 2;
							startTask(3, R.string.loading);
						} else {
							NeiruApplication.role = 0;
						}
						// These values are saved in the same pass for every role, after the
						// follow-up task was started.
						PreferencesUtil.saveString(getApplicationContext(), "access_token",
								NeiruApplication.access_token);
						PreferencesUtil
								.saveIntValues(getApplicationContext(), "role", NeiruApplication.role);
						PreferencesUtil.saveString(getApplicationContext(), "mobile",
								NeiruApplication.mobile);
						PreferencesUtil.saveString(getApplicationContext(), "session_id",
								login.getSession_id());

						// Push is resumed only when it is stopped.
						if (JPushInterface.isPushStopped(this)) {
							JPushInterface.resumePush(this);
						}
						CrashReport.setUserId(login.getSession_id());
						// The alias is set through the handler, so a timeout here gets the same
						// delayed retry.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, login
								.getSession_id()));
						// Only role 0 leaves here; the other roles leave when task 2 or task 3
						// completes successfully.
						if (NeiruApplication.role == 0) {
							Intent intent = new Intent(ProfileLoginActivity.this,
									CustomerMainActivity.class);
							startActivity(intent);
							finish();
						}
					} else {
						// A rejected login with no message shows nothing and leaves the screen as
						// it is.
						if (login.getMessage() != null) {
							DialogUtils.showIPhoneDialog(ProfileLoginActivity.this, login.getMessage(),
									null, null, getString(R.string.btn_ok), false, null, null,
									new DialogUtils.OnClickRightListener() {
										@Override
										public void onClick() {

										}
									});
						}
					}
				} catch (Exception e) {
					// Any failure while parsing, storing or routing is shown as the generic error
					// toast.
					e.printStackTrace();
					ToastUtil.showToast(getApplicationContext(), R.string.error);
				}
			} else {
				ToastUtil.showToast(ProfileLoginActivity.this, loginData.getMsg());
			}
			break;
		case 2:
			try {
				if (personalInfoExtJsonForm.isSuccess()) {
					// The data holds "personal_info" as a string, which is parsed again as its own
					// object. A missing key makes getString throw, and the exception's message is
					// shown in the dialog below.
					JSONObject personalInfoResponse = new JSONObject(
							personalInfoExtJsonForm.getData());
					String data = personalInfoResponse.getString("personal_info");
					JSONObject personalInfo = new JSONObject(data);
					String customer_id = personalInfo.getString("user_id");
					String nick = personalInfo.getString("nick");
					String avatar = personalInfo.getString("avatar");
					String gender = personalInfo.getString("gender");
					String birthday = personalInfo.getString("birthday");
					String passwd = personalInfo.getString("passwd");
					PreferencesUtil.saveString(getApplicationContext(), "customer_id", customer_id);
					PreferencesUtil.saveString(getApplicationContext(), "nick", nick);
					PreferencesUtil.saveString(getApplicationContext(), "avatar", avatar);
					PreferencesUtil.saveString(getApplicationContext(), "gender", gender);
					PreferencesUtil.saveString(getApplicationContext(), "birthday",
							birthday);
					PreferencesUtil.saveBooleanValues(getApplicationContext(), "has_password",
							WorkerUtil.isNullOrEmpty(passwd));
					Intent intent = new Intent(ProfileLoginActivity.this, WorkerMainActivity.class);
					startActivity(intent);
					finish();
				} else {
					DialogUtils.showIPhoneDialog(ProfileLoginActivity.this, personalInfoExtJsonForm.getMsg(),
							null, null, getString(R.string.btn_ok), false, null, null,
							new DialogUtils.OnClickRightListener() {
								@Override
								public void onClick() {
								}
							});
				}
			} catch (Exception e) {
				DialogUtils.showIPhoneDialog(ProfileLoginActivity.this, e.getMessage(), null, null,
						getString(R.string.btn_ok), false, null, null,
						new DialogUtils.OnClickRightListener() {
							@Override
							public void onClick() {
							}
						});
			}
			break;
		case 3:// 获取沙龙信息
			// When the shop info response fails or can't be parsed, its message or the error text
			// is shown and the screen stays open.
			if (shop_info_data.isSuccess()) {
				try {
					JSONObject jobject = new JSONObject(shop_info_data.getData())
							.getJSONObject("shop_info");
					Gson gson = new Gson();
					LogUtils.i("test", "---> ShopcenterFragment shopdata : " + shop_info_data.getData());
					// The shop data is kept both in the static field and in preferences under
					// CommonUtil.SHOP_INFO_DATA.
					NeiruApplication.shopdata = gson.fromJson(jobject.toString(), ShopData.class);
					PreferencesUtil.storeObject(getApplicationContext(),
							CommonUtil.SHOP_INFO_DATA, NeiruApplication.shopdata);
					Intent intent = new Intent(ProfileLoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(getApplicationContext(), R.string.error);
				}
			} else {
				ToastUtil.showToast(ProfileLoginActivity.this, shop_info_data.getMsg());
			}
			break;
		default:
			break;
		}
		super.notifyTaskCompleted(taskId);
	}

	/**
	 * Built with no Looper argument while the activity is constructed, so messages are handled on
	 * the thread that created the activity.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Tags are passed as null, so only the alias is set.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null,
						mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * Code 0 is success. Code 6002 is a timeout, retried with the same alias after 1000 * 60 =
	 * 60000 ms, but only while the network is connected. Any other code is just logged. Each
	 * further timeout schedules another retry.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (NetworkManager.isNetworkConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	/**
	 * Starting at 0 means the first back press is always more than 2000 ms after it, so it only
	 * shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a second press 1500 ms after the first closes every activity; one 2500
			// ms later shows the toast again and starts a new window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.showToast(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				ActivityManager.getInstance().popAllActivities();
			}
			// Returning true consumes the back key, so this activity is not finished by the
			// default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
