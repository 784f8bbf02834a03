package com.dravirix.neirushop.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirix.neirushop.R;

/**
 * 网页页面: shows the page at extra "url" under a title bar with extra "title"; extra "no_title"
 * (boolean) hides the bar. Subclasses show the loading dialog in onCreate; it is hidden once the
 * page has loaded.
 */
public abstract class BaseWebViewActivity extends BaseActivity {
    private View mTitleBar;
    private ImageView mIbBack;
    private TextView mTvTitle;
    private WebView mWebView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_base_web_view);
        mTitleBar = findViewById(R.id.rl_title_bar);
        mIbBack = (ImageView) findViewById(R.id.ib_title_bar_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        mWebView = (WebView) findViewById(R.id.web_view);

        // A missing "title" extra leaves the title empty.
        mTvTitle.setText(getIntent().getStringExtra("title"));
        mTitleBar.setVisibility(getIntent().getBooleanExtra("no_title", false) ? View.GONE : View.VISIBLE);

        // Scripts are turned on before loadUrl, so the first page already runs with them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, followed links load in this view instead of opening another
        // app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs again for every later page loaded in this view, not only the first
                // one.
                hideLoadingDialog();
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void setListeners() {
        mIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
    }

    /**
     * The title bar's back button; closes the page unless a subclass does otherwise.
     */
    public void onClickBack() {
        finish();
    }

    /**
     * The back key leaves as the title bar's back button does (a page opened without a title bar
     * has no other way out).
     */
    @Override
    public void onBackPressed() {
        onClickBack();
    }
}
