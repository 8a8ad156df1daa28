/*
 * Shows the writing guide page in a WebView, with a title bar whose right button opens
 * ActivitySignPolicy. Links open inside the same WebView, back steps through its history before
 * leaving, and pages with certificate errors are not loaded. A banner area under the page is
 * hidden for VIP users and otherwise refilled through FlowReaderAdManager on resume, at most once
 * per minute.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * Description：作家指南
 */
public class ActivityWriteGuide extends ActivityFrame {
    private WebView webView;// WebView
    /**
     * Time of the last banner shown, in milliseconds; it starts at 0, so the first onResume always
     * tries to show one.
     */
    private long lastBannerAdTime;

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
        tvTitle.setText("小说写作指南");
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setText("签约政策");
        btnRight.setVisibility(View.VISIBLE);
    }

    // 给Views设置监听
    protected void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through the overridden onBackPressed so the button walks WebView history
                // first.
                onBackPressed();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivitySignPolicy.class));
            }
        });
        // Caps the banner height at 120 dp converted to pixels; at density 3 that is 360 px.
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 120 * MethodsUtil.getScreenDensity());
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
        // Zoom controls take effect only together with setSupportZoom(true) above.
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
                // Loading the link here and returning true keeps navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden after each page finishes, including pages reached
                // through links.
                findViewById(R.id.progressBar1).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on any SSL error stops the page from loading instead of continuing.
                handler.cancel();
            }
        });
        webView.loadUrl("https://m.novel.example/pages/Html/writeGuide.html");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // VIP users get an empty, hidden banner area on every resume.
        if(AccountManager.getInstance().getUserInfo()!=null&&AccountManager.getInstance().getUserInfo().isVip()){
            LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.llAd);
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }else{
            // Non-VIP users get a new banner only after more than 60 000 ms since the last one
            // shown; shorter gaps keep the current banner.
            if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000) {
                // 设置广告
                LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.llAd);
                bannerLayout.setVisibility(View.VISIBLE);
                bannerLayout.removeAllViews();
                if (FlowReaderAdManager.getInstance().doShow(bannerLayout) == 1) {
                    // The timestamp moves only when doShow returns 1, so a failed show is retried
                    // on the next resume.
                    lastBannerAdTime = System.currentTimeMillis();
                }
            }
        }
    }
}
