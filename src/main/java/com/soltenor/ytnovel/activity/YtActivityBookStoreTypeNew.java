/*
 * Runs a five-page store screen in a ViewPager: categories, lite novels, a "hot" BL list, subjects
 * and audio recommendations. Each page loads its data the first time it is selected with an empty
 * list. Each paged list has its own in-flight flag and page index, and the request callbacks fill
 * the shared list and notify its adapter. The audio page has a header carousel that advances every
 * 5 seconds through mHandler. The overrides must run in the order initValues, initViews,
 * setListeners, setAdapters, initOver, because each one uses fields that an earlier one creates.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookSubjectList;
import com.soltenor.ytnovel.adapter.YtAdapterBookTypeList;
import com.soltenor.ytnovel.asynctask.HttpAddAppEventTask;
import com.soltenor.ytnovel.asynctask.HttpGetBookTypeListStore;
import com.soltenor.ytnovel.asynctask.HttpGetNovelSubjectList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookDetail;
import com.soltenor.ytnovel.audios.AdapterAudioRecommendChannelList;
import com.soltenor.ytnovel.audios.http.HttpGetHomeRecommendAudioNovels;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioPaoMaDeng;
import com.soltenor.ytnovel.audios.model.ModelAudioRecommendChannel;
import com.soltenor.ytnovel.booklist.ActivityBLDetail;
import com.soltenor.ytnovel.booklist.AdapterBLList;
import com.soltenor.ytnovel.booklist.HttpGetBLList;
import com.soltenor.ytnovel.booklist.ModelBL;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.soltenor.ytnovel.control.MyViewPager;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.control.PullToRefreshView.OnHeaderRefreshListener;
import com.soltenor.ytnovel.liteNovel.ActivityLiteNovelDetail;
import com.soltenor.ytnovel.liteNovel.AdapterLiteNovels;
import com.soltenor.ytnovel.liteNovel.HttpGetLiteNovels;
import com.soltenor.ytnovel.liteNovel.ModelLiteNovel;
import com.soltenor.ytnovel.manager.RecommendSearchKeyManager;
import com.soltenor.ytnovel.model.ModelBookSubject;
import com.soltenor.ytnovel.model.ModelBookType;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class YtActivityBookStoreTypeNew extends ActivityFrame implements OnTouchListener{
	/**
	 * Points at the instance that most recently ran initValues, until that instance is destroyed.
	 */
	public static YtActivityBookStoreTypeNew mInstance;

	/**
	 * Outer pager. Its page indices 0 to 4 follow the order in which initViews adds pages to
	 * views, and the tab buttons and onPageSelected use the same numbers.
	 */
	private ViewPager vpPager;
	private List<View> views;
	private YtAdapterBookTypeList adapterCate;
	private List<ModelBookType> mCates;
	private ImageView ivSearch;
	private Button btnType;
	/**
	 * Index of the selected outer page, set in onPageSelected. setTextColor reads it, and so does
	 * the recommend list's load-more, which only loads while page 4 is showing.
	 */
	private int curPage;
	private LoadMoreListView listViewCate;
	private ViewPagerUtil viewPagerUtil;
	/**
	 * Makes requestCates a no-op while a category request is running. Every callback clears it, so
	 * a failure can be retried.
	 */
	private boolean isCateRequesting;
	private Button btnLiteNovel, btnBL, btnSubject, btnAudio;

	private AdapterBLList mAdapterBLHot;
	private List<ModelBL> mBLHot;
	private boolean isRequestingBLHot;
	/**
	 * Next BL page to request. 0 means the next success replaces mBLHot instead of appending to
	 * it.
	 */
	private int mIndexBLHot;
	/**
	 * Raised by one for each BL request. Each callback compares it with the id it captured, so the
	 * results of an older request are dropped once a newer request has started.
	 */
	private int mBLHotRequestId;
	private PullToRefreshView mPullToRefreshViewBLHot;
	private LoadMoreListView mListViewBLHot;
	private ImageView ivTopBL;


	private YtAdapterBookSubjectList bookSubjectAdapter;
	private List<ModelBookSubject> mBookSubject;
	private LoadMoreListView listViewSubject;
	private boolean isSubjectRequesting;
	/**
	 * Next subject page. Nothing resets it, so the subject list only ever grows.
	 */
	private int indexSubject;

	private LoadMoreListView mRecommendListView;
	private List<ModelAudioRecommendChannel> mBooksRecommend;
	private AdapterAudioRecommendChannelList mRecommendAdapter;
	private boolean isRecommendRequesting;
	/**
	 * Next recommend page. 0 means the next success replaces mBooksRecommend.
	 */
	private int mRecommendPageIndex;
	/**
	 * The most recently started recommend task. Callbacks whose responder or caller is a different
	 * task are ignored.
	 */
	private HttpGetHomeRecommendAudioNovels mHttpGetHomeRecommendAudioNovels;

	private LoadMoreListView mLiteNovelListView;
	private AdapterLiteNovels mLiteNovelAdapter;
	private List<ModelLiteNovel> mLiteNovels;
	/**
	 * Next lite-novel page. 0 means the next success replaces mLiteNovels.
	 */
	private int mLiteNovelIndex;
	private PullToRefreshView mLiteNovelPullToRefreshView;
	private boolean isLiteNovelRequesting;

	/**
	 * Header of the recommend list, holding the carousel pager and its dots. It is removed when
	 * the server sends an empty carousel list and added back when items return.
	 */
	private View headerRecommend;
	private MyViewPager vpPaoMaDengPager;
	private List<View> mPaoMaDengViews;
	/**
	 * Index of the carousel page being shown. The auto-advance runnable, the dots and single-tap
	 * handling all read it.
	 */
	private int curPaoMaDengPageIndex = 0;
	private ViewPagerUtil pagerPaoMaDengUtil;
	private LinearLayout llDot;
	private List<ModelAudioPaoMaDeng> mPaoMaDengList;
	private Runnable mAdRunnable;
	/**
	 * Carousel image height: the pager height minus 2 pixels.
	 */
	private int mPaoMaDengImageHeight;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_book_store_type_new);
	}

	@Override
	protected void initValues() {
		// The static reference is cleared in onDestroy only if it still points at this instance.
		mInstance = this;
		views = new ArrayList<View>();
		mCates = new ArrayList<ModelBookType>();
		// Each adapter is built around its list object, and the callbacks change these lists in
		// place before notifying. The list fields must therefore never be reassigned.
		adapterCate = new YtAdapterBookTypeList(mCates, mActivityFrame);
		mLiteNovels = new ArrayList<>();
		mLiteNovelAdapter = new AdapterLiteNovels(mLiteNovels, mActivityFrame);

		mBLHot = new ArrayList<>();
		mAdapterBLHot = new AdapterBLList(mBLHot, mActivityFrame);

		mBookSubject = new ArrayList<ModelBookSubject>();
		bookSubjectAdapter = new YtAdapterBookSubjectList(mBookSubject, mActivityFrame);

		mBooksRecommend = new ArrayList<>();
		mRecommendAdapter = new AdapterAudioRecommendChannelList(mBooksRecommend, mActivityFrame);

		mPaoMaDengViews = new ArrayList<>();
		mPaoMaDengList = new ArrayList<>();

		// Moves the carousel one page forward and wraps back to 0 after the last page. With 3
		// pages, index 2 goes to 0 and index 0 goes to 1. The runnable does not post itself again;
		// the next tick is scheduled from onPageSelected in setPaoMaDengPagerUtil.
		mAdRunnable = new Runnable() {
			@Override
			public void run() {
        		int curIndex = curPaoMaDengPageIndex;
        		if(curPaoMaDengPageIndex >= mPaoMaDengViews.size() - 1){
        			curPaoMaDengPageIndex = 0;
        		}else{
        			curPaoMaDengPageIndex++;
        		}
        		// Both branches move the pager to the index that was just updated.
        		if(curIndex >= mPaoMaDengViews.size() - 1){
        			pagerPaoMaDengUtil.getViewPager().setCurrentItem(curPaoMaDengPageIndex);
        		}else{
        			pagerPaoMaDengUtil.getViewPager().setCurrentItem(curPaoMaDengPageIndex);
        		}
			}
		};
	}

	@Override
	protected void initViews() {
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		btnType = (Button) findViewById(R.id.btnType);
		btnLiteNovel = (Button) findViewById(R.id.btnLiteNovel);
		btnBL = (Button) findViewById(R.id.btnBL);
		btnSubject = (Button) findViewById(R.id.btnSubject);
		btnAudio = (Button) findViewById(R.id.btnAudio);
		//类别
		View viewCate = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_book_store_type, null);
		// Page order sets the outer pager indices: 0 categories, 1 lite novels, 2 BL, 3 subjects,
		// 4 audio recommendations.
		views.add(viewCate);
		listViewCate = (LoadMoreListView) viewCate.findViewById(R.id.listView);
		//lite
		View viewLiteNovels = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_litenovel_page_litenovels, null);
		views.add(viewLiteNovels);
		mLiteNovelListView = (LoadMoreListView) viewLiteNovels.findViewById(R.id.listView);
		mLiteNovelPullToRefreshView = (PullToRefreshView) viewLiteNovels.findViewById(R.id.pullRefreshView);
		// Pull-down refresh is on and pull-up loading is off; further pages load through the
		// list's own load-more instead.
		mLiteNovelPullToRefreshView.setNeedPullDownUpdate(true);
    	mLiteNovelPullToRefreshView.setNeedPullHighLoadMore(false);
		//BL
		View viewBL = LayoutInflater.from(this).inflate(R.layout.yt_booklist_pager_bl_list, null);
		views.add(viewBL);
    	mListViewBLHot = (LoadMoreListView) viewBL.findViewById(R.id.listView);
    	mPullToRefreshViewBLHot = (PullToRefreshView) viewBL.findViewById(R.id.pullRefreshView);
    	mPullToRefreshViewBLHot.setNeedPullDownUpdate(true);
    	mPullToRefreshViewBLHot.setNeedPullHighLoadMore(false);
    	ivTopBL = (ImageView) viewBL.findViewById(R.id.ivTop);
		View viewSubject = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_book_store, null);
		views.add(viewSubject);
		listViewSubject = (LoadMoreListView) viewSubject.findViewById(R.id.listView);
		//听书推荐
		View viewRecommend = LayoutInflater.from(this).inflate(R.layout.yt_page_book_store_new, null);
		viewRecommend.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
		mRecommendListView = (LoadMoreListView) viewRecommend.findViewById(R.id.listView);
		views.add(viewRecommend);
		headerRecommend = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_end_novels_recommend_header, null);
		// The header is added here, before setAdapters attaches the adapter.
		mRecommendListView.addHeaderView(headerRecommend);
    	vpPaoMaDengPager = (MyViewPager) headerRecommend.findViewById(R.id.vpPager);
    	ViewGroup.LayoutParams layoutParamsVP = vpPaoMaDengPager.getLayoutParams();
    	// The carousel height is 24/72 of the screen width. For example, 1080 pixels gives 360, so
    	// the images are 358 high.
    	layoutParamsVP.height = MethodsUtil.getScreenWidth() * 24 / 72;
    	mPaoMaDengImageHeight = layoutParamsVP.height - 2;
    	vpPaoMaDengPager.setLayoutParams(layoutParamsVP);
    	llDot = (LinearLayout) headerRecommend.findViewById(R.id.llDot);
	}

	@Override
	protected void setValuesForViews() {
		// curPage is still 0 here, so the category tab starts enlarged.
		setTextColor();
	}

	@Override
	protected void setListeners() {
		listViewCate.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void doLoadData() {
				// requestCates reloads the whole category list; it does not fetch another page.
				requestCates();
			}
		});
		ivSearch.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Starts the recommended-search-key request before the search screen opens.
				RecommendSearchKeyManager.getInstance().startRequest();
				startActivity(new Intent(mActivityFrame, ActivitySearchMain.class));
			}
		});

		
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Each page starts its first load only when its list is empty, so returning to a
				// page that already has data does not reload it.
				curPage = arg0;
				
				setTextColor();
				if(arg0 == 0){
					if(mCates.size() == 0){
						requestCates();
					}
				}else if(arg0==1){
					if(mLiteNovels.size()==0){
						// The lite-novel page loads by simulating a pull-down. The header refresh
						// listener set below then resets the index and makes the request.
						mLiteNovelPullToRefreshView.simulatePullDown();
					}
				}else if(arg0==2){
					if(mBLHot.size()==0){
						mIndexBLHot = 0;
						startRequestHotBL();
					}
				}else if(arg0==3){
					// This event is sent on every selection of page 3, not only the first one.
					HttpAddAppEventTask.runTaskAlways("SwitchStoreSubject");
					if(mBookSubject.size() == 0){
						requestSubjects();
					}
				}
				// This is a separate if rather than another else-if branch, but it covers only
				// page 4, so the behaviour is the same.
				if(arg0==4 && mBooksRecommend.size()==0){
					mRecommendPageIndex = 0;
					requestRecommendBooks();
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		btnType.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		
		btnLiteNovel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		btnBL.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});		
		btnSubject.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(3);
			}
		});
		btnAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(4);
			}
		});
		
		mLiteNovelListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= mLiteNovels.size()){
					return;
				}
				ModelLiteNovel liteNovel = mLiteNovels.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityLiteNovelDetail.class);
				intent.putExtra("liteNovel", liteNovel);
				startActivity(intent);
			}
		});

		mLiteNovelListView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void doLoadData() {
				startRequestLiteNovels(false);
			}
		});

		mLiteNovelPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The index is reset only when no request is running. If a load-more is already in
				// flight, startRequestLiteNovels returns early, and that running request's
				// callback ends the refresh indicator.
				if(!isLiteNovelRequesting){
					mLiteNovelIndex = 0;
				}
				startRequestLiteNovels(true);
			}
		});
		
		//BL
		mPullToRefreshViewBLHot.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Clearing the flag lets a refresh start even while a load-more is running. The
				// request-id check in startRequestHotBL then discards the older request's results.
				mIndexBLHot = 0;
				isRequestingBLHot = false;
				startRequestHotBL();
			}
		});
		
		mListViewBLHot.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the list size belong to rows after the data, such as the
				// load-more footer, so they are ignored.
				if(position >= mBLHot.size()){
					return;
				}
				ModelBL bl = mBLHot.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
				intent.putExtra("bl", bl);
				intent.putExtra("blHome", true);
				startActivity(intent);
			}
		});
		mListViewBLHot.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The scroll-to-top button appears once the first visible row is at position 20 or
				// beyond.
				if(firstVisibleItem >= 20){
					ivTopBL.setVisibility(View.VISIBLE);
				}else{
					ivTopBL.setVisibility(View.GONE);
				}
			}

			@Override
			public void doLoadData() {
				startRequestHotBL();
			}
		});
		ivTopBL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListViewBLHot.setSelection(0);
			}
		});
		
		listViewSubject.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
			@Override
			public void doLoadData() {
				requestSubjects();
			}
		});
		
		listViewSubject.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Bounds check, so clicks on rows outside the data do nothing.
				if(position >= 0 && position < mBookSubject.size()){
					Intent intent = new Intent(mActivityFrame, YtActivityBookSubjectDetail.class);
					intent.putExtra("subject", mBookSubject.get(position));
					startActivity(intent);
				}
			}
		});
		mRecommendListView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
			@Override
			public void doLoadData() {
				// Loads more only while the audio page is selected.
				int currentItem = curPage;
				if(currentItem == 4){
					requestRecommendBooks();
				}
			}
		});


		vpPaoMaDengPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// The index is checked against the list size because a newer response can replace
				// the carousel list with a shorter one. Only items that carry a book open a detail
				// screen.
				if(curPaoMaDengPageIndex >= mPaoMaDengList.size()){
					return;
				}
				ModelAudioPaoMaDeng paoMaDeng = mPaoMaDengList.get(curPaoMaDengPageIndex);
				if(paoMaDeng.getBook() != null){
					ModelAudioBook book = paoMaDeng.getBook();
					Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
					intent.putExtra(ActivityAudioBookDetail.BOOK, book);
					startActivity(intent);
				}				
			}
		});

	}

	@Override
	protected void setAdapters() {
		// Each list view gets the adapter that wraps its matching list from initValues.
		listViewCate.setAdapter(adapterCate);
		mListViewBLHot.setAdapter(mAdapterBLHot);
		mLiteNovelListView.setAdapter(mLiteNovelAdapter);
		listViewSubject.setAdapter(bookSubjectAdapter);
		mRecommendListView.setAdapter(mRecommendAdapter);
	}

	@Override
	protected void initOver() {
		// Page 0 is the first page shown, so categories load here instead of in onPageSelected.
		requestCates();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced mInstance; this check keeps an older
		// instance's destroy from clearing it.
		if(mInstance == this){
			mInstance = null;
		}
		super.onDestroy();
	}

	public void requestCates(){
		if(isCateRequesting){
			return;
		}
		isCateRequesting = true;
		// Shows the loading state; each callback then replaces it with the empty or refresh state.
		listViewCate.setEmptyViewPbLoading();
		HttpGetBookTypeListStore.runTask(new OnHttpRequestListener<List<ModelBookType>>() {
			@Override
			public void responseSuccess(List<ModelBookType> object,
					HttpRequestBaseTask<List<ModelBookType>> responder) {
				mCates.clear();
				mCates.addAll(object);

				boolean isFemale = BusinessUtil.likeFemale();
				// With a female preference and at least two categories, the first two are swapped
				// and the rest keep their order. [A,B,C,D] becomes [B,A,C,D]. With a single
				// category, the order is left as received.
				if(object.size() >= 2 && isFemale){
					mCates.clear();
					mCates.add(object.get(1));
					mCates.add(object.get(0));

					for(int n=2; n<object.size(); n++){
						mCates.add(object.get(n));
					}
				}

				adapterCate.notifyDataSetChanged();
				listViewCate.setEmptyViewEmpty();
				isCateRequesting = false;
			}
			
			@Override
			public void responseSuccess(List<ModelBookType> object) {
			}

			@Override
			public void responseFailed(ModelHttpFailed v, Object caller) {
				// On failure the list keeps its current contents and shows a refresh option;
				// clearing the flag allows a retry.
				listViewCate.setEmptyViewRefresh();
				listViewCate.showRefresh();
				isCateRequesting = false;
			}
			
			@Override
			public void responseException(Exception e, Object caller) {
				listViewCate.setEmptyViewRefresh();
				listViewCate.showRefresh();
				isCateRequesting = false;
			}
		});
	}




	private void startRequestHotBL(){
		if(isRequestingBLHot){
			return;
		}
		isRequestingBLHot = true;
		// The id captured here identifies this request to its callbacks.
		final int requestId = ++mBLHotRequestId;
		mListViewBLHot.setEmptyViewPbLoading();
		// Requests pages of 10 "hot" items, starting at mIndexBLHot.
		HttpGetBLList.runTask(mIndexBLHot, 10, "hot", 0, new OnHttpRequestListener<List<ModelBL>>() {
			@Override
			public void responseSuccess(List<ModelBL> v,
										HttpRequestBaseTask<List<ModelBL>> responder) {
				if(requestId != mBLHotRequestId){
					return;
				}
				// A full page of 10 means more may follow, so the load-more footer stays. A page
				// of 7 removes it.
				if(v.size() >= 10){
					mListViewBLHot.addFooterLoadMore();
				}else{
					mListViewBLHot.removeFooterLoadMore();
				}
				if(mIndexBLHot == 0){
					mBLHot.clear();
				}
				mBLHot.addAll(v);
				mAdapterBLHot.notifyDataSetChanged();
				// The index advances only on success, so a retry after a failure asks for the same
				// page again.
				mIndexBLHot++;
				mListViewBLHot.setEmptyViewEmpty();
				mPullToRefreshViewBLHot.onHeaderRefreshComplete();
				isRequestingBLHot = false;
			}

			@Override
			public void responseSuccess(List<ModelBL> v) {
			}

			@Override
			public void responseFailed(ModelHttpFailed v, Object caller) {
				if(requestId != mBLHotRequestId){
					return;
				}
				mListViewBLHot.showRefresh();
				mListViewBLHot.setEmptyViewRefresh();
				mPullToRefreshViewBLHot.onHeaderRefreshComplete();
				isRequestingBLHot = false;
			}

			@Override
			public void responseException(Exception e, Object caller) {
				if(requestId != mBLHotRequestId){
					return;
				}
				mListViewBLHot.showRefresh();
				mListViewBLHot.setEmptyViewRefresh();
				mPullToRefreshViewBLHot.onHeaderRefreshComplete();
				isRequestingBLHot = false;
			}
		});
	}

	private void startRequestLiteNovels(final boolean isPullRefresh){
		if(isLiteNovelRequesting){
			return;
		}
		isLiteNovelRequesting = true;
		// A pull refresh already shows its own indicator, so the empty-view loader is shown only
		// for other loads.
		if(!isPullRefresh){
			mLiteNovelListView.setEmptyViewPbLoading();
		}
		// Pages of 20. Unlike the BL list there is no request id, so only the in-flight flag
		// prevents overlapping requests.
		HttpGetLiteNovels.runTask(mLiteNovelIndex, 20, new OnHttpRequestListener<List<ModelLiteNovel>>() {
			@Override
			public void responseSuccess(List<ModelLiteNovel> v,
										HttpRequestBaseTask<List<ModelLiteNovel>> responder) {
				// 20 or more items keeps the footer, and fewer removes it, which ends further
				// loading.
				if(v.size() >= 20){
					mLiteNovelListView.addFooterLoadMore();
				}else{
					mLiteNovelListView.removeFooterLoadMore();
				}
				// On page 0 the old items are cleared only after the new page arrives, so they
				// stay visible while the refresh runs.
				if(mLiteNovelIndex == 0){
					mLiteNovels.clear();
				}
				mLiteNovels.addAll(v);
				mLiteNovelAdapter.notifyDataSetChanged();
				mLiteNovelIndex++;
				mLiteNovelListView.setEmptyViewEmpty();
				mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
				isLiteNovelRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelLiteNovel> v) {
			}

			@Override
			public void responseFailed(ModelHttpFailed v, Object caller) {
				mLiteNovelListView.showRefresh();
				mLiteNovelListView.setEmptyViewRefresh();
				mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
				isLiteNovelRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object caller) {
				mLiteNovelListView.showRefresh();
				mLiteNovelListView.setEmptyViewRefresh();
				mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
				isLiteNovelRequesting = false;
			}
		});
	}
	
	private void requestSubjects(){
		if(isSubjectRequesting){
			return;
		}
		isSubjectRequesting = true;
		listViewSubject.setEmptyViewPbLoading();
		HttpGetNovelSubjectList.runTask(indexSubject, 20, new OnHttpRequestListener<List<ModelBookSubject>>() {
			@Override
			public void responseSuccess(List<ModelBookSubject> v,
										HttpRequestBaseTask<List<ModelBookSubject>> responder) {
				// Same rule as the other lists: a full page of 20 keeps the load-more footer.
				if(v.size() >= 20){
					listViewSubject.addFooterLoadMore();
				}else{
					listViewSubject.removeFooterLoadMore();
				}
				// Results are always appended, because indexSubject is never reset.
				mBookSubject.addAll(v);
				bookSubjectAdapter.notifyDataSetChanged();
				indexSubject++;
				listViewSubject.setEmptyViewEmpty();
				isSubjectRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelBookSubject> v) {
			}

			@Override
			public void responseFailed(ModelHttpFailed v, Object caller) {
				listViewSubject.setEmptyViewRefresh();
				listViewSubject.showRefresh();
				isSubjectRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object caller) {
				listViewSubject.setEmptyViewRefresh();
				listViewSubject.showRefresh();
				isSubjectRequesting = false;
			}
		});
	}
	/**
	 * 请求听书推荐内容
	 */
	private void requestRecommendBooks(){
		if(isRecommendRequesting){
			return;
		}
		isRecommendRequesting = true;
		mRecommendListView.setEmptyViewPbLoading();

		// The returned task is stored so that callbacks from superseded requests can be recognised
		// and skipped.
		mHttpGetHomeRecommendAudioNovels = HttpGetHomeRecommendAudioNovels.runTask(mRecommendPageIndex, new OnHttpRequestListener<List<ModelAudioRecommendChannel>>() {
			@Override
			public void responseSuccess(List<ModelAudioRecommendChannel> object,
										HttpRequestBaseTask<List<ModelAudioRecommendChannel>> responder) {
				if(mHttpGetHomeRecommendAudioNovels != responder){
					return;
				}
				HttpGetHomeRecommendAudioNovels httpGetHomeRecommendAudioNovels = (HttpGetHomeRecommendAudioNovels) responder;
				// A null carousel list leaves the carousel as it is. A non-empty list rebuilds it
				// and makes sure the header is attached. An empty list removes the header.
				if(httpGetHomeRecommendAudioNovels.getPaoMaDengs() != null){
					mPaoMaDengList.clear();
					mPaoMaDengList.addAll(httpGetHomeRecommendAudioNovels.getPaoMaDengs());
					if(mPaoMaDengList.size() > 0){
						if(mRecommendListView.getHeaderViewsCount() == 0){
							mRecommendListView.addHeaderView(headerRecommend);
						}
						updatePaoMaDeng();
					}else{
						// Any exception from removing the header is caught and only printed, so
						// the response is still applied.
						try {
							mRecommendListView.removeHeaderView(headerRecommend);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Page 0 replaces the channel list; later pages append to it.
				if(mRecommendPageIndex == 0){
					mBooksRecommend.clear();
				}
				mBooksRecommend.addAll(object);
				mRecommendAdapter.notifyDataSetChanged();
				isRecommendRequesting = false;
				// This list hides its empty view, where the other lists show an empty state.
				mRecommendListView.setEmptyViewNone();
				// The page index advances and the footer stays only when at least 3 channels come
				// back. With 2, the footer is removed and the index does not move.
				if(object.size() >= 3){
					mRecommendPageIndex++;
					mRecommendListView.addFooterLoadMore();
				}else{
					mRecommendListView.removeFooterLoadMore();
				}
			}

			@Override
			public void responseSuccess(List<ModelAudioRecommendChannel> object) {
			}

			@Override
			public void responseFailed(ModelHttpFailed v, Object caller) {
				if(mHttpGetHomeRecommendAudioNovels != caller){
					return;
				}
				mRecommendListView.setEmptyViewRefresh();
				mRecommendListView.showRefresh();
				isRecommendRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object caller) {
				if(mHttpGetHomeRecommendAudioNovels != caller){
					return;
				}
				mRecommendListView.setEmptyViewRefresh();
				mRecommendListView.showRefresh();
				isRecommendRequesting = false;
			}
		});
	}

	private void updatePaoMaDeng(){
		// Rebuilds one page view and one dot for every carousel item, throwing away the previous
		// pages and dots.
		mPaoMaDengViews.clear();
		llDot.removeAllViews();
		for(int n=0; n<mPaoMaDengList.size(); n++){
			ModelAudioPaoMaDeng paoMaDeng = mPaoMaDengList.get(n);
			String imageUrl = paoMaDeng.getImageUrl();

			
        	View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_paomadeng_page, null);
        	ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        	// Every image is given the same fixed height, taken from the pager height computed in
        	// initViews.
        	ivImage.getLayoutParams().height = mPaoMaDengImageHeight;
            
            mPaoMaDengViews.add(view);
            if(imageUrl != null){
            	MethodsUtil.setImageViewImage(imageUrl, ivImage, mPaoMaDengImageHeight);
            }
            ImageView ivDot = new ImageView(mActivityFrame);
            ivDot.setImageResource(R.drawable.point1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10-pixel left margin spaces the dots apart.
            layoutParams.setMargins(10, 0, 0, 0);
			llDot.addView(ivDot, layoutParams);
		}
		// Starts again at the first page; updateViewPagerDot then marks the first dot, since every
		// dot was created with point1.
		curPaoMaDengPageIndex = 0;
		updateViewPagerDot();
		// A new ViewPagerUtil is built over the rebuilt page list.
		setPaoMaDengPagerUtil();
		if(mPaoMaDengList.size() > 0){
			// Schedules the first auto-advance 5 seconds after a non-empty rebuild.
			mHandler.postDelayed(mAdRunnable, 5000);
		}
	}
	
	private void setPaoMaDengPagerUtil(){
		pagerPaoMaDengUtil = new ViewPagerUtil(vpPaoMaDengPager, mPaoMaDengViews, new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page change, manual or automatic, restarts the 5-second timer. A swipe
				// therefore delays the next auto-advance, and the runnable's own page change
				// schedules the tick after it.
				curPaoMaDengPageIndex = position;
				updateViewPagerDot();
				
				mHandler.removeCallbacks(mAdRunnable);
				mHandler.postDelayed(mAdRunnable, 5000);
				
				// Sets the image of the newly selected page again, if its item has an image URL.
				if(mPaoMaDengList != null && mPaoMaDengList.size() > position && mPaoMaDengList.get(position).getImageUrl() != null){
					View view = mPaoMaDengViews.get(position);
					ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
					MethodsUtil.setImageViewImage(mPaoMaDengList.get(position).getImageUrl(), ivImage, mPaoMaDengImageHeight);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// While the carousel is being dragged, the recommend list is told not to intercept
				// touches, so the horizontal swipe stays with the carousel.
				if(state == ViewPager.SCROLL_STATE_DRAGGING){
					mRecommendListView.requestDisallowInterceptTouchEvent(true);
				}
			}
		});
	}
	private void updateViewPagerDot(){
		// The dot for the current carousel page gets point1 and every other dot gets point2.
		int childCount = llDot.getChildCount();
		for(int n=0; n<childCount; n++){
			if(curPaoMaDengPageIndex == n){
				((ImageView)llDot.getChildAt(n)).setImageResource(R.drawable.point1);
			}else{
				((ImageView)llDot.getChildAt(n)).setImageResource(R.drawable.point2);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the touch to the carousel pager and returns its result.
		return vpPaoMaDengPager.onTouchEvent(event);
	}

	/**
	 * Changes text size only, not colour: the selected tab gets 18sp and the other four get 15sp.
	 */
	private void setTextColor(){
		if(curPage == 0){
			btnType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnAudio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}else if(curPage == 1){
			btnType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnBL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnAudio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}else if(curPage == 2){
			btnType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnAudio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}else if(curPage == 3){
			btnType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnAudio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}else if(curPage == 4){
			btnType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBL.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnAudio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
	}

	
}
