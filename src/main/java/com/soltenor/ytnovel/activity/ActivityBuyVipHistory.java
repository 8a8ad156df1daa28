/*
 * Shows a paged list of the user's VIP purchase records for one membership type taken from the
 * intent, defaulting to 1 when absent. requestHistory runs on start and again each time the list
 * asks for more. Every successful page is appended to mItems, which the adapter shares, and
 * advances pageIndex. Pages hold 20 items, and a full page is taken to mean more may follow.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBuyVipHistory;
import com.soltenor.ytnovel.asynctask.HttpGetBuyVipHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;

import java.util.ArrayList;
import java.util.List;

public class ActivityBuyVipHistory extends ActivityFrame {

    public static final String VIP_TYPE = "type";//2:read;3:listen

    private int type;

    private LoadMoreListView listView;
    private AdapterBuyVipHistory adapter;
    /**
     * Backing list shared with the adapter. It only grows, with new pages added to its end.
     */
    private List<ModelBuyVipHistory> mItems;
    /**
     * Zero-based number of the next page to request. It starts at 0 and increases only after a
     * successful page, so a failed page is requested again with the same index.
     */
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_my_invite_users);
    }

    @Override
    protected void initValues() {

        type = getIntent().getIntExtra(VIP_TYPE, 1);

        mItems = new ArrayList<ModelBuyVipHistory>();
        adapter = new AdapterBuyVipHistory(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        // Type 1 gets the privilege-member title; a type outside 1 to 3 leaves the title
        // untouched.
        if (type == 1) {
            tvTitle.setText("特权会员购买记录");
        } else if (type == 2) {
            tvTitle.setText("读书会员购买记录");
        } else if (type == 3) {
            tvTitle.setText("听书会员购买记录");
        }
        listView.getTvEmpty().setText("还没有购买记录");
        btnRight.setVisibility(View.GONE);
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Fires when the list reaches its load-more footer and fetches the next page.
            @Override
            public void doLoadData() {
                requestHistory();
            }
        });
    }

    @Override
    protected void initOver() {
        requestHistory();
    }

    private void requestHistory() {
        // The empty view shows a loading state while the request is in flight.
        listView.setEmptyViewPbLoading();
        HttpGetBuyVipHistory.runTask(pageIndex, 20, type, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBuyVipHistory>>() {

            @Override
            public void responseSuccess(List<ModelBuyVipHistory> data, HttpRequestBaseTask<List<ModelBuyVipHistory>> task) {
                listView.setVisibility(View.VISIBLE);
                // A page of 20 or more items adds the load-more footer, and fewer means the end.
                // For example, 7 items removes the footer, so no further page is requested.
                if (data.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(data);
                adapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelBuyVipHistory> data) {

            }

            @Override
            public void responseFailed(ModelHttpFailed error, Object tag) {
                // Both failure paths switch the empty view to a refresh state and show it, while
                // pages already loaded stay in the list.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception error, Object tag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }
}
