/*
 * Runs sign-up in two steps inside one container. PhoneNumInputFragment reports the phone number
 * and SMS code through onResult(phone, code), which keeps them and swaps in PwdInputFragment. That
 * fragment's onResult(pwd) combines all three values into a RegisterParam and calls the register
 * API on an io thread. The reply is checked twice, first for code 200 and then for the entity's
 * success flag, and any failure ends as a toast of the error message. The subscription is kept so
 * onDestroy can cancel a call still running.
 */
package com.dravirix.neirushop.activity;

import android.content.Intent;
import android.view.View;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.entity.LoginEntity;
import com.dravirix.neirushop.entity.RegisterParam;
import com.dravirix.neirushop.entity.Result;
import com.dravirix.neirushop.fragment.PhoneNumInputFragment;
import com.dravirix.neirushop.fragment.PwdInputFragment;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 注册页面: phone number and SMS code first, then the password; a successful registration opens
 * the login screen.
 */
public class RegisterActivity extends BaseActivity implements PhoneNumInputFragment.Callback, PwdInputFragment.Callback {
    /**
     * Handed to the phone step as its SMS code type.
     */
    private static final String SMS_CODE_TYPE = "register";

    /**
     * Set by the first onResult and read by the second; both stay null until the phone step has
     * reported.
     */
    private String mPhoneNum;
    private String mSmsCode;
    private Subscription mRegisterSubscription;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        getTitleActionBar().setTitle(R.string.register_title);
        // The phone step is added once; after a re-creation the fragment manager restores it.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_register_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_register_content, PhoneNumInputFragment.newInstance(R.layout.fragment_register_phone_input, SMS_CODE_TYPE))
                    .commit();
        }
    }

    @Override
    protected void setListeners() {
        // From the password step, back returns to the phone step.
        getTitleActionBar().setLeftImages(R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResult(String phoneNum, String smsCode) {
        mPhoneNum = phoneNum.trim();
        mSmsCode = smsCode;
        // addToBackStack lets onBackPressed pop this swap; without it, back would close the whole
        // screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_register_content, PwdInputFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onResult(String pwd) {
        RegisterParam param = new RegisterParam();
        param.setMobile(mPhoneNum);
        param.setSmsCode(mSmsCode);
        param.setPassword(pwd);

        // Because observeOn comes before map, map runs on the main thread. A non-200 code becomes
        // an exception there, so onError receives it instead of onNext.
        mRegisterSubscription = NeiruApplication.getApiService().register(param).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                map(new Func1<Result<LoginEntity>, LoginEntity>() {
                    @Override
                    public LoginEntity call(Result<LoginEntity> registerResult) {
                        // Example: a reply with code 500 ends in onError, whose toast shows this
                        // message with 500 appended.
                        if (registerResult.getCode() != 200) {
                            throw new RuntimeException("服务器返回错误,code:" + registerResult.getCode());
                        }
                        return registerResult.getData();
                    }
                }).subscribe(new Subscriber<LoginEntity>() {
            @Override
            public void onStart() {
                hideKeyboard();
                showLoadingDialog();
            }

            @Override
            public void onCompleted() {
                hideLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Network errors and errors from map and onNext all end here, so the dialog is
                // hidden on every failure path.
                hideLoadingDialog();
                showToast(e.getMessage());
            }

            @Override
            public void onNext(LoginEntity loginEntity) {
                // Thrown here, a refused registration reaches onError and its message is shown.
                if (loginEntity == null || !loginEntity.getSuccess()) {
                    throw new RuntimeException(loginEntity == null ? "注册失败，请重试" : loginEntity.getMessage());
                }
                showToast("注册成功，请登录");
                Intent intent = new Intent(RegisterActivity.this, ProfileLoginActivity.class);
                // A login screen that opened this one is replaced rather than stacked twice.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops a reply that arrives after the screen is gone, so onNext cannot
        // start the login screen from a destroyed activity.
        if (mRegisterSubscription != null && !mRegisterSubscription.isUnsubscribed()) {
            mRegisterSubscription.unsubscribe();
        }
    }
}
