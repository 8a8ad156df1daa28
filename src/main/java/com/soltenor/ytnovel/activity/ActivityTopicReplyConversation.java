/*
 * Shows the chain of replies behind one topic reply passed in the intent, loaded in pages of 1000
 * into a list that only grows. initValues reads the extras and builds mReplys together with an
 * adapter over that same list, and initOver makes the first request. The list's load-more callback
 * also calls requestConversation. Each success appends a page, refreshes the adapter and advances
 * pageIndex, while a failure leaves pageIndex as it was. The circle flag chooses which of two
 * conversation tasks is sent; both take the same arguments.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterTopicConversationList;
import com.soltenor.ytnovel.asynctask.HttpGetCircleTopicReplyConversation;
import com.soltenor.ytnovel.asynctask.HttpGetTopicReplyConversation;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelTopicReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看对话: the chain of replies that a topic reply ("reply") answers. Tapping the reply button of a
 * row returns that reply as "reply" with RESULT_OK, so the caller replies to its floor. With
 * "circle" true the reply belongs to a circle topic.
 */
public class ActivityTopicReplyConversation extends ActivityFrame {

	public static final String REPLY = "reply";
	public static final String CIRCLE = "circle";

	/**
	 * The reply whose conversation is shown; its topic id, floor, id and reply floor are sent with
	 * every request.
	 */
	private ModelTopicReply reply;
	/**
	 * True only when the caller set the circle extra; false by default.
	 */
	private boolean isCircle;
	private LoadMoreListView mListView;
	/**
	 * The adapter wraps this same list object, so appending to it and notifying the adapter is
	 * enough to show new rows. Rows are only added, never removed.
	 */
	private List<ModelTopicReply> mReplys;
	private AdapterTopicConversationList mAdapter;
	/**
	 * The page asked for next. It starts at 0 and rises by one after each successful page.
	 */
	private int pageIndex;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_topic_conversation_list);
	}

	@Override
	protected void initValues() {
		// The extra is cast straight to ModelTopicReply, and requestConversation reads its getters
		// without a null check, so callers need to supply it.
		reply = (ModelTopicReply) getIntent().getSerializableExtra(REPLY);
		isCircle = getIntent().getBooleanExtra(CIRCLE, false);
		mReplys = new ArrayList<>();
		mAdapter = new AdapterTopicConversationList(mReplys, mActivityFrame);
	}

	@Override
	protected void initViews() {
		mListView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("查看对话");
	}

	@Override
	protected void setListeners() {
		mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void doLoadData() {
				// The load-more footer asks for the page at the current pageIndex.
				requestConversation();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void setAdapters() {
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		requestConversation();
	}

	private void requestConversation() {
		// The empty view shows a spinner while the request is in flight.
		mListView.setEmptyViewPbLoading();
		HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicReply>> listener = new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopicReply>>() {
			@Override
			public void responseSuccess(List<ModelTopicReply> result) {
				mListView.setVisibility(View.VISIBLE);
				// A full page of 1000 means more may follow.
				if (result.size() >= 1000) {
					mListView.addFooterLoadMore();
				} else {
					mListView.removeFooterLoadMore();
				}
				mReplys.addAll(result);
				mAdapter.notifyDataSetChanged();
				// The page moves on only after a success, so a retry after a failure asks for the
				// same page again.
				pageIndex++;
				mListView.setEmptyViewEmpty();
			}

			@Override
			public void responseSuccess(List<ModelTopicReply> result, HttpRequestBaseTask<List<ModelTopicReply>> task) {
				// The two-argument form forwards here, so both callback paths add the page the
				// same way.
				responseSuccess(result);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				// On failure the empty view offers a refresh, and pageIndex is left unchanged.
				mListView.setEmptyViewRefresh();
				mListView.showRefresh();
			}

			@Override
			public void responseException(Exception e, Object tag) {
				mListView.setEmptyViewRefresh();
				mListView.showRefresh();
			}
		};
		// Both tasks get page pageIndex with size 1000, plus the reply's topic id, floor, id and
		// reply floor in that order.
		if (isCircle) {
			HttpGetCircleTopicReplyConversation.runTask(pageIndex, 1000, reply.getTopicId(), reply.getFloor(), reply.getId(),
					reply.getReplyFloor(), listener);
		} else {
			HttpGetTopicReplyConversation.runTask(pageIndex, 1000, reply.getTopicId(), reply.getFloor(), reply.getId(),
					reply.getReplyFloor(), listener);
		}
	}
}
