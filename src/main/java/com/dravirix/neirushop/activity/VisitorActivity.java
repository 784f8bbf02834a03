/*
 * Shows the landing screen for users who are not signed in, with buttons that open
 * ProfileLoginActivity and RegisterActivity. In debug builds it also shows which backend
 * environment is active, in a toast and on the login button. A hidden switch_env image flips
 * between production and test once it has been tapped enough times, then reinitializes Retrofit.
 * All three views share one click listener that branches on view id.
 */
package com.dravirix.neirushop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dravirix.neirushop.BuildConfig;
import com.dravirix.neirushop.R;
import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.util.AndroidUtil;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.NeiruUtil;

/**
 * 访问者页面
 */
public class VisitorActivity extends BaseActivity {
    private Button mTvLogin, mTvRegister;
    private ImageView switchEnv;
    /**
     * Counts taps on switch_env in debug builds; it resets to 0 after each switch and persists
     * only for this activity instance.
     */
    private Integer clickCount = 0;
    /**
     * The switch fires on the tap that finds clickCount at least 9, so taps 1 to 9 raise the count
     * from 0 to 9 and the tenth tap toggles the environment.
     */
    private Integer switchCount = 9;


    /**
     * Returns null for a null context instead of an intent.
     */
    public static Intent newIntent(Context context) {
        return context == null ? null : new Intent(context, VisitorActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentThemeEnable(true);
        AndroidUtil.setLightStatusBar(this, true);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_visitor);
        mTvLogin = (Button) findViewById(R.id.btn_login);
        mTvRegister = (Button) findViewById(R.id.btn_register);
        switchEnv = (ImageView) findViewById(R.id.switch_env);
        // Only debug builds label the environment; release builds keep the layout's own button
        // text.
        if ("debug".equals(BuildConfig.BUILD_TYPE)) {
            String envStr = NeiruUtil.isProduction() ? "正式环境" : "测试环境";
            showToast("当前为" + envStr);
            //改变登录按钮的文本显示
            mTvLogin.setText("登录(" + envStr + ")");
        }
    }

    @Override
    protected void setListeners() {
        mTvLogin.setOnClickListener(mOnClickListener);
        mTvRegister.setOnClickListener(mOnClickListener);
        switchEnv.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_login:
                    intent = new Intent(VisitorActivity.this, ProfileLoginActivity.class);
                    AndroidUtil.startActivity(VisitorActivity.this, intent);
                    break;
                case R.id.btn_register:
                    intent = new Intent(VisitorActivity.this, RegisterActivity.class);
                    AndroidUtil.startActivity(VisitorActivity.this, intent);
                    break;
                case R.id.switch_env:
                    // In release builds, taps on switch_env fall through and do nothing, and the
                    // count never moves.
                    if ("debug".equals(BuildConfig.BUILD_TYPE)) {
                        if (clickCount >= switchCount) {
                            NeiruUtil.switchEnv();
                            String envStr = NeiruUtil.isProduction() ? "正式环境" : "测试环境";
                            showToast("切换为" + envStr);
                            //改变登录按钮的文本显示
                            mTvLogin.setText("登录(" + envStr + ")");
                            // Logs the old-API host as it stands after the switch.
                            LogUtils.i("apiurl:" + NeiruUtil.getOldApiHost());
                            // Runs after switchEnv so that Retrofit is rebuilt with the
                            // environment that was just selected.
                            NeiruApplication.initRetrofit();
                            clickCount = 0;
                        } else {
                            clickCount++;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
