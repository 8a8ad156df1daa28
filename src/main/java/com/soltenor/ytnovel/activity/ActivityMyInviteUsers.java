package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetMyInviteUsers;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 我邀请的用户: pages through the users the current user invited, 20 per request.
 */
public class ActivityMyInviteUsers extends ActivityFrame
{
	private LoadMoreListView listView;
	private List<ModelPlayer> mPlayers;
	private AdapterPlayerList adapter;

	/**
	 * Starts at 0 and advances only on success, so a failed page is asked for again.
	 */
	private int pageIndex;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_my_invite_users);
	}

	@Override
	protected void initValues()
	{
		mPlayers = new ArrayList<ModelPlayer>();
		adapter = new AdapterPlayerList(mPlayers, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("我邀请的用户");
		listView.getTvEmpty().setText("还没有邀请到用户");
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position >= mPlayers.size())
				{
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
				intent.putExtra("player", mPlayers.get(position));
				startActivity(intent);
			}
		});

		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}

			@Override
			public void doLoadData()
			{
				requestUsers();
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver()
	{
		requestUsers();
	}

	private void requestUsers()
	{
		listView.setEmptyViewPbLoading();
		HttpGetMyInviteUsers.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>()
		{
			@Override
			public void responseSuccess(List<ModelPlayer> result)
			{
				listView.setVisibility(View.VISIBLE);
				// A full page of 20 keeps the load-more footer; a shorter one is the last page.
				if (result.size() >= 20)
				{
					listView.addFooterLoadMore();
				}
				else
				{
					listView.removeFooterLoadMore();
				}
				mPlayers.addAll(result);
				adapter.notifyDataSetChanged();
				pageIndex++;
				listView.setEmptyViewEmpty();
			}

			// The task answers through the one-argument overload only.
			@Override
			public void responseSuccess(List<ModelPlayer> result, HttpRequestBaseTask<List<ModelPlayer>> task)
			{

			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag)
			{
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}

			@Override
			public void responseException(Exception e, Object tag)
			{
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}
		});
	}
}
