/*
 * Shows the comments on an audio book in two swipeable pages: page 0 lists comments on the whole
 * book and page 1 lists comments on one chapter. Each page loads 20 comments at a time through
 * HttpGetAudioBookCommentList, with pull-to-refresh and a load-more footer. The ActivityFrame
 * hooks read the book and chapter from the intent, build the views, listeners and adapters, and
 * then initOver loads the first book page. The chapter list is fetched only when its page is
 * selected while empty. Each list keeps its own page index and in-flight flag, so at most one
 * request per list runs at a time. A compose dialog posts a new comment with a star score, and
 * some users get a dialog to view replies or delete a comment.
 */
package com.soltenor.ytnovel.audios;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.http.HttpAddAudioBookComment;
import com.soltenor.ytnovel.audios.http.HttpDeleteAudioComment;
import com.soltenor.ytnovel.audios.http.HttpGetAudioBookCommentList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.control.PullToRefreshView.OnHeaderRefreshListener;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频章节评论页面,包括本书评论和本章评论
 */
public class ActivityAudioChapterComments extends ActivityFrame {
	
	/**
	 * Intent extra keys. initValues casts these to ModelAudioBook and ModelAudioChapter, and later
	 * code dereferences both without null checks, so callers must supply both.
	 */
	public static final String BOOK="book";
	public static final String CHAPTER="chapter";
	
	private PullToRefreshView pullToRefreshViewBook;
	private LoadMoreListView listViewBook;
	/**
	 * Backing list shared by reference with adapterBook; every change to it is followed by
	 * adapterBook.notifyDataSetChanged so the list view redraws.
	 */
	private List<ModelAudioBookComment> commentsBook;
	private AdapterAudioBookCommentsList adapterBook;

	private PullToRefreshView pullToRefreshViewChapter;
	private LoadMoreListView listViewChapter;
	private List<ModelAudioBookComment> commentsChapter;
	private AdapterAudioBookCommentsList adapterChapter;

	private TextView tvChapter;
	private TextView tvBook;
	private ImageView ivIndicator;
	private ViewPager vpPager;
	private List<View> views;//展示评论列表的页面
	/**
	 * Mirrors the ViewPager selection. It drives the tab colors in setTextColor and decides which
	 * list a deleted comment is removed from.
	 */
	private int curPage;//当前页的index,默认0
	/**
	 * Index of the next page to request. When it is 0, a successful response clears the list
	 * before adding; each success increments it.
	 */
	private int pageIndexBook=0;//评论本书列表的分页数,默认0
	private int pageIndexChapter=0;//评论本章节列表的分页数,默认0
	private ViewPagerUtil viewPagerUtil;//viewpager helper工具类
	/**
	 * Starts at 0, so the first post always passes the 20-second throttle. It is set only after a
	 * successful post.
	 */
	private long lastPublishTime;//上一次发布评论的时间

