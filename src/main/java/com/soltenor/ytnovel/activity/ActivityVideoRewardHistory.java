/*
 * Shows a paged list of past video-reward claims. initOver requests the first page, and each later
 * page is requested when LoadMoreListView calls doLoadData. Every successful response appends its
 * rows to mItems, which the adapter shares, and advances pageIndex. Pages are requested 20 rows at
 * a time.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterVideoReward;
import com.soltenor.ytnovel.asynctask.HttpGetVideoRewardHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelVideoRewardHistory;

import java.util.ArrayList;
import java.util.List;

public class ActivityVideoRewardHistory extends ActivityFrame {
    private LoadMoreListView listView;
    private List<ModelVideoRewardHistory> mItems;
    private AdapterVideoReward adapter;

    /**
     * Starts at 0 by default and is incremented only after a successful page, so a failed page is
     * requested again with the same index.
     */
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        // The layout must contain a LoadMoreListView with id listView, because initViews casts to
        // that type.
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        // The adapter holds this same list instance, so the addAll plus notifyDataSetChanged in
        // requestHistorys is enough to refresh the rows.
        adapter = new AdapterVideoReward(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("领取详细记录");
        listView.getTvEmpty().setText("没有记录");
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestHistorys();
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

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

    /**
     * Puts the empty view into its loading state before each request. This is visible only while
     * the list has no rows yet.
     */
    private void requestHistorys(){
        listView.setEmptyViewPbLoading();
        HttpGetVideoRewardHistory.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelVideoRewardHistory>>() {
            @Override
            public void responseSuccess(List<ModelVideoRewardHistory> list, HttpRequestBaseTask<List<ModelVideoRewardHistory>> task) {
                listView.setVisibility(View.VISIBLE);
                // A full page suggests more rows may follow. For example, 20 rows shows the
                // load-more footer and 7 rows removes it. If the last page is exactly 20 rows, one
                // more request returning 0 rows removes the footer.
                if (list.size() >= 20) {
                    listView.addFooterLoadMore();
                }else{
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(list);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // After data arrives, the empty view switches to the "no records" state, which
                // appears only if mItems is still empty.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelVideoRewardHistory> list) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                // Both error paths keep the rows already loaded and leave pageIndex unchanged, so
                // a retry fetches the same page.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception exception, Object task) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }
}
