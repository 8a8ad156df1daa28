package com.soltenor.ytnovel.audios;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.http.HttpGetHomeRecommendAudioNovels;
import com.soltenor.ytnovel.audios.model.ModelAudioRecommendChannel;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书城: the recommended audio channels, page by page, each a cover grid of audio books. The
 * books of each channel come in a fresh random order.
 */
public class ActivityAudioBookStore extends ActivityFrame {

    private LoadMoreListView listView;
    private List<ModelAudioRecommendChannel> mChannels;
    private AdapterAudioRecommendChannelList mAdapter;
    private int pageIndex;
    private boolean isRequesting;
    private HttpGetHomeRecommendAudioNovels mHttpGetHomeRecommendAudioNovels;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_audio_activity_book_store);
    }

    @Override
    protected void initValues() {
        mChannels = new ArrayList<>();
        mAdapter = new AdapterAudioRecommendChannelList(mChannels, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("有声书城");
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
        mHttpGetHomeRecommendAudioNovels = HttpGetHomeRecommendAudioNovels.runTask(pageIndex,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioRecommendChannel>>() {
                    @Override
                    public void responseSuccess(List<ModelAudioRecommendChannel> result,
                                                HttpRequestBaseTask<List<ModelAudioRecommendChannel>> task) {
                        if (isFinishing() || mHttpGetHomeRecommendAudioNovels != task) {
                            return;
                        }
                        listView.setVisibility(View.VISIBLE);
                        // Page 0 replaces the list; later pages are appended.
                        if (pageIndex == 0) {
                            mChannels.clear();
                        }
                        for (ModelAudioRecommendChannel channel : result) {
                            if (channel.getBooks() != null) {
                                BusinessUtil.resortAudioBooks(channel);
                            }
                        }
                        mChannels.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        // At least 3 channels counts as a full page, which may be followed by more.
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
                    public void responseSuccess(List<ModelAudioRecommendChannel> result) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        if (isFinishing() || mHttpGetHomeRecommendAudioNovels != task) {
                            return;
                        }
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        isRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || mHttpGetHomeRecommendAudioNovels != task) {
                            return;
                        }
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        isRequesting = false;
                    }
                });
    }
}
