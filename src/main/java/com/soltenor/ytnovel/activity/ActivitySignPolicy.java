/*
 * Shows the signing policy page in a WebView. Links open inside the view, and Back steps through
 * the page history before closing the screen. The progress bar is hidden when a page finishes
 * loading.
 */
package com.soltenor.ytnovel.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltenor.ytnovel.R;

/**
 * Description：签约政策 (opened from 小说写作指南)
 */
public class ActivitySignPolicy extends ActivityFrame {
    private WebView webView;// WebView

    // 设置Activity的contentView
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_write_guide);
    }

    // 初始化变量值
    protected void initValues() {

    }

    // 初始化Views
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webView);
    }

    // 给Views设置值
    protected void setValuesForViews() {
        tvTitle.setText("签约政策");
        btnBack.setVisibility(View.VISIBLE);
        // This screen has no right button, so it is hidden if the layout provides one.
        if (btnRight != null) {
            btnRight.setVisibility(View.GONE);
        }
    }

    // 给Views设置监听
    protected void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routing the title-bar back button through onBackPressed makes it step back
                // through web history first, like the system Back key.
                onBackPressed();
            }
        });
    }

    // 给Views设置适配器
    protected void setAdapters() {

    }

    // 初始化结束
    protected void initOver() {
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 可以缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // 自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 缩放至屏幕大小
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden after each finished page load.
                findViewById(R.id.progressBar1).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on a certificate error means that page does not load.
                handler.cancel();
            }
        });
        // Same site and folder as the writing guide page.
        webView.loadUrl("https://m.novel.example/pages/Html/signPolicy.html");
    }

    @Override
    public void onBackPressed() {
        // Goes back within the WebView while it has history, and closes the screen only when there
        // is none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
