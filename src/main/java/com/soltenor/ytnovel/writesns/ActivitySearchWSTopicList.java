/*
 * Fills in the keyword-search screen for write-sns topics: the base class runs the search and
 * paging, while this class supplies the adapter, the screen texts, the request with 20 results per
 * page and the screen that a tapped topic opens.
 */
package com.soltenor.ytnovel.writesns;

import android.content.Intent;

import com.soltenor.ytnovel.activity.ActivityKeywordSearchList;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.io.Serializable;
import java.util.List;

/**
 * Searches write-sns topics by keyword (see ActivityKeywordSearchList). A topic opens in
 * ActivityReplyWSTopic.
 */
public class ActivitySearchWSTopicList extends ActivityKeywordSearchList<ModelWSTopic> {

    @Override
    protected AdapterBaseList<ModelWSTopic> createAdapter(List<ModelWSTopic> items) {
        return new AdapterWSTopicList(items, mActivityFrame);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("搜索帖子");
        etSearch.setHint("输入关键字搜索帖子");
        listView.getTvEmpty().setText("没有找到相关帖子");
        listView.setEmptyViewNone();
    }

    @Override
    protected void onItemClicked(ModelWSTopic topic, int position) {
        Intent intent = new Intent(mActivityFrame, ActivityReplyWSTopic.class);
        // The topic is opened with startActivity, so the reply screen's deletion result does not
        // come back to this list.
        intent.putExtra("topic", (Serializable) topic);
        intent.putExtra("topicPos", position);
        startActivity(intent);
    }

    @Override
    protected void runSearch(int pageIndex, String keyword, HttpRequestBaseTask.OnHttpRequestListener<List<ModelWSTopic>> listener) {
        HttpGetWSTopicListBySearch.runTask(pageIndex, 20, keyword, listener);
    }
}
