/*
 * Loads the purchased chapters of one audio book 50 at a time, starting when the screen opens and
 * continuing each time the load-more listener fires. requestChapters is guarded by isRequesting.
 * Each success appends only chapters whose ids are not yet in mChapterIds, then advances
 * pageIndex. Nothing resets pageIndex or clears the rows, so both only grow while the screen is
 * open.
 */
package com.soltenor.ytnovel.audios;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterPurchasedChapterList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.http.HttpGetPurchasedAudioChapters;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPurchasedChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chapters of one audio book that the user has bought; the audio counterpart of the
 * purchased text chapters. Pages are loaded one at a time and merged with no repeated chapters.
 */
public class ActivityPurchasedAudioChapters extends ActivityFrame {
    /**
     * Intent extra key for the ModelAudioBook. Its name sets the title, and its id goes into every
     * request.
     */
    public static final String BOOK = "book";

    private ModelAudioBook mBook;

    /**
     * Chapter ids, as strings, of every row already in mChapters. It is kept in step with that
     * list so that a chapter returned again in a later page is dropped.
     */
    private List<String> mChapterIds;
    private LoadMoreListView listView;
    private List<ModelPurchasedChapter> mChapters;
    private AdapterPurchasedChapterList mAdapter;
    /**
     * Zero-based page the next request asks for. It starts at 0 and is incremented only after a
     * successful response.
     */
    private int pageIndex;
    private boolean isRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_purchased_chapter_list);
    }

    @Override
    protected void initValues() {
        mChapterIds = new ArrayList<>();
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        mChapters = new ArrayList<>();
        mAdapter = new AdapterPurchasedChapterList(mChapters, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mBook.getName() + "购买过的章节");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the chapter count has no chapter behind it, so the click
                // is ignored.
                if (position >= mChapters.size()) {
                    return;
                }
                // Every chapter row opens the detail page of mBook itself; the clicked chapter is
                // not passed on.
                Intent i = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                i.putExtra(ActivityAudioBookDetail.BOOK, mBook);
                startActivity(i);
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
                requestChapters();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // The first page is requested directly when the screen opens; later pages come from
        // doLoadData.
        requestChapters();
    }

    /**
     * Page size and also the full-page test: 50 rows returned shows the load-more footer, and
     * fewer removes it.
     */
    private int PAGE_DECAULT_NUM = 50;

    private void requestChapters() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        listView.setEmptyViewPbLoading();
        // Argument order here is page, page size, then book id.
        HttpGetPurchasedAudioChapters.runTask(pageIndex, PAGE_DECAULT_NUM, mBook.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPurchasedChapter>>() {
            @Override
            public void responseSuccess(List<ModelPurchasedChapter> result) {

            }

            @Override
            public void responseSuccess(List<ModelPurchasedChapter> result, HttpRequestBaseTask<List<ModelPurchasedChapter>> task) {
                // The list is made visible once any response arrives, even an empty one.
                listView.setVisibility(View.VISIBLE);
                if (result.size() >= PAGE_DECAULT_NUM) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                for (ModelPurchasedChapter item : result) {
                    // A linear check per item. For example, if page 0 ended with chapter 17 and
                    // page 1 starts with 17 again, the second copy is skipped.
                    if (!mChapterIds.contains("" + item.getChapterId())) {
                        mChapterIds.add("" + item.getChapterId());
                        mChapters.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
                pageIndex++;
                listView.setEmptyViewEmpty();
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object tag) {
                // The rows and pageIndex are left unchanged, so the next load-more asks for the
                // same page. Clearing isRequesting lets that request start.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object tag) {
                // Handled the same way as a failed response: same page on retry, flag cleared.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }
        });
    }
}
