/*
 * Shows an ad's target page in the web view screen and decides where the user goes when they leave
 * it. newIntent stores the url, title and no_title flag in an Intent, onCreate shows the loading
 * dialog, and the title-bar back button calls onClickBack. onClickBack sends a logged-in user to
 * the main screen and anyone else to the visitor screen.
 */
package com.dravirix.neirushop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dravirix.neirushop.R;
import com.dravirix.neirushop.util.AndroidUtil;
import com.dravirix.neirushop.util.LogUtils;
import com.dravirix.neirushop.util.NeiruUtil;

public class AdWindowActivity extends BaseWebViewActivity {
    private ImageView mIbBack;

    public static Intent newIntent(Context context, String url, String title) {
        return newIntent(context, url, title, false);
    }

    /**
     * Returns null instead of an Intent when context is null or url is null or empty, so callers
     * get no Intent for a missing url.
     */
    public static Intent newIntent(Context context, String url, String title, boolean shouldNoTitileBar) {
        Intent intent = null;
        if (!(context == null || TextUtils.isEmpty(url))) {
            intent = new Intent(context, AdWindowActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("no_title", shouldNoTitileBar);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog is shown once the base class has run initView and setListeners, and
        // hideLoadingDialog in BaseActivity dismisses it.
        showLoadingDialog();
    }

    @Override
    protected void setListeners() {
        // BaseActivity.onCreate calls setListeners after initView, so the layout must already be
        // set for this lookup to find the back button.
        mIbBack = (ImageView) findViewById(R.id.ib_title_bar_back);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_title_bar_back:
                        onClickBack();
                        break;
                    default:
                        break;
                }
            }
        };
        // Any exception is swallowed, for example a NullPointerException when the layout has no
        // back button, and the screen is then left without a back handler.
        try {
            mIbBack.setOnClickListener(listener);
        } catch (Exception e) {
        }

    }

    /**
     * The destination depends on the login state at the moment of the click, not on how this
     * screen was opened.
     */
    public void onClickBack() {
        Intent startAppIntent = new Intent();
        LogUtils.i("ad back");
        if(NeiruUtil.isLogin()){
            startAppIntent = MainActivity.newIntent(this);
        }else{
            startAppIntent.setClass(this,VisitorActivity.class);
        }
        AndroidUtil.startActivity(this, startAppIntent);
    }
}
