/*
 * Shows the Weibo self-recommendation application records for one book, fetched 20 at a time.
 * `initOver` requests the first page, and the list's `doLoadData` callback requests each later
 * page. Every successful page is appended to `mItems`, which the adapter reads, and `pageIndex`
 * then advances. A full page keeps the load-more footer, and a failure switches the empty view to
 * a refresh state.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterApplyWeiboRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpGetApplyWeiboRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelApplyWeiboRecommend;

import java.util.ArrayList;
import java.util.List;

public class ActivityApplyWeiboRecommendHistory extends ActivityFrame {
    /**
     * Intent extra key holding the book id; `initValues` reads it and uses 0 when it is absent.
     */
    public static final String BOOK_ID = "bookId";
    private LoadMoreListView listView;


    /**
     * Backing list shared with the adapter; pages are only appended to it and nothing shown clears
     * it.
     */
    private List<ModelApplyWeiboRecommend> mItems;
    private AdapterApplyWeiboRecommendHistory adapter;

    private int mBookId;

    /**
     * Zero-based page number sent with each request. It advances only on success, so after a
     * failure the same page is requested again.
     */
    private int pageIndex = 0;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        mBookId = getIntent().getIntExtra(BOOK_ID, 0);
        mItems = new ArrayList<ModelApplyWeiboRecommend>();
        adapter = new AdapterApplyWeiboRecommendHistory(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("微博自荐申请记录");
        listView.getTvEmpty().setText("没有记录");
    }

    @Override
    protected void setListeners() {
        // Only `doLoadData` does anything; the two scroll callbacks are left empty.
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                requestHistorys();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestHistorys();
    }


    private void requestHistorys() {
        listView.setEmptyViewPbLoading();
        // Requests page `pageIndex` with a page size of 20 for this book.
        HttpGetApplyWeiboRecommendHistory.runTask(mBookId, pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelApplyWeiboRecommend>>() {
            @Override
            public void responseSuccess(List<ModelApplyWeiboRecommend> list, HttpRequestBaseTask<List<ModelApplyWeiboRecommend>> task) {
                listView.setVisibility(View.VISIBLE);
                // A page of exactly 20 suggests more may follow. For example, 20 rows keep the
                // footer, while 13 rows remove it. If the last page holds exactly 20, the next
                // load returns 0 rows and removes the footer.
                if (list.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(list);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // Switches the empty view from the loading spinner to the "没有记录" text, which
                // appears only while the list has no rows.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // `pageIndex` is left unchanged here, so a refresh retries the page that failed.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            // The one-argument success callback does nothing; rows are handled only in the
            // overload that also receives the task.
            @Override
            public void responseSuccess(List<ModelApplyWeiboRecommend> list) {

            }
        });
    }
}
