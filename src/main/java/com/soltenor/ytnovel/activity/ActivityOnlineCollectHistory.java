/*
 * Lists the user's cloud collection records as a paged list and opens a book's info page when its
 * row is tapped. requestBooks is the only fetch path: initOver calls it for the first page, and
 * the list's load-more callback calls it for each later page. Each call asks for 20 entries at
 * pageIndex and appends them to mItems, the list the adapter was built on. The page advances only
 * on success, so after a failure the same page is requested again.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterOnlineReadHistory;
import com.soltenor.ytnovel.asynctask.HttpGetCollectBooks;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelOnlineBookReadHistory;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityOnlineCollectHistory extends ActivityFrame {
    /**
     * Next page to request. It starts at 0, the int field default, and only grows after a
     * successful response.
     */
    private int pageIndex;

    private LoadMoreListView listView;
    private List<ModelOnlineBookReadHistory> mItems;
    private AdapterOnlineReadHistory adapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_online_read_history);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = new AdapterOnlineReadHistory(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("云端收藏记录");
        btnRight.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows at or past the data size, such as a load-more footer, have no entry in
                // mItems. The click is ignored so that get(position) cannot go out of range.
                if (position >= mItems.size()) {
                    return;
                }
                BusinessUtil.requestBookInfo(mActivityFrame, mItems.get(position).getBookId());
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void doLoadData() {
                requestBooks();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestBooks();
    }


    private void requestBooks() {
        listView.setEmptyViewPbLoading();
        HttpGetCollectBooks.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineBookReadHistory>>() {
            @Override
            public void responseSuccess(List<ModelOnlineBookReadHistory> data) {
                // A full page of 20 means more may follow, so the footer stays. For example, 20
                // entries add the footer while 7 remove it and end paging. If the last page is
                // exactly 20, one more request returns fewer and removes the footer.
                if (data.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }

                mItems.addAll(data);
                adapter.notifyDataSetChanged();
                // Advanced after the entries are appended, so page 0 is followed by page 1, then
                // 2.
                pageIndex ++;


                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object ex) {
                // Failure leaves mItems and pageIndex unchanged and offers a refresh, so a retry
                // repeats the same page.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseSuccess(List<ModelOnlineBookReadHistory> data, HttpRequestBaseTask<List<ModelOnlineBookReadHistory>> task) {

            }

            @Override
            public void responseException(Exception ex, Object cookie) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }
}
