/*
 * Shows the bundled merchant agreement page from the app's assets in a WebView, with a title-bar
 * back button that closes the screen.
 */
package com.dravirix.neirushop.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dravirix.neirushop.R;

public class AgreementActivity extends BaseActivity {
	private WebView webview_agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		getTitleActionBar().setTitle("商户协议");
        getTitleActionBar().setLeftImages(R.drawable.ic_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        webview_agree = (WebView)findViewById(R.id.webview_agree);
        WebSettings ws = webview_agree.getSettings();
        ws.setDefaultTextEncodingName("gbk");//设置网页的默认编码 
        ws.setJavaScriptEnabled(false);//不解析网页的js 
        ws.setAllowFileAccess(true);//设置允许访问文件数据 
        ws.setBuiltInZoomControls(false);  
        ws.setSupportZoom(false);//设置是否可以支持缩放
        ws.setAppCacheEnabled(true);//开启H5(APPCache)缓存功能 
        // LOAD_DEFAULT uses a cached copy while it is still valid and otherwise loads from the
        // source.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        webview_agree.loadUrl("file:///android_asset/MerchantProtocol.html");
	}

}
