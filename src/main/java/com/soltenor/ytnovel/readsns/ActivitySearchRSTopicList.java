/*
 * Plugs the readers' community topics into the generic keyword-search screen. Results page through
 * HttpGetRSTopicListBySearch 20 at a time and show in AdapterRSTopicList rows.
 */
package com.soltenor.ytnovel.readsns;

import android.content.Intent;

import com.soltenor.ytnovel.activity.ActivityKeywordSearchList;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;

import java.io.Serializable;
import java.util.List;

/**
 * Searches read-sns topics by keyword (see ActivityKeywordSearchList). A topic opens in
 * ActivityReplyRSTopic.
 */
public class ActivitySearchRSTopicList extends ActivityKeywordSearchList<ModelRSTopic> {

    @Override
    protected AdapterBaseList<ModelRSTopic> createAdapter(List<ModelRSTopic> items) {
        return new AdapterRSTopicList(items, mActivityFrame);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("搜索帖子");
        etSearch.setHint("输入关键字搜索帖子");
        listView.getTvEmpty().setText("没有找到相关帖子");
        listView.setEmptyViewNone();
    }

    @Override
    protected void onItemClicked(ModelRSTopic topic, int position) {
        Intent intent = new Intent(mActivityFrame, ActivityReplyRSTopic.class);
        // The cast selects the Serializable overload of putExtra, so ModelRSTopic must be
        // Serializable or the cast throws at run time. The row position goes along with the topic
        // as "topicPos".
        intent.putExtra("topic", (Serializable) topic);
        intent.putExtra("topicPos", position);
        startActivity(intent);
    }

    @Override
    protected void runSearch(int pageIndex, String keyword, HttpRequestBaseTask.OnHttpRequestListener<List<ModelRSTopic>> listener) {
        HttpGetRSTopicListBySearch.runTask(pageIndex, 20, keyword, listener);
    }
}
