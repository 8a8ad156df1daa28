package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.util.List;

/**
 * The user's own read-sns topics that were deleted (disable 1), 20 per request, of every type.
 */
public class ActivityDeleteRSTopicList extends ActivityAttendRSTopicList {

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("被删除的帖子");
        mListView.getTvEmpty().setText("没有被删除的帖子");
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>> listener) {
        HttpGetMyRSTopicList.runTask(-1, mIndex, 20, 1, listener);
    }
}
