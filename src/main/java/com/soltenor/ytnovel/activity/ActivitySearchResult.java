/*
 * Shows search results for one keyword on two swipeable pages: novels on page 0 and audio books on
 * page 1. Each page has its own list, adapter, page counter and in-flight flag. The keyword comes
 * in as an intent extra, and only the novel page is fetched once setup ends. A page is fetched
 * again when it is selected while its list is empty, and its load-more footer asks for the next
 * page of 20. A new search clears both pages and increments searchSerial, so replies to older
 * requests are dropped. onResume hides the banner area for VIP users and otherwise reloads it at
 * most once a minute.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetBestNovelListBySearch;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.ActivityAudioBookDetail;
import com.soltenor.ytnovel.audios.AdapterAudioBookList;
import com.soltenor.ytnovel.audios.http.HttpGetAudioListBySearch;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchResult extends ActivityFrame {

    /**
     * Intent extra key for the initial search text; the extra may be absent, so keyword can be
     * null until the user types a search.
     */
    public static final String KEYWORD = "keyword";
    private String keyword;

    private EditText etSearch;
    private Button btnSearch;

    private ViewPager vpPager;
    private ViewPagerUtil viewPagerUtil;
    /**
     * Selected page: 0 is the novel list and 1 the audio list. It drives the tab colours and
     * decides which list a new search fetches.
     */
    private int currIndex = 0;
    /**
     * Holds the two page roots in the order novel, then audio, matching the values of currIndex.
     */
    private List<View> views;

    private View ivIndicator;
    private TextView tvTxtBook;
    private TextView tvAudioBook;

    // 小说数据源
    private YtAdapterBookList adapterTxt;
    private LoadMoreListView listViewTxt;
    private List<ModelBook> booksTxt;
    /**
     * Zero-based page number for the next novel request; it grows only after a successful reply,
     * so a failed page is asked for again on retry.
     */
    private int pageIndexTxt;
    /**
     * True while a novel request is in flight, so repeated load-more or page-select triggers do
     * not start a second one.
     */
    private boolean isRequestingTxt;

    // 有声数据源
    private AdapterAudioBookList adapterAudio;
    private LoadMoreListView listViewAudio;
    private List<ModelAudioBook> booksAudio;
    private int pageIndexAudio;
    private boolean isRequestingAudio;
    /**
     * Search generation. Each request captures it, and each new search increments it, so callbacks
     * whose captured value no longer matches return without touching the lists or flags.
     */
    private int searchSerial;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_search_result);
    }

    @Override
    protected void initValues() {
        // Must exist before initViews, which adds both pages to it.
        views = new ArrayList<>();
        keyword = getIntent().getStringExtra(KEYWORD);
        booksTxt = new ArrayList<>();
        // The adapter is given this list; the code below only clears and appends to it in place,
        // followed by notifyDataSetChanged, and never reassigns it.
        adapterTxt = new YtAdapterBookList(booksTxt, mActivityFrame);
        booksAudio = new ArrayList<>();
        adapterAudio = new AdapterAudioBookList(booksAudio, mActivityFrame);
    }

    @Override
    protected void initViews() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        vpPager = (ViewPager) findViewById(R.id.vpPager);
        ivIndicator = findViewById(R.id.ivIndicator);
        tvTxtBook = (TextView) findViewById(R.id.tvTxtBook);
        tvAudioBook = (TextView) findViewById(R.id.tvAudioBook);

        // Both pages inflate the same layout, so each list is looked up through its own page root
        // to keep the two identical ids apart.
        View view1 = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_search_result, null);
        listViewTxt = (LoadMoreListView) (view1.findViewById(R.id.listView));
        views.add(view1);

        View view2 = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_page_search_result, null);
        listViewAudio = (LoadMoreListView) (view2.findViewById(R.id.listView));
        views.add(view2);
    }

    @Override
    protected void setValuesForViews() {
        etSearch.setText(keyword);
        // Places the cursor after the text; with no keyword extra, keyword is null and the cursor
        // goes to 0 instead of failing on length().
        etSearch.setSelection(keyword == null ? 0 : keyword.length());
        listViewTxt.getTvEmpty().setText("没有搜索结果");
        setTextColor();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (ivIndicator.getLayoutParams());
        // The indicator is half the screen wide, one tab's width for the two pages.
        lp.width = MethodsUtil.getScreenWidth() / 2;
        ivIndicator.setLayoutParams(lp);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners() {
        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currIndex = arg0;
                setTextColor();
                // 切换到小说时，如果没有小说列表，这发起获取小说列表的请求
                if (currIndex == 0 && booksTxt.size() == 0) {
                    requestTxtBooks();
                } else if (currIndex == 1 && booksAudio.size() == 0) {
                    requestAudioBooks();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 is the page at the left and arg2 the pixel offset of the drag; both are
                // halved because the indicator travels half as far as the page. With a 1080 px
                // screen, dragging page 0 by 540 px gives 270, and resting on page 1 gives 540,
                // the right half.
                int posX = arg2 / 2 + MethodsUtil.getScreenWidth(mActivityFrame) * arg0 / 2;
                ivIndicator.setX(posX);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        tvAudioBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1);
            }
        });

        tvTxtBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(0);
            }
        });

        listViewTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions past the loaded books, such as a footer row, are ignored. The
                // recommended book sits inside booksTxt, so other positions map straight to the
                // list.
                if(position>=booksTxt.size()){
                    return;
                }
                ModelBook book = booksTxt.get(position);
                // The book travels as an intent extra, so ModelBook must be storable in an Intent.
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });

        listViewTxt.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                // Asks for the next page; if a request is already running, the in-flight flag
                // drops this call.
                requestTxtBooks();
            }
        });

        listViewAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position >= booksAudio.size()) {
                    return;
                }
                ModelAudioBook book = booksAudio.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                intent.putExtra(ActivityAudioBookDetail.BOOK, book);
                startActivity(intent);
            }
        });

        listViewAudio.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                requestAudioBooks();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for other actions
                // leaves them to the default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    keyword = etSearch.getText().toString().trim();

                    // Input that is empty after trimming only shows a toast and leaves the current
                    // results, counters and serial unchanged.
                    if (keyword.length() >= 1) {
                        MethodsUtil.hideKeybord(mActivityFrame);

                        // Both tabs are reset, but only the current one is fetched. The other one
                        // refetches when it is selected, because its list is now empty.
                        listViewTxt.removeFooterLoadMore();
                        booksTxt.clear();
                        adapterTxt.notifyDataSetChanged();

                        listViewAudio.removeFooterLoadMore();
                        booksAudio.clear();
                        adapterAudio.notifyDataSetChanged();

                        pageIndexAudio = 0;
                        // Clearing the flags lets the new search start even while an old request
                        // is still running. That old reply is then discarded by the serial check.
                        isRequestingAudio = false;

                        pageIndexTxt = 0;
                        isRequestingTxt = false;
                        // Must come before the request below so the new request captures the new
                        // serial, not the old one.
                        searchSerial++;

                        if (currIndex == 0) {
                            requestTxtBooks();
                        } else {
                            requestAudioBooks();
                        }
                    } else {
                        MethodsUtil.showToast("请输入搜索关键字");
                    }

                    return true;
                }

                return false;
            }

        });

        // Repeats the keyboard search path step for step; the two must be kept in sync.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyword = etSearch.getText().toString().trim();

                if (keyword.length() >= 1) {
                    MethodsUtil.hideKeybord(mActivityFrame);

                    listViewTxt.removeFooterLoadMore();
                    booksTxt.clear();
                    adapterTxt.notifyDataSetChanged();

                    listViewAudio.removeFooterLoadMore();
                    booksAudio.clear();
                    adapterAudio.notifyDataSetChanged();

                    pageIndexAudio = 0;
                    isRequestingAudio = false;

                    pageIndexTxt = 0;
                    isRequestingTxt = false;
                    searchSerial++;

                    if (currIndex == 0) {
                        requestTxtBooks();
                    } else {
                        requestAudioBooks();
                    }
                } else {
                    MethodsUtil.showToast("请输入搜索关键字");
                }
            }

        });

        // Caps the ad area at 120 density-independent units converted to pixels; at density 3.0
        // that is 360 px.
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), MethodsUtil.getScreenDensity() * 120.0F);
    }

    @Override
    protected void setAdapters() {
        listViewTxt.setAdapter(adapterTxt);
        listViewAudio.setAdapter(adapterAudio);
    }

    @Override
    protected void initOver() {
        // Starts with the novel page only; a null or empty keyword makes no request and leaves
        // both lists empty.
        if (keyword != null && keyword.length() > 0) {
            requestTxtBooks();
        }

    }

    /**
     * @return the keyword
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * @param keyword the keyword to set
     */
    public void setKeyword(String keyword) {
        // Changes the keyword without clearing lists or bumping the serial; the next page request
        // uses the new value.
        this.keyword = keyword;
    }

    // 请求小说数据
    private void requestTxtBooks() {
        // Every callback path (success, failure, exception) of the current search clears this flag. A new callback that
        // skips it would block all later novel requests.
        if (isRequestingTxt) {
            return;
        }
        isRequestingTxt = true;
        // Snapshot of the search generation; every callback below compares it against the current
        // value.
        final int serial = searchSerial;
        listViewTxt.setEmptyViewPbLoading();

        // The page size of 20 here must match the >= 20 check below, which decides whether more
        // pages may exist.
        HttpGetBestNovelListBySearch.runTask(keyword, pageIndexTxt, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {

            @Override
            public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
                if (serial != searchSerial) {
                    return;
                }
                // A full page of 20 keeps the load-more footer, and a shorter one removes it as
                // the end of results. For example, 20 rows show the footer and 7 rows hide it.
                if (result.size() >= 20) {
                    listViewTxt.addFooterLoadMore();
                } else {
                    listViewTxt.removeFooterLoadMore();
                }

                // The cast relies on runTask handing back its own task type. A recommendation,
                // when present, is added before this page's rows and flagged to the adapter.
                ModelBook rec = ((HttpGetBestNovelListBySearch) task).getRecommendNovel();
                if (rec != null) {
                    booksTxt.add(rec);
                    adapterTxt.setRecommend(rec);
                }

                booksTxt.addAll(result);
                adapterTxt.setSearchKeyword(keyword);
                // The adapter gets the keyword with the rows; it is read at reply time, after any
                // setKeyword change.
                adapterTxt.notifyDataSetChanged();

                // Advances only here, so a failed request retries the same page.
                pageIndexTxt++;
                // Leaves the loading state; if the list is still empty, the empty view now shows
                // the no-results text set in setValuesForViews.
                listViewTxt.setEmptyViewEmpty();
                isRequestingTxt = false;
            }

            // This overload without a task has no body; the overload that receives the task does
            // all the work.
            @Override
            public void responseSuccess(List<ModelBook> result) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object exObj) {
                if (serial != searchSerial) {
                    return;
                }

                // Puts the list into its refresh state and clears the flag, so the next trigger
                // can retry the same pageIndexTxt.
                listViewTxt.setEmptyViewRefresh();
                listViewTxt.showRefresh();
                isRequestingTxt = false;
            }

            @Override
            public void responseException(Exception ex, Object exObj) {
                if (serial != searchSerial) {
                    return;
                }

                // An exception gets the same handling as a failed response.
                listViewTxt.setEmptyViewRefresh();
                listViewTxt.showRefresh();
                isRequestingTxt = false;
            }
        });
    }

    // 请求有声数据
    private void requestAudioBooks() {
        // Same guard as the novel request: each callback of the current search must clear this
        // flag, or later audio requests are blocked.
        if (isRequestingAudio) {
            return;
        }
        isRequestingAudio = true;
        final int serial = searchSerial;
        listViewAudio.setEmptyViewPbLoading();

        HttpGetAudioListBySearch.runTask(keyword, pageIndexAudio, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
            @Override
            public void responseSuccess(List<ModelAudioBook> result, HttpRequestBaseTask<List<ModelAudioBook>> task) {
                if (serial != searchSerial) {
                    return;
                }
                // Same rule as the novel list: exactly 20 or more rows keep the footer, fewer
                // remove it.
                if (result.size() >= 20) {
                    listViewAudio.addFooterLoadMore();
                } else {
                    listViewAudio.removeFooterLoadMore();
                }

                // Audio results can also carry one recommended book, which is added ahead of this
                // page's rows.
                ModelAudioBook rec = ((HttpGetAudioListBySearch) task).getRecommendNovel();
                if (rec != null) {
                    booksAudio.add(rec);
                    adapterAudio.setRecommend(rec);
                }

                booksAudio.addAll(result);
                adapterAudio.setSearchKeyword(keyword);
                adapterAudio.notifyDataSetChanged();

                // Advances only on success, so failures retry the same audio page.
                pageIndexAudio++;
                listViewAudio.setEmptyViewEmpty();
                isRequestingAudio = false;
            }

            @Override
            public void responseSuccess(List<ModelAudioBook> result) {
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object exObj) {
                if (serial != searchSerial) {
                    return;
                }
                // Shows the refresh state and frees the flag for a retry; the exception path below
                // does the same.
                listViewAudio.setEmptyViewRefresh();
                listViewAudio.showRefresh();
                isRequestingAudio = false;
            }

            @Override
            public void responseException(Exception ex, Object exObj) {
                if (serial != searchSerial) {
                    return;
                }
                listViewAudio.setEmptyViewRefresh();
                listViewAudio.showRefresh();
                isRequestingAudio = false;
            }
        });
    }


    /**
     * Gives the current tab the selected colour and the other tab the unselected one; any index
     * other than 0 or 1 leaves both colours unchanged.
     */
    private void setTextColor() {
        if (currIndex == 0) {
            tvTxtBook.setTextColor(BusinessUtil.getSelectedColor());
            tvAudioBook.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (currIndex == 1) {
            tvAudioBook.setTextColor(BusinessUtil.getSelectedColor());
            tvTxtBook.setTextColor(getResources().getColor(R.color.un_selected_color));
        }
    }


    /**
     * Time the last banner was shown; it starts at 0, so the first resume always tries to load
     * one.
     */
    private long lastBannerAdTime;

    @Override
    public void onResume() {
        super.onResume();

        // VIP users get the ad container emptied and hidden, and the method returns before the
        // timer check.
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);
            return;
        }

        // Reloads at most once per 60 s. A resume 30 s after a shown banner keeps the current one;
        // one 61 s later replaces it.
        if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000L) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.setVisibility(View.VISIBLE);

            llAd.removeAllViews();
            // Only a return of 1 records the time; any other value leaves it unchanged, so the
            // next resume tries again.
            int flag = FlowReaderAdManager.getInstance().doShow(llAd);
            if (flag == 1) {
                lastBannerAdTime = System.currentTimeMillis();
            }
        }
    }

}
