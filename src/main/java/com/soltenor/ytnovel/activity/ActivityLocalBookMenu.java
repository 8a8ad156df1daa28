/*
 * Shows a three-page pager for a locally read book: its chapter list, its reading history and its
 * bookmarks. Tapping an entry on any page returns that entry's start position to the caller under
 * "startPos" and finishes. The same happens for a chapter picked in the full-text search screen,
 * which this activity launches from a keyword dialog. Chapters load once, after setup, from
 * ChapterDao. History and bookmarks load from BookMarkDao only the first time their page is
 * selected. The activity joins AnalyseBookChapterManager's listener list in setListeners and
 * leaves it in onDestroy, so update can replace the chapter list while that listener is
 * registered.
 */
package com.soltenor.ytnovel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookChapterForPlayerList;
import com.soltenor.ytnovel.adapter.YtAdapterBookMarkList;
import com.soltenor.ytnovel.dbs.BookMarkDao;
import com.soltenor.ytnovel.dbs.ChapterDao;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.AnalyseBookChapterManager;
import com.soltenor.ytnovel.manager.LocalReadContentMananger;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookMark;
import com.soltenor.ytnovel.model.ModelChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/** 本地阅读书籍目录页面 */
public class ActivityLocalBookMenu extends ActivityFrame implements AnalyseBookChapterManager.OnBookChapterAnalyseListener{

    /** 书籍 */
    public static final String BOOK = "book";

    /** viewpager */
    private ViewPager vpPager;

    /** 目录 */
    private TextView tvChapter;

    /** 历史记录 */
    private TextView tvHistory;

    /** 书签 */
    private TextView tvBookMark;

    /** 指示器 */
    private ImageView ivIndicator;

    /**
     * Binds the pager to the three page views and to the listener that tracks the selected page
     * and moves the indicator.
     */
    private ViewPagerUtil viewPagerUtil;

    /**
     * Read from the intent extra BOOK; later steps dereference it without a null check, so callers
     * must supply it.
     */
    private ModelBook mBook;
    /**
     * getCurChapterIndex treats this list as sorted by ascending start position.
     */
    private List<ModelChapter> mItems;

    /**
     * Selected page: 0 is chapters, 1 is history, 2 is bookmarks. It starts at 0, and it drives
     * both tab colours and lazy loading.
     */
    private int curPage;

    private ListView mListView;
    private YtAdapterBookChapterForPlayerList mAdapter;
    private ListView mListViewHistory;
    private YtAdapterBookMarkList mAdapterHistory;
    private List<ModelBookMark> mHistorys;
    /**
     * Set after the first history load so that later visits to the page do not query the database
     * again; deletions then edit the list in place.
     */
    private boolean isHistoryLoaded;
    private ListView mListViewBookMarks;
    private YtAdapterBookMarkList mAdapterBookMarks;
    private List<ModelBookMark> mBookMarks;
    private boolean isBookMarkLoaded;

    private List<View> views;

