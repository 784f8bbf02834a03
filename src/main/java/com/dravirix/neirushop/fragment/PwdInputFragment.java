/*
 * Shows a password field with a confirm button and hands the typed text to the host activity once
 * it passes validation. When the activity is created, the host is checked: it must implement
 * Callback and extend BaseActivity, and both references are cached for the click handler. That
 * handler hides the keyboard, validates the text and only then reports the result.
 */
package com.dravirix.neirushop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.activity.BaseActivity;
import com.dravirix.neirushop.widget.UnderlineEditText;

public class PwdInputFragment extends Fragment {

    private Callback mCallback;
    private Button mBtnConfirm;
    private UnderlineEditText mEtPwd;
    private BaseActivity mActivity;

    public static PwdInputFragment newInstance() {
        return new PwdInputFragment();
    }

    /**
     * Implemented by the host activity, which receives the password exactly as typed, untrimmed.
     */
    public interface Callback {
        void onResult(String pwd);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throwing here stops the fragment before any click can reach a null mCallback or
        // mActivity.
        if (getActivity() instanceof Callback) {
            mCallback = (Callback) getActivity();
        } else {
            throw new RuntimeException("host activity should implement interface PwdInputFragment.Callback");
        }

        if (getActivity() instanceof BaseActivity) {
            mActivity = (BaseActivity) getActivity();
        } else {
            throw new RuntimeException("host activity should be child of BaseActivity");
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_input_pwd_layout, container, false);
        mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        mEtPwd = (UnderlineEditText) view.findViewById(R.id.et_pwd);

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden on every click, whether or not validation then passes.
                mActivity.hideKeyboard();
                if (checkPwdOk()) {
                    mCallback.onResult(mEtPwd.getText().toString());
                }

            }
        });
        return view;
    }

    /**
     * Returns true only for six or more characters with no space. The length test runs first, so
     * "ab c" gets the length message, not the space one. Only the plain space character is
     * rejected; tabs and other whitespace pass.
     */
    private boolean checkPwdOk() {
        boolean ok = false;

        if (mEtPwd.getText().toString().length() < 6) {
            mActivity.showToast("密码长度不能低于6位");
        } else if (mEtPwd.getText().toString().contains(" ")) {
            mActivity.showToast("密码不能包含空格");
        } else {
            ok = true;
        }

        return ok;
    }


}
