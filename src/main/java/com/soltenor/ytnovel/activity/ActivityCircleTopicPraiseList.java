package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.asynctask.HttpGetCircleTopicPraiseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * Players who praised a circle topic ("topicId"), 20 per request. The other praise and favorite
 * lists reuse this screen with their own title and request.
 */
public class ActivityCircleTopicPraiseList extends ActivityFollowPlayerList {

    public static final String TOPIC_ID = "topicId";

    protected int topicId;

    @Override
    protected void initValues() {
        topicId = getIntent().getIntExtra(TOPIC_ID, 0);
        super.initValues();
    }

    @Override
    protected String getScreenTitle() {
        return "点赞的人";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetCircleTopicPraiseList.runTask(pageIndex, 20, topicId, listener);
    }
}
