/*
 * Shows a paged list of the book lists that include the book passed in the "book" extra. The
 * ActivityFrame hooks build the adapter over mBLs and bind the list view. initOver asks for the
 * first page, and the list view's doLoadData asks for each later one. A successful reply appends
 * to the shared mBLs, refreshes the adapter and advances pageIndex, so pages are asked for in
 * order 0, 1, 2. A tapped row passes its ModelBL to ActivityBLDetail as the "bl" extra.
 */
package com.soltenor.ytnovel.booklist;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The book lists that contain a book ("book"), 20 per request. A book list opens in
 * ActivityBLDetail.
 */
public class ActivityBLHasBook extends ActivityFrame {

    /**
     * The book whose lists are shown, read once from the intent; its id drives every request and
     * its name the title.
     */
    private ModelBook mBook;
    private LoadMoreListView listView;
    /**
     * Backing list shared with the adapter; it is only grown by addAll and never cleared, so it
     * holds every page fetched so far.
     */
    private List<ModelBL> mBLs;
    private AdapterBLList adapter;
    /**
     * Zero-based page of the next request; it starts at the int default 0 and rises by one only
     * after a successful reply.
     */
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_common_list);
    }

    @Override
    protected void initValues() {
        mBook = (ModelBook) getIntent().getSerializableExtra("book");
        mBLs = new ArrayList<>();
        adapter = new AdapterBLList(mBLs, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("收录《" + mBook.getBookName() + "》的书单");
        listView.getTvEmpty().setText("还没有书单收录这本书");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the data size has no ModelBL to open, so the tap is
                // ignored.
                if (position >= mBLs.size()) return;
                Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
                intent.putExtra("bl", mBLs.get(position));
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                requestBLs();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestBLs();
    }

    private void requestBLs() {
        // Every request, later pages included, first puts the empty view into its loading state.
        listView.setEmptyViewPbLoading();
        HttpGetBLListHasBook.runTask(mBook.getBookId(), pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBL>>() {
            @Override
            public void responseSuccess(List<ModelBL> result) {
            }

            @Override
            public void responseSuccess(List<ModelBL> result, HttpRequestBaseTask<List<ModelBL>> task) {
                // A full page (20 or more) keeps the load-more footer so doLoadData can fetch the
                // next page. A short page, such as 7 items, means the end was reached, so the
                // footer is removed.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mBLs.addAll(result);
                adapter.notifyDataSetChanged();
                pageIndex++;
                // Replaces the loading state set in requestBLs with the empty text set in
                // setValuesForViews.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // On failure pageIndex and mBLs are left as they were, so the next request asks
                // for the same page again.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }
}
