/*
 * Shows the conversation thread behind one reply. It reads the reply passed in the Intent,
 * requests that reply's conversation from the server in pages of 1000, and appends each page to a
 * list that the adapter renders. initValues builds the list and the adapter and setAdapters
 * attaches the adapter, so initValues must run before setAdapters. initOver starts the first
 * request, and later pages come from the list's load-more callback. pageIndex counts successful
 * pages and is the page number sent with the next request.
 */
package com.soltenor.ytnovel.liteNovel;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题回复的对话列表
 *
 */
public class ActivityLiteNovelReplyConversation extends ActivityFrame {
    /**
     * Intent extra key; the caller must put a ModelLiteNovelReply under it, because
     * requestConversation reads its fields without a null check.
     */
    public static final String TOPIC_REPLY = "reply";
    /**
     * Zero-based page number for the next request. It only advances on success, so after a failure
     * the same page is requested again.
     */
    private int pageIndex;
    private LoadMoreListView mListView;

    /**
     * The adapter holds this same list instance, so new rows appear by appending here and then
     * calling notifyDataSetChanged.
     */
    private List<ModelLiteNovelReply> mReplys;
    private AdapterLiteNovelConversationList mAdapter;
    private ModelLiteNovelReply reply;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_topic_conversation_list);
    }

    @Override
    protected void initValues() {
        reply = (ModelLiteNovelReply) getIntent().getSerializableExtra(TOPIC_REPLY);

        mReplys = new ArrayList<>();
        mAdapter = new AdapterLiteNovelConversationList(mReplys, mActivityFrame);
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                requestConversation();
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
        // A reply count equal to this size is read as a sign that more pages exist.
        final int pageSize = 1000;
        mListView.setEmptyViewPbLoading();
        // The conversation is identified by four values taken from the reply: topic id, floor,
        // reply id and reply floor.
        HttpGetLiteNovelReplyConversation
                .runTask(
                        pageIndex,
                        pageSize,
                        reply.getTopictId(),
                        reply.getFloor(),
                        reply.getId(),
                        reply.getReplyFloor(),
                        new HttpRequestBaseTask.OnHttpRequestListener<List<ModelLiteNovelReply>>() {

                            @Override
                            public void responseSuccess(
                                    List<ModelLiteNovelReply> jsonT) {
                                mListView.setVisibility(View.VISIBLE);
                                // A full page of 1000 items keeps the load-more footer. A shorter
                                // page, such as 37 items, means the end was reached, so the footer
                                // is removed.
                                if (jsonT.size() >= pageSize) {
                                    mListView.addFooterLoadMore();
                                } else {
                                    mListView.removeFooterLoadMore();
                                }
                                mReplys.addAll(jsonT);
                                mAdapter.notifyDataSetChanged();
                                pageIndex++;
                                // Called after the rows are added, this moves the empty view out
                                // of its loading state into its empty state.
                                mListView.setEmptyViewEmpty();

                            }

                            @Override
                            public void responseFailed(ModelHttpFailed failed,
                                    Object jsonObject) {

                                // On failure the list and pageIndex are left untouched and the
                                // refresh state is shown, so the same page can be requested again.
                                mListView.setEmptyViewRefresh();
                                mListView.showRefresh();

                            }

                            @Override
                            public void responseException(
                                    java.lang.Exception ex, Object jsonObject) {

                                mListView.setEmptyViewRefresh();
                                mListView.showRefresh();

                            }

                            // This overload is empty. Rows are only added by the single-argument
                            // responseSuccess above.
                            @Override
                            public void responseSuccess(
                                    List<ModelLiteNovelReply> jsonT,
                                    HttpRequestBaseTask<List<ModelLiteNovelReply>> task) {

                            }
                        });
    }
}
