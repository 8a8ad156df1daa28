package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.asynctask.HttpGetTopicPraiseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * Players who praised something ("topicId"), 20 per request. "sns" says what the id is: absent or
 * 0 a topic, 2 a write-sns reply, 3 a topic reply, 4 a lite novel.
 */
public class ActivityTopicPraiseList extends ActivityCircleTopicPraiseList {

    public static final String SNS = "sns";

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetTopicPraiseList.runTask(pageIndex, 20, topicId, getIntent().getIntExtra(SNS, 0), listener);
    }
}
