/*
 * Holds the shared search screen: a search field, a button and a LoadMoreListView that subclasses
 * fill through createAdapter, runSearch and onItemClicked. startSearch stores a trimmed keyword,
 * resets the page and items, and calls requestTopics. Load-more calls requestTopics again with the
 * same keyword. Each request remembers its keyword and page, so only the answer to the current one
 * is added.
 */
package com.soltenor.ytnovel.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches by keyword, 20 per request, with load-more (the topic searches of both community
 * forums, the book search for a recommendation). Subclasses set the texts, the request, the rows
 * and what a tap on a row does.
 */
public abstract class ActivityKeywordSearchList<T> extends ActivityFrame {

    protected EditText etSearch;
    private Button btnSearch;
    protected LoadMoreListView listView;
    /**
     * Shared with the adapter made by createAdapter; cleared on each new search.
     */
    private List<T> mItems;
    private AdapterBaseList<T> adapter;
    /**
     * Zero-based page for the next request; advanced only when a page is added.
     */
    private int pageIndex;
    /**
     * Null until the first search, which keeps load-more from requesting before anything was
     * searched.
     */
    private String keyword;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_search_common);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<>();
        adapter = createAdapter(mItems);
    }

    /**
     * Called once from initValues with the list the screen keeps filling.
     */
    protected abstract AdapterBaseList<T> createAdapter(List<T> items);

    /**
     * The implementation must call the listener's two-argument responseSuccess, because only that
     * one adds results.
     */
    protected abstract void runSearch(int pageIndex, String keyword, HttpRequestBaseTask.OnHttpRequestListener<List<T>> listener);

    protected abstract void onItemClicked(T item, int position);

    /**
     * Called when a page of results for keyword was added, before the list shows it.
     */
    protected void onResultsAdded(String keyword) {
    }

    @Override
    protected void initViews() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setListeners() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Also ignores the load-more footer row, whose position is past the last item.
                if (position >= mItems.size()) return;
                onItemClicked(mItems.get(position), position);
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
                if (keyword != null) requestTopics();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
    }

    private void startSearch() {
        // Trimmed here, so the stored keyword and the request never carry surrounding spaces.
        String kw = etSearch.getText().toString().trim();
        if (kw.length() == 0) {
            MethodsUtil.showToast("请输入搜索关键字");
            return;
        }
        MethodsUtil.hideKeybord(mActivityFrame);
        keyword = kw;
        // Reset together with the cleared items, so page 0 of the new keyword fills an empty list.
        pageIndex = 0;
        mItems.clear();
        adapter.notifyDataSetChanged();
        requestTopics();
    }

    private void requestTopics() {
        // Captured so a late answer can be compared with the state current when it arrives.
        final String requestKeyword = keyword;
        final int requestPage = pageIndex;
        listView.setEmptyViewPbLoading();
        runSearch(pageIndex, keyword, new HttpRequestBaseTask.OnHttpRequestListener<List<T>>() {
            @Override
            public void responseSuccess(List<T> result) {
            }

            @Override
            public void responseSuccess(List<T> result, HttpRequestBaseTask<List<T>> task) {
                // A response for an older keyword or an already added page is dropped.
                if (isFinishing() || !requestKeyword.equals(keyword) || requestPage != pageIndex) return;
                // A full page of 20 keeps the footer for another load; a short one removes it.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(result);
                // Runs after the items are added and before notifyDataSetChanged, so a subclass
                // can adjust them first.
                onResultsAdded(keyword);
                adapter.notifyDataSetChanged();
                // Advanced after adding, so a second answer for the same page fails the page check
                // and is dropped.
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // Failures are not checked against the keyword or page; the page stays unchanged,
                // so a retry asks for it again.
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
