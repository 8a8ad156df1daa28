package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.util.List;

/**
 * The user's own write-sns topics that were deleted (disable 1), 20 per request, of every type.
 */
public class ActivityDeleteWSTopicList extends ActivityAttendWSTopicList {

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("被删除的帖子");
        mListView.getTvEmpty().setText("没有被删除的帖子");
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>> listener) {
        HttpGetMyWSTopicList.runTask(-1, mIndex, 20, 1, listener);
    }
}
