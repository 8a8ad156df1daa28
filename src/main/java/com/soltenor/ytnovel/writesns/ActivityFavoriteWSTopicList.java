/*
 * Takes its paging from the parent list screen and changes only the title, the empty-list text and
 * the request.
 */
package com.soltenor.ytnovel.writesns;

import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.util.List;

/**
 * Write-sns topics the user favorited, 20 per request.
 */
public class ActivityFavoriteWSTopicList extends ActivityAttendWSTopicList {

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("收藏的帖子");
        mListView.getTvEmpty().setText("没有收藏的帖子");
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>> listener) {
        // mIndex is the parent's page index and 20 is the page size.
        HttpGetFavoriteWSTopicList.runTask(mIndex, 20, listener);
    }
}
