/*
 * Lists players page by page, 20 per request, in a load-more list, and opens a player's home page
 * on tap. The title-bar button confirms a fixed yearly fee and opens the shared VIP pay dialog; on
 * return, onResume discards the loaded pages and reloads from the first one. pageIndex, mPlayers
 * and the adapter form shared paging state: each success appends rows and advances the page, while
 * failures change neither, so the next load asks for the same page.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetMgPlayerList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityMgPlayerList extends ActivityFrame
{
	private LoadMoreListView listView;
	private AdapterPlayerList adapter;
	private List<ModelPlayer> mPlayers;
	/**
	 * Next page to request, starting at 0 and advanced only after a successful response.
	 */
	private int pageIndex;
	/**
	 * Set once the pay dialog is opened, so the next onResume reloads the list from page 0.
	 */
	private boolean mClickPay;
	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.yt_activity_player_list);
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
		listView = (LoadMoreListView)findViewById(R.id.listView);
	}
	
	@Override
	protected void setValuesForViews()
	{
		tvTitle.setText("认证美工");
		btnRight.setText("我要认证");
		btnRight.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void setListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions past the data, such as the load-more footer row, are ignored.
				if(position>=mPlayers.size()){
					return;
				}
				ModelPlayer player=mPlayers.get(position);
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
			}
			
			@Override
			public void doLoadData()
			{
				// Requests pageIndex, which the previous success already advanced, so this fetches
				// the next page.
				requestPlayers();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "美工认证费用30元一年，不支持退款，你确定要认证吗？", "确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The price model is built locally: 12 months at 30 in both price fields,
						// the same fee the prompt states.
						ModelVipPrice info=new ModelVipPrice();
						info.setMonth(12);
						info.setDiscountPrice("30");
						info.setPrice("30");
						BusinessUtil.showVipPayWayDialog(mActivityFrame, 0, info,4, "认证美工");
						mClickPay=true;
					}
				}, "取消", null, true);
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
		requestPlayers();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// mClickPay is cleared here, so a pay tap triggers a single reload from page 0.
		if(mClickPay)//充值后触发刷新
		{
			mClickPay = false;
			// The list is emptied and the adapter notified before page 0 is requested, so the old
			// rows are gone while the reload runs.
			mPlayers.clear();
			adapter.notifyDataSetChanged();
			pageIndex = 0;
			requestPlayers();
		}
	}
	private void requestPlayers()
	{
		listView.setEmptyViewPbLoading();
		HttpGetMgPlayerList.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>()
		{
			@Override
			public void responseSuccess(List<ModelPlayer> appList, HttpRequestBaseTask<List<ModelPlayer>> httpRequest)
			{
				listView.setVisibility(View.VISIBLE);
				// A full page of 20 keeps the load-more footer; a shorter page removes it and ends
				// paging. If exactly 20 players exist, one further request returns an empty page
				// and removes the footer.
				if(appList.size()>= 20)
					listView.addFooterLoadMore();
				else
					listView.removeFooterLoadMore();
				mPlayers.addAll(appList);
				adapter.notifyDataSetChanged();
				pageIndex++;
				listView.setEmptyViewEmpty();
			}
			
			@Override
			public void responseFailed(ModelHttpFailed e, Object object)
			{
				// pageIndex is not advanced on failure, so the next requestPlayers call asks for
				// the same page.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}
			
			@Override
			public void responseException(Exception ex, Object object)
			{
				listView.setEmptyViewRefresh();
				listView.showRefresh();
			}
			
			@Override
			public void responseSuccess(List<ModelPlayer> t)
			{
			}
		});
	}
}
