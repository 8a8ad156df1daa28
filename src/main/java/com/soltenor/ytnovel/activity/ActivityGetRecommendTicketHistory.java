package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSignedNovelInfo;
import com.soltenor.ytnovel.asynctask.HttpGetExchangeRecommendTicketHistory;
import com.soltenor.ytnovel.asynctask.HttpGetGetRecommendTicketHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞票领取/兑换记录: "type" 0 lists the free claims, 1 the coin exchanges. The server sends each
 * record as ready-made text, shown one per row.
 */
public class ActivityGetRecommendTicketHistory extends ActivityFrame {

    public static final String TYPE = "type";

    private int type;
    private LoadMoreListView listView;
    private List<String> mItems;
    /**
     * Starts at 0 and advances only after a successful page, so a failed page is requested again
     * with the same index.
     */
    private int pageIndex;
    private AdapterSignedNovelInfo adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        type = getIntent().getIntExtra(TYPE, 0);
        mItems = new ArrayList<>();
        adapter = new AdapterSignedNovelInfo(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(getTitleText());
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
        HttpRequestBaseTask.OnHttpRequestListener<List<String>> listener = new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
            @Override
            public void responseSuccess(List<String> value, HttpRequestBaseTask<List<String>> task) {
            }

            @Override
            public void responseSuccess(List<String> value) {
                listView.setVisibility(View.VISIBLE);
                // The page size 20 must match the one passed to runTask below.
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
            public void responseFailed(ModelHttpFailed failed, Object extra) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception exception, Object extra) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        };
        requestPage(pageIndex, listener);
    }

    protected String getTitleText() {
        return type == 1 ? "点赞票兑换记录" : "点赞票领取记录";
    }

    /**
     * Asks for one page of 20 records and hands them to the listener as display lines.
     */
    protected void requestPage(int page, HttpRequestBaseTask.OnHttpRequestListener<List<String>> listener) {
        if (type == 1) {
            HttpGetExchangeRecommendTicketHistory.runTask(page, 20, listener);
        } else {
            HttpGetGetRecommendTicketHistory.runTask(page, 20, listener);
        }
    }
}
