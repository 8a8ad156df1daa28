/*
 * Shows a ModelWeb passed in the WEB extra; the NO_CACHE extra turns off WebView caching. URLs
 * ending in .mp4 or .m3u8 are handed to another app through ACTION_VIEW, and no WebView is set up
 * for them. Other pages get zoom, DOM storage and JavaScript enabled. .apk links are turned into a
 * confirmed download, and the load is cancelled on any SSL error. The "服务协议" page is loaded from a
 * bundled asset instead of its URL. Back steps through the web history before finishing, while the
 * right button finishes at once.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.downloadapps.DownloadApkManager;
import com.soltenor.ytnovel.manager.NetworkManager;
import com.soltenor.ytnovel.model.ModelApp;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;

public class ActivityWeb extends ActivityFrame {
    public static final String NO_CACHE = "nocache";
    public static final String WEB = "web";

    private WebView webView;

    private boolean noCache;
    private ModelWeb mWeb;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_webview);
    }

    @Override
    protected void initValues() {
        noCache = getIntent().getBooleanExtra(NO_CACHE, false);
        // The WEB extra must be present, because setValuesForViews and initOver call methods on
        // mWeb without a null check.
        mWeb = (ModelWeb) getIntent().getSerializableExtra(WEB);
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(mWeb.getTitle());
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("退 出");
    }

    @Override
    protected void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        // Only the end of the whole URL is checked. A URL such as "a.mp4?t=1" does not match and
        // is loaded in the WebView instead.
        if(mWeb.getUrl()!=null&&(mWeb.getUrl().endsWith(".mp4")||mWeb.getUrl().endsWith(".m3u8"))){
            //视频播放
            try {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                Uri uri = Uri.parse(mWeb.getUrl());
                intent.setData(uri);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);  // 设置可以支持缩放
        webView.getSettings().setBuiltInZoomControls(true);  // 设置出现缩放工具
        webView.getSettings().setDisplayZoomControls(false);
        // Together with setLoadWithOverviewMode below, this makes wide pages start zoomed out to
        // the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 自适应屏幕

        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient());

        // https页面中只允许混合加载图片等被动http内容，不加载http脚本和框架
        webView.getSettings().setMixedContentMode(
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Without the extra, the WebView keeps its default cache mode.
        if (noCache) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不使用缓存
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // .apk links are never navigated to, because this returns true whatever the user
                // picks. The confirmation text changes when the network is not WIFI.
                if (url != null && url.endsWith(".apk")) {
                    String message = "你确定要下载吗?";
                    if (NetworkManager.getNetworkState(mActivityFrame) != NetworkManager.NetworkState.WIFI) {
                        message = "当前非WIFI网络,你确认要下载吗?";
                    }
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download is named after the page title, not after the file in
                            // the URL.
                            ModelApp app = new ModelApp();
                            app.setDownloadUrl(url);
                            app.setName(mWeb.getTitle());
                            try {
                                DownloadApkManager.getInstance().startDownloadApk(app);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, "取消", null, true);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {  // 页面加载完成
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load on any certificate error, with no prompt
                // to the user.
                handler.cancel();
            }
        });

        // These calls come after zoom was enabled above and override it for the two legal pages.
        // Moving them earlier would let the general settings turn zoom back on.
        if (mWeb.getTitle() != null && (mWeb.getTitle().equals("隐私政策") || mWeb.getTitle().equals("服务协议"))) {
            //隐私政策，用户协议,不支持放大缩小
            webView.getSettings().setSupportZoom(false);  // 不支持缩放
            webView.getSettings().setBuiltInZoomControls(false);
        }

        if (mWeb.getTitle() != null && mWeb.getTitle().equals("服务协议")) {
            webView.getSettings().setSupportZoom(false);  // 不支持缩放
            webView.getSettings().setBuiltInZoomControls(false);
            // The agreement is read from the bundled yt_xieyi.html and loaded with an empty base
            // URL, so mWeb's URL is ignored for this title.
            String data = FileUtil.readAssestFile(mActivityFrame, "yt_xieyi.html");
            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        } else {
            webView.loadUrl(mWeb.getUrl());
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
