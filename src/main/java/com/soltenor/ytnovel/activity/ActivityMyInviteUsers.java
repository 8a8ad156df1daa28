/*
 * Shows the invited users in the shared paged list. The base calls runRequest with pageIndex on
 * start and on each load-more, appends each page to mItems and advances the index. The rows are
 * the players themselves, so getPlayer passes each tapped item straight back.
 */
package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.BaseAdapter;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetMyInviteUsers;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * 我邀请的用户: pages through the users the current user invited, 20 per request. Tapping a row
 * opens the player's home page.
 */
public class ActivityMyInviteUsers extends ActivityPagedPlayerList<ModelPlayer>
{
	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_my_invite_users);
	}

	@Override
	protected BaseAdapter createAdapter()
	{
		// mItems is created in the base's initValues before this runs, so the adapter draws the
		// list that pages are added to.
		return new AdapterPlayerList(mItems, mActivityFrame);
	}

	@Override
	protected String getScreenTitle()
	{
		return "我邀请的用户";
	}

	@Override
	protected String getEmptyText()
	{
		return "还没有邀请到用户";
	}

	@Override
	protected void setValuesForViews()
	{
		super.setValuesForViews();
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected ModelPlayer getPlayer(ModelPlayer item)
	{
		// The row item is already the player to open.
		return item;
	}

	@Override
	protected void runRequest(HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>> listener)
	{
		// Page size 20 keeps the footer check in sync: a shorter reply removes load-more.
		HttpGetMyInviteUsers.runTask(pageIndex, 20, listener);
	}
}
