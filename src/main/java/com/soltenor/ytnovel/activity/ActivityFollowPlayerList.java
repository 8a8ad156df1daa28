package com.soltenor.ytnovel.activity;

import com.soltenor.ytnovel.adapter.AdapterPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetFollowPlayerList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * Players that a user ("userId") follows, 20 per request. Tapping a player opens the player's
 * home page. The leaderboards and the praise and favorite lists reuse this screen with their own
 * title and request.
 */
public class ActivityFollowPlayerList extends ActivityPagedPlayerList<ModelPlayer> {

    public static final String USER_ID = "userId";

    @Override
    protected AdapterPlayerList createAdapter() {
        return new AdapterPlayerList(mItems, mActivityFrame);
    }

    @Override
    protected String getScreenTitle() {
        return "TA的关注";
    }

    @Override
    protected ModelPlayer getPlayer(ModelPlayer item) {
        return item;
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener) {
        HttpGetFollowPlayerList.runTask(pageIndex, 20, getIntent().getIntExtra(USER_ID, 0), listener);
    }
}
