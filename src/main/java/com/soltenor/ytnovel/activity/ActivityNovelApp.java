/*
 * Lists the apps that works are published to and sends the user to an app store page for the
 * tapped entry's package name. requestApps loads the list on start and again whenever
 * LoadMoreListView asks for data through doLoadData. Each success replaces the whole list rather
 * than appending to it.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterNovelApp;
import com.soltenor.ytnovel.asynctask.HttpGetNovelAppList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelNovelApp;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityNovelApp extends ActivityFrame {
	private LoadMoreListView listView;

	private List<ModelNovelApp> items;

	private AdapterNovelApp adapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_novel_app);
	}

	@Override
	protected void initValues() {
		items = new ArrayList<ModelNovelApp>();
		adapter = new AdapterNovelApp(items, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("作品会发布到哪些APP");
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rejects positions outside the data, such as a footer row the list may add,
				// before indexing items.
				if (position < 0 || position >= items.size()) {
					return;
				}

				ModelNovelApp item = items.get(position);
				BusinessUtil.jumpToAppStore(mActivityFrame, item.getPkgName());
			}
		});

		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

			@Override
			public void doLoadData() {
				requestApps();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		requestApps();
	}

	private void requestApps() {
		// The empty view shows a spinner while loading; success switches it to the empty state and
		// a failure switches it to a refresh prompt.
		listView.setEmptyViewPbLoading();
		HttpGetNovelAppList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelNovelApp>>() {

			@Override
			public void responseSuccess(List<ModelNovelApp> data, HttpRequestBaseTask<List<ModelNovelApp>> task) {
				if (isFinishing()){
					return;
				}

				// Each response replaces the items, so repeated loads never duplicate rows.
				items.clear();
				items.addAll(data);
				adapter.notifyDataSetChanged();
				listView.setEmptyViewEmpty();
			}

			@Override
			public void responseSuccess(List<ModelNovelApp> data) {

			}

			@Override
			public void responseFailed(ModelHttpFailed modelFailed , Object task) {
				if (isFinishing()){
					return;
				}

				// Failure and exception are handled alike: both put the list and its empty view
				// into a refresh state.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}

			@Override
			public void responseException(Exception e , Object task) {
				if (isFinishing()){
					return;
				}

				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}
		});
	}
}
