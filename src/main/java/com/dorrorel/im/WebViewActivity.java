/*
 * Opens a web page inside the app. The url extra goes through AppConstant.host before loading, and
 * JavaScript is turned on for the page.
 */
package com.dorrorel.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrorel.im.base.BaseActivity;
import com.dorrorel.im.global.AppConstant;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 网页：打开报告和测试页面，extras url、title、Type
 */
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.mWebView)
    WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct(R.layout.a_webview);
        initBar();
        titleBar.getBackButton().setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // passing them to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(AppConstant.host(getIntent().getStringExtra("url")));
    }
}
