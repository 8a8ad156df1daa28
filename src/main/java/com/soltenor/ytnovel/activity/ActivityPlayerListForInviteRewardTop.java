/*
 * Keeps the parent's row type, paging and tap handling, where getPlayer opens each ranked player,
 * and swaps in its own adapter, title and request.
 */
package com.soltenor.ytnovel.activity;

import android.widget.BaseAdapter;

import com.soltenor.ytnovel.adapter.AdapterPlayerListForInviteRewardTop;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerListForInviteRewardTop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelInviteRewardTop;

import java.util.List;

/**
 * 邀请奖励榜: players ranked by the coins their invitations earned, 20 per request.
 */
public class ActivityPlayerListForInviteRewardTop extends ActivityPlayerListForInviteCountTop {

    @Override
    protected BaseAdapter createAdapter() {
        // mItems already exists when the base's initValues calls this, so the adapter draws the
        // same list pages are added to.
        return new AdapterPlayerListForInviteRewardTop(mItems, mActivityFrame);
    }

    @Override
    protected String getScreenTitle() {
        return "邀请奖励榜";
    }

    @Override
    protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelInviteRewardTop>> listener) {
        // The page size of 20 matches the shared list's footer check, so a full page keeps
        // load-more on.
        HttpGetPlayerListForInviteRewardTop.runTask(pageIndex, 20, listener);
    }
}
