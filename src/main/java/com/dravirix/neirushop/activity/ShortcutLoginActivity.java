/*
 * Drives SMS-code login: the user asks for a code for a phone number, enters it, and logs in.
 * Button clicks call startTask with a task id; runTask makes the matching service call and keeps
 * the response in a field, and notifyTaskCompleted reads that field for the same id. A successful
 * login sets the shared NeiruApplication token, mobile and role, saves them to preferences, and
 * picks the next screen from the roles. Managers get a shop-info task and workers a personal-info
 * task before their main screen opens; other users go straight to the customer screen. A JPush
 * alias is set with an empty value at creation and with the session id after login.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.dravirix.neirushop.api.model.PersonalInfoData;
import com.dravirix.neirushop.api.model.ShopData;
import com.dravirix.neirushop.util.CheckNum;
import com.dravirix.neirushop.util.CommonUtil;
import com.dravirix.neirushop.util.DialogUtils;
import com.dravirix.neirushop.util.ExtJsonForm;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.NetworkManager;
import com.dravirix.neirushop.util.PreferencesUtil;
import com.dravirix.neirushop.util.ToastUtil;
import com.dravirix.neirushop.util.WorkerUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutLoginActivity extends BaseActivity {
	// 任务编号，成功时runTask返回对应编号
	private static final int TASK_ERROR = -1;
	/**
	 * Ids are positive and distinct so runTask's return value can tell each success from
	 * TASK_ERROR.
	 */
	private static final int TASK_GET_SMS_VERIFICATION_CODE = 1;
	private static final int TASK_LOGIN = 2;
	private static final int TASK_GET_PERSONAL_INFO = 3;
	private static final int TASK_GET_SHOP_INFO = 4;

	private EditText etPhoneNumber;
	private EditText etSMSCode;
	private TextView btnGetSMSCode;
	private TextView btnLogin;
	/**
	 * Each form holds the raw response of one request, written in runTask and read in
	 * notifyTaskCompleted for the same task id.
	 */
	private ExtJsonForm verificationCodeExtJsonForm, loginExtJsonForm, personalInfoExtJsonForm, shop_info_data;
	private LoginData loginData;
	private PersonalInfoData personalInfoData;
	private TextView tvToDisclaimer;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_shortcut_login);
		// 标题
		getTitleActionBar().setTitle(R.string.shortcut_login);
		getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnGetSMSCode = (TextView) findViewById(R.id.btn_get_sms_code);
		btnLogin = (TextView) findViewById(R.id.btn_login);
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		etSMSCode = (EditText) findViewById(R.id.et_sms_code);

		etPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// Needs both 11 or more characters and no countdown running, e.g. 11 digits while
				// canGetSMSFlag is false still leaves the button disabled.
				if (text.toString().length() >= 11 && canGetSMSFlag) {
					btnGetSMSCode.setBackgroundResource(R.drawable.shape_edittext_white);
					btnGetSMSCode.setAlpha(0.5f);
					btnGetSMSCode.setEnabled(true);
				} else {
					btnGetSMSCode.setBackgroundResource(R.drawable.shape_edittext);
					btnGetSMSCode.setAlpha(1.0f);
					btnGetSMSCode.setEnabled(false);
				}
			}
		});
		etSMSCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// A code of at least 4 characters enables login, so "123" keeps it disabled and
				// "1234" enables it.
				if (text.toString().length() >= 4) {
					btnLogin.setBackgroundResource(R.drawable.shape_edittext_white);
					btnLogin.setAlpha(0.5f);
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setBackgroundResource(R.drawable.shape_edittext);
					btnLogin.setAlpha(1.0f);
					btnLogin.setEnabled(false);
				}
			}
		});
		btnGetSMSCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取验证码
				startTask(TASK_GET_SMS_VERIFICATION_CODE, R.string.loading);
				// Runs right after startTask is called, not after the code request finishes.
				etSMSCode.setFocusable(true);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs before the network check, so bad input shows its dialog even
				// when offline.
				if (isCheckData()) {
					if (NetworkManager.isNetworkConnected(getApplicationContext())) {
						// 登录
						startTask(TASK_LOGIN, R.string.loading);
					} else {
						DialogUtils.showIPhoneDialog(ShortcutLoginActivity.this, getResources().getString(R.string.not_network), null, null, getString(R.string.btn_ok), false,
								null, null, new DialogUtils.OnClickRightListener() {

									@Override
									public void onClick() {
									}
								});
					}
				}
			}
		});
		// 极光setAlias
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, ""));
	}

	@Override
	protected int runTask(int taskId) {
		// Stays TASK_ERROR only if a branch's catch runs; each try block replaces it with its own
		// id.
		int taskResult = TASK_ERROR;
		if (taskId == TASK_GET_SMS_VERIFICATION_CODE) {
			try {
				JSONObject requestBody = new JSONObject();
				requestBody.put("mobile", etPhoneNumber.getText().toString().trim());
				verificationCodeExtJsonForm = NeiruApplication.loginService.getSMSVerificationCode(getApplicationContext(), requestBody.toString());
				taskResult = TASK_GET_SMS_VERIFICATION_CODE;
			} catch (Exception e) {
				e.printStackTrace();
				// Kept in the shared field so the TASK_ERROR branch of notifyTaskCompleted can
				// toast it.
				error = e.getMessage();
				taskResult = TASK_ERROR;
			}
		} else if (taskId == TASK_LOGIN) {
			try {
				JSONObject requestBody = new JSONObject();
				requestBody.put("mobile", etPhoneNumber.getText().toString().trim());
				requestBody.put("sms_code", etSMSCode.getText().toString().trim());
				loginExtJsonForm = NeiruApplication.loginService.login(getApplicationContext(), requestBody.toString());
				taskResult = TASK_LOGIN;
			} catch (Exception e) {
				e.printStackTrace();
				error = e.getMessage();
				taskResult = TASK_ERROR;
			}
		} else if (taskId == TASK_GET_PERSONAL_INFO) {
			// 请求个人信息
			try {
				personalInfoExtJsonForm = NeiruApplication.loginService.getPersonalInfo(getApplicationContext());
				taskResult = TASK_GET_PERSONAL_INFO;
			} catch (Exception e) {
				e.printStackTrace();
				error = e.getMessage();
				taskResult = TASK_ERROR;
			}
		} else if (taskId == TASK_GET_SHOP_INFO) {
			try {
				// Its catch leaves error as it was, so a failure here shows the message from the
				// last failing task, or the initial empty text.
				shop_info_data = NeiruApplication.shopService.getShopInfo(this);
				taskResult = TASK_GET_SHOP_INFO;
			} catch (Exception e) {
				e.printStackTrace();
				taskResult = TASK_ERROR;
			}
		} else {
			// Ids not handled here go to the base activity.
			return super.runTask(taskId);
		}
		return taskResult;
	}

	@Override
	protected void notifyTaskCompleted(int taskId) {
		if (taskId == TASK_GET_SMS_VERIFICATION_CODE) {
			// Success starts the 60-second countdown, which locks the get-code button until it
			// finishes.
			if (verificationCodeExtJsonForm.isSuccess()) {
				ToastUtil.showToast(getApplicationContext(), "验证码发送成功！");
				timer.start();
			} else {
				DialogUtils.showIPhoneDialog(ShortcutLoginActivity.this, verificationCodeExtJsonForm.getMsg(), null, null, getString(R.string.btn_ok), false, null, null,
						new DialogUtils.OnClickRightListener() {

							@Override
							public void onClick() {
							}
						});
			}
		} else if (taskId == TASK_LOGIN) {
			if (loginExtJsonForm.isSuccess()) {
				try {
					// The data string is parsed and re-serialised as JSON before Gson reads it, so
					// malformed data throws here and reaches the catch below.
					JSONObject jobject = new JSONObject(loginExtJsonForm.getData());
					loginData = new Gson().fromJson(jobject.toString(), new TypeToken<LoginData>() {
					}.getType());
					// The request itself can succeed while the body reports failure; that case
					// shows loginData's message, or nothing if it is null.
					if (loginData.getSuccess()) {
						NeiruApplication.access_token = loginData.getAccess_token();
						Log.i("token_login", "access token received");
						NeiruApplication.mobile = etPhoneNumber.getText().toString().trim();
						// 分配角色
						if (loginData.getRoles().contains("SHOP_MANAGER") && loginData.getRoles().contains("WORKER")) {
							// Roles map to codes: both SHOP_MANAGER and WORKER give 1 and fetch
							// shop info, WORKER alone gives 3 and fetches personal info,
							// SHOP_MANAGER alone gives 2 and fetches shop info, and neither gives
							// 0.
							NeiruApplication.role = 1;
							startTask(TASK_GET_SHOP_INFO, R.string.loading);
						} else if (loginData.getRoles().contains("WORKER")) {
							NeiruApplication.role = 3;
							startTask(TASK_GET_PERSONAL_INFO, R.string.loading);
						} else if (loginData.getRoles().contains("SHOP_MANAGER")) {
							NeiruApplication.role = 2;
							startTask(TASK_GET_SHOP_INFO, R.string.loading);
						} else {
							NeiruApplication.role = 0;
						}
						// 记住token和角色
						PreferencesUtil.saveString(getApplicationContext(), "access_token", NeiruApplication.access_token);
						// These values are saved in the same call that started the follow-up task,
						// before that task's result is handled.
						PreferencesUtil.saveIntValues(getApplicationContext(), "role", NeiruApplication.role);
						PreferencesUtil.saveString(getApplicationContext(), "mobile", NeiruApplication.mobile);
						PreferencesUtil.saveString(getApplicationContext(), "session_id", loginData.getSession_id());
						// 极光推送
						if (JPushInterface.isPushStopped(this)) {
							JPushInterface.resumePush(this);
						}
						// Bugly
						CrashReport.setUserId(loginData.getSession_id());
						// Replaces the empty alias sent from onCreate with the session id, the
						// same value given to Bugly as the user id.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, loginData.getSession_id()));
						// 根据不同角色跳转到不同mainActivity
						// 顾客登录
						if (NeiruApplication.role == 0) {
							// Only role 0 navigates here; roles 1 to 3 navigate once their
							// follow-up task completes.
							Intent intent = new Intent(this, CustomerMainActivity.class);
							startActivity(intent);
							finish();
						}
					} else {
						// 登录失败
						if (loginData.getMessage() != null) {
							// When the message is null no dialog is shown and the user stays on
							// this screen.
							DialogUtils.showIPhoneDialog(ShortcutLoginActivity.this, loginData.getMessage(), null, null, getString(R.string.btn_ok), false, null, null,
									new DialogUtils.OnClickRightListener() {

										@Override
										public void onClick() {
										}
									});
						}
					}
				} catch (Exception e) {
					// Covers JSON and Gson failures and anything thrown while reading loginData's
					// fields.
					e.printStackTrace();
					ToastUtil.showToast(getApplicationContext(), R.string.error);
				}
			} else {
				DialogUtils.showIPhoneDialog(ShortcutLoginActivity.this, loginExtJsonForm.getMsg(), null, null, getString(R.string.btn_ok), false, null, null,
						new DialogUtils.OnClickRightListener() {

							@Override
							public void onClick() {
							}
						});
			}
		} else if (taskId == TASK_GET_PERSONAL_INFO) {
			try {
				if (personalInfoExtJsonForm.isSuccess()) {
					// personal_info holds a JSON text, not an object, so it is read as a string
					// and parsed again. A missing key makes getString throw, and the catch below
					// shows that message in a dialog.
					JSONObject jObject = new JSONObject(personalInfoExtJsonForm.getData());
					// 解析
					String personalInfoText = jObject.getString("personal_info");
					JSONObject personalInfo = new JSONObject(personalInfoText);
					String customer_id = personalInfo.getString("user_id");
					String nick = personalInfo.getString("nick");
					String avatar = personalInfo.getString("avatar");
					String gender = personalInfo.getString("gender");
					String birthday = personalInfo.getString("birthday");
					String passwd = personalInfo.getString("passwd");
					// 存储
					PreferencesUtil.saveString(getApplicationContext(), "customer_id", customer_id);
					PreferencesUtil.saveString(getApplicationContext(), "nick", nick);
					PreferencesUtil.saveString(getApplicationContext(), "avatar", avatar);
					PreferencesUtil.saveString(getApplicationContext(), "gender", gender);
					PreferencesUtil.saveString(getApplicationContext(), "birthday", birthday);
					// 是否有密码
					PreferencesUtil.saveBooleanValues(getApplicationContext(), "has_password", WorkerUtil.isNullOrEmpty(passwd));
					// 跳转
					Intent intent = new Intent(ShortcutLoginActivity.this, WorkerMainActivity.class);
					// The worker screen opens only after every field above has been read and
					// saved.
					startActivity(intent);
					finish();
				} else {
					DialogUtils.showIPhoneDialog(ShortcutLoginActivity.this, personalInfoExtJsonForm.getMsg(), null, null, getString(R.string.btn_ok), false, null, null,
							new DialogUtils.OnClickRightListener() {

								@Override
								public void onClick() {
								}
							});
				}
			} catch (Exception e) {
				DialogUtils.showIPhoneDialog(ShortcutLoginActivity.this, e.getMessage(), null, null, getString(R.string.btn_ok), false, null, null, new DialogUtils.OnClickRightListener() {

					@Override
					public void onClick() {
					}
				});
			}
		} else if (taskId == TASK_GET_SHOP_INFO) {
			// getshopinfo handler
			if (shop_info_data.isSuccess()) {
				try {
					JSONObject jObject = new JSONObject(shop_info_data.getData());
					// Unlike personal_info, shop_info is read as a nested object and mapped
					// straight to ShopData.
					JSONObject shopInfo = jObject.getJSONObject("shop_info");
					LogUtils.i("test", "---> ShopcenterFragment shopdata : " + shop_info_data.getData());
					NeiruApplication.shopdata = new Gson().fromJson(shopInfo.toString(), ShopData.class);
					// Stores the same ShopData in memory and in preferences under the shared
					// CommonUtil key.
					PreferencesUtil.storeObject(getApplicationContext(), CommonUtil.SHOP_INFO_DATA, NeiruApplication.shopdata);
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(getApplicationContext(), R.string.error);
				}
			} else {
				ToastUtil.showToast(getApplicationContext(), shop_info_data.getMsg());
			}

		} else if (taskId == TASK_ERROR) {
			// Shows whatever runTask last stored in error when a request threw.
			ToastUtil.showToast(getApplicationContext(), error);
		}
		// Called for every task id, after the handling above.
		super.notifyTaskCompleted(taskId);
	}

	/**
	 * The phone must pass CheckNum.isTelNumberValid, and the SMS code must be non-empty after
	 * trimming. The first failing check shows its dialog and returns false.
	 */
	private boolean isCheckData() {
		if (!CheckNum.isTelNumberValid(etPhoneNumber.getText().toString().trim())) {
			DialogUtils.showIPhoneDialog(ShortcutLoginActivity.this, "请输入正确的手机号", null, null, getString(R.string.btn_ok), false, null, null, new DialogUtils.OnClickRightListener() {

				@Override
				public void onClick() {
				}
			});
			return false;
		} else if (etSMSCode.getText().toString().trim().length() <= 0) {
			DialogUtils.showIPhoneDialog(ShortcutLoginActivity.this, "验证码不能为空", null, null, getString(R.string.btn_ok), false, null, null, new DialogUtils.OnClickRightListener() {

				@Override
				public void onClick() {
				}
			});
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Drives the resend lock: while ticks arrive, the button shows the seconds left and cannot be
	 * clicked, and onFinish unlocks it.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Sets canGetSMSFlag back to true so the phone watcher can enable the button again on
			// the next edit.
			canLoginFlag = false;
			canGetSMSFlag = true;
			btnGetSMSCode.setText("重新验证");
			btnGetSMSCode.setClickable(true);
			btnGetSMSCode.setBackgroundResource(R.drawable.shape_edittext_white);
			btnGetSMSCode.setAlpha(0.5f);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			canLoginFlag = true;
			canGetSMSFlag = false;
			btnGetSMSCode.setClickable(false);
			btnGetSMSCode.setBackgroundResource(R.drawable.shape_edittext);
			btnGetSMSCode.setAlpha(1.0f);
			// Integer division truncates: 59999 ms left shows "(59)", and the 1000 ms interval
			// updates the label about once per second.
			btnGetSMSCode.setText("重新验证(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * A single instance lasting 60000 ms; calling start again restarts the same countdown.
	 */
	private TimeCount timer = new TimeCount(60000, 1000);
	private boolean canGetSMSFlag = true;
	private boolean canLoginFlag = false;
	/**
	 * Starts empty and is overwritten by each request that throws.
	 */
	private String error = "";

	// 极光推送
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	private final String TAG = "shortcutLoginActivity";

	/**
	 * Alias requests are posted as messages, so a failed attempt can be retried later with
	 * sendMessageDelayed. The message object is the alias string.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				// Sets only the alias; passing null for the tags argument leaves tags out of the
				// call.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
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
	 * Code 0 is logged as success. Code 6002 is a timeout and is retried once after 60 s if the
	 * network is up. Any other code is only logged.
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
					// Re-posts the alias JPush reports back, so the retry repeats the same value.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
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
}
