/*
 * Search entry screen: a keyword box whose hint can carry a recommended keyword, a channel list,
 * and a banner ad area. Channel 0 is always search history and is refilled in place on every
 * onResume. The hot-search request started in initOver appends three more channels after it.
 * Submitting typed text, or the recommended hint when the box is empty, opens ActivitySearchResult
 * with the keyword as the "keyword" extra.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSearchChannelList;
import com.soltenor.ytnovel.asynctask.HttpGetHotSearchList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.SearchHistoryDao;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.RecommendSearchKeyManager;
import com.soltenor.ytnovel.model.ModelSearchChannel;
import com.soltenor.ytnovel.model.ModelSearchHistory;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchMain extends ActivityFrame implements RecommendSearchKeyManager.OnSearchKeyListener{
	
	private EditText etSearch;
	private Button btnSearch;
	private LoadMoreListView listView;
	private List<ModelSearchChannel> channels;
	private AdapterSearchChannelList adapter;
	
	/**
	 * Starts at 0, so the first onResume always passes the 60-second check; it is set only when an
	 * ad show reports success.
	 */
	private long lastBannerAdTime;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_search_main);
	}

	@Override
	protected void initValues() {
		// Index 0 is reserved for history; onResume and the hot-search response both rely on this
		// position.
		ModelSearchChannel channel=new ModelSearchChannel();
		channel.setTitle("历史搜索");
		channel.setKeys(new ArrayList<String>());
		channels=new ArrayList<ModelSearchChannel>();
		channels.add(channel);
		
		adapter=new AdapterSearchChannelList(channels, mActivityFrame);
	}

	@Override
	protected void initViews() {
		etSearch=(EditText) findViewById(R.id.etSearch);
		btnSearch=(Button) findViewById(R.id.btnSearch);
		listView=(LoadMoreListView) findViewById(R.id.listView);
	}
	
	@Override
	protected void setValuesForViews() {
		String key = RecommendSearchKeyManager.getInstance().getSearchKey();
		if(key!=null&&key.length()>0){
			etSearch.setHint(key);
			// With a recommended key the cursor is hidden so the hint reads as a suggestion;
			// touching the box restores the cursor and the placeholder hint.
			etSearch.setCursorVisible(false);
		}
	}

	@Override
	protected void setListeners() {
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
					etSearch.setCursorVisible(true);
					// This placeholder text is what the search button checks to tell "no
					// suggestion" from a recommended hint.
					etSearch.setHint("输入关键字");
				}
				
				// Returning false lets the EditText still handle the touch, so it gets focus and
				// the keyboard as usual.
				return false;
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView view, int actionId,
										  KeyEvent event) {
				// 3 is EditorInfo.IME_ACTION_SEARCH; the action is consumed even when the input is
				// empty so the keyboard does nothing further.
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
					// Empty input falls back to the hint: the placeholder means nothing to search,
					// while any other hint is a recommended key and is searched directly.
					String hint = etSearch.getHint().toString();
					if(hint.equals("输入关键字")){
						MethodsUtil.showToast("请输入搜索关键字");
						return;
					}
					startSearch(hint);
				}
			}
		});
		
		// Caps the ad area at 120 density units; at density 3 that is 360 pixels.
		MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), MethodsUtil.getScreenDensity() * 120);
		//搜索关键词管理器
		RecommendSearchKeyManager.getInstance().setListener(this);
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		startRequest();
	}
	
	private void startSearch(String keyword){
		Intent intent = new Intent(mActivityFrame, ActivitySearchResult.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// History keys are copied into channel 0's existing key list rather than a new channel,
		// keeping the list position fixed.
		channels.get(0).getKeys().clear();
		for (ModelSearchHistory model : SearchHistoryDao.getInstance().getSearchHistory()) {
			channels.get(0).getKeys().add(model.getKeyword());
		}
		adapter.setForceReload(true);
		adapter.notifyDataSetChanged();
		// VIP users get no ad: the container is emptied and hidden.
		if(AccountManager.getInstance().getUserInfo()!=null&&AccountManager.getInstance().getUserInfo().isVip()){
			LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
			llAd.removeAllViews();
			llAd.setVisibility(View.GONE);
		}else {
			// Limits ad refreshes to one per minute. If the last successful show was 45 seconds
			// ago, 45000 is not above 60000 and the current ad is left in place.
			if (System.currentTimeMillis()-lastBannerAdTime>60000) {
				LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
				llAd.setVisibility(View.VISIBLE);
				llAd.removeAllViews();
				//显示Banner广告
				int result = FlowReaderAdManager.getInstance().doShow(llAd);

				// Only a result of 1 records the time, so a failed show is tried again on the next
				// resume.
				if (result == 1) {
					lastBannerAdTime=System.currentTimeMillis();
				}
			}
		}
	}

	@Override
	public void onUpdate(String text){
		// 避免覆盖用户已输入文字
		if(etSearch.getText().toString().length() == 0){
			etSearch.setHint(text);
			etSearch.setCursorVisible(false);
		}
	}

	private void startRequest() {
		HttpGetHotSearchList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
			@Override
			public void responseSuccess(List<String> result) {}

			@Override
			public void responseSuccess(List<String> keyWord, HttpRequestBaseTask<List<String>> task){
				// Skips updating views once the activity is finishing.
				if(isFinishing()){return;}
				// The concrete task is read back to get the recommended books and tags, which
				// arrive alongside the hot keywords.
				HttpGetHotSearchList requestTask = (HttpGetHotSearchList) task;
				ModelSearchChannel channel = new ModelSearchChannel();
				channel.setTitle("热门搜索");
				channel.setKeys(keyWord);
				// The channel order becomes history, hot searches, popular books, tags; this runs
				// once per startRequest call, which only initOver makes.
				channels.add(channel);

				ModelSearchChannel channelRem = new ModelSearchChannel();
				channelRem.setTitle("人气好书");
				channelRem.setKeys(requestTask.getRecommends());
				channels.add(channelRem);

				ModelSearchChannel channelTag = new ModelSearchChannel();
				channelTag.setTitle("热门标签");
				channelTag.setKeys(requestTask.getTags());
				channelTag.setLabel(true);
				channels.add(channelTag);

				adapter.notifyDataSetChanged();
			}

			// On failure nothing is added, so only the history channel is shown.
			@Override
			public void responseException(Exception e, Object userState) {

			}

			@Override
			public void responseFailed(ModelHttpFailed result, Object userState) {

			}
		});
	}
}
