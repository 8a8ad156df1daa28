package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.util.List;

/**
 * Write-sns topics the user answered (see ActivitySnsTopicList); they open in
 * ActivityReplyWSTopic. The favorite, deleted and player topic lists reuse this screen with their
 * own title and request.
 */
public class ActivityAttendWSTopicList extends ActivitySnsTopicList<ModelWSTopic> {

    @Override
    protected AdapterBaseList<ModelWSTopic> createAdapter(List<ModelWSTopic> topics) {
        return new AdapterWSTopicList(topics, mActivityFrame);
    }

    @Override
    protected Class<?> getReplyActivity() {
        return ActivityReplyWSTopic.class;
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("参与的帖子");
        mListView.getTvEmpty().setText("没有参与的帖子");
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>> listener) {
        HttpGetAttendWSTopicList.runTask(mIndex, 20, listener);
    }
}
