/*
 * Shows a book's chapter list, fetched through HttpGetBestChapterEarnCoinList for the ModelNovel
 * passed in the launching intent. initValues builds the backing list, the adapter and the book,
 * and the later hooks fill the title bar, wire the listeners and attach the adapter.
 * requestChapterList runs from initOver and again on each load-more, and each successful response
 * replaces the whole list instead of appending to it. The right title button opens
 * ActivitySignedNovelInfo for the same book.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookPayDetail;
import com.soltenor.ytnovel.asynctask.HttpGetBestChapterEarnCoinList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelOnlineChapter;

import java.util.ArrayList;
import java.util.List;

public class YtActivityBookPayDetail extends ActivityFrame {

    /**
     * Intent extra key for the ModelNovel. getSerializableExtra returns null when the key is
     * absent, and setValuesForViews and requestChapterList use mBook without a null check, so a
     * missing extra throws a NullPointerException.
     */
    public static final String BOOK = "book";

    private LoadMoreListView listView;

    /**
     * This list is only assigned in initValues; after that it is cleared and refilled in place,
     * followed by notifyDataSetChanged.
     */
    private List<ModelOnlineChapter> mChapters;

    private YtAdapterBookPayDetail mAdapter;

    private ModelNovel mBook;

    @Override protected void setMyContentView() {
        setContentView(R.layout.yt_activity_online_chapter_list);
    }

    @Override protected void initValues() {
        mChapters = new ArrayList<ModelOnlineChapter>();
        mAdapter = new YtAdapterBookPayDetail(mChapters, mActivityFrame);
        mBook = (ModelNovel) getIntent().getSerializableExtra(BOOK);
    }

    @Override protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override protected void setValuesForViews() {
        tvTitle.setText(mBook.getTitle());
        btnBack.setVisibility(View.VISIBLE);
        listView.getTvEmpty().setText("没有数据");
        btnRight.setText("数据统计");
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mChapters.size()) {
                    return;
                }

            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override public void doLoadData() {
                // There is no page state here, so load-more repeats the same full request and its
                // result replaces the current rows.
                requestChapterList();
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySignedNovelInfo.class);
                intent.putExtra("novel", mBook);
                startActivity(intent);
            }
        });
    }

    @Override protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override protected void initOver() {
        // 加载数据内容
        requestChapterList();
    }

    private void requestChapterList() {
        listView.setEmptyViewPbLoading();
        // A single call with the fixed arguments 0 and 10000 fetches all the rows this screen
        // shows. The empty view stays in its loading state until a callback changes it.
        HttpGetBestChapterEarnCoinList.runTask(mBook.getPublishId(), 0, 10000, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineChapter>>() {
            @Override public void responseSuccess(List<ModelOnlineChapter> chapters) {
                // Clearing before addAll means repeated loads never duplicate chapters.
                mChapters.clear();
                mChapters.addAll(chapters);
                mAdapter.notifyDataSetChanged();
                listView.setEmptyViewEmpty();
            }

            // Only the single-argument success overload updates the list; this one is empty in
            // this listener.
            @Override
            public void responseSuccess(List<ModelOnlineChapter> chapters, HttpRequestBaseTask<List<ModelOnlineChapter>> task) {

            }

            // Failure and exception are handled the same way: rows already shown stay, and the
            // list switches to its refresh state.
            @Override public void responseFailed(ModelHttpFailed modelHttpFailed, Object tag) {
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override public void responseException(Exception e, Object tag) {
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }
        });
    }
}
