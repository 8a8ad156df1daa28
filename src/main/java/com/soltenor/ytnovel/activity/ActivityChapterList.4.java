package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpCancelEndBook;
import com.soltenor.ytnovel.asynctask.HttpEndBook;
import com.soltenor.ytnovel.asynctask.HttpGetNovelReadCount;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Chapter list screen for one novel. The status fields below are filled from the server's
 * read-count reply, and the end-book requests change them later.
 */
public class ActivityChapterList extends ActivityFrame {
	
	private DrawerLayout drawerLayout;
	private List<ModelNovelChapter> chapters;
	private TextView tvReadCount;
	private ModelNovel mNovel;
	private boolean cancelPreview;

	/**
	 * Defaults until requestReadCount succeeds. end is set to 1 after a successful end-book
	 * request and to 0 after a successful cancel.
	 */
	private String ext="";
	private int enable=0;
	private int signed=0;
	private int disableComment=0;
	private int end=0;
	private HttpEndBook mHttpEndBook;
	private HttpCancelEndBook mHttpCancelEndBook;
	/**
	 * Copies the server's status flags and publish id into this screen, then redraws. Both failure
	 * paths leave the flags at their previous values.
	 */
	private void requestReadCount() {
		HttpGetNovelReadCount.runTask(mNovel.getPublishId(),mNovel.getRemoteId(),
				new HttpRequestBaseTask.OnHttpRequestListener<String>() {

                    // The two-argument callback is the one used, because only it passes the task,
                    // and the extra fields are read from that task.
                    @Override
                    public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                        HttpGetNovelReadCount r=(HttpGetNovelReadCount)task;
                        ext= r.getExt();
                        enable= r.getEnable();
                        signed= r.getSigned();
                        disableComment= r.getDisableComment();
                        end= r.getEnd();
                        mNovel.setPublishId(r.getPublishBookId());
                        setValuesForViews();


                        //服务器章节最大序号大于本地序号时,更新本地序号
                        int serverMaxOrderId=r.getMaxOrderId();
                        int max1=LocalNovelChapterDao.getInstance().getSeq();
                        // The local sequence is only ever raised, never lowered. With local 40 and
                        // server 52 it becomes 52. With local 60 and server 52 it stays 60.
                        if(max1<serverMaxOrderId){
                            LocalNovelChapterDao.getInstance().updateSeq(serverMaxOrderId);
                        }

                        // A null reply keeps whatever text the view already shows.
                        if(value!=null) {
                            tvReadCount.setText(value);
                        }

                        refreshNovelOp();
                    }

                    @Override
					public void responseSuccess(String value) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed,
							Object request) {
						tvReadCount.setText("已发布,获取数据失败");
					}

					@Override
					public void responseException(Exception e, Object request) {
						tvReadCount.setText("已发布,获取数据失败");
					}
				});
	}
	
	private void preview() {
		// With no chapters, no thread is started and no progress dialog is shown.
		if (chapters.size() == 0) {
			DialogUtil.showOneButtonDialog(mActivityFrame, "提示","\n您还一章都没有写,不能预览哦!\n", "知道了", null, true);
			return;
		}
		
		// Reset before each run, since a cancelled earlier run leaves this true.
		cancelPreview = false;
		showProgressDialog("正在生成数据...", true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelPreview = true;
			}
		});
		
		// Database reads and file writes run off the UI thread. The result goes back through
		// mHandler.
		new Thread() {
			@Override
			public void run() {
				String chapterSaveFolder = MyApp.mInstance.getDir("readingChapterContent1", Context.MODE_PRIVATE).getAbsolutePath();
				//删除并重建文件夹:
				File f = new File(chapterSaveFolder);
				f.delete();
				f.mkdir();
				List<ModelOnlineChapter> olChapters = new ArrayList<ModelOnlineChapter>();
				//保存章节内容文件:
				for (int i = chapters.size() - 1; i >= 0; i--) {
					// Checked once per chapter. On cancel the thread returns before touching the
					// preview manager or sending the message, so the reader never opens. Files
					// already written stay on disk.
					if (cancelPreview) {
						return;
					}
					ModelNovelChapter chapter = chapters.get(i);
					
					ModelNovelChapter chapSql = LocalNovelChapterDao.getInstance().loadChapterAllInfoByLocalId(chapter.getLocalId());
					String chapterContent = chapSql.getContent();
					String fullContent = chapter.getTitle() + "\n\n" + chapterContent;

					String sayC=chapSql.getAuthorSay();
					if(sayC!=null&&sayC.length()>0){
						fullContent=fullContent+"\n\n【作者的话】\n"+sayC;
					}

					String strCh=BusinessUtil.autoFormat(fullContent);
					// Doubles every line break after formatting, so "a\nb" becomes "a\n\nb". The
					// word count is taken on this doubled text.
					strCh=strCh.replace("\n","\n\n");

					int wordCount = BusinessUtil.getWordCount(strCh);
					String fullPath = chapterSaveFolder + File.separator + i + ".txt";
					// A failed write is only logged. The chapter is still listed with its path.
					try {
						// Files are written as GBK, so whatever reads these paths has to decode
						// GBK.
						FileUtil.writeToFile(fullPath, strCh, false, "GBK");
					} catch (Exception e) {
						e.printStackTrace();
					}
					ModelOnlineChapter olChapter = new ModelOnlineChapter();
					olChapter.setChapter_name(chapter.getTitle());
					olChapter.setCurl(fullPath);
					olChapter.setPublishTime(chapter.getLastUpdateTime());
					olChapter.setWordCount(wordCount);
					
					olChapters.add(olChapter);
				}
				
				//保存本书信息:
				ModelBook book = new ModelBook();
				book.setBookName(mNovel.getTitle());
				
				//交给预览管理器,由消息处理启动阅读
				NovelPreviewMananger.getInstance().setBook(book);
				// Clear then addAll replaces any earlier preview rather than appending to it.
				NovelPreviewMananger.getInstance().getChapters().clear();
				NovelPreviewMananger.getInstance().getChapters().addAll(olChapters);
				
				mHandler.sendEmptyMessage(273);
				
			}
		}.start();
	}
	
	@Override
	protected void handleMyMessage(Message msg) {
		// msg.what is not checked, so every message reaching here dismisses the progress dialog
		// and opens the preview reader.
		super.handleMyMessage(msg);
		dismissProgressDialog();
		Intent intent = new Intent(mActivityFrame,ActivityNovelPreviewReader.class);
		startActivity(intent);
	}

	
	private void showRecommendDialog() {
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(mActivityFrame);
		View view = inflater.inflate(R.layout.yt_view_dialog_select_recommend, null);
		// Screen width minus 40 dp. At 1080 px and density 3 that is 1080 - 120 = 960 px.
		int w = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
		dialog.addContentView(view, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView)view.findViewById(R.id.tvTitle)).setBackgroundColor(BusinessUtil.getTitleBgColor());
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", "申请自荐成功后的作品可在书城首页的作者自荐榜上展示1周时间."+
				"\n\n申请条件:\n1,连续15天不断更,即连更15天(少于1000字的章节不算数).\n2,首次申请更新字数需大于2万字.\n3,距离上次成功申请1个月以上.\n4,上次成功申请后新更新字数大于2万字."+
				"\n\n你确定现在就申请吗?", "确定申请", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						dialog.dismiss();
						applySelfRecommend();
					}
				}, "申请记录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						dialog.dismiss();
						Intent it = new Intent(mActivityFrame, ActivityApplySelfRecommendHistory.class);
						it.putExtra("bookId", mNovel.getPublishId());
						startActivity(it);
						
					}
				}, "取消", null, true);
			}
		});
		
		dialog.show();
	}
	
	private void showEndBookDialog(){

		DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", "" +
				"设置完本后本书将不能发布新章节到书城," +
				"你确定要设置完本吗?\n\n" +
				"警告:切记不要将未完本的书设置为完本状态.", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doEndBook();
			}
		}, "取消", null, true);
	}
	
	private void showCancelEndBookDialog(){

		DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", "取消完本后需要7天后才能再次设置完本,你确定要取消完本吗?", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doCancelEndBook();
			}
		}, "取消", null, true);
	}
	

	
	private void doEndBook(){
		// Cancelling the progress dialog nulls the task reference. Any later callback then fails
		// the identity check below and is dropped.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				mHttpEndBook=null;
			}});
		mHttpEndBook= HttpEndBook.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			
			@Override
			public void responseSuccess(String value,HttpRequestBaseTask<String> task) {
				// Ignores replies that arrive after the activity is finishing, or that belong to a
				// cancelled or replaced request.
				if(isFinishing()||mHttpEndBook!=task){
					return;
				}
				MethodsUtil.showToast(value);
				dismissProgressDialog();
				end=1;
			}
			
			@Override
			public void responseSuccess(String value) {

			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object request) {
				if(isFinishing()||mHttpEndBook!=request){
					return;
				}
                dismissProgressDialog();
				// A null failure only closes the progress dialog and shows no message.
				if(failed!=null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+failed.getValue(), "知道了", null, true);
				}
			}
			
			@Override
			public void responseException(Exception e, Object request) {
				if(isFinishing()||mHttpEndBook!=request){
					return;
				}
                dismissProgressDialog();
				if(e!=null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", ""+e.getMessage(), "知道了", null, true);
				}
			}
		});
	}
	
	private void doCancelEndBook(){
		// Same cancel-and-ignore scheme as doEndBook, keyed on mHttpCancelEndBook.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				mHttpCancelEndBook=null;
			}});
        mHttpCancelEndBook= HttpCancelEndBook.runTask(mNovel.getPublishId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {

            @Override
            public void responseSuccess(String value, HttpRequestBaseTask<String> task) {
                if (isFinishing() || mHttpCancelEndBook != task) {
                    return;
                }
                MethodsUtil.showToast(value);
                dismissProgressDialog();
                end=0;
            }

            @Override
            public void responseSuccess(String value) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object request) {
                if (isFinishing() || mHttpCancelEndBook != request) {
                    return;
                }
                dismissProgressDialog();
                if(failed!=null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object request) {
                if (isFinishing() || mHttpCancelEndBook != request) {
                    return;
                }
                dismissProgressDialog();
                if(e!=null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(), "知道了", null, true);
                }
            }
        });
	}
	
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the activity open.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawers();
		} else {

			String currentDateS = MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");

			String notPromptBackUpDateS=PreferencesUtil.getInstance(mActivityFrame).getString("notPromptBackUpDate");

			// "今天不提示" stores today's date in this format. The prompt is skipped until the
			// formatted date changes.
			if(currentDateS.equals(notPromptBackUpDateS)){
				finish();
			}else{
				// With nothing needing backup, the activity exits without a prompt.
				if(!checkNeedPromptBackUp()){
					finish();
					return;
				}
				DialogUtil.showThreeButtonCountDownDialog(mActivityFrame, "提示", "作品有修改后及时备份到云端,以防数据丢失!" +
						"\n\n在卸载本软件之前,一定要先将作品备份到云端,否则数据会丢失", "现在备份", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Without a bound account the login prompt is shown and the activity stays
						// open.
						if(!BusinessUtil.isBindAccount()){
							AccountManager.promptLogin(mActivityFrame);
							return;
						}

						DialogUtil.showThreeButtonCountDownDialog(mActivityFrame, "提示", "\n你确定要将所有修改备份到云端吗？云端仅保留最后一次备份的最新内容，以前的内容会被覆盖无法找回！\n", "立即备份", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								backupToServer();
							}
						}, "取消", null, "查看云端内容", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								startServerNovelRequest();
							}
						},true);

					}
				}, "先不备份", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();

					}
				}, " 今天不提示", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String currentDateS2 = MethodsUtil.formatTime(Calendar.getInstance().getTime(),"yyyy-MM-dd");
						PreferencesUtil.getInstance(mActivityFrame).putString("notPromptBackUpDate", currentDateS2);
						finish();
					}
				},"查看云端内容", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startServerNovelRequest();
					}
				},
				false);
			}



		}
	}

	/**
	 * Only asks for confirmation. The request itself is made by doApplyEnableBook.
	 */
	private void applyEnableBook(){
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
				"你确定要重新上架吗?\n\n只有作者自己申请下架的小说才能重新上架,被编辑下架的小说无法重新上架",
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doApplyEnableBook();
					}
				}, "取消", null, true);
	}

}
