package com.soltenor.ytnovel.writesns;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Write-sns topics the user answered, 20 per request, with pull-down to reload. A topic opens in
 * ActivityReplyWSTopic and is removed here when it was deleted there. The favorite, deleted and
 * player topic lists reuse this screen with their own title and request.
 */
public class ActivityAttendWSTopicList extends ActivityFrame {
    public static final int REQUEST_CODE_REPLY_TOPIC = 0x1112;

    protected List<ModelWSTopic> mTopics;
    protected AdapterWSTopicList mAdapter;
    protected LoadMoreListView mListView;
    protected PullToRefreshView mPullToRefreshView;
    protected int mIndex;
    private boolean isRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_type_topic_list);
    }

    @Override
    protected void initValues() {
        mTopics = new ArrayList<>();
        mAdapter = new AdapterWSTopicList(mTopics, mActivityFrame);
    }

    @Override
    protected void initViews() {
        mListView = (LoadMoreListView) findViewById(R.id.listView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullRefreshView);
        mPullToRefreshView.setNeedPullDownUpdate(true);
        mPullToRefreshView.setNeedPullHighLoadMore(false);
        ((TextView) findViewById(R.id.tvReadDes)).setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("参与的帖子");
        mListView.getTvEmpty().setText("没有参与的帖子");
    }

    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>> listener) {
        HttpGetAttendWSTopicList.runTask(mIndex, 20, listener);
    }

    @Override
    protected void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mTopics.size() || position < 0) return;
                Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
                intent.putExtra("topic", (Serializable) mTopics.get(position));
                intent.putExtra("topicPos", position);
                startActivityForResult(intent, REQUEST_CODE_REPLY_TOPIC);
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
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        startRequest(false);
    }

    protected void startRequest(boolean refresh) {
        if (isRequesting) return;
        isRequesting = true;
        if (refresh) {
            mListView.setEmptyViewNone();
        } else {
            mListView.setEmptyViewPbLoading();
        }
        runRequest(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>>() {
            @Override
            public void responseSuccess(List<ModelWSTopic> result) {
            }

            @Override
            public void responseSuccess(List<ModelWSTopic> result, HttpRequestBaseTask<List<ModelWSTopic>> task) {
                if (result.size() >= 20) {
                    mListView.addFooterLoadMore();
                } else {
                    mListView.removeFooterLoadMore();
                }
                if (mIndex == 0) {
                    mTopics.clear();
                }
                mTopics.addAll(result);
                mAdapter.notifyDataSetChanged();
                mIndex++;
                mListView.setEmptyViewEmpty();
                mPullToRefreshView.onHeaderRefreshComplete();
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
        mListView.showRefresh();
        mListView.setEmptyViewRefresh();
        mPullToRefreshView.onHeaderRefreshComplete();
        isRequesting = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REPLY_TOPIC && resultCode == RESULT_OK && data != null) {
            int pos = data.getIntExtra("topicPos", -1);
            if (pos >= 0 && pos < mTopics.size()) {
                mTopics.remove(pos);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
