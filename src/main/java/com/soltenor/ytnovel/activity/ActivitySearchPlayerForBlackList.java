/*
 * Lets the user find players and add them to a blacklist. The screen starts in suggestion mode,
 * paging through suggested players. The first submitted search switches it to keyword search, and
 * it never switches back. Load-more calls the request for the current mode. Both modes share
 * mPlayers, pageIndex and the isRequesting flag, so only one page request runs at a time. A
 * response is applied only if it belongs to the task stored in the matching field, which drops
 * late replies from an abandoned mode or keyword. Back returns RESULT_OK after at least one
 * successful add.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerListForBlackList;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpGetBlackListSuggest;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSearchPlayerList;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

//从播主搜索结果 添加播主到黑名单
public class ActivitySearchPlayerForBlackList extends ActivityFrame{

	private EditText etSearch;
	private Button btnSearch;
	private LoadMoreListView listView;

	private List<ModelPlayer> mPlayers;
	private AdapterPlayerListForBlackList adapter;
	
	/**
	 * Guards against overlapping page requests in either mode; it is cleared on each accepted
	 * response and on each new search.
	 */
	private boolean isRequesting;
	/**
	 * Index of the next page to request, starting at 0 and advancing only after an accepted
	 * successful page.
	 */
	private int pageIndex;
	private String keyword;
	private HttpSearchPlayerList mHttpSearchPlayerList;
	
	private TextView tvPrompt;//提示黑名单建议主播
	/**
	 * True until the first search; it selects which request doLoadData makes.
	 */
	private boolean blackListSuggest=true;//黑名单播主建议
	private HttpGetBlackListSuggest mHttpGetBlackListSuggest;
	
	/**
	 * Set after a successful add so that back reports RESULT_OK to the caller.
	 */
	private boolean addBlackList;//是否添加了黑名单

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_search_player_list_for_blacklist);
	}

	@Override
	protected void initValues() {
		mPlayers=new ArrayList<ModelPlayer>();
		adapter=new AdapterPlayerListForBlackList(mPlayers, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView=(LoadMoreListView) findViewById(R.id.listView);
		etSearch=(EditText) findViewById(R.id.etSearch);
		btnSearch=(Button) findViewById(R.id.btnSearch);
		
		tvPrompt=(TextView) findViewById(R.id.tvPrompt);
	}

	@Override
	protected void setValuesForViews() {
		
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override
			public void doLoadData() {
				// Load-more continues whichever list is showing: suggestions before any search,
				// keyword results after.
				if(blackListSuggest){
					getBlackListSuggest();
				}else{
					searchPlayerList();
				}
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				if(3==actionId){
					String keyword = etSearch.getText().toString().trim();
					if(keyword.length()>=1){
						MethodsUtil.hideKeybord(mActivityFrame);
						startSearch(keyword);
					}else {
						MethodsUtil.showToast("请输入搜索关键字");
					}
					
					return true;
				}
				return false;
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String keyword = etSearch.getText().toString().trim();
				if(keyword.length()>=1){
					MethodsUtil.hideKeybord(mActivityFrame);
					startSearch(keyword);
				}else {
					MethodsUtil.showToast("请输入搜索关键字");
				}
			}
		});
		
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		BusinessUtil.requestTopicBlackList();//请求黑名单列表
		getBlackListSuggest();
	}
	
	//获取建议拉黑主播
	private void getBlackListSuggest(){
		if(isRequesting){
			return;
		}
		isRequesting = true;

		listView.setEmptyViewPbLoading();

		// Pages hold 20 players. A full page of 20 adds the load-more footer and moves pageIndex
		// from, say, 0 to 1. A page of 7 removes the footer because it is the last page.
		mHttpGetBlackListSuggest = HttpGetBlackListSuggest.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>() {
			@Override
			public void responseSuccess(List<ModelPlayer> result){}

			@Override
			public void responseSuccess(List<ModelPlayer> resultList, HttpRequestBaseTask<List<ModelPlayer>> task) {
				if(isFinishing()){return;}
				// A response is accepted only from the current task. Responses from a task dropped
				// by startSearch are ignored.
				if(mHttpGetBlackListSuggest==task){
					listView.setVisibility(View.VISIBLE);
					if(resultList.size()<20){
						listView.removeFooterLoadMore();
					}else{
						listView.addFooterLoadMore();
					}
					
					mPlayers.addAll(resultList);
					adapter.notifyDataSetChanged();
					pageIndex++;
					listView.setEmptyViewEmpty();
					isRequesting = false;
				}
			}
			
			@Override
			public void responseException(Exception e, Object userState) {
				if(isFinishing()){return;}
				if(mHttpGetBlackListSuggest==userState){
					// On error, pageIndex is unchanged and isRequesting is cleared, so a refresh
					// asks for the same page again.
					listView.setEmptyViewRefresh();
					listView.showRefresh();
					isRequesting = false;
				}
			}
			
			@Override
			public void responseFailed(ModelHttpFailed resultFailed, Object userState) {
				if(isFinishing()){return;}
				if(mHttpGetBlackListSuggest==userState){
					listView.setEmptyViewRefresh();
					listView.showRefresh();
					isRequesting = false;
				}
			}
		});
	}
	
	//搜索主播
	private void searchPlayerList(){
		if(isRequesting){
			return;
		}
		isRequesting = true;
		
		listView.setEmptyViewPbLoading();
		// Uses the keyword and pageIndex set by startSearch, so later pages continue the same
		// query.
		mHttpSearchPlayerList=HttpSearchPlayerList.runTask(pageIndex, 20, keyword, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>() {
			@Override
			public void responseSuccess(List<ModelPlayer> resultList) {}

			@Override
			public void responseSuccess(List<ModelPlayer> resultList, HttpRequestBaseTask<List<ModelPlayer>> task) {
				if(isFinishing()){return;}
				if(mHttpSearchPlayerList==task){
					listView.setVisibility(View.VISIBLE);
					if(resultList.size()<20){
						listView.removeFooterLoadMore();
					}else{
						listView.addFooterLoadMore();
					}
					
					mPlayers.addAll(resultList);
					adapter.notifyDataSetChanged();
					pageIndex++;
					listView.setEmptyViewEmpty();
					isRequesting = false;
					// A non-empty prompt from the server is shown in a one-button dialog after the
					// page is applied.
					if(mHttpSearchPlayerList.getPrompt().length()>0){
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", mHttpSearchPlayerList.getPrompt(), "知道了", null, true);
					}
				}
			}
			
			@Override
			public void responseException(Exception e, Object userState) {
				if(isFinishing()){return;}
				if(mHttpSearchPlayerList==userState){
					listView.setEmptyViewRefresh();
					listView.showRefresh();
					isRequesting = false;
				}
			}
			
			@Override
			public void responseFailed(ModelHttpFailed resultFailed, Object userState) {
				if(isFinishing()){return;}
				if(mHttpSearchPlayerList==userState){
					listView.setEmptyViewRefresh();
					listView.showRefresh();
					isRequesting = false;
				}
			}
		});
	}
	
	//搜索
	private void startSearch(String keyword){
		// A new search restarts paging at page 0 and empties the list before the first page
		// arrives.
		pageIndex=0;
		this.keyword=keyword;
		mPlayers.clear();
		adapter.notifyDataSetChanged();
		
		if(blackListSuggest){
			blackListSuggest=false;
			// Clearing the stored suggestion task makes any suggestion response still in flight
			// fail the identity check.
			mHttpGetBlackListSuggest=null;
			isRequesting = false;
			tvPrompt.setVisibility(View.GONE);
			
		}
		// Any earlier search task is dropped the same way, and isRequesting is reset so the new
		// request is not blocked by the abandoned one.
		mHttpSearchPlayerList=null;
		isRequesting = false;
		searchPlayerList();
	}
	
	//添加到黑名单
	public void startAddToBlackList(final int userId){
		showProgressDialog("正在发送请求...", null);
		HttpAddBlackList.runTask(userId,0,0,0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {}
			
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				//添加到全局拉黑列表
				GlobalManager.getInstance().addToBlackList(userId);
				if(isFinishing()){return;}
				addBlackList=true;
				dismissProgressDialog();
				MethodsUtil.showToast(""+result);
				// Rows are redrawn after the global blacklist changes.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void responseFailed(ModelHttpFailed result, Object userState) {
				if(isFinishing()){return;}
				dismissProgressDialog();
			}
			
			@Override
			public void responseException(Exception e, Object userState) {
				if(isFinishing()){return;}
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Only a successful add turns back into setResult(RESULT_OK) plus finish; otherwise the
		// default back handling runs.
		if(addBlackList){
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			super.onBackPressed();
		}
	}
}
