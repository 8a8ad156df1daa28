/*
 * Shows one online novel's detail page and handles the actions on it: shelf toggling, reading,
 * comments, author lookup, sharing, cache clearing and ads. A ModelBook from the launching intent
 * fills the views at once. initOver then fetches full detail unless a positive BOOK_USER_ID was
 * passed; the response replaces mBook, the three lists and timeFree, and setValuesForViews
 * redraws. The comment, other-book and similar-book lists are created once and refilled in place,
 * because their adapters keep those same list objects. A one-second Runnable on mHandler counts
 * timeFree down and redraws until it reaches zero, and going back clears cached chapters of books
 * left off the shelf unless the page was opened from the reader or the writing flow.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSimilarBookGrid;
import com.soltenor.ytnovel.adapter.YtAdapterBookCommentsList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpAddCollectCount;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDetailById1;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerById;
import com.soltenor.ytnovel.asynctask.HttpGetSimilarBooks;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.booklist.ActivityBLHasBook;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.control.MyListView;
import com.soltenor.ytnovel.control.RateControl;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterManager;
import com.soltenor.ytnovel.imageselects.ActivitySingleBigImagePreview;
import com.soltenor.ytnovel.jingjia.FlowAdCoManager;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.OnlineReadContentManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookComment;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.push.PushManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.ConstantsUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the inherited mActivityFrame, mHandler and progress-dialog helpers, and overrides the
 * ActivityFrame setup hooks from setMyContentView through initOver.
 */
public class YtActivityBookDetail extends ActivityFrame {

    /**
     * Intent extra keys read by initValues. BOOK is required, because its book is dereferenced at
     * once. The list extras are optional and pre-fill the comment and book grids before any fetch.
     */
    public static String BOOK = "book";
    public static String FROM_RECOMMEND_POS = "fromRecommendPos";
    public static String FROM_READER = "fromReader";
    public static String FROM_WRITE_NOVEL = "fromWriteNovel";
    public static String HOT_COMMENT = "hotComment";
    public static String OTHERS_BOOKS = "othersBooks";
    public static String SIMILAR_BOOKS = "similarBooks";
    public static String FROM_REMOTE_CALL = "fromRemoteCall";
    public static String BOOK_USER_ID = "bookUserId";

