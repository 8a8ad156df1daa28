/*
 * Loads channels one page at a time into a LoadMoreListView, through an adapter made by the
 * subclass that shares the mChannels list. requestChannels runs once at start from initOver and
 * again whenever the list asks for more. isRequesting keeps only one request in flight, and
 * mHttpTask lets only the newest task touch the list. Each arriving channel goes through
 * resortBooks before it is added. Page 0 replaces the list and later pages are appended, and the
 * page number moves forward only after a page large enough to suggest more.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended channels (T), page by page, each a cover grid of books, laid out like the store home
 * page. The books of each channel come in a fresh random order. Subclasses give the layout, title,
 * adapter, request and the reordering.
 */
public abstract class ActivityRecommendChannelList<T> extends ActivityFrame {

    private LoadMoreListView listView;
    /**
     * Shared with the adapter made in initValues, so changes here show after notifyDataSetChanged.
     */
    private List<T> mChannels;
    private BaseAdapter mAdapter;
    /**
     * Page to ask for next; it starts at 0 and moves only after a page of 3 or more channels.
     */
    private int pageIndex;
    /**
     * Set while a request runs and cleared by success or error, so repeated load-more calls don't
     * start a second request.
     */
    private boolean isRequesting;
    private HttpRequestBaseTask<List<T>> mHttpTask;

    protected abstract BaseAdapter createAdapter(List<T> channels);

    protected abstract String getScreenTitle();

    /**
     * Must start the request and return its task, which becomes mHttpTask for the stale-reply
     * check.
     */
    protected abstract HttpRequestBaseTask<List<T>> runTask(int page, HttpRequestBaseTask.OnHttpRequestListener<List<T>> listener);

    /**
     * Called on each channel of a page before that channel joins the list.
     */
    protected abstract void resortBooks(T channel);

    @Override
    protected void initValues() {
        mChannels = new ArrayList<>();
        mAdapter = createAdapter(mChannels);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(getScreenTitle());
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
                requestChannels();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        requestChannels();
    }

    private void requestChannels() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        listView.setEmptyViewPbLoading();
        mHttpTask = runTask(pageIndex, new HttpRequestBaseTask.OnHttpRequestListener<List<T>>() {
            @Override
            public void responseSuccess(List<T> result, HttpRequestBaseTask<List<T>> task) {
                // Only the latest task may update the list.
                if (isFinishing() || mHttpTask != task) {
                    return;
                }
                listView.setVisibility(View.VISIBLE);
                // The first page replaces the list; later pages are appended.
                if (pageIndex == 0) {
                    mChannels.clear();
                }
                for (T channel : result) {
                    resortBooks(channel);
                }
                mChannels.addAll(result);
                mAdapter.notifyDataSetChanged();
                // As on the store home page, a page of at least 3 channels may be followed by more.
                if (result.size() >= 3) {
                    // Example: a page of 5 channels moves pageIndex from 0 to 1 and adds the
                    // load-more footer; a page of 2 leaves pageIndex as it is and removes the
                    // footer.
                    pageIndex++;
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                listView.setEmptyViewEmpty();
                isRequesting = false;
            }

            // Only the two-argument callback does the work; this one is left empty.
            @Override
            public void responseSuccess(List<T> result) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                onRequestError(task);
            }

            @Override
            public void responseException(Exception e, Object task) {
                onRequestError(task);
            }
        });
    }

    private void onRequestError(Object task) {
        if (isFinishing() || mHttpTask != task) {
            return;
        }
        // pageIndex is untouched on failure, so the next request asks for the same page again.
        listView.setEmptyViewRefresh();
        listView.showRefresh();
        isRequesting = false;
    }
}
