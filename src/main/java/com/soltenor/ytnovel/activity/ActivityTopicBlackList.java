/*
 * Pages through players suggested for blacklisting, 20 per request, with a blacklist action on
 * each row. initOver requests the topic blacklist and the first page, and later pages load when
 * the LoadMoreListView calls doLoadData. The isRequesting flag keeps only one page request pending
 * at a time. pageIndex moves forward only on success, so after a failure the same page is asked
 * for again. startAddToBlackList records a success in GlobalManager and redraws the rows, and an
 * OK result from the player search also redraws them.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerListForBlackList;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpGetBlackListSuggest;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单: players suggested for the topic blacklist, 20 per request, each with a button to
 * blacklist them (players already blacklisted show their state instead). The right button opens
 * the player search to blacklist anyone else.
 */
public class ActivityTopicBlackList extends ActivityFrame {

	/**
	 * Request code for the player search, which onActivityResult matches on.
	 */
	public static final int REQUEST_CODE_SEARCH = 0x301;

	private LoadMoreListView listView;
	private List<ModelPlayer> mPlayers;
	private AdapterPlayerListForBlackList adapter;
	/**
	 * Index of the next page to ask for. It starts at 0 and goes up by one after each successful
	 * page.
	 */
	private int pageIndex;
	/**
	 * True while a page request is pending. Each of the three result callbacks clears it, unless
	 * the activity is finishing.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_common_list);
	}

	@Override
	protected void initValues() {
		mPlayers = new ArrayList<ModelPlayer>();
		adapter = new AdapterPlayerListForBlackList(mPlayers, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("黑名单");
		btnRight.setText("搜索");
		btnRight.setVisibility(View.VISIBLE);
		listView.getTvEmpty().setText("暂无建议拉黑的用户");
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mActivityFrame, ActivitySearchPlayerForBlackList.class), REQUEST_CODE_SEARCH);
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				// Each scroll-to-end trigger goes through the isRequesting guard, so a call made
				// while a request is pending is dropped.
				getBlackListSuggest();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		// The blacklist decides which rows show the blacklisted state.
		BusinessUtil.requestTopicBlackList();
		// Requests the first page, at pageIndex 0.
		getBlackListSuggest();
	}

	private void getBlackListSuggest() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		// The empty view shows its loading state while the request runs.
		listView.setEmptyViewPbLoading();
		HttpGetBlackListSuggest.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>() {
			@Override
			public void responseSuccess(List<ModelPlayer> result) {
			}

			@Override
			public void responseSuccess(List<ModelPlayer> result, HttpRequestBaseTask<List<ModelPlayer>> task) {
				// Results that arrive after the screen has started finishing are dropped.
				if (isFinishing()) return;
				// A short page means there is no more data. For example, 13 players removes the
				// load-more footer, while exactly 20 keeps it, so the next page may come back
				// empty.
				if (result.size() < 20) {
					listView.removeFooterLoadMore();
				} else {
					listView.addFooterLoadMore();
				}
				mPlayers.addAll(result);
				adapter.notifyDataSetChanged();
				pageIndex++;
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if (isFinishing()) return;
				// On failure the empty view and the list offer a refresh. pageIndex is unchanged,
				// so the retry asks for the same page.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing()) return;
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
		});
	}

	//添加到黑名单
	public void startAddToBlackList(final int userId) {
		showProgressDialog("正在发送请求...", null);
		HttpAddBlackList.runTask(userId, 0, 0, 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				// The player is recorded before the isFinishing check, so the global blacklist is
				// updated even when the screen is closing.
				GlobalManager.getInstance().addToBlackList(userId);
				if (isFinishing()) return;
				dismissProgressDialog();
				// The server's reply is shown as the toast text. Concatenating with "" turns a
				// null reply into the text "null".
				MethodsUtil.showToast("" + result);
				// Redraws the rows so they can reflect the updated blacklist.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if (isFinishing()) return;
				// On failure only the progress dialog is closed. No message is shown and the
				// global blacklist is unchanged.
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing()) return;
				dismissProgressDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Players blacklisted in the search now show their state here too.
		if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}
}
