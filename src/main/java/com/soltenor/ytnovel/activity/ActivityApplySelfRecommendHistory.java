/*
 * Lists an author's past self-recommendation requests for one book, loading 20 records per page
 * and appending each page to the adapter's list. requestHistorys runs once at start and again
 * whenever the list asks for more. pageIndex is shared by those calls and moves ahead only on a
 * successful page. On failure the list shows its refresh state instead of data.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterApplySelfRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpGetApplySelfRecommendHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelApplySelfRecommend;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：作者自荐申请历史
 */

public class ActivityApplySelfRecommendHistory extends ActivityFrame {
    public static final String BOOK_ID = "bookId";
    private LoadMoreListView listView;
    private List<ModelApplySelfRecommend> mItems;
    private AdapterApplySelfRecommendHistory adapter;
    /**
     * Read from the BOOK_ID extra; 0 when the extra is absent.
     */
    private int mBookId;
    /**
     * Zero-based page number sent with each request.
     */
    private int pageIndex;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_get_recommend_ticket_history);
    }

    @Override
    protected void initValues() {
        mBookId = getIntent().getIntExtra(BOOK_ID, 0);
        mItems = new ArrayList<>();
        // The adapter is built over mItems itself, so the list grows by adding to mItems and
        // notifying.
        adapter = new AdapterApplySelfRecommendHistory(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("作者自荐申请记录");
        // Sets the text the empty view shows once a load finishes with no rows.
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
     * 请求列表
     */
    private void requestHistorys() {
        // The empty area shows a loading spinner until one of the callbacks replaces it.
        listView.setEmptyViewPbLoading();
        HttpGetApplySelfRecommendHistory.runTask(mBookId, pageIndex,
                20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelApplySelfRecommend>>() {
                    @Override
                    public void responseSuccess(List<ModelApplySelfRecommend> result) {

                    }

                    @Override
                    public void responseSuccess(List<ModelApplySelfRecommend> result, HttpRequestBaseTask<List<ModelApplySelfRecommend>> task) {
                        // Makes sure the list is shown once data has arrived.
                        listView.setVisibility(View.VISIBLE);
                        // Exactly 20 rows keeps the footer so the next page can be requested; 19
                        // or fewer removes it.
                        if (result.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }

                        mItems.addAll(result);
                        adapter.notifyDataSetChanged();

                        // Moves ahead after the rows are added, so the next doLoadData asks for
                        // the following page; for example, after pages 0 and 1 load, pageIndex is
                        // 2.
                        pageIndex += 1;
                        listView.setEmptyViewEmpty();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed fail, Object sender) {
                        // pageIndex is left unchanged here, so a retry asks for the same page.
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                    }

                    @Override
                    public void responseException(Exception exception, Object sender) {
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                    }
                });
    }
}
