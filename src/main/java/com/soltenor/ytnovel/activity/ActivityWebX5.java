/*
 * Opens the page described by a ModelWeb passed in the intent. Video links are handed to another
 * app; everything else is shown in an in-app WebView. initOver sends URLs ending in .mp4 or .m3u8
 * to an ACTION_VIEW intent and stops there. Otherwise it configures the WebView and installs a
 * client that turns .apk links into a confirmed download through DownloadApkManager. It then loads
 * either a bundled asset page, for two specific titles, or the URL itself. Back navigation walks
 * the WebView history before the activity closes.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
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

public class ActivityWebX5 extends ActivityFrame {

	public static final String WEB = "web";
	public static final String NO_CACHE = "nocache";

	private ModelWeb mWeb;
	
	private boolean noCache;
	private WebView webView;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_webview_x5);
	}

	@Override
	protected void initValues() {
		noCache = getIntent().getBooleanExtra(NO_CACHE, false);
		// mWeb is used without a null check in setValuesForViews and initOver, so every caller
		// must supply the WEB extra.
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
	protected void setAdapters() {
		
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
	protected void initOver() {
		if (mWeb.getUrl() != null) {
			// This is a plain suffix match, so a video URL followed by a query string does not
			// match and goes to the WebView instead.
			if (mWeb.getUrl().endsWith(".mp4") || mWeb.getUrl().endsWith(".m3u8")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mWeb.getUrl()));
					// If no app can handle the intent, the exception is only printed. The method
					// still returns, leaving the activity open with an unconfigured WebView.
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return;
			}
		}
		
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);

		// Compatibility mode lets the WebView decide which insecure subresources a secure page may
		// still load. This call requires API level 21 or higher.
		webView.getSettings().setMixedContentMode(
				WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		// Without the nocache extra the WebView keeps its default cache mode.
		if (noCache) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				if (url != null) {
					// Returning true consumes the navigation, so the WebView never opens the .apk
					// itself and a download starts only if the user confirms. The prompt wording
					// differs between Wi-Fi and any other network state.
					if (url.endsWith(".apk")) {
						String message;
						if (NetworkManager.getNetworkState(mActivityFrame) == NetworkManager.NetworkState.WIFI) {
							message = "你确定要下载吗?";
						} else {
							message = "当前非WIFI网络,你确认要下载吗?";
						}

						DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "下载", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ModelApp app = new ModelApp();
								app.setDownloadUrl(url);
								// The page title is reused as the name of the downloaded app.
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
				}

				return false;
			}

			@Override
			public void onPageFinished(WebView view, String pUrl) {
				super.onPageFinished(view, pUrl);

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

		});

		// The privacy-policy title uses the bundled yt_yinsi.html only when no network is
		// available; when online it falls through and loads the real URL.
		if (mWeb.getTitle() != null && mWeb.getTitle().equals("隐私政策") && !NetworkManager.checkNetworkAvailable(mActivityFrame)) {
			String html = FileUtil.readAssestFile(mActivityFrame, "yt_yinsi.html");
			webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			return;
		}
		
		// The service-agreement title always uses the bundled wn_xieyi.html, whatever the network
		// state or the URL passed in.
		if (mWeb.getTitle() != null && mWeb.getTitle().equals("服务协议")) {
			String html = FileUtil.readAssestFile(mActivityFrame, "wn_xieyi.html");
			webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			return;
		}
		
		// Reached for every other title, and for the privacy policy when a network is available.
		webView.loadUrl(mWeb.getUrl());
	}

	@Override
	public void onBackPressed() {
		// btnBack also routes here, so both the toolbar button and the system back key step back
		// through page history. The activity closes only when no earlier page is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

}
