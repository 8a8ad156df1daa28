/*
 * Shows the novel-writing help page in a WebView, with the plain text view hidden. The right title
 * button prompts for login when no account is bound, and otherwise opens ActivityWriteSns. Links
 * load in the same WebView and pages with certificate errors are cancelled. On resume a banner is
 * hidden for VIP users or, for others, refreshed through FlowReaderAdManager at most once a
 * minute.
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
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.writesns.ActivityWriteSns;

/**
 * Description：小说写作帮助
 */
public class ActivityWriteNovelHelp extends ActivityFrame {
    private WebView webView;
    private TextView tvContent;// 内容
    /**
     * Time in milliseconds of the last banner shown; 0 means none yet, so the first onResume tries
     * one.
     */
    private long lastBannerAdTime;

    // 设置Activity的contentView
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_write_novel_help);
    }

    // 初始化变量值
    protected void initValues() {
    }

    // 初始化Views
    protected void initViews() {
        tvContent = (TextView) findViewById(R.id.tvContent);
        webView = (WebView) findViewById(R.id.webView);
    }

    // 给Views设置值
    protected void setValuesForViews() {
        // Only the WebView is used for the help content; the text view stays hidden.
        tvContent.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    // 给Views设置监听
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Users without a bound account are sent to the login prompt instead of
                // ActivityWriteSns.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                } else {
                    Intent intent = new Intent(mActivityFrame, ActivityWriteSns.class);
                    startActivity(intent);
                }
            }
        });
        // Limits the banner container to 120 dp in pixels, scaled by screen density.
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 120 * MethodsUtil.getScreenDensity());
    }

    // 给Views设置适配器
    protected void setAdapters() {

    }

    // 初始化结束
    protected void initOver() {
        webView.getSettings().setJavaScriptEnabled(true);
        // 可以缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // 自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        // Together with the wide viewport and overview mode, this fits the help page to the screen
        // width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 缩放至屏幕大小
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps followed links inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error stops the load; there is no path that proceeds past it.
                handler.cancel();
            }
        });
        webView.loadUrl("https://m.novel.example/pages/Html/writeNovelHelp.html");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check comes first because getUserInfo can be null when no user info is present.
        if(AccountManager.getInstance().getUserInfo()!=null&&AccountManager.getInstance().getUserInfo().isVip()){
            LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.llAd);
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }else{
            // At least 60 seconds must pass between banners shown; resuming sooner leaves the
            // current banner in place.
            if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000) {
                // 设置广告
                LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.llAd);
                bannerLayout.setVisibility(View.VISIBLE);
                bannerLayout.removeAllViews();
                if (FlowReaderAdManager.getInstance().doShow(bannerLayout) == 1) {
                    // The timestamp is recorded only on a successful show (doShow returns 1), so a
                    // failed attempt is retried on the next resume.
                    lastBannerAdTime = System.currentTimeMillis();
                }
            }
        }
    }

}
