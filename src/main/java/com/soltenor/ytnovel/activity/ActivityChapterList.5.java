package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpApplyEnableBook;
import com.soltenor.ytnovel.asynctask.HttpDeleteBPChapter;
import com.soltenor.ytnovel.asynctask.HttpEditBookTag;
import com.soltenor.ytnovel.asynctask.HttpGetUserPenName;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.RecycleDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelRecycle;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import java.util.List;

/**
 * 章节列表Activity。
 */
public class ActivityChapterList extends ActivityFrame{

	/**
	 * Holds the latest pen-name task, which the callbacks use to ignore stale responses.
	 */
	private HttpGetUserPenName mHttpGetUserPenName;
	
	/**
	 * This stays null until the published book detail is loaded. The share dialog depends on it.
	 */
	private ModelBook mPublishBook;
	private ModelNovel mNovel;
	
	private List<ModelNovelChapter> chapters;
	
	/**
	 * 申请上架
	 */
	private void doApplyEnableBook() {
		showProgressDialog("正在发送请求...", null);
		HttpApplyEnableBook.runTask(mNovel.getPublishId(), AccountManager.getInstance().getUserInfo().getOpenId(), 
				new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String result) {
						if(isFinishing())return;
						dismissProgressDialog();
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
								"" + result, "知道了", null, true);
						// The read count is requested again after a successful apply.
						requestReadCount();
					}
					@Override
					public void responseSuccess(String result,
							HttpRequestBaseTask<String> task) {
					}
					@Override
					public void responseFailed(ModelHttpFailed failed,
							Object extra) {
						if(isFinishing())return;
						dismissProgressDialog();
						// A failure with no message only closes the progress dialog and shows
						// nothing to the user.
						if(failed.getValue() == null || failed.getValue().length() == 0) {
							return;
						}
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
								"" + failed.getValue(), "知道了", null, true);
					}
					@Override
					public void responseException(Exception exception,
							Object extra) {
						if(isFinishing())return;
						dismissProgressDialog();
						// An exception without a message is dropped silently, the same as an empty
						// failure value.
						if(exception == null || exception.getMessage() == null) {
							return;
						}
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
								"" + exception.getMessage(), "知道了", null, true);
					}
				});
	}
	
	/**
	 * 申请下架
	 */
	private void showApplyDisableBookDialog() {
		
		final ModelUserInfo user = AccountManager.getInstance().getUserInfo();
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_disable_book_ext, null);
		// The dialog is the screen width minus 40 dp. For example, a 1080 px screen at density 3
		// gives 1080 - 120 = 960 px.
		int widthPixels = MethodsUtil.getScreenWidth()
				- (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		
		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		
		final EditText etContent = (EditText)view.findViewById(R.id.etContent);
		etContent.setBackgroundResource(BusinessUtil.getInputBg());
		
		Button buttonOne = (Button)view.findViewById(R.id.buttonOne);
		Button buttonTwo = (Button)view.findViewById(R.id.buttonTwo);
		
		buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(etContent.getText().toString().length() == 0) {
					MethodsUtil.showToast("请输入原因");
					return;
				}
				// The reason dialog is passed on rather than dismissed, so it stays open through
				// both confirmations. A reason of only spaces passes the empty check above.
				showConfirmDisableDialog(etContent.getText().toString(), user, dialog);
			}
		});
		dialog.show();
	}
	
	/**
	 * 确认下架
	 */
	private void showConfirmDisableDialog(final String reason, 
			final ModelUserInfo user, final Dialog pDialog) {
		
		// Disabling takes two confirmations in a row. doDisableBook runs only from the second
		// dialog's confirm button, and cancelling either dialog does nothing.
		DialogUtil.showTwoButtonDialog(
			mActivityFrame, 
			"警告", 
			"你确认要申请下架吗?\n\n" +
			"警告:下架成功后三天之内无法重新上架.\n\n" +
			"请不要随意发布小说到书城后再随意申请下架!", 
			"申请下架",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogUtil.showTwoButtonDialog(
							mActivityFrame, 
							"警告", 
							"再次确认要申请下架吗?\n\n" +
							"再次警告:\n下架成功后3天之内无法重新上架,3天后方可重新上架,请仔细考虑清楚.", 
							"确认申请",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doDisableBook(reason, user, pDialog);
								}
							},
							"取 消", 
							null,
							true);
				}
			},
			"取 消", 
			null,
			true);
	}
	
	/**
	 * 修改标签。
	 */
	private void showEditTagDialog(final String tags) {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_submit_tags, null);
		int widthPixels = MethodsUtil.getScreenWidth() 
				- (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);

		TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
		
		final TextView etComment = (TextView)view.findViewById(R.id.etComment);
		etComment.setText(tags);
		
		Button btnComment = (Button)view.findViewById(R.id.btnComment);
		BusinessUtil.setButtonBackground(btnComment);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog("正在发送数据", null);
				// The text is sent as typed, including an empty string.
				HttpEditBookTag.runTask(mNovel.getPublishId(), etComment.getText().toString(), 
						new HttpRequestBaseTask.OnHttpRequestListener<String>() {
							@Override
							public void responseSuccess(String result) {
								dismissProgressDialog();
								MethodsUtil.showToast(result);
								// The tag dialog closes only on success. On failure or exception
								// it stays open with the edited text kept, and no message is
								// shown.
								dialog.dismiss();
							}
							@Override
							public void responseSuccess(String result,
									HttpRequestBaseTask<String> task) {
							}
							@Override
							public void responseFailed(ModelHttpFailed failed,
									Object extra) {
								dismissProgressDialog();
							}
							@Override
							public void responseException(Exception exception,
									Object extra) {
								dismissProgressDialog();
							}
						});
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示分享框。
	 */
	private void showShareDialog(final Activity context) {
		
		//判断小说是否已经发布。如果没发布，则提示先发布小说到书城才能分享
		if(mNovel.getPublishId() == 0) {
			String message = "\n本书还没有发布,请先将本书发布到书城后再试.\n";
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
			return;
		}
		
		//发布到书城的小说为空
		if(mPublishBook == null) {
			// This only starts the fetch and returns. The share dialog is not shown by this call,
			// so the user must open it again once the book is loaded.
			getPublishBookDetail();				//从服务器重新获取已发布小说信息
			return;
		}
		
		final Dialog dialog = new Dialog(context, R.style.dialog_1);
		View view = LayoutInflater.from(context).inflate(R.layout.yt_view_dialog_share_novel, null);
		int widthPixels = MethodsUtil.getScreenWidth() 
				- (int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        String wxUrl = BusinessUtil.getWriteNovelRecommendUrl() + " ";
        // The id-specific page is used only for positive ids. Any other nonzero value falls back
        // to the site root.
        String publishUrl = mNovel.getPublishId() > 0 ? 
        		"https://m.novel-site.example/list.php?id=" + mNovel.getPublishId() : "https://m.novel-site.example";
        
		StringBuilder shareContent = new StringBuilder();
		shareContent.append("大家快来看我写的小说吧,下载[手机写小说]在手机上阅读:").append(wxUrl);
		shareContent.append(",网页阅读:").append(publishUrl).append(" \n");
		shareContent.append("《").append(mNovel.getTitle()).append("》");
		
		// The last element of chapters is taken as the most recent chapter. An empty list skips
		// this step.
		if(chapters.size() > 0) {
			ModelNovelChapter recentChapter = chapters.get(chapters.size() - 1);

			LocalNovelChapterDao.getInstance().loadChapterContent(recentChapter.getLocalId());

			String recentTitle = recentChapter.getTitle();
		}

		TextView tvQQZone = (TextView)view.findViewById(R.id.tvQQZone);
		tvQQZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share target builds fresh content from mPublishBook at click time. Only the
				// book is set, not the text assembled above.
				ModelShareContent shareContent = new ModelShareContent();
				shareContent.setBook(mPublishBook);
				
				BusinessUtil.shareToQQZone(mActivityFrame, shareContent);
			}
		});
		
		TextView tvQQ = (TextView)view.findViewById(R.id.tvQQ);
		tvQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelShareContent shareContent = new ModelShareContent();
				shareContent.setBook(mPublishBook);
				
				BusinessUtil.shareToQQ(mActivityFrame, shareContent);
			}
		});
		
		TextView tvWeiXinLine = (TextView)view.findViewById(R.id.tvWeiXinLine);
		tvWeiXinLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelShareContent shareContent = new ModelShareContent();
				shareContent.setBook(mPublishBook);
				
				BusinessUtil.shareToWeiXinLine(mActivityFrame, shareContent);
			}
		});
		
		TextView tvWeiXin = (TextView)view.findViewById(R.id.tvWeiXin);
		tvWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelShareContent shareContent = new ModelShareContent();
				shareContent.setBook(mPublishBook);
				
				BusinessUtil.shareToWeiXin(mActivityFrame, shareContent);
			}
		});
		
		TextView tvCancel = (TextView)view.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 删除章节，并放入回收站
	 */
	public void deleteChapter(final ModelNovelChapter chapter) {
		
		// A chapter whose remote id, publish id and sequence are all zero has never reached the
		// server, so it is removed locally only and needs no login.
		if(chapter.getRemoteId() == 0 &&
			chapter.getPublishId() == 0 &&
			chapter.getSequence() == 0) {
			
			ModelRecycle recycle = new ModelRecycle();
			recycle.setTitle(chapter.getTitle());
			// The content is read into the recycle entry before the chapter row is deleted,
			// because it cannot be loaded from the chapter afterwards.
			recycle.setContent(LocalNovelChapterDao.getInstance().loadChapterContent(chapter.getLocalId()));
			RecycleDao.getInstance().updateRecycle(recycle);
			LocalNovelChapterDao.getInstance().delete(chapter.getLocalId());
			refresh();
		}
		//从服务器删除
		else {
			// Server deletion needs a bound account. Without one the user is asked to log in and
			// nothing is deleted.
			if(!BusinessUtil.isBindAccount()) {
				AccountManager.promptLogin(mActivityFrame);
				return;
			}
			showProgressDialog("正在发送请求,请稍候...", false, null);
			HttpDeleteBPChapter.runTask(chapter, mNovel.getPublishId(), mNovel.getRemoteId(), 
					new HttpRequestBaseTask.OnHttpRequestListener<String>() {
						@Override
						public void responseSuccess(String result) {
							// The local copy is moved to the recycle bin only after the server
							// confirms the deletion. On failure the chapter stays in the list
							// unchanged.
							ModelRecycle recycle = new ModelRecycle();
							recycle.setTitle(chapter.getTitle());
							recycle.setContent(LocalNovelChapterDao.getInstance().loadChapterContent(chapter.getLocalId()));
							RecycleDao.getInstance().updateRecycle(recycle);
							LocalNovelChapterDao.getInstance().delete(chapter.getLocalId());
							refresh();
							MethodsUtil.showToast(result + "");
							dismissProgressDialog();
						}
						@Override
						public void responseSuccess(String result,
								HttpRequestBaseTask<String> task) {
						}
						@Override
						public void responseFailed(ModelHttpFailed failed,
								Object extra) {
							if(isFinishing())return;
							dismissProgressDialog();
							if(failed == null || failed.getValue() == null) {
								return;
							}
							String content = failed.getValue();
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
									content, "知道了", null, true);
						}
						@Override
						public void responseException(Exception exception,
								Object extra) {
							if(isFinishing())return;
							dismissProgressDialog();
							if(exception == null || exception.getMessage() == null) {
								return;
							}
							String content = exception.getMessage();
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
									content, "知道了", null, true);
						}
					});
		}
	}
	
	/**
	 * 发布前提示检查章节顺序。
	 */
	private void promptChapterSort() {
		DialogUtil.showThreeButtonDialog(
				mActivityFrame, 
				"温馨提示", 
				"章节标题需要加序号（小写数字）以方便读者阅读。\n" +
				"写作的时候章节顺序需要倒序排列（默认就是倒序排列，不用修改），即第3章、第2章、第1章这样排列。\n\n" +
				"你确认检查好了吗?", 
				"预览",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preview();
					}
				},
				"检查好了",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the user confirms the chapter order, the pen name is fetched
						// before the publish screen opens.
						startGetUserPenNameRequest();
					}
				},
				"再检查一遍",
				null,
				false);
	}
	
	/**
	 * 开始获取帐号的笔名请求。
	 */
	private void startGetUserPenNameRequest() {
		showProgressDialog("正在获取帐号笔名,请稍候...", false, null);
		mHttpGetUserPenName = HttpGetUserPenName.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result,
					HttpRequestBaseTask<String> task) {
				if(isFinishing())return;
				// Only the most recent pen-name request may act. A response from an older task, or
				// one arriving after a newer request started, is ignored, so a single progress
				// dialog and a single edit screen result.
				if(mHttpGetUserPenName != task)return;
				dismissProgressDialog();
				// A null pen name is sent on as an empty string, so the edit screen always
				// receives a non-null extra.
				String userPenName = result == null ? "" : result;
				Intent intent = new Intent(mActivityFrame, ActivityEditPublishNovel.class);
				intent.putExtra("novel", mNovel);
				intent.putExtra("penName", userPenName);
				startActivityForResult(intent, 4370);
			}
			@Override
			public void responseSuccess(String result) {
			}
			@Override
			public void responseFailed(ModelHttpFailed failed,
					Object extra) {
				if(isFinishing())return;
				// Failures are matched against the stored task through extra, so a stale request's
				// failure cannot dismiss the progress dialog of a newer one.
				if(mHttpGetUserPenName != extra)return;
				dismissProgressDialog();
				if(failed == null || failed.getValue() == null) {
					return;
				}
				String content = failed.getValue();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
						content, "知道了", null, true);
			}
			@Override
			public void responseException(Exception exception,
					Object extra) {
				if(isFinishing())return;
				if(mHttpGetUserPenName != extra)return;
				dismissProgressDialog();
				if(exception == null || exception.getMessage() == null) {
					return;
				}
				String content = exception.getMessage();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", 
						"" + content, "知道了", null, true);
			}
		});
	}
}
