/*
 * Shows the withdrawal application records fetched from the server in a load-more list. The
 * ActivityFrame hooks create the backing list and its adapter, bind the list view, register
 * listeners and attach the adapter, and initOver then fires the first startRequest. The same
 * request runs again when the list asks for more data. Each success clears mItems and refills it
 * with the response, and the list's empty view moves between its loading, empty and refresh
 * states.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterWithdrawMoneyList;
import com.soltenor.ytnovel.asynctask.HttpGetWithdrawMoneyList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelWithdrawMoney;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录
 *
 */
public class ActivityWithdrawMoneyList extends ActivityFrame {

    /**
     * Shared with mAdapter, so it is changed in place (clear/addAll) and never reassigned after
     * initValues.
     */
    private List<ModelWithdrawMoney> mItems;
    private AdapterWithdrawMoneyList mAdapter;
    private LoadMoreListView listView;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_withdraw_money_list);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<ModelWithdrawMoney>();
        // The adapter wraps the same list instance, which is why notifyDataSetChanged alone is
        // enough to show new data.
        mAdapter = new AdapterWithdrawMoneyList(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("申请记录");
        btnBack.setVisibility(View.VISIBLE);

        listView.getTvEmpty().setText("没有申请记录");
    }

    @Override
    protected void setListeners() {
        // 设置列表点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position;
                // Rejects positions outside mItems, such as header or footer rows a load-more list
                // may add.
                if (index < 0 || index >= mItems.size()) {
                    return;
                }
            }
        });


        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            // Runs the same full request as the first load, so the response replaces mItems rather
            // than being appended.
            public void doLoadData() {
                startRequest();
            }
        });

    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);

    }

    @Override
    protected void initOver() {
        startRequest();
    }

    private void startRequest() {
        // Shows the loading state until one of the callbacks below sets the empty view to empty or
        // refresh.
        listView.setEmptyViewPbLoading();
        HttpGetWithdrawMoneyList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWithdrawMoney>>() {
            // The single-argument overload is left empty; results are handled in the overload that
            // also receives the task.
            @Override
            public void responseSuccess(List<ModelWithdrawMoney> data) {
                // 无
            }

            @Override
            public void responseSuccess(List<ModelWithdrawMoney> data, HttpRequestBaseTask<List<ModelWithdrawMoney>> task) {
                mItems.clear();
                mItems.addAll(data);
                mAdapter.notifyDataSetChanged();
                // Runs even when data has items; it only decides what appears if the list has
                // nothing to show.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object userTag) {
                // Failure and exception take the same path and leave mItems unchanged, so rows
                // already loaded stay visible.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception exception, Object userTag) {
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }
        });
    }

}
