package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSendVipList;
import com.soltenor.ytnovel.asynctask.HttpGetSendVipHistory;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the VIP gifts this user sent, 20 per request, for the member type passed in the
 * intent.
 */
public class ActivitySendVipHistory extends ActivityFrame
{
	public static final String VIP_TYPE = "type";
	
	private LoadMoreListView listView;
	private List<ModelBuyVipHistory> mItems;
	private AdapterSendVipList adapter;
	
	private int pageIndex;
	private int type;
	
	@Override
	protected void setMyContentView() 
	{
		setContentView(R.layout.yt_activity_my_invite_users);
	}

	@Override
	protected void initValues() 
	{
		// 类型
		type = getIntent().getIntExtra(VIP_TYPE, 1);
		
		mItems = new ArrayList<ModelBuyVipHistory>();
		adapter = new AdapterSendVipList(mItems, mActivityFrame);
	}

	@Override
	protected void initViews() 
	{
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() 
	{
		// 1. 标题
		if (type == 1) // 特权会员
		{
			tvTitle.setText("特权会员赠送记录");
		}
		else if (type == 2) // 读书会员
		{
			tvTitle.setText("读书会员赠送记录");
		}
		else if (type == 3) // 听书会员
		{
			tvTitle.setText("听书会员赠送记录");
		}
		
		listView.getTvEmpty().setText("还没有赠送记录");
		
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() 
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if (position >= mItems.size()) 
				{
					return;
				}
				
				ModelPlayer player = mItems.get(position).getPlayer();
				Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
				intent.putExtra("player", player);
				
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				
			}
			
			@Override
			public void doLoadData() 
			{
				requestHistory();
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
		// The first page is requested once the adapter is attached.
		requestHistory();
	}

	private void requestHistory()
	{
		listView.setEmptyViewPbLoading();
		
		HttpGetSendVipHistory.runTask(pageIndex, 20, type, 
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBuyVipHistory>>() 
		{
			@Override
			public void responseSuccess(List<ModelBuyVipHistory> result,
					HttpRequestBaseTask<List<ModelBuyVipHistory>> task) 
			{
				listView.setVisibility(View.VISIBLE);
				
				// A full page of 20 keeps the load-more footer; a shorter one is treated as the
				// last page and removes it.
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
				
				// pageIndex starts at 0 and advances only on success, so a failed page is asked
				// for again with the same index.
				pageIndex++;
				
				listView.setEmptyViewEmpty();
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failedInfo,
					Object returnObject) 
			{
				// On failure nothing is appended and the empty view offers a refresh instead.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}
			
			@Override
			public void responseException(Exception e, Object returnObject) 
			{
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}

			@Override
			public void responseSuccess(List<ModelBuyVipHistory> result) 
			{
				
			}
		});
		
	}
}
