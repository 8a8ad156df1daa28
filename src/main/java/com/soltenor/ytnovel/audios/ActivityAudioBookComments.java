package com.soltenor.ytnovel.audios;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.text.Editable;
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
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.http.HttpAddAudioBookComment;
import com.soltenor.ytnovel.audios.http.HttpDeleteAudioComment;
import com.soltenor.ytnovel.audios.http.HttpGetAudioBookCommentList;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.control.PullToRefreshView.OnHeaderRefreshListener;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书评论: the comments on a whole audio book, hot ones first, with pull-to-refresh, paging
 * and a dialog to post one (login required). The same screen as the book page of the chapter
 * comments.
 */
public class ActivityAudioBookComments extends ActivityFrame {

	public static final String BOOK="book";

	private PullToRefreshView pullToRefreshView;
	private LoadMoreListView listView;
	private List<ModelAudioBookComment> comments;
	private AdapterAudioBookCommentsList adapter;
	private int pageIndex=0;//评论列表的分页数,默认0
	private long lastPublishTime;//上一次发布评论的时间

	private ModelAudioBook book;
	private HttpAddAudioBookComment mAddBookComment;//发布评论的后台任务
	private boolean isRequesting;//是否正在请求列表
	private int score;//评论的评分

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_audio_activity_book_comments);
	}

	@Override
	protected void initValues() {
		// The book extra is required: its id is used in every request.
		book=(ModelAudioBook)getIntent().getSerializableExtra(BOOK);
		comments=new ArrayList<ModelAudioBookComment>();
		adapter=new AdapterAudioBookCommentsList(comments, mActivityFrame);
		adapter.setBook(book);
	}

	@Override
	protected void initViews() {
		listView=(LoadMoreListView)findViewById(R.id.listView);
		pullToRefreshView=(PullToRefreshView)findViewById(R.id.pullRefreshView);
		pullToRefreshView.setNeedPullDownUpdate(true);
		pullToRefreshView.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("我要评论");
		tvTitle.setText(book.getName()+"的评论");
		listView.getTvEmpty().setText("本书还没有评论\n快来第一个评论吧");
		listView.setEmptyViewEmpty();
	}

	@Override
	protected void setListeners() {
		pullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (isRequesting) return;
				pageIndex = 0;
				startGetRequest();
			}
		});
		listView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

			@Override
			public void doLoadData() {
				startGetRequest();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(position<comments.size() && position>=0){
					final ModelAudioBookComment comment=comments.get(position);
					ModelUserInfo user=AccountManager.getInstance().getUserInfo();
					// The comment's author, and the same two fixed accounts as on the chapter
					// comments, get the options dialog with delete. Everyone else goes straight to
					// the replies.
					if(user!=null && (user.getId()==comment.getUserId() || user.getId()==4 || user.getId()==93350)){
						showAddBlackListDialog(comment);
					}else{
						Intent intent=new Intent(mActivityFrame, ActivityAudioCommentReply.class);
						intent.putExtra("book", book);
						intent.putExtra("comment", comment);
						startActivity(intent);
					}
				}
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentDialog();
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		startGetRequest();
	}

	/**
	 * 获取本书评论列表
	 */
	private void startGetRequest(){
		if(isRequesting){
			return;
		}
		isRequesting=true;
		listView.setEmptyViewPbLoading();
		// Chapter id 0 asks for comments on the whole book.
		HttpGetAudioBookCommentList.runTask(pageIndex, 20, book.getId(), 0, new OnHttpRequestListener<List<ModelAudioBookComment>>() {

			@Override
			public void responseSuccess(List<ModelAudioBookComment> result) {
			}

			@Override
			public void responseSuccess(List<ModelAudioBookComment> result,
					HttpRequestBaseTask<List<ModelAudioBookComment>> task) {
				if(isFinishing()){
					return;
				}
				if(result.size()>=20){
					listView.addFooterLoadMore();
				}else{
					listView.removeFooterLoadMore();
				}
				// Page 0 replaces the list, later pages append; hot comments go first.
				if(pageIndex==0){
					comments.clear();
				}
				HttpGetAudioBookCommentList t = (HttpGetAudioBookCommentList)task;
				if (t.getHotComments()!=null && t.getHotComments().size()>0) {
					comments.addAll(t.getHotComments());
				}
				comments.addAll(result);
				adapter.notifyDataSetChanged();
				pageIndex++;

				listView.setEmptyViewEmpty();
				pullToRefreshView.onHeaderRefreshComplete();
				isRequesting=false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing()){
					return;
				}
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				pullToRefreshView.onHeaderRefreshComplete();
				isRequesting=false;
			}

			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing()){
					return;
				}
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				pullToRefreshView.onHeaderRefreshComplete();
				isRequesting=false;
			}
		});
	}

	/**
	 * 编辑评论的dialog
	 */
	private void showCommentDialog(){
		// Score starts at 0 each time the dialog opens, so a comment sent without tapping a star
		// carries score 0.
		score=0;

		final Dialog dialog=new Dialog(mActivityFrame, R.style.dialog_2);
		final View view=LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_comment, null);

		// The dialog is the screen width minus 40 dp. For example, 1080 px at density 3 gives 960
		// px.
		int width=MethodsUtil.getScreenWidth()-(int)(40*MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		
		//标题
		TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		tvTitle.setText(book.getName());
		
		// Comments here are on the whole book, so the chapter choice is hidden.
		view.findViewById(R.id.llChapter).setVisibility(View.GONE);
		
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
				// Shows the character count (UTF-16 units) against 1200. This watcher only updates
				// the display.
				tvWordCount.setText(etComment.getText().toString().length()+"／1200");
			}
		});
		
		iv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				score=1;
				iv1.setBackgroundResource(R.drawable.star_on);
				iv2.setBackgroundResource(R.drawable.star_off);
				iv3.setBackgroundResource(R.drawable.star_off);
				iv4.setBackgroundResource(R.drawable.star_off);
				iv5.setBackgroundResource(R.drawable.star_off);
				// The prompt describes n stars as 2n points out of ten.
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
		
		//发送按钮
		Button btnComment=(Button)view.findViewById(R.id.btnComment);
		BusinessUtil.setButtonBackground(btnComment);
		btnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long curTime = System.currentTimeMillis();
				// Allows at most one post every 20 s. lastPublishTime starts at 0 and is set only
				// after a successful post, so the first attempt and any attempt after a failure
				// pass this check.
				if (curTime - lastPublishTime < 20000) {// 判断发布评论的时间差
					MethodsUtil.showCenterToast("不能评论得太频繁了!");
					return;
				}
				
				final String content=etComment.getText().toString();
				// Whitespace-only input is rejected, but the text is sent untrimmed.
				if(content.trim().length()==0){
					MethodsUtil.showCenterToast("评论不能为空");
					return;
				}
				
				//隐藏软键盘
				MethodsUtil.hideKeybord(view);
				
				// Login is checked only after the input has passed validation, and the keyboard is
				// already hidden by then.
				if(!BusinessUtil.isBindAccount()){
					AccountManager.promptLogin(ActivityAudioBookComments.this.mActivityFrame);
					return;
				}
				
				showProgressDialog("正在发送数据", 
						new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Clearing the task reference on cancel makes the identity checks
								// below drop any late result from that request.
								mAddBookComment=null;
							}
						});
				// Chapter id 0 comments on the whole book.
				mAddBookComment=HttpAddAudioBookComment.runTask(book.getId()+"", 0, content, score, new OnHttpRequestListener<ModelAudioBookComment>() {
					@Override
					public void responseSuccess(ModelAudioBookComment result) {}
					
					@Override
					public void responseSuccess(ModelAudioBookComment result,
							HttpRequestBaseTask<ModelAudioBookComment> task) {
						// Acts only on the most recent send. Failure callbacks compare their tag
						// with the same reference.
						if(task!=mAddBookComment || isFinishing()){
							return;
						}
						//关闭进度条
						dismissProgressDialog();
						
						//隐藏dialog
						dialog.dismiss();
						
						MethodsUtil.showToast("评论成功");
						
						lastPublishTime = System.currentTimeMillis();
						
						// The new comment goes to the top of the list.
						comments.add(0, result);
						adapter.notifyDataSetChanged();
						
					}
					
					@Override
					public void responseFailed(ModelHttpFailed failed, Object tag) {
						if(tag!=mAddBookComment || isFinishing()){
							return;
						}
						//关闭进度条
						dismissProgressDialog();
						
						//提示弹窗
						if(failed!=null && failed.getValue()!=null && failed.getValue().length()>0){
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
	private void showAddBlackListDialog(final ModelAudioBookComment comment){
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
		
		// The blacklist option and its divider are hidden, leaving only view replies, delete and
		// cancel.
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
				intent.putExtra("comment", comment);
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
				String content=comment.getComment();
				// Content longer than 20 characters is cut to its first 20 plus "...". String
				// concatenation turns a null comment into the text "null".
				String prompt="你确定要删除\""+(content!=null && content.length()>20 ? content.substring(0, 20)+"..." : content)+"\"这条评论吗?\n删除后无法恢复!";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "取消", null, "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDeleteCommentRequest(comment);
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
	private void startDeleteCommentRequest(final ModelAudioBookComment comment){
		ModelUserInfo user=AccountManager.getInstance().getUserInfo();
		// With no signed-in user, nothing is sent and no progress dialog appears.
		if (user==null) {
			return;
		}
		showProgressDialog("正在发送请求...", null);
		HttpDeleteAudioComment.runTask(user.getOpenId(), comment.getId(), new OnHttpRequestListener<String>() {
			
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if(isFinishing()){
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast(result+"");
				
				comments.remove(comment);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void responseSuccess(String result) {}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object tag) {
				if(isFinishing()){
					return;
				}
				dismissProgressDialog();
			}
			
			@Override
			public void responseException(Exception exception, Object tag) {
				if(isFinishing()){
					return;
				}
				dismissProgressDialog();
			}
		});
	}
}
