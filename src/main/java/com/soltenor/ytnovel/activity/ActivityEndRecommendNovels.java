package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecommendChannelList;
import com.soltenor.ytnovel.asynctask.HttpGetEndRecommendNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 完本: channels of finished books for the reader's preferred gender, laid out like the store
 * home page. A channel's "more" link opens its sortable list filtered to finished books.
 */
public class ActivityEndRecommendNovels extends ActivityFrame {

    private LoadMoreListView listView;
    private List<ModelRecommendChannel> mChannels;
    private AdapterRecommendChannelList mAdapter;
    private int pageIndex;
    private boolean isRequesting;
    private HttpGetEndRecommendNovelList mHttpGetEndRecommendNovelList;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_end_recommend_novels);
    }

    @Override
    protected void initValues() {
        mChannels = new ArrayList<>();
        mAdapter = new AdapterRecommendChannelList(mChannels, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("完本");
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
        mHttpGetEndRecommendNovelList = HttpGetEndRecommendNovelList.runTask(pageIndex,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>>() {
                    @Override
                    public void responseSuccess(List<ModelRecommendChannel> result, HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
                        // Only the latest task may update the list.
                        if (isFinishing() || mHttpGetEndRecommendNovelList != task) {
                            return;
                        }
                        listView.setVisibility(View.VISIBLE);
                        // The first page replaces the list; later pages are appended.
                        if (pageIndex == 0) {
                            mChannels.clear();
                        }
                        for (ModelRecommendChannel channel : result) {
                            BusinessUtil.resortBooks(channel);
                        }
                        mChannels.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        // As on the store home page, a page of at least 3 channels may be
                        // followed by more.
                        if (result.size() >= 3) {
                            pageIndex++;
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                        listView.setEmptyViewEmpty();
                        isRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelRecommendChannel> result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing() || mHttpGetEndRecommendNovelList != task) {
                            return;
                        }
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        isRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || mHttpGetEndRecommendNovelList != task) {
                            return;
                        }
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        isRequesting = false;
                    }
                });
    }
}
