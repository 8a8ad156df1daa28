/*
 * Shows the user's check-in history as a paged list in a LoadMoreListView. The first page is
 * requested in initOver and each further page when the list calls doLoadData. Each page of up to
 * 20 records is appended to mItems, which backs the adapter. pageIndex advances only after a
 * success, so a failed page is asked for again on the next load.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterCheckInHistory;
import com.soltenor.ytnovel.asynctask.HttpGetCheckInHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelCheckInHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到详细
 */

public class ActivityCheckInHistory extends ActivityFrame {
    private LoadMoreListView listView;
    private List<ModelCheckInHistory> mItems;
    /**
     * Number of pages loaded so far, which is also the page sent with the next request; it starts
     * at 0.
     */
    private int pageIndex;
    private AdapterCheckInHistory adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = new AdapterCheckInHistory(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("签到详细记录");
        listView.getTvEmpty().setText("没有记录");
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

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
        // The page size 20 must match the 20 in the full-page check below.
        HttpGetCheckInHistory.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelCheckInHistory>>() {
            // Empty: results are handled in the overload without the task.
            @Override
            public void responseSuccess(List<ModelCheckInHistory> value, HttpRequestBaseTask<List<ModelCheckInHistory>> task) {
            }

            @Override
            public void responseSuccess(List<ModelCheckInHistory> value) {
                listView.setVisibility(View.VISIBLE);
                // A full page means more records may exist, so the load-more footer stays; a page
                // of 13 removes it and ends paging, while a total that is an exact multiple of 20
                // costs one extra request that returns nothing.
                if (value.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(value);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // Leaves the loading state set at the start of requestHistorys.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extra) {
                // pageIndex is not advanced on failure, so the refresh action asks for the same
                // page again.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception exception, Object extra) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }
}
