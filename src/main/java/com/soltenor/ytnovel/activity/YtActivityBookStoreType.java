/*
 * Shows the store's book categories in a single list that is loaded by one request and fully
 * replaced on each success. Setup and the list's load-more callback both call requestCates, which
 * fetches all categories again rather than a next page. mCates is held by the adapter, so
 * notifying the adapter after the list is rebuilt redraws the rows. isCateRequesting allows only
 * one request at a time. When BusinessUtil.likeFemale() is true, the first two categories swap
 * places.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookTypeList;
import com.soltenor.ytnovel.asynctask.HttpGetBookTypeListStore;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.RecommendSearchKeyManager;
import com.soltenor.ytnovel.model.ModelBookType;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class YtActivityBookStoreType extends ActivityFrame {

    /**
     * Backing list passed to the adapter; it is cleared and refilled on each successful response.
     */
    private List<ModelBookType> mCates;
    private LoadMoreListView listViewCate;
    private YtAdapterBookTypeList adapterCate;
    /**
     * Set while a request is running and cleared in each response callback, so overlapping calls
     * are dropped.
     */
    private boolean isCateRequesting;
    private ImageView ivSearch;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_book_store_type);
    }

    @Override
    protected void initValues() {
        mCates = new ArrayList<>();
        adapterCate = new YtAdapterBookTypeList(mCates, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listViewCate = (LoadMoreListView) findViewById(R.id.listView);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("分类");

    }

    @Override
    protected void setListeners() {
        listViewCate.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestCates();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
        listViewCate.setAdapter(adapterCate);
    }

    @Override
    protected void initOver() {
        requestCates();
    }

    /**
     * Calls made while a request is running return at once. No page index is sent, so each call
     * fetches the whole category list.
     */
    public void requestCates() {
        if (isCateRequesting) {
            return ;
        }

        isCateRequesting = true;

        listViewCate.setEmptyViewPbLoading();

        HttpGetBookTypeListStore.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookType>>() {
            @Override
            public void responseSuccess(List<ModelBookType> o) {

            }

            @Override
            public void responseSuccess(List<ModelBookType> channelTypes, HttpRequestBaseTask<List<ModelBookType>> task) {
                // The server's order is copied first. It stays as it is when the preference is off
                // or when fewer than two categories arrive.
                mCates.clear();
                mCates.addAll(channelTypes);
                boolean likeF = BusinessUtil.likeFemale();
                //偏好女频时交换前两个分类的顺序
                if (channelTypes.size() >= 2 && likeF) {
                    // The list is rebuilt from channelTypes, not from mCates. For example, [A, B,
                    // C, D] becomes [B, A, C, D].
                    mCates.clear();
                    mCates.add(channelTypes.get(1));
                    mCates.add(channelTypes.get(0));

                    for (int i = 2; i < channelTypes.size(); i++) {
                        mCates.add(channelTypes.get(i));
                    }
                }
                adapterCate.notifyDataSetChanged();
                // Once data is in place, the empty view switches from loading to its empty state,
                // which shows only if no categories came back.
                listViewCate.setEmptyViewEmpty();

                isCateRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object requestTag) {
                // On failure the previous categories stay in mCates, and the list offers a
                // refresh.
                listViewCate.setEmptyViewRefresh();
                listViewCate.showRefresh();

                isCateRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object requestTag) {
                listViewCate.setEmptyViewRefresh();
                listViewCate.showRefresh();

                isCateRequesting = false;
            }
        });
    }
}