    /**
     * Starts at 0, so the first onResume may show an ad; it changes only when an ad is actually
     * shown.
     */
    private long lastBannerAdTime;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_local_book_menu);
    }

    /**
     * The adapters keep these exact list instances, so later code must only clear and refill the
     * lists, never reassign them. initViews relies on views being created here first.
     */
    @Override
    protected void initValues() {
        views = new ArrayList<>();
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);

        mItems = new ArrayList<>();
        mAdapter = new YtAdapterBookChapterForPlayerList(mItems, mActivityFrame);

        mHistorys = new ArrayList<>();
        mAdapterHistory = new YtAdapterBookMarkList(mHistorys, mActivityFrame);

        mBookMarks = new ArrayList<>();
        mAdapterBookMarks = new YtAdapterBookMarkList(mBookMarks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        vpPager = (ViewPager)findViewById(R.id.vpPager);
        tvBookMark = (TextView) findViewById(R.id.tvBookMark);
        tvChapter = (TextView) findViewById(R.id.tvChapter);
        tvHistory = (TextView) findViewById(R.id.tvHistory);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        // 第1页
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_chapter, null);
        mListView = (ListView) view.findViewById(R.id.listView);
        views.add(view);

        // 第2页
        view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_bookmark, null);
        mListViewHistory = (ListView) view.findViewById(R.id.listView);
        views.add(view);

        // 第3页
        view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_bookmark, null);
        mListViewBookMarks = (ListView) view.findViewById(R.id.listView);
        views.add(view);
    }

    @Override
    protected void setValuesForViews() {
        // Uses the book, so this relies on mBook having been loaded in initValues.
        tvTitle.setText(mBook.getBookName());
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setText("全文搜索");
        btnRight.setVisibility(View.VISIBLE);

        setTextColor();

        // 计算指示器
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        params.width = MethodsUtil.getScreenWidth() / 3;
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners() {

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showInputKeywordDialog();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                // Ignores positions past the data, such as extra list rows that have no backing
                // entry.
                if(position>=mItems.size()) {

                    return;
                }

                // 返回播放页面
                Intent intent = new Intent();
                // Only the start offset is returned; the calling screen is expected to reposition
                // itself from it.
                intent.putExtra("startPos", mItems.get(position).getStartPos());
                ActivityLocalBookMenu.this.setResult(Activity.RESULT_OK, intent);
                ActivityLocalBookMenu.this.finish();
            }

        });

        mListViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                if(position>=mHistorys.size()) {

                    return;
                }

                // 返回播放页面
                Intent intent = new Intent();
                intent.putExtra("startPos", mHistorys.get(position).getStartPos());
                ActivityLocalBookMenu.this.setResult(Activity.RESULT_OK, intent);
                ActivityLocalBookMenu.this.finish();
            }

        });

        mListViewHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returns true even when nothing is deleted, so the long press is consumed and no
                // ordinary click follows.
                if (position>=mHistorys.size())
                    return true;
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否删除此条记录?\n", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the database row by id first, then removes the same position
                        // from memory so the list matches without a reload.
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
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                if(position>=mBookMarks.size()) {

                    return;
                }

                // 返回播放页面
                Intent intent = new Intent();
                intent.putExtra("startPos", mBookMarks.get(position).getStartPos());
                ActivityLocalBookMenu.this.setResult(Activity.RESULT_OK, intent);
                ActivityLocalBookMenu.this.finish();
            }

        });

        mListViewBookMarks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position>=mBookMarks.size())
                    return true;
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否删除此条书签?\n", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BookMarkDao.getInstance().delete(mBookMarks.get(position).getId());
                        mBookMarks.remove(position);
                        mAdapterBookMarks.notifyDataSetChanged();
                    }
                }, "取消", null, true);
                return true;
            }
        });

        // 处理viewpager
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                curPage = arg0;
                setTextColor();

                // The second argument selects the record kind: 1 for history, 0 for bookmarks. A
                // null or empty result leaves the list cleared and shows it empty.
                if(curPage==1&&!isHistoryLoaded){
                    mHistorys.clear();
                    List<ModelBookMark> st = BookMarkDao.getInstance().getBookMarks(mBook.getBookId(),1);
                    if (st!=null&&st.size()>0)
                        mHistorys.addAll(st);
                    mAdapterHistory.notifyDataSetChanged();

                    isHistoryLoaded = true;
                }else if(curPage==2&&!isBookMarkLoaded){
                    mBookMarks.clear();
                    List<ModelBookMark> st = BookMarkDao.getInstance().getBookMarks(mBook.getBookId(),0);
                    if (st!=null&&st.size()>0)
                        mBookMarks.addAll(st);
                    mAdapterBookMarks.notifyDataSetChanged();

                    isBookMarkLoaded = true;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                // Indicator x is screenWidth × page / 3 plus a third of the pixel offset; for
                // example, width 1080, page 1 and offset 540 give 360 + 180 = 540.
                int x = (MethodsUtil.getScreenWidth(mActivityFrame) * arg0 / 3) + (arg2 / 3);
                ivIndicator.setX(x);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        tvChapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Switching the page here triggers onPageSelected, which updates colours and does
                // any lazy loading.
                vpPager.setCurrentItem(0);
            }
        });

        tvHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                vpPager.setCurrentItem(1);
            }
        });

        tvBookMark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                vpPager.setCurrentItem(2);
            }
        });

        // 处理广告
        View view = findViewById(R.id.llAd);
        // Caps the ad area at 115 dp, turned into pixels with the screen density.
        MethodsUtil.setViewMaxHeight(view, MethodsUtil.getScreenDensity() * 115.0f);

        // Paired with the removal in onDestroy, so the shared singleton stops calling update on
        // this activity once it is destroyed.
        AnalyseBookChapterManager.getInstance().getListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        mListView.setAdapter(mAdapter);
        mListViewBookMarks.setAdapter(mAdapterBookMarks);
        mListViewHistory.setAdapter(mAdapterHistory);
    }

    @Override
    protected void initOver() {

        // Posted so that the chapter query and the list refresh run after the current setup pass
        // instead of inside it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                mItems.clear();
                mItems.addAll(ChapterDao.getInstance().getBookChapters(mBook.getBookId()));
                // 计算当前播放位置
                if (mItems.size() > 0) {

                    // Finds the chapter that contains the current reading position; this is
                    // reached only when the list is non-empty, which getCurChapterIndex requires.
                    int curPos = getCurChapterIndex(LocalReadContentMananger.getInstance().getCurPostionBeg());
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setCurChapterIndex(curPos);
                    mListView.setSelection(curPos);
                    // Re-applies the same selection 100 ms later, after the list has had time to
                    // lay out the refreshed data.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelection(curPos);
                        }
                    }, 100);
                }else
                    mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void update(ModelBook book,int status,int process,List<ModelChapter> chapters) {

        // Acts only for the book shown here and replaces the whole chapter list; status and
        // process are not used.
        if(book.getBookId()==mBook.getBookId()){
            mItems.clear();
            mItems.addAll(chapters);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AnalyseBookChapterManager.getInstance().getListeners().remove(this);
    }

    /** 获取当前播放位置在目录中的索引 */
    private int getCurChapterIndex(int pos) {

        if (pos >= mItems.get(mItems.size() - 1).getStartPos()) {

            return mItems.size() - 1;
        }

        for(int i = 0; i < mItems.size() - 1; i++) {

            if(pos >= mItems.get(i).getStartPos() && pos < mItems.get(i + 1).getStartPos()) {

                return i;
            }
        }

        return -1;
    }

    // 设置标签的颜色
    private void setTextColor() {

        if (curPage == 0) {

            tvChapter.setTextColor(BusinessUtil.getSelectedColor());
            tvHistory.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvBookMark.setTextColor(getResources().getColor(R.color.un_selected_color));

        } else if(curPage==1 ){

            tvChapter.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHistory.setTextColor(BusinessUtil.getSelectedColor());
            tvBookMark.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == 2) {

            tvChapter.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvHistory.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvBookMark.setTextColor(BusinessUtil.getSelectedColor());
        }
    }

    private void showInputKeywordDialog() {

        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_dialog_input_search_keyword, null);
        // The dialog is the screen width minus 40 dp; for example, 1080 px at density 3 gives 960
        // px.
        int screenWidth = MethodsUtil.getScreenWidth();
        screenWidth -= (int) (40.0f * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        final EditText etAddress = (EditText) view.findViewById(R.id.etAddress);
        etAddress.setBackgroundResource(BusinessUtil.getInputBg());

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        Button button = (Button) view.findViewById(R.id.buttonTwo);
        button.setTextColor(BusinessUtil.getButtonTextColor());

        view.findViewById(R.id.buttonOne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String keyword = etAddress.getText().toString();
                // A keyword that is blank after trimming only shows a toast and keeps the dialog
                // open; otherwise the untrimmed text is sent.
                if (keyword.trim().length() == 0) {

                    MethodsUtil.showToast("搜索关键字不能为空");
                } else {

                    dialog.dismiss();

                    Intent intent = new Intent(mActivityFrame, ActivitySearchBookContent.class);
                    intent.putExtra("keyword", keyword);
                    intent.putExtra("book", mBook);
                    // The search screen's result comes back through onActivityResult, which
                    // forwards the chosen chapter.
                    ActivityLocalBookMenu.this.startActivityForResult(intent, 111);
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Does not check requestCode, so any RESULT_OK is expected to carry a "chapter" extra; its
        // start position is passed back to this screen's caller.
        if(resultCode == Activity.RESULT_OK){

            ModelChapter chapter = (ModelChapter)data.getSerializableExtra("chapter");
            Intent i = new Intent();
            i.putExtra("startPos", chapter.getStartPos());
            setResult(Activity.RESULT_OK,i);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 处理广告
        if (AccountManager.getInstance().getUserInfo()!=null&&AccountManager.getInstance().getUserInfo().isVip()) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);
        }else if (System.currentTimeMillis() - lastBannerAdTime > 60000) {
            final LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.setVisibility(View.VISIBLE);
            llAd.removeAllViews();

            int ad = FlowReaderAdManager.getInstance().doShow(llAd);
            if (ad == 1) {
                lastBannerAdTime = System.currentTimeMillis();
            }
        }
    }
}
