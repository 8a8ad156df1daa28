package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterInviteReward;
import com.soltenor.ytnovel.asynctask.HttpGetMyInviteRewards;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelInviteReward;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的邀请奖励: pages through the coins earned from invited users, 20 per request.
 */
public class ActivityMyInviteRewards extends ActivityFrame
{
	private LoadMoreListView listView;
	private List<ModelInviteReward> mItems;
	private AdapterInviteReward adapter;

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
		mItems = new ArrayList<ModelInviteReward>();
		adapter = new AdapterInviteReward(mItems, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("我的邀请奖励");
		listView.getTvEmpty().setText("还没有邀请奖励");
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
				if (position >= mItems.size())
				{
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
				intent.putExtra("player", mItems.get(position).getPlayer());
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
				requestRewards();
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
		requestRewards();
	}

	private void requestRewards()
	{
		listView.setEmptyViewPbLoading();
		HttpGetMyInviteRewards.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelInviteReward>>()
		{
			@Override
			public void responseSuccess(List<ModelInviteReward> result)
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
				mItems.addAll(result);
				adapter.notifyDataSetChanged();
				pageIndex++;
				listView.setEmptyViewEmpty();
			}

			// The task answers through the one-argument overload only.
			@Override
			public void responseSuccess(List<ModelInviteReward> result, HttpRequestBaseTask<List<ModelInviteReward>> task)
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
