/*
 * Changes only the title and the request of the fan board; the rank-prefixed adapter, the paging
 * and the row taps all come from its parent classes.
 */
package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.asynctask.HttpGetPlayerListForGiftTop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * 收礼榜: ranked players, 20 per request, each name prefixed with its rank.
 */
public class ActivityPlayerListForGiftTop extends ActivityPlayerListForFanTop {

    @Override
    protected String getScreenTitle() {
        return "收礼榜";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        // pageIndex starts at 0 and the shared list advances it after each loaded page.
        HttpGetPlayerListForGiftTop.runTask(pageIndex, 20, listener);
    }
}
