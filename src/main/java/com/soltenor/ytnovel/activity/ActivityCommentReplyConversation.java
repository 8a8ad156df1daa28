/*
 * Shows the conversation thread around one comment reply passed in the launching Intent, loaded
 * into a load-more list. initValues reads the reply and creates mReplys, the list the adapter
 * wraps. requestConversation asks for the page at pageIndex using the reply's comment id, floor,
 * id and reply floor, appends the results to mReplys and advances pageIndex. initOver issues the
 * first request, and the list's load-more callback issues later ones.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterCommentConversationList;
import com.soltenor.ytnovel.asynctask.HttpGetCommentReplyConversation;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelCommentReply;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看评论回复对话
 * 
 */
public class ActivityCommentReplyConversation extends ActivityFrame
{
	/**
	 * Intent extra key for the serializable ModelCommentReply this screen is built around;
	 * requestConversation dereferences it, so the launcher must set it.
	 */
	public static final String COMMENT_REPLY = "reply";

	private ModelCommentReply reply;

	private LoadMoreListView mListView;
	private List<ModelCommentReply> mReplys;
	private AdapterCommentConversationList mAdapter;
	/**
	 * Zero by field default and advanced only after a successful page, so a failed request asks
	 * for the same page again.
	 */
	private int pageIndex;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_topic_conversation_list);
	}

	@Override
	protected void initValues()
	{
		reply = (ModelCommentReply) getIntent().getSerializableExtra(COMMENT_REPLY);

		mReplys = new ArrayList<>();
		// The adapter is built over mReplys itself, so new pages appear by appending to that list
		// and notifying the adapter.
		mAdapter = new AdapterCommentConversationList(mReplys, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		mListView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("查看对话");
	}

	@Override
	protected void setListeners()
	{
		mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void doLoadData()
			{
				requestConversation();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

	}

	@Override
	protected void setAdapters()
	{
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver()
	{
		requestConversation();
	}

	private void requestConversation()
	{
		mListView.setEmptyViewPbLoading();
		int requestNum = 1000;
		HttpGetCommentReplyConversation.runTask(pageIndex, requestNum, reply.getCommentId(), reply.getFloor(), reply.getId(),
				reply.getReplyFloor(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCommentReply>>()
				{
					@Override
					public void responseSuccess(List<ModelCommentReply> s)
					{
						mListView.setVisibility(View.VISIBLE);
						// A page that is at least as large as requestNum (1000) means more may
						// follow, so the load-more footer is kept. A shorter page, such as 37
						// replies, removes the footer and ends paging.
						if (s.size() >= 1000)
							mListView.addFooterLoadMore();
						else
							mListView.removeFooterLoadMore();
						mReplys.addAll(s);
						mAdapter.notifyDataSetChanged();
						pageIndex++;
						// This runs after the rows are added, so an empty view shows only when no
						// reply has ever arrived.
						mListView.setEmptyViewEmpty();
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object obj)
					{
						// pageIndex is left unchanged here, so a refresh reissues the same page.
						mListView.setEmptyViewRefresh();
						mListView.showRefresh();
					}

					@Override
					public void responseException(Exception e, Object obj)
					{
						mListView.setEmptyViewRefresh();
						mListView.showRefresh();
					}

					@Override
					public void responseSuccess(List<ModelCommentReply> t, HttpRequestBaseTask<List<ModelCommentReply>> task)
					{
					}
				});
	}

}
