/*
 * Fills the shared paged player list with invite reward rows. The base class calls runRequest on
 * start and on each load-more, passing pageIndex, which it advances only after a page arrives.
 * AdapterInviteReward draws mItems, and getPlayer hands the base the player to open when a row is
 * tapped.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterInviteReward;
import com.soltenor.ytnovel.asynctask.HttpGetMyInviteRewards;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelInviteReward;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * 我的邀请奖励: pages through the coins earned from invited users, 20 per request, on the screen of
 * ActivityMyInviteUsers. Tapping a row opens the invited player's home page.
 */
public class ActivityMyInviteRewards extends ActivityPagedPlayerList<ModelInviteReward>
{
	@Override
	protected void setMyContentView()
	{
		// Replaces the base layout, which must still hold the LoadMoreListView with id listView
		// that initViews looks up.
		setContentView(R.layout.yt_activity_my_invite_users);
	}

	@Override
	protected BaseAdapter createAdapter()
	{
		return new AdapterInviteReward(mItems, mActivityFrame);
	}

	@Override
	protected String getScreenTitle()
	{
		return "我的邀请奖励";
	}

	@Override
	protected String getEmptyText()
	{
		return "还没有邀请奖励";
	}

	@Override
	protected void setValuesForViews()
	{
		super.setValuesForViews();
		// Hidden after super has set the title and the empty text.
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected ModelPlayer getPlayer(ModelInviteReward item)
	{
		// The base ignores the tap if this returns null.
		return item.getPlayer();
	}

	@Override
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelInviteReward>> listener)
	{
		// The 20 must match the base's footer check: a page of 20 or more keeps load-more, fewer
		// ends paging.
		HttpGetMyInviteRewards.runTask(pageIndex, 20, listener);
	}
}
