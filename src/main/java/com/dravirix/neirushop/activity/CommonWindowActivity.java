/*
 * Opens a URL in the shared web view screen. newIntent stores the url, title and no_title flag in
 * an Intent, and onCreate shows the loading dialog once the base class has finished its setup.
 */
package com.dravirix.neirushop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 公共页面NewWindow
 */
public class CommonWindowActivity extends BaseWebViewActivity {
    public static Intent newIntent(Context context, String url, String title) {
        return newIntent(context, url, title, false);
    }

    /**
     * Returns null when context is null or url is null or empty.
     */
    public static Intent newIntent(Context context, String url, String title, boolean shouldNoTitileBar) {
        Intent intent = null;
        if (!(context == null || TextUtils.isEmpty(url))) {
            intent = new Intent(context, CommonWindowActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("no_title", shouldNoTitileBar);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingDialog();
    }
}
