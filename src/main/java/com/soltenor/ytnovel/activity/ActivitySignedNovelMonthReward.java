/*
 * Lists a signed novel's reward records for one month, 20 per page. Year and month come from the
 * forwarded title, parsed the same way as in the monthly statistics screen. pageIndex advances
 * only after a successful page, so a failed request is retried for the same page. Results append
 * to mPlayers, and the load-more footer stays only while full pages arrive.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelMonthReward;
import com.soltenor.ytnovel.asynctask.HttpGetSignedNovelMonthReward;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelSignedNovelReward;

import java.util.ArrayList;
import java.util.List;

public class ActivitySignedNovelMonthReward extends ActivityFrame {

	public static final String TITLE = "title";
	public static final String NOVEL = "novel";

	private ModelNovel mNovel;

	private LoadMoreListView listView;

	private AdapterSignedNovelMonthReward adapter;

	private List<ModelSignedNovelReward> mPlayers;

	/**
	 * Zero-based next page to fetch; it starts at 0 by field default and increments once per
	 * successful response.
	 */
	private int pageIndex;

	private String title;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_singed_novel_info);
	}

	@Override
	protected void initValues() {
		mNovel = (ModelNovel) getIntent()
				.getSerializableExtra(ActivitySignedNovelMonthReward.NOVEL);

		title = getIntent().getStringExtra(ActivitySignedNovelMonthReward.TITLE);

		mPlayers = new ArrayList<ModelSignedNovelReward>();

		adapter = new AdapterSignedNovelMonthReward(mPlayers, mActivityFrame);
	}

	@Override
	protected void initViews() {

		this.listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		// Fixed heading; title is kept only for parsing the year and month.
		this.tvTitle.setText("本月打赏记录");
	}

	@Override
	protected void setListeners() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

		this.listView
				.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}

					@Override
					public void doLoadData() {
						// Reaching the footer requests the next page at the current pageIndex.
						requestPlayers();
					}
				});
	}

	@Override
	protected void setAdapters() {
		this.listView.setAdapter(this.adapter);
	}

	@Override
	protected void initOver() {
		requestPlayers();
	}

	private void requestPlayers() {
		listView.setEmptyViewPbLoading();

		// Same parsing as the monthly statistics screen: Y年03月数据统计 yields year Y and month 3.
		String[] strs = title.split("年");

		String year = strs[0];

		String month = strs[1].replace("月数据统计", "");

		if(month.startsWith("0")){
			
			month = month.substring(1);
		}
		
		// 20 is the page size; responseSuccess compares against the same number to decide whether
		// more pages may exist.
		HttpGetSignedNovelMonthReward.runTask(pageIndex,
				20, mNovel.getPublishId(), year,
				month,
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelSignedNovelReward>>() {

					@Override
					public void responseSuccess(
							List<ModelSignedNovelReward> result,
							HttpRequestBaseTask<List<ModelSignedNovelReward>> task) {
						// Drops results once the activity is finishing, so no views of a closing
						// screen are touched.
						if(isFinishing()){
							return;
						}
						// A full page of 20 suggests more may follow, so the footer stays; 13
						// results mark the last page and remove it. If the last page holds exactly
						// 20, one extra request returns fewer and removes the footer.
						if (result.size() >= 20) {

							listView.addFooterLoadMore();
						} else {
							listView.removeFooterLoadMore();
						}

						// Appends instead of replacing, so pages accumulate across calls.
						mPlayers.addAll(result);

						adapter.notifyDataSetChanged();

						pageIndex++;

						listView.setEmptyViewEmpty();
					}

					@Override
					public void responseSuccess(
							List<ModelSignedNovelReward> result) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed,
							Object otherTag) {
						if(isFinishing()){
							return;
						}
						// pageIndex is untouched on failure, so the refresh retries the same page.
						listView.setEmptyViewRefresh();

						listView.showRefresh();
					}

					@Override
					public void responseException(Exception exception,
							Object otherTag) {
						if(isFinishing()){
							return;
						}
						listView.setEmptyViewRefresh();

						listView.showRefresh();
					}

				});
	}

}
