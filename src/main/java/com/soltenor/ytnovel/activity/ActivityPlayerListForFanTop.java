package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.adapter.AdapterPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerListForFanTop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * 粉丝榜: ranked players, 20 per request, each name prefixed with its rank. The gift boards reuse
 * this screen with their own title and request.
 */
public class ActivityPlayerListForFanTop extends ActivityFollowPlayerList {

    @Override
    protected AdapterPlayerList createAdapter() {
        AdapterPlayerList adapter = super.createAdapter();
        adapter.setTop(true);
        return adapter;
    }

    @Override
    protected String getScreenTitle() {
        return "粉丝榜";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetPlayerListForFanTop.runTask(pageIndex, 20, listener);
    }
}
