/*
 * Shows a paged list of dates for one book, fetched 20 at a time, and opens
 * ActivityApplyPopRecommend for the tapped date. The book id comes from the launching intent.
 * startRequest runs once at start and again whenever the list asks for more. The shared index and
 * isRequesting fields keep pages in order and one request in flight. Each successful page is
 * appended to dates, which the adapter reads directly.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterApplyPopRecommendDate;
import com.soltenor.ytnovel.asynctask.HttpGetApplyPopRecommendDates;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：选择申请哪天的票
 */

public class ActivityApplyPopRecommendDate extends ActivityFrame {
    public static final String BOOK_ID = "bookId";

    private LoadMoreListView listView;
    private int bookId;
    private List<String> dates;
    private AdapterApplyPopRecommendDate adapter;
    /**
     * Zero-based page number sent with each request; it moves ahead only after a successful page,
     * so a failed page is asked for again on retry.
     */
    private int index;
    /**
     * True while a request is out; it blocks a second call from the load-more footer or from
     * start-up until a callback clears it.
     */
    private boolean isRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_apply_pop_recommend_date);
    }

    @Override
    protected void initValues() {
        // Falls back to 0 when the intent has no bookId extra.
        bookId = getIntent().getIntExtra(BOOK_ID, 0);
        dates = new ArrayList<>();
        // The adapter is built over the dates list itself, so rows are added by appending to dates
        // and calling notifyDataSetChanged.
        adapter = new AdapterApplyPopRecommendDate(dates, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("往期竞拍");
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
                startRequest();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside dates, such as a footer row, are ignored so that get() cannot
                // throw.
                if (position >= 0 && position < dates.size()) {
                    String date = dates.get(position);
                    Intent intent = new Intent(mActivityFrame, ActivityApplyPopRecommend.class);
                    // Passes the book id and the chosen date under the keys "bookId" and "date".
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("date", date);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        startRequest();
    }

    private void startRequest() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        listView.setEmptyViewPbLoading();
        // Asks for page number index with a page size of 20 for bookId.
        HttpGetApplyPopRecommendDates.runTask(bookId, index, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
            @Override
            public void responseSuccess(List<String> result) {

            }

            @Override
            public void responseSuccess(List<String> result, HttpRequestBaseTask<List<String>> task) {
                // A full page of 20 means more may exist, so the load-more footer stays; a shorter
                // page, for example 13 items, removes the footer and ends paging.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                dates.addAll(result);
                adapter.notifyDataSetChanged();
                listView.setEmptyViewEmpty();
                index++;
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed fail, Object sender) {
                // Clearing the flag lets the refresh prompt start a new request for the same
                // index.
                isRequesting = false;
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception exception, Object sender) {
                isRequesting = false;
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }
        });
    }
}
