package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterFriendTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetAllTopicList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.model.ModelTopicType;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the topics of one type ("type", a ModelTopicType), 20 per request, with pull-down
 * to reload from the first page. The type's reading note is shown above the list. The favorite and
 * circle topic lists reuse this screen and supply their own title and request.
 */
public class ActivityTypeTopicList extends ActivityFrame {
	protected List<ModelTopic> mTopics;
	protected AdapterFriendTopicList mTopicAdapter;
	protected LoadMoreListView mListView;
	protected int mIndex;
	private PullToRefreshView mPullToRefreshView;
	private boolean isRequesting;
	protected TextView tvReadDes;
	private ModelTopicType mType;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_type_topic_list);
	}

	@Override
	protected void initValues() {
		mType = (ModelTopicType) getIntent().getSerializableExtra("type");
		mTopics = new ArrayList<ModelTopic>();
		mTopicAdapter = new AdapterFriendTopicList(mTopics, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvReadDes = (TextView) findViewById(R.id.tvReadDes);
		mListView = (LoadMoreListView) findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
		mPullToRefreshView.setNeedPullDownUpdate(true);
		mPullToRefreshView.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mType.getName());
		mListView.getTvEmpty().setText("还没有动态");
		if (mType.getReadDes() != null && mType.getReadDes().length() > 0) {
			tvReadDes.setText(mType.getReadDes());
		} else {
			tvReadDes.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the topic at pos of the list; the reply screen returns 274 when the topic was deleted.
	 */
	protected void openTopic(ModelTopic topic, int pos) {
		Intent intent = new Intent(mActivityFrame, ActivityReplyTopic.class);
		intent.putExtra("topic", topic);
		intent.putExtra("topicPos", pos);
		startActivityForResult(intent, 274);
	}

	@Override
	protected void setListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Positions past the data belong to footer rows such as load-more.
				if (pos >= mTopics.size()) {
					return;
				}
				openTopic(mTopics.get(pos), pos);
			}
		});
		mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				startRequest(false);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mIndex = 0;
				startRequest(true);
			}
		});
	}

	@Override
	protected void setAdapters() {
		mListView.setAdapter(mTopicAdapter);
	}

	@Override
	protected void initOver() {
		startRequest(false);
	}

	/**
	 * Requests page mIndex of 20. Later pages continue after the id of the last topic shown.
	 */
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>> listener) {
		int lastId = 0;
		if (mIndex > 0 && mTopics.size() > 0) {
			lastId = mTopics.get(mTopics.size() - 1).getId();
		}
		HttpGetAllTopicList.runTask(mIndex, 20, lastId, mType.getId(), listener);
	}

	private void startRequest(boolean refresh) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		if (refresh) {
			mListView.setEmptyViewNone();
		} else {
			mListView.setEmptyViewPbLoading();
		}
		runRequest(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
			@Override
			public void responseSuccess(List<ModelTopic> result) {
			}

			@Override
			public void responseSuccess(List<ModelTopic> result, HttpRequestBaseTask<List<ModelTopic>> task) {
				// A full page of 20 means more may follow.
				if (result.size() >= 20) {
					mListView.addFooterLoadMore();
				} else {
					mListView.removeFooterLoadMore();
				}
				if (mIndex == 0) {
					mTopics.clear();
				}
				mTopics.addAll(result);
				mTopicAdapter.notifyDataSetChanged();
				// Only success advances the page, so a failed page is requested again.
				mIndex++;
				mListView.setEmptyViewEmpty();
				mPullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				onRequestError();
			}

			@Override
			public void responseException(Exception ex, Object task) {
				onRequestError();
			}
		});
	}

	private void onRequestError() {
		mListView.showRefresh();
		mListView.setEmptyViewRefresh();
		mPullToRefreshView.onHeaderRefreshComplete();
		isRequesting = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 274 with a position means the opened topic was deleted.
		if (requestCode == 274 && resultCode == RESULT_OK && data != null) {
			int pos = data.getIntExtra("topicPos", -1);
			if (pos >= 0 && pos < mTopics.size()) {
				mTopics.remove(pos);
				mTopicAdapter.notifyDataSetChanged();
			}
		}
	}
}
