/*
 * Shows two swipeable pages of comments for one book: page 0 holds whole-book comments under a
 * header that links to the book's topic list, and page 1 holds comments on the chapter passed in
 * with the book. Each page fetches pages of 20 from HttpGetBestNovelCommentList. A page index and
 * a requesting flag per page keep pull-to-refresh, load-more and page switches from overlapping.
 * The book page loads in initOver, while the chapter page loads only when it is first selected
 * with an empty list. bookUserId and topComment come from those responses and decide which
 * moderation actions the dialogs offer. Composing, pinning, hiding, deleting and blocking each
 * send a request and then change the shared comment lists and notify their adapters.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookCommentsList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddBlackList;
import com.soltenor.ytnovel.asynctask.HttpAddBookComment;
import com.soltenor.ytnovel.asynctask.HttpDeleteComment;
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelCommentList;
import com.soltenor.ytnovel.asynctask.HttpHideComment;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpSetDisableComment;
import com.soltenor.ytnovel.asynctask.HttpUserTopComment;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.control.PullToRefreshView;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelUserInfo;
import com.soltenor.ytnovel.readsns.ActivityBookRSTopicList;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilReadTime;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityChapterComments extends ActivityFrame {
    /**
     * Intent extra keys: the caller must put a Serializable ModelBook under BOOK and a
     * ModelOnlineChapter under CHAPTER, because both are cast and used without null checks.
     */
    public static final String BOOK = "book";
    public static final String CHAPTER = "chapter";

    private TextView tvChapter;
    private TextView tvBook;
    private ImageView ivIndicator;
    private ViewPager vpPager;
    private ViewPagerUtil viewPagerUtil;
    private List<View> views;

    private ModelBook book;
    private ModelOnlineChapter chapter;
    private List<ModelBookComment> commentsBook;
    private LoadMoreListView listViewBook;
    private YtAdapterBookCommentsList adapterBook;
    /**
     * Next page to request for the book list. It is reset to 0 for a fresh load and advanced only
     * after a successful response, so after a failure a retry asks for the same page again.
     */
    private int pageIndexBook;
    /**
     * True while a book-page request is in flight. startGetBookCommentsRequest returns early while
     * it is set, and every callback path that gets past the isFinishing check clears it.
     */
    private boolean isBookRequesting;
    /**
     * Index of the page being shown (0 = book, 1 = chapter). It starts at 0 and is updated only in
     * onPageSelected; setTextColor reads it.
     */
    private int curPage;
    /**
     * Time in milliseconds of the last successful publish, used by the 20-second throttle in the
     * comment dialog. Its initial 0 lets the first attempt through.
     */
    private long lastPublishTime;
    /**
     * Star score chosen in the comment dialog, 1 to 5. It is 0 when no star was tapped, and
     * showCommentDialog resets it each time the dialog opens.
     */
    private int score;
    private View readsnsHeader;
    private TextView tvRSTopicCount;
    private PullToRefreshView pullToRefreshViewBook;
    /**
     * The in-flight add-comment task. Its callbacks run only while they still match this field,
     * and cancelling the progress dialog sets it to null so a late reply is dropped.
     */
    private HttpAddBookComment mAddBookComment;
    private HttpUserTopComment mHttpUserTopComment;
    private HttpHideComment mHideComment;
    /**
     * Author id reported by the comments responses. It stays 0 until a response carries a positive
     * value, and until then no one passes the author checks for block, pin or re-enabling
     * comments.
     */
    private int bookUserId;
    /**
     * Pinned comment taken from the first book page. It is kept across later pages so the pinned
     * entry can be filtered out of them, and showAddBlackListDialog and startTopCommentRequest
     * compare against it.
     */
    private ModelBookComment topComment;
    private List<ModelBookComment> commentsChapter;
    private LoadMoreListView listViewChapter;
    private YtAdapterBookCommentsList adapterChapter;
    private int pageIndexChapter;
    private boolean isChapterRequesting;
    private PullToRefreshView pullToRefreshViewChapter;
    /**
     * Time of the last banner ad that showed successfully. onResume uses it to reload the ad at
     * most once a minute.
     */
    private long lastBannerAdTime;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_chapter_comments);
    }

    @Override
    protected void initValues() {
        views = new ArrayList<>();

        // Both extras are required. setValuesForViews reads chapter.getChapter_name() and the
        // request methods read book.getBookId() directly.
        book = (ModelBook) getIntent().getSerializableExtra(ActivityChapterComments.BOOK);
        chapter = (ModelOnlineChapter) getIntent().getSerializableExtra(ActivityChapterComments.CHAPTER);

        commentsBook = new ArrayList<>();
        // The adapters wrap these exact list objects. Any change to commentsBook or
        // commentsChapter shows on screen only after the matching notifyDataSetChanged call.
        adapterBook = new YtAdapterBookCommentsList(commentsBook, mActivityFrame);
        adapterBook.setBook(book);

        commentsChapter = new ArrayList<>();
        adapterChapter = new YtAdapterBookCommentsList(commentsChapter, mActivityFrame);
        adapterChapter.setBook(book);
    }

    @Override
    protected void initViews() {
        tvChapter = findViewById(R.id.tvChapter);
        tvBook = findViewById(R.id.tvBook);
        vpPager = findViewById(R.id.vpPager);
        ivIndicator = findViewById(R.id.ivIndicator);

        //================ViewPager部分
        View view = LayoutInflater.from(this).inflate(R.layout.yt_page_comment_list, null);
        // The order of adds fixes the page indexes: the book list page is added first and is page
        // 0, and the chapter page added below is page 1.
        views.add(view);
        listViewBook = view.findViewById(R.id.listView);
        // Inflated with the list as parent only to get layout params, then added as a header.
        // Because of it, item positions in listViewBook are shifted by one, while listViewChapter
        // has no header.
        readsnsHeader = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_book_comment_readsns_header, listViewBook, false);
        tvRSTopicCount = readsnsHeader.findViewById(R.id.tvRSTopicCount);
        listViewBook.addHeaderView(readsnsHeader);
        pullToRefreshViewBook = view.findViewById(R.id.pullRefreshView);
        // Pull-down refresh is on and pull-up loading is off here, because loading more is done
        // through LoadMoreListView's footer and doLoadData.
        pullToRefreshViewBook.setNeedPullDownUpdate(true);
        pullToRefreshViewBook.setNeedPullHighLoadMore(false);

        view = LayoutInflater.from(this).inflate(R.layout.yt_page_comment_list, null);
        views.add(view);
        listViewChapter = view.findViewById(R.id.listView);
        pullToRefreshViewChapter = view.findViewById(R.id.pullRefreshView);
        pullToRefreshViewChapter.setNeedPullDownUpdate(true);
        pullToRefreshViewChapter.setNeedPullHighLoadMore(false);
    }

    @Override
    protected void setValuesForViews() {
        // btnBack, btnRight and tvTitle are not declared in this class; they are inherited fields
        // set up by ActivityFrame.
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("我要评论");

        tvTitle.setText(chapter.getChapter_name() + "的评论");
        tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        // Both lists start with an empty-state message inviting the first comment. The request
        // methods switch the empty view to a loading spinner or a retry prompt as needed.
        listViewChapter.getTvEmpty().setText("本章还没有评论\n快来第一个评论吧");
        listViewChapter.setEmptyViewEmpty();
        listViewBook.getTvEmpty().setText("本书还没有评论\n快来第一个评论吧");
        listViewBook.setEmptyViewEmpty();

        // curPage is still 0 here, so the book tab is highlighted first to match the pager's
        // starting page.
        setTextColor();

        //=================ViewPager部分
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        // With two tabs the indicator bar spans half the screen. onPageScrolled then slides it by
        // half of the pager's scroll.
        params.width = MethodsUtil.getScreenWidth() / 2;
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disable flag of 1 means comments are switched off for this book. Only the
                // author, meaning a bound account whose id equals bookUserId, is offered the
                // chance to turn them back on; everyone else just sees a toast.
                if (book.getDisableComment() == 1) {
                    if (BusinessUtil.isBindAccount() && AccountManager.getInstance().getUserInfo().getId() == bookUserId) {
                        allowComment();
                    } else {
                        MethodsUtil.showToast("此书作者已开启禁止评论");
                    }
                    return;
                }
                // Reading time is stored per book, keyed by the book id as a string, and counted
                // in seconds. The limit is 10 * 60 = 600 s, so a reader with 599 s gets the
                // explanatory dialog instead of the composer.
                int readTime = PreferencesUtilReadTime.getInstance(MyApp.mInstance).getInt(book.getBookId() + "");
                if (readTime < 10 * 60) {
                    String msg = "阅读本书累计时间超过10分钟才能评论，当前阅读本书累计时间：" + readTime + "秒";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
                    return;
                }
                // When BusinessUtil.checkNBPhone returns true the tap ends here without opening
                // the comment dialog.
                if (BusinessUtil.checkNBPhone(mActivityFrame)) {
                    return;
                }
                showCommentDialog();
            }
        });

        //============ViewPager部分
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator tracks half of the pager offset. For example, on a 1080 px screen,
                // dragging halfway from page 0 (position 0, 540 px) gives x = 0 + 270 = 270, and
                // resting on page 1 gives 540 * 1 + 0 = 540.
                int distance = MethodsUtil.getScreenWidth(mActivityFrame) * position / 2 + positionOffsetPixels / 2;
                ivIndicator.setX(distance);
            }

            @Override
            public void onPageSelected(int position) {
                curPage = position;
                setTextColor();

                // The first visit to a page with an empty list triggers a load from page 0. A page
                // whose server result was empty stays empty, so it is requested again each time it
                // is selected.
                if (position == 1) {
                    if (commentsChapter.size() == 0) {
                        pageIndexChapter = 0;
                        startGetChapterCommentsRequest();
                    }
                } else if (position == 0) {
                    if (commentsBook.size() == 0) {
                        pageIndexBook = 0;
                        startGetBookCommentsRequest();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab labels only move the pager; loading and highlighting happen through
        // onPageSelected.
        tvChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
            }
        });
        tvBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(0);
            }
        });

        pullToRefreshViewBook.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // This guard is needed because resetting pageIndexBook during an in-flight
                // load-more would make that response take the page-0 branch. It would then clear
                // the list and show a later page as the first.
                if (isBookRequesting) return;
                pageIndexBook = 0;
                startGetBookCommentsRequest();
            }
        });
        listViewBook.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Requests whatever page pageIndexBook points at, which the last successful
                // response already advanced.
                startGetBookCommentsRequest();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        listViewBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the book list has a header view at position 0
                int p = position - 1;
                if (p >= commentsBook.size() || p < 0) {
                    return;
                }

                ModelBookComment comment = commentsBook.get(p);

                ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
                // canBlock: the viewer is the book's author and did not write this comment.
                // canDelete: the viewer wrote it, or has one of the two user ids fixed here.
                // canTop: the viewer is the author. A viewer with none of these goes straight to
                // the reply screen.
                boolean canBlock = (userInfo != null && userInfo.getId() == bookUserId && userInfo.getId() != comment.getUserId());
                boolean canDelete = (userInfo != null && (userInfo.getId() == comment.getUserId() || userInfo.getId() == 4 || userInfo.getId() == 93350));
                boolean canTop = (userInfo != null && userInfo.getId() == bookUserId);
                if (!canBlock && !canDelete && !canTop) {
                    Intent intent = new Intent(mActivityFrame, ActivityReplyComment.class);
                    intent.putExtra("book", book);
                    intent.putExtra("comment", comment);
                    intent.putExtra("bookUserId", bookUserId);
                    startActivity(intent);
                } else {
                    showAddBlackListDialog(comment, canBlock, canDelete, canTop);
                }
            }
        });
        // Tapping the header opens the topic list for this book.
        readsnsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityBookRSTopicList.class);
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });

        // Refresh for the chapter page, with the same guard against resetting the page index while
        // a load is running.
        pullToRefreshViewChapter.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isChapterRequesting) return;
                pageIndexChapter = 0;
                startGetChapterCommentsRequest();
            }
        });
        listViewChapter.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                startGetChapterCommentsRequest();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        listViewChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chapter list has no header view, so the adapter position indexes
                // commentsChapter directly.
                if (position >= commentsChapter.size() || position < 0) {
                    return;
                }

                ModelBookComment comment = commentsChapter.get(position);

                // Same permission checks as the book list. The author id comes from bookUserId,
                // which both lists' responses update.
                ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
                boolean canBlock = (userInfo != null && userInfo.getId() == bookUserId && userInfo.getId() != comment.getUserId());
                boolean canDelete = (userInfo != null && (userInfo.getId() == comment.getUserId() || userInfo.getId() == 4 || userInfo.getId() == 93350));
                boolean canTop = (userInfo != null && userInfo.getId() == bookUserId);
                if (!canBlock && !canDelete && !canTop) {
                    Intent intent = new Intent(mActivityFrame, ActivityReplyComment.class);
                    intent.putExtra("book", book);
                    intent.putExtra("comment", comment);
                    intent.putExtra("bookUserId", bookUserId);
                    startActivity(intent);
                } else {
                    showAddBlackListDialog(comment, canBlock, canDelete, canTop);
                }
            }
        });

        // Caps the ad container at 120 density-independent pixels, converted to pixels by
        // multiplying by the screen density.
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 120 * MethodsUtil.getScreenDensity());
    }

    @Override
    protected void setAdapters() {
        listViewBook.setAdapter(adapterBook);
        listViewChapter.setAdapter(adapterChapter);
    }

    @Override
    protected void initOver() {
        // Only the book page loads at start; the chapter page waits until onPageSelected shows it.
        startGetBookCommentsRequest();
    }

    /**
     * Loads one page of whole-book comments and merges it into commentsBook. Page 0 replaces the
     * list and reads the pinned and hot comments, while later pages are appended.
     */
    private void startGetBookCommentsRequest() {
        if (isBookRequesting)
            return;
        isBookRequesting = true;

        listViewBook.setEmptyViewPbLoading();
        // Arguments are page index, page size 20, book id, and 0 in the chapter slot, where
        // startGetChapterCommentsRequest passes the chapter's nid instead.
        HttpGetBestNovelCommentList.runTask(pageIndexBook, 20, book.getBookId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookComment>>() {
            @Override
            public void responseSuccess(List<ModelBookComment> object) {

            }

            @Override
            public void responseSuccess(List<ModelBookComment> object, HttpRequestBaseTask<List<ModelBookComment>> task) {
                if (isFinishing()) {
                    return;
                }
                // A full page of 20 keeps the load-more footer, since more may follow; a short
                // page such as 7 items removes it, ending paging.
                if (object.size() >= 20) {
                    listViewBook.addFooterLoadMore();
                } else {
                    listViewBook.removeFooterLoadMore();
                }
                HttpGetBestNovelCommentList shelfTask = (HttpGetBestNovelCommentList) task;

                // A topic count of -1 is treated as "not reported", and the header label changes
                // only on a first-page response.
                if (shelfTask.getTopicCount() != -1 && pageIndexBook == 0) {
                    tvRSTopicCount.setText(shelfTask.getTopicCount() + "帖");
                }

                // A first page replaces the list and re-reads the pin. Later pages keep the
                // earlier topComment so it can still be filtered out of them.
                if (pageIndexBook == 0) {
                    commentsBook.clear();
                    topComment = shelfTask.getTopComment();
                }
                // Without a pin, hot comments (whenever the response carries any) go before the
                // page's items.
                if (topComment == null) {
                    if (shelfTask.getHotComments()!=null && shelfTask.getHotComments().size()>0) {
                        commentsBook.addAll(shelfTask.getHotComments());
                    }
                    commentsBook.addAll(object);
                } else {
                    // With a pin, it goes first on page 0 only. Hot comments are put in front of
                    // the page and any item with the pin's id is skipped, so the pin does not show
                    // twice. For example, pin id 7 with a page holding ids 7 and 9 adds only 9.
                    if (pageIndexBook == 0) {
                        commentsBook.add(topComment);
                    }
                    if (shelfTask.getHotComments()!=null && shelfTask.getHotComments().size()>0) {
                        object.addAll(0,shelfTask.getHotComments());
                    }
                    for (ModelBookComment comment : object) {
                        if (comment.getId() != topComment.getId()) {
                            commentsBook.add(comment);
                        }
                    }
                }
                // Only a positive author id overwrites the field, so a response without it keeps
                // the value learned earlier.
                if (shelfTask.getBookUserId() > 0) {
                    bookUserId = shelfTask.getBookUserId();
                    adapterBook.setBookUserId(bookUserId);
                }

                adapterBook.notifyDataSetChanged();
                // Advanced only after a successful merge. The failure paths leave it alone, so the
                // next load asks for the same page.
                pageIndexBook++;

                listViewBook.setEmptyViewEmpty();
                isBookRequesting = false;
                pullToRefreshViewBook.onHeaderRefreshComplete();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object opaque) {
                if (isFinishing()) {
                    return;
                }
                // On failure or exception the list shows its retry state and the flag is cleared
                // so refresh or load-more can try again. This is skipped if the activity is
                // finishing.
                listViewBook.showRefresh();
                listViewBook.setEmptyViewRefresh();
                isBookRequesting = false;
                pullToRefreshViewBook.onHeaderRefreshComplete();
            }

            @Override
            public void responseException(Exception exception, Object opaque) {
                if (isFinishing()) {
                    return;
                }
                listViewBook.showRefresh();
                listViewBook.setEmptyViewRefresh();
                isBookRequesting = false;
                pullToRefreshViewBook.onHeaderRefreshComplete();
            }
        });
    }

    /**
     * Same paging as the book list but for one chapter, with no topic count, pin or hot-comment
     * handling.
     */
    private void startGetChapterCommentsRequest() {
        if(isChapterRequesting)
            return;
        isChapterRequesting=true;

        listViewChapter.setEmptyViewPbLoading();
        int nid = 0;
        // The chapter nid is a string. If it does not parse as an integer, nid stays at 0, the
        // value the book page sends.
        try {
            nid = Integer.valueOf(chapter.getNid());
        }catch (Exception e) {
            e.printStackTrace();
        }
        HttpGetBestNovelCommentList.runTask(pageIndexChapter, 20, book.getBookId(), nid, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookComment>>() {
            @Override
            public void responseSuccess(List<ModelBookComment> object) {

            }

            @Override
            public void responseSuccess(List<ModelBookComment> object, HttpRequestBaseTask<List<ModelBookComment>> task) {
                if (isFinishing()) {
                    return;
                }
                if (object.size() >= 20) {
                    listViewChapter.addFooterLoadMore();
                } else {
                    listViewChapter.removeFooterLoadMore();
                }
                HttpGetBestNovelCommentList shelfTask = (HttpGetBestNovelCommentList) task;

                // Page 0 replaces the chapter list; later pages are appended as-is.
                if (pageIndexChapter == 0) {
                    commentsChapter.clear();
                }
                commentsChapter.addAll(object);
                // The chapter response can also supply the author id. It updates the shared field
                // and only the chapter adapter's copy.
                if (shelfTask.getBookUserId() > 0) {
                    bookUserId = shelfTask.getBookUserId();
                    adapterChapter.setBookUserId(bookUserId);
                }

                adapterChapter.notifyDataSetChanged();
                pageIndexChapter++;

                listViewChapter.setEmptyViewEmpty();
                isChapterRequesting = false;
                pullToRefreshViewChapter.onHeaderRefreshComplete();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object opaque) {
                if (isFinishing()) {
                    return;
                }
                listViewChapter.showRefresh();
                listViewChapter.setEmptyViewRefresh();
                isChapterRequesting = false;
                pullToRefreshViewChapter.onHeaderRefreshComplete();
            }

            @Override
            public void responseException(Exception exception, Object opaque) {
                if (isFinishing()) {
                    return;
                }
                listViewChapter.showRefresh();
                listViewChapter.setEmptyViewRefresh();
                isChapterRequesting = false;
                pullToRefreshViewChapter.onHeaderRefreshComplete();
            }
        });
    }

    /**
     * Builds and shows the compose dialog. The user picks an optional star score and a scope (this
     * chapter or the whole book), then submits through HttpAddBookComment with throttle,
     * empty-text and login checks.
     */
    private void showCommentDialog() {
        score = 0;
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_2);
        final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_comment, null);
        // The dialog is the screen width minus 40 dp; for example, 1080 px at density 3 gives 960
        // px.
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Taps outside the dialog don't dismiss it; it closes only on a successful publish or
        // through the system back action.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogTitle = view.findViewById(R.id.tvTitle);
        tvDialogTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        tvDialogTitle.setText(book.getBookName());

        view.findViewById(R.id.llChapter).setVisibility(View.VISIBLE);
        // These locals shadow the activity's tab fields of the same name. tvChapter here is the
        // scope option inside the dialog.
        final TextView tvChapter = view.findViewById(R.id.tvChapter);
        final TextView tvWholeBook = view.findViewById(R.id.tvWholeBook);
        // The tag records the scope: "1" means this chapter and "0" means the whole book. The
        // submit handler and its success callback read it; chapter scope is the default.
        tvChapter.setTag("1");
        tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
        tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);

        final ImageView iv1 = view.findViewById(R.id.iv1);
        final ImageView iv2 = view.findViewById(R.id.iv2);
        final ImageView iv3 = view.findViewById(R.id.iv3);
        final ImageView iv4 = view.findViewById(R.id.iv4);
        final ImageView iv5 = view.findViewById(R.id.iv5);
        final TextView tvPrompt = view.findViewById(R.id.tvPrompt);

        final EditText etComment = view.findViewById(R.id.etComment);
        final TextView tvWordCount = view.findViewById(R.id.tvWordCount);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 1200, for example "35／1200". This watcher only
                // displays the count and does not block longer text.
                tvWordCount.setText(etComment.getText().toString().length() + "／1200");
            }
        });

        // Scoring is refused for a book in the user's own local list and, otherwise, for a user
        // who has published a book. The second lookup is skipped when the first is true. Comments
        // can still be posted without a score.
        final boolean isMyBook = LocalNovelDao.getInstance().isMyBook(book.getBookId());
        final boolean hasPublishBook = isMyBook ? false : LocalNovelDao.getInstance().hasPublishBook();
        // Each star handler repeats the same checks, then sets score to its index and lights that
        // many stars. The prompt text describes the score on a ten-point scale, two points per
        // star.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyBook) {
                    MethodsUtil.showCenterToast("不能给自己的小说打分");
                    return;
                }
                if (hasPublishBook) {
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
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyBook) {
                    MethodsUtil.showCenterToast("不能给自己的小说打分");
                    return;
                }
                if (hasPublishBook) {
                    MethodsUtil.showCenterToast("作者不能给别人的小说打分");
                    return;
                }
                // Two stars: score 2, first two stars lit, prompt worded as a middling four-point
                // review.
                score = 2;
                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_on);
                iv3.setBackgroundResource(R.drawable.star_off);
                iv4.setBackgroundResource(R.drawable.star_off);
                iv5.setBackgroundResource(R.drawable.star_off);
                tvPrompt.setText("四分中评,差强人意,不怎么好");
            }
        });
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyBook) {
                    MethodsUtil.showCenterToast("不能给自己的小说打分");
                    return;
                }
                if (hasPublishBook) {
                    MethodsUtil.showCenterToast("作者不能给别人的小说打分");
                    return;
                }
                // Three stars: score 3, prompt worded as a six-point review.
                score = 3;
                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_on);
                iv3.setBackgroundResource(R.drawable.star_on);
                iv4.setBackgroundResource(R.drawable.star_off);
                iv5.setBackgroundResource(R.drawable.star_off);
                tvPrompt.setText("六分中评,还行,将就看");
            }
        });
        iv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyBook) {
                    MethodsUtil.showCenterToast("不能给自己的小说打分");
                    return;
                }
                if (hasPublishBook) {
                    MethodsUtil.showCenterToast("作者不能给别人的小说打分");
                    return;
                }
                // Four stars: score 4, prompt worded as an eight-point review.
                score = 4;
                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_on);
                iv3.setBackgroundResource(R.drawable.star_on);
                iv4.setBackgroundResource(R.drawable.star_on);
                iv5.setBackgroundResource(R.drawable.star_off);
                tvPrompt.setText("八分好评,不错,我喜欢");
            }
        });
        iv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyBook) {
                    MethodsUtil.showCenterToast("不能给自己的小说打分");
                    return;
                }
                if (hasPublishBook) {
                    MethodsUtil.showCenterToast("作者不能给别人的小说打分");
                    return;
                }
                // Five stars: score 5, all stars lit, prompt worded as a full ten-point review.
                score = 5;
                iv1.setBackgroundResource(R.drawable.star_on);
                iv2.setBackgroundResource(R.drawable.star_on);
                iv3.setBackgroundResource(R.drawable.star_on);
                iv4.setBackgroundResource(R.drawable.star_on);
                iv5.setBackgroundResource(R.drawable.star_on);
                tvPrompt.setText("十分好评,非常好,极力点赞");
            }
        });

        // The two scope options act as a radio pair: each sets the tag and swaps the checked and
        // unchecked icons.
        tvChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvChapter.setTag("1");
                tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            }
        });
        tvWholeBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvChapter.setTag("0");
                tvChapter.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                tvWholeBook.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
            }
        });

        Button button = view.findViewById(R.id.btnComment);
        BusinessUtil.setButtonBackground(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing is blocked for 20 000 ms after the last successful publish. Failed
                // attempts don't set lastPublishTime, so they don't start the wait.
                if (System.currentTimeMillis() - lastPublishTime < 20000) {
                    MethodsUtil.showCenterToast("不能评论得太频繁了!");
                    return;
                }
                final String comment = etComment.getText().toString();
                // Text that is only whitespace is rejected, but a passing comment is sent
                // untrimmed.
                if (comment.trim().length() == 0) {
                    MethodsUtil.showCenterToast("评论不能为空");
                    return;
                }
                MethodsUtil.hideKeybord(view);

                // The login prompt comes after the keyboard is hidden and leaves the dialog open,
                // so the text is still there after signing in.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                // Cancelling the progress dialog nulls mAddBookComment, which makes every callback
                // below return early through its identity check.
                showProgressDialog("正在发送数据", new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mAddBookComment = null;
                    }
                });

                // The nid is sent only for chapter scope, and a nid that fails to parse leaves 0.
                // Whole-book scope always sends 0.
                int nid = 0;
                if (tvChapter.getTag().equals("1")) {
                    try {
                        nid = Integer.valueOf(chapter.getNid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mAddBookComment = HttpAddBookComment.runTask("" + book.getBookId(), nid, comment, score,
                        new HttpRequestBaseTask.OnHttpRequestListener<ModelBookComment>() {
                            @Override
                            public void responseSuccess(ModelBookComment object) {

                            }

                            @Override
                            public void responseSuccess(ModelBookComment object, HttpRequestBaseTask<ModelBookComment> task) {
                                // A reply from a task that is no longer mAddBookComment, such as
                                // one whose progress dialog was cancelled, is ignored.
                                if (task != mAddBookComment || isFinishing()) {
                                    return;
                                }
                                dismissProgressDialog();
                                dialog.dismiss();

                                MethodsUtil.showToast("评论成功");

                                lastPublishTime = System.currentTimeMillis();
                                // The new comment goes to the top of the book list whatever scope
                                // was chosen. It is added to the chapter list only when chapter
                                // scope was used and the chapter page is currently shown.
                                commentsBook.add(0, object);
                                adapterBook.notifyDataSetChanged();

                                if (tvChapter.getTag().equals("1") && vpPager.getCurrentItem() == 1) {
                                    commentsChapter.add(0, object);
                                    adapterChapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void responseFailed(ModelHttpFailed failed, Object opaque) {
                                // The failure callbacks check opaque against mAddBookComment
                                // instead of a task argument, and ignore the reply when they
                                // differ.
                                if (opaque != mAddBookComment || isFinishing()) {
                                    return;
                                }
                                dismissProgressDialog();
                                if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                                    // If the server message says the user has disabled comments on
                                    // this book, the re-enable prompt is offered. Any other
                                    // non-empty message is shown in a dialog.
                                    if (failed.getValue().contains("此书你已开启禁止评论")) {
                                        allowComment();
                                    } else {
                                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                                    }
                                }
                            }

                            @Override
                            public void responseException(Exception exception, Object opaque) {
                                if (opaque != mAddBookComment || isFinishing()) {
                                    return;
                                }
                                dismissProgressDialog();
                                if (exception != null) {
                                    try {
                                        // Only the exception's class is shown in the message.
                                        String temp = "发布失败," + exception.getClass();
                                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", temp, "知道了", null, true);
                                    } catch (Exception e) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        });

            }
        });

        dialog.show();
    }

    /**
     * Builds the action dialog for one comment. "View replies" is always present, and the other
     * rows appear according to the three permission flags. The delete row's slot is reused for
     * hide or unhide when the viewer can block but not delete. For example, the author on their
     * own comment gets delete and pin but not block.
     */
    private void showAddBlackListDialog(final ModelBookComment comment, boolean canBlock, boolean canDelete, boolean canTop) {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_add_blacklist, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvConversation = view.findViewById(R.id.tvConversation);
        TextView tvAddBlackList = view.findViewById(R.id.tvAddBlackList);
        TextView tvTop = view.findViewById(R.id.tvTop);

        TextView tvDelComment = view.findViewById(R.id.tvDelComment);
        ImageView ivLine2 = view.findViewById(R.id.ivLine2);
        ImageView ivLine3 = view.findViewById(R.id.ivLine3);
        ImageView ivLine4 = view.findViewById(R.id.ivLine4);

        tvConversation.setText("查看回复");
        tvConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivityFrame, ActivityReplyComment.class);
                intent.putExtra("book", book);
                intent.putExtra("comment", comment);
                intent.putExtra("bookUserId", bookUserId);
                startActivity(intent);
            }
        });

        // The block row comes from the layout, so it is hidden explicitly unless the viewer may
        // block. Its listener is still attached but cannot be reached while the row is hidden.
        if (!canBlock) {
            ivLine2.setVisibility(View.GONE);
            tvAddBlackList.setVisibility(View.GONE);
        }
        tvAddBlackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The confirmation names the commenter by the comment's device field.
                String tip = "你确定要将\"" + comment.getDevice() + "\"加入黑名单吗?加入后TA将无法再评论本书";
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", tip, "取消", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAddBlackListRequest(comment);
                    }
                }, true);
            }
        });

        if (canDelete) {
            ivLine3.setVisibility(View.VISIBLE);
            tvDelComment.setVisibility(View.VISIBLE);

            tvDelComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    String content = comment.getComment();
                    // Long bodies are cut for the confirmation. A 25-character comment shows its
                    // first 20 characters followed by "...".
                    if (content != null && content.length() > 20) {
                        content = content.substring(0, 20) + "...";
                    }

                    String tip = String.format("你确定要删除\"%s\"这条评论吗?\n删除后无法恢复!", content);
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", tip, "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDeleteCommentRequest(comment);
                        }
                    }, true);
                }
            });
        } else if (canBlock) {
            ivLine3.setVisibility(View.VISIBLE);
            tvDelComment.setVisibility(View.VISIBLE);

            // A hide value of 1 means the content is currently hidden, so the action offered is to
            // unhide it.
            if (comment.getHide() == 1) {
                tvDelComment.setText("取消隐藏");
            } else {
                tvDelComment.setText("隐藏内容");
            }

            tvDelComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    String tip;
                    if (comment.getHide() == 1) {
                        tip = String.format("\n你确定要取消隐藏这条评论的内容吗?\n");
                    } else {
                        tip = String.format("你确定要隐藏这条评论的内容吗? \n\n隐藏后其它人无法看到此评论内容!");
                    }
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", tip, "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startHideComment(comment);
                        }
                    }, true);
                }
            });
        }

        if (canTop) {
            tvTop.setVisibility(View.VISIBLE);
            ivLine4.setVisibility(View.VISIBLE);

            // The label depends on whether this comment is the current pin, and
            // startTopCommentRequest makes the same comparison to choose pin or unpin.
            if (topComment != null && comment.getId() == topComment.getId()) {
                tvTop.setText("取消置顶");
            } else {
                tvTop.setText("评论置顶");
            }

            tvTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    String tip;
                    if (topComment != null && comment.getId() == topComment.getId()) {
                        tip = String.format("\n你确定要取消置顶此条评论吗?\n");
                    } else {
                        tip = String.format("\n你确定要置顶此条评论吗?\n");
                    }
                    // In this confirmation the confirm button is the first button pair and cancel
                    // the second, the reverse of the block and delete prompts.
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", tip, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startTopCommentRequest(comment);
                        }
                    }, "取消", null, true);
                }
            });
        }

        TextView tvCancel = view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends a block request built from the commenter's user id and the comment id, with 0 in the
     * other two arguments. Success only shows the server's reply text, and neither list is
     * changed.
     */
    private void startAddBlackListRequest(ModelBookComment comment) {
        showProgressDialog("正在发送请求...", null);

        HttpAddBlackList.runTask(comment.getUserId(), 0, comment.getId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String object) {

            }

            @Override
            public void responseSuccess(String object, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();

                MethodsUtil.showToast("" + object);
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object opaque) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception exception, Object opaque) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        });
    }

    private void startTopCommentRequest(final ModelBookComment comment) {
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpUserTopComment = null;
            }
        });

        // Status 1 asks to unpin, when this comment is the current pin, and 0 asks to pin it.
        int status = (topComment != null && comment.getId() == topComment.getId()) ? 1 : 0;
        mHttpUserTopComment = HttpUserTopComment.runTask(book.getBookId(), status, comment.getId(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String object) {

                    }

                    @Override
                    public void responseSuccess(String object, HttpRequestBaseTask<String> task) {
                        if (isFinishing() || mHttpUserTopComment != task) {
                            return;
                        }
                        dismissProgressDialog();
                        MethodsUtil.showToast("" + object);

                        // After a pin change the book page reloads from page 0 with topComment
                        // cleared, so the new pin order comes from the server. The list stays
                        // empty until that response arrives.
                        pageIndexBook = 0;
                        topComment = null;
                        commentsBook.clear();
                        adapterBook.notifyDataSetChanged();
                        startGetBookCommentsRequest();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object opaque) {
                        if (isFinishing() || mHttpUserTopComment != opaque) {
                            return;
                        }
                        dismissProgressDialog();
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception exception, Object opaque) {
                        if (isFinishing() || mHttpUserTopComment != opaque) {
                            return;
                        }
                        dismissProgressDialog();
                        if (exception != null) {
                            String temp = "设置失败," + exception.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", temp, "知道了", null, true);
                        }
                    }
                });
    }

    /**
     * Deleting needs the signed-in user's openId, and the method returns silently without a
     * signed-in user. Success removes the comment from commentsBook only; the chapter list is left
     * as it is.
     */
    private void startDeleteCommentRequest(final ModelBookComment comment) {
        ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        showProgressDialog("正在发送请求...", null);

        HttpDeleteComment.runTask(userInfo.getOpenId(), comment.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String object) {

            }

            @Override
            public void responseSuccess(String object, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                MethodsUtil.showToast("" + object);

                commentsBook.remove(comment);
                adapterBook.notifyDataSetChanged();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object opaque) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception exception, Object opaque) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        });
    }

    private void startHideComment(final ModelBookComment comment) {
        showProgressDialog("正在发送请求", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHideComment = null;
            }
        });

        // Requests the opposite of the current state: a hidden comment (1) is sent status 0 to
        // unhide, anything else is sent 1.
        int status = (comment.getHide() == 1) ? 0 : 1;
        mHideComment = HttpHideComment.runTask(status, comment.getId(),
                new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String object) {

                    }

                    @Override
                    public void responseSuccess(String object, HttpRequestBaseTask<String> task) {
                        if (isFinishing() || mHideComment != task) {
                            return;
                        }
                        // On success the local comment's hide flag is flipped to match, and the
                        // book adapter is notified. The chapter adapter is not notified here.
                        int hide = (comment.getHide() == 1) ? 0 : 1;
                        comment.setHide(hide);
                        adapterBook.notifyDataSetChanged();
                        dismissProgressDialog();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object opaque) {
                        if (isFinishing() || mHideComment != opaque) {
                            return;
                        }
                        dismissProgressDialog();
                        if (failed != null && failed.getValue() != null && failed.getValue().length() > 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception exception, Object opaque) {
                        if (isFinishing() || mHideComment != opaque) {
                            return;
                        }
                        dismissProgressDialog();
                        if (exception != null) {
                            String temp = "设置失败," + exception.getClass();
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", temp, "知道了", null, true);
                        }
                    }
                });
    }

    /**
     * Highlights the tab for curPage with the selected color and greys out the other. Values other
     * than 0 and 1 change nothing.
     */
    private void setTextColor() {
        if (curPage == 1) {
            tvChapter.setTextColor(BusinessUtil.getSelectedColor());
            tvBook.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 0) {
            tvChapter.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvBook.setTextColor(BusinessUtil.getSelectedColor());
        }
    }

    /**
     * Confirmation for an author whose book has comments disabled. Confirming sends the request
     * that turns comments back on.
     */
    private void allowComment() {
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "此书你已开启禁止评论，你是否需要关闭禁止评论？\n\n注意：读者的评论作者无法删除。不是所有读者都会恭维你，说你的书好话，如果接受不了别人说你的书不好，建议不要设置为允许评论！禁止因不好的评论引起撕逼。",
                "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitDisableCommentRequest();
            }
        }, "取消", null, true);
    }

    private void submitDisableCommentRequest() {
        showProgressDialog("正在发送请求...", null);
        // Sends 0 for this book. On success the local copy's disable flag becomes 0, so the next
        // tap on the comment button goes through the reading-time checks instead of this prompt.
        HttpSetDisableComment.runTask(0, book.getBookId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String object) {
                dismissProgressDialog();
            }

            @Override
            public void responseSuccess(String object, HttpRequestBaseTask<String> task) {
                if (isFinishing()) {
                    return;
                }

                MethodsUtil.showToast("" + object);
                book.setDisableComment(0);
                dismissProgressDialog();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object opaque) {
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception exception, Object opaque) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * VIP users have the ad container cleared and hidden. For others the banner reloads when more
     * than 60 s have passed since the last one that showed; the initial lastBannerAdTime of 0
     * makes the first resume qualify. The time is recorded only when doShow returns 1, so any
     * other result retries on the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.isVip()) {
            LinearLayout llAd = findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);
            return;
        }

        if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000) {
            LinearLayout llAd = findViewById(R.id.llAd);
            llAd.setVisibility(View.VISIBLE);
            llAd.removeAllViews();
            int result = FlowReaderAdManager.getInstance().doShow(llAd);
            if (result == 1) {
                lastBannerAdTime = System.currentTimeMillis();
            }
        }
    }
}
