package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.AbsListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterUserBackupNovelList;
import com.soltenor.ytnovel.asynctask.HttpGetUserBackupNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists, 20 per page, the titles of the novels backed up to the cloud by one account that signed
 * in on this phone (extra USER_ID, from ActivityDeviceLoginUserList), so the user can tell which
 * account to sign in with to restore them.
 */
public class ActivityUserBackupNovelList extends ActivityFrame
{
	public static final String USER_ID = "userId";

	private LoadMoreListView listView;

	private List<String> mItems;
	private AdapterUserBackupNovelList adapter;

	private int userId;
	private int pageIndex;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_device_login_user_list);
	}

	@Override
	protected void initValues()
	{
		userId = getIntent().getIntExtra(USER_ID, 0);
		mItems = new ArrayList<>();
		adapter = new AdapterUserBackupNovelList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("此帐号备份在云端的小说");
		listView.getTvEmpty().setText("此帐号没有备份的小说");
	}

	@Override
	protected void setListeners()
	{
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void doLoadData()
			{
				requestNovels();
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
	}

	@Override
	protected void setAdapters()
	{
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver()
	{
		requestNovels();
	}

	private void requestNovels()
	{
		listView.setEmptyViewPbLoading();
		HttpGetUserBackupNovelList.runTask(userId, pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<String>>()
		{
			@Override
			public void responseSuccess(List<String> titles, HttpRequestBaseTask<List<String>> task)
			{
				if (isFinishing())
					return;
				listView.setVisibility(View.VISIBLE);
				// A full page of 20 means another page may exist, so the load-more footer stays.
				if (titles.size() >= 20)
					listView.addFooterLoadMore();
				else
					listView.removeFooterLoadMore();
				mItems.addAll(titles);
				adapter.notifyDataSetChanged();
				// The page moves on only after a successful load, so a failure retries the same page.
				pageIndex++;
				listView.setEmptyViewEmpty();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object obj)
			{
				if (isFinishing())
					return;
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}

			@Override
			public void responseException(Exception e, Object obj)
			{
				if (isFinishing())
					return;
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}

			@Override
			public void responseSuccess(List<String> titles)
			{
			}
		});
	}
}
