package com.jalvedex.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseActivity;

/**
 * Shows the "title" extra in the title bar and loads the "url" extra in a WebView; links open
 * inside it.
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.web_view)
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setDefaultLeftImageRes();
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? "" : title);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
