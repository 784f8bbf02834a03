/*
 * Form for a phone number and an SMS code whose layout is chosen by the caller through arguments.
 * The host activity must implement Callback and extend BaseActivity; onActivityCreated checks both
 * and throws otherwise. "Get code" validates the number, asks the API to send a code for the
 * configured action, and disables the button for a 60-second countdown, re-enabling it on error.
 * "Confirm" validates both fields and hands their text to the host.
 */
package com.dravirix.neirushop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.BaseActivity;
import com.dravirix.neirushop.activity.UserAgreementActivity;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.entity.CommonResponseEntity;
import com.dravirix.neirushop.entity.Result;
import com.dravirix.neirushop.entity.SmsCodeParam;
import com.dravirix.neirushop.util.AndroidUtil;
import com.dravirix.neirushop.util.CheckNum;
import com.dravirix.neirushop.widget.UnderlineEditText;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhoneNumInputFragment extends Fragment {
    /**
     * With a 1,000 ms tick, the label counts down whole seconds from about 60 to 0.
     */
    private static final int GET_SMS_CODE_COUNT_DOWN = 60 * 1000;
    private static final int INTERVAL = 1000;

    /**
     * Not final, so the argument key strings could be reassigned.
     */
    private static String EXTRA_LAYOUT_ID = "layout_id";
    private static String EXTRA_SMS_CODE_TYPE = "sms_code_type";

    private BaseActivity mActivity;
    private Callback mCallback;
    private Subscription mGetSmsCodeSubscription;
    private TextView mTvGetSmsCode;
    private Button mBtnConfirm;
    private UnderlineEditText mEtPhoneNum;
    private UnderlineEditText mEtSmsCode;
    /**
     * A single timer made with the fragment; each send restarts it with start().
     */
    private GetSmsCodeCountDownTimer mCountTimer = new GetSmsCodeCountDownTimer(GET_SMS_CODE_COUNT_DOWN, INTERVAL);
    private TextView mTvUserAgreement;

    public interface Callback {
        public void onResult(String phoneNum, String smsCode);
    }

    /**
     * The layout must contain et_phone_number, et_sms_code, tv_get_sms_code and btn_confirm;
     * tv_user_agreement is optional.
     */
    public static PhoneNumInputFragment newInstance(@LayoutRes int layoutId, String smsCodeType) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LAYOUT_ID, layoutId);
        bundle.putString(EXTRA_SMS_CODE_TYPE, smsCodeType);

        PhoneNumInputFragment fragment = new PhoneNumInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checks Callback first, then BaseActivity; either failure throws RuntimeException and the
        // host cannot use the fragment.
        if (!(getActivity() instanceof Callback)) {
            throw new RuntimeException("host activity should implement interface PhoneNumInputFragment.Callback");
        }
        mCallback = (Callback) getActivity();

        if (!(getActivity() instanceof BaseActivity)) {
            throw new RuntimeException("host activity should be child of BaseActivity");
        }
        mActivity = (BaseActivity) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Assumes arguments exist, so the fragment must be created through newInstance.
        View view = inflater.inflate(getArguments().getInt(EXTRA_LAYOUT_ID), container, false);

        mEtPhoneNum = (UnderlineEditText) view.findViewById(R.id.et_phone_number);
        mEtSmsCode = (UnderlineEditText) view.findViewById(R.id.et_sms_code);
        mTvGetSmsCode = (TextView) view.findViewById(R.id.tv_get_sms_code);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        try {
            mTvUserAgreement = (TextView) view.findViewById(R.id.tv_user_agreement);
        }catch (Exception e){

        }

        mTvGetSmsCode.setOnClickListener(mOnClickListener);
        mBtnConfirm.setOnClickListener(mOnClickListener);
        // findViewById gives null when the layout has no agreement view, and that case skips the
        // listener.
        if(mTvUserAgreement!=null){
            mTvUserAgreement.setOnClickListener(mOnClickListener);
        }
        return view;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_get_sms_code://获取验证码
                    if (checkPhoneNum()) {
                        // The number is trimmed before sending, while confirm passes both fields'
                        // text untrimmed.
                        sendSmsCode(mEtPhoneNum.getText().toString().trim());
                    }
                    break;

                case R.id.btn_confirm://确认
                    if (checkPhoneNum() && checkSmsCode()) {
                        mCallback.onResult(mEtPhoneNum.getText().toString(), mEtSmsCode.getText().toString());
                    }
                    break;
                case R.id.tv_user_agreement://用户协议
                    Intent userAgreement_intent = UserAgreementActivity.newIntent(NeiruApplication.getContext());
                    AndroidUtil.startActivity(getActivity(),userAgreement_intent);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The action sent with the number comes from the sms_code_type argument.
     */
    private void sendSmsCode(String phoneNum) {
        SmsCodeParam param = new SmsCodeParam();
        param.setMobile(phoneNum);
        param.setAction(getArguments().getString(EXTRA_SMS_CODE_TYPE));

        mGetSmsCodeSubscription = NeiruApplication.getApiService().getSmsCode(param).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                map(new Func1<Result<CommonResponseEntity>, CommonResponseEntity>() {
                    @Override
                    public CommonResponseEntity call(Result<CommonResponseEntity> smsCodeResult) {
                        // A code other than 200 becomes an exception, which reaches onError; the
                        // user sees the message and the button is re-enabled.
                        if (smsCodeResult.getCode() != 200) {
                            throw new RuntimeException("服务器返回错误,code:" + smsCodeResult.getCode());
                        }
                        return smsCodeResult.getData();
                    }
                }).subscribe(new Subscriber<CommonResponseEntity>() {
            @Override
            public void onStart() {
                mActivity.hideKeyboard();
                mActivity.showLoadingDialog();
                setGetSmsCodeBtnIsEnable(false);
                mCountTimer.start();
            }

            @Override
            public void onCompleted() {
                mActivity.hideLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                mActivity.hideLoadingDialog();
                mActivity.showToast(e.getMessage());
                // Stops the countdown and re-enables the button so the user can retry at once.
                mCountTimer.cancel();
                setGetSmsCodeBtnIsEnable(true);
            }

            @Override
            public void onNext(CommonResponseEntity commonResponseEntity) {
                // A response that is not successful is thrown here; RxJava's subscribe wrapper
                // routes the throw to onError, which shows the message.
                if (!commonResponseEntity.isSuccess()) {
                    throw new RuntimeException(commonResponseEntity.getMessage());
                }
            }
        });
    }

    private boolean checkSmsCode() {
        // Accepts only a length of 4 or 6 characters, without checking that they are digits;
        // "12345" (length 5) is rejected with a toast.
        if ((mEtSmsCode.getText().toString().length() != 6) && (mEtSmsCode.getText().toString().length() != 4)) {
            mActivity.showToast("验证码格式不正确，请重新输入");
            return false;
        }
        return true;
    }

    private boolean checkPhoneNum() {
        if (!CheckNum.isTelNumberValid(mEtPhoneNum.getText().toString())) {
            mActivity.showToast("手机号码格式不正确，请重新输入");
            return false;
        }
        return true;
    }

    /**
     * set get sms code btn is enable
     */
    private void setGetSmsCodeBtnIsEnable(boolean enable) {
        // Always restores the default label, replacing any countdown text.
        mTvGetSmsCode.setText(R.string.get_verification_code);
        mTvGetSmsCode.setEnabled(enable);
        mTvGetSmsCode.setTextColor(getResources().getColor(enable ? R.color.black : R.color.text_hint));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the request's callbacks from reaching the UI after the fragment is
        // destroyed.
        if (mGetSmsCodeSubscription != null && !mGetSmsCodeSubscription.isUnsubscribed()) {
            mGetSmsCodeSubscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is cancelled on detach because onTick calls getResources(), which needs an
        // attached fragment.
        mCountTimer.cancel();
    }

    class GetSmsCodeCountDownTimer extends CountDownTimer {


        public GetSmsCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; for example 42,300 ms / 1000 gives 42.
            mTvGetSmsCode.setText(String.format(getResources().getString(R.string.disable_get_verification_code), millisUntilFinished / INTERVAL));
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button is re-enabled with its default label.
            setGetSmsCodeBtnIsEnable(true);
        }
    }
}
