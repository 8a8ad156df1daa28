/*
 * Shows a paged list of book subjects and opens a subject's detail screen when its row is tapped.
 * The first page is fetched when setup finishes, and later pages come through the list's load-more
 * callback. Each successful response is appended to mBookSubject, which the adapter holds, so
 * notifying the adapter is enough to show the new rows. indexSubject counts the pages loaded so
 * far, and isSubjectRequesting allows only one request at a time. The search icon starts the
 * recommended search key request before it opens the search screen.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookSubjectList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelSubjectList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.RecommendSearchKeyManager;
import com.soltenor.ytnovel.model.ModelBookSubject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YtActivityBookStoreSubject extends ActivityFrame {

    /**
     * Backing list passed to the adapter in initValues; in this class rows are only ever appended
     * to it, never removed.
     */
    private List<ModelBookSubject> mBookSubject;
    private LoadMoreListView listViewSubject;
    private YtAdapterBookSubjectList bookSubjectAdapter;
    private ImageView ivSearch;
    /**
     * Zero-based page number sent with the next request. It advances only after a successful
     * response, so a retry after a failure asks for the same page again.
     */
    private int indexSubject;
    /**
     * Set while a request is running and cleared in each of the three response callbacks; while it
     * is set, further requestSubjects calls return at once.
     */
    private boolean isSubjectRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_book_store_subject);
    }

    @Override
    protected void initValues() {
        mBookSubject = new ArrayList<>();
        // The adapter has to exist before setAdapters binds it to the list.
        bookSubjectAdapter = new YtAdapterBookSubjectList(mBookSubject, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listViewSubject = (LoadMoreListView) findViewById(R.id.listView);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("精选专题");
    }

    @Override
    protected void setListeners() {
        listViewSubject.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestSubjects();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listViewSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The bounds check ignores any position outside the loaded rows, such as a footer
                // row placed after them.
                if (position >= 0 && position < mBookSubject.size()) {
                    Intent intent = new Intent(mActivityFrame, YtActivityBookSubjectDetail.class);
                    intent.putExtra("subject", (Serializable) mBookSubject.get(position));
                    startActivity(intent);
                }
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendSearchKeyManager.getInstance().startRequest();
                Intent intent = new Intent(mActivityFrame, ActivitySearchMain.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewSubject.setAdapter(bookSubjectAdapter);
    }

    @Override
    protected void initOver() {
        requestSubjects();
    }

    private void requestSubjects() {
        if (isSubjectRequesting) {
            return ;
        }

        isSubjectRequesting = true;

        // Shows the loading state in the list's empty view while the request runs.
        listViewSubject.setEmptyViewPbLoading();

        // Asks for page indexSubject with a page size of 20. Only the two-argument responseSuccess
        // below does any work; the one-argument form is left empty.
        HttpGetNovelSubjectList.runTask(indexSubject, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookSubject>>() {
            @Override
            public void responseSuccess(List<ModelBookSubject> o) {

            }

            @Override
            public void responseSuccess(List<ModelBookSubject> bookSubjects, HttpRequestBaseTask<List<ModelBookSubject>> task) {
                // A full page of 20 means more may follow, so the load-more footer stays. A short
                // page, for example 7 items, removes the footer and ends paging.
                if (bookSubjects.size() >= 20) {
                    listViewSubject.addFooterLoadMore();
                } else {
                    listViewSubject.removeFooterLoadMore();
                }

                mBookSubject.addAll(bookSubjects);

                bookSubjectAdapter.notifyDataSetChanged();

                // For example, after the first page of 20 arrives indexSubject goes from 0 to 1,
                // so the next load asks for page 1.
                indexSubject ++;

                listViewSubject.setEmptyViewEmpty();

                isSubjectRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object requestTag) {
                // A failure keeps the rows already loaded and leaves indexSubject unchanged, and
                // the list offers a refresh instead.
                listViewSubject.setEmptyViewRefresh();
                listViewSubject.showRefresh();

                isSubjectRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object requestTag) {
                listViewSubject.setEmptyViewRefresh();
                listViewSubject.showRefresh();

                isSubjectRequesting = false;
            }
        });
    }
}
