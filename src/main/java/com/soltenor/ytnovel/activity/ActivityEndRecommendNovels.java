package com.soltenor.ytnovel.activity;

import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecommendChannelList;
import com.soltenor.ytnovel.asynctask.HttpGetEndRecommendNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

/**
 * 完本: channels of finished books for the reader's preferred gender, laid out like the store
 * home page. A channel's "more" link opens its sortable list filtered to finished books.
 */
public class ActivityEndRecommendNovels extends ActivityRecommendChannelList<ModelRecommendChannel> {

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_end_recommend_novels);
    }

    @Override
    protected BaseAdapter createAdapter(List<ModelRecommendChannel> channels) {
        return new AdapterRecommendChannelList(channels, mActivityFrame);
    }

    @Override
    protected String getScreenTitle() {
        return "完本";
    }

    @Override
    protected HttpRequestBaseTask<List<ModelRecommendChannel>> runTask(int page,
            HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>> listener) {
        return HttpGetEndRecommendNovelList.runTask(page, listener);
    }

    @Override
    protected void resortBooks(ModelRecommendChannel channel) {
        BusinessUtil.resortBooks(channel);
    }
}
