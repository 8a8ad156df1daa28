/*
 * Runs the book store screen. It shows a ViewPager with four list pages, added in this order: male
 * recommendations, female recommendations, time-limited free novels and PK channels. Lite novels,
 * subjects and hot book lists use the same loading pattern. Every list has a request method
 * guarded by an in-flight flag and a page counter, and load-more callbacks, page selection and
 * pull-to-refresh all go through those methods. The two recommendation pages also carry a banner
 * header; its index, dots and auto-advance runnable stay in step through mHandler. initValues must
 * run before initViews, and initViews before the methods that use the views it finds.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterRecommendChannelList;
import com.soltenor.ytnovel.adapter.AdapterTimeFreeChannelList;
import com.soltenor.ytnovel.adapter.YtAdapterBookSubjectList;
import com.soltenor.ytnovel.asynctask.HttpAddAppEventTask;
import com.soltenor.ytnovel.asynctask.HttpGetHomeRecommendNovelList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelSubjectList;
import com.soltenor.ytnovel.asynctask.HttpGetPKChannels;
import com.soltenor.ytnovel.asynctask.HttpGetTimeFreeingNovels;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookStore;
import com.soltenor.ytnovel.booklist.ActivityBLDetail;
import com.soltenor.ytnovel.booklist.AdapterBLList;
import com.soltenor.ytnovel.booklist.HttpGetBLList;
import com.soltenor.ytnovel.booklist.ModelBL;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.soltenor.ytnovel.control.MyViewPager;
import com.soltenor.ytnovel.control.MyViewPager.OnSingleTouchListener;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.control.PullToRefreshView.OnHeaderRefreshListener;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.liteNovel.ActivityLiteNovelDetail;
import com.soltenor.ytnovel.liteNovel.AdapterLiteNovels;
import com.soltenor.ytnovel.liteNovel.HttpGetLiteNovels;
import com.soltenor.ytnovel.liteNovel.ModelLiteNovel;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.manager.RecommendSearchKeyManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookSubject;
import com.soltenor.ytnovel.model.ModelLastReadHistory;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.model.ModelTimeFreeChannel;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YtActivityBookStore extends ActivityFrame implements OnTouchListener{
	public static YtActivityBookStore mInstance;
	private LinearLayout llTop;
	private LoadMoreListView listViewRecommendFemale;
	private AdapterRecommendChannelList bookListAdapterRecommendFemale;
	private List<ModelRecommendChannel> mBooksRecommendFemale;
	private ViewPager vpPager;
	/**
	 * Pager pages in position order, male 0, female 1, time-free 2 and PK 3; onPageSelected and
	 * the tab buttons index into this order.
	 */
	private List<View> views;
	private ViewPagerUtil viewPagerUtil;
	private Button btnFemale;
	private Button btnMale;
	private Button btnLiteNovel;
	private Button btnTimeFree;
	private Button btnPK;
	/**
	 * Index of the selected pager page; setTextColor, updateSvTop and the banner exposure checks
	 * (0 for male, 1 for female) all read it.
	 */
	private int curPage;
	private LoadMoreListView listViewRecommendMale;
	private AdapterRecommendChannelList bookListAdapterRecommendMale;
	private List<ModelRecommendChannel> mBooksRecommendMale;
	/**
	 * Next recommendation page to request for each gender. It starts at 0, grows by one for each
	 * response of three or more channels, and stops growing once it reaches 5, where the end
	 * footer replaces load-more.
	 */
	private int pageIndexMale;
	private int pageIndexFemale;
	/**
	 * Each flag is set when a request starts and cleared when that request succeeds, fails or
	 * throws, so repeated load-more triggers do not send overlapping requests.
	 */
	private boolean isRecommendRequestingMale;
	private boolean isRecommendRequestingFemale;
	private View footerFemale;
	private View footerMale;
	private TextView tvEndFemale;
	private TextView tvVipFemale;
	private ImageView ivTopFemale;
	private ImageView ivTopMale;
	private ImageView ivMorePmdFemale;
	private ImageView ivMorePmdMale;
	private TextView tvNewFemale;
	private TextView tvTypeFemale;
	private TextView tvPopFemale;
	private TextView tvShortFemale;
	private TextView tvAudioFemale;
	private TextView tvAudioMale;
	private TextView tvEndMale;
	private TextView tvVipMale;
	private TextView tvNewMale;
	private TextView tvTypeMale;
	private TextView tvPopMale;
	private TextView tvShortMale;
	private View headerRecommendFemale;
	private MyViewPager vpPaoMaDengPagerFemale;
	private ViewPagerUtil pagerPaoMaDengUtilFemale;
	private List<View> mPaoMaDengViewsFemale;
	private List<ModelPaoMaDeng> mPaoMaDengListFemale;
	private LinearLayout llDotFemale;
	private View headerRecommendMale;
	private MyViewPager vpPaoMaDengPagerMale;
	private ViewPagerUtil pagerPaoMaDengUtilMale;
	private List<View> mPaoMaDengViewsMale;
	private List<ModelPaoMaDeng> mPaoMaDengListMale;
	private LinearLayout llDotMale;
	/**
	 * Banner page shown for each gender; onPageSelected and the auto-advance runnables set it, and
	 * it goes back to 0 whenever the banners are rebuilt.
	 */
	private int curPaoMaDengPageIndexMale = 0;
	private int curPaoMaDengPageIndexFemale = 0;
	/**
	 * Auto-advance steps for the two banners, posted to mHandler with a 5000 ms delay.
	 */
	private Runnable mAdRunnableMale;
	private Runnable mAdRunnableFemale;

	/**
	 * True between onResume and onPause; banner exposure is recorded only while this is true.
	 */
	private boolean isResume;
	/**
	 * Latest recommendation task per gender; the callbacks compare the reporting task against it
	 * and ignore any other task.
	 */
	private HttpGetHomeRecommendNovelList mHttpGetHomeRecommendNovelListMale;
	private HttpGetHomeRecommendNovelList mHttpGetHomeRecommendNovelListFemale;
	private List<ModelTimeFreeChannel> mItemsTF;
	private AdapterTimeFreeChannelList adapterTF;
	private LoadMoreListView listViewTF;
	private boolean isTFRequesting;
	private LoadMoreListView listViewRecommendPK;
	private AdapterRecommendChannelList bookListAdapterRecommendPK;
	private List<ModelRecommendChannel> mBooksRecommendPK;
	/**
	 * Page counters for PK, subjects, hot book lists and lite novels advance on success and stay
	 * put on failure, so a retry asks for the same page again.
	 */
	private int indexPk;
	private boolean isRecommendRequestingPK;
	private List<ModelBookSubject> mBookSubject;
	private YtAdapterBookSubjectList bookSubjectAdapter;
	private LoadMoreListView listViewSubject;
	private int indexSubject;
	private boolean isSubjectRequesting;
	private LoadMoreListView mListViewBLHot;
	private HorizontalScrollView svTop;
	private Button btnSubject;
	private Button btnBookList;
	private int mIndexBLHot;
	private boolean isRequestingBLHot;
	private AdapterBLList mAdapterBLHot;
	private List<ModelBL> mBLHot;
	private ImageView ivTopBL;
	private PullToRefreshView mPullToRefreshViewBLHot;
	/**
	 * Banner image height in pixels, two less than the banner pager height; both genders compute
	 * it from the same formula.
	 */
	private int mPaoMaDengImageHeight;
	private boolean isLiteNovelRequesting;
	private LoadMoreListView mLiteNovelListView;
	private AdapterLiteNovels mLiteNovelAdapter;
	private List<ModelLiteNovel> mLiteNovels;
	private int mLiteNovelIndex;
	private PullToRefreshView mLiteNovelPullToRefreshView;
	private Button btnWriteNovel;
	private ImageView ivClosePlayRecord;
	private TextView tvContinuePlay;
	private TextView tvLastReadBookName;
	private TextView tvLastReadPrompt;
	/**
	 * Fetched once in initValues; when it is null, setValuesForViews leaves the resume-reading
	 * panel untouched.
	 */
	private ModelLastReadHistory mLastReadHistory;
	private View llLastReadHistory;
	private ImageView ivSearch;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_book_store);
	}
	/**
	 * Builds every backing list and the adapter over it before any view exists. Later code updates
	 * these lists in place and then calls notifyDataSetChanged on the matching adapter, so the
	 * fields must not be reassigned.
	 */
	@Override
	protected void initValues() {
		// The static mInstance points at the most recently initialised instance until it is destroyed.
		mInstance = this;
		// Created here because initViews adds the inflated pages to it.
		views = new ArrayList<>();
		mBooksRecommendMale = new ArrayList<>();
		bookListAdapterRecommendMale = new AdapterRecommendChannelList(
				mBooksRecommendMale, mActivityFrame);
		mPaoMaDengViewsMale = new ArrayList<>();
		mPaoMaDengListMale = new ArrayList<>();
		// Auto-advance step for the male banner: it moves to the next page and wraps to 0 after
		// the last, so with three banners the index goes 0, 1, 2, 0. It does not repost itself;
		// the pager's onPageSelected schedules the next run 5000 ms later, and that keeps the
		// cycle going.
		mAdRunnableMale = new Runnable() {

			@Override
			public void run() {
				if (curPaoMaDengPageIndexMale < mPaoMaDengViewsMale.size() - 1) {
					curPaoMaDengPageIndexMale++;
					pagerPaoMaDengUtilMale.getViewPager().setCurrentItem(
							curPaoMaDengPageIndexMale);
				} else {
					curPaoMaDengPageIndexMale = 0;
					pagerPaoMaDengUtilMale.getViewPager().setCurrentItem(
							curPaoMaDengPageIndexMale);
				}
			}
		};

		mBooksRecommendFemale = new ArrayList<>();
		bookListAdapterRecommendFemale = new AdapterRecommendChannelList(
				mBooksRecommendFemale, mActivityFrame);
		mPaoMaDengViewsFemale = new ArrayList<>();
		mPaoMaDengListFemale = new ArrayList<>();
		// Female counterpart of the male step; it relies on the onPageSelected in
		// setPaoMaDengPagerUtilFemale to schedule its next run.
		mAdRunnableFemale = new Runnable() {

			@Override
			public void run() {
				if (curPaoMaDengPageIndexFemale < mPaoMaDengViewsFemale.size() - 1) {
					curPaoMaDengPageIndexFemale++;
					pagerPaoMaDengUtilFemale.getViewPager().setCurrentItem(
							curPaoMaDengPageIndexFemale);
				} else {
					curPaoMaDengPageIndexFemale = 0;
					pagerPaoMaDengUtilFemale.getViewPager().setCurrentItem(
							curPaoMaDengPageIndexFemale);
				}
			}
		};
		mLiteNovels = new ArrayList<>();
		mLiteNovelAdapter = new AdapterLiteNovels(mLiteNovels, mActivityFrame);
		mBooksRecommendPK = new ArrayList<>();
		bookListAdapterRecommendPK = new AdapterRecommendChannelList(mBooksRecommendPK,mActivityFrame);
		mBookSubject = new ArrayList<>();
		bookSubjectAdapter = new YtAdapterBookSubjectList (mBookSubject, mActivityFrame);
		mBLHot = new ArrayList<>();
		mAdapterBLHot = new AdapterBLList(mBLHot, mActivityFrame);
		mItemsTF = new ArrayList<>();
		adapterTF = new AdapterTimeFreeChannelList(mItemsTF, mActivityFrame);
		// setValuesForViews uses this to fill the resume-reading panel.
		mLastReadHistory = BusinessUtil.getLastReadHistory();
	}

	/**
	 * Finds the top-level controls and inflates each page and its header. It needs the views list
	 * from initValues, and setValuesForViews, setListeners and setAdapters use the fields it
	 * assigns.
	 */
	@Override
	protected void initViews() {
		ivClosePlayRecord = (ImageView) findViewById(R.id.ivClosePlayRecord);
		tvContinuePlay = (TextView) findViewById(R.id.tvContinuePlay);
		tvLastReadBookName = (TextView) findViewById(R.id.tvLastReadBookName);
		tvLastReadPrompt = (TextView) findViewById(R.id.tvLastReadPrompt);
		llLastReadHistory = findViewById(R.id.llLastReadHistory);
		
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		btnFemale = (Button) findViewById(R.id.btnFemale);
		btnMale = (Button) findViewById(R.id.btnMale);
		btnLiteNovel = (Button) findViewById(R.id.btnLiteNovel);
		btnTimeFree = (Button) findViewById(R.id.btnTimeFree);
		btnPK = (Button) findViewById(R.id.btnPK);
		btnSubject = (Button) findViewById(R.id.btnSubject);
		btnBookList = (Button) findViewById(R.id.btnBookList);
		btnWriteNovel = (Button) findViewById(R.id.btnWriteNovel);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		svTop = (HorizontalScrollView) findViewById(R.id.svTop);
		llTop = (LinearLayout) findViewById(R.id.llTop);

		/******** 男频推荐列表 ********/
		View mMaleView = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_page_book_store, null);
		// Added first, so the male page sits at pager position 0.
		views.add(mMaleView);
		ivTopMale = (ImageView) mMaleView.findViewById(R.id.ivTop);
		listViewRecommendMale = (LoadMoreListView) mMaleView.findViewById(R.id.listView);
		headerRecommendMale = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_view_book_store_recommend_header, null);
		footerMale = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_view_activity_bookstore_footer, null);
		// The header is attached before setAdapters runs; later responses may remove it and add it
		// again, depending on whether banners arrive.
		listViewRecommendMale.addHeaderView(headerRecommendMale);
		vpPaoMaDengPagerMale = (MyViewPager) headerRecommendMale
				.findViewById(R.id.vpPager);
		ViewGroup.LayoutParams layoutParamsMale = vpPaoMaDengPagerMale.getLayoutParams();
		// Banner height is one third of the screen width, in integer arithmetic: for a 1080 px
		// wide screen, 1080 * 24 / 72 = 360 px, and the images inside get 358 px.
		layoutParamsMale.height = MethodsUtil.getScreenWidth() * 24 / 72;
		mPaoMaDengImageHeight = layoutParamsMale.height - 2;
		vpPaoMaDengPagerMale.setLayoutParams(layoutParamsMale);
		llDotMale = (LinearLayout) headerRecommendMale
				.findViewById(R.id.llDot);
		ivMorePmdMale = (ImageView) headerRecommendMale.findViewById(R.id.ivMorePmd);
		tvEndMale = (TextView) headerRecommendMale.findViewById(R.id.tvEnd);
		tvVipMale = (TextView) headerRecommendMale.findViewById(R.id.tvVip);
		tvNewMale = (TextView) headerRecommendMale.findViewById(R.id.tvNew);
		tvTypeMale = (TextView) headerRecommendMale.findViewById(R.id.tvType);
		tvPopMale = (TextView) headerRecommendMale.findViewById(R.id.tvPop);
		tvShortMale = (TextView) headerRecommendMale.findViewById(R.id.tvShort);
		// The male header hides its tvShort shortcut unconditionally.
		tvShortMale.setVisibility(View.GONE);
		tvAudioMale = (TextView) headerRecommendMale.findViewById(R.id.tvAudio);

		/******** 女频推荐列表 ********/
		View mFemaleView = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_page_book_store, null);
		// Second page added, so the female page sits at pager position 1.
		views.add(mFemaleView);
		ivTopFemale = (ImageView) mFemaleView.findViewById(R.id.ivTop);
		listViewRecommendFemale = (LoadMoreListView) mFemaleView.findViewById(R.id.listView);
		headerRecommendFemale = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_view_book_store_recommend_header, null);
		footerFemale = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_view_activity_bookstore_footer, null);
		listViewRecommendFemale.addHeaderView(headerRecommendFemale);
		vpPaoMaDengPagerFemale = (MyViewPager) headerRecommendFemale.findViewById(R.id.vpPager);
		ViewGroup.LayoutParams layoutParamsFemale = vpPaoMaDengPagerFemale.getLayoutParams();
		layoutParamsFemale.height = MethodsUtil.getScreenWidth() * 24 / 72;
		// Same formula as the male banner, so this assignment leaves mPaoMaDengImageHeight
		// unchanged.
		mPaoMaDengImageHeight = layoutParamsFemale.height - 2;
		vpPaoMaDengPagerFemale.setLayoutParams(layoutParamsFemale);
		llDotFemale = (LinearLayout) headerRecommendFemale.findViewById(R.id.llDot);
		ivMorePmdFemale = (ImageView) headerRecommendFemale.findViewById(R.id.ivMorePmd);
		tvEndFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvEnd);
		tvVipFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvVip);
		tvNewFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvNew);
		tvTypeFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvType);
		tvPopFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvPop);
		tvShortFemale = (TextView) headerRecommendFemale
				.findViewById(R.id.tvShort);

		// The female tvShort shortcut, which opens YtActivityBookStoreBL, stays visible only when
		// the online config value hideBL is exactly "0".
		if(!OnlineConfigManager.getConfigParams(mActivityFrame, "hideBL").equals("0")){
			tvShortFemale.setVisibility(View.GONE);
		}
		
		tvAudioFemale = (TextView) headerRecommendFemale.findViewById(R.id.tvAudio);

		//轻小说列表
		View mLiteNovelView = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_litenovel_page_litenovels, null);
		mLiteNovelListView = (LoadMoreListView) mLiteNovelView.findViewById(R.id.listView);
		mLiteNovelPullToRefreshView = (PullToRefreshView) mLiteNovelView.findViewById(R.id.pullRefreshView);
		// Pull-down refresh is enabled and pull-up loading is disabled; further pages come through
		// the LoadMoreListView footer instead.
		mLiteNovelPullToRefreshView.setNeedPullDownUpdate(true);
		mLiteNovelPullToRefreshView.setNeedPullHighLoadMore(false);
		
		//限时免费列表
		View mFreeView = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_page_book_store, null);
		// Third page, pager position 2.
		views.add(mFreeView);
		listViewTF = (LoadMoreListView) mFreeView.findViewById(R.id.listView);
		
		//PK列表
		View rankView = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_page_book_store, null);
		// Fourth page, pager position 3.
		views.add(rankView);
		listViewRecommendPK = (LoadMoreListView) rankView.findViewById(R.id.listView);
		
		//小说专题列表
		View subjectView = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.yt_page_book_store, null);
		listViewSubject = (LoadMoreListView) subjectView.findViewById(R.id.listView);

		//小说书单
		View mViewBL = LayoutInflater.from(this).inflate(R.layout.yt_booklist_pager_bl_list, null);
		mListViewBLHot = (LoadMoreListView) mViewBL.findViewById(R.id.listView);
		mPullToRefreshViewBLHot = (PullToRefreshView) mViewBL.findViewById(R.id.pullRefreshView);
		// Same pull setup as the lite-novel list; the refresh listener in setListeners resets
		// mIndexBLHot to 0.
		mPullToRefreshViewBLHot.setNeedPullDownUpdate(true);
		mPullToRefreshViewBLHot.setNeedPullHighLoadMore(false);
		ivTopBL = (ImageView) mViewBL.findViewById(R.id.ivTop);
	}

	/**
	 * Applies the icons supplied by BusinessUtil to both recommendation headers and to the
	 * back-to-top buttons, then fills the resume-reading panel.
	 */
	@Override
	protected void setValuesForViews() {
		ivTopMale.setImageResource(BusinessUtil.getBackTopIcon());
		ivMorePmdMale.setImageResource(BusinessUtil.getMorePmdIcon());
		tvEndMale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getWanBenIcon(), 0, 0);
		tvPopMale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getPaiHangIcon(), 0, 0);
		tvTypeMale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getFenLeiIcon(), 0, 0);
		tvNewMale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getXinShuIcon(), 0, 0);
		tvShortMale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getZhuanTiIcon(), 0, 0);
		tvAudioMale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getYouShengIcon(), 0, 0);
		tvVipMale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getHuiYuanIcon(), 0, 0);

		ivTopFemale.setImageResource(BusinessUtil.getBackTopIcon());
		ivMorePmdFemale.setImageResource(BusinessUtil.getMorePmdIcon());
		tvEndFemale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getWanBenIcon(), 0, 0);
		tvPopFemale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getPaiHangIcon(), 0, 0);
		tvTypeFemale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getFenLeiIcon(), 0, 0);
		tvNewFemale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getXinShuIcon(), 0, 0);
		tvShortFemale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getZhuanTiIcon(), 0, 0);
		tvAudioFemale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getYouShengIcon(), 0, 0);
		tvVipFemale.setCompoundDrawablesWithIntrinsicBounds(0, BusinessUtil.getHuiYuanIcon(), 0, 0);

		ivTopBL.setImageResource(BusinessUtil.getBackTopIcon());
		// The panel becomes visible only when a last-read entry exists.
		if (mLastReadHistory != null) {
			llLastReadHistory.setVisibility(View.VISIBLE);
			tvLastReadBookName.setText(mLastReadHistory.getBookName());
			// Book type 2 switches the prompt and the button text to the listening wording; every
			// other type uses the reading wording.
			if (mLastReadHistory.getBookType() == 2) {
				tvLastReadPrompt.setText("上次收听:");
				tvContinuePlay.setText("继续播放");
			} else {
				tvLastReadPrompt.setText("上次阅读:");
				tvContinuePlay.setText("继续阅读");
			}
		}
	}

	/**
	 * Wires every click, scroll, load-more and refresh callback. Each load-more doLoadData calls
	 * the matching request method, and that method's in-flight flag turns extra triggers into
	 * no-ops.
	 */
	@Override
	protected void setListeners() {
		tvContinuePlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The panel is hidden after the jump so that it is not offered again on return.
				BusinessUtil.jumpToLastReadHistory(mActivityFrame, mLastReadHistory);
				llLastReadHistory.setVisibility(View.GONE);
			}
		});
		
		ivClosePlayRecord.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llLastReadHistory.setVisibility(View.GONE);
			}
		});
		
		btnWriteNovel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivityFrame, ActivityWriteNovelMainNew.class);
				startActivity(intent);
			}
		});
		
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the keyword request before opening the search screen, then logs the tap.
				RecommendSearchKeyManager.getInstance().startRequest();
				Intent intent = new Intent(mActivityFrame, ActivitySearchMain.class);
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreSearchIV");
			}
		});
		/******** 男频推荐列表 ********/
		vpPaoMaDengPagerMale.setOnSingleTouchListener(new OnSingleTouchListener() {

			// Opens whatever the tapped male banner points to; the index is kept by the pager's
			// onPageSelected.
			@Override
			public void onSingleTouch() {
				// curPaoMaDengPageIndexMale follows the pager through onPageSelected, so it names
				// the banner that was tapped. Before any banner has arrived there is nothing to open.
				if (curPaoMaDengPageIndexMale >= mPaoMaDengListMale.size()) {
					return;
				}
				ModelPaoMaDeng item = mPaoMaDengListMale
						.get(curPaoMaDengPageIndexMale);
				// The banner type picks the target. Type 2 opens the link in ActivityWeb with
				// nocache set. Type 3 opens the subject by topic id. Any other type up to 3 that
				// carries a book opens that book. Types above 3, or book-less items of other
				// types, do nothing.
				if (item.getType() == 2) {
					ModelWeb modelWeb = new ModelWeb();
					modelWeb.setUrl(item.getLinkUrl());
					modelWeb.setTitle(item.getTitle());
					Intent intent = new Intent(mActivityFrame,
							ActivityWeb.class);
					intent.putExtra("nocache", true);
					intent.putExtra("web", modelWeb);
					startActivity(intent);
				} else if (item.getType() == 3) {
					Intent intent = new Intent(mActivityFrame,
							YtActivityBookSubjectDetail.class);
					intent.putExtra("subjectId", item.getTopicId());
					startActivity(intent);
				} else if (item.getType() <= 3 && item.getBook() != null) {
					// When the online config PmdRType equals "detail", the tap opens the book
					// detail page and is recorded with 0 as the fourth argument. Any other value
					// opens the reader and records the tap with 1.
					if(OnlineConfigManager.getConfigParams(mActivityFrame, "PmdRType").equals("detail")) {
						Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
						intent.putExtra(YtActivityBookDetail.BOOK, item.getBook());
						intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "横推");
						startActivity(intent);
						RecommendDataManager.getInstance().addRecommendData(
								item.getBook().getBookId(), "横推", 1, 0, 0);
					} else {
						Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
						// When BookDao already holds the book, the reader gets that stored record,
						// with fromBookShelf set to true.
						ModelBook book = BookDao.getInstance().getBook(item.getBook().getBookId());
						if (book != null) {
							intent.putExtra("book", book);
							intent.putExtra("fromBookShelf", true);
							intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intent);
						} else {
							// Otherwise the banner's own book object is passed, without
							// fromBookShelf.
							intent.putExtra("book", item.getBook());
							intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intent);
						}
						RecommendDataManager.getInstance().addRecommendData(
								item.getBook().getBookId(), "横推", 1, 1, 0);
					}
				}

			}
		});

		ivMorePmdMale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreMorePmdMale");
				Intent intent = new Intent(mActivityFrame, ActivityPmdList.class);
				startActivity(intent);
			}
		});
		
		tvEndMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreEndMale");
				Intent intent = new Intent(mActivityFrame, ActivityEndRecommendNovels.class);
				startActivity(intent);
			}
		});
		tvTypeMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreTypeMale");
				Intent intent = new Intent(mActivityFrame, YtActivityBookStoreType.class);
				startActivity(intent);
			}
		});
		tvVipMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The channel id follows the current gender preference, which onPageSelected
				// updates; both headers therefore open the same channel for a given preference.
				String channelId = BusinessUtil.likeFemale()?"32008":"31008";
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName","读书会员免费专区");
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreVipMale");
			}
		});
		tvShortMale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreShortMale");
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", "2203");
				intent.putExtra("channelName","短篇专区");
				startActivity(intent);
			}
		});
		tvPopMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAddAppEventTask.runTaskAlways("ClickStorePopMale");
				Intent intent = new Intent(mActivityFrame, YtActivityBookStoreRanking.class);
				startActivity(intent);
			}
		});
		tvNewMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreNewMale");
				Intent intent = new Intent(mActivityFrame, YtActivityBookStoreNew.class);
				startActivity(intent);
			}
		});
		tvAudioMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivityFrame, ActivityAudioBookStore.class);
				startActivity(intent);
			}
		});
		listViewRecommendMale
				.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

					@Override
					public void doLoadData() {
						requestRecommendBooksMale();
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {
						// The back-to-top button appears once the first visible row index passes
						// 3. While the header is attached it counts as row 0, so the button shows
						// after the header and three channel rows have scrolled away.
						if (firstVisibleItem > 3) {
							ivTopMale.setVisibility(View.VISIBLE);
						} else {
							ivTopMale.setVisibility(View.GONE);
						}
					}
				});
		ivTopMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listViewRecommendMale.setSelection(0);
			}
		});

		/******** 女频推荐列表 ********/
		vpPaoMaDengPagerFemale.setOnSingleTouchListener(new OnSingleTouchListener() {

			@Override
			public void onSingleTouch() {
				// Same bound check as the male banner; taps before any banner data arrives do
				// nothing.
				if (curPaoMaDengPageIndexFemale >= mPaoMaDengListFemale.size()) {
					return;
				}
				ModelPaoMaDeng item = mPaoMaDengListFemale.get(curPaoMaDengPageIndexFemale);
				if (item.getType() == 2) {
					ModelWeb modelWeb = new ModelWeb();
					modelWeb.setUrl(item.getLinkUrl());
					modelWeb.setTitle(item.getTitle());
					Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
					intent.putExtra("nocache", true);
					intent.putExtra("web", modelWeb);
					startActivity(intent);

				} else if (item.getType() == 3) {
					Intent intent = new Intent(mActivityFrame, YtActivityBookSubjectDetail.class);
					intent.putExtra("subjectId", item.getTopicId());
					startActivity(intent);
				} else if (item.getType() <= 3 && item.getBook() != null) {
					if(OnlineConfigManager.getConfigParams(mActivityFrame, "PmdRType").equals("detail")) {
						Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
						intent.putExtra(YtActivityBookDetail.BOOK, item.getBook());
						intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "横推");
						startActivity(intent);
						RecommendDataManager.getInstance().addRecommendData(
								item.getBook().getBookId(), "横推", 1, 0, 0);
					} else {
						Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
						ModelBook book = BookDao.getInstance().getBook(item.getBook().getBookId());
						if (book != null) {
							intent.putExtra("book", book);
							intent.putExtra("fromBookShelf", true);
							intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intent);
						} else {
							intent.putExtra("book", item.getBook());
							intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, "横推");
							startActivity(intent);
						}
						RecommendDataManager.getInstance().addRecommendData(
								item.getBook().getBookId(), "横推", 1, 1, 0);
					}
				}

			}
		});

		ivMorePmdFemale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreMorePmdFemale");
				Intent intent = new Intent(mActivityFrame, ActivityPmdList.class);
				startActivity(intent);
			}
		});

		tvEndFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreEndFemale");
				Intent intent = new Intent(mActivityFrame, ActivityEndRecommendNovels.class);
				startActivity(intent);
			}
		});
		tvTypeFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreTypeFemale");
				Intent intent = new Intent(mActivityFrame, YtActivityBookStoreType.class);
				startActivity(intent);
			}
		});
		tvVipFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String channelId = BusinessUtil.likeFemale()?"32008":"31008";
				Intent intent = new Intent(mActivityFrame, ActivityRecommendNovelListSort.class);
				intent.putExtra("channelId", channelId);
				intent.putExtra("channelName","读书会员免费专区");
				startActivity(intent);
				HttpAddAppEventTask.runTaskAlways("ClickStoreVipFemale");
			}
		});
		// Unlike the male header's tvShort, this one opens YtActivityBookStoreBL and logs no
		// event.
		tvShortFemale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivityFrame, YtActivityBookStoreBL.class);
				startActivity(intent);
			}
		});
		tvPopFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAddAppEventTask.runTaskAlways("ClickStorePopFemale");
				Intent intent = new Intent(mActivityFrame, YtActivityBookStoreRanking.class);
				startActivity(intent);
			}
		});
		tvNewFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				HttpAddAppEventTask.runTaskAlways("ClickStoreNewFemale");
				Intent intent = new Intent(mActivityFrame, YtActivityBookStoreNew.class);
				startActivity(intent);
			}
		});
		tvAudioFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivityFrame, ActivityAudioBookStore.class);
				startActivity(intent);
			}
		});
		listViewRecommendFemale
				.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

					@Override
					public void doLoadData() {
						requestRecommendBooksFemale();
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {
						if (firstVisibleItem > 3) {
							ivTopFemale.setVisibility(View.VISIBLE);
						} else {
							ivTopFemale.setVisibility(View.GONE);
						}
					}
				});
		ivTopFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listViewRecommendFemale.setSelection(0);
			}
		});

		// The PK and time-free lists only page through load-more; neither has a back-to-top
		// button.
		listViewRecommendPK
				.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

					@Override
					public void doLoadData() {
						requestPKChannels();
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {
					}
				});

		listViewTF.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void doLoadData() {
				requestTimeFreeNovels();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listViewSubject.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void doLoadData() {
				requestSubjects();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listViewSubject.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The position is checked against mBookSubject, so taps on rows outside the data,
				// such as the footer, do nothing.
				if(position >= 0 && position < mBookSubject.size()){
					Intent intent = new Intent(mActivityFrame, YtActivityBookSubjectDetail.class);
					intent.putExtra("subject", (Serializable) mBookSubject.get(position));
					startActivity(intent);
				}

			}
		});
		mPullToRefreshViewBLHot.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The index is reset only when no request is running. If one is running,
				// startRequestHotBL returns at once, and the running request's callback later ends
				// the refresh animation.
				if (!isRequestingBLHot) {
					mIndexBLHot  = 0;
				}
				startRequestHotBL();
			}
		});

		mListViewBLHot.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of mBLHot (the load-more footer row) are ignored.
				if (position >= mBLHot.size()) {
					return;
				}
				ModelBL bl = mBLHot.get(position);
				Intent intent = new Intent(mActivityFrame, ActivityBLDetail.class);
				intent.putExtra("bl", bl);
				intent.putExtra("blHome", true);
				startActivity(intent);
			}
		});

		mListViewBLHot.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The hot book list shows its back-to-top button from row 20 onward.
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

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
		});

		ivTopBL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListViewBLHot.setSelection(0);
			}
		});

		// ViewPagerUtil binds the pages to vpPager and forwards page changes to this listener; it
		// must be built after views holds all four pages.
		viewPagerUtil = new ViewPagerUtil(vpPager, views,
				new OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// updateSvTop posts its work to mHandler, so it reads curPage after the
						// assignment below even though it is called first.
						updateSvTop();
						curPage = position;
						setTextColor();

						// Selecting a gender page stores that gender preference and clears the BL
						// preference. Each page loads its first data only while its list is still
						// empty, so returning to a filled page does not reload it.
						if (position == 0) {
							HttpAddAppEventTask.runTaskAlways("SwitchStoreMale");
							changeLikeFemale(false, false);
							if (mBooksRecommendMale.size() == 0) {
								requestRecommendBooksMale();
							}
						} else if (position == 1) {
							HttpAddAppEventTask.runTaskAlways("SwitchStoreFemale");
							changeLikeFemale(true, false);
							if (mBooksRecommendFemale.size() == 0) {
								requestRecommendBooksFemale();
							}
						} else if (position == 2){
							HttpAddAppEventTask.runTaskAlways("SwitchStoreTimeFree");
							if (mItemsTF.size() == 0) {
								requestTimeFreeNovels();
							}
						} else if (position == 3){
							HttpAddAppEventTask.runTaskAlways("SwitchStorePK");
							if (mBooksRecommendPK.size() == 0) {
								requestPKChannels();
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		btnMale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		btnFemale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		btnLiteNovel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
		btnTimeFree.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
		btnPK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(3);
			}
		});
		btnSubject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
		btnBookList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(6);
			}
		});

		findViewById(R.id.tvReport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityAddReport.class);
                startActivity(intent);
			}
		});

		// Shared by the three footer links on both recommendation pages. tvBa and tvCgw each open
		// their own address, and any other id, here tvHlw, opens the third.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW throws ActivityNotFoundException when no app can handle the address;
				// the catch prints it instead of letting the click crash the screen.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					if (v.getId() == R.id.tvBa) {
						intent.setData(Uri.parse("https://beian.miit.gov.cn"));
					} else if (v.getId() == R.id.tvCgw) {
						intent.setData(Uri.parse("http://www.beian.gov.cn/portal/registerSystemInfo?recordcode=51012202000514"));
					} else {
						intent.setData(Uri.parse("http://www.cdjubao.gov.cn"));
					}
					startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};
		footerMale.findViewById(R.id.tvBa).setOnClickListener(listener);
		footerMale.findViewById(R.id.tvCgw).setOnClickListener(listener);
		footerMale.findViewById(R.id.tvHlw).setOnClickListener(listener);

		footerFemale.findViewById(R.id.tvBa).setOnClickListener(listener);
		footerFemale.findViewById(R.id.tvCgw).setOnClickListener(listener);
		footerFemale.findViewById(R.id.tvHlw).setOnClickListener(listener);

		mLiteNovelListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows past the end of mLiteNovels, such as the footer, are ignored.
				if(position >= mLiteNovels.size()) return;
				ModelLiteNovel liteNovel = mLiteNovels.get(position);
				
				Intent intent = new Intent(mActivityFrame, ActivityLiteNovelDetail.class);
				intent.putExtra("liteNovel", liteNovel);
				startActivity(intent);
			}
		});

		mLiteNovelListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				startRequestLiteNovels(false);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
		});
		
		mLiteNovelPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Same idle-only reset as the hot book list. Passing true marks the call as a pull
				// refresh, which skips the empty-view spinner.
				if (!isLiteNovelRequesting) {
					mLiteNovelIndex = 0;
				}
				startRequestLiteNovels(true);
			}
		});
	}

	/**
	 * Headers are added in initViews before these adapters are set; on older Android versions
	 * ListView rejects addHeaderView after setAdapter.
	 */
	@Override
	protected void setAdapters() {
		listViewRecommendMale
				.setAdapter(bookListAdapterRecommendMale);
		listViewRecommendFemale
				.setAdapter(bookListAdapterRecommendFemale);
		listViewTF.setAdapter(adapterTF);
		listViewRecommendPK
		.setAdapter(bookListAdapterRecommendPK);
		listViewSubject.setAdapter(bookSubjectAdapter);
		mListViewBLHot.setAdapter(mAdapterBLHot);
		mLiteNovelListView.setAdapter(mLiteNovelAdapter);
	}

	/**
	 * Picks the start page from the stored gender preference. Page 0 is already the pager's item,
	 * so no page selection fires for it and the male request is made directly. For page 1,
	 * setCurrentItem changes the item, and the pager listener then starts the female request.
	 */
	@Override
	protected void initOver() {
		curPage = 0;
		if (BusinessUtil.likeFemale()) {
			curPage = 1;
		}
		setTextColor();
		if (curPage == 0) {
			requestRecommendBooksMale();
		} else {
			vpPager.setCurrentItem(curPage);
		}
		
		// The resume-reading panel hides itself 20 seconds after start-up, whatever the user has
		// done.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				llLastReadHistory.setVisibility(View.GONE);
			}
		}, 20000);
	}

	/**
	 * Loads one page of male recommendation channels for pageIndexMale, with first argument 1 (the
	 * female version passes 2). Success applies banners, replaces or appends channels and picks
	 * the footer. Failure and exceptions show the retry state and leave pageIndexMale unchanged,
	 * so a retry fetches the same page.
	 */
	private void requestRecommendBooksMale() {
		if (isRecommendRequestingMale) {
			return;
		}
		isRecommendRequestingMale = true;
		listViewRecommendMale.setEmptyViewPbLoading();
		mHttpGetHomeRecommendNovelListMale = HttpGetHomeRecommendNovelList.runTask(
				1, 0, pageIndexMale,
				new OnHttpRequestListener<List<ModelRecommendChannel>>() {

					@Override
					public void responseSuccess(List<ModelRecommendChannel> arg0, HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
						// Only the latest male task may change the list; responses from any other
						// task are ignored.
						if(mHttpGetHomeRecommendNovelListMale == task) {
							HttpGetHomeRecommendNovelList recommend = (HttpGetHomeRecommendNovelList) task;
							
							// Banners change only when the response carries a banner list. A
							// non-empty list adds the header back if it was removed and rebuilds
							// the banner pages; an empty list removes the header; a null list
							// keeps the current banners.
							if (recommend.getPaoMaDengs() != null) {
								mPaoMaDengListMale.clear();
								mPaoMaDengListMale.addAll(recommend.getPaoMaDengs());
								if (mPaoMaDengListMale.size() > 0) {
									if(listViewRecommendMale.getHeaderViewsCount() == 0) {
										listViewRecommendMale.addHeaderView(headerRecommendMale);
									}
									updatePaoMaDengMale();
								} else {
									// If removing the header throws, the error is printed and the
									// channels below are still applied.
									try {
										listViewRecommendMale.removeHeaderView(headerRecommendMale);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							// Page 0 replaces the channel list; later pages append to it.
							if (pageIndexMale == 0) {
								mBooksRecommendMale.clear();
							}
							// BusinessUtil reorders each channel's books before they reach the
							// adapter.
							for (ModelRecommendChannel channel : arg0) {
								BusinessUtil.resortBooks(channel);
							}
							mBooksRecommendMale.addAll(arg0);
							bookListAdapterRecommendMale.notifyDataSetChanged();
							isRecommendRequestingMale = false;
							listViewRecommendMale.setEmptyViewNone();
							// Once pageIndexMale has reached 5, load-more is replaced by the
							// footer with the legal links. Otherwise three or more channels
							// advance the page and keep load-more, and fewer than three end
							// paging. Example: pages 0 to 4 each return 4 channels, the index
							// becomes 5, and the response for page 5 brings the end footer.
							if (pageIndexMale >= 5) {
								listViewRecommendMale.removeFooterLoadMore();
								listViewRecommendMale.addFooterView(footerMale);
							} else if (arg0.size() >= 3) {
								pageIndexMale++;
								listViewRecommendMale.addFooterLoadMore();
							} else {
								listViewRecommendMale.removeFooterLoadMore();
							}
						}
					}

					@Override
					public void responseSuccess(List<ModelRecommendChannel> arg0) {}

					@Override
					public void responseFailed(ModelHttpFailed fail, Object requestTask) {
						// Failure keeps the existing rows; clearing the flag lets the next
						// load-more try the same page again.
						if (mHttpGetHomeRecommendNovelListMale != requestTask) return;
						listViewRecommendMale.setEmptyViewRefresh();
						listViewRecommendMale.showRefresh();
						isRecommendRequestingMale = false;
					}

					@Override
					public void responseException(Exception exception, Object requestTask) {
						if (mHttpGetHomeRecommendNovelListMale != requestTask) return;
						listViewRecommendMale.setEmptyViewRefresh();
						listViewRecommendMale.showRefresh();
						isRecommendRequestingMale = false;
					}
				});
	}

	/**
	 * Rebuilds the banner pages and dots from mPaoMaDengListMale, with one inflated page and one
	 * dot per item, images sized to mPaoMaDengImageHeight. It then resets the index, repaints the
	 * dots and builds a new pager helper over the new pages. With at least one banner, it
	 * schedules the first auto-advance after 5000 ms.
	 */
	private void updatePaoMaDengMale() {
		mPaoMaDengViewsMale.clear();
		llDotMale.removeAllViews();
		for (int i = 0; i < mPaoMaDengListMale.size(); ++ i) {
			final String url = mPaoMaDengListMale.get(i).getImageUrl();

			View page = LayoutInflater.from(mActivityFrame).inflate(
					R.layout.yt_view_paomadeng_page, null);
			final ImageView imageView = (ImageView) page
					.findViewById(R.id.ivImage);
			imageView.getLayoutParams().height = mPaoMaDengImageHeight;
			mPaoMaDengViewsMale.add(page);
			if (url != null) {
				MethodsUtil.setImageViewImage(url, imageView, mPaoMaDengImageHeight);
			}

			ImageView image = new ImageView(mActivityFrame);
			image.setImageResource(R.drawable.point1);
			// Both dimensions evaluate to -2, the value of ViewGroup.LayoutParams.WRAP_CONTENT.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(2 * -1, -2 * 1);
			param.setMargins(10, 0, 0, 0);
			llDotMale.addView(image, param);
		}
		// Index and dots restart at 0 before the new pager helper is built, so taps and dots refer
		// to the first banner.
		curPaoMaDengPageIndexMale = 0;
		updateViewPagerDotMale();
		setPaoMaDengPagerUtilMale();
		// Exposure of the first banner is reported only while the screen is resumed, the male page
		// is selected and the list is at its top, so the header is on screen.
		if (mPaoMaDengListMale.size() > 0) {
			mHandler.postDelayed(mAdRunnableMale, 5000);
			if (isResume) {
				if (curPage == 0 && listViewRecommendMale.getFirstVisiblePosition() == 0
						&& mPaoMaDengListMale.get(0).getBook() != null) {
					RecommendDataManager.getInstance().addRecommendDataShow(mPaoMaDengListMale.get(0).getBook().getBookId(), "横推");
				}
			}
		}
	}

	/**
	 * Creates the pager helper for the current male banner pages; updatePaoMaDengMale calls it
	 * again after each rebuild.
	 */
	private void setPaoMaDengPagerUtilMale() {
		pagerPaoMaDengUtilMale = new ViewPagerUtil(vpPaoMaDengPagerMale, mPaoMaDengViewsMale,
				new OnPageChangeListener() {

					@Override
					public void onPageSelected(int index) {
						curPaoMaDengPageIndexMale = index;
						updateViewPagerDotMale();
						// Each selection cancels the pending step and posts a new one, so a manual
						// swipe pushes the next automatic move a full 5000 ms away.
						mHandler.removeCallbacks(mAdRunnableMale);
						mHandler.postDelayed(mAdRunnableMale, 5000);

						// The bounds check covers a data list shorter than the index. The selected
						// page's image is loaded again, and its exposure is reported under the
						// same conditions as in updatePaoMaDengMale.
						if (mPaoMaDengListMale != null && mPaoMaDengListMale.size() > index) {
							// 加载图片
							final String url = mPaoMaDengListMale.get(index).getImageUrl();
							if (url != null) {
								final ImageView imageview = (ImageView) mPaoMaDengViewsMale.get(index)
										.findViewById(R.id.ivImage);
								MethodsUtil.setImageViewImage(url, imageview, mPaoMaDengImageHeight);
								if (isResume) {
									if (curPage == 0 && listViewRecommendMale.getFirstVisiblePosition() == 0
											&& mPaoMaDengListMale.get(index).getBook() != null) {
										RecommendDataManager.getInstance().addRecommendDataShow(mPaoMaDengListMale.get(index).getBook().getBookId(), "横推");
									}
								}
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// 防止与ListView滑动冲突
						if (arg0 == ViewPager.SCROLL_STATE_DRAGGING)
							listViewRecommendMale.requestDisallowInterceptTouchEvent(true);
					}
				});
	}

	/**
	 * Shows point1 for the dot at curPaoMaDengPageIndexMale and point2 for every other dot; with 4
	 * dots and index 2 the row reads point2, point2, point1, point2.
	 */
	private void updateViewPagerDotMale() {
		int count = llDotMale.getChildCount();
		for (int i = 0; i < count; i++) {
			if (curPaoMaDengPageIndexMale == i) {
				((ImageView) llDotMale.getChildAt(i))
						.setImageResource(R.drawable.point1);
			} else {
				((ImageView) llDotMale.getChildAt(i))
						.setImageResource(R.drawable.point2);
			}
		}
	}

	/**
	 * Female mirror of requestRecommendBooksMale, passing 2 as the first argument and using its
	 * own task, flag, page counter, banners and footer; a change to one method normally needs the
	 * same change in the other.
	 */
	private void requestRecommendBooksFemale() {
		if (isRecommendRequestingFemale) {
			return;
		}
		isRecommendRequestingFemale = true;
		listViewRecommendFemale.setEmptyViewPbLoading();
		mHttpGetHomeRecommendNovelListFemale = HttpGetHomeRecommendNovelList.runTask(
				2, 0, pageIndexFemale,
				new OnHttpRequestListener<List<ModelRecommendChannel>>() {

					@Override
					public void responseSuccess(List<ModelRecommendChannel> arg0, HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
						// Ignores responses from any task other than the latest female request;
						// the page counter, footer rule and banner handling below match the male
						// version.
						if(mHttpGetHomeRecommendNovelListFemale == task) {
							HttpGetHomeRecommendNovelList recommend = (HttpGetHomeRecommendNovelList) task;

							//跑马灯
							if (recommend.getPaoMaDengs() != null) {
								mPaoMaDengListFemale.clear();
								mPaoMaDengListFemale.addAll(recommend.getPaoMaDengs());
								if (mPaoMaDengListFemale.size() > 0) {
									if(listViewRecommendFemale.getHeaderViewsCount() == 0) {
										listViewRecommendFemale.addHeaderView(headerRecommendFemale);
									}
									updatePaoMaDengFemale();
								} else {
									try {
										listViewRecommendFemale.removeHeaderView(headerRecommendFemale);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							if (pageIndexFemale == 0) {
								mBooksRecommendFemale.clear();
							}
							for (ModelRecommendChannel channel : arg0) {
								BusinessUtil.resortBooks(channel);
							}
							mBooksRecommendFemale.addAll(arg0);
							bookListAdapterRecommendFemale.notifyDataSetChanged();

							isRecommendRequestingFemale = false;
							listViewRecommendFemale.setEmptyViewNone();
							if(pageIndexFemale >= 5) {
								listViewRecommendFemale.removeFooterLoadMore();
								listViewRecommendFemale.addFooterView(footerFemale);
							} else if (arg0.size() >= 3) {
								pageIndexFemale++;
								listViewRecommendFemale.addFooterLoadMore();
							} else {
								listViewRecommendFemale.removeFooterLoadMore();
							}
						}
					}

					@Override
					public void responseSuccess(List<ModelRecommendChannel> arg0) {}

					@Override
					public void responseFailed(ModelHttpFailed fail, Object requestTask) {
						if (mHttpGetHomeRecommendNovelListFemale != requestTask) return;
						listViewRecommendFemale.setEmptyViewRefresh();
						listViewRecommendFemale.showRefresh();
						isRecommendRequestingFemale = false;
					}

					@Override
					public void responseException(Exception exception, Object requestTask) {
						if (mHttpGetHomeRecommendNovelListFemale != requestTask) return;
						listViewRecommendFemale.setEmptyViewRefresh();
						listViewRecommendFemale.showRefresh();
						isRecommendRequestingFemale = false;
					}
				});
	}

	/**
	 * Female counterpart of updatePaoMaDengMale; here exposure is reported only when curPage is 1.
	 */
	private void updatePaoMaDengFemale() {
		mPaoMaDengViewsFemale.clear();
		llDotFemale.removeAllViews();
		for (int i = 0; i < mPaoMaDengListFemale.size(); ++ i) {
			final String url = mPaoMaDengListFemale.get(i).getImageUrl();

			View page = LayoutInflater.from(mActivityFrame).inflate(
					R.layout.yt_view_paomadeng_page, null);
			final ImageView imageView = (ImageView) page
					.findViewById(R.id.ivImage);
			imageView.getLayoutParams().height = mPaoMaDengImageHeight;
			mPaoMaDengViewsFemale.add(page);
			if (url != null) {
				MethodsUtil.setImageViewImage(url, imageView, mPaoMaDengImageHeight);
			}

			ImageView image = new ImageView(mActivityFrame);
			image.setImageResource(R.drawable.point1);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(2 * -1, -2 * 1);
			param.setMargins(10, 0, 0, 0);
			llDotFemale.addView(image, param);
		}
		curPaoMaDengPageIndexFemale = 0;
		updateViewPagerDotFemale();
		setPaoMaDengPagerUtilFemale();
		if (mPaoMaDengListFemale.size() > 0) {
			mHandler.postDelayed(mAdRunnableFemale, 5000);
			if (isResume) {
				if (curPage == 1 && listViewRecommendFemale.getFirstVisiblePosition() == 0
						&& mPaoMaDengListFemale.get(0).getBook() != null) {
					RecommendDataManager.getInstance().addRecommendDataShow(mPaoMaDengListFemale.get(0).getBook().getBookId(), "横推");
				}
			}
		}
	}

	/**
	 * Female counterpart of setPaoMaDengPagerUtilMale; it restarts the female timer on every
	 * selection.
	 */
	private void setPaoMaDengPagerUtilFemale() {
		pagerPaoMaDengUtilFemale = new ViewPagerUtil(vpPaoMaDengPagerFemale, mPaoMaDengViewsFemale,
				new OnPageChangeListener() {

					@Override
					public void onPageSelected(int index) {
						curPaoMaDengPageIndexFemale = index;
						updateViewPagerDotFemale();
						mHandler.removeCallbacks(mAdRunnableFemale);
						mHandler.postDelayed(mAdRunnableFemale, 5000);

						if (mPaoMaDengListFemale != null && mPaoMaDengListFemale.size() > index) {
							// 加载图片
							final String url = mPaoMaDengListFemale.get(index).getImageUrl();
							if (url != null) {
								final ImageView imageview = (ImageView) mPaoMaDengViewsFemale.get(index)
										.findViewById(R.id.ivImage);
								MethodsUtil.setImageViewImage(url, imageview, mPaoMaDengImageHeight);
								if (isResume) {
									if (curPage == 1 && listViewRecommendFemale.getFirstVisiblePosition() == 0
											&& mPaoMaDengListFemale.get(index).getBook() != null) {
										RecommendDataManager.getInstance().addRecommendDataShow(mPaoMaDengListFemale.get(index).getBook().getBookId(), "横推");
									}
								}
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						// 防止与ListView滑动冲突
						if (arg0 == ViewPager.SCROLL_STATE_DRAGGING){
							listViewRecommendFemale.requestDisallowInterceptTouchEvent(true);
						}
					}
				});
	}

	/**
	 * Same dot rule as updateViewPagerDotMale, applied to the female indicator row.
	 */
	private void updateViewPagerDotFemale() {
		int count = llDotFemale.getChildCount();
		for (int i = 0; i < count; i++) {
			if (curPaoMaDengPageIndexFemale == i) {
				((ImageView) llDotFemale.getChildAt(i))
						.setImageResource(R.drawable.point1);
			} else {
				((ImageView) llDotFemale.getChildAt(i))
						.setImageResource(R.drawable.point2);
			}
		}
	}

	/**
	 * Loads the time-free channels in one request. onPageSelected calls it only while mItemsTF is
	 * empty, and success appends the results without clearing the list first.
	 */
	private void requestTimeFreeNovels() {
		if (isTFRequesting) return;
		isTFRequesting = true;
		listViewTF.setEmptyViewPbLoading();
		HttpGetTimeFreeingNovels.runTask(new OnHttpRequestListener<List<ModelTimeFreeChannel>>() {

			@Override
			public void responseSuccess(List<ModelTimeFreeChannel> arg0, HttpRequestBaseTask<List<ModelTimeFreeChannel>> task) {
				// This callback never adds a load-more footer, so one successful response ends
				// paging for this list.
				listViewTF.removeFooterLoadMore();
				mItemsTF.addAll(arg0);
				adapterTF.notifyDataSetChanged();
				listViewTF.setEmptyViewEmpty();
				isTFRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelTimeFreeChannel> arg0) {
			}

			@Override
			public void responseFailed(ModelHttpFailed fail, Object requestTask) {
				listViewTF.setEmptyViewRefresh();
				listViewTF.showRefresh();
				isTFRequesting = false;
			}

			@Override
			public void responseException(Exception exception,
										  Object requestTask) {
				listViewTF.setEmptyViewRefresh();
				listViewTF.showRefresh();
				isTFRequesting = false;
			}
		});
	}
	
	/**
	 * Pages through PK channels with indexPk. Each success appends the reordered channels and
	 * keeps load-more only when three or more channels arrived.
	 */
	private void requestPKChannels() {
		if (isRecommendRequestingPK) return;
		isRecommendRequestingPK = true;
		listViewRecommendPK.setEmptyViewPbLoading();
		HttpGetPKChannels.runTask(indexPk, new OnHttpRequestListener<List<ModelRecommendChannel>>() {

			@Override
			public void responseSuccess(List<ModelRecommendChannel> arg0, HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
				// Every non-empty page, not only the first, hands its first channel to
				// ActivityMine.recommendChannel; an empty page leaves that value as it was.
				if (!arg0.isEmpty()) {
					ActivityMine.recommendChannel = arg0.get(0);
				}
				if (arg0.size() >= 3) {
					listViewRecommendPK.addFooterLoadMore();
				} else {
					listViewRecommendPK.removeFooterLoadMore();
				}
				for (ModelRecommendChannel channel : arg0) {
					BusinessUtil.resortBooks(channel);
				}
				mBooksRecommendPK.addAll(arg0);
				bookListAdapterRecommendPK.notifyDataSetChanged();
				// indexPk advances on every success, even an empty one.
				indexPk ++;
				listViewRecommendPK.setEmptyViewEmpty();
				isRecommendRequestingPK = false;
			}

			@Override
			public void responseSuccess(List<ModelRecommendChannel> arg0) {}

			@Override
			public void responseFailed(ModelHttpFailed fail, Object requestTask) {
				listViewRecommendPK.setEmptyViewRefresh();
				listViewRecommendPK.showRefresh();
				isRecommendRequestingPK = false;
			}

			@Override
			public void responseException(Exception exception,
										  Object requestTask) {
				listViewRecommendPK.setEmptyViewRefresh();
				listViewRecommendPK.showRefresh();
				isRecommendRequestingPK = false;
			}
		});
	}

	/**
	 * Requests 20 subjects per page at indexSubject and appends them; failures leave the index
	 * unchanged for a retry.
	 */
	private void requestSubjects() {
		if (isSubjectRequesting) return;
		isSubjectRequesting = true;
		listViewSubject.setEmptyViewPbLoading();
		HttpGetNovelSubjectList.runTask(indexSubject, 20, new OnHttpRequestListener<List<ModelBookSubject>>() {

			@Override
			public void responseSuccess(List<ModelBookSubject> arg0, HttpRequestBaseTask<List<ModelBookSubject>> task) {
				// A full page of 20 keeps load-more and a shorter page ends it. Example: 45
				// subjects arrive as 20, 20 and 5, leaving indexSubject at 3 with no footer.
				if (arg0.size() >= 20) {
					listViewSubject.addFooterLoadMore();
				} else {
					listViewSubject.removeFooterLoadMore();
				}
				mBookSubject.addAll(arg0);
				bookSubjectAdapter.notifyDataSetChanged();
				indexSubject ++;
				listViewSubject.setEmptyViewEmpty();
				isSubjectRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelBookSubject> arg0) {
			}

			@Override
			public void responseFailed(ModelHttpFailed fail, Object requestTask) {
				listViewSubject.setEmptyViewRefresh();
				listViewSubject.showRefresh();
				isSubjectRequesting = false;
			}

			@Override
			public void responseException(Exception exception,
										  Object requestTask) {
				listViewSubject.setEmptyViewRefresh();
				listViewSubject.showRefresh();
				isSubjectRequesting = false;
			}
		});
	}


	/**
	 * Requests the "hot" book list 10 at a time, with 0 as the last argument. A page of 10 keeps
	 * load-more, and a shorter page ends it.
	 */
	private void startRequestHotBL() {
		if (isRequestingBLHot) return;
		isRequestingBLHot = true;
		mListViewBLHot.setEmptyViewPbLoading();
		HttpGetBLList.runTask(mIndexBLHot, 10, "hot", 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBL>>() {
			@Override
			public void responseSuccess(List<ModelBL> arg0, HttpRequestBaseTask<List<ModelBL>> task) {
				if (arg0.size() >= 10) {
					mListViewBLHot.addFooterLoadMore();
				} else {
					mListViewBLHot.removeFooterLoadMore();
				}
				// Index 0 clears the list first, so a pull refresh, which resets the index to 0,
				// replaces the rows instead of appending to them.
				if (mIndexBLHot == 0) {
					mBLHot.clear();
				}
				mBLHot.addAll(arg0);
				mAdapterBLHot.notifyDataSetChanged();
				mIndexBLHot ++;
				mListViewBLHot.setEmptyViewEmpty();
				// Success, failure and exceptions all end the pull-refresh animation, so the
				// header never stays stuck after a refresh.
				mPullToRefreshViewBLHot.onHeaderRefreshComplete();
				isRequestingBLHot = false;
			}

			@Override
			public void responseSuccess(List<ModelBL> arg0) {

			}

			@Override
			public void responseFailed(ModelHttpFailed arg0, Object arg1) {
				mListViewBLHot.showRefresh();
				mListViewBLHot.setEmptyViewRefresh();
				mPullToRefreshViewBLHot.onHeaderRefreshComplete();
				isRequestingBLHot = false;
			}

			@Override
			public void responseException(Exception arg0, Object arg1) {
				mListViewBLHot.showRefresh();
				mListViewBLHot.setEmptyViewRefresh();
				mPullToRefreshViewBLHot.onHeaderRefreshComplete();
				isRequestingBLHot = false;
			}
		});
	}

	/**
	 * Sets text sizes rather than colours: the current page's tab gets 18 sp and the others 15 sp.
	 * Page 2 enlarges btnTimeFree; btnLiteNovel, btnSubject and btnBookList are never enlarged,
	 * and a curPage above 3 changes nothing.
	 */
	private void setTextColor() {
		if (curPage == 0) {
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnTimeFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnPK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBookList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (curPage == 1) {
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnTimeFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnPK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBookList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (curPage == 2) {
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnTimeFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnPK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBookList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (curPage == 3) {
			btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnLiteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnTimeFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnPK.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			btnSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			btnBookList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
		// btnWriteNovel stays at 15 sp on every page.
		btnWriteNovel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	}
	
	/**
	 * Loads 20 lite novels per page at mLiteNovelIndex. A full page of 20 keeps load-more;
	 * success, failure and exceptions all clear the flag and end the pull-refresh animation.
	 */
	private void startRequestLiteNovels(final boolean isRefresh) {
		if(isLiteNovelRequesting) {
			return;
		}
		isLiteNovelRequesting = true;
		// Only load-more calls show the empty-view spinner; pull refreshes pass true and skip it.
		if (!isRefresh) {
			mLiteNovelListView.setEmptyViewPbLoading();
		}
		
		HttpGetLiteNovels.runTask(mLiteNovelIndex, 20, new OnHttpRequestListener<List<ModelLiteNovel>>() {
			@Override
			public void responseSuccess(List<ModelLiteNovel> arg0, HttpRequestBaseTask<List<ModelLiteNovel>> task) {
				if (arg0.size() >= 20) {
					mLiteNovelListView.addFooterLoadMore();
				} else {
					mLiteNovelListView.removeFooterLoadMore();
				}
				// Index 0, set by a pull refresh, clears the list before the new rows are added.
				if (mLiteNovelIndex == 0) {
					mLiteNovels.clear();
				}
				mLiteNovels.addAll(arg0);
				mLiteNovelAdapter.notifyDataSetChanged();
				mLiteNovelIndex ++;
				mLiteNovelListView.setEmptyViewEmpty();
				isLiteNovelRequesting = false;
				mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
			}

			@Override
			public void responseSuccess(List<ModelLiteNovel> arg0) {

			}

			@Override
			public void responseFailed(ModelHttpFailed arg0, Object arg1) {
				mLiteNovelListView.showRefresh();
				mLiteNovelListView.setEmptyViewRefresh();
				isLiteNovelRequesting = false;
				mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
			}

			@Override
			public void responseException(Exception arg0, Object arg1) {
				mLiteNovelListView.showRefresh();
				mLiteNovelListView.setEmptyViewRefresh();
				isLiteNovelRequesting = false;
				mLiteNovelPullToRefreshView.onHeaderRefreshComplete();
			}
		});
	}
	
	/**
	 * Stores both preferences through BusinessUtil; every call in this class passes false for
	 * likeBL, so switching gender pages also clears it.
	 */
	private void changeLikeFemale(boolean likeFemale, boolean likeBL) {
		BusinessUtil.setLikeFemale(likeFemale);
		BusinessUtil.setLikeBL(likeBL);
	}

	@Override
	protected void onDestroy() {
		// The static is cleared only while it still refers to this instance, so destroying an
		// older instance leaves a newer one in place.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the screen as foreground; the banner code reads this before reporting exposure.
		this.isResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause, so banner changes while hidden are not reported.
		this.isResume = false;
	}
	
	/**
	 * Scrolls the tab strip so that the tab for curPage is visible. The work is posted to
	 * mHandler, so it runs after the caller has set curPage. Positions come from the tab's place
	 * inside llTop, and the margins are scaled by screen density.
	 */
	private void updateSvTop() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				View view = llTop.getChildAt(curPage);
				// left is how far the tab's right edge overshoots the strip width. Example at
				// density 3: tab x 900 px, tab width 150 px and strip width 720 px give left =
				// 330, so the strip scrolls to 330 + 150 = 480 px.
				float left = view.getX() + view.getWidth() - svTop.getWidth();
				// If the tab fits, the strip scrolls back to 50 dp before the tab only when its
				// scroll is already at or past 5 dp before the tab's left edge.
				if (left > 0) {
					svTop.scrollTo((int) (left + MethodsUtil.getScreenDensity() * 50), (int)svTop.getY());
				} else if (svTop.getScrollX() >= view.getX() - MethodsUtil.getScreenDensity() * 5) {
					svTop.scrollTo((int) (view.getX() - MethodsUtil.getScreenDensity() * 50), (int)svTop.getY());
				}
			}
		});
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
