package com.soltenor.ytnovel.activity;

import android.widget.BaseAdapter;

import com.soltenor.ytnovel.adapter.AdapterPlayerListForInviteCountTop;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerListForInviteCountTop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelInviteRewardTop;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * 邀请人数榜: players ranked by how many users they invited, 20 per request. Tapping a row opens
 * the player's home page. The invite reward board reuses this screen.
 */
public class ActivityPlayerListForInviteCountTop extends ActivityPagedPlayerList<ModelInviteRewardTop> {

    @Override
    protected BaseAdapter createAdapter() {
        return new AdapterPlayerListForInviteCountTop(mItems, mActivityFrame);
    }

    @Override
    protected String getScreenTitle() {
        return "邀请人数榜";
    }

    @Override
    protected ModelPlayer getPlayer(ModelInviteRewardTop item) {
        return item.getPlayer();
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelInviteRewardTop>> listener) {
        HttpGetPlayerListForInviteCountTop.runTask(pageIndex, 20, listener);
    }
}
