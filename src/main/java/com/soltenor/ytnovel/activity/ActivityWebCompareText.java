/*
 * Shows the difference between a chapter's locally edited text and its cloud backup, as computed
 * by the server. initValues reads the local content and the chapter and idea ids from the
 * launching intent. initOver sets up the WebView and passes those values to
 * HttpGetCompareServerTxt. On success the returned string is rendered as HTML; on failure or
 * exception only the progress dialog is closed. Each callback returns early once the activity is
 * finishing, so it never touches a window that is going away.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetCompareServerTxt;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;

public class ActivityWebCompareText extends ActivityFrame {

	public static final String LOCAL_CONTENT = "localContent";
	public static final String CHAPTER_ID = "chapterId";
	public static final String IDEA_ID = "ideaId";
	
	private String localContent;
	private int chapterId;
	private int ideaId;
	
	private WebView webView;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_webview);
	}

	@Override
	protected void initValues() {
		localContent = getIntent().getStringExtra(LOCAL_CONTENT);
		// Missing extras leave both ids at 0, and that value is sent to the server unchanged.
		chapterId = getIntent().getIntExtra(CHAPTER_ID, 0);
		ideaId = getIntent().getIntExtra(IDEA_ID, 0);
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("本地修改和云端备份内容的差异对比");
	}

	@Override
	protected void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// The right button finishes the activity directly instead of going through onBackPressed
		// like btnBack.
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
		// These zoom settings are switched off again in responseSuccess before the result is
		// shown. LOAD_NO_CACHE keeps the WebView from serving cached content.
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setUseWideViewPort(true);
		
		// requestData uses webView, so it depends on initViews having already filled that field.
		requestData();
	}

	public String getLocalContent() {
		return localContent;
	}

	public void setLocalContent(String localContent) {
		this.localContent = localContent;
	}
	
	private void requestData() {
		showProgressDialog("正在获取数据...", null);
		// Only the two-argument responseSuccess handles the result; the one-argument overload is
		// left empty.
		HttpGetCompareServerTxt.runTask(localContent, chapterId, ideaId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			
			@Override
			public void responseSuccess(String t) {
				
			}
			
			@Override
			public void responseSuccess(String t, HttpRequestBaseTask<String> task) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();

				// Zoom is disabled here, reversing the settings from initOver, before the response
				// string is loaded directly as UTF-8 HTML instead of being fetched by URL.
				webView.getSettings().setSupportZoom(false);
				webView.getSettings().setBuiltInZoomControls(false);
				webView.loadDataWithBaseURL("", t, "text/html", "UTF-8", "");
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failedModel, Object extral) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
			}
			
			@Override
			public void responseException(Exception e, Object extral) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the superclass teardown. A response that arrives later is
		// stopped by the isFinishing checks before it reaches the WebView.
		webView.destroy();
	}
	
}
