/*
 * Reuses the topic praise-list screen for favorites, changing only the title and the request. The
 * inherited initValues reads topicId, and this class passes it to HttpGetCircleTopicFavoriteList.
 */
package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.asynctask.HttpGetCircleTopicFavoriteList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * Players who favorited a circle topic ("topicId"), 20 per request.
 */
public class ActivityCircleTopicFavoriteList extends ActivityCircleTopicPraiseList {

    @Override
    protected String getScreenTitle() {
        return "收藏的人";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetCircleTopicFavoriteList.runTask(pageIndex, 20, topicId, listener);
    }
}
