/*
 * Shows a paged vote history for the novel passed in the NOVEL extra, 20 records per request.
 * requestRecommendHistory loads the page at pageIndex, appends its rows and uses the page size to
 * decide whether to keep a load-more footer; LoadMoreListView calls it again through doLoadData.
 * The isRequesting flag keeps one page request in flight at a time, and pageIndex advances only on
 * success, so a failed page is requested again.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterNovelRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpGetNovelRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelRecommendHistory;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityNovelRecommendHistory extends ActivityFrame {
	/**
	 * Intent extra key; the caller must put a serializable ModelNovel under it, since
	 * setValuesForViews reads its title and the request reads its publish id.
	 */
	public static final String NOVEL = "novel";
	
	private ModelNovel mNovel;
	
	private List<ModelRecommendHistory> mPmds;
	
	private AdapterNovelRecommendHistory adapter;
	
	private LoadMoreListView listView;
	private TextView tvPrompt;
	
	/**
	 * Zero-based index of the next page to request; it starts at the int default of 0 and grows by
	 * one for each successful page.
	 */
	private int pageIndex;
	
	/**
	 * True while a page request is in flight; it is cleared on success, failure and exception.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_novel_recommend_history);
	}

	@Override
	protected void initValues() {
		Intent intent = getIntent();
		mNovel = (ModelNovel) intent.getSerializableExtra(NOVEL);
	
		mPmds = new ArrayList<ModelRecommendHistory>();
		
		adapter = new AdapterNovelRecommendHistory(mPmds, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mNovel.getTitle() + "投票记录");
		listView.getTvEmpty().setText("没有数据");
		tvPrompt.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCCVoicePromptIcon(), 0, 0, 0);
		tvPrompt.setTextColor(BusinessUtil.getTitleBgColor());
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPmds.size();
			}
		});
		
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void doLoadData() {
				requestRecommendHistory();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		requestRecommendHistory();
	}

	private void requestRecommendHistory() {
		if (isRequesting){
			return;
		}
		
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		// Asks for page pageIndex, with a page size of 20, for this novel's publish id.
		HttpGetNovelRecommendHistory.runTask(mNovel.getPublishId(), pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendHistory>>() {

			@Override
			public void responseSuccess(List<ModelRecommendHistory> data, HttpRequestBaseTask<List<ModelRecommendHistory>> task) {
				// A full page suggests more records, so the load-more footer stays; a short page
				// is the last. With 45 records, pages 0 and 1 return 20 each and keep the footer,
				// and page 2 returns 5, removes it and leaves pageIndex at 3.
				if (data.size() >= 20){
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
		
				// Rows are appended rather than replaced, so the list grows page by page.
				mPmds.addAll(data);
				adapter.notifyDataSetChanged();
				pageIndex ++;
				listView.setEmptyViewEmpty();
			
				isRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelRecommendHistory> data) {

			}

			@Override
			public void responseFailed(ModelHttpFailed modelFailed , Object task) {
				// pageIndex is left unchanged here, so the next load retries the same page.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}

			@Override
			public void responseException(Exception e , Object task) {
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
		});
	}
}
