package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.writesns.ActivitySnsTopicList;

import java.util.List;

/**
 * Read-sns topics the user replied to (see ActivitySnsTopicList); they open in
 * ActivityReplyRSTopic. The favorite, deleted and player topic lists reuse this screen with their
 * own title and request.
 */
public class ActivityAttendRSTopicList extends ActivitySnsTopicList<ModelRSTopic> {

    @Override
    protected AdapterBaseList<ModelRSTopic> createAdapter(List<ModelRSTopic> topics) {
        return new AdapterRSTopicList(topics, mActivityFrame);
    }

    @Override
    protected Class<?> getReplyActivity() {
        return ActivityReplyRSTopic.class;
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("参与的帖子");
        mListView.getTvEmpty().setText("没有参与的帖子");
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>> listener) {
        HttpGetAttendRSTopicList.runTask(mIndex, 20, listener);
    }
}
