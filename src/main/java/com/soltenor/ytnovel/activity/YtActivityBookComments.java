/*
 * Shows a book's comments in a paged list with a forum header and lets the user post a rated
 * comment or act on an existing one. The overridden setup hooks read the book and an auto-open
 * flag from the intent, build the header and listeners, and attach an adapter that reads the
 * shared comments list. startRequest appends each page into that list and records pageIndex,
 * topComment and bookUserId from the response, and bookUserId then decides which actions the
 * viewer gets on a comment. Posting, pinning, hiding, deleting, blacklisting and re-enabling
 * comments each run an async request behind a progress dialog, and some keep the running task in a
 * field so callbacks from a cancelled request are dropped.
 */
package com.soltenor.ytnovel.activity;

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
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookCommentsList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpAddBookComment;
import com.soltenor.ytnovel.asynctask.HttpDeleteComment;
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelCommentList;
import com.soltenor.ytnovel.asynctask.HttpHideComment;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.HttpSetDisableComment;
import com.soltenor.ytnovel.asynctask.HttpUserTopComment;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.readsns.ActivityBookRSTopicList;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilReadTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说评论列表
 */
public class YtActivityBookComments extends ActivityFrame {

 
	
	/**
	 * Intent extra key for the serialized ModelBook that initValues reads; the book is used by
	 * every request and is passed on to the reply and forum screens.
	 */
	public static final String BOOK = "book";
	private LoadMoreListView listView;
	private YtAdapterBookCommentsList adapter;
	/**
	 * Backing list handed to the adapter once in initValues; it is changed in place and then
	 * notifyDataSetChanged is called, so it must never be replaced by a new list.
	 */
	private List<ModelBookComment> comments;
	private ModelBook book;
	/**
	 * Zero-based page to request next; it only advances after a successful page and goes back to 0
	 * when a pin or unpin succeeds.
	 */
	private int pageIndex = 0;
	/**
	 * Star score picked in the posting dialog, from 1 to 5; each dialog resets it to 0, so a
	 * comment posted without tapping a star is sent with 0.
	 */
	private int score;
	/**
	 * Time in milliseconds of the last successful post; it starts at 0, so the first post always
	 * passes the 20-second throttle.
	 */
	private long lastPublishTime;
	/**
	 * Post task in flight; the progress dialog's cancel sets it to null so its callbacks no longer
	 * match and are ignored.
	 */
	private HttpAddBookComment mAddBookComment;
	private HttpHideComment mHideComment;
	private HttpUserTopComment mHttpUserTopComment;
	/**
	 * Pinned comment taken from the first page's response and kept for later pages, so the same
	 * comment is not listed twice.
	 */
	private ModelBookComment topComment;
	
	
	private View readsnsHeader;
	private TextView tvRSTopicCount;
	public static String SHOW_COMMENT_DIALOG = "showCommentDialog"; //是否自动弹出提交评论对话框的参数名
	private boolean showCommentDialog;		//是否显示提交评论对话框
	/**
	 * Author id from the list response, set only when it is positive; until the first page arrives
	 * it stays 0, so author-only checks fail for any nonzero user id.
	 */
	private int bookUserId;			//作者ID
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_book_comments);
	}

	@Override
	protected void initValues() {
		// Defaults to false when the caller did not pass the flag.
		showCommentDialog = getIntent().getBooleanExtra(SHOW_COMMENT_DIALOG,false);
		book = (ModelBook) getIntent().getSerializableExtra(BOOK);
		comments = new ArrayList<ModelBookComment>();
		adapter = new YtAdapterBookCommentsList(comments, mActivityFrame);
		adapter.setBook(book);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
		// Inflated against the list for layout params but not attached; addHeaderView puts it at
		// position 0, which is why item clicks subtract one.
		readsnsHeader = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_book_comment_readsns_header,listView,false);
		tvRSTopicCount = (TextView) readsnsHeader.findViewById(R.id.tvRSTopicCount);
		listView.addHeaderView(readsnsHeader);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("我要评论");
		tvTitle.setText(book.getBookName() + "的评论");
		tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// The empty view doubles as the loading and refresh indicator; here it starts in its "no
		// comments" state.
		listView.getTvEmpty().setText("本书还没有评论\n快来第一个评论吧");
		listView.setEmptyViewEmpty();
	}

	@Override
	protected void setListeners() {
		listView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void doLoadData() {
				// Scrolling to the load-more footer requests the page at the current pageIndex.
				startRequest();
			}
		});
		
		
		btnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When comments are disabled, only the book's author (a bound account whose id
				// equals bookUserId) is offered re-enabling; everyone else gets a toast, and both
				// paths stop here.
				if(book.getDisableComment() == 1){
					//开启了禁止评论
					if(BusinessUtil.isBindAccount() && AccountManager.getInstance().getUserInfo().getId() == bookUserId){
						allowComment();
					}else{
						MethodsUtil.showToast("此书作者已开启禁止评论");
					}
					return;
				}
				//判断阅读时长合法性
				int time = PreferencesUtilReadTime.getInstance(MyApp.mInstance).getInt(book.getBookId()+"");
				if(time < 60*10){
					String message = "阅读本书累计时间超过10分钟才能评论，当前阅读本书累计时间："+time+"秒";
					DialogUtil.showOneButtonDialog(mActivityFrame, 
				    		"提示", message, 
				    		"知道了", null, true);
					return;
				}
				
				//校验手机绑定
				if(BusinessUtil.checkNBPhone(mActivityFrame)){
					return;
				}
				
				showCommentDialog();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Position 0 is the header, so position 1 maps to comments[0]; clicks on the
				// header or the footer fall outside the list range and are ignored.
				int index = position-1;
				if(index >= comments.size() || index < 0)
					return;
				
				ModelBookComment comment = comments.get(index);
				
				ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
				// Blacklisting needs the viewer to be the author and not the commenter; deleting
				// needs the viewer to be the commenter or one of two fixed user ids; pinning needs
				// the viewer to be the author.
				boolean canAddBlackList = userInfo != null && userInfo.getId() == bookUserId && userInfo.getId() != comment.getUserId();
				boolean canDelete = userInfo != null && ( userInfo.getId() == comment.getUserId() || userInfo.getId() == 4 || userInfo.getId() == 93350);
				boolean canTop = userInfo != null && userInfo.getId() == bookUserId;
				
				// Any granted action opens the action dialog, which also offers viewing replies;
				// otherwise the reply screen opens directly.
				if(canDelete || canTop || canAddBlackList){
					showAddBlackListDialog(comment, canAddBlackList, canDelete, canTop);
				}else{
					Intent intent = new Intent(mActivityFrame, ActivityReplyComment.class);
					intent.putExtra("book", book);
					intent.putExtra("comment", comment);
					intent.putExtra("bookUserId",bookUserId);
					startActivity(intent);
				}
				
			}
		});
		
		
		readsnsHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到论坛
				Intent intent = new Intent(mActivityFrame, ActivityBookRSTopicList.class);
				intent.putExtra("book", book);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		// Loads the first page, since pageIndex is still 0 at this point.
		startRequest();
		
		//是否显示提交评论对话框
		if(showCommentDialog){
			// After a 500 ms delay the dialog opens only if the activity is still alive, comments
			// are not disabled, the account is bound and the user info's NBPhone flag is not 1.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(isFinishing() || book.getDisableComment() == 1 || !BusinessUtil.isBindAccount() || AccountManager.getInstance().getUserInfo().getNBPhone() == 1){
						return;
					}
					showCommentDialog();
				}
			}, 500);
		}
	}

	/**
	 * 加载评论列表
	 */
	private void startRequest() {

		// The empty view shows a spinner until a callback replaces it with the empty or refresh
		// state.
		listView.setEmptyViewPbLoading();

		// Requests 20 comments for the page at pageIndex; the callbacks read topic count, pinned
		// comment, hot comments and author id from the task.
		HttpGetBestNovelCommentList.runTask(pageIndex, 20, book.getBookId(), 0,
				new OnHttpRequestListener<List<ModelBookComment>>() {

					// Only the two-argument success callback handles the result; this one is left
					// empty.
					@Override
					public void responseSuccess(List<ModelBookComment> result) {

					}

					@Override
					public void responseSuccess(List<ModelBookComment> result, HttpRequestBaseTask<List<ModelBookComment>> task) {

						if (isFinishing())
							return;

						// A full page of 20 suggests more data, so the load-more footer stays; a
						// shorter page, e.g. 13, removes it and paging stops.
						if (result.size() >= 20) {
							listView.addFooterLoadMore();
						} else {
							listView.removeFooterLoadMore();
						}
						
						HttpGetBestNovelCommentList mTask = (HttpGetBestNovelCommentList) task;
						// A topic count of -1 means no count was returned, and only the first page
						// updates the header text.
						if(mTask.getTopicCount() != -1){
							if (pageIndex == 0) 
								tvRSTopicCount.setText(mTask.getTopicCount()+"帖");
						}
						
						if(pageIndex == 0){
							//获取置顶评论
							topComment = mTask.getTopComment();
						}
						
						// With no pinned comment, the hot comments and then the page are appended
						// as they are. With one, page 0 starts with the pin, the hot comments are
						// put in front of the page, and every item whose id matches the pin is
						// skipped: pin 7, hot [7,9], page [3,7] gives [7,9,3].
						if(topComment == null){
							//没有置顶评论
							if(mTask.getHotComments() != null && mTask.getHotComments().size() > 0){
								//整理热门评论
								comments.addAll(mTask.getHotComments());
							}
							comments.addAll(result);
						}else{
							if(pageIndex == 0){
								//第一次把置顶放在最顶上
								comments.add(topComment);
							}
							
							//把热门评论放在第一
							if(mTask.getHotComments() != null && mTask.getHotComments().size() > 0){
								result.addAll(0, mTask.getHotComments());
							}
							//去掉重复的
							for(ModelBookComment comment : result){
								if(comment.getId() != topComment.getId()){
									comments.add(comment);
								}
							}
						}
						
						
						// A non-positive author id leaves the earlier value, and the adapter
						// receives the same id for its rendering.
						if(mTask.getBookUserId() > 0){
							bookUserId = mTask.getBookUserId();
							adapter.setBookUserId(bookUserId);
						}
						adapter.notifyDataSetChanged();

						// Advanced only after merging, so a failed page is requested again at the
						// same index on retry.
						pageIndex++;

						listView.setEmptyViewEmpty();
					}

					@Override
					public void responseFailed(ModelHttpFailed failedModel, Object extra) {
						if (isFinishing())
							return;
						// On failure the list shows its refresh control; pageIndex is unchanged,
						// so a retry asks for the same page.
						listView.showRefresh();
						listView.setEmptyViewRefresh();
					}

					@Override
					public void responseException(Exception e, Object extra) {

						if (isFinishing())
							return;
						listView.showRefresh();
						listView.setEmptyViewRefresh();
					}

				});
	}

	/**
	 * 显示我要评论
	 */
	private void showCommentDialog() {
		// Reset so a rating from an earlier dialog is not sent with this comment.
		score = 0;
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_2);
		LayoutInflater inflater = LayoutInflater.from(mActivityFrame);
		final View contentView = inflater.inflate(R.layout.yt_view_dialog_comment,
				null);

		// Dialog width is the screen width minus 40 dp, converted to pixels with the screen
		// density.
		int width = MethodsUtil.getScreenWidth()
				- (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(contentView, new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		
		TextView tvDialogTitle = (TextView) contentView.findViewById(R.id.tvTitle);
		tvDialogTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		tvDialogTitle.setText(book.getBookName());
		
		final ImageView iv1 = (ImageView) contentView.findViewById(R.id.iv1);
		final ImageView iv2 = (ImageView) contentView.findViewById(R.id.iv2);
		final ImageView iv3 = (ImageView) contentView.findViewById(R.id.iv3);
		final ImageView iv4 = (ImageView) contentView.findViewById(R.id.iv4);
		final ImageView iv5 = (ImageView) contentView.findViewById(R.id.iv5);
		final TextView tvPrompt = (TextView) contentView
				.findViewById(R.id.tvPrompt);
		final EditText etComment = (EditText) contentView
				.findViewById(R.id.etComment);
		final TextView tvWordCount = (TextView) contentView
				.findViewById(R.id.tvWordCount);

		etComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Shows the character count over 1200; String.length counts UTF-16 units, and
				// nothing here stops input past 1200.
				tvWordCount.setText(etComment.getText().toString().length()
						+ "／1200");
			}
		});

		// The user may not rate a book found locally as their own, and a user with a published
		// book may not rate others' books; hasPublishBook is only queried when the book is not
		// theirs. A blocked user can still post, but with score 0.
		final boolean isMyBook = LocalNovelDao.getInstance().isMyBook(book.getBookId());
		final boolean hasPublishBook = isMyBook?false:LocalNovelDao.getInstance().hasPublishBook();
		
		// Each star runs the same two checks, sets score to its index and lights the stars from
		// the first up to itself.
		iv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(isMyBook){
					MethodsUtil.showCenterToast("不能给自己的小说打分");
					return;
				}
				
				if(hasPublishBook){
					MethodsUtil.showCenterToast("作者不能给别人的小说打分");
					return;
				}
				
				score = 1;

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
				
				if(isMyBook){
					MethodsUtil.showCenterToast("不能给自己的小说打分");
					return;
				}
				
				if(hasPublishBook){
					MethodsUtil.showCenterToast("作者不能给别人的小说打分");
					return;
				}
				
				score = 2;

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
				
				if(isMyBook){
					MethodsUtil.showCenterToast("不能给自己的小说打分");
					return;
				}
				
				if(hasPublishBook){
					MethodsUtil.showCenterToast("作者不能给别人的小说打分");
					return;
				}
				
				score = 3;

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
				
				if(isMyBook){
					MethodsUtil.showCenterToast("不能给自己的小说打分");
					return;
				}
				
				if(hasPublishBook){
					MethodsUtil.showCenterToast("作者不能给别人的小说打分");
					return;
				}
				
				score = 4;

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
				
				if(isMyBook){
					MethodsUtil.showCenterToast("不能给自己的小说打分");
					return;
				}
				
				if(hasPublishBook){
					MethodsUtil.showCenterToast("作者不能给别人的小说打分");
					return;
				}
				
				score = 5;

				iv1.setBackgroundResource(R.drawable.star_on);
				iv2.setBackgroundResource(R.drawable.star_on);
				iv3.setBackgroundResource(R.drawable.star_on);
				iv4.setBackgroundResource(R.drawable.star_on);
				iv5.setBackgroundResource(R.drawable.star_on);
				tvPrompt.setText("十分好评,非常好,极力点赞");
			}
		});

		// This is the submit button in the layout; its click throttles, validates, then posts.
		Button btnCancel = (Button) contentView.findViewById(R.id.btnComment);
		BusinessUtil.setButtonBackground(btnCancel);// 背景颜色
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Posts less than 20000 ms after the last successful one are refused, e.g. 15
				// seconds later shows the toast.
				if (System.currentTimeMillis() - lastPublishTime < 20000) {

					MethodsUtil.showCenterToast("不能评论得太频繁了!");
					return;
				}

				String comment = etComment.getText().toString();

				// Text that is only whitespace is refused; the untrimmed text is what gets sent.
				if (comment.trim().length() == 0) {

					MethodsUtil.showCenterToast("评论不能为空");
					return;
				}

				MethodsUtil.hideKeybord(contentView);

				// Cancelling the progress dialog clears the task field so a late response is
				// ignored.
				showProgressDialog("正在发送数据", new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mAddBookComment = null;
					}
				});
				// Sends the book id as a string, 0, the comment text and the score; the returned
				// task is kept to match callbacks.
				mAddBookComment = HttpAddBookComment.runTask(book.getBookId()
						+ "", 0, comment, score,
						new OnHttpRequestListener<ModelBookComment>() {

							@Override
							public void responseSuccess(ModelBookComment result) {

							}

							@Override
							public void responseSuccess(ModelBookComment result, HttpRequestBaseTask<ModelBookComment> task) {
								// Results from a cancelled or replaced post are dropped.
								if (task != mAddBookComment)
									return;
								if (isFinishing())
									return;

								dismissProgressDialog();

								dialog.dismiss();

								// The new comment goes to index 0, above any pinned comment, and
								// the throttle clock starts only after a successful post.
								comments.add(0, result);
								adapter.notifyDataSetChanged();
								MethodsUtil.showToast("评论成功");
								lastPublishTime = System.currentTimeMillis();
							}

							@Override
							public void responseFailed(ModelHttpFailed failedModel, Object extra) {
								// Failure and exception callbacks match the task through extra in
								// the same way as success.
								if (extra != mAddBookComment)
									return;
								if (isFinishing())
									return;
								dismissProgressDialog();
								if(failedModel != null && failedModel.getValue() != null && failedModel.getValue().length() > 0){
									// A server message containing the "comments disabled" text
									// leads to the re-enable prompt; other non-empty messages
									// appear in a dialog, and an empty one is ignored.
									if(failedModel.getValue().contains("此书你已开启禁止评论")){
										allowComment();
									}else{
										DialogUtil.showOneButtonDialog(mActivityFrame, 
										        		"提示", failedModel.getValue(), 
										        		"知道了", null, true);
									}
								}
							}

							@Override
							public void responseException(Exception e, Object extra) {
								if (extra != mAddBookComment)
									return;
								if (isFinishing())
									return;
								dismissProgressDialog();
								
								if(e != null){
									try{
										// Only the exception's class is shown to the user.
										String s = "发布失败,"+e.getClass();
										DialogUtil.showOneButtonDialog(mActivityFrame, 
												"提示", s, 
												"知道了", null, true);
									}catch (Exception e2) {
										e.printStackTrace();
									}
								}
							}
						});
			}
		});

		dialog.show();

	}

	public long getLastPublishTime() {
		return lastPublishTime;
	}

	public void setLastPublishTime(long lastPublishTime) {
		this.lastPublishTime = lastPublishTime;
	}

	/**
	 * 显示加入黑名单对话框
	 */
	private void showAddBlackListDialog(final ModelBookComment comment,boolean showBlackList,boolean showDelComment,boolean showTop) {
		// The dialog always offers viewing replies and cancelling; the blacklist, delete/hide and
		// pin rows depend on the three flags.
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(mActivityFrame);
		View contentView = inflater.inflate(
				R.layout.yt_view_dialog_add_blacklist, null);

		int width = MethodsUtil.getScreenWidth()
				- (int) (MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(contentView, new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		
		TextView tvConversation = (TextView) contentView.findViewById(R.id.tvConversation);
		TextView tvAddBlackList = (TextView) contentView.findViewById(R.id.tvAddBlackList);
		TextView tvTop = (TextView) contentView.findViewById(R.id.tvTop);
		TextView tvDelComment = (TextView) contentView.findViewById(R.id.tvDelComment);
		
		ImageView ivLine2 = (ImageView) contentView.findViewById(R.id.ivLine2);
		ImageView ivLine3 = (ImageView) contentView.findViewById(R.id.ivLine3);
		ImageView ivLine4 = (ImageView) contentView.findViewById(R.id.ivLine4);
		
		
		tvConversation.setText("查看回复");
		tvConversation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame, ActivityReplyComment.class);
				intent.putExtra("book", book);
				intent.putExtra("comment", comment);
				intent.putExtra("bookUserId",bookUserId);
				startActivity(intent);
			}
		});
		
		// Without blacklist permission, its row and the divider above it are hidden.
		if(showBlackList){
			tvAddBlackList.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					String s = "你确定要将\"" + comment.getDevice() + "\"加入黑名单吗?加入后TA将无法再评论本书";
					
					DialogUtil.showTwoButtonDialog(mActivityFrame, 
			        		"提示", s, 
			        		"取消", null, "确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startAddBlackListRequest(comment);
								}
							}, true);
				}
			});
		}else{
			ivLine2.setVisibility(View.GONE);
			tvAddBlackList.setVisibility(View.GONE);
		}
		
		// One text view serves two actions: delete takes precedence, and hide/unhide appears only
		// for a viewer who may blacklist but not delete; otherwise the view keeps its layout
		// visibility.
		if(showDelComment){
			ivLine3.setVisibility(View.VISIBLE);
			tvDelComment.setVisibility(View.VISIBLE);
			tvDelComment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					String content = comment.getComment();
					String contentTip = content;
					// The confirmation quotes at most 20 characters, e.g. a 25-character comment
					// shows its first 20 followed by "...".
					if(contentTip != null && contentTip.length() > 20){
						contentTip = contentTip.substring(0, 20) + "...";
					}
					String s = "你确定要删除\"" + contentTip + "\"这条评论吗?\n删除后无法恢复!";
					
					DialogUtil.showTwoButtonDialog(mActivityFrame, 
			        		"提示", s, 
			        		"取消", null, "确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startDeleteCommentRequest(comment);
								}
							}, true);
				}
			});
		}else if(showBlackList){
			ivLine3.setVisibility(View.VISIBLE);
			tvDelComment.setVisibility(View.VISIBLE);
			
			// The label follows the comment's current hide flag, where 1 means hidden.
			if(comment.getHide() == 1){
				tvDelComment.setText("取消隐藏");
			}else{
				tvDelComment.setText("隐藏内容");
			}
			
			tvDelComment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					String s;
					if(comment.getHide() == 1){
						s = "\n你确定要取消隐藏这条评论的内容吗?\n";
					}else{
						s = "你确定要隐藏这条评论的内容吗? \n\n隐藏后其它人无法看到此评论内容!";
					}
					
					DialogUtil.showTwoButtonDialog(mActivityFrame, 
			        		"提示", s, 
			        		"取消", null, "确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startHideComment(comment);
								}
							}, true);
					
				}
			});
		}
		
		if(showTop){
			tvTop.setVisibility(View.VISIBLE);
			ivLine4.setVisibility(View.VISIBLE);
			
			// The label switches to unpin when this comment's id matches the pinned comment's id.
			if(topComment != null && comment.getId() == topComment.getId()){
				tvTop.setText("取消置顶");
			}else{
				tvTop.setText("评论置顶");
			}
			
			tvTop.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					String s;
					if(topComment != null && comment.getId() == topComment.getId()){
						s = "\n你确定要取消置顶此条评论吗?\n";
					}else{
						s = "\n你确定要置顶此条评论吗?\n";
					}
					
					// In this confirmation the confirm button comes first and cancel second.
					DialogUtil.showTwoButtonDialog(mActivityFrame, 
			        		"提示", s, 
			        		"确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startTopCommentRequest(comment);
								}
							}, "取消", null, true);
					
				}
			});
			
		}
		
		TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 上传黑名单请求
	 */
	private void startAddBlackListRequest(final ModelBookComment comment) {
		showProgressDialog("正在发送请求...", null);
		
		// Sends the commenter's id and the comment id with two zero arguments; no task field is
		// kept, so these callbacks cannot be cancelled and only check isFinishing.
		HttpAddBlackList.runTask(comment.getUserId(), 0,comment.getId(), 0, new OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String result) {
				
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if(isFinishing())
					return;
				
				dismissProgressDialog();
				// The server's result text is shown as is; failures just close the progress dialog
				// without a message.
				MethodsUtil.showToast(""+result);
			}

			@Override
			public void responseFailed(ModelHttpFailed failedModel, Object extra) {
				if(isFinishing())
					return;
				
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if(isFinishing())
					return;
				
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * 取消置顶或设置置顶
	 * */
	private void startTopCommentRequest(final ModelBookComment comment){
		showProgressDialog("正在发送请求...", new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpUserTopComment = null;
			}
		});
		
		// top is 1 when the chosen comment is the current pin and 0 otherwise.
		int top = 0;
		if(topComment != null && comment.getId() == topComment.getId()){
			top = 1;
		}
		
		mHttpUserTopComment = HttpUserTopComment.runTask(book.getBookId(), top, comment.getId(),new OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String result) {
				
			}

			@Override
			public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
				if(isFinishing() || mHttpUserTopComment != task)
					return;
				
				dismissProgressDialog();
				
				MethodsUtil.showToast(""+result);
				
				// On success the list is rebuilt from page 0: the pin is cleared and the list
				// emptied before startRequest, so the server's new ordering and pin replace the
				// old ones.
				pageIndex = 0;
				
				topComment = null;
				
				comments.clear();
				adapter.notifyDataSetChanged();
				
				startRequest();
			}

			@Override
			public void responseFailed(ModelHttpFailed failedModel, Object extra) {
				
				if(isFinishing() || mHttpUserTopComment != extra)
					return;
				
				dismissProgressDialog();
				
				if(failedModel != null && failedModel.getValue() != null && failedModel.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, 
			        		"提示", failedModel.getValue(), 
			        		"知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object extra) {
				
				if(isFinishing() || mHttpUserTopComment != extra)
					return;
				
				dismissProgressDialog();
				
				if(e != null){
					String s = "设置失败,"+e.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, 
			        		"提示", s, 
			        		"知道了", null, true);
				}
				
			}
		});
	}
	

	/**
	 * 删除评论请求
	 */
	private void startDeleteCommentRequest(final ModelBookComment comment) {
		// Deleting needs the user's openId, so with no logged-in user nothing is sent.
		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if(userInfo == null)
			return;
		showProgressDialog("正在发送请求...", null);
		HttpDeleteComment.runTask(userInfo.getOpenId(), comment.getId(),new OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String result) {
				
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if(isFinishing())
					return;
				
				dismissProgressDialog();
				
				MethodsUtil.showToast(""+result);
				
				// On success the tapped comment object is removed from the shared list without
				// reloading.
				comments.remove(comment);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void responseFailed(ModelHttpFailed failedModel, Object extra) {
				if(isFinishing())
					return;
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if(isFinishing())
					return;
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * 隐藏或取消隐藏请求
	 */
	private void startHideComment(final ModelBookComment comment){
		showProgressDialog("正在发送请求", new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mHideComment = null;
			}
		});
		
		// The request asks for the opposite of the comment's current hide flag: 1 becomes 0 and
		// anything else becomes 1.
		int hide;
		if(comment.getHide() == 1){
			hide = 0;
		}else{
			hide = 1;
		}
		
		mHideComment = HttpHideComment.runTask(hide, comment.getId(), new OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String result) {
				
			}

			@Override
			public void responseSuccess(String result,HttpRequestBaseTask<String> task) {
				
				if(isFinishing() || mHideComment != task)
					return;
				
				// The comment's flag has not changed since the request went out, so this gives the
				// same value that was sent; the local copy is only flipped after success.
				int hide;
				if(comment.getHide() == 1){
					hide = 0;
				}else{
					hide = 1;
				}
				
				comment.setHide(hide);
				adapter.notifyDataSetChanged();
				
				dismissProgressDialog();
			}

			@Override
			public void responseFailed(ModelHttpFailed failedModel, Object extra) {
				if(isFinishing() || mHideComment != extra)
					return;
				
				dismissProgressDialog();
				
				if(failedModel != null && failedModel.getValue() != null && failedModel.getValue().length() > 0){
					DialogUtil.showOneButtonDialog(mActivityFrame, 
			        		"提示", failedModel.getValue(), 
			        		"知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if(isFinishing() || mHideComment != extra)
					return;
				
				dismissProgressDialog();
				
				if(e != null){
					String s = "设置失败,"+e.getClass();
					DialogUtil.showOneButtonDialog(mActivityFrame, 
			        		"提示", s, 
			        		"知道了", null, true);
				}
			}
		});
	}
	
	
	/**
	 * 询问是否关闭此书的禁止评论
	 */
	private void allowComment(){
		// Shown when the author tries to post on a book with comments disabled, or when a post
		// fails because of it; confirming sends the re-enable request.
		DialogUtil.showTwoButtonDialog(mActivityFrame, 
        		"提示", "此书你已开启禁止评论，你是否需要关闭禁止评论？\n\n注意：读者的评论作者无法删除。不是所有读者都会恭维你，说你的书好话，如果接受不了别人说你的书不好，建议不要设置为允许评论！禁止因不好的评论引起撕逼。", 
        		"确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitDisableCommentRequest();
					}
				}, "取消", null, true);
	}
	
	
	/**
	 * 关闭此书禁止评论的请求
	 */
	private void submitDisableCommentRequest(){
		showProgressDialog("正在发送请求...", null);

        // Sends 0 with the book id; on success the local book's flag is cleared, so the next tap
        // on the post button gets past the disabled check without reloading.
        HttpSetDisableComment.runTask(0, book.getBookId(),new OnHttpRequestListener<String>() {

		    @Override
		    public void responseSuccess(String result) {
		    	// Both success callbacks close the progress dialog.
		    	dismissProgressDialog();
		    }

		    @Override
			public void responseSuccess(String result,
					 HttpRequestBaseTask<String> task) {
				if(isFinishing())
					return;
				
				MethodsUtil.showToast(""+result);
				
				book.setDisableComment(0);
				
				dismissProgressDialog();
			}

			@Override
			public void responseFailed(ModelHttpFailed failedModel, Object extra) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object extra) {
				dismissProgressDialog();
			}
		});
	}
	
}
