package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.asynctask.HttpGetTopicFavoriteList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * Players who favorited a topic ("topicId"), 20 per request. "sns" 4 means the id is a lite
 * novel; absent or 0 a topic.
 */
public class ActivityTopicFavoriteList extends ActivityCircleTopicPraiseList {

    @Override
    protected String getScreenTitle() {
        return "收藏的人";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetTopicFavoriteList.runTask(pageIndex, 20, topicId, getIntent().getIntExtra(ActivityTopicPraiseList.SNS, 0), listener);
    }
}
