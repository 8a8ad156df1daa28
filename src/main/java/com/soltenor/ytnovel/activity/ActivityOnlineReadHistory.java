/*
 * Lists the user's cloud reading records page by page and opens a book's info page when its row is
 * tapped. initOver fetches the first page and the list's doLoadData callback fetches each later
 * one, both through requestBooks. requestBooks asks for 20 records at pageIndex and appends the
 * results to mItems. Because the adapter shares that same list, a notify is enough to show the new
 * rows. pageIndex increases only after a successful response.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterOnlineReadHistory;
import com.soltenor.ytnovel.asynctask.HttpGetReadBooks;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelOnlineBookReadHistory;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityOnlineReadHistory extends ActivityFrame {
    /**
     * Page number sent with the next request. It defaults to 0 and is incremented once per
     * successful page.
     */
    private int pageIndex;

    private LoadMoreListView listView;
    /**
     * Held by the adapter by reference and never cleared, so every loaded page stays and the rows
     * accumulate.
     */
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
        tvTitle.setText("云端阅读记录");
        btnRight.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the loaded records, for example a footer row, have no matching
                // model. Returning early avoids an out-of-range get.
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
        HttpGetReadBooks.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineBookReadHistory>>() {
            @Override
            public void responseSuccess(List<ModelOnlineBookReadHistory> data) {
                // 20 is both the requested page size and the threshold. A page of 20 keeps the
                // load-more footer, while a shorter page, say 12 or 0, removes it so no further
                // loads are triggered.
                if (data.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }

                mItems.addAll(data);
                adapter.notifyDataSetChanged();
                // Incremented only here, after a success, so each page index is requested until it
                // succeeds.
                pageIndex ++;


                // Replaces the loading indicator. If no records arrived at all, the list shows its
                // empty state.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object ex) {
                // mItems and pageIndex are left unchanged here, so pressing refresh requests the
                // same page again.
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
