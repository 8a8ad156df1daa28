/*
 * Reuses the attended-topic screen for favorited topics, changing only the title, the empty-list
 * text and the request, which pages through HttpGetFavoriteRSTopicList from mIndex.
 */
package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.util.List;

/**
 * Read-sns topics the user favorited, 20 per request.
 */
public class ActivityFavoriteRSTopicList extends ActivityAttendRSTopicList {

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("收藏的帖子");
        mListView.getTvEmpty().setText("没有收藏的帖子");
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>> listener) {
        HttpGetFavoriteRSTopicList.runTask(mIndex, 20, listener);
    }
}
