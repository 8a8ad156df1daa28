package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSendRecommendTicketHistory;
import com.soltenor.ytnovel.asynctask.HttpGetSendRecommendTicketHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelSendRecommendTicketHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞票投票记录: the books the current user voted a like ticket for, 20 per page.
 */
public class ActivitySendRecommendTicketHistory extends ActivityFrame {

    private LoadMoreListView listView;
    private List<ModelSendRecommendTicketHistory> mItems;
    /**
     * Starts at 0 and advances only after a successful page.
     */
    private int pageIndex;
    private AdapterSendRecommendTicketHistory adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = new AdapterSendRecommendTicketHistory(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("点赞票投票记录");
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
        HttpGetSendRecommendTicketHistory.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelSendRecommendTicketHistory>>() {
            @Override
            public void responseSuccess(List<ModelSendRecommendTicketHistory> value, HttpRequestBaseTask<List<ModelSendRecommendTicketHistory>> task) {
                listView.setVisibility(View.VISIBLE);
                if (value.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(value);
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelSendRecommendTicketHistory> value) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extra) {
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
