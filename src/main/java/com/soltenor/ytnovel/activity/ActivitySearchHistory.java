/*
 * Shows the stored search keywords in a list and opens the search result screen for the tapped
 * keyword. The list behind the adapter is created once and refilled from SearchHistoryDao in
 * onResume, so it matches the stored history each time the screen returns to the foreground.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSearchHistoryList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.SearchHistoryDao;
import com.soltenor.ytnovel.model.ModelSearchHistory;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchHistory extends ActivityFrame {
	
	private LoadMoreListView listViewHistory;
	private List<ModelSearchHistory> mHistoryArray;
	private AdapterSearchHistoryList adapterHistory;
	

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_search_history);
	}

	@Override
	protected void initValues() {
		mHistoryArray = new ArrayList<ModelSearchHistory>();
		adapterHistory = new AdapterSearchHistoryList(mHistoryArray, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listViewHistory=(LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("搜索历史");
		
		listViewHistory.getTvEmpty().setText("没有搜索历史");
		listViewHistory.setEmptyViewEmpty();
	}

	@Override
	protected void setListeners() {
		listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions past the data, such as extra rows the list view may add, have no
				// history entry and are ignored.
				if(position>=mHistoryArray.size()){
					return;
				}
				startSearch(mHistoryArray.get(position).getKeyword());
			}
		});
	}

	@Override
	protected void setAdapters() {
		listViewHistory.setAdapter(adapterHistory);
	}

	@Override
	protected void initOver() {
		
	}
	
	private void startSearch(String keyword){
		Intent intent = new Intent(mActivityFrame, ActivitySearchResult.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is refilled in place because the adapter holds this same instance; assigning a
		// new list would leave the adapter showing the old one.
		mHistoryArray.clear();
		mHistoryArray.addAll(SearchHistoryDao.getInstance().getSearchHistory());
		adapterHistory.notifyDataSetChanged();
	}
}
