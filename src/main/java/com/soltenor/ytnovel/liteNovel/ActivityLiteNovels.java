/*
 * Displays a paged list of short stories fetched 20 at a time, with pull-down refresh and a
 * load-more footer; tapping a row opens ActivityLiteNovelDetail for that item. The initial load,
 * the load-more callback and the header refresh all go through startAllRequest. startAllRequest
 * uses isLiteNovelRequesting so that only one request is in flight at a time. mLiteNovelIndex is
 * the next page to fetch: a refresh resets it to 0 and each success increments it. A success while
 * the index is 0 clears the list first, so refreshed data replaces the old rows instead of being
 * appended.
 */
package com.soltenor.ytnovel.liteNovel;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class ActivityLiteNovels extends ActivityFrame {

    /**
     * Zero-based page number sent with the next request. Failures leave it unchanged.
     */
    private int mLiteNovelIndex;
    private LoadMoreListView mLiteNovelListView;
    private PullToRefreshView mLiteNovelPullToRefreshView;

    private List<ModelLiteNovel> mLiteNovels;
    private AdapterLiteNovels mLiteNovelAdapter;
    /**
     * Set when a request starts and cleared in the success, failure and exception callbacks. While
     * it is set, new requests are ignored.
     */
    private boolean isLiteNovelRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_litenovel_activity_litenovels);
    }

    @Override
    protected void initValues() {
        mLiteNovels = new ArrayList<>();
        mLiteNovelAdapter = new AdapterLiteNovels(mLiteNovels, mActivityFrame);
    }

    @Override
    protected void initViews() {
        mLiteNovelListView = findViewById(R.id.listView);
        mLiteNovelPullToRefreshView = findViewById(R.id.pullRefreshView);
        // Only pull-down refresh is enabled on the container. Paging is handled by the list's own
        // load-more footer instead.
        mLiteNovelPullToRefreshView.setNeedPullDownUpdate(true);
        mLiteNovelPullToRefreshView.setNeedPullHighLoadMore(false);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("小故事");
        mLiteNovelListView.getTvEmpty().setText("没有内容");

    }

    @Override
    protected void setListeners() {
        mLiteNovelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the end of mLiteNovels has no model behind it, so the
                // click is ignored instead of calling get with an invalid index.
                if (position >= mLiteNovels.size()) {
                    return;
                }

                ModelLiteNovel liteNovel = mLiteNovels.get(position);

                Intent intent = new Intent(mActivityFrame, ActivityLiteNovelDetail.class);
                // The story is passed under the key "liteNovel". This putExtra overload only
                // accepts a model that is Serializable or Parcelable.
                intent.putExtra("liteNovel", liteNovel);
                startActivity(intent);
            }
        });
        // 加载更多监听
        mLiteNovelListView
                .setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                    }

                    @Override
                    public void doLoadData() {
                        // Load more continues from the current mLiteNovelIndex. The call does
                        // nothing if a request is already running.
                        startAllRequest(false);
                    }
                });

        mLiteNovelPullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // A refresh during a running request is dropped; the running request's
                        // callback ends the header refresh.
                        if (isLiteNovelRequesting) {
                            return;
                        }
                        // Resetting to page 0 makes the success callback clear the list before it
                        // adds the first page again.
                        mLiteNovelIndex = 0;
                        startAllRequest(true);
                    }
                });
    }

    @Override
    protected void setAdapters() {
        mLiteNovelListView.setAdapter(mLiteNovelAdapter);

    }

    @Override
    protected void initOver() {
        startAllRequest(false);
    }

    private void startAllRequest(boolean isRefresh) {
        // A second call while a response is pending returns here, so the same page is not
        // requested twice or appended out of order.
        if (isLiteNovelRequesting) {
            return;
        }
        isLiteNovelRequesting = true;
        mLiteNovelListView.setEmptyViewPbLoading();
        // 请求更多的网络
        final int pageSize = 20;
        HttpGetLiteNovels
                .runTask(
                        mLiteNovelIndex,
                        pageSize,
                        new HttpRequestBaseTask.OnHttpRequestListener<List<ModelLiteNovel>>() {
                            @Override
                            public void responseSuccess(List<ModelLiteNovel> jsonT, HttpRequestBaseTask<List<ModelLiteNovel>> task) {
                                // Twenty or more items suggests another page exists, so the footer
                                // stays. Fewer, such as 12, marks the end and removes the footer.
                                if (jsonT.size() >= pageSize) {
                                    mLiteNovelListView.addFooterLoadMore();
                                } else {
                                    mLiteNovelListView.removeFooterLoadMore();
                                }

                                // Index 0 means this is the first page, from either the initial
                                // load or a refresh, so the old rows are dropped before the new
                                // ones are added.
                                if (mLiteNovelIndex == 0) {
                                    mLiteNovels.clear();
                                }
                                mLiteNovels.addAll(jsonT);
                                mLiteNovelAdapter.notifyDataSetChanged();
                                mLiteNovelIndex++;
                                mLiteNovelListView.setEmptyViewEmpty();

                                // Called after every request, not only after a pull-down, so the
                                // header indicator is finished whichever way the request started.
                                // The flag is cleared last so that a new request can begin.
                                mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
                                isLiteNovelRequesting = false;
                            }

                            @Override
                            public void responseFailed(ModelHttpFailed failed,
                                    Object jsonObject) {
                                // The list and mLiteNovelIndex stay as they were, so the next
                                // attempt asks for the same page.
                                mLiteNovelListView.showRefresh();
                                mLiteNovelListView.setEmptyViewRefresh();

                                mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
                                isLiteNovelRequesting = false;
                            }

                            @Override
                            public void responseException(
                                    java.lang.Exception ex, Object jsonObject) {
                                mLiteNovelListView.showRefresh();
                                mLiteNovelListView.setEmptyViewRefresh();

                                mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
                                isLiteNovelRequesting = false;
                            }

                            // Left empty. The list is only updated in the two-argument
                            // responseSuccess above.
                            @Override
                            public void responseSuccess(List<ModelLiteNovel> jsonT) {

                            }

                        });
    }
}
