/*
 * Shows the user's pay history records and offers a button that opens the withdrawal screen.
 * Unlike the paged lists, each call to requestRewardHistory fetches the whole list with no page
 * arguments. The call replaces mItems rather than appending to it. initOver triggers the first
 * load and the load-more callback triggers a full reload.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPayHistoryList;
import com.soltenor.ytnovel.asynctask.HttpGetPayHistoryList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPayHistory;

import java.util.ArrayList;
import java.util.List;

public class ActivityPayHistoryList extends ActivityFrame {
	private List<ModelPayHistory> mItems;
	private LoadMoreListView listView;
	private AdapterPayHistoryList mAdapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_pay_history_list);
	}

	@Override
	protected void initValues() {
		// Created before the adapter because the adapter is constructed over this same list and
		// reads it directly.
		mItems = new ArrayList<>();
		mAdapter = new AdapterPayHistoryList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("打款记录");
		// Text the empty view shows when the fetched list has no records.
		listView.getTvEmpty().setText("还没有打款记录");
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void doLoadData() {
				requestRewardHistory();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 去提现
				startActivity(new Intent(mActivityFrame, ActivityApplyWithdrawMoney.class));
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		requestRewardHistory();
	}

	/**
	 * Takes no page number, so every call, whether the first load or a load-more, returns the full
	 * history.
	 */
	private void requestRewardHistory() {
		listView.setEmptyViewPbLoading();
		HttpGetPayHistoryList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPayHistory>>() {
			@Override
			public void responseSuccess(List<ModelPayHistory> data) {
				// Skips all view updates once the activity is closing, since the response may
				// arrive after the user has left.
				if (isFinishing()) {
					return;
				}

				// The list is cleared before adding because each response holds the complete
				// history. Appending would duplicate every record on a reload.
				mItems.clear();
				mItems.addAll(data);

				mAdapter.notifyDataSetChanged();

				listView.setEmptyViewEmpty();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object ex) {
				if (isFinishing()) {
					return;
				}

				// Previously shown records stay in mItems and only the refresh prompt is shown.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}

			@Override
			public void responseException(Exception ex, Object cookie) {
				if (isFinishing()) {
					return;
				}

				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}

			@Override
			public void responseSuccess(List<ModelPayHistory> data, HttpRequestBaseTask<List<ModelPayHistory>> task) {

			}
		});
	}
}