	private ModelAudioBook book;//章节所属的作品
	private ModelAudioChapter chapter;//本章节
	private HttpAddAudioBookComment mAddBookComment;//发布评论的后台任务
	/**
	 * Set before a book request starts and cleared in every non-finishing callback; while set, new
	 * book requests are ignored.
	 */
	private boolean isBookRequesting;//是否正在请求book列表
	private boolean isChapterRequesting;//是否正在请求chapter列表
	/**
	 * 0 means no star was tapped. It is reset each time the compose dialog opens and is sent
	 * unchanged with the comment.
	 */
	private int score;//评论的评分

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_audio_activity_chapter_comments);
	}

	@Override
	protected void initValues() {
		views=new ArrayList<>();

		book=(ModelAudioBook)getIntent().getSerializableExtra(BOOK);
		chapter=(ModelAudioChapter)getIntent().getSerializableExtra(CHAPTER);

		commentsBook=new ArrayList<ModelAudioBookComment>();
		// The adapter holds the same list object, so filling commentsBook later is enough once
		// notifyDataSetChanged is called.
		adapterBook=new AdapterAudioBookCommentsList(commentsBook, mActivityFrame);
		adapterBook.setBook(book);

		commentsChapter=new ArrayList<ModelAudioBookComment>();
		adapterChapter=new AdapterAudioBookCommentsList(commentsChapter, mActivityFrame);
		adapterChapter.setBook(book);
	}

	@Override
	protected void initViews() {
		tvChapter=(TextView)findViewById(R.id.tvChapter);
		tvBook=(TextView)findViewById(R.id.tvBook);
		vpPager=(ViewPager)findViewById(R.id.vpPager);
		ivIndicator=(ImageView)findViewById(R.id.ivIndicator);

		// Both pages are inflated from the same layout, so their controls are found through each
		// inflated view, not the activity. The order of views.add fixes the pager index: book is 0
		// and chapter is 1.
		View view=LayoutInflater.from(this).inflate(R.layout.yt_audio_pager_comment_list, null);
		views.add(view);
		listViewBook=(LoadMoreListView)view.findViewById(R.id.listView);
		pullToRefreshViewBook=(PullToRefreshView)view.findViewById(R.id.pullRefreshView);
		// Pull-down refresh is on and pull-up load-more is off, because paging is handled by the
		// LoadMoreListView footer through doLoadData.
		pullToRefreshViewBook.setNeedPullDownUpdate(true);
		pullToRefreshViewBook.setNeedPullHighLoadMore(false);

		view=LayoutInflater.from(this).inflate(R.layout.yt_audio_pager_comment_list, null);
		views.add(view);
		listViewChapter=(LoadMoreListView)view.findViewById(R.id.listView);
		pullToRefreshViewChapter=(PullToRefreshView)view.findViewById(R.id.pullRefreshView);
		pullToRefreshViewChapter.setNeedPullDownUpdate(true);
		pullToRefreshViewChapter.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		
		//设置右按钮
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("我要评论");
		
		tvTitle.setText(chapter.getTitle()+"的评论");
		tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		
		listViewBook.getTvEmpty().setText("本书还没有评论\n快来第一个评论吧");
		// Puts the list in its empty state, so the "no comments" text set above shows until a
		// request switches it to loading.
		listViewBook.setEmptyViewEmpty();
		
		listViewChapter.getTvEmpty().setText("本章还没有评论\n快来第一个评论吧");
		listViewChapter.setEmptyViewEmpty();

		setTextColor();
		
		//设置线条的宽度，以及线条的颜色
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)ivIndicator.getLayoutParams();
		// The indicator covers half the screen because there are exactly two tabs; onPageScrolled
		// then slides it between the halves.
		params.width=MethodsUtil.getScreenWidth()/2;
		ivIndicator.setLayoutParams(params);
		ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
	}

	@Override
	protected void setListeners() {
		//viewpager helper工具类
		viewPagerUtil = new ViewPagerUtil(vpPager, views, new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The list on the new page is fetched only if it is still empty. The index is set
				// to 0 first so the success handler clears before adding. A page that already has
				// comments is not reloaded.
				curPage=position;
				setTextColor();
				if(position==1){
					if(commentsChapter.size()==0){
						pageIndexChapter=0;
						startGetChapterRequest();
						return;
					}
				}else if(position==0){
					if(commentsBook.size()==0){
						pageIndexBook=0;
						startGetBookRequest();
						return;
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the indicator at half the speed of the pager. For example, with a 1080 px
				// screen, page 0 dragged 540 px gives 270, and page 1 settled gives 0 + 540 = 540,
				// the right half. This uses integer division.
				int i = (positionOffsetPixels / 2) + position * MethodsUtil.getScreenWidth(mActivityFrame) / 2;
				ivIndicator.setX(i);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		//本章评论
		tvChapter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		
		//本书评论
		tvBook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		
		//下拉刷新本书评论
		pullToRefreshViewBook.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A pull during a running request is ignored. The running request's callbacks call
				// onHeaderRefreshComplete, which also ends this pull.
				if (isBookRequesting) {
					return;
				}
				pageIndexBook = 0;
				startGetBookRequest();
			}
		});
		
		//加载更多本书评论
		listViewBook.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			
			@Override
			public void doLoadData() {
				// Requests pageIndexBook, the next page not yet loaded. The in-flight guard in
				// startGetBookRequest stops repeated footer triggers from doubling a page.
				startGetBookRequest();
			}
		});
		
		//加载更多本章评论
		listViewChapter.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			
			@Override
			public void doLoadData() {
				startGetChapterRequest();
			}
		});
		
		//下拉刷新本章评论
		pullToRefreshViewChapter.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (isChapterRequesting) {
					return;
				}
				pageIndexChapter = 0;
				startGetChapterRequest();
			}
		});
		
		//本书评论列表条目的点击响应
		listViewBook.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions outside commentsBook are ignored, so clicks on rows with no comment
				// behind them do nothing.
				if(position<commentsBook.size() && position>=0){
					final ModelAudioBookComment comments=commentsBook.get(position);
					ModelUserInfo user=AccountManager.getInstance().getUserInfo();
					// The commenter, or a user whose id is 4 or 93350, gets the
					// view-replies/delete dialog. Everyone else goes straight to
					// ActivityAudioCommentReply with the book and comment under the "book" and
					// "comment" keys.
					if(user!=null && (user.getId()==comments.getUserId() || user.getId()==4 || user.getId()==93350)){
						showAddBlackListDialog(comments);
					}else{
						Intent intent=new Intent(mActivityFrame, ActivityAudioCommentReply.class);
						intent.putExtra("book", book);
						intent.putExtra("comment", comments);
						startActivity(intent);
					}
				}
			}
		});
		
		//本章评论列表条目的点击响应
		listViewChapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Same flow as the book list, but it reads commentsChapter.
				if(position<commentsChapter.size() && position>=0){
					final ModelAudioBookComment comments=commentsChapter.get(position);
					ModelUserInfo user=AccountManager.getInstance().getUserInfo();
					if(user!=null && (user.getId()==comments.getUserId() || user.getId()==4 || user.getId()==93350)){
						showAddBlackListDialog(comments);
					}else{
						Intent intent=new Intent(mActivityFrame, ActivityAudioCommentReply.class);
						intent.putExtra("book", book);
						intent.putExtra("comment", comments);
						startActivity(intent);
					}
				}
			}
			
		});
		
		//右按钮的点击响应,弹出dialog让用户编辑评论
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentDialog();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listViewBook.setAdapter(adapterBook);
		listViewChapter.setAdapter(adapterChapter);
	}

	@Override
	protected void initOver() {
		//代开始请求的时候再显示进度条
		startGetBookRequest();
	}
	
	/**
	 * 开始获取本章评论列表
	 */
	private void startGetChapterRequest(){
		// Drops the call while a chapter request is in flight. The flag is set before the task
		// starts so re-entrant calls from load-more or refresh are blocked.
		if(isChapterRequesting){
			return;
		}
		isChapterRequesting=true;
		listViewChapter.setEmptyViewPbLoading();
		// Captures the page being asked for, so the callback can tell whether pageIndexChapter
		// changed while the request ran.
		final int requestIndex=pageIndexChapter;
		// Requests 20 comments for this book and chapter. The book list makes the same call with
		// chapter id 0.
		HttpGetAudioBookCommentList.runTask(pageIndexChapter, 20,book.getId(),  chapter.getId(), new OnHttpRequestListener<List<ModelAudioBookComment>>() {

			@Override
			public void responseSuccess(List<ModelAudioBookComment> result) {
			}

			@Override
			public void responseSuccess(List<ModelAudioBookComment> result,
					HttpRequestBaseTask<List<ModelAudioBookComment>> task) {
				//页面已关闭则不处理
				if(isFinishing()){
					return;
				}
				// A pull-to-refresh reset the index while this page was loading, so this result is
				// dropped and the first page is requested again.
				if(requestIndex!=pageIndexChapter){
					// The flag must be cleared before the retry, or the guard at the top of
					// startGetChapterRequest would drop it.
					isChapterRequesting=false;
					startGetChapterRequest();
					return;
				}
				// A full page of 20 may have more behind it, so the load-more footer is added; a
				// shorter page removes it. If the total is exactly 40, the third request returns 0
				// items and removes the footer.
				if(result.size()>=20){
					listViewChapter.addFooterLoadMore();
				}else{
					listViewChapter.removeFooterLoadMore();
				}
				// Page 0 replaces the list, so a refresh does not append duplicates of comments
				// already shown.
				if(pageIndexChapter==0){
					commentsChapter.clear();
				}
				commentsChapter.addAll(result);
				adapterChapter.notifyDataSetChanged();
				pageIndexChapter++;
				
				listViewChapter.setEmptyViewEmpty();
				// Stops the pull-down spinner whether this load came from a pull, a page switch or
				// load-more.
				pullToRefreshViewChapter.onHeaderRefreshComplete();
				isChapterRequesting=false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing()){
					return;
				}
				// On failure the page index is left unchanged, so the next refresh or load-more
				// asks for the same page again.
				listViewChapter.showRefresh();
				listViewChapter.setEmptyViewRefresh();
				pullToRefreshViewChapter.onHeaderRefreshComplete();
				isChapterRequesting=false;
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing()){
					return;
				}
				listViewChapter.showRefresh();
				listViewChapter.setEmptyViewRefresh();
				pullToRefreshViewChapter.onHeaderRefreshComplete();
				isChapterRequesting=false;
			}
		});
	}
	
	/**
	 * 开始获取本书评论列表
	 */
	private void startGetBookRequest(){
		if(isBookRequesting){
			return;
		}
		isBookRequesting=true;
		listViewBook.setEmptyViewPbLoading();
		final int requestIndex=pageIndexBook;
		// Chapter id 0 asks for comments on the whole book, the same 0 that a whole-book post
		// sends.
		HttpGetAudioBookCommentList.runTask(pageIndexBook, 20, book.getId(), 0, new OnHttpRequestListener<List<ModelAudioBookComment>>() {

			@Override
			public void responseSuccess(List<ModelAudioBookComment> result) {
			}

			@Override
			public void responseSuccess(List<ModelAudioBookComment> result,
					HttpRequestBaseTask<List<ModelAudioBookComment>> task) {
				//页面已关闭则不处理
				if(isFinishing()){
					return;
				}
				// A pull-to-refresh reset the index while this page was loading, so this result is
				// dropped and the first page is requested again.
				if(requestIndex!=pageIndexBook){
					isBookRequesting=false;
					startGetBookRequest();
					return;
				}
				if(result.size()>=20){
					listViewBook.addFooterLoadMore();
				}else{
					listViewBook.removeFooterLoadMore();
				}
				if(pageIndexBook==0){
					commentsBook.clear();
				}
				
				// This cast holds because the task was started by
				// HttpGetAudioBookCommentList.runTask. Hot comments returned with a page are added
				// ahead of that page's regular comments, so after a refresh they lead the list.
				HttpGetAudioBookCommentList t = (HttpGetAudioBookCommentList)task;
				if (t.getHotComments()!=null &&  t.getHotComments().size()>0) {
					commentsBook.addAll(t.getHotComments());
				}
				
			
				commentsBook.addAll(result);
				
				
				adapterBook.notifyDataSetChanged();
				pageIndexBook++;
				
				listViewBook.setEmptyViewEmpty();
				pullToRefreshViewBook.onHeaderRefreshComplete();
				isBookRequesting=false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing()){
					return;
				}
				listViewBook.showRefresh();
				listViewBook.setEmptyViewRefresh();
				pullToRefreshViewBook.onHeaderRefreshComplete();
				isBookRequesting=false;
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing()){
					return;
				}
				listViewBook.showRefresh();
				listViewBook.setEmptyViewRefresh();
				pullToRefreshViewBook.onHeaderRefreshComplete();
				isBookRequesting=false;
			}
		});
	}
	
	/**
	 * 编辑评论的dialog
	 */
	private void showCommentDialog(){
		// The compose dialog reads the book and chapter from AudioPlayerManager. These locals
		// shadow the fields set from the intent.
		ModelAudioChapter chapter=AudioPlayerManager.getInstance().getChapter();
		final ModelAudioBook book=AudioPlayerManager.getInstance().getBook();
		final int chapterId=chapter.getId();
		// Clears the score left by an earlier dialog so each new comment starts unrated.
		score=0;

		final Dialog dialog=new Dialog(mActivityFrame, R.style.dialog_2);
		final View view=LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_comment, null);

		// The dialog is the screen width minus 40 dp, converted to pixels with the screen density.
		int width=MethodsUtil.getScreenWidth()-(int)(40*MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		
		//标题
		TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		tvTitle.setText(book.getName());
		
		//是否评论本章
		view.findViewById(R.id.llChapter).setVisibility(View.VISIBLE);
		final TextView tvChapter=(TextView)view.findViewById(R.id.tvChapter);
		final TextView tvWholeBook=(TextView)view.findViewById(R.id.tvWholeBook);
		// The tag carries the chosen scope: "1" means this chapter and "0" means the whole book.
		// It is read when sending and again on success.
		tvChapter.setTag("1");
		tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
		tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
		
		//评分
		final ImageView iv1=(ImageView)view.findViewById(R.id.iv1);
		final ImageView iv2=(ImageView)view.findViewById(R.id.iv2);
		final ImageView iv3=(ImageView)view.findViewById(R.id.iv3);
		final ImageView iv4=(ImageView)view.findViewById(R.id.iv4);
		final ImageView iv5=(ImageView)view.findViewById(R.id.iv5);
		final TextView tvPrompt=(TextView)view.findViewById(R.id.tvPrompt);
		tvPrompt.setText("你想给这部作品打几分?");
		
		//评论的内容
		final EditText etComment=(EditText)view.findViewById(R.id.etComment);
		final TextView tvWordCount=(TextView)view.findViewById(R.id.tvWordCount);
		etComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current character count against 1200.
				tvWordCount.setText(etComment.getText().toString().length()+"／1200");
			}
		});
		
		iv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each star sets score to its own position, 1 to 5, lights that many stars from
				// the left and shows a matching prompt.
				score=1;
				iv1.setBackgroundResource(R.drawable.star_on);
				iv2.setBackgroundResource(R.drawable.star_off);
				iv3.setBackgroundResource(R.drawable.star_off);
				iv4.setBackgroundResource(R.drawable.star_off);
				iv5.setBackgroundResource(R.drawable.star_off);
				tvPrompt.setText("两分差评,太垃圾了");
			}
		});
		
		iv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score=2;
				iv1.setBackgroundResource(R.drawable.star_on);
				iv2.setBackgroundResource(R.drawable.star_on);
				iv3.setBackgroundResource(R.drawable.star_off);
				iv4.setBackgroundResource(R.drawable.star_off);
				iv5.setBackgroundResource(R.drawable.star_off);
				tvPrompt.setText("四分中评,差强人意,不怎么好");
			}
		});
		
		iv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score=3;
				iv1.setBackgroundResource(R.drawable.star_on);
				iv2.setBackgroundResource(R.drawable.star_on);
				iv3.setBackgroundResource(R.drawable.star_on);
				iv4.setBackgroundResource(R.drawable.star_off);
				iv5.setBackgroundResource(R.drawable.star_off);
				tvPrompt.setText("六分中评,还行,将就看");
			}
		});
		
		iv4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score=4;
				iv1.setBackgroundResource(R.drawable.star_on);
				iv2.setBackgroundResource(R.drawable.star_on);
				iv3.setBackgroundResource(R.drawable.star_on);
				iv4.setBackgroundResource(R.drawable.star_on);
				iv5.setBackgroundResource(R.drawable.star_off);
				tvPrompt.setText("八分好评,不错,我喜欢");
			}
		});
		
		iv5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score=5;
				iv1.setBackgroundResource(R.drawable.star_on);
				iv2.setBackgroundResource(R.drawable.star_on);
				iv3.setBackgroundResource(R.drawable.star_on);
				iv4.setBackgroundResource(R.drawable.star_on);
				iv5.setBackgroundResource(R.drawable.star_on);
				tvPrompt.setText("十分好评,非常好,极力点赞");
			}
		});
		
		//点击是否评论本章
		tvChapter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tag and icons change here; the scope is read from the tag when Send is
				// pressed.
				tvChapter.setTag("1");
				tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
				tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
			}
		});
		
		tvWholeBook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tvChapter.setTag("0");
				tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
				tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
			}
		});

		//发送按钮
		Button btnComment=(Button)view.findViewById(R.id.btnComment);
		BusinessUtil.setButtonBackground(btnComment);
		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects a post within 20000 ms of the last successful one. A success at time t
				// blocks tries until t+20s; failed posts do not restart the wait.
				long curTime = System.currentTimeMillis();
				if (curTime - lastPublishTime < 20000) {// 判断发布评论的时间差
					MethodsUtil.showCenterToast("不能评论得太频繁了!");
					return;
				}
				
				final String content=etComment.getText().toString();
				// Whitespace-only text is rejected, but the untrimmed text is what gets sent.
				if(content.trim().length()==0){
					MethodsUtil.showCenterToast("评论不能为空");
					return;
				}
				
				//隐藏软键盘
				MethodsUtil.hideKeybord(view);
				
				// Users with no bound account are sent to login and the dialog stays open with
				// their text.
				if(!BusinessUtil.isBindAccount()){
					AccountManager.promptLogin(ActivityAudioChapterComments.this.mActivityFrame);
					return;
				}
				
				// Cancelling the progress dialog nulls mAddBookComment, so the pending callbacks
				// fail their identity check and are ignored.
				showProgressDialog("正在发送数据", 
						new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mAddBookComment=null;
							}
						});
				// Sends chapter id 0 unless the chapter option is selected.
				int _chapterId = 0;
				if (tvChapter.getTag().equals("1")){
					_chapterId = chapterId;
				}
				mAddBookComment=HttpAddAudioBookComment.runTask(book.getId()+"", _chapterId, content, score, new OnHttpRequestListener<ModelAudioBookComment>() {
					@Override
					public void responseSuccess(ModelAudioBookComment result) {}
					
					@Override
					public void responseSuccess(ModelAudioBookComment result,
							HttpRequestBaseTask<ModelAudioBookComment> task) {
						// Drops the response if the send was cancelled or replaced by a newer one,
						// or if the activity is finishing.
						if(task!=mAddBookComment || isFinishing()){
							return;
						}
						//关闭进度条
						dismissProgressDialog();
						
						//隐藏dialog
						dialog.dismiss();
						
						MethodsUtil.showToast("评论成功");
						
						lastPublishTime = System.currentTimeMillis();
						
						// The new comment is put at the top of the book list. It also goes into
						// the chapter list only if it was posted to this chapter and that page is
						// visible.
						commentsBook.add(0, result);
						adapterBook.notifyDataSetChanged();
						
						if(tvChapter.getTag().equals("1") && vpPager.getCurrentItem()==1){
							commentsChapter.add(0, result);
							adapterChapter.notifyDataSetChanged();
						}
						
					}
					
					@Override
					public void responseFailed(ModelHttpFailed failed, Object tag) {
						// Failure callbacks compare the tag with the current task for the same
						// cancel check as the success path.
						if(tag!=mAddBookComment || isFinishing()){
							return;
						}
						//关闭进度条
						dismissProgressDialog();
						
						//提示弹窗
						if(failed!=null && failed.getValue()!=null && failed.getValue().length()>0){
							// The compose dialog is left open so the user can retry; a failure
							// with no message only closes the progress dialog.
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
						}
					}
					
					@Override
					public void responseException(Exception exception, Object tag) {
						if(tag!=mAddBookComment || isFinishing()){
							return;
						}

						//关闭进度条
						dismissProgressDialog();
						
						//提示弹窗
						if(exception!=null){
							// The message names only the exception's class.
							String value="发布失败,"+exception.getClass();
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", value, "知道了", null, true);
						}
					}
				});
			}
		});
		dialog.show();
	}
	
	/**
	 * 点击某条评论弹窗,显示查看回复、删除评论等选项
	 */
	private void showAddBlackListDialog(final ModelAudioBookComment comments){
		// Reuses a dialog layout whose blacklist row and its separator are hidden below, so only
		// view replies, delete and cancel show.
		final Dialog dialog=new Dialog(mActivityFrame, R.style.dialog_1);
		final View view=LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_add_blacklist, null);

		int width=MethodsUtil.getScreenWidth()-(int)(40*MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		
		TextView tvConversation=(TextView)view.findViewById(R.id.tvConversation);
		TextView tvAddBlackList=(TextView)view.findViewById(R.id.tvAddBlackList);
		TextView tvDelComment=(TextView)view.findViewById(R.id.tvDelComment);
		ImageView ivLine2=(ImageView)view.findViewById(R.id.ivLine2);
		ImageView ivLine3=(ImageView)view.findViewById(R.id.ivLine3);
		
		ivLine2.setVisibility(View.GONE);
		tvAddBlackList.setVisibility(View.GONE);
		
		//查看回复
		tvConversation.setText("查看回复");
		tvConversation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent=new Intent(mActivityFrame, ActivityAudioCommentReply.class);
				intent.putExtra("book", book);
				intent.putExtra("comment", comments);
				startActivity(intent);
			}
		});
		
		//删除评论
		ivLine3.setVisibility(View.VISIBLE);
		tvDelComment.setVisibility(View.VISIBLE);
		tvDelComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String content=comments.getComment();
				// Quotes at most 20 characters. A 25-character comment shows its first 20 plus
				// "...", a shorter one shows whole, and a null comment becomes "null" through
				// string concatenation.
				String prompt="你确定要删除\""+(content!=null && content.length()>20 ? content.substring(0, 20)+"..." : content)+"\"这条评论吗?\n删除后无法恢复!";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "取消", null, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The delete request starts only after the user confirms;
								// cancelling does nothing.
								startDeleteCommentRequest(comments);
							}
						}, true);
			}
		});
		
		//取消
		TextView tvCancel=(TextView)view.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 删除评论,并提示返回的信息
	 */
	private void startDeleteCommentRequest(final ModelAudioBookComment comments){
		// With no logged-in user the delete silently does nothing, before any progress dialog is
		// shown.
		ModelUserInfo user=AccountManager.getInstance().getUserInfo();
		if (user==null) {
			return;
		}
		showProgressDialog("正在发送请求...", null);
		// Identifies the caller by openId and the target by comment id.
		HttpDeleteAudioComment.runTask(user.getOpenId(), comments.getId(), new OnHttpRequestListener<String>() {
			
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if(isFinishing()){
					return;
				}
				dismissProgressDialog();
				// The server's reply text is shown as is; result+"" turns a null into "null".
				MethodsUtil.showToast(result+"");
				
				//第1页是本章评论,第0页是本书评论
				if(curPage==1){
					commentsChapter.remove(comments);
					adapterChapter.notifyDataSetChanged();
				}else{
					commentsBook.remove(comments);
					adapterBook.notifyDataSetChanged();
				}
			}
			
			@Override
			public void responseSuccess(String result) {}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing()){
					return;
				}
				dismissProgressDialog();
				if(failed!=null && failed.getValue()!=null && failed.getValue().length()>0){
					MethodsUtil.showToast(failed.getValue());
				}else{
					MethodsUtil.showToast("删除失败");
				}
			}
			
			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing()){
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("删除失败");
			}
		});
	}
	
	/**
	 * 设置当前界面上评论页面的字体颜色
	 */
	private void setTextColor(){
		// Only pages 0 and 1 exist; any other value leaves both tab colors unchanged.
		if(curPage==1){
			tvChapter.setTextColor(BusinessUtil.getSelectedColor());
			tvBook.setTextColor(getResources().getColor(R.color.un_selected_color));
		}else if(curPage==0){
			tvChapter.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvBook.setTextColor(BusinessUtil.getSelectedColor());
		}
	}
	
}
