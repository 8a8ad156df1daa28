/*
 * Shows a three-page menu for one online book (chapters, reading history, bookmarks) and hands the
 * reader's choice back to the calling screen through setResult and finish. initValues builds the
 * lists and adapters that initViews, setAdapters and the listeners later use, so it has to run
 * before them. The chapter page is first filled from the chapters OnlineReadContentManager already
 * holds, then refreshed through HttpGetChapterList; a fresh list replaces the manager's shared
 * list when it is the same book and is saved to the chapter DAO on a background thread. History
 * and bookmark pages are read from BookMarkDao only the first time each page is selected, and
 * onResume shows a banner ad at most once a minute for users who are not VIP.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterOnlineChapterList;
import com.soltenor.ytnovel.adapter.YtAdapterBookMarkList;
import com.soltenor.ytnovel.asynctask.HttpGetChapterList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.BookMarkDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterManager;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineReadContentManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookMark;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityOnlineBookMenu extends ActivityFrame {

    /**
     * Intent extra key under which the caller must pass the ModelBook; the same key is reused when
     * opening the download screen.
     */
    public static final String BOOK = "book";

    private Button btnDownload;

    private ViewPager vpPager;
    private ViewPagerUtil viewPagerUtil;

    private List<View> views;

    private ImageView ivLine, ivIndicator;

    private TextView tvChapter, tvHistory, tvBookMark;

    private LoadMoreListView mListView;

    private ListView mListViewHistory, mListViewBookMarks;

    /**
     * Index of the selected page: 0 chapters, 1 history, 2 bookmarks, matching the order pages are
     * added to views; it drives setTextColor and which toolbar buttons are visible.
     */
    private int curPage;

    private ModelBook mBook;
    /**
     * Chapter storage for this book only, keyed by its id; written from a worker thread after each
     * successful refresh.
     */
    private OnlineBookChapterDao mDao;
    /**
     * Backing list of mAdapter; it is mutated in place (clear and addAll) so the adapter keeps
     * pointing at the same list.
     */
    private List<ModelOnlineChapter> mChapters;
    private AdapterOnlineChapterList mAdapter;

    /**
     * History entries, read from BookMarkDao with type 1; bookmarks below use type 0 but the same
     * adapter class.
     */
    private List<ModelBookMark> mHistorys;
    private YtAdapterBookMarkList mAdapterHistory;

    private List<ModelBookMark> mBookMarks;
    private YtAdapterBookMarkList mAdapterBookMarks;

    //顶部横幅广告上一次显示的时间
    private long lastBannerAdTime;

    // 用于判断是否已经加载过书签列表
    private boolean isBookMarkLoaded;

    // 用于判断是否已经加载过历史列表
    private boolean isHistoryLoaded;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_online_book_menu);
    }

    @Override
    protected void initValues() {
        views = new ArrayList<>();
        // The book extra is required: if it is missing this is null and the next line's getBookId
        // throws.
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
        mDao = OnlineBookChapterManager.getInstance().getBookChapterDao(mBook.getBookId());
        mChapters = new ArrayList<ModelOnlineChapter>();
        mAdapter = new AdapterOnlineChapterList(mChapters, mActivityFrame);
        mAdapter.setBook(mBook);

        mHistorys = new ArrayList<ModelBookMark>();
        mAdapterHistory = new YtAdapterBookMarkList(mHistorys, mActivityFrame);

        mBookMarks = new ArrayList<ModelBookMark>();
        mAdapterBookMarks = new YtAdapterBookMarkList(mBookMarks, mActivityFrame);
    }

    @Override
    protected void initViews() {

        vpPager = (ViewPager) findViewById(R.id.vpPager);

        btnDownload = (Button) findViewById(R.id.btnDownload);

        ivLine = (ImageView) findViewById(R.id.ivLine);
        tvBookMark = (TextView) findViewById(R.id.tvBookMark);
        tvChapter = (TextView) findViewById(R.id.tvChapter);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        // Pages are added in the order chapter, history, bookmark, so their indexes in views are
        // the 0, 1 and 2 that curPage and the tab click handlers rely on.
        View viewPageMenuList =
                LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_chapter, null);
        mListView = viewPageMenuList.findViewById(R.id.listView);
        views.add(viewPageMenuList);

        View viewHistory = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_bookmark, null);
        mListViewHistory = viewHistory.findViewById(R.id.listView);
        views.add(viewHistory);

        // Inflates the same layout as the history page a second time so each page gets its own
        // ListView instance.
        View viewBookMark = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_bookmark, null);
        mListViewBookMarks = viewBookMark.findViewById(R.id.listView);
        views.add(viewBookMark);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(mBook.getBookName());
        setTextColor();

        android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) ivIndicator
                .getLayoutParams();
        // One indicator per tab, so its width is a third of the screen; on a 1080 px wide screen
        // it is 360 px.
        layoutParams.width = MethodsUtil.getScreenWidth() / 3;
        ivIndicator.setLayoutParams(layoutParams);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());

    }

    @Override
    protected void setListeners() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows past the end of the data list carry no chapter, so clicks on them are
                // ignored instead of indexing out of range.
                if (position >= mChapters.size()) {
                    return;
                }
                Intent intent = new Intent();
                // Only the chapter sort is returned from this page; history and bookmark clicks
                // also return the start position inside that chapter.
                intent.putExtra("chapterSort", mChapters.get(position).getSort());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mListViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mHistorys.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("startPos", mHistorys.get(position).getStartPos());
                intent.putExtra("chapterSort", mHistorys.get(position).getLastReadChapter());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mListViewHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press even when nothing is shown, so it is not
                // followed by a normal item click.
                if (position >= mHistorys.size()) {
                    return true;
                }

                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否删除此条记录?\n", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The row is deleted from the database first and then from the list by the
                        // position captured when the dialog opened, keeping the page in step with
                        // storage without a reload.
                        BookMarkDao.getInstance().delete(mHistorys.get(position).getId());
                        mHistorys.remove(position);
                        mAdapterHistory.notifyDataSetChanged();
                    }
                }, "取消", null, true);

                return true;
            }
        });
        mListViewBookMarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mBookMarks.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("startPos", mBookMarks.get(position).getStartPos());
                intent.putExtra("chapterSort", mBookMarks.get(position).getLastReadChapter());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mListViewBookMarks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position >= mBookMarks.size()) {
                    return true;
                }

                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否删除此条书签?\n", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        BookMarkDao.getInstance().delete(mBookMarks.get(position).getId());
                        mBookMarks.remove(position);
                        mAdapterBookMarks.notifyDataSetChanged();
                    }
                }, "取消", null, true);

                return true;
            }
        });

        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentPage) {
                curPage = currentPage;
                setTextColor();
                // Each list is queried only on its first selection; later deletions edit the lists
                // directly, so the flags prevent a second read from overwriting nothing new.
                if (curPage == 1 && !isHistoryLoaded) {
                    mHistorys.clear();
                    List<ModelBookMark> list = BookMarkDao.getInstance().getBookMarks(mBook.getBookId(), 1);
                    if (list != null && list.size() > 0) {
                        mHistorys.addAll(list);
                    }
                    mAdapterHistory.notifyDataSetChanged();
                    isHistoryLoaded = true;
                } else if (curPage == 2 && !isBookMarkLoaded) {
                    mBookMarks.clear();
                    List<ModelBookMark> list = BookMarkDao.getInstance().getBookMarks(mBook.getBookId(), 0);
                    if (list != null && list.size() > 0) {
                        mBookMarks.addAll(list);
                    }
                    mAdapterBookMarks.notifyDataSetChanged();
                    isBookMarkLoaded = true;
                }
                // Refresh (btnRight), the divider and the download button only apply to the
                // chapter page, so they are hidden on the other two.
                if (curPage == 0) {
                    btnRight.setVisibility(View.VISIBLE);
                    ivLine.setVisibility(View.VISIBLE);
                    btnDownload.setVisibility(View.VISIBLE);
                } else {
                    btnRight.setVisibility(View.GONE);
                    ivLine.setVisibility(View.GONE);
                    btnDownload.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 is the left page index and arg2 its pixel offset; dividing both by three
                // maps pager movement to the one-third-wide indicator. With a 1080 px screen, page
                // 0 dragged 540 px gives 180, and page 1 at rest gives 360.
                int moveX = arg2 / 3 + MethodsUtil.getScreenWidth(mActivityFrame) * arg0 / 3;
                ivIndicator.setX(moveX);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        tvChapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(0);
            }
        });

        tvHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
            }
        });

        tvBookMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(2);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user-started refresh is not a background one, so it shows a cancellable
                // progress dialog and a toast on success.
                requestChapterList(false);
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download screen with the same book; this screen stays open and sets no
                // result.
                Intent intent = new Intent(mActivityFrame, ActivityOnlineChapterSelectDownload.class);
                intent.putExtra(BOOK, mBook);
                startActivity(intent);
            }
        });

        //设置顶部横幅广告的最大高度
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), MethodsUtil.getScreenDensity() * 115);
    }

    @Override
    protected void setAdapters() {
        mListView.setAdapter(mAdapter);
        mListViewBookMarks.setAdapter(mAdapterBookMarks);
        mListViewHistory.setAdapter(mAdapterHistory);
    }

    @Override
    protected void initOver() {
        // The reader's in-memory chapter list is copied in so the page shows chapters at once,
        // before the network result arrives.
        List<ModelOnlineChapter> list = OnlineReadContentManager.getInstance().getChapters();
        if (list != null) {
            mChapters.addAll(list);
            // When the current chapter is not found this is -1, and that value is passed on to the
            // adapter and setSelection unchanged.
            int curIndex = getCurChapterIndex();
            mAdapter.setCurChapterIndex(curIndex);
            mListView.setSelection(curIndex);
            mAdapter.notifyDataSetChanged();
            tvChapter.setText("目录(" + mChapters.size() + ")");
        }
        // A silent refresh runs on every open, with no dialog and no toast.
        requestChapterList(true);
    }

    /**
     * Finds the current chapter by comparing sort values with a linear scan, returning its list
     * index or -1 when the reader has no current chapter or it is not in mChapters.
     */
    private int getCurChapterIndex() {
        ModelOnlineChapter curChapter = OnlineReadContentManager.getInstance().getCurChapter();
        if (curChapter == null) {
            return -1;
        }
        for (int i = 0; i < mChapters.size(); i++) {
            if (curChapter.getSort() == mChapters.get(i).getSort()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the tab matching curPage the selected colour and the other two the unselected colour;
     * values other than 0, 1 and 2 change nothing.
     */
    private void setTextColor() {
        if (curPage == 0) {
            tvChapter.setTextColor(BusinessUtil.getSelectedColor());
            tvHistory.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvBookMark.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 1) {
            tvChapter.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHistory.setTextColor(BusinessUtil.getSelectedColor());
            tvBookMark.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 2) {
            tvChapter.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHistory.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvBookMark.setTextColor(BusinessUtil.getSelectedColor());
        }
    }

    /**
     * The most recently started request; every callback compares its task with this field, so
     * responses from an older request, or from one whose dialog was cancelled (which sets it to
     * null), are dropped.
     */
    private HttpGetChapterList mHttpGetChapterList;

    private void requestChapterList(final boolean background) {
        if (!background) {
            showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mHttpGetChapterList = null;
                }
            });
        }
        mHttpGetChapterList = HttpGetChapterList.runTask(mBook.getBookId(), background,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineChapter>>() {

                    @Override
                    public void responseSuccess(List<ModelOnlineChapter> response, HttpRequestBaseTask<List<ModelOnlineChapter>> task) {
                        // isFinishing stops callbacks from updating views or dismissing dialogs
                        // once the screen is closing.
                        if (isFinishing() || mHttpGetChapterList != task) {
                            return;
                        }
                        if (!background) {
                            dismissProgressDialog();
                            MethodsUtil.showToast("刷新成功");
                        }
                        // A null response leaves the current list, count and saved chapters
                        // untouched while still dismissing the dialog above.
                        if (response != null) {
                            mChapters.clear();
                            mChapters.addAll(response);
                            mAdapter.notifyDataSetChanged();
                            mListView.setEmptyViewEmpty();
                            tvChapter.setText("目录(" + response.size() + ")");

                            // When the reader is showing this same book, its shared chapter list
                            // is refilled in place so it sees the new chapters as well.
                            ModelBook curBook = OnlineReadContentManager.getInstance().getCurBook();
                            if (curBook != null && curBook.getBookId() == mBook.getBookId()) {
                                if (OnlineReadContentManager.getInstance().getChapters() != null) {
                                    OnlineReadContentManager.getInstance().getChapters().clear();
                                    OnlineReadContentManager.getInstance().getChapters().addAll(mChapters);
                                }
                            }

                            // The copy lets the worker thread save a fixed snapshot even if
                            // mChapters is cleared and refilled by a later refresh on the UI
                            // thread.
                            final List<ModelOnlineChapter> chaptersToSave = new ArrayList<ModelOnlineChapter>(mChapters);
                            new Thread() {
                                @Override
                                public void run() {
                                    mDao.resetChapters(chaptersToSave);
                                }
                            }.start();
                        }
                    }

                    // Empty; results are handled in the overload that also receives the task,
                    // which is needed to filter stale responses.
                    @Override
                    public void responseSuccess(List<ModelOnlineChapter> response) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object task) {
                        // On failure or exception only the dialog is dismissed, so the page keeps
                        // whatever chapters it already had and shows no message.
                        if (isFinishing() || mHttpGetChapterList != task) {
                            return;
                        }
                        if (!background) {
                            dismissProgressDialog();
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        if (isFinishing() || mHttpGetChapterList != task) {
                            return;
                        }
                        if (!background) {
                            dismissProgressDialog();
                        }
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        //是vip用户，就设置为不显示顶部横幅广告
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);
            return;
        }
        //距上次显示超过一分钟才重新显示顶部横幅广告
        if (System.currentTimeMillis() - lastBannerAdTime > 60000) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.setVisibility(View.VISIBLE);
            llAd.removeAllViews();
            //显示成功时记录本次时间
            int number = FlowReaderAdManager.getInstance().doShow(llAd);
            // Only a return of 1 counts as shown; any other value leaves the old time in place so
            // the next resume tries again.
            if (number == 1) {
                lastBannerAdTime = System.currentTimeMillis();
            }
        }
    }

}
