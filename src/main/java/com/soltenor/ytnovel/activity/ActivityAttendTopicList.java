/*
 * Lists the topics the user has taken part in, twenty per page, inside a pull-to-refresh list.
 * startRequest is the single loader: startup and load-more call it with refresh false, and
 * pull-down resets mIndex to 0 and calls it with refresh true. All three paths share mIndex and
 * isRequesting. A successful page at index 0 replaces the list, and later pages append.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterFriendTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetAttendTopicList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.model.ModelTopic;

import java.util.ArrayList;
import java.util.List;

public class ActivityAttendTopicList extends ActivityFrame {
	private List<ModelTopic> mTopics;
	private AdapterFriendTopicList mTopicAdapter;
	private LoadMoreListView mListView;
	/**
	 * Next page to request, starting at 0; it advances only after a successful page, so a failed
	 * load retries the same page.
	 */
	private int mIndex;
	private PullToRefreshView mPullToRefreshView;
	private boolean isRequesting;
	private TextView tvReadDes;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_type_topic_list);
	}

	@Override
	protected void initValues() {
		mTopics=new ArrayList<ModelTopic>();
		mTopicAdapter=new AdapterFriendTopicList(mTopics, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvReadDes=(TextView) findViewById(R.id.tvReadDes);
		mListView=(LoadMoreListView) findViewById(R.id.listView);
		mPullToRefreshView=(PullToRefreshView) findViewById(R.id.pullRefreshView);
		mPullToRefreshView.setNeedPullDownUpdate(true);
		mPullToRefreshView.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("参与的动态");
		mListView.getTvEmpty().setText("没有参与的动态");
		tvReadDes.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Positions past the data, such as a footer row, are ignored.
				if(pos>=mTopics.size()){
					return;
				}
				ModelTopic topic=mTopics.get(pos);
				Intent intent=new Intent(mActivityFrame, ActivityReplyTopic.class);
				intent.putExtra("topic", topic);
				intent.putExtra("topicPos", pos);
				// The topic and its list position go to the reply screen, which is started for a
				// result under its own request code.
				startActivityForResult(intent, ActivityReplyTopic.REQUEST_CODE_TOPIC_REPLY);
			}
		});
		mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void doLoadData() {
				startRequest(false);
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Checked before resetting mIndex, so a pull-down during an in-flight page load
				// cannot rewind the index that the pending success will then increment.
				if(isRequesting){
					return;
				}
				mIndex=0;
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
	
	private void startRequest(final boolean refresh){
		if(isRequesting){
			return;
		}
		isRequesting=true;
		// A pull-down already shows the header spinner, so refresh hides the empty view instead of
		// showing the loading one.
		if(refresh){
			mListView.setEmptyViewNone();
		}else{
			mListView.setEmptyViewPbLoading();
		}

		HttpGetAttendTopicList.runTask(mIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {

			@Override
			public void responseSuccess(List<ModelTopic> result) {

			}

			@Override
			public void responseSuccess(List<ModelTopic> result, HttpRequestBaseTask<List<ModelTopic>> task) {
				// A full page of 20 keeps the load-more footer because more may follow; for
				// example, 20 results add it and 7 remove it.
				if(result.size()>=20){
					mListView.addFooterLoadMore();
				}else{
					mListView.removeFooterLoadMore();
				}
				// Page 0 means a fresh load, so the old topics are cleared before the new ones are
				// added.
				if(mIndex==0){
					mTopics.clear();
				}
				mTopics.addAll(result);
				mTopicAdapter.notifyDataSetChanged();

				mIndex++;
				mListView.setEmptyViewEmpty();
				mPullToRefreshView.onHeaderRefreshComplete();
				isRequesting=false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				// Failure leaves mTopics and mIndex as they were and shows the refresh prompt.
				mListView.showRefresh();
				mListView.setEmptyViewRefresh();
				mPullToRefreshView.onHeaderRefreshComplete();
				isRequesting=false;
			}

			@Override
			public void responseException(Exception ex, Object task) {
				mListView.showRefresh();
				mListView.setEmptyViewRefresh();
				mPullToRefreshView.onHeaderRefreshComplete();
				isRequesting=false;
			}
		});
	}
}
