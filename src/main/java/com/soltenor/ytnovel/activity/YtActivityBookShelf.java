/*
 * Shows the user's bookshelf as either a grid or a list, picked by the stored shelf mode (0 for
 * grid, any other value for list), and sends taps on books to the audio player, the local reader,
 * the online reader or a book detail page. Both views are backed by lists that refreshHistoryBook
 * refills from BookDao and sorts by read time on every resume and after imports, removals,
 * restores and mode switches. A pull-down on either view runs updateLastChapter, which sends the
 * online book ids to the server, fills the recommended-book header from the reply and may reload
 * the shelf again. Dialogs built the same way offer download pages, cloud backup and restore,
 * per-book actions and file import. Imported files are saved on a worker thread started from
 * onActivityResult, which then reloads the shelf on the UI thread.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookShelfGrid;
import com.soltenor.ytnovel.adapter.YtAdapterBookshelfList;
import com.soltenor.ytnovel.asynctask.HttpGetBackUpBookShelf;
import com.soltenor.ytnovel.asynctask.HttpGetLastChapterTitles;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookDetail;
import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.download.ActivityAudioDownloadManager;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.control.HeaderGridView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.LogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YtActivityBookShelf extends ActivityFrame {

	/**
	 * Static handle other code can use to reach the shelf screen; it is null before initValues
	 * runs and after the instance it points at is destroyed.
	 */
	public static YtActivityBookShelf mInstance;
	private ListView listView;
	private GridView gridView;
	private Button btnChange, btnAdd, btnEdit, btnCache, btnAudio, btnCheckIn, btnDownloadManage;
	private TextView tvRBName, tvRBTitle, tvRBType;
	private TextView tvRBName1, tvRBTitle1, tvRBType1;
	private YtAdapterBookShelfGrid adapterBookShelfGrid;
	private YtAdapterBookshelfList adapterBookShelf;
	/**
	 * Backing list of the grid adapter; refreshHistoryBook refills it in place only while the
	 * shelf is in grid mode.
	 */
	private List<ModelBook> historyBooksGrid;
	/**
	 * Backing list of the list adapter; refreshHistoryBook refills it in place only while the
	 * shelf is in list mode, so it can hold stale entries while the grid is shown.
	 */
	private List<ModelBook> historyBooks;
	/**
	 * Recommendation from the last successful updateLastChapter reply; when null, header taps do
	 * nothing and the headers are hidden or removed.
	 */
	private ModelBook mRecommendBook;
	private ImageView ivRBCover,ivRBCover1;
	/**
	 * Two inflations of the same header layout, because a View can have only one parent:
	 * mHeaderView lives in the grid for good, and mHeaderView1 is added to or removed from the
	 * list.
	 */
	private View mHeaderView,mHeaderView1;
	private String mRecommendTitle;
	private ImageView ivCheckIn,ivCheckIn1;
	/**
	 * List-mode pull-to-refresh container; its twin below wraps the grid, and only the one
	 * matching the shelf mode is visible.
	 */
	private PullToRefreshView pullRefreshView;
	private PullToRefreshView pullRefreshViewGrid;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.yt_activity_main);
	}

	@Override
	protected void initValues() {
		// Holds the most recently initialized instance. It is cleared when that instance is destroyed.
		mInstance = this;
		historyBooks = new ArrayList<>();
		historyBooksGrid = new ArrayList<>();
		// The adapters are built once on these list objects, so later reloads must change the same
		// lists through clear and addAll rather than assign new ones.
		adapterBookShelf = new YtAdapterBookshelfList(historyBooks,mActivityFrame);
		adapterBookShelfGrid = new YtAdapterBookShelfGrid(historyBooksGrid,mActivityFrame);
	}

	@Override
	protected void initViews() {
		// Inflated with no parent so it can be handed to addHeaderView afterwards.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.yt_view_bookshelf_recommed_book, null);
		ivRBCover = mHeaderView.findViewById(R.id.ivBookCover);
		tvRBTitle = mHeaderView.findViewById(R.id.tvRecommendTitle);
		tvRBName = mHeaderView.findViewById(R.id.tvBookName);
		tvRBType = mHeaderView.findViewById(R.id.tvRecommendType);
		ivCheckIn = mHeaderView.findViewById(R.id.ivCheckIn);

		mHeaderView1 = LayoutInflater.from(this).inflate(R.layout.yt_view_bookshelf_recommed_book, null);
		ivRBCover1 = mHeaderView1.findViewById(R.id.ivBookCover);
		tvRBTitle1 = mHeaderView1.findViewById(R.id.tvRecommendTitle);
		tvRBName1 = mHeaderView1.findViewById(R.id.tvBookName);
		tvRBType1 = mHeaderView1.findViewById(R.id.tvRecommendType);
		ivCheckIn1 = mHeaderView1.findViewById(R.id.ivCheckIn);

		btnAudio = findViewById(R.id.btnAudio);
		btnChange = findViewById(R.id.btnChange);
		btnDownloadManage = findViewById(R.id.btnDownloadManage);
		btnAdd = findViewById(R.id.btnAdd);
		btnEdit = findViewById(R.id.btnEdit);
		btnCache = findViewById(R.id.btnCache);
		btnCheckIn = findViewById(R.id.btnCheckIn);
		listView = findViewById(R.id.listView);

		gridView = findViewById(R.id.gridView);
		// The layout's gridView must be a HeaderGridView, or this cast throws a
		// ClassCastException.
		HeaderGridView headerGridView = (HeaderGridView)gridView;
		headerGridView.addHeaderView(mHeaderView);
		// Stays hidden until updateLastChapter receives a recommended book.
		mHeaderView.setVisibility(View.GONE);

		pullRefreshView = findViewById(R.id.pullRefreshView);
        // Pull-down triggers a refresh, while the pull-up load-more gesture is turned off.
        pullRefreshView.setNeedPullDownUpdate(true);
        pullRefreshView.setNeedPullHighLoadMore(false);

		pullRefreshViewGrid = findViewById(R.id.pullRefreshViewGrid);
		pullRefreshViewGrid.setNeedPullDownUpdate(true);
		pullRefreshViewGrid.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		//网格显示
		if(BusinessUtil.getShelfMode() == 0){
			pullRefreshViewGrid.setVisibility(View.VISIBLE);
			pullRefreshView.setVisibility(View.GONE);
		}else{
			//列表显示
			pullRefreshViewGrid.setVisibility(View.GONE);
			pullRefreshView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListeners() {
		btnDownloadManage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDownloadOpDialog();
			}
		});

		findViewById(R.id.btnBackUpBookShelf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackupOpDialog();
			}
		});

		findViewById(R.id.btnRestoreBookShelf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRestoreBookShelfPrompt();
			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImportPromptDialog();
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showManageOpDialog();
			}
		});
		
		btnCache.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the chapter cache list directly, the same page the download dialog's text
				// option opens.
				Intent intent = new Intent(mActivityFrame,ActivityChapterCacheList.class);
				startActivity(intent);
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // Subtracts a fixed 3 rather than a header count, so taps on grid positions 0 to 2
                // map below zero and are ignored, and position 3 maps to the first book.
                int newPos = position - 3;
				if (newPos < historyBooksGrid.size() && newPos >= 0) {
					ModelBook book = historyBooksGrid.get(newPos);
					// Audio books are checked first, so an audio entry goes to the player even if
					// it would also count as a local book.
					if(book.getIsAudioBook() == 1){
						BusinessUtil.playAudioBook(book.toAudioBook(), mActivityFrame);
						return;
					}
					if (book.isLocalBook()) {
						Intent intent = new Intent(mActivityFrame, ActivityLocalBookReader.class);
						intent.putExtra("book", book);
						startActivity(intent);
					}else {
						// Online books flagged with preFavorite 1 open the detail page instead of
						// the reader, and the tap is logged as a recommendation click with the
						// shelf source label.
						if(book.getPreFavorite() == 1){
							Intent intentBookDetail = new Intent(mActivityFrame, YtActivityBookDetail.class);
							intentBookDetail.putExtra(YtActivityBookDetail.BOOK, book);
							intentBookDetail.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "加入书架");
							startActivity(intentBookDetail);
							RecommendDataManager.getInstance().addRecommendData(book.getBookId(), "加入书架", 1, 0, 0);
						}else {
							Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
							intent.putExtra("book", book);
							intent.putExtra("fromBookShelf", true);
							startActivity(intent);
						}
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // The header count here is 0 or 1, depending on whether updateLastChapter last
                // added or removed mHeaderView1, so the index mapping follows the header state.
                int newPos = position - listView.getHeaderViewsCount();
				if (newPos < historyBooks.size() && newPos >= 0) {
					ModelBook book = historyBooks.get(newPos);
					if(book.getIsAudioBook() == 1){
						BusinessUtil.playAudioBook(book.toAudioBook(), mActivityFrame);
						return;
					}
					if (book.isLocalBook()) {
						Intent intent = new Intent(mActivityFrame, ActivityLocalBookReader.class);
						intent.putExtra("book", book);
						startActivity(intent);
					}else {
						if(book.getPreFavorite() == 1){
							Intent intentBookDetail = new Intent(mActivityFrame, YtActivityBookDetail.class);
							intentBookDetail.putExtra(YtActivityBookDetail.BOOK, book);
							intentBookDetail.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "加入书架");
							startActivity(intentBookDetail);
							RecommendDataManager.getInstance().addRecommendData(book.getBookId(), "加入书架", 1, 0, 0);
						}else {
							Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
							intent.putExtra("book", book);
							intent.putExtra("fromBookShelf", true);
							startActivity(intent);
						}
					}
				}
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
                // Uses the same fixed offset of 3 as the grid tap handler, so both handlers
                // resolve a position to the same book.
                int newPos = position - 3;
				if (newPos < historyBooksGrid.size() && newPos >= 0) {
					ModelBook book = historyBooksGrid.get(newPos);
					showBookOpDialog(book);
				}
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int newPos = position - listView.getHeaderViewsCount();
				if (newPos >= historyBooks.size() || newPos < 0) {
					return true;
				}
				ModelBook book = historyBooks.get(newPos);
				showBookOpDialog(book);
				return true;
			}
		});

		// Both containers run the same refresh, so whichever view is visible triggers one
		// updateLastChapter call per pull.
		pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                updateLastChapter();
            }
        });

		pullRefreshViewGrid.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				updateLastChapter();
			}
		});

		btnChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's own label picks the action. Any label other than this exact string
				// flips the shelf mode between 0 and 1, and refreshHistoryBook then swaps the
				// visible view and relabels the button.
				if(btnChange.getText().toString().equals("书 城")){
					Intent intent = new Intent(mActivityFrame,YtActivityBookStore.class);
					startActivity(intent);
				}else{
					if(BusinessUtil.getShelfMode() == 0){
						BusinessUtil.setShelfMode(1);
					}else{
						BusinessUtil.setShelfMode(0);
					}
					refreshHistoryBook();
				}
			}
		});
		
		btnCheckIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(BusinessUtil.isBindAccount()){
					Intent intent = new Intent(mActivityFrame,ActivityCheckIn.class);
					startActivity(intent);
				}else{
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});

		mHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header can be tapped before any recommendation has loaded, so a null book is
				// ignored.
				if(mRecommendBook == null){
					return;
				}
				Intent intent = new Intent(mActivityFrame,YtActivityBookDetail.class);
				intent.putExtra(YtActivityBookDetail.BOOK,mRecommendBook);
                intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS,"书架顶部");
				startActivity(intent);
				RecommendDataManager.getInstance().addRecommendData(mRecommendBook.getBookId(),"书架顶部",1,0,0);
			}
		});

		mHeaderView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mRecommendBook == null){
					return;
				}
				Intent intent = new Intent(mActivityFrame,YtActivityBookDetail.class);
				intent.putExtra(YtActivityBookDetail.BOOK,mRecommendBook);
				intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS,"书架顶部");
				startActivity(intent);
                RecommendDataManager.getInstance().addRecommendData(mRecommendBook.getBookId(),"书架顶部",1,0,0);
			}
		});

		ivCheckIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BusinessUtil.isBindAccount()){
					Intent intent = new Intent(mActivityFrame,ActivityCheckIn.class);
					startActivity(intent);
				}else{
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});

		ivCheckIn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BusinessUtil.isBindAccount()){
					Intent intent = new Intent(mActivityFrame,ActivityCheckIn.class);
					startActivity(intent);
				}else{
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});
		
		btnAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(mActivityFrame, ActivityAudioDownloadManager.class);
				startActivity(intent1);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapterBookShelf);
		gridView.setAdapter(adapterBookShelfGrid);
	}

	@Override
	protected void initOver() {
		// Simulates a pull-down on whichever view is visible, and its header-refresh listener then
		// runs updateLastChapter.
		if(BusinessUtil.getShelfMode() == 0){
			pullRefreshViewGrid.simulatePullDown();
		}else{
			pullRefreshView.simulatePullDown();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database on every resume, so changes made on other screens (manager,
		// reader, detail) show up when the user returns.
		refreshHistoryBook();
	}

	@Override
	protected void onDestroy() {
		// Only clears the static field if it still points at this instance, so destroying an older
		// instance does not wipe a newer one.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * Sets the mode button label, shows the view for the current mode, then replaces that mode's
	 * backing list with the shelf books from BookDao sorted by read time and tells its adapter to
	 * redraw.
	 */
	private void refreshHistoryBook(){
		if(BusinessUtil.getShelfMode() == 0){
			btnChange.setText("列 表");
		}else{
			btnChange.setText("网 格");
		}
		List<ModelBook> books = BookDao.getInstance().getBookshelfBooks();
		if(BusinessUtil.getShelfMode() == 0){
			pullRefreshViewGrid.setVisibility(View.VISIBLE);
			pullRefreshView.setVisibility(View.GONE);
			// Clearing before addAll keeps the list free of duplicates across repeated reloads.
			historyBooksGrid.clear();
			historyBooksGrid.addAll(books);
			MethodsUtil.sortBookByReadTime(historyBooksGrid);
            adapterBookShelfGrid.notifyDataSetChanged();
		}else{
			pullRefreshViewGrid.setVisibility(View.GONE);
			pullRefreshView.setVisibility(View.VISIBLE);
			historyBooks.clear();
			historyBooks.addAll(books);
			MethodsUtil.sortBookByReadTime(historyBooks);
            adapterBookShelf.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		MethodsUtil.showExitConfirmDialog(mActivityFrame);
	}

	/**
	 * Builds a comma-separated id string of the online shelf books and runs
	 * HttpGetLastChapterTitles with it. The reply updates the recommendation header and, when it
	 * reports changes, reloads the shelf.
	 */
	public void updateLastChapter(){
		List<ModelBook> bookshelfBooks = BookDao.getInstance().getBookshelfBooks();
		String bookIds = "";
		// Local books are skipped. For example, online ids 5 and 9 with one local book between
		// them build ",5,9", which the trim below turns into "5,9". With no online books the
		// string stays empty.
		for(ModelBook book:bookshelfBooks){
			if(book.isLocalBook()){
				continue;
			}
			bookIds += ","+book.getBookId();
		}
		// Drops the leading comma that the loop puts before every id.
		if(bookIds.length() > 0){
			bookIds = bookIds.substring(1);
		}
		HttpGetLastChapterTitles.runTask(bookIds, new HttpRequestBaseTask.OnHttpRequestListener<Boolean>() {
			@Override
			public void responseFailed(ModelHttpFailed failed, Object backedData) {
				// Both containers are completed on every outcome, since either one may have
				// started the refresh.
				pullRefreshView.onHeaderRefreshComplete();
				pullRefreshViewGrid.onHeaderRefreshComplete();
			}

			@Override
			public void responseException(Exception exception, Object backedData) {
				pullRefreshView.onHeaderRefreshComplete();
				pullRefreshViewGrid.onHeaderRefreshComplete();
			}

			// The reply is handled in the two-argument overload below, which also gets the task
			// the recommendation is read from.
			@Override
			public void responseSuccess(Boolean refresh) {

			}

			@Override
			public void responseSuccess(Boolean refresh, HttpRequestBaseTask<Boolean> baseTask) {
				// The task passed back is the HttpGetLastChapterTitles instance started above,
				// which holds the recommended book and title.
				HttpGetLastChapterTitles interfaceGetLastChapterTitles = (HttpGetLastChapterTitles)baseTask;
				mRecommendBook = interfaceGetLastChapterTitles.getRecommendBook();
				mRecommendTitle = interfaceGetLastChapterTitles.getRecommendTitle();
				if(mRecommendBook != null){
					MethodsUtil.setBookCoverImage(mRecommendBook.getBookName(), mRecommendBook.getBookCover(), ivRBCover);
					// Concatenating with "" shows the text "null" rather than throwing when the
					// title is missing.
					tvRBTitle.setText(""+mRecommendTitle);
					tvRBType.setText(mRecommendBook.getTypeName());
					tvRBName.setText(mRecommendBook.getBookName());

					MethodsUtil.setBookCoverImage(mRecommendBook.getBookName(), mRecommendBook.getBookCover(), ivRBCover1);
					tvRBTitle1.setText(""+mRecommendTitle);
					tvRBType1.setText(mRecommendBook.getTypeName());
					tvRBName1.setText(mRecommendBook.getBookName());

					// The grid header is always attached, so only its visibility changes; the list
					// header is added only when none is present, keeping at most one.
					mHeaderView.setVisibility(View.VISIBLE);
					if (listView.getHeaderViewsCount() == 0) {
						try {
							listView.addHeaderView(mHeaderView1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					// Removes the list header so listView.getHeaderViewsCount returns 0 and list
					// taps map straight to book indices.
					mHeaderView.setVisibility(View.GONE);
					if (listView.getHeaderViewsCount() >0 ) {
						listView.removeHeaderView(mHeaderView1);
					}
				}
				// The flag comes from the task; when true, the shelf is reloaded from the database
				// to show the new chapter data.
				if(refresh){
					refreshHistoryBook();
				}

				pullRefreshView.onHeaderRefreshComplete();
				pullRefreshViewGrid.onHeaderRefreshComplete();
			}
		});
	}

    /**
     * Shelf-level menu using the same layout as the per-book menu but with its default labels: one
     * entry opens the book manager, another opens the read history.
     */
    private void showManageOpDialog(){
		final Dialog dialog = new Dialog(mActivityFrame , R.style.dialog_1);
		View dialogView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_book_shelf_op, null);
		// Dialog width is the screen width minus 40 density-scaled units; for example, a
		// 1080-pixel screen at density 3.0 gives 1080 - 120 = 960 pixels.
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*40.0F);
		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		TextView tvViewHomePage = dialogView.findViewById(R.id.tvViewHomePage);
		TextView tvRemark = dialogView.findViewById(R.id.tvRemark);
		tvViewHomePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Checks both backing lists because only the one for the current mode is filled,
				// so the shelf counts as empty only when both are.
				if(historyBooks.size() == 0 && historyBooksGrid.size() == 0){
					MethodsUtil.showCenterToast("亲,书架上还没有书哦!");
					return;
				}
				Intent intentBookManage = new Intent(mActivityFrame, YtActivityBookManager.class);
				startActivity(intentBookManage);
			}
		});
		tvRemark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mActivityFrame,ActivityReadHistory.class);
				startActivity(intent);
			}
		});
		TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Lets the user choose between the text chapter cache page and the audio download manager.
	 */
	private void showDownloadOpDialog(){
		final Dialog dialog = new Dialog(mActivityFrame , R.style.dialog_1);
		View dialogView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_book_shelf_download, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*40.0F);
		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTxt = dialogView.findViewById(R.id.tvTxt);
		TextView tvAudio = dialogView.findViewById(R.id.tvAudio);
		tvTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(mActivityFrame,ActivityChapterCacheList.class));
			}
		});
		tvAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(mActivityFrame, ActivityAudioDownloadManager.class));
			}
		});
		TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Backup menu in which the tvTxt entry starts a cloud backup and the tvAudio entry leads to
	 * restore. Both flows need a bound account and otherwise prompt for login.
	 */
	private void showBackupOpDialog(){
		final Dialog dialog = new Dialog(mActivityFrame , R.style.dialog_1);
		View dialogView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_book_shelf_backup, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*40.0F);
		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTxt = dialogView.findViewById(R.id.tvTxt);
		TextView tvAudio = dialogView.findViewById(R.id.tvAudio);
		tvTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The confirmation dialog only opens for a bound account; otherwise the login
				// prompt is shown instead.
				if(BusinessUtil.isBindAccount()){
					String message = "你确定将书架数据备份到云端吗？\n备份后卸载软件或者换手机可以从云端恢复书架数据。";
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", message, "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BusinessUtil.backUpBookShelf(false ,mActivityFrame);
                        }
                    }, "取消", null, true);
				}else{
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});
		tvAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showRestoreBookShelfPrompt();
			}
		});
		TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Per-book menu that reuses the shelf menu layout with new labels: details, removal, and the
	 * extra manage entry that is made visible here.
	 */
	private void showBookOpDialog(final ModelBook book){
		final Dialog dialog = new Dialog(mActivityFrame , R.style.dialog_1);
		View dialogView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_book_shelf_op, null);
		
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*40.0F);
		
		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		dialog.setCanceledOnTouchOutside(false);
		
		TextView tvViewHomePage = dialogView.findViewById(R.id.tvViewHomePage);
		TextView tvRemark = dialogView.findViewById(R.id.tvRemark);
		tvViewHomePage.setText("书籍详情");
		// Local books have no detail page, so the details entry is hidden for them.
		if (book.isLocalBook()) {
			tvViewHomePage.setVisibility(View.GONE);
		}
		tvRemark.setText("移除书架");
		
		tvViewHomePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Audio books open the audio detail page with a converted ModelAudioBook; others
				// open the text detail page with the ModelBook itself.
				if(book.getIsAudioBook() == 1){
					ModelAudioBook audioBook = book.toAudioBook();
					Intent intentBookDetail = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
					intentBookDetail.putExtra(ActivityAudioBookDetail.BOOK, audioBook);
					startActivity(intentBookDetail);
				}else{
					Intent intentBookDetail = new Intent(mActivityFrame, YtActivityBookDetail.class);
					intentBookDetail.putExtra(YtActivityBookDetail.BOOK, book);
					startActivity(intentBookDetail);
				}
			}
		});
		
		tvRemark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String msg = "你确认将《"+book.getBookName()+"》移除书架吗？";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Push unsubscription applies only to online text books, as local and
						// audio books are never checked against the push service here.
						if(book.isLocalBook() == false && book.getIsAudioBook() == 0){
							PushManager.getInstance().unsubscribe(book.getBookId());
						}
						// Deletes by book id and then reloads, so the removed book leaves the
						// visible list straight away.
						BookDao.getInstance().deleteHistory(book.getBookId());
						refreshHistoryBook();
						MethodsUtil.showToast("移除成功");
					}
				}, "取消", null, true);
			}
		});
		TextView tvManage = dialogView.findViewById(R.id.tvManage);
		tvManage.setVisibility(View.VISIBLE);
		ImageView ivLine3 = dialogView.findViewById(R.id.ivLine3);
		ivLine3.setVisibility(View.VISIBLE);
		tvManage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intentBookManage = new Intent(mActivityFrame, YtActivityBookManager.class);
				startActivity(intentBookManage);
			}
		});
		
		TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Asks whether to keep existing shelf data before restoring from the cloud. Without a bound
	 * account it only shows the login prompt.
	 */
	private void showRestoreBookShelfPrompt(){
		if(BusinessUtil.isBindAccount()){
			final Dialog dialog = new Dialog(mActivityFrame , R.style.dialog_1);
			View dialogView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_prompt_restore_book_shelf, null);
			
			int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*40.0F);
			
			dialog.addContentView(dialogView, new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			dialog.setCanceledOnTouchOutside(false);
			
			final TextView tvNotDel = dialogView.findViewById(R.id.tvNotDel);
			// The icon starts as selected, while the toggle below reads the tag set on the view to
			// decide which state comes next.
			tvNotDel.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
			tvNotDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the string "1" for keep-existing-data and "0" for replace, and
					// every tap flips both the tag and the icon.
					if(tvNotDel.getTag().equals("0")){
						tvNotDel.setTag("1");
						tvNotDel.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
					}else{
						tvNotDel.setTag("0");
						tvNotDel.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
					}
				}
			});
			
			Button btnClose = dialogView.findViewById(R.id.buttonTwo);
			btnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					boolean notDelete = false;
					if(tvNotDel.getTag().equals("1")){//不删除原有数据
						notDelete = true;
					}
					// The tag value is read only when the button is pressed, so the last toggle
					// state decides whether local data is wiped.
					restoreBookShelf(notDelete);
				}
			});
			Button btnCustom = dialogView.findViewById(R.id.buttonOne);
			btnCustom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}else{
			AccountManager.promptLogin(mActivityFrame);
		}
	}

	/**
	 * Restores the shelf from the cloud backup, first wiping local books and play history unless
	 * notDelete is true.
	 */
	private void restoreBookShelf(boolean notDelete){
		if(!notDelete){//删除原有数据
			// Wiping and reloading before the request means the shelf shows empty while the
			// download runs.
			BookDao.getInstance().removeAllBooks();
			PlayHistoryDao.getInstance().deleteAllData();
			refreshHistoryBook();
		}
		// The progress dialog is dismissed in every callback below except the empty one-argument
		// success.
		showProgressDialog("正在恢复...",null);
		HttpGetBackUpBookShelf.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseFailed(ModelHttpFailed failed, Object backedData) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception exception, Object backedData) {
				dismissProgressDialog();
			}

			@Override
			public void responseSuccess(String errType) {

			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> baseTask) {
				// If the activity is finishing, the callback returns before touching dialogs or
				// views.
				if(isFinishing()){
					return;
				}
				dismissProgressDialog();
				refreshHistoryBook();
				MethodsUtil.showToast("恢复成功");
				// After a restore, a pull-down on the visible view fetches fresh chapter data and
				// the recommendation for the restored books.
				if(BusinessUtil.getShelfMode() == 0){
					pullRefreshViewGrid.simulatePullDown();
				}else{
					pullRefreshView.simulatePullDown();
				}
			}
		});
	}

	/**
	 * 导入文件的请求码
	 */
	public static final int REQUEST_ADD_FILE = 274;

	/**
	 * Runs on a worker thread: saves each picked document through MethodsUtil.saveUriContent,
	 * builds a ModelBook for each saved path, stores them all in BookDao, then reloads the shelf
	 * and closes the progress dialog on the UI thread.
	 */
	private void importFileThread(Intent intent){
		List<ModelBook> books = new ArrayList<>();
		// A single pick arrives in getData, while a multiple pick arrives as ClipData; if neither
		// is present, an empty list is passed on.
		if(intent.getData() != null){
			String path = MethodsUtil.saveUriContent(intent.getData());
			LogUtil.writeLog("GdtUtil","REQUEST_ADD_FILE path ="+path);
			File file = new File(path);
			ModelBook book = new ModelBook();
			// The id is the hash of the saved path, so importing the same saved path again gives
			// the same id.
			book.setBookId(path.hashCode());
			book.setDownloadPath(path);
			// Both replace calls remove every occurrence of the text, not only a final extension;
			// for example "story.txt" becomes "story".
			book.setBookName(file.getName().replace(".txt", "").replace(".TXT", ""));
			book.setPercent("0.00%");
			// Stamps the current time as the last read time, which is the key the shelf sort uses.
			book.setLastReadTime(System.currentTimeMillis());
			books.add(book);
		}else{
			ClipData clipData = intent.getClipData();
			if(clipData != null){
				for (int i = 0; i < clipData.getItemCount(); i++) {
					String path = MethodsUtil.saveUriContent(clipData.getItemAt(i).getUri());
					LogUtil.writeLog("GdtUtil","REQUEST_ADD_FILE path ="+path);
					File file = new File(path);
					ModelBook book = new ModelBook();
					book.setBookId(path.hashCode());
					book.setDownloadPath(path);
					book.setBookName(file.getName().replace(".txt", "").replace(".TXT", ""));
					book.setPercent("0.00%");
					book.setLastReadTime(System.currentTimeMillis());
					books.add(book);
				}
			}
		}
		// The database write happens off the UI thread, which matters for large batches.
		BookDao.getInstance().addBooks(books);
		// View and dialog updates must run on the UI thread, so the reload is posted back there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshHistoryBook();
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Import dialog whose three checkboxes flip stored type preferences; the confirm button opens
	 * the system document picker limited to the checked MIME types.
	 */
	private void showImportPromptDialog(){
		final Dialog dialog = new Dialog(mActivityFrame , R.style.dialog_1);
		final View dialogView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_prompt_import_file, null);
		int width = MethodsUtil.getScreenWidth() - (int)(MethodsUtil.getScreenDensity()*40.0F);
		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		final TextView tvTxt = dialogView.findViewById(R.id.tvTxt);
		// Each checkbox icon starts from the stored preference, so the dialog shows choices kept
		// from earlier imports.
		if(BusinessUtil.importTxt()){
			tvTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		}else{
			tvTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}
		tvTxt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The preference is flipped first and then read back, so the icon always matches
				// what was stored.
				BusinessUtil.setImportTxt(!BusinessUtil.importTxt());
				if(BusinessUtil.importTxt()){
					tvTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				}else{
					tvTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
			}
		});

		final TextView tvDoc = dialogView.findViewById(R.id.tvDoc);
		if(BusinessUtil.importDoc()){
			tvDoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		}else{
			tvDoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}
		tvDoc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BusinessUtil.setImportDoc(!BusinessUtil.importDoc());
				if(BusinessUtil.importDoc()){
					tvDoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				}else{
					tvDoc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
			}
		});

		final TextView tvPdf = dialogView.findViewById(R.id.tvPdf);
		if(BusinessUtil.importPdf()){
			tvPdf.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
		}else{
			tvPdf.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
		}
		tvPdf.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BusinessUtil.setImportPdf(!BusinessUtil.importPdf());
				if(BusinessUtil.importPdf()){
					tvPdf.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_selected, 0, 0, 0);
				}else{
					tvPdf.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_unselected, 0, 0, 0);
				}
			}
		});
		Button btnClose = dialogView.findViewById(R.id.btn2);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try{
					// Collects MIME types in a fixed order; for example, text and PDF checked
					// gives ["text/plain", "application/pdf"], and Word adds two types, one for
					// the older and one for the newer document format.
					List<String> mimeTypeList = new ArrayList<String>();
					if(BusinessUtil.importTxt()){
						mimeTypeList.add("text/plain");
					}
					if(BusinessUtil.importDoc()){
						mimeTypeList.add("application/msword");
						mimeTypeList.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
					}
					if(BusinessUtil.importPdf()){
						mimeTypeList.add("application/pdf");
					}
					String[] mimeTypes = new String[mimeTypeList.size()];
					int i = 0;
					for(String type : mimeTypeList){
						mimeTypes[i] = type;
						i++;
					}
					// The wildcard type combined with EXTRA_MIME_TYPES lets the picker match
					// several types at once, and multiple selection is allowed.
					Intent intent =new Intent("android.intent.action.OPEN_DOCUMENT");
					intent.addCategory("android.intent.category.OPENABLE");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
					startActivityForResult(intent, REQUEST_ADD_FILE);
				}catch (Exception e){
					e.printStackTrace();
					MethodsUtil.showToast("没找到文件管理器，请选择其它方式导入文件");
				}
			}
		});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored.
		if (REQUEST_ADD_FILE == requestCode && resultCode == RESULT_OK) {
			// The progress dialog shown here is closed by importFileThread once the books are
			// saved.
			showProgressDialog("正在导入....如文件较大，可能用时较长或者造成闪退",null);
			// Saving file contents can be slow, so the import runs on a new thread to keep the UI
			// thread free.
			new Thread(){
				@Override
				public void run() {
					super.run();
					importFileThread(data);
				}
			}.start();
		}
	}
}
