/*
 * Shows the user's past applications page by page in a load-more list. requestHistorys fetches
 * page pageIndex with 20 rows, first from initOver and later whenever the list asks for more. Each
 * page is appended to mItems, which the adapter displays.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterApplyInviteRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpGetApplyInviteRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelApplyInviteRecommend;

import java.util.ArrayList;
import java.util.List;

/**
 * name: ActivityApplyInviteRecommendHistory
 * describe: 申请合伙好书的记录
 */
public class ActivityApplyInviteRecommendHistory extends ActivityFrame {
    private LoadMoreListView listView;
    private AdapterApplyInviteRecommendHistory adapter;
    /**
     * Starts at 0 as the field default and advances only after a successful page, so a failed load
     * asks for the same page again.
     */
    private int pageIndex;
    private List<ModelApplyInviteRecommend> mItems;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = new AdapterApplyInviteRecommendHistory(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("合伙好书申请记录");
        listView.getTvEmpty().setText("没有记录");
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // The list calls this when it wants more rows, which requests the next page.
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

    /**
     * 分页请求申请记录
     */
    private void requestHistorys() {
        listView.setEmptyViewPbLoading();
        HttpGetApplyInviteRecommendHistory.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelApplyInviteRecommend>>() {
            @Override
            public void responseSuccess(List<ModelApplyInviteRecommend> mt, HttpRequestBaseTask<List<ModelApplyInviteRecommend>> task) {
                listView.setVisibility(View.VISIBLE);
                // A full page of 20 suggests more rows remain, so the load-more footer is added; a
                // shorter page removes it. Example: pages of 20 and then 7 rows leave 27 items,
                // pageIndex 2 and no footer.
                if (mt.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                // Pages are appended; nothing in this screen clears mItems.
                mItems.addAll(mt);
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelApplyInviteRecommend> mt) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                // Errors keep the rows already loaded and offer a refresh, and pageIndex is
                // unchanged.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object task) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }


}
