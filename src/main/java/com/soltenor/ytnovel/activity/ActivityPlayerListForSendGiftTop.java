/*
 * Gift-sending ranking screen: it keeps the fan-ranking list of ActivityPlayerListForFanTop and
 * changes only the title and the request.
 */
package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.asynctask.HttpGetPlayerListForSendGiftTop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * 送礼榜: ranked players, 20 per request, each name prefixed with its rank.
 */
public class ActivityPlayerListForSendGiftTop extends ActivityPlayerListForFanTop {

    @Override
    protected String getScreenTitle() {
        return "送礼榜";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        // The page number is pageIndex, a field inherited from ActivityPlayerListForFanTop.
        HttpGetPlayerListForSendGiftTop.runTask(pageIndex, 20, listener);
    }
}
