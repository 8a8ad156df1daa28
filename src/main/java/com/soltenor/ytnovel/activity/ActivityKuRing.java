/*
 * Loads a web page into a JavaScript-enabled WebView, taking its address from the online config
 * key "kuring" and falling back to a built-in address. Links open inside the same WebView. The
 * back button walks the web history before closing, while the right title button closes at once.
 */
package com.soltenor.ytnovel.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.OnlineConfigManager;

/**
 * 酷铃
 */
public class ActivityKuRing extends ActivityFrame {
    private WebView webView;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_webview);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.webView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("手机铃声");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("退 出");
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void initOver() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Any config value of five characters or fewer, including an empty one, counts as unset
        // and is replaced by the built-in address.
        String url=OnlineConfigManager.getConfigParams(mActivityFrame, "kuring");
        if(url.length()<=5){
            url="https://iring.diyring.example/friend/0000000000000000";
        }
        webView.loadUrl(url);
    }

    @Override
    protected void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // "退 出" closes immediately regardless of web history, unlike btnBack.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history. For example, after following two links it
        // takes two presses to reach the first page and a third to close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
