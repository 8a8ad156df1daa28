/*
 * Shows the topics of one circle, passed in as a serialized ModelCircle under CIRCLE, on three
 * swipeable pages: latest, hot, and the user's own topics. Each page has its own pull-to-refresh
 * list, backing list, adapter, page counter and in-flight flag. A header pull reloads from page
 * zero, and the list footer loads the next page. The first page is loaded in initOver, and the
 * other pages load the first time they are selected while still empty. Child screens return
 * results that either refresh the own-topics page after publishing or drop a topic from the
 * visible page.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterFriendTopicList;
import com.soltenor.ytnovel.adapter.AdapterTopicList;
import com.soltenor.ytnovel.asynctask.HttpApplyJoinCircle;
import com.soltenor.ytnovel.asynctask.HttpGetCircleAllTopicList;
import com.soltenor.ytnovel.asynctask.HttpGetCircleTopicList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelTopic;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

//圈子动态(部落)
public class ActivityCircleTopicList extends ActivityFrame{
	/**
	 * Intent extra key for the ModelCircle read in initValues; the other screens started from here
	 * receive it under the same literal "circle".
	 */
	public static final String CIRCLE = "circle";
	
	/**
	 * Circle whose topics are shown; it is set once from the intent and passed to every adapter
	 * and child screen.
	 */
	private ModelCircle mCircle;
	
	/**
	 * Tab labels: tvFriend selects page 0 (latest), tvAll selects page 1 (hot) and tvMine selects
	 * page 2 (own topics), as the click listeners and setTextColor show.
	 */
	private TextView tvAll, tvFriend, tvMine;
	/**
	 * Underline bar one third of the screen wide, moved horizontally in onPageScrolled to follow
	 * the pager.
	 */
	private ImageView ivIndicator;
	private ImageView ivMore, ivDetail;
	private ImageView ivPublish;				//发表
	/**
	 * Back-to-top buttons, one per page in pager order: ivTop1 for latest, ivTop2 for hot, ivTop3
	 * for own topics.
	 */
	private ImageView ivTop1, ivTop2, ivTop3;
	
	private ViewPager vpPager;
	/**
	 * Page views in the order they are added in initViews; that order fixes which index means
	 * latest, hot and own topics.
	 */
	private List<View> views;
	private ViewPagerUtil viewPagerUtil;					//初始化viewpager，易于使用
	/**
	 * Index of the selected pager page (0 to 2), read by setTextColor and by onActivityResult to
	 * pick the list a returned topic is removed from.
	 */
	private int curPage;
	
	//我的----------------------------------------
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Own-topics page (index 2), loaded by startRequest with HttpGetCircleTopicList.
	 */
	private LoadMoreListView mListView;
	private List<ModelTopic> mTopics;
	private AdapterTopicList mTopicAdapter;
	/**
	 * Zero-based page number sent with the next own-topics request; reset to 0 by a header refresh
	 * and incremented after each successful response.
	 */
	private int mIndex;
	
	/**
	 * True while an own-topics request is running; both startRequest and the refresh listener
	 * check it so only one request runs at a time.
	 */
	private boolean isRequesting;
	
	//最新----------------------------------------
	private PullToRefreshView mNewPullToRefreshView;
	/**
	 * Latest page (index 0), loaded by startNewTopicsRequest, which calls
	 * HttpGetCircleAllTopicList with type 0.
	 */
	private LoadMoreListView mNewListView;
	private List<ModelTopic> mNewTopics;
	private AdapterFriendTopicList mNewTopicAdapter;
	/**
	 * Page counter for the latest list; when it is above zero, the id of the last loaded topic is
	 * sent as well.
	 */
	private int mNewIndex;
	private boolean isNewRequesting;
	
	//热门--------------------------------------------
	private PullToRefreshView mHotPullToRefreshView;
	/**
	 * Hot page (index 1), loaded by startHotTopicsRequest, which calls HttpGetCircleAllTopicList
	 * with type 1.
	 */
	private LoadMoreListView mHotListView;
	private List<ModelTopic> mHotTopics;
	private AdapterFriendTopicList mHotTopicAdapter;
	private int mHotIndex;
	private boolean isHotRequesting;
	
	//申请加入
	private HttpApplyJoinCircle mHttpApplyJoinCircle;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_circle_topic_list);
	}
	
	@Override
	protected void initValues() {
		// The circle must be present in the intent; later code calls methods on mCircle without a
		// null check.
		mCircle = (ModelCircle) getIntent().getSerializableExtra(CIRCLE);
		
		// Filled in initViews, so initValues has to run before initViews.
		views = new ArrayList<>();
		
		mNewTopics = new ArrayList<>();
		mNewTopicAdapter = new AdapterFriendTopicList(mNewTopics, mActivityFrame);
		mNewTopicAdapter.setCircle(mCircle);
		
		mHotTopics = new ArrayList<>();
		mHotTopicAdapter = new AdapterFriendTopicList(mHotTopics, mActivityFrame);
		mHotTopicAdapter.setCircle(mCircle);
		
		mTopics = new ArrayList<ModelTopic>();
		mTopicAdapter = new AdapterTopicList(mTopics, mActivityFrame);
		mTopicAdapter.setCircle(mCircle);
	}

	@Override
	protected void initViews() {
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		tvMine = (TextView) findViewById(R.id.tvMine);
		tvFriend = (TextView) findViewById(R.id.tvFriend);
		tvAll = (TextView) findViewById(R.id.tvAll);
		ivIndicator = (ImageView) findViewById(R.id.ivIndicator);
		ivMore = (ImageView) findViewById(R.id.ivMore);
		ivDetail = (ImageView) findViewById(R.id.ivDetail);
		ivPublish = (ImageView) findViewById(R.id.ivPublish);	
		
		//最新-------------------------------
		View view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
		// Each page inflates the same layout, so its controls are found through the inflated view
		// rather than the activity.
		views.add(view);
		ivTop1 = (ImageView) view.findViewById(R.id.ivTop);
		mNewListView = (LoadMoreListView) view.findViewById(R.id.listView);
		mNewPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pullRefreshView);
		// Only pull-down refresh is enabled on the container; loading more comes from the list's
		// own footer through doLoadData.
		mNewPullToRefreshView.setNeedPullDownUpdate(true);
		mNewPullToRefreshView.setNeedPullHighLoadMore(false);
		
		//热门---------------------------------
		view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
		views.add(view);
		ivTop2 = (ImageView) view.findViewById(R.id.ivTop);
		mHotListView = (LoadMoreListView) view.findViewById(R.id.listView);
		mHotPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pullRefreshView);
		mHotPullToRefreshView.setNeedPullDownUpdate(true);
		mHotPullToRefreshView.setNeedPullHighLoadMore(false);
		
		//我的-------------------------------
		view = LayoutInflater.from(this).inflate(R.layout.yt_page_my_topic_list, null);
		views.add(view);
		ivTop3 = (ImageView) view.findViewById(R.id.ivTop);
		mListView = (LoadMoreListView) view.findViewById(R.id.listView);
		mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pullRefreshView);
		mPullToRefreshView.setNeedPullDownUpdate(true);
		mPullToRefreshView.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("圈内动态");
		mListView.getTvEmpty().setText("您还没有发布过动态\n点击底部发布按钮发布动态");
		mNewListView.getTvEmpty().setText("还没有动态");
		mHotListView.getTvEmpty().setText("还没有动态");
		
		setTextColor();
		ivPublish.setImageResource(BusinessUtil.getPublishTopicIcon());
		
		ivTop1.setImageResource(BusinessUtil.getBackTopIcon());
		ivTop2.setImageResource(BusinessUtil.getBackTopIcon());
		ivTop3.setImageResource(BusinessUtil.getBackTopIcon());
		
		//底部指示
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
		// One tab's width: for a 1080 px wide screen the indicator is 360 px wide.
		lp.width = MethodsUtil.getScreenWidth() / 3;
		ivIndicator.setLayoutParams(lp);
		ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
	}
	
	//设置字体颜色
	private void setTextColor(){
		// Highlights the tab of the current page and greys the other two; curPage 0 colours
		// tvFriend, 1 colours tvAll and 2 colours tvMine.
		if(curPage == 0){
			tvFriend.setTextColor(BusinessUtil.getSelectedColor());
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
		}else if(curPage == 1){
			tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvAll.setTextColor(BusinessUtil.getSelectedColor());
			tvMine.setTextColor(getResources().getColor(R.color.un_selected_color));
		}else if(curPage == 2){
			tvFriend.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvMine.setTextColor(BusinessUtil.getSelectedColor());
			tvAll.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
	}
 
	@Override
	protected void setListeners() {
		ivDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityDisplayCircleDetail.class);
				intent.putExtra("circle", mCircle);
				startActivity(intent);
			}
		});
		
		ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreOpDialog();
			}
		});
		
		//我的--------------------------------------
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on rows past the data, such as the load-more footer, give a position
				// outside the list and are ignored.
				if(position >= mTopics.size()){
					return;
				}
				ModelTopic modelTopic = mTopics.get(position);
				
				// Opens the reply screen with request code 274; if it returns OK with the same
				// topicPos, onActivityResult removes that row.
				Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
				intent.putExtra("topic", modelTopic);
				intent.putExtra("circle", mCircle);
				intent.putExtra("topicPos", position);
				startActivityForResult(intent, 274);
			}
		});
		
		mListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Shows the back-to-top button once the first visible row is at index 20 or
				// beyond, roughly one full page of 20 topics scrolled.
				if(firstVisibleItem >= 20){
					ivTop3.setVisibility(View.VISIBLE);
				}else{
					ivTop3.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void doLoadData() {
				// Footer load-more passes false, so the empty view shows a loading spinner and
				// mIndex is kept, which makes the request fetch the next page.
				startRequest(false);
			}
		});
		
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Skipping while a request runs matters: resetting mIndex to 0 during a load-more
				// would make that response clear the list.
				if(isRequesting){
					return;
				}
				// Page 0 makes the success handler clear the list before adding the fresh results.
				mIndex = 0;
				startRequest(true);
			}
		});
		
		mNewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= mNewTopics.size()){
					return;
				}
				ModelTopic modelTopic = mNewTopics.get(position);
				
				Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
				intent.putExtra("circle", mCircle);
				intent.putExtra("topic", modelTopic);
				intent.putExtra("topicPos", position);
				startActivityForResult(intent, 274);
			}
		});
		
		mNewListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem >= 20){
					ivTop1.setVisibility(View.VISIBLE);
				}else{
					ivTop1.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void doLoadData() {
				startNewTopicsRequest(false);
			}
		});
		
		mNewPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if(isNewRequesting){
					return;
				}
				// Setting the counter to 0 also makes startNewTopicsRequest send topic id 0
				// instead of the last topic's id.
				mNewIndex = 0;				
				startNewTopicsRequest(true);
			}
		});
		
		//热门--------------------------------------------------------------------
		mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= mHotTopics.size()){
					return;
				}
				ModelTopic modelTopic = mHotTopics.get(position);
				
				Intent intent = new Intent(mActivityFrame, ActivityCircleReplyTopic.class);
				intent.putExtra("circle", mCircle);
				intent.putExtra("topic", modelTopic);
				intent.putExtra("topicPos", position);
				startActivityForResult(intent, 274);
			}
		});
		
		mHotListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem >= 20){
					ivTop2.setVisibility(View.VISIBLE);
				}else{
					ivTop2.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void doLoadData() {
				startHotTopicsRequest(false);
			}
		});
		
		mHotPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if(isHotRequesting){
					return;
				}
				mHotIndex = 0;
				startHotTopicsRequest(true);
			}
		});
		
		//viewpager------------------------------------------------------------------
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Records the page before recolouring the tabs, since setTextColor reads curPage.
				curPage = position;
				setTextColor();
				
				if(position == 0){					
					//没有就请求
					if(mNewTopics.size() == 0){
						// Simulating the pull goes through the header refresh listener, which
						// resets the counter and is skipped if a request is already running.
						mNewPullToRefreshView.simulatePullDown();
					}
				}else if(position == 1){
					if(mHotTopics.size() == 0){
						mHotPullToRefreshView.simulatePullDown();
					}
				}else if(position == 2){
					//没有就请求
					if(mTopics.size() == 0){
						mPullToRefreshView.simulatePullDown();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the indicator by one third of the scroll: with a 1080 px screen, position
				// 1 and 540 px of offset, x = 1080*1/3 + 540/3 = 540.
				int leftMargin = (MethodsUtil.getScreenWidth(mActivityFrame) * (position) / 3) +
						positionOffsetPixels / 3;
				ivIndicator.setX(leftMargin);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) { }
		});
		
		tvMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
		
		tvFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		
		tvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		
		//发布
		ivPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When this check returns true, publishing stops here.
				if(BusinessUtil.checkNBPhone(mActivityFrame)){
					return;
				}
				//是否可以发布动态
				if(mCircle.getOpenPublish() == 0){
					// With publishing restricted to members (openPublish 0), membership is checked
					// against the ids in GlobalManager, which are strings, so the numeric circle
					// id is turned into a string first.
					List<String> circleIds = GlobalManager.getInstance().getMyCircleIds();
					// Non-members, or users with no known circle list, are offered a join request
					// instead of reaching the publish screen.
					if(circleIds == null || !circleIds.contains(mCircle.getId() + "")){
						DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "此圈子设置为只有圈内成员才可以发布动态,你需要申请加入吗?",
								"申请加入", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startApplyJoinRequest();
									}
								}, "取 消", null, true);
						return;
					}
				}
				
				Intent intent = new Intent(mActivityFrame, ActivityCirclePublishTopic.class);
				intent.putExtra("circle", mCircle);
				// A successful publish comes back through onActivityResult with
				// REQUEST_CODE_PUBLISH_TOPIC.
				startActivityForResult(intent, REQUEST_CODE_PUBLISH_TOPIC);
			}
		});
		
		ivTop1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewListView.setSelection(0);
			}
		});
		
		ivTop2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHotListView.setSelection(0);
			}
		});
		
		ivTop3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setSelection(0);
			}
		});
	}

	@Override
	protected void setAdapters() {
		// Adapters are attached after setListeners, but the first request only starts in initOver.
		mListView.setAdapter(mTopicAdapter);
		mNewListView.setAdapter(mNewTopicAdapter);
		mHotListView.setAdapter(mHotTopicAdapter);
	}

	@Override
	protected void initOver() {
		// Only the latest page loads on open; the other pages wait for onPageSelected.
		mNewPullToRefreshView.simulatePullDown();
	}
	
	/*
	 * 刷新列表
	 */
	private void startRequest(boolean needSetListView){
		// Guards against overlapping requests; the flag is cleared in each of the success, failure
		// and exception callbacks.
		if(isRequesting){
			return;
		}
		isRequesting = true;
		// True for header refreshes, which show their own progress, so the empty view is hidden;
		// false for footer loads, which put a spinner in the empty view.
		if(needSetListView){
			mListView.setEmptyViewNone();
		}else{
			mListView.setEmptyViewPbLoading();
		}
		
		// Requests page mIndex with 20 topics per page for this circle.
		HttpGetCircleTopicList.runTask(mIndex, 20, mCircle.getId(),
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
			
			@Override
			public void responseSuccess(List<ModelTopic> response) { }
			
			@Override
			public void responseSuccess(List<ModelTopic> response, HttpRequestBaseTask<List<ModelTopic>> httpRequestBaseTask) {
				mListView.setVisibility(View.VISIBLE);
				
				// A full page of 20 means there may be more, so the load-more footer stays; a
				// shorter page removes it. A total that is an exact multiple of 20 leaves the
				// footer once more, and the next load then returns a short page and removes it.
				if(response.size() >= 20){
					mListView.addFooterLoadMore();
				}else{
					mListView.removeFooterLoadMore();
				}
				
				// mIndex 0 means a refresh, so old rows are replaced; otherwise the new page is
				// appended.
				if(mIndex == 0){
					mTopics.clear();					
				}
				mTopics.addAll(response);
				
				mTopicAdapter.notifyDataSetChanged();
				// The counter only advances on success, so a failed load-more retries the same
				// page.
				mIndex++;
				
				mListView.setEmptyViewEmpty();
				mPullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}
			
			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object obj) {
				// On failure the list keeps its rows and offers a retry in its footer and empty
				// view.
				mListView.showRefresh();
				mListView.setEmptyViewRefresh();
				mPullToRefreshView.onHeaderRefreshComplete();
				
				isRequesting = false;
			}

			@Override
			public void responseException(Exception exception, Object obj) {
				mListView.showRefresh();
				mListView.setEmptyViewRefresh();
				mPullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}
		});
	}
	
	private void startNewTopicsRequest(boolean needSetListView){
		if(isNewRequesting){
			return;
		}
		isNewRequesting = true;
		if(needSetListView){
			mNewListView.setEmptyViewNone();
		}else{
			mNewListView.setEmptyViewPbLoading();
		}
		
		// The last topic's id is used as a cursor only when appending; a refresh (counter 0) or an
		// empty list sends 0.
		int topicId = 0;
		if(mNewTopics.size() > 0 && mNewIndex > 0){
			topicId = mNewTopics.get(mNewTopics.size() - 1).getId();
		}
		// Arguments: circle id, page counter, page size 20, cursor topic id, and type 0 for the
		// latest list.
		HttpGetCircleAllTopicList.runTask(mCircle.getId(), mNewIndex,
				20, topicId, 0,
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {
			
			@Override
			public void responseSuccess(List<ModelTopic> response) { }
			
			@Override
			public void responseSuccess(List<ModelTopic> response, HttpRequestBaseTask<List<ModelTopic>> httpRequestBaseTask) {
				if(response.size() >= 20){
					mNewListView.addFooterLoadMore();
				}else{
					mNewListView.removeFooterLoadMore();
				}
				
				if(mNewIndex == 0){
					mNewTopics.clear();
				}
				mNewTopics.addAll(response);
				
				// The task object carries extra book data besides the topic list; the adapter's
				// books are replaced only when that list is non-empty, so an empty or missing list
				// keeps the previous books.
				HttpGetCircleAllTopicList request = (HttpGetCircleAllTopicList) httpRequestBaseTask;
				if(request.getBooks() != null && request.getBooks().size() > 0){
					mNewTopicAdapter.setBooks(request.getBooks());
				}
				
				mNewTopicAdapter.notifyDataSetChanged();
				mNewIndex++;
				
				mNewListView.setEmptyViewEmpty();
				mNewPullToRefreshView.onHeaderRefreshComplete();
				isNewRequesting = false;
			}
			
			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object obj) {
				mNewListView.showRefresh();
				mNewListView.setEmptyViewRefresh();
				mNewPullToRefreshView.onHeaderRefreshComplete();				
				isNewRequesting = false;
			}
			
			@Override
			public void responseException(Exception exception, Object obj) {
				mNewListView.showRefresh();
				mNewListView.setEmptyViewRefresh();
				mNewPullToRefreshView.onHeaderRefreshComplete();
				isNewRequesting = false;
			}
		});
	}
	
	private void startHotTopicsRequest(boolean needSetListView){
		if(isHotRequesting){
			return;
		}
		isHotRequesting = true;
		if(needSetListView){
			mHotListView.setEmptyViewNone();
		}else{
			mHotListView.setEmptyViewPbLoading();
		}
		
		int topicId = 0;
		if(mHotTopics.size() > 0 && mHotIndex > 0){
			topicId = mHotTopics.get(mHotTopics.size() - 1).getId();
		}
		// Same request as the latest list, but with type 1 for the hot list.
		HttpGetCircleAllTopicList.runTask(mCircle.getId(), mHotIndex,
				20, topicId, 1,
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelTopic>>() {

					@Override
					public void responseSuccess(List<ModelTopic> response) { }
					
					@Override
					public void responseSuccess(List<ModelTopic> response, HttpRequestBaseTask<List<ModelTopic>> httpRequestBaseTask) {
						if(response.size() >= 20){
							mHotListView.addFooterLoadMore();
						}else{
							mHotListView.removeFooterLoadMore();
						}
						
						if(mHotIndex == 0){
							mHotTopics.clear();
						}
						mHotTopics.addAll(response);
						
						HttpGetCircleAllTopicList request = (HttpGetCircleAllTopicList) httpRequestBaseTask;
						if(request.getBooks() != null && request.getBooks().size() > 0){
							mHotTopicAdapter.setBooks(request.getBooks());
						}
						
						mHotTopicAdapter.notifyDataSetChanged();
						mHotIndex++;
						
						mHotListView.setEmptyViewEmpty();
						mHotPullToRefreshView.onHeaderRefreshComplete();
						isHotRequesting = false;
					}
					
					@Override
					public void responseFailed(ModelHttpFailed httpFailed, Object obj) {
						mHotListView.showRefresh();
						mHotListView.setEmptyViewRefresh();
						mHotPullToRefreshView.onHeaderRefreshComplete();
						isHotRequesting = false;
					}
					
					@Override
					public void responseException(Exception exception, Object obj) {
						mHotListView.showRefresh();
						mHotListView.setEmptyViewRefresh();
						mHotPullToRefreshView.onHeaderRefreshComplete();
						isHotRequesting = false;
					}
				});
	}
	
	/**
	 * Request code for the publish screen; the reply screen uses the literal 274.
	 */
	public static final int REQUEST_CODE_PUBLISH_TOPIC = 4369;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a publish, switches to the own-topics page, scrolls it to the top, and forces a
		// refresh after 100 ms on mHandler.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_PUBLISH_TOPIC){
			tvMine.performClick();
			mListView.setSelection(0);
			// If selecting the page already started a refresh because the list was empty, this
			// second pull is dropped by the isRequesting check in the header listener.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.simulatePullDown();
				}
			}, 100);
		}else if(resultCode == RESULT_OK && requestCode == 274 && data != null){
			//从主题回复界面退过来
			int topicPos = data.getIntExtra("topicPos", -1);
			
			// The topic is removed from whichever page is current when the result arrives; an
			// index outside that list, including the -1 default, changes nothing.
			if(curPage == 0){				
				if(topicPos >= 0 && topicPos < mNewTopics.size()){
					mNewTopics.remove(topicPos);
					mNewTopicAdapter.notifyDataSetChanged();
				}
			}else if(curPage == 1){				
				if(topicPos >= 0 && topicPos < mHotTopics.size()){
					mHotTopics.remove(topicPos);
					mHotTopicAdapter.notifyDataSetChanged();
				}
			}else if(curPage == 2){				
				if(topicPos >= 0 && topicPos < mTopics.size()){
					mTopics.remove(topicPos);
					mTopicAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Sends a join request for mCircle while a cancellable progress dialog is shown; cancelling
	 * clears mHttpApplyJoinCircle so the late callbacks below find no match and do nothing.
	 */
	private void startApplyJoinRequest(){
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpApplyJoinCircle = null;
			}
		});
		
		// The returned task is stored so that each callback can check that it still answers the
		// latest request.
		mHttpApplyJoinCircle = HttpApplyJoinCircle.runTask(mCircle.getId(), mCircle.getName(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String response) { }
			
			@Override
			public void responseSuccess(String response, HttpRequestBaseTask<String> httpRequestBaseTask) {
				// The result is shown only if the activity is still open and this task was not
				// cancelled or replaced.
				if(!isFinishing() && mHttpApplyJoinCircle == httpRequestBaseTask){
					dismissProgressDialog();
					
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", response + "", "知道了", null, true);
				}
			}
			
			@Override
			public void responseFailed(ModelHttpFailed httpFailed, Object obj) {
				// Failure callbacks identify their task through obj; failures with a null or empty
				// message close the progress dialog without showing anything.
				if(!isFinishing() && obj == mHttpApplyJoinCircle){
					dismissProgressDialog();
					
					if(httpFailed != null && httpFailed.getValue() != null){
						if(httpFailed.getValue().length() > 0){
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", httpFailed.getValue(), "知道了", null, true);
						}
					}
				}
			}
			
			@Override
			public void responseException(Exception exception, Object obj) {
				if(!isFinishing() && obj == mHttpApplyJoinCircle){
					dismissProgressDialog();
					
					if(exception != null){
						// Only the exception's class is put into the message shown to the user.
						String tip = "申请失败," + exception.getClass();
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", tip, "知道了", null, true);
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//圈子被冻结
		if(GlobalManager.getInstance().isCircleFreezed()){
			// Leaves this screen when GlobalManager reports the circle as frozen, checked on every
			// resume including the first.
			finish();
		}
	}
	
	/**
	 * For a circle manager, tapping the head of anyone but the circle creator opens the member
	 * action dialog; in every other case the user's profile is requested.
	 */
	public void onUserHeadClicked(ModelTopic modelTopic){
		if(mCircle.getIsManager() == 1 && mCircle.getCreatorUserId() != modelTopic.getUserId()){
			BusinessUtil.showCircleUserHeadClickOpDialog(mActivityFrame,
					modelTopic.getUserId(), modelTopic.getUserName(), mCircle.getId(), mCircle.getName());
		}else{
			BusinessUtil.requestPlayerInfo(mActivityFrame, modelTopic.getUserId());
		}
	}
	
	/**
	 * Shows a small menu under the more button with favourites, followed topics, user search and a
	 * style switch; each entry except the style switch closes the dialog itself.
	 */
	private void showMoreOpDialog(){
		//弹出对话框
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_4);
		View contentView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_sns_view_dialog_more_op, null);
		contentView.setBackgroundResource(BusinessUtil.getPopMenuBg());
	    // The content size wraps its items; the absolute position is set further down through the
	    // window attributes.
	    dialog.addContentView(contentView, new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
	    		WindowManager.LayoutParams.WRAP_CONTENT)); 
	    //获取布局控件
	    TextView tvFavorite = (TextView) contentView.findViewById(R.id.tvFavorite);
	    TextView tvAttend = (TextView) contentView.findViewById(R.id.tvAttend);
	    TextView tvSearchUser = (TextView) contentView.findViewById(R.id.tvSearchUser);
	    TextView tvChangeStyle = (TextView) contentView.findViewById(R.id.tvChangeStyle);
	    
	    //设置监听
	    tvFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityCircleFavoriteTopicList.class);
				intent.putExtra("circle", mCircle);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	    
	    tvAttend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityCircleAttendTopicList.class);
				intent.putExtra("circle", mCircle);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	    
	    tvSearchUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivitySearchPlayerForVite.class);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
	    
	    tvChangeStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores topic style 0, closes this screen, and asks the activity under it, if
				// still alive, to open the circle in that style.
				BusinessUtil.setTopicStyle(0);
				
				Activity activity = BusinessUtil.getSecondTopActivity();
				finish();
				//切换回去
				if(activity != null && !activity.isFinishing()){
					BusinessUtil.changeCircleTopicStyle(activity, mCircle);
				}
			}
		});
	    
	    //计算位置
	    int[] location = new int[2];
		// Places the menu just below the more button: location[1] is the button's top on screen,
		// the button height is added, the status bar height is taken off, and 8 dp of gap is
		// added.
		ivMore.getLocationOnScreen(location);
	    dialog.getWindow().getAttributes().gravity = Gravity.LEFT | Gravity.TOP;
	    // For example, with the top at 100 px, height 96 px, status bar 48 px and density 2: y =
	    // 100 + 96 - 48 + 16 = 164.
	    int y = (int) (location[1] + ivMore.getHeight() - MethodsUtil.getStatusBarHeight(mActivityFrame)
	    		+ 8 * MethodsUtil.getScreenDensity());
	    dialog.getWindow().getAttributes().y = y;
	    // Left edge 122 dp from the right of the screen: for 1080 px and density 2, x = 1080 - 244
	    // = 836.
	    int x = (int) ( MethodsUtil.getScreenWidth() - 122 * MethodsUtil.getScreenDensity());
	    dialog.getWindow().getAttributes().x = x;
	    
	    //显示对话框
		dialog.setCanceledOnTouchOutside(true);
	    // Touching outside the menu cancels it, set just above, so no entry has to be chosen.
	    dialog.show();
	}
}
