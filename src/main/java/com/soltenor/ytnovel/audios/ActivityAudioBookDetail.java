/*
 * Shows one audio book's detail screen and wires its actions to playback, download, favourites,
 * the chapter list, comments and the source text. The book, hot comments, similar books and
 * uploader id arrive as intent extras. The lists become adapters in initValues, views are found in
 * initViews, and setValuesForViews fills them from mBook. When the uploader id is missing,
 * initOver fetches fresh detail from the server. A successful response refills the shared comment
 * and similar-book lists in place, swaps mBook and runs setValuesForViews again. A play-history
 * banner appears when the player is not already on this book.
 */
package com.soltenor.ytnovel.audios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.db.PlayHistoryDao;
import com.soltenor.ytnovel.audios.download.ActivityChapterSelectDownload;
import com.soltenor.ytnovel.audios.http.HttpGetAudioBookDetailById;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioBookComment;
import com.soltenor.ytnovel.audios.model.ModelPlayHistory;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.control.MyListView;
import com.soltenor.ytnovel.control.RateControl;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.imageselects.ActivitySingleBigImagePreview;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityAudioBookDetail extends ActivityFrame {
    /**
     * Intent extra keys read in initValues; the similar-book click reuses BOOK to open another
     * instance of this same screen for the tapped book.
     */
    public static String BOOK = "book";
    public static String HOT_COMMENT = "hotComment";
    public static String OTHERS_BOOKS = "othersBooks";
    public static String BOOK_USER_ID = "bookUserId";

    private LinearLayout llMenu;
    private TextView tvMenuChapterCount;
    private ImageView ivBookCover;
    private ImageView ivVipNovelFlag;
    private ImageView ivPlay;
    private TextView tvAuthor;
    private TextView tvAnchor;
    private TextView tvState;
    private RateControl rateControl;
    private TextView tvScore;
    private TextView tvBookName;
    private TextView tvLastUpdateTime;

    private TextView tvInfo;
    private TextView tvDisplay;

    private TextView btnStartRead;
    private TextView btnDownload;
    private TextView btnAddToShelf;
    private TextView btnTxtBook;
    private TextView btnReward;
    private MyListView listViewComment;//热评
    private MyGridView gridViewOtherBook;//相似书籍
    private TextView tvGotoAllComment; //查看所有评论
    private TextView tvGotoAuthor; //查看作者
    private ProgressBar pbLoading; //加载图标

    private SwipeRefreshLayout  swipeRefreshLayout;
    private ScrollView llScrollView;

    private ModelAudioBook mBook;
    private List<ModelAudioBookComment> mHotComments;
    private List<ModelAudioBook> mOtherBooks;
    /**
     * Defaults to 0 when the extra is absent; initOver treats any value <= 0 as unknown and starts
     * a fetch, the author link does nothing until it is positive, and a successful fetch
     * overwrites it.
     */
    private int bookUserId;//书籍的播主Id
    private AdapterAudioBookCommentsList adapterComment;
    private AdapterAudioSimilarBookGrid adapterOtherBook;


    /**
     * Collapsed overview: the first four displayed lines, with the fourth possibly shortened.
     * checkContentLen builds it, and the expand toggle restores it. It stays empty when the
     * overview fits in four lines.
     */
    private String mShortInfo = "";

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_audio_activity_book_detail);
    }

    @Override
    protected void initValues() {
        // mBook is not null-checked here, yet setValuesForViews and most listeners dereference it,
        // so any launcher must supply the BOOK extra.
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        mHotComments = (List<ModelAudioBookComment>)getIntent().getSerializableExtra(HOT_COMMENT);
        mOtherBooks = (List<ModelAudioBook>)getIntent().getSerializableExtra(OTHERS_BOOKS);
        // 0 here means the uploader is unknown, which makes initOver request the full detail.
        bookUserId = getIntent().getIntExtra(BOOK_USER_ID,0);

        // Missing extras become empty lists so the adapters, the size checks in the click
        // listeners and the later clear/addAll in updateBookDetail always work on a non-null list.
        if(mHotComments==null){
            mHotComments = new ArrayList<>();
        }
        adapterComment = new AdapterAudioBookCommentsList(mHotComments,mActivityFrame);
        adapterComment.setBook(mBook);

        if(mOtherBooks==null){
            mOtherBooks = new ArrayList<>();
        }
        adapterOtherBook = new AdapterAudioSimilarBookGrid(mOtherBooks,mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivPlay = (ImageView)findViewById(R.id.ivPlay);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llScrollView = (ScrollView)findViewById(R.id.llScrollView);
        ivVipNovelFlag = (ImageView)findViewById(R.id.ivVipNovelFlag);
        ivBookCover = (ImageView)findViewById(R.id.ivBookCover);
        tvAuthor = (TextView)findViewById(R.id.tvAuthor);
        tvAnchor = (TextView)findViewById(R.id.tvAnchor);
        tvState = (TextView)findViewById(R.id.tvState);
        rateControl = (RateControl) findViewById(R.id.rateControl);
        tvScore = (TextView)findViewById(R.id.tvScore);
        tvBookName = (TextView)findViewById(R.id.tvBookName);
        tvLastUpdateTime = (TextView)findViewById(R.id.tvLastUpdateTime);
        tvInfo = (TextView)findViewById(R.id.tvInfo);
        tvDisplay = (TextView) findViewById(R.id.tvDisplay);
        listViewComment = (MyListView)findViewById(R.id.listView);
        gridViewOtherBook = (MyGridView) findViewById(R.id.gridViewOtherBook);

        llMenu = (LinearLayout)findViewById(R.id.llMenu);
        tvMenuChapterCount = (TextView)findViewById(R.id.tvMenuChapterCount);

        tvGotoAllComment = (TextView)findViewById(R.id.tvGotoAllComment);
        tvGotoAuthor = (TextView)findViewById(R.id.tvGotoAuthor);

        pbLoading = (ProgressBar)findViewById(R.id.pbLoading);

        btnStartRead = (TextView)findViewById(R.id.btnStartRead);
        btnDownload = (TextView)findViewById(R.id.btnDownload);
        btnAddToShelf = (TextView)findViewById(R.id.btnAddToShelf);
        btnTxtBook = (TextView)findViewById(R.id.btnTxtBook);
        btnReward = (TextView)findViewById(R.id.btnReward);
        // These fields are declared at the end of the class together with the play-record banner
        // fields.
        ivBottomLine = findViewById(R.id.ivBottomLine);
        ivBottomLine1 = findViewById(R.id.ivBottomLine1);
        ivBottomLine2 = findViewById(R.id.ivBottomLine2);
        ivBottomLine3 = findViewById(R.id.ivBottomLine3);
        ivBottomLine4 = findViewById(R.id.ivBottomLine4);

        playRecord = findViewById(R.id.playRecord);
        llPlayRecord = findViewById(R.id.llPlayRecord);
        ivContinuePlay = (ImageView)findViewById(R.id.ivContinuePlay);
        ivClosePlayRecord = findViewById(R.id.ivClosePlayRecord);
        tvRecordChapter = (TextView)findViewById(R.id.tvRecordChapter);

    }

    @Override
    protected void setValuesForViews() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        MethodsUtil.setBookCoverImage(mBook.getName(),mBook.getCoverImage(),ivBookCover);
        tvBookName.setText(mBook.getName());
        tvAuthor.setText("作者: "+mBook.getAuthor());
        tvAnchor.setText("主播: "+mBook.getAnchor());

        String end ="连载";
        if(mBook.getEnd()==1){
            //完结
            end = "完结";
        }
        tvState.setText(end+"　"+mBook.getChapterCount()+"章");
        tvLastUpdateTime.setText("更新于" + MethodsUtil.formatTimeToString(mBook.getUpdateTime()));

        // The overview is only written while the TextView is empty, so when setValuesForViews runs
        // again after a refresh, the current full or collapsed text stays. The expand toggle still
        // reads the overview from the new mBook.
        if(tvInfo.getText().toString().length()==0){
            tvInfo.setText(mBook.getOverView());
            checkContentLen();
        }
        // The average score is doubled for display. For example, 4.3 gives the rate control int 8,
        // because the cast truncates 8.6, while the label shows "8.6分".
        rateControl.setScore((int)(mBook.getAvScore()*2));
        tvScore.setText(String.format("%.1f分",mBook.getAvScore()*2));

        //变色
        tvGotoAllComment.setTextColor(BusinessUtil.getSelectedColor());
        tvGotoAuthor.setTextColor(BusinessUtil.getSelectedColor());
        tvMenuChapterCount.setText("共"+mBook.getChapterCount()+"章");

        // The button label doubles as the favourite state; the click listener compares it against
        // "收 藏", so the label strings here must match those used there.
        ModelBook book = new ModelBook(mBook);
        if(BookDao.getInstance().isExist(book.getBookId())){
            btnAddToShelf.setText("取消收藏");
        }
        else{
            btnAddToShelf.setText("收 藏");
        }

        btnStartRead.setTextColor(BusinessUtil.getSelectedColor());
        btnDownload.setTextColor(BusinessUtil.getSelectedColor());
        btnAddToShelf.setTextColor(BusinessUtil.getSelectedColor());
        btnTxtBook.setTextColor(BusinessUtil.getSelectedColor());
        btnReward.setTextColor(BusinessUtil.getSelectedColor());

        // A non-positive source-text id greys this button, and its click then only shows a toast.
        if(mBook.getTxtBookId()<=0){
            btnTxtBook.setTextColor(getResources().getColor(R.color.detail_text_color));
        }
        // vipFree 1 shows the VIP badge, 2 shows the purchase badge, and any other value hides the
        // badge.
        if(mBook.getVipFree()==1){
            ivVipNovelFlag.setVisibility(View.VISIBLE);
            ivVipNovelFlag.setImageResource(R.drawable.icon_vip_novel_flag);
        }
        else if(mBook.getVipFree()==2){
            ivVipNovelFlag.setVisibility(View.VISIBLE);
            ivVipNovelFlag.setImageResource(R.drawable.wn_icon_buy_novel_flag);
        }
        else{
            ivVipNovelFlag.setVisibility(View.GONE);
        }

        ivBottomLine.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine1.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine2.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine3.setBackgroundColor(BusinessUtil.getSelectedColor());
        ivBottomLine4.setBackgroundColor(BusinessUtil.getSelectedColor());

        llPlayRecord.setBackgroundColor(BusinessUtil.getSelectedColor());
        // Drawable alpha runs from 0 to 255, so 50 leaves the accent colour at roughly a fifth of
        // full opacity behind the banner.
        llPlayRecord.getBackground().setAlpha(50);
        ivContinuePlay.setImageResource(BusinessUtil.getContinuePlayIcon());
    }

    @Override
    protected void setListeners() {
        // Pull-to-refresh calls updateBookDetail; its in-flight flag drops repeated pulls while a
        // request is pending, and each callback path stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                updateBookDetail();
            }
        });

        tvDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed label is the toggle state: "展开全部" means the text is collapsed now,
                // so it shows the full overview; otherwise it shows mShortInfo again.
                if(tvDisplay.getText().equals("展开全部")){
                    //显示完整的介绍
                    tvInfo.setText(mBook.getOverView());
                    tvDisplay.setText("收 起");
                }
                else{
                    tvInfo.setText(""+mShortInfo);
                    tvDisplay.setText("展开全部");
                }
            }
        });

        listViewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the hot-comment list are ignored before the reply screen opens
                // with the book and the tapped comment.
                if(position>=mHotComments.size() || position< 0){
                    return;
                }
                ModelAudioBookComment comment = mHotComments.get(position);

                Intent intent = new Intent(mActivityFrame,ActivityAudioCommentReply.class);
                intent.putExtra("book",mBook);
                intent.putExtra("comment",comment);
                startActivity(intent);
            }
        });

        gridViewOtherBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the upper bound is checked here, unlike the comment list, which also
                // rejects negative positions.
                if(position >= mOtherBooks.size()){
                    return;
                }
                Intent intent = new Intent(mActivityFrame,ActivityAudioBookDetail.class);
                intent.putExtra(BOOK,mOtherBooks.get(position));
                startActivity(intent);
            }
        });

        tvGotoAllComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(mActivityFrame,ActivityAudioBookComments.class);
                intent.putExtra("book",mBook);
                startActivity(intent);
            }
        });

        tvGotoAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the uploader id is known, either from the intent or from a
                // finished fetch.
                if(bookUserId>0) {
                    BusinessUtil.requestPlayerInfo(mActivityFrame,bookUserId);
                }
            }
        });

        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,ActivityAudioChapterList.class);
                intent.putExtra("book",mBook);
                intent.putExtra("forceUpdate",true);
                startActivity(intent);
            }
        });

        ivBookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only when the book has a non-empty cover URL.
                if(mBook!=null
                        && mBook.getCoverImage()!=null
                        && mBook.getCoverImage().length()!=0) {
                    Intent intent = new Intent(mActivityFrame, ActivitySingleBigImagePreview.class);
                    intent.putExtra("imageUrl", mBook.getCoverImage());
                    startActivity(intent);
                }
            }
        });

        btnStartRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.playAudioBook(mBook,mActivityFrame);
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,ActivityChapterSelectDownload.class);
                intent.putExtra("book",mBook);
                startActivity(intent);
            }
        });

        btnAddToShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When adding, the label flips to "取消收藏" before the existence check, so it stays
                // in step even if the book is already stored; a new entry gets the current time as
                // its last-read time. Removing calls deleteHistory with the same book id.
                ModelBook book = new ModelBook(mBook);
                if(btnAddToShelf.getText().toString().equals("收 藏")) {
                    btnAddToShelf.setText("取消收藏");
                    if(BookDao.getInstance().isExist(book.getBookId())) {
                        return;
                    }
                    book.setLastReadTime(System.currentTimeMillis());
                    BookDao.getInstance().addBook(book);
                } else {
                    btnAddToShelf.setText("收 藏");
                    BookDao.getInstance().deleteHistory(book.getBookId());
                }
            }
        });

        btnTxtBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the source-text book only for a positive id, matching the grey colour set
                // in setValuesForViews.
                if(mBook.getTxtBookId()>0) {
                    BusinessUtil.requestBookInfo(mActivityFrame, mBook.getTxtBookId());
                }
                else{
                    MethodsUtil.showToast("本书暂无原著");
                }
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.playAudioBook(mBook,mActivityFrame);
            }
        });

        playRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Plays through the same helper as the start and cover play buttons, then hides the
        // play-record banner.
        ivContinuePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.playAudioBook(mBook,mActivityFrame);

                // Hiding the banner here and in the close button leaves the 20-second timer in
                // initOver harmless, since it only sets GONE again.
                playRecord.setVisibility(View.GONE);
            }
        });

        ivClosePlayRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecord.setVisibility(View.GONE);
            }
        });

        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.showAudioRewardDialog(mActivityFrame,mBook,true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewComment.setAdapter(adapterComment);
        gridViewOtherBook.setAdapter(adapterOtherBook);
    }

    @Override
    protected void initOver() {
        // The history banner is only offered when the player holds no book or a different one; if
        // this book is already loaded, offering to continue would be redundant. The banner is
        // hidden again after 20000 ms, 20 seconds.
        if(AudioPlayerManager.getInstance().getBook()==null
                || AudioPlayerManager.getInstance().getBook().getId()!=mBook.getId()) {
            //显示播放记录
            getHistory();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playRecord.setVisibility(View.GONE);
                }
            },20000);
        }

        // With a known uploader id, the intent data counts as complete, so no request is made and
        // only the loading spinner is hidden.
        if(bookUserId<=0) {
            updateBookDetail();
        }
        else{
            pbLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 得到历史记录
     */
    private void getHistory(){
        //查看是否有播放记录，如果有，则显示继续播放按钮
        ModelPlayHistory history = PlayHistoryDao.getInstance().getHistory(mBook.getId());
        // With a stored record, the banner reads the last chapter title, then "--", then the last
        // position as formatted by StringUtil.formatSongTime. Without one, the banner's visibility
        // is left unchanged.
        if(history!=null){
            //刷新界面，显示播放记录
            String end = "";
            end = history.getLastPlayChapterTitle();
            end += "--"+StringUtil.formatSongTime(history.getLastPlayPos());
            tvRecordChapter.setText(end);
            playRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In-flight guard for updateBookDetail: set before the request and cleared by the success,
     * failure and exception callbacks, except when the activity is already finishing.
     */
    private boolean isRequestingBookDetail;
    /**
     * 更新书籍详情
     */
    private void updateBookDetail(){
        if(isRequestingBookDetail){
            return;
        }
        isRequestingBookDetail = true;
        //更新书籍详情
        HttpGetAudioBookDetailById.runTask(""+mBook.getId(),false,new HttpRequestBaseTask.OnHttpRequestListener<ModelAudioBook>() {
            @Override
            public void responseSuccess(ModelAudioBook response) {

            }

            @Override
            public void responseSuccess(ModelAudioBook response, HttpRequestBaseTask<ModelAudioBook> task) {
                // A finishing activity's views are not touched; the guard flag is then left set,
                // which no longer matters.
                if(isFinishing()){
                    return;
                }
                HttpGetAudioBookDetailById httpTask = (HttpGetAudioBookDetailById)task;

                bookUserId = httpTask.getBookUserId();
                // Both lists are cleared and refilled in place rather than replaced, because the
                // same objects were handed to the adapters in initValues and are read by the click
                // listeners.
                mHotComments.clear();
                mHotComments.addAll(httpTask.getHotComment());
                adapterComment.notifyDataSetChanged();

                mOtherBooks.clear();
                mOtherBooks.addAll(httpTask.getOtherBooks());
                adapterOtherBook.notifyDataSetChanged();

                pbLoading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                isRequestingBookDetail = false;

                //滚动到初始位置
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        llScrollView.scrollTo(0,0);
                    }
                });


                // A null response keeps the current mBook; otherwise the views are refilled, with
                // tvInfo keeping its text because of the empty-text check in setValuesForViews.
                if(response!=null){
                    mBook = response;
                    setValuesForViews();
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed response, Object obj) {
                if(isFinishing()){
                    return;
                }
                // On failure only the indicators stop and the guard is released; the data from the
                // intent stays on screen, and another pull can retry.
                pbLoading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                isRequestingBookDetail = false;
            }

            @Override
            public void responseException(Exception e, Object obj) {
                if(isFinishing()){
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                isRequestingBookDetail = false;
            }
        });
    }

    /**
     * 检查内容的长度是否超过4行，超过则截断并显示展开按钮
     */
    private void checkContentLen(){
        // Posting waits until the TextView has been laid out, since getLineCount and getLayout
        // depend on its measured width and the layout may be null before that.
        tvInfo.post(new Runnable() {
            @Override
            public void run() {
                mShortInfo = "";
                if(tvInfo.getLineCount()>4){
                    for(int i=0;i<4;i++){
                        int lineStart = tvInfo.getLayout().getLineStart(i);
                        int lineEnd = tvInfo.getLayout().getLineEnd(i);
                        String line = tvInfo.getText().toString().substring(lineStart,lineEnd);

                        if(i==3){
                            //处理换行符
                            if(line.endsWith("\n")){
                                line = line.substring(0,line.length()-1);
                            }

                            if(line.length()>14){
                                line = line.substring(0,line.length()-7)+"...";
                            }
                        }
                        mShortInfo+=line;
                    }
                    tvInfo.setText(mShortInfo);
                    tvDisplay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Play-record banner and accent-line views: found in initViews, tinted with the selected
     * colour in setValuesForViews, and shown or hidden by getHistory, initOver and the banner
     * buttons.
     */
    private View llPlayRecord;
    private ImageView ivContinuePlay;
    private View playRecord;//播放记录布局
    private View ivClosePlayRecord; //关闭播放记录
    private TextView tvRecordChapter; //播放记录
    private View ivBottomLine,ivBottomLine1,ivBottomLine2,ivBottomLine3,ivBottomLine4;
}
