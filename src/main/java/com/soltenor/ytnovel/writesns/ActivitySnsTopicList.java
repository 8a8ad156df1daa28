/*
 * Base list screen for community topics. initOver starts the first load, the load-more footer and
 * pull-down call startRequest, and each success adds a page and advances mIndex. runRequest
 * receives no page number, so subclasses read the page to load from the protected mIndex.
 * isRequesting lets only one request run at a time. A tapped topic opens for a result, and a
 * RESULT_OK carrying "topicPos" removes that row.
 */
package com.soltenor.ytnovel.writesns;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of community topics, 20 per request, with pull-down to reload. A topic opens in its reply
 * screen and is removed here when it was deleted there. The attended, favorite, deleted and player
 * topic lists of each forum, and the topic type lists, set their own title and request.
 */
public abstract class ActivitySnsTopicList<T extends Serializable> extends ActivityFrame {
    /**
     * Default request code; onActivityResult matches against getReplyRequestCode(), so overriding
     * that method changes both the sending and the matching side.
     */
    public static final int REQUEST_CODE_REPLY_TOPIC = 0x1112;

    protected List<T> mTopics;
    protected AdapterBaseList<T> mAdapter;
    protected LoadMoreListView mListView;
    protected PullToRefreshView mPullToRefreshView;
    /**
     * Zero-based index of the next page; while it is 0 the next success replaces the list instead
     * of appending to it.
     */
    protected int mIndex;
    /**
     * True while a request is running; startRequest and the pull-down handler both return early
     * while it is set.
     */
    private boolean isRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_type_topic_list);
    }

    @Override
    protected void initValues() {
        mTopics = new ArrayList<>();
        // The adapter wraps mTopics itself, so later clear, addAll and remove calls on the list
        // show after notifyDataSetChanged without a new adapter.
        mAdapter = createAdapter(mTopics);
    }

    protected abstract AdapterBaseList<T> createAdapter(List<T> topics);

    /**
     * The forum's topic screen (an ActivitySnsTopicReply).
     */
    protected abstract Class<?> getReplyActivity();

    protected abstract void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<T>> listener);

    @Override
    protected void initViews() {
        mListView = (LoadMoreListView) findViewById(R.id.listView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        mPullToRefreshView.setNeedPullDownUpdate(true);
        mPullToRefreshView.setNeedPullHighLoadMore(false);
        ((TextView) findViewById(R.id.tvReadDes)).setVisibility(View.GONE);
    }

    /**
     * The request code of the reply screen, whose result removes a deleted topic.
     */
    protected int getReplyRequestCode() {
        return REQUEST_CODE_REPLY_TOPIC;
    }

    /**
     * Opens the topic at pos; the reply screen returns RESULT_OK with "topicPos" when the topic was
     * deleted.
     */
    protected void openTopic(T topic, int pos) {
        Intent intent = new Intent(mActivityFrame, getReplyActivity());
        intent.putExtra("topic", topic);
        intent.putExtra("topicPos", pos);
        startActivityForResult(intent, getReplyRequestCode());
    }

    @Override
    protected void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the data, such as a tap on the load-more footer, whose
                // position equals mTopics.size().
                if (position >= mTopics.size() || position < 0) return;
                openTopic(mTopics.get(position), position);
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
                if (isRequesting) return;
                // Resetting mIndex first makes the success handler clear the old rows before
                // adding page 0.
                mIndex = 0;
                startRequest(true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        startRequest(false);
    }

    protected void startRequest(boolean refresh) {
        if (isRequesting) return;
        isRequesting = true;
        // refresh only chooses the empty view: a pull-down shows none, while the first load and
        // load-more show the loading spinner.
        if (refresh) {
            mListView.setEmptyViewNone();
        } else {
            mListView.setEmptyViewPbLoading();
        }
        runRequest(new HttpRequestBaseTask.OnHttpRequestListener<List<T>>() {
            @Override
            public void responseSuccess(List<T> result) {
            }

            @Override
            public void responseSuccess(List<T> result, HttpRequestBaseTask<List<T>> task) {
                // A full page of 20 means more may follow, so the footer is added; for example 20
                // results add it and 7 remove it. This must match the page size that runRequest
                // asks for.
                if (result.size() >= 20) {
                    mListView.addFooterLoadMore();
                } else {
                    mListView.removeFooterLoadMore();
                }
                // mIndex still names the page just loaded here, so page 0 replaces the old rows
                // and later pages append.
                if (mIndex == 0) {
                    mTopics.clear();
                }
                mTopics.addAll(result);
                mAdapter.notifyDataSetChanged();
                mIndex++;
                mListView.setEmptyViewEmpty();
                mPullToRefreshView.onHeaderRefreshComplete();
                // Cleared last, so no new request can start before the rows and mIndex agree.
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                onRequestError();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                onRequestError();
            }
        });
    }

    private void onRequestError() {
        // mIndex is not advanced on failure, so a retry asks for the same page again.
        mListView.showRefresh();
        mListView.setEmptyViewRefresh();
        mPullToRefreshView.onHeaderRefreshComplete();
        isRequesting = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this screen's own request code with RESULT_OK and an intent counts; a plain back
        // press brings no data.
        if (requestCode == getReplyRequestCode() && resultCode == RESULT_OK && data != null) {
            int pos = data.getIntExtra("topicPos", -1);
            // The range check drops -1, meaning no position was sent, and any position that no
            // longer exists in the list.
            if (pos >= 0 && pos < mTopics.size()) {
                mTopics.remove(pos);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
