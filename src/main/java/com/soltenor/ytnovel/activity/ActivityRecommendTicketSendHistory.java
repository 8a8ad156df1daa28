package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelInfo;
import com.soltenor.ytnovel.asynctask.HttpGetRecommendTicketSendHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelRecommendTicketSendHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞票赠送记录: the like tickets the current user gave away, 20 per page. Each record is shown
 * as two lines of text, like the vote history.
 */
public class ActivityRecommendTicketSendHistory extends ActivityFrame {

    private LoadMoreListView listView;
    /**
     * One display line per loaded record, in the order they arrived.
     */
    private List<String> mItems;
    /**
     * Starts at 0 and advances only after a successful page.
     */
    private int pageIndex;
    private AdapterSignedNovelInfo adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = new AdapterSignedNovelInfo(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("点赞票赠送记录");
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
        HttpGetRecommendTicketSendHistory.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendTicketSendHistory>>() {
            @Override
            public void responseSuccess(List<ModelRecommendTicketSendHistory> value, HttpRequestBaseTask<List<ModelRecommendTicketSendHistory>> task) {
                listView.setVisibility(View.VISIBLE);
                if (value.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                for (ModelRecommendTicketSendHistory item : value) {
                    mItems.add("《" + item.getName() + "》\n" + "赠送时间: " + item.getSendTime());
                }
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelRecommendTicketSendHistory> value) {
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
