/*
 * Opens the bundled MerchantProtocol.html asset in the web-view base activity, under a fixed
 * title.
 */
package com.dravirix.neirushop.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 用户协议页面
 */
public class UserAgreementActivity extends BaseWebViewActivity {
    private static String URL = "file:///android_asset/MerchantProtocol.html";
    private static String TITLE = "用户协议";

    /**
     * Puts URL and TITLE under the "url" and "title" extras. It returns null for a null context,
     * so callers must check before starting it.
     */
    public static Intent newIntent(Context context) {
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, UserAgreementActivity.class);
            intent.putExtra("url", URL);
            intent.putExtra("title", TITLE);
        }
        return intent;
    }
}
