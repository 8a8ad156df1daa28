/*
 * Lists accounts that may have logged in on this phone, 20 per page, and opens a user's backed-up
 * novel list when a row is tapped. mItems is shared by the adapter and the click handler, and
 * requestHistorys appends each page to it before advancing pageIndex. initOver loads the first
 * page, and the list's load-more callback loads later ones. Failures leave pageIndex alone, so a
 * refresh asks again for the same page.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterDeviceLoginUserList;
import com.soltenor.ytnovel.asynctask.HttpGetDeviceLoginUser;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelDeviceLoginUser;

import java.util.ArrayList;
import java.util.List;

public class ActivityDeviceLoginUserList extends ActivityFrame
{
	private LoadMoreListView listView;

	private List<ModelDeviceLoginUser> mItems;
	private AdapterDeviceLoginUserList adapter;

	/**
	 * Next page to request. It starts at zero by field default and is incremented only after a
	 * successful response.
	 */
	private int pageIndex;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_device_login_user_list);
	}

	@Override
	protected void initValues()
	{
		mItems = new ArrayList<>();
		adapter = new AdapterDeviceLoginUserList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("本手机可能登录过的帐号");
		// This text appears in the list's empty view when no records come back.
		listView.getTvEmpty().setText("没有记录");
	}

	@Override
	protected void setListeners()
	{
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void doLoadData()
			{
				requestHistorys();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions at or beyond mItems.size() have no backing item (for example a footer
				// row), so the click is ignored rather than calling get out of range.
				if (position >= mItems.size())
					return;

				ModelDeviceLoginUser user = mItems.get(position);


				Intent intent = new Intent(mActivityFrame, ActivityUserBackupNovelList.class);
				// The chosen account's id is passed under the extra key "userId".
				intent.putExtra("userId", user.getId());
				startActivity(intent);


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
		requestHistorys();
	}

	private void requestHistorys()
	{
		// The empty view shows loading while the request is in flight.
		listView.setEmptyViewPbLoading();
		int requestNum = 20;
		HttpGetDeviceLoginUser.runTask(pageIndex, requestNum, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelDeviceLoginUser>>()
		{
			@Override
			public void responseSuccess(List<ModelDeviceLoginUser> s)
			{
				listView.setVisibility(View.VISIBLE);
				// A full page of 20 or more rows means another page may exist, so the footer
				// stays. A page of 7 rows removes it and stops further loading.
				if (s.size() >= 20)
					listView.addFooterLoadMore();
				else
					listView.removeFooterLoadMore();
				mItems.addAll(s);
				adapter.notifyDataSetChanged();
				// Pages are therefore requested in order 0, 1, 2, each only after the previous one
				// has been appended.
				pageIndex++;
				listView.setEmptyViewEmpty();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object obj)
			{
				// Both failure paths switch the empty view to a refresh state without touching
				// mItems, so rows that have already loaded stay visible.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}

			@Override
			public void responseException(Exception e, Object obj)
			{
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}

			@Override
			public void responseSuccess(List<ModelDeviceLoginUser> t, HttpRequestBaseTask<List<ModelDeviceLoginUser>> task)
			{
			}

		});
	}

}
