/*
 * Shows a titled web page whose source depends on the ModelWeb passed under the WEB extra: a
 * bundled agreement file, a trimmed section fetched from the server, or a plain URL load. onCreate
 * calls setMyContentView, initValues, initViews, setValuesForViews, setListeners, setAdapters and
 * initOver in that fixed order. initOver sets up the WebView and picks the source by comparing the
 * title. Back navigation steps through the WebView history before closing, and the right-hand
 * button always closes.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetYinSi;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.io.IOException;
import java.io.InputStream;

public class ActivityYinSi extends Activity {
    public static final String WEB = "web";
    private ModelWeb mWeb;
    protected Button btnBack;
    protected TextView tvTitle;
    protected TextView btnRight;

    protected Activity mActivityFrame;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityFrame = this;
        setMyContentView();
        BusinessUtil.setStatusBarColor(this);
        initValues();
        initViews();
        setValuesForViews();
        // This finish listener is replaced by setListeners, which runs next, because a View keeps
        // only one click listener; the back button ends up calling onBackPressed.
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        setListeners();
        setAdapters();
        initOver();
    }

    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_webview);
    }

    protected void initValues() {
        // setValuesForViews and initOver both dereference mWeb, so the starting intent must carry
        // a ModelWeb under WEB.
        mWeb = (ModelWeb) getIntent().getSerializableExtra(WEB);
    }

    protected void initViews() {
        btnBack = findViewById(R.id.btnBack);
        tvTitle = findViewById(R.id.tvTitle);
        btnRight = findViewById(R.id.btnRight);
        webView = findViewById(R.id.webView);
    }

    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(mWeb.getTitle());
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("退 出");
    }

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

    protected void setAdapters() {

    }

    protected void initOver() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);

        // A page loaded over HTTPS will not load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebViewClient(new WebViewClient() {

            // Every link opens inside this WebView instead of an external browser, which is what
            // makes onBackPressed's history walk useful.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        // The service-agreement title loads the bundled yt_xieyi.html with zoom turned off. The
        // third-party sharing list title fetches the page and trims it. Any other title loads
        // mWeb's URL.
        if (mWeb.getTitle() != null && mWeb.getTitle().equals("服务协议")) {
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);

            String html = readAssetFile("yt_xieyi.html");

            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        } else if (mWeb.getTitle() != null && mWeb.getTitle().equals("第三方信息共享清单")) {
            HttpGetYinSi.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String data) {

                }

                @Override
                public void responseSuccess(String data, HttpRequestBaseTask<String> task) {

                    // Keeps the text from the start marker up to, but not including, the end
                    // marker. For example, start 120 and end 900 give characters 120 to 899. If
                    // the start marker is missing, or the end marker is missing or comes earlier,
                    // nothing is loaded and the page stays blank.
                    int start = data.indexOf("<!-- 我们合作的第三方SDK start -->");
                    int end = data.indexOf("<!-- 我们合作的第三方SDK end -->");
                    if (start < 0 || end < start) {
                        return;
                    }
                    String c = data.substring(start, end);
                    // Drops the section heading from the extracted HTML.
                    c = c.replace("2、我们合作的第三方SDK收集的个人信息说明", "");

                    StringBuilder sb = new StringBuilder();
                    // The fragment is wrapped in a minimal HTML page that declares UTF-8 and a
                    // user-scalable viewport.
                    sb.append("<html>\n" +
                            "<head>\n" +
                            "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                            "    <meta content=\"width=device-width,user-scalable=yes\" name=\"viewport\">\n" +
                            "    <title></title>\n" +
                            "</head>\n" +
                            "<body>");
                    sb.append(c);
                    sb.append("</body>\n" +
                            "</html>");
                    webView.loadDataWithBaseURL("", sb.toString(), "text/html", "UTF-8", "");

                }

                @Override
                public void responseFailed(ModelHttpFailed response, Object tag) {

                }

                @Override
                public void responseException(Exception e, Object tag) {

                }
            });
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

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it with the platform
     * default charset. On an IOException the empty string is returned, which loadDataWithBaseURL
     * shows as a blank page.
     */
    private String readAssetFile(String fileName) {
        String rs = "";
        try {
            Resources res = getResources();
            InputStream is = res.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            rs = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rs;
    }
}
