/*
 * Shows the chapters of one server-side novel, received through the NOVEL intent extra, in a paged
 * list. It can also copy the novel, its loaded chapters and its drafts into the local databases.
 * The overridden setup hooks wire a shared chapters list to the adapter, and initOver fetches the
 * first page. Each later page is requested when the list asks for more, and mPageIndex advances
 * only on success. The restore button, after a confirmation dialog, runs restoreToLocal on a new
 * thread, which reports its outcome as handler message 1 or 2 for handleMyMessage to show as a
 * toast.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterServerNovelChapterList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelChapterList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelIdeaList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.model.ModelServerNovelChapter;
import com.soltenor.ytnovel.model.ModelServerNovelIdea;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说的章节列表,该列表是小说在服务器上的章节列表
 * 
 *
 */
public class ActivityServerNovelChapterList extends ActivityFrame {
	
	/**
	 * Intent extra key under which a ModelServerNovel is passed in; ActivityServerNovelList puts
	 * the tapped novel here.
	 */
	public static final String NOVEL = "novel";
	//view
	private Button btnDraft;
	private LoadMoreListView listView;
	//data
	private int mPageIndex;
	private ModelServerNovel novel;
	/**
	 * Loaded pages are appended here in arrival order; the adapter reads it and restoreToLocal
	 * saves only what it holds at that moment.
	 */
	private List<ModelServerNovelChapter> chapters;
	//adpaters
	private AdapterServerNovelChapterList adapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_server_novel_chapter_list);
	}

	@Override
	protected void initValues() {
		// Read once; every chapter request and the restore use this novel's id.
		novel = (ModelServerNovel) getIntent().getSerializableExtra(NOVEL);
		chapters = new ArrayList<ModelServerNovelChapter>();
		// The adapter holds this same list object, so addAll followed by notifyDataSetChanged is
		// enough to show a new page.
		adapter = new AdapterServerNovelChapterList(chapters,mActivityFrame);
	}

	@Override
	protected void initViews() {
		btnDraft = (Button) findViewById(R.id.btnDraft);
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("章节列表");
		btnBack.setVisibility(View.VISIBLE);
		
		btnRight.setText("恢复到本地");
		btnRight.setVisibility(View.VISIBLE);
		
		listView.setEmptyViewEmpty();
		listView.getTvEmpty().setText("云端还没有备份记录");
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions at or past the data size, such as an added footer row, are ignored so
				// chapters.get cannot go out of range.
				if(position >= chapters.size()){
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityServerChapterDetail.class);
				intent.putExtra("chapter", chapters.get(position));
				intent.putExtra("novel", novel);
				startActivity(intent);
			}
			
			
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void doLoadData() {
				requestChapters();
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog text warns that local edits are overwritten and that only chapters
				// already loaded are restored.
				DialogUtil.showTwoButtonCountDownDialog(mActivityFrame, "警告！仔细阅读", 
						"是否恢复草稿箱所有内容和已加载的这些章节到本地？恢复后本地的所有修改都会丢失，如本地有修改，请先将修改的内容复制到其它地方临时保存后恢复。\n\n"+
						"注：不包含未加载的章节，如果要恢复全部章节，请先往上拉章节列表，以加载完所有章节后再恢复。", 
						"立即恢复", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// This dialog stays open until handleMyMessage dismisses it on
								// message 1 or 2.
								showProgressDialog("正在恢复,请稍候...", false,null);
								// The restore writes to the databases on a worker thread, and
								// the result message is posted once the draft download completes.
								new Thread(){

									@Override
									public void run() {
										restoreToLocal();
									}
								}.start();
								
							}
						}, "取消", null, true);
			}
			
		});
		
		btnDraft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityServerIdeaList.class);
				intent.putExtra("novel", novel);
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
		requestChapters();
	}
	
	/**
	 * Fetches page mPageIndex with a page size of 20. A full page of 20 keeps the load-more footer
	 * because more may follow; a shorter page removes it. For example, the first call asks for
	 * index 0, and 20 results add the footer and set mPageIndex to 1, so the next scroll-triggered
	 * call asks for index 1. On failure mPageIndex is unchanged, so a retry asks for the same page
	 * again.
	 */
	private void requestChapters(){
		// Shows a loading spinner as the empty view while the request runs.
		listView.setEmptyViewPbLoading();
		HttpGetNovelChapterList.runTask(novel.getId(),mPageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerNovelChapter>>() {
			@Override
			public void responseSuccess(List<ModelServerNovelChapter> t) {
				listView.setVisibility(View.VISIBLE);
				if(t.size() >= 20){
					listView.addFooterLoadMore();
				}else{
					listView.removeFooterLoadMore();
				}
				chapters.addAll(t);
				adapter.notifyDataSetChanged();
				mPageIndex ++;
				// Restores the empty text set in setValuesForViews, which is seen only if no
				// chapters arrived.
				listView.setEmptyViewEmpty();
			}
			
			@Override
			public void responseFailed(ModelHttpFailed e, Object tag) {
				// Failure and exception are handled the same way: a refresh option replaces the
				// spinner.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}
			
			@Override
			public void responseException(Exception e, Object tag) {
				listView.showRefresh();
				listView.setEmptyViewRefresh();
			}

			// This two-argument success callback does nothing here; the one-argument form above
			// does the page handling.
			@Override
			public void responseSuccess(List<ModelServerNovelChapter> t,
					HttpRequestBaseTask<List<ModelServerNovelChapter>> task) {
			}
		});
	}
	
	/**
	 * Runs off the UI thread. It first looks for the local book with the server novel's remote id.
	 * If none is found and the server sequence is positive, it looks for a book with the same
	 * sequence, and otherwise it creates a new book. The book's fields are then overwritten from
	 * the server copy and the loaded chapters are saved. Last, it requests up to 10000 drafts from
	 * page 0 and stores them under the same local book id.
	 */
	private void restoreToLocal(){
		List<ModelNovel> allLocalBooks = LocalNovelDao.getInstance().loadAllNovels();
		ModelNovel localBook = null;
		for (ModelNovel model : allLocalBooks) {
			if(model.getRemoteId() == novel.getId()){
				localBook = model;
				break;
			}
		}
		// A sequence of 0 or less skips this fallback, so only the remote-id lookup can match.
		if(localBook == null && novel.getSequence() > 0){
			for (ModelNovel model : allLocalBooks) {
				if(model.getSequence() == novel.getSequence()){
					localBook = model;
					break;
				}
			}
		}
		
		if(localBook == null){
			localBook = new ModelNovel();
		}
		localBook.setInfo(novel.getBriefInfo());
		// Sets update time -1 and upload time to now, the same pair written for each chapter and
		// draft below.
		localBook.setLastUpdateTime(-1);
		localBook.setLastUploadTime(System.currentTimeMillis());
		localBook.setRemoteId(novel.getId());
		localBook.setPublishId(novel.getPublishId());
		localBook.setTitle(novel.getName());
		localBook.setAuthor(novel.getAuthor());
		localBook.setSequence(novel.getSequence());
		// The chapters and drafts below are linked through localBook.getLocalId(), which is read
		// after this save.
		LocalNovelDao.getInstance().updateNovel(localBook);
		
		//更新书的版本号
		if(novel.getVersionCode() > 0){
			// Only a positive server version code is stored, keyed by the server novel id.
			NovelVersionCodeDao.getInstance().updateNovelVersionCode(novel.getId(), novel.getVersionCode());
		}
		
		//更新序列
		if(chapters.size() > 0){
			ModelServerNovelChapter firstChapter = chapters.get(0);
			// The first loaded chapter's orderId can only raise the DAO sequence: with a stored 5
			// and orderId 12 it becomes 12, while a stored 15 is left unchanged.
			if(LocalNovelChapterDao.getInstance().getSeq() < firstChapter.getOrderId()){
				LocalNovelChapterDao.getInstance().updateSeq(firstChapter.getOrderId());
			}
		}
		//保存章节
		for (int i = chapters.size() - 1;i>=0;i--) {
			// Chapters are saved from the end of the list back to index 0.
			ModelServerNovelChapter chapter = chapters.get(i);
			ModelNovelChapter localChapter = LocalNovelChapterDao.getInstance().loadChapter(chapter.getId());
			// If no local chapter has this remote id, a non-null sequence other than "0" is tried
			// as a second lookup key.
			if(localChapter == null && chapter.getSequence() != null && !chapter.getSequence().equals("0")){
				//检查序列
				localChapter = LocalNovelChapterDao.getInstance().loadChapter(chapter.getSequence());
			}
			if(localChapter == null){
				localChapter = new ModelNovelChapter();
			}
			localChapter.setBookId(localBook.getLocalId());
			localChapter.setContent(chapter.getContent());
			localChapter.setAuthorSay(chapter.getAuthorSay());
			localChapter.setLastUploadTime(System.currentTimeMillis());
			localChapter.setLastUpdateTime(-1);
			localChapter.setOrderId(chapter.getOrderId());
			localChapter.setRemoteId(chapter.getId());
			localChapter.setTitle(chapter.getTitle());
			localChapter.setPublishId(chapter.getPublishId());
			localChapter.setWordCount(chapter.getWordCount());
			if(chapter.getSequence() != null){
				try {
					// Parses the sequence string, so "123" becomes 123L. A non-numeric value is
					// caught and printed, leaving the chapter's existing sequence in place.
					localChapter.setSequence(Long.valueOf(chapter.getSequence()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			localChapter.setType(chapter.getType());
			LocalNovelChapterDao.getInstance().updateChapter(localChapter);
		}
		// A final copy is needed so the anonymous listener below can capture the id.
		final int localNovelId = localBook.getLocalId();
		//保存草稿
		HttpGetNovelIdeaList.runTask(novel.getId(),0,10000,new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerNovelIdea>>() {
			@Override
			public void responseSuccess(List<ModelServerNovelIdea> t) {
				// Each draft is matched by remote id only, created when absent, and tied to the
				// local book.
				for (int i = 0; i < t.size(); i++) {
					ModelServerNovelIdea idea = t.get(i);
					ModelNovelIdea localIdea = NovelIdeaDao.getInstance().loadIdea(idea.getId());
					if(localIdea == null){
						localIdea = new ModelNovelIdea();
					}
					localIdea.setNovelId(localNovelId);
					localIdea.setContent(idea.getContent());
					localIdea.setLastUpdateTime(-1);
					localIdea.setLastUploadTime(System.currentTimeMillis());
					localIdea.setRemoteId(idea.getId());
					localIdea.setTitle(idea.getTitle());
					NovelIdeaDao.getInstance().updateNovelIdea(localIdea);
				}
				// Message 1 is sent only after every draft is saved, making it the sole success
				// signal for the whole restore.
				mHandler.sendEmptyMessage(1);
			}
			@Override
			public void responseFailed(ModelHttpFailed e, Object tag) {
				// Message 2 is reported here even though the book and chapters have already been
				// written.
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void responseException(Exception e, Object tag) {
				mHandler.sendEmptyMessage(2);
			}

			@Override
			public void responseSuccess(List<ModelServerNovelIdea> t,
					HttpRequestBaseTask<List<ModelServerNovelIdea>> task) {
			}
		});
		
	}
	
	/**
	 * Message 1 dismisses the progress dialog and shows the success toast; message 2 dismisses it
	 * and shows the failure toast.
	 */
	@Override
	protected void handleMyMessage(Message msg) {
		super.handleMyMessage(msg);
		
		if(msg.what == 1){
			dismissProgressDialog();
			MethodsUtil.showToast("恢复成功");
		}else if(msg.what == 2){
			dismissProgressDialog();
			MethodsUtil.showToast("恢复失败");
		}
	}
}