    /**
     * Book being shown. It starts as the intent's copy and is replaced by the server's copy when a
     * detail fetch returns one.
     */
    private ModelBook mBook;
    /**
     * These three lists are never reassigned after initValues. The adapters built there hold these
     * exact objects, so every update clears and refills them.
     */
    private List<ModelBookComment> mHotComments;
    private List<ModelBook> mSimilarBooks;
    private YtAdapterBookCommentsList adapterComment;
    private AdapterSimilarBookGrid adapterSimilarBook;
    /**
     * Truncated four-line text built by checkContentLen, which the expand/collapse toggle puts
     * back into tvInfo. It stays empty when the info fits in four lines.
     */
    private String mShortInfo = "";
    private TextView tvRecommendTicket, tvReadCount, tvCollectCount, tvRewardCoin, tvBookName, tvAuthor, tvType, tvScore, tvWordCount,
            tvGotoAuthor, tvInfo, tvDisplay, tvGotoAllComment, tvVipDiscount, tvMenuChapterCount, tvChangeSimilarBook;
    private RateControl rateControl;
    private LinearLayout llTags, llMenu, llBookList, llFanPop;
    private ImageView ivBookCover, ivShare, ivMore, ivSignFlag, ivVipNovelFlag;
    private MyListView listViewComment;
    private ProgressBar pbLoading, pbLoadingSimilarBook;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView btnStartRead, btnAddToShelf, btnTicket, btnComment, btnReward, btnAudio, btnFlower;
    /**
     * mBookId is fixed from the intent and keys the detail request and cache paths. bookUserId
     * comes from the intent or the detail response and gates the blacklist offer. timeFree is the
     * remaining free-reading time in seconds.
     */
    private int mBookId, bookUserId, timeFree;
    private MyGridView gridViewSimilarBook, gridViewOtherBook;
    private List<ModelBook> mOtherBooks;
    private AdapterSimilarBookGrid adapterOtherBook;
    private LinearLayout llSubDetail;
    private ScrollView llScrollView;
    /**
     * bottomAdLoaded makes the bottom ad load at most once per screen. isRequestingBookDetail
     * blocks overlapping detail requests.
     */
    private boolean fromReader, bottomAdLoaded, fromWriteNovel, fromRemoteCall, isRequestingBookDetail;
    private String fromRecommendPos;
    /**
     * Time the last banner actually showed. onResume uses it to show a new banner at most once a
     * minute.
     */
    private long lastBannerAdTime;
    /**
     * Divider lines and the two count blocks. The lines take the theme colour in
     * setValuesForViews, and the blocks open the reward and ticket lists.
     */
    private View ivBottomLine, ivBottomLine1, ivBottomLine2, ivBottomLine3, ivBottomLine4, ivBottomLine5, llRecommendTicket, llRewardCoin;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_book_detail);
    }

    @Override
    protected void initValues() {
        // The BOOK extra must be present; calling getBookId on a null book throws before the
        // screen is built.
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
        mBookId = mBook.getBookId();
        fromRecommendPos = getIntent().getStringExtra(FROM_RECOMMEND_POS);
        // Kept non-null because it is forwarded to the reader and to RecommendDataManager.
        if (fromRecommendPos == null) fromRecommendPos = "";
        fromReader = getIntent().getBooleanExtra(FROM_READER, false);
        fromWriteNovel = getIntent().getBooleanExtra(FROM_WRITE_NOVEL, false);
        fromRemoteCall = getIntent().getBooleanExtra(FROM_REMOTE_CALL, false);
        bookUserId = getIntent().getIntExtra(BOOK_USER_ID, 0);

        // Missing list extras become empty lists below, so the adapters and click handlers always
        // get a list object.
        mHotComments = (List<ModelBookComment>) getIntent().getSerializableExtra(HOT_COMMENT);
        mOtherBooks = (List<ModelBook>) getIntent().getSerializableExtra(OTHERS_BOOKS);

        mSimilarBooks = (List<ModelBook>) getIntent().getSerializableExtra(SIMILAR_BOOKS);
        if (mHotComments == null)
            mHotComments = new ArrayList<>();
        adapterComment = new YtAdapterBookCommentsList(mHotComments, mActivityFrame);
        // The comment adapter gets the book now; updateBookDetail later also gives it bookUserId.
        adapterComment.setBook(mBook);
        if (mOtherBooks == null)
            mOtherBooks = new ArrayList<>();
        adapterOtherBook = new AdapterSimilarBookGrid(mOtherBooks, mActivityFrame);
        if (mSimilarBooks == null)
            mSimilarBooks = new ArrayList<>();
        adapterSimilarBook = new AdapterSimilarBookGrid(mSimilarBooks, mActivityFrame);

        // Built once here, not in setValuesForViews, so every redraw posts the same instance and
        // removeCallbacks can cancel the pending tick before a new one is queued.
        mTimeFreeRunnable = new Runnable() {
            @Override
            public void run() {
                // One tick drops a second, clamps at zero and redraws. setValuesForViews posts the
                // next tick only while timeFree stays above zero. Starting from 2, it redraws at 1
                // and reposts, then redraws at 0, shows the VIP text and stops.
                timeFree--;
                if (timeFree < 0) {
                    timeFree = 0;
                }
                setValuesForViews();
            }
        };
    }

    @Override
    protected void initViews() {
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivMore = (ImageView) findViewById(R.id.ivMore);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llScrollView = (ScrollView) findViewById(R.id.llScrollView);
        llSubDetail = (LinearLayout) findViewById(R.id.llSubDetail);
        ivSignFlag = (ImageView) findViewById(R.id.ivSignFlag);
        ivVipNovelFlag = (ImageView) findViewById(R.id.ivVipNovelFlag);
        ivBookCover = (ImageView) findViewById(R.id.ivBookCover);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
        tvType = (TextView) findViewById(R.id.tvType);
        rateControl = (RateControl) findViewById(R.id.rateControl);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvBookName = (TextView) findViewById(R.id.tvBookName);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
        tvVipDiscount = (TextView) findViewById(R.id.tvVipDiscount);
        llRecommendTicket=findViewById(R.id.llRecommendTicket);
        llRewardCoin=findViewById(R.id.llRewardCoin);
        tvRecommendTicket = (TextView) findViewById(R.id.tvRecommendTicket);
        tvReadCount = (TextView) findViewById(R.id.tvReadCount);
        tvRewardCoin = (TextView) findViewById(R.id.tvRewardCoin);
        tvCollectCount = (TextView) findViewById(R.id.tvCollectCount);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvDisplay = (TextView) findViewById(R.id.tvDisplay);
        llTags = (LinearLayout) findViewById(R.id.llTags);
        listViewComment = (MyListView) findViewById(R.id.listView);
        gridViewOtherBook = (MyGridView) findViewById(R.id.gridViewOtherBook);
        gridViewSimilarBook = (MyGridView) findViewById(R.id.gridViewSimilarBook);
        llBookList = (LinearLayout) findViewById(R.id.llBookList);
        llFanPop = (LinearLayout) findViewById(R.id.llFanPop);
        llMenu = (LinearLayout) findViewById(R.id.llMenu);
        tvMenuChapterCount = (TextView) findViewById(R.id.tvMenuChapterCount);
        pbLoadingSimilarBook = (ProgressBar) findViewById(R.id.pbLoadingSimilarBook);
        tvChangeSimilarBook = (TextView) findViewById(R.id.tvChangeSimilarBook);
        tvGotoAuthor = (TextView) findViewById(R.id.tvGotoAuthor);
        tvGotoAllComment = (TextView) findViewById(R.id.tvGotoAllComment);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        btnStartRead = (TextView) findViewById(R.id.btnStartRead);
        btnTicket = (TextView) findViewById(R.id.btnTicket);
        btnAddToShelf = (TextView) findViewById(R.id.btnAddToShelf);
        btnReward = (TextView) findViewById(R.id.btnReward);
        btnComment = (TextView) findViewById(R.id.btnComment);
        btnAudio = (TextView) findViewById(R.id.btnAudio);
        btnFlower = (TextView) findViewById(R.id.btnFlower);

        ivBottomLine = findViewById(R.id.ivBottomLine);
        ivBottomLine1 = findViewById(R.id.ivBottomLine1);
        ivBottomLine2 = findViewById(R.id.ivBottomLine2);
        ivBottomLine3 = findViewById(R.id.ivBottomLine3);
        ivBottomLine4 = findViewById(R.id.ivBottomLine4);
        ivBottomLine5 = findViewById(R.id.ivBottomLine5);
    }

    /**
     * Copies mBook into the views. It runs at setup, after each detail response, and once a second
     * during the free-time countdown, so any work added here repeats at that rate.
     */
    @Override
    protected void setValuesForViews() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        MethodsUtil.setBookCoverImage(mBook.getBookName(), mBook.getBookCover(), ivBookCover);
        tvBookName.setText(mBook.getBookName());
        tvAuthor.setText(mBook.getAuthor());
        tvType.setText(mBook.getTypeName());
        if (mBook.getVipFree() == 1)
            ivVipNovelFlag.setVisibility(View.VISIBLE);
        else
            ivVipNovelFlag.setVisibility(View.GONE);
        String wordCount;
        if (mBook.getEnd() == 1)//完结
            wordCount = "已完本";
        else
            wordCount = "连载中";
        // The word count is parsed as an integer. Under 100000 the exact count is shown; otherwise
        // it is shown in whole ten-thousands by integer division, so 253000 gives 25 before the 万字
        // suffix and the remainder is dropped.
        int count = Integer.valueOf(mBook.getWordCount());
        if (count < 100000)
            wordCount = wordCount + " • " + "共" + count + "字";
        else
            wordCount = wordCount + " • " + "共" + count / 10000 + "万字";
        tvWordCount.setText(wordCount);
        // The signed badge is only ever turned on here, and it is not shown when fromRemoteCall is
        // set.
        if (mBook.getSigned() == 1 && !fromRemoteCall) {

            ivSignFlag.setVisibility(View.VISIBLE);

        }
        // Counts of 10000 or more are shown in ten-thousands with one decimal: 12345 becomes 1.2
        // followed by 万. The same rule applies to reads, collections and reward coins below.
        if (mBook.getRecommendTicket() < 10000) {
            tvRecommendTicket.setText(mBook.getRecommendTicket() + "");
        } else
            tvRecommendTicket.setText(String.format("%.1f万", mBook.getRecommendTicket() / 10000.0));

        if (mBook.getReadCount() < 10000) {
            tvReadCount.setText(mBook.getReadCount() + "");
        } else {
            tvReadCount.setText(String.format("%.1f万", mBook.getReadCount() / 10000.0));
        }
        if (mBook.getCollectCount() < 10000) {
            tvCollectCount.setText(mBook.getCollectCount() + "");
        } else {
            tvCollectCount.setText(String.format("%.1f万", mBook.getCollectCount() / 10000.0));
        }
        if (mBook.getTotalRewardCoin() < 10000) {
            tvRewardCoin.setText(mBook.getTotalRewardCoin()+ "");
        } else {
            tvRewardCoin.setText(String.format("%.1f万", mBook.getTotalRewardCoin() / 10000.0));
        }
        // Info text is filled and measured only while tvInfo is empty. Later redraws, including
        // countdown ticks and refreshed details, keep the current text and its expanded or
        // collapsed state.
        if (tvInfo.getText().toString().length() == 0) {
            tvInfo.setText(mBook.getAllInfo());
            checkContentLen();
        }

        setTags();
        // The average score is doubled: 4.3 shows as 8.6 in tvScore, while rateControl receives
        // (int) 8.6 = 8.
        rateControl.setScore((int) (mBook.getAverageScore() * 2));
        tvScore.setText(String.format("%.1f分　%d人评分", mBook.getAverageScore() * 2, mBook.getScoreCount()));
        String chapterInfo = MethodsUtil.formatTimeToString(mBook.getLastChapterTime()) + "更新";
        chapterInfo += " • 共" + mBook.getChapterCount() + "章";
        tvMenuChapterCount.setText(chapterInfo);
        // The label shows whether BookDao holds the book. The shelf click handler reads this label
        // back as its state, so both string literals must match that handler.
        if (BookDao.getInstance().isExist(mBook.getBookId()))
            btnAddToShelf.setText("取消收藏");
        else
            btnAddToShelf.setText("收 藏");

        // The countdown takes priority over the VIP messages. Calling removeCallbacks before
        // postDelayed keeps a single pending tick even though this method runs again every second.
        // Once timeFree is 0, vipFree values 1, 2 and 0 choose the text, and any other value
        // leaves the text unchanged.
        if (timeFree > 0) {
            tvVipDiscount.setText("限时免费阅读，" + getTimeFreeStr());
            mHandler.removeCallbacks(mTimeFreeRunnable);
            mHandler.postDelayed(mTimeFreeRunnable, 1000);
        } else if (mBook.getVipFree() == 1) {
            tvVipDiscount.setText("开通读书会员，会员书免费读 >");
        } else if (mBook.getVipFree() == 2) {
            tvVipDiscount.setText("开通读书会员，立享8折购书 >");
        } else if (mBook.getVipFree() == 0) {
            tvVipDiscount.setText("免费畅读");
        }

        // The discount line is made visible only when the online config value is exactly "0";
        // otherwise its visibility is left as it was.
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "hideVipDiscount").
                equals("0")) {
            tvVipDiscount.setVisibility(View.VISIBLE);
        }

        // The theme colour from BusinessUtil is applied to buttons, links and dividers on every
        // redraw.
        btnStartRead.setTextColor(BusinessUtil.getSelectedColor());
        btnTicket.setTextColor(BusinessUtil.getSelectedColor());
        btnAddToShelf.setTextColor(BusinessUtil.getSelectedColor());
        btnReward.setTextColor(BusinessUtil.getSelectedColor());
        btnAudio.setTextColor(BusinessUtil.getSelectedColor());
        btnFlower.setTextColor(BusinessUtil.getSelectedColor());
        btnComment.setTextColor(BusinessUtil.getSelectedColor());
        tvGotoAuthor.setTextColor(BusinessUtil.getSelectedColor());
        tvGotoAllComment.setTextColor(BusinessUtil.getSelectedColor());
        tvChangeSimilarBook.setTextColor(BusinessUtil.getSelectedColor());
        ivBottomLine.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine1.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine2.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine3.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine4.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine5.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    /**
     * Wires every click, refresh and scroll handler. Each handler reads mBook when it fires, so it
     * sees the latest book after a refresh.
     */
    @Override
    protected void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a request is pending, updateBookDetail ignores the pull; the refresh
                // spinner then stops when the pending request finishes.
                updateBookDetail();
            }
        });
        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shareBook();
            }
        });

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOpDialog();
            }
        });

        tvDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle uses its own label text as its state. Expanding restores the full
                // info, and collapsing puts back mShortInfo.
                if (tvDisplay.getText().equals("展开全部")) {
                    tvInfo.setText(mBook.getAllInfo());
                    tvDisplay.setText("收 起");
                } else {
                    tvInfo.setText(mShortInfo + "");
                    tvDisplay.setText("展开全部");
                }
            }
        });

        listViewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside mHotComments are ignored.
                if (position >= mHotComments.size()) return;
                ModelBookComment comment = mHotComments.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityReplyComment.class);
                intent.putExtra("book", mBook);
                intent.putExtra("comment", comment);
                intent.putExtra("bookUserId", bookUserId);
                startActivity(intent);
            }
        });

        tvGotoAllComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame, YtActivityBookComments.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame, YtActivityBookComments.class);
                intent.putExtra("book", mBook);
                // Opens the same screen as the all-comments link, with the SHOW_COMMENT_DIALOG
                // flag added.
                intent.putExtra(YtActivityBookComments.SHOW_COMMENT_DIALOG, true);
                startActivity(intent);

            }
        });

        tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both author links call requestPlayerInfo with the book's id as its argument.
                requestPlayerInfo(mBook.getBookId());
            }
        });

        tvGotoAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPlayerInfo(mBook.getBookId());
            }
        });

        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityOnlineChapterList.class);
                intent.putExtra("book", mBook);
                intent.putExtra("bookUserId", bookUserId);
                startActivity(intent);
            }
        });

        llFanPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed books open the signed fan screen, which also receives bookUserId.
                // Unsigned books open the plain fan screen with only the book.
                if (mBook.getSigned() == 1) {
                    Intent intent = new Intent(mActivityFrame, YtActivityBookFanPopSign.class);
                    intent.putExtra("book", mBook);
                    intent.putExtra("bookUserId", bookUserId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivityFrame, YtActivityBookFanPop.class);
                    intent.putExtra("book", mBook);
                    startActivity(intent);
                }

            }
        });

        gridViewOtherBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the other-book grid open another instance of this screen for the chosen
                // book; positions past the list are ignored.
                if (position >= mOtherBooks.size()) return;
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(BOOK, mOtherBooks.get(position));
                startActivity(intent);
            }
        });
        llRewardCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, YtActivityBookRewardList.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });

        llRecommendTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket screens receive only the numeric bookId extra, while the other
                // screens receive the whole book; btnTicket below opens the same screen.
                Intent intent=new Intent(mActivityFrame,YtActivityBookRecommendTicketList.class);
                intent.putExtra("bookId",mBook.getBookId());
                startActivity(intent);
            }
        });

        ivBookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only when the cover address is non-null and non-empty.
                if (mBook != null && mBook.getBookCover() != null && mBook.getBookCover().length() != 0) {
                    Intent intent = new Intent(mActivityFrame, ActivitySingleBigImagePreview.class);
                    intent.putExtra("imageUrl", mBook.getBookCover());
                    startActivity(intent);
                }
            }
        });

        tvVipDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No VIP link is offered for vipFree 0, the value that shows the free-reading
                // text.
                if (mBook.getVipFree() == 0) return;
                BusinessUtil.gotoVipCenter(mActivityFrame, 2);
            }
        });

        tvChangeSimilarBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSimilarBooks();
            }
        });

        btnStartRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shelf copy from BookDao is preferred and flagged fromBookShelf; otherwise
                // the detail copy is opened. Either way a recommend record follows, with 0, 1, 0
                // as its last three arguments, against 0, 0, 1 when collecting.
                Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
                ModelBook book = BookDao.getInstance().getBook(mBook.getBookId());
                if (book != null) {
                    intent.putExtra("book", book);
                    intent.putExtra("fromBookShelf", true);
                    intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, fromRecommendPos);
                    startActivity(intent);
                } else {
                    intent.putExtra("book", mBook);
                    intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, fromRecommendPos);
                    startActivity(intent);
                }

                RecommendDataManager.getInstance().addRecommendData(mBook.getBookId(),
                        fromRecommendPos, 0, 1, 0);
            }
        });
        btnTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivityFrame,YtActivityBookRecommendTicketList.class);
                intent.putExtra("bookId",mBook.getBookId());
                startActivity(intent);
            }
        });
        btnAddToShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the state: the exact text "收 藏", including its inner space, means
                // not collected. Changing either label means changing it here and in
                // setValuesForViews.
                if (btnAddToShelf.getText().toString().equals("收 藏")) {
                    btnAddToShelf.setText("取消收藏");
                    // The label flips first, so if BookDao already has the book, the UI updates
                    // without a second insert, push subscription or collect-count request.
                    if (BookDao.getInstance().isExist(mBook.getBookId())) return;

                    // Stores the reader's in-memory book when it is this same book. Otherwise it
                    // stores mBook stamped with the current time as its last read time.
                    ModelBook book = OnlineReadContentManager.getInstance().getCurBook();
                    if (book != null && book.getBookId() == mBook.getBookId())
                        BookDao.getInstance().addBook(book);
                    else {
                        mBook.setLastReadTime(System.currentTimeMillis());
                        BookDao.getInstance().addBook(mBook);
                    }
                    PushManager.getInstance().subscribe(mBook.getBookId());

                    // The collect-count request runs with no listener, so its outcome is not
                    // shown.
                    HttpAddCollectCount.runTask(mBook.getBookId(), null);
                    RecommendDataManager.getInstance().addRecommendData(mBook.getBookId(),
                            fromRecommendPos, 0, 0, 1);
                } else {
                    // Removing the book unsubscribes push and deletes the BookDao entry through
                    // deleteHistory; no collect-count request is sent.
                    btnAddToShelf.setText("收 藏");
                    PushManager.getInstance().unsubscribe(mBook.getBookId());

                    BookDao.getInstance().deleteHistory(mBook.getBookId());
                }
            }
        });

        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.showRewardDialog(mActivityFrame, mBook, true);
            }
        });

        btnFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityYmFlowerSendHistory.class);
                intent.putExtra(ActivityYmFlowerSendHistory.BOOK, mBook);
                startActivity(intent);
            }
        });

        gridViewSimilarBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(BOOK, mSimilarBooks.get(position));
                startActivity(intent);
            }
        });

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestAudioBookInfo(mActivityFrame, mBook.getAudioBookId());
            }
        });

        // setOnScrollChangeListener exists only from API 23, so on older systems this screen never
        // loads the bottom ad.
        if (BusinessUtil.getSdkInt() >= 23) {
            llScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                           int oldScrollY) {
                    int height =0;
                    // The threshold is the detail height minus one screen and 100 dp. With a 5000
                    // px block, a 1920 px screen and density 3, it is 5000 - 1920 - 300 = 2780, so
                    // the ad loads once scrollY reaches 2780.
                    height = (int) (llSubDetail.getHeight() - MethodsUtil.getScreenHeight() -
                                MethodsUtil.getScreenDensity() * 100);
                    // load the bottom ad once when scrolled close to the end of the details
                    if (llSubDetail.getHeight() > 0 &&
                            scrollY >= height && !bottomAdLoaded) {
                        bottomAdLoaded = true;
                        LinearLayout llAdBottom = (LinearLayout) findViewById(R.id.llAdBottom);
                        // A doShow result of 1 keeps the container; any other value hides it.
                        // Because bottomAdLoaded is already set, a failed attempt is not retried.
                        int ret = FlowAdCoManager.getInstance().doShow(llAdBottom);
                        if (ret != 1)
                            llAdBottom.setVisibility(View.GONE);

                    }
                }
            });
        }

        llBookList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityBLHasBook.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });

        // Caps the banner container at 120 dp, for example 360 px at density 3.
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd),
                MethodsUtil.getScreenDensity() * 120);
    }

    @Override
    protected void setAdapters() {
        listViewComment.setAdapter(adapterComment);
        gridViewOtherBook.setAdapter(adapterOtherBook);
        gridViewSimilarBook.setAdapter(adapterSimilarBook);
    }

    @Override
    protected void initOver() {
        // Preloads the flow ad that the scroll listener later shows in the bottom slot.
        FlowAdCoManager.getInstance().loadFlowAd();
        // A caller that passed a positive BOOK_USER_ID, usually with its lists, skips the first
        // fetch; pulling to refresh still fetches.
        if (bookUserId <= 0)
            updateBookDetail();
        else
            pbLoading.setVisibility(View.GONE);
    }

    /**
     * Fetches full detail for mBookId and refreshes the whole page. The flag set here is cleared
     * by each of the three callbacks, so a new request can start after any outcome.
     */
    private void updateBookDetail() {
        if (isRequestingBookDetail) return;
        isRequestingBookDetail = true;
        HttpGetNovelDetailById1.runTask(mBookId, 1, false,
                new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
                    @Override
                    public void responseSuccess(ModelBook bookInfo,
                                                HttpRequestBaseTask<ModelBook> task) {
                        // Responses that arrive while the activity is finishing are dropped
                        // without touching any view.
                        if (isFinishing()) return;
                        // The extra fields (book user id, the three lists, free time) come from
                        // the task object, which is why the two-argument callback does the work
                        // and the one-argument variant is empty.
                        HttpGetNovelDetailById1 requestTask = (HttpGetNovelDetailById1) task;
                        bookUserId = requestTask.getBookUserId();
                        // Lists are refilled in place so the adapters, which hold these same
                        // objects, see the new data.
                        mHotComments.clear();
                        mHotComments.addAll(requestTask.getHotComment());
                        adapterComment.setBook(mBook);
                        adapterComment.setBookUserId(bookUserId);
                        adapterComment.notifyDataSetChanged();
                        mOtherBooks.clear();
                        mOtherBooks.addAll(requestTask.getOthersBooks());
                        adapterOtherBook.notifyDataSetChanged();
                        mSimilarBooks.clear();
                        mSimilarBooks.addAll(requestTask.getSimilarBooks());
                        adapterSimilarBook.notifyDataSetChanged();
                        pbLoading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        isRequestingBookDetail = false;
                        timeFree = requestTask.getTimeFree(); //限时免费 单位秒

                        // timeFree is set before the redraw so that setValuesForViews starts the
                        // countdown. With a null bookInfo, the lists still refresh, but the header
                        // is not redrawn and the new timeFree waits for the next redraw.
                        if (bookInfo != null) {
                            mBook = bookInfo;
                            setValuesForViews();
                        }
                    }

                    @Override
                    public void responseSuccess(ModelBook s) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object object) {
                        // Failure and exception only stop the spinners and clear the flag; the
                        // page keeps its earlier values.
                        if (isFinishing()) return;
                        pbLoading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        isRequestingBookDetail = false;
                    }

                    @Override
                    public void responseException(final Exception e, Object object) {
                        if (isFinishing()) return;

                        pbLoading.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        isRequestingBookDetail = false;
                    }
                });
    }

    /**
     * Latest author-info request. Callbacks act only while their task is still this one, so
     * cancelling the progress dialog (which clears the field) or starting another request silences
     * older responses.
     */
    private HttpGetPlayerById mHttpGetPlayerById;

    /**
     * Shows a cancelable progress dialog, then on success opens the player home page with the
     * player, the relationship and the topic counts read from the task.
     */
    public void requestPlayerInfo(int playerId) {
        showProgressDialog("正在获取数据...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpGetPlayerById = null;
            }
        });
        mHttpGetPlayerById = HttpGetPlayerById.runTask(0, playerId, true,
                new HttpRequestBaseTask.OnHttpRequestListener<ModelPlayer>() {
                    @Override
                    public void responseSuccess(ModelPlayer playerInfo,
                                                HttpRequestBaseTask<ModelPlayer> task) {
                        if (isFinishing()) return;
                        // Identity check against the stored task. A cancelled or superseded
                        // request falls through without dismissing anything.
                        if (mHttpGetPlayerById == task) {
                            dismissProgressDialog();
                            Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
                            intent.putExtra("player", playerInfo);
                            intent.putExtra("ship", ((HttpGetPlayerById) task).getRelationship());
                            intent.putExtra("specialFollow",
                                    ((HttpGetPlayerById) task).getSpecialFollow());
                            intent.putExtra("rsTopicCount",
                                    ((HttpGetPlayerById) task).getRsTopicCount());
                            intent.putExtra("wsTopicCount",
                                    ((HttpGetPlayerById) task).getWsTopicCount());
                            intent.putExtra("wsEssenceTopicCount",
                                    ((HttpGetPlayerById) task).getWsEssenceTopicCount());
                            intent.putExtra("wsTopicReplyCount",
                                    ((HttpGetPlayerById) task).getWsTopicReplyCount());

                            startActivity(intent);
                        }
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object object) {
                        if (isFinishing()) return;
                        // For failures the task arrives as object and is compared the same way.
                        if (mHttpGetPlayerById == object) {
                            dismissProgressDialog();
                            // When the failure text contains the given blacklist phrase and
                            // bookUserId is known, a two-button dialog offers to send a blacklist
                            // request for bookUserId. Other failures show their text in a
                            // one-button dialog, and a null failure only dismisses the progress
                            // dialog.
                            if (failed != null && failed.getValue() != null &&
                                    failed.getValue().contains("你已被TA拉入黑名单") && bookUserId > 0) {
                                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "" + failed.getValue(),
                                        "拉黑TA", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                BusinessUtil.startAddBlacklistRequest(mActivityFrame, bookUserId);
                                            }
                                        }, "取 消", null, true);

                            } else if (failed != null)
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failed.getValue(),
                                        "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object object) {
                        if (isFinishing()) return;
                        if (mHttpGetPlayerById == object) {
                            dismissProgressDialog();
                            // The exception message is shown as-is; string concatenation turns a
                            // null message into the text null.
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(),
                                    "知道了", null, true);
                        }
                    }

                    @Override
                    public void responseSuccess(ModelPlayer playerInfo) {

                    }
                });
    }


    /**
     * Collapses the info to four lines once tvInfo is laid out. The work is posted to the view
     * because getLineCount and getLayout give usable values only after layout.
     */
    private void checkContentLen() {
        tvInfo.post(new Runnable() {
            @Override
            public void run() {
                int line = 4;
                mShortInfo = "";
                // This runs only when the text exceeds four lines. Each of the first four text
                // lines is cut out by its Layout start and end offsets and appended to mShortInfo.
                if (tvInfo.getLineCount() > line) {
                    for (int i = 0; i < line; i++) {
                        int lineStart = tvInfo.getLayout().getLineStart(i);
                        int lineEnd = tvInfo.getLayout().getLineEnd(i);
                        String lineText = tvInfo.getText().toString().substring(lineStart, lineEnd);
                        // The fourth line loses a trailing newline and, if it is longer than 14
                        // characters, its last 7 characters, which are replaced by an ellipsis: a
                        // 20-character line becomes 13 characters plus three dots.
                        if (i == line - 1) {
                            if (lineText.endsWith("\n")) {
                                lineText = lineText.substring(0, lineText.length() - 1);
                            }
                            if (lineText.length() > 14) {
                                lineText = lineText.substring(0, lineText.length() - 7);
                                lineText += "...";
                            }
                        }
                        mShortInfo += lineText;
                    }
                    // Shows the short text and reveals the expand link. With four lines or fewer,
                    // neither view changes and mShortInfo stays empty.
                    tvInfo.setText(mShortInfo);
                    tvDisplay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Rebuilds the tag chips from mBook's comma-separated tags and hides the row when the tags are
     * null or empty.
     */
    private void setTags() {
        llTags.removeAllViews();
        if (mBook.getTags() == null || mBook.getTags().length() <= 0) {
            llTags.setVisibility(View.GONE);
            return;
        }
        llTags.setVisibility(View.VISIBLE);
        String[] tags = mBook.getTags().split(",");

        for (String text : tags) {
            text = text.trim();
            // Entries are trimmed and blank ones skipped, so "a, ,b" yields two chips.
            if (text.length() == 0) continue;
            TextView tv = new TextView(mActivityFrame);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(Color.parseColor("#888888"));
            tv.setText(text);
            tv.setBackgroundResource(R.drawable.label_bg);
            // Sizes scale with density: at 3, padding is 30 px sideways and 21 px vertically, with
            // a 15 px right margin.
            int padding = (int) (MethodsUtil.getScreenDensity() * 10);
            int paddingHeight = (int) (MethodsUtil.getScreenDensity() * 7);
            tv.setPadding(padding, paddingHeight, padding, paddingHeight);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = (int) (MethodsUtil.getScreenDensity() * 5);
            llTags.addView(tv, params);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivityFrame, ActivityTagBooksList.class);
                    // The clicked chip's own text is sent as the tag.
                    intent.putExtra("tag", ((TextView) v).getText().toString());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds an options dialog with clear-cache, report and cancel actions; taps outside it do not
     * close it.
     */
    private void showMoreOpDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);

        View contentView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_book_detail_more_op, null);
        // The dialog is the screen width less 40 dp, so 1080 px at density 3 gives 960 px.
        int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40);
        dialog.addContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvClear = (TextView) contentView.findViewById(R.id.tvClear);
        TextView tvReport = (TextView) contentView.findViewById(R.id.tvReport);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog closes before the confirmation dialog opens.
                dialog.dismiss();
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要清理本书缓存的数据和下载的章节吗?\n", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming removes the chapter database and two paths under
                                // CACHE_BOOK_DIR: the book id itself and the id with a d prefix.
                                OnlineBookChapterManager.getInstance().removeChapterDb(mBookId);
                                FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + mBookId);
                                FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + "d" + mBookId);
                                MethodsUtil.showToast("已清理");
                            }
                        }, "取消", null, true);
            }
        });

        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BusinessUtil.showReportBookDialog(mBook, mActivityFrame, null);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds the share text from the book name and a reading address ending in mBookId, then hands
     * it to the shared share dialog.
     */
    private void shareBook() {
        String content = "今天看了一本非常好看的小说《" + mBook.getBookName() + "》，推荐给你，阅读链接：http://" +
                "books.example/list.php?id=" + mBookId;
        ModelShareContent shareContent = new ModelShareContent();
        shareContent.setContent(content);

        BusinessUtil.showShareDialog(mActivityFrame, shareContent);
    }

    private void changeSimilarBooks() {
        // Hides the change link while loading so it cannot be tapped again. All three outcomes
        // show it again and hide the spinner.
        tvChangeSimilarBook.setVisibility(View.GONE);
        pbLoadingSimilarBook.setVisibility(View.VISIBLE);
        HttpGetSimilarBooks.runTask(mBook.getBookId(),
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
                    @Override
                    public void responseSuccess(List<ModelBook> modelBooks, HttpRequestBaseTask<List<ModelBook>> task) {
                        if (isFinishing()) return;
                        // On success the similar list is refilled in place, so its adapter sees
                        // the new books.
                        mSimilarBooks.clear();
                        mSimilarBooks.addAll(modelBooks);
                        adapterSimilarBook.notifyDataSetChanged();
                        tvChangeSimilarBook.setVisibility(View.VISIBLE);
                        pbLoadingSimilarBook.setVisibility(View.GONE);
                    }

                    @Override
                    public void responseSuccess(List<ModelBook> modelBooks) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object object) {
                        if (isFinishing()) return;
                        tvChangeSimilarBook.setVisibility(View.VISIBLE);
                        pbLoadingSimilarBook.setVisibility(View.GONE);
                    }

                    @Override
                    public void responseException(Exception exception, Object object) {
                        if (isFinishing()) return;
                        tvChangeSimilarBook.setVisibility(View.VISIBLE);
                        pbLoadingSimilarBook.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Created in initValues and posted on mHandler by setValuesForViews.
     */
    private Runnable mTimeFreeRunnable;

    /**
     * Splits timeFree seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5, shown as
     * 1时2分5秒.
     */
    public String getTimeFreeStr() {
        int s = timeFree;
        int h = s / 3600;
        int m = s % 3600 / 60;
        s = s % 60;
        return h + "时" + m + "分" + s + "秒";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unless the page was opened from the reader or the writing flow, a book that is not on
        // the shelf loses its chapter database and its CACHE_BOOK_DIR folder. Unlike the
        // clear-cache option, the d-prefixed path is not removed. Leaving the page by any route
        // other than back skips this.
        if (!(fromReader || fromWriteNovel) && !BookDao.getInstance().isExist(mBook.getBookId())) {
            OnlineBookChapterManager.getInstance().removeChapterDb(mBook.getBookId());
            FileUtil.delFileByRuntime(ConstantsUtil.CACHE_BOOK_DIR + mBook.getBookId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // VIP users have the banner removed and hidden. Other users get a new banner only if none
        // has shown in the last 60 seconds. lastBannerAdTime moves only when doShow returns 1, so
        // a failed attempt is retried on the next resume.
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().
                getUserInfo().isVip()) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);

        } else {
            if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000) {
                LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
                llAd.setVisibility(View.VISIBLE);
                llAd.removeAllViews();
                int ret = FlowReaderAdManager.getInstance().doShow(llAd);
                if (ret == 1) {
                    lastBannerAdTime = System.currentTimeMillis();
                }
            }
        }
    }
}
