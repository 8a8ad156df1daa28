/*
 * Shows a book store screen with four pages (new books, latest signed books, charge books and
 * finished books) in a ViewPager, with a row of tab labels and a sliding indicator above it. Each
 * page has its own LoadMoreListView, adapter and backing list. A page is first fetched when it is
 * selected while its list is empty; after that, the signed, charge and end lists page forward 20
 * books per request whenever the list asks for more. Switching between the male and female channel
 * bumps channelGeneration, resets every list, page index and in-flight flag, and refetches only
 * the visible page, so replies from older requests are dropped. onResume hides the banner ad for
 * VIP users and otherwise refreshes it at most once a minute.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterNewBookChannelList;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetHomeNewNovelList;
import com.soltenor.ytnovel.asynctask.HttpGetLatestChargeBookList;
import com.soltenor.ytnovel.asynctask.HttpGetLatestSignBookList;
import com.soltenor.ytnovel.asynctask.HttpGetRecommendNovelList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.RecommendSearchKeyManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelRecommendChannel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城新书页，包含新书、最新签约、包月、完本四个页面
 *
 */
public class YtActivityBookStoreNew extends ActivityFrame {

    // 切换到男频
    private Button btnMale;
    // 切换到女频
    private Button btnFemale;
    // 新书的textView
    private TextView tvUpdate;
    // 签约的TextView
    private TextView tvSign;
    // 点击包月的textView
    private TextView tvCharge;
    // 点击完本的textView
    private TextView tvEnd;
    // 上方的页面指示图标
    private ImageView ivIndicator;
    // 点击搜索按钮
    private ImageView ivSearch;

    /**
     * Pager holding the inflated pages; onPageSelected copies its position into curPage, and the
     * tab labels move it with setCurrentItem.
     */
    private ViewPager vpPager;
    // viewpager的4个界面
    private List<View> views;

    /**
     * One list per page, taken from the page layouts in initViews; the signed, charge and end
     * lists also get load-more and item-click listeners in setListeners.
     */
    private LoadMoreListView listViewNew;
    private LoadMoreListView listViewSign;
    private LoadMoreListView listViewCharge;
    private LoadMoreListView listViewEnd;

    /**
     * Each adapter is built in initValues over the matching mBooks list, and every change to that
     * list below is followed by notifyDataSetChanged on it.
     */
    private AdapterNewBookChannelList adapterNew;
    private YtAdapterBookList adapterSign;
    private YtAdapterBookList adapterCharge;
    private YtAdapterBookList adapterEnd;

    /**
     * The new-books list is replaced as a whole on each successful reply, while the other three
     * are appended to page by page.
     */
    private List<ModelRecommendChannel> mBooksNew;
    private List<ModelBook> mBooksSign;
    private List<ModelBook> mBooksCharge;
    private List<ModelBook> mBooksEnd;

    /**
     * Zero-based page number sent with the next signed, charge or end request; each successful
     * reply advances it by one, and changeLikeFemale resets all three to 0.
     */
    private int indexSign;
    private int indexCharge;
    private int indexEnd;

    private ViewPagerUtil viewPagerUtil;
    // 新书的vp页面
    private static final int CUR_PAGE_NEW = 0;
    // 最新签约vp页面
    private static final int CUR_PAGE_SIGN = 1;
    // 包月vp页面
    private static final int CUR_PAGE_CHARGE = 2;
    // 完本书籍界面
    private static final int CUR_PAGE_END = 3;
    // 标识当前界面
    private int curPage;

    /**
     * In-flight guards: while one is true, the matching request method returns at once, so
     * repeated load-more calls or page reselection cannot start a second fetch for the same list.
     * Each is cleared by every callback of the current generation and by changeLikeFemale.
     */
    private boolean isNewRequesting;
    private boolean isSignRequesting;
    private boolean isChargeRequesting;
    private boolean isEndRequesting;

    /**
     * Bumped on every channel switch. Replies from requests started under an older value are ignored.
     */
    private int channelGeneration;

    @Override
    protected void setMyContentView() {
        // Must run before initViews, because initViews looks up the tab labels, pager and
        // indicator in this layout.
        setContentView(R.layout.yt_activity_book_store_new);
    }

    /**
     * Creates the backing lists, their adapters and the empty page list; initViews appends to
     * views, so this has to run first.
     */
    @Override
    protected void initValues() {
        views = new ArrayList<>();

        mBooksSign = new ArrayList<>();
        adapterSign = new YtAdapterBookList(mBooksSign, mActivityFrame);

        mBooksNew = new ArrayList<>();
        adapterNew = new AdapterNewBookChannelList(mBooksNew, mActivityFrame);

        mBooksCharge = new ArrayList<>();
        adapterCharge = new YtAdapterBookList(mBooksCharge, mActivityFrame);

        mBooksEnd = new ArrayList<>();
        adapterEnd = new YtAdapterBookList(mBooksEnd, mActivityFrame);
    }

    /**
     * Pages are added in the order of the CUR_PAGE_ constants, which onPageSelected and the tab
     * listeners treat as pager positions, so reordering these blocks would mismatch lists and
     * tabs.
     */
    @Override
    protected void initViews() {
        btnFemale = (Button) findViewById(R.id.btnFemale);
        btnMale = (Button) findViewById(R.id.btnMale);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);

        vpPager = (ViewPager) findViewById(R.id.vpPager);

        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        tvSign = (TextView) findViewById(R.id.tvSign);
        tvCharge = (TextView) findViewById(R.id.tvCharge);
        tvEnd = (TextView) findViewById(R.id.tvEnd);

        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        View page1 = LayoutInflater.from(this).inflate(R.layout.yt_page_book_store_new, null);
        listViewNew = (LoadMoreListView) page1.findViewById(R.id.listView);
        views.add(page1);

        // The signed, charge and end pages share one layout, but each inflation produces its own
        // view tree, so each gets a distinct list instance.
        View page2 = LayoutInflater.from(this).inflate(R.layout.yt_page_book_latest_sign_list, null);
        listViewSign = (LoadMoreListView) page2.findViewById(R.id.listView);
        views.add(page2);

        View page3 = LayoutInflater.from(this).inflate(R.layout.yt_page_book_latest_sign_list, null);
        listViewCharge = (LoadMoreListView) page3.findViewById(R.id.listView);
        views.add(page3);

        View page4 = LayoutInflater.from(this).inflate(R.layout.yt_page_book_latest_sign_list, null);
        listViewEnd = (LoadMoreListView) page4.findViewById(R.id.listView);
        views.add(page4);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("新书");

        // The preferred channel's button is drawn at 16sp and the other at 14sp; changeLikeFemale
        // applies the same two sizes after a switch.
        if (BusinessUtil.likeFemale()) {
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // curPage is still CUR_PAGE_NEW here, so the new-books tab starts highlighted.
        setTextColor();

        // The indicator spans a quarter of the screen, one tab width; for a 1080 px screen that is
        // 270 px.
        LinearLayout.LayoutParams ivParams = (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        ivParams.width = MethodsUtil.getScreenWidth() / 4;
        ivIndicator.setLayoutParams(ivParams);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners() {
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already active channel returns early, so changeLikeFemale only runs
                // on a real switch and does not wipe the lists needlessly.
                if (!BusinessUtil.likeFemale()) {
                    return;
                }

                changeLikeFemale();

            }
        });

        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BusinessUtil.likeFemale()) {
                    return;
                }

                changeLikeFemale();

            }
        });

        viewPagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator one quarter of the screen per page plus a quarter of the
                // drag offset, using integer division. For example, with a 1080 px screen,
                // position 1 and 540 px of drag, the result is 270 + 135 = 405.
                int far = MethodsUtil.getScreenWidth(mActivityFrame) * position / 4 + positionOffsetPixels / 4;
                ivIndicator.setX(far);
            }

            @Override
            public void onPageSelected(int position) {
                // curPage must be set before the lazy load below, because the load-more guards and
                // changeLikeFemale read it to decide which list may fetch.
                curPage = position;

                setTextColor();

                // A page is fetched only while its list is empty, which is the first visit after
                // start or after a channel switch; revisiting a filled page keeps its data.
                if (position == CUR_PAGE_SIGN) {
                    if (mBooksSign.size() == 0) {
                        requestLatestSignBooks();
                    }
                } else if (position == CUR_PAGE_NEW) {
                    if (mBooksNew.size() == 0) {
                        requestNewBooks();
                    }
                } else if (position == CUR_PAGE_CHARGE) {
                    if (mBooksCharge.size() == 0) {
                        requestLatestChargeBooks();
                    }
                } else if (position == CUR_PAGE_END) {
                    if (mBooksEnd.size() == 0) {
                        requestLatestEndBooks();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the pager; highlighting and any lazy fetch happen in onPageSelected.
                vpPager.setCurrentItem(CUR_PAGE_SIGN);
            }
        });

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(CUR_PAGE_NEW);
            }
        });

        tvCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(CUR_PAGE_CHARGE);
            }
        });

        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(CUR_PAGE_END);
            }
        });

        listViewSign.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                // The load-more callback is ignored unless this page is the visible one, so an
                // off-screen list cannot trigger a request.
                if (curPage != CUR_PAGE_SIGN) {
                    return;
                }

                requestLatestSignBooks();
            }
        });

        listViewSign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position outside mBooksSign, such as a row past the last book, is ignored
                // rather than indexing out of range.
                if (position < 0 || position >= mBooksSign.size()) {
                    return;
                }

                ModelBook book = mBooksSign.get(position);
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                // The chosen ModelBook travels to the detail screen as an extra under
                // YtActivityBookDetail.BOOK.
                intent.putExtra(YtActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });

        listViewCharge.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                // Same visibility guard as the signed list, keyed on CUR_PAGE_CHARGE.
                if (curPage != CUR_PAGE_CHARGE) {
                    return;
                }

                requestLatestChargeBooks();
            }
        });

        listViewCharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check against mBooksCharge, as for the signed list.
                if (position < 0 || position >= mBooksCharge.size()) {
                    return;
                }

                ModelBook book = mBooksCharge.get(position);
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });

        listViewEnd.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                // Same visibility guard, keyed on CUR_PAGE_END.
                if (curPage != CUR_PAGE_END) {
                    return;
                }

                requestLatestEndBooks();
            }
        });

        listViewEnd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check against mBooksEnd, as for the other lists.
                if (position < 0 || position >= mBooksEnd.size()) {
                    return;
                }

                ModelBook book = mBooksEnd.get(position);
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求推荐的搜索关键字
                RecommendSearchKeyManager.getInstance().startRequest();
                Intent intent = new Intent(mActivityFrame, ActivitySearchMain.class);
                startActivity(intent);
            }
        });

        // 设置广告最大高度
        View parent = findViewById(R.id.llAd);
        // The ad container's height is capped at 120 scaled by screen density; at density 3 that
        // is 360.
        MethodsUtil.setViewMaxHeight(parent, 120 * MethodsUtil.getScreenDensity());
    }

    @Override
    protected void setAdapters() {
        // Binds each list to the adapter built over its backing list in initValues.
        listViewSign.setAdapter(adapterSign);
        listViewNew.setAdapter(adapterNew);
        listViewCharge.setAdapter(adapterCharge);
        listViewEnd.setAdapter(adapterEnd);
    }

    @Override
    protected void initOver() {
        // curPage starts at CUR_PAGE_NEW, so the new-books list is fetched here directly rather
        // than waiting for a page selection.
        requestNewBooks();
    }

    /**
     * 上方的各个textview颜色问题
     */
    private void setTextColor() {
        // Exactly one tab takes the selected color and the other three take un_selected_color; a
        // curPage outside 0..3 leaves all colors unchanged.
        if (curPage == CUR_PAGE_NEW) {
            tvUpdate.setTextColor(BusinessUtil.getSelectedColor());
            tvSign.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvCharge.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvEnd.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == CUR_PAGE_SIGN) {
            tvSign.setTextColor(BusinessUtil.getSelectedColor());
            tvUpdate.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvCharge.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvEnd.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == CUR_PAGE_CHARGE) {
            tvCharge.setTextColor(BusinessUtil.getSelectedColor());
            tvSign.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvUpdate.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvEnd.setTextColor(getResources().getColor(R.color.un_selected_color));
        } else if (curPage == CUR_PAGE_END) {
            tvEnd.setTextColor(BusinessUtil.getSelectedColor());
            tvSign.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvUpdate.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvCharge.setTextColor(getResources().getColor(R.color.un_selected_color));
        }
    }

    /**
     * 请求新书
     */
    private void requestNewBooks() {
        // Skips the call while a new-books request of the current generation is still pending.
        if (isNewRequesting) {
            return;
        }
        isNewRequesting = true;
        // Captured so each callback can tell whether a channel switch happened while the request
        // was in flight.
        final int generation = channelGeneration;

        listViewNew.setEmptyViewPbLoading();

        // Fetches the whole new-books list in one request, with no page index or size, so this
        // page has no load-more step.
        HttpGetHomeNewNovelList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>>() {
            @Override
            public void responseSuccess(List<ModelRecommendChannel> response,
                    HttpRequestBaseTask<List<ModelRecommendChannel>> task) {
                // A reply from before a channel switch is dropped without touching the lists or
                // flags, because changeLikeFemale already reset them for the new channel.
                if (generation != channelGeneration) {
                    return;
                }
                listViewNew.setEmptyViewEmpty();
                // Replaces instead of appending, so a repeated fetch never duplicates channels.
                mBooksNew.clear();
                mBooksNew.addAll(response);
                adapterNew.notifyDataSetChanged();

                isNewRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failedInfo, Object requestCallBackTag1) {
                if (generation != channelGeneration) {
                    return;
                }
                // On failure or exception, the list shows its refresh state, and the flag is
                // cleared so a later selection or switch can retry.
                listViewNew.setEmptyViewRefresh();
                listViewNew.showRefresh();
                isNewRequesting = false;
            }

            @Override
            public void responseException(Exception ex, Object requestCallBackTag2) {
                if (generation != channelGeneration) {
                    return;
                }
                listViewNew.setEmptyViewRefresh();
                listViewNew.showRefresh();
                isNewRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelRecommendChannel> response) {
            }
        });
    }

    /**
     * 加载更多的最新签约
     */
    public void requestLatestSignBooks() {
        // Public, unlike the other request methods, but it follows the same guard, generation and
        // paging rules.
        if (isSignRequesting) {
            return;
        }

        isSignRequesting = true;
        final int generation = channelGeneration;

        listViewSign.setEmptyViewPbLoading();

        // Requests page indexSign with a page size of 20. For example, the first call sends 0; if
        // it returns 20 books, the index becomes 1 and the next load-more asks for page 1.
        HttpGetLatestSignBookList.runTask(indexSign, 20,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
                    @Override
                    public void responseSuccess(List<ModelBook> response, HttpRequestBaseTask<List<ModelBook>> task) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        // A full page of 20 suggests more may follow, so the load-more footer is
                        // kept; a shorter page removes it, which ends paging until the next
                        // channel switch. For example, 20 books keep the footer and 7 books remove
                        // it.
                        if (response.size() >= 20) {
                            listViewSign.addFooterLoadMore();
                        } else {
                            listViewSign.removeFooterLoadMore();
                        }

                        // Appends, so the list grows by one page per successful reply.
                        mBooksSign.addAll(response);
                        adapterSign.notifyDataSetChanged();

                        // Advanced only on success, so a failed page is requested again with the
                        // same index on retry.
                        indexSign++;

                        listViewSign.setEmptyViewEmpty();

                        isSignRequesting = false;

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failedInfo, Object requestCallBackTag1) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        // Failure leaves the index and the already loaded books unchanged and only
                        // shows the refresh state.
                        listViewSign.setEmptyViewRefresh();

                        listViewSign.showRefresh();

                        isSignRequesting = false;

                    }

                    @Override
                    public void responseException(Exception ex, Object requestCallBackTag2) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        listViewSign.setEmptyViewRefresh();

                        listViewSign.showRefresh();

                        isSignRequesting = false;

                    }

                    @Override
                    public void responseSuccess(List<ModelBook> response) {
                    }
                });
    }

    /**
     * 加载最新的包月书籍
     */
    private void requestLatestChargeBooks() {
        // Same structure as requestLatestSignBooks, using indexCharge and mBooksCharge.
        if (isChargeRequesting) {
            return;
        }

        isChargeRequesting = true;
        final int generation = channelGeneration;

        listViewCharge.setEmptyViewPbLoading();

        HttpGetLatestChargeBookList.runTask(indexCharge, 20,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
                    @Override
                    public void responseSuccess(List<ModelBook> response, HttpRequestBaseTask<List<ModelBook>> task) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        // Same rule as the signed list: 20 or more keeps the load-more footer, and
                        // fewer removes it.
                        if (response.size() >= 20) {
                            listViewCharge.addFooterLoadMore();
                        } else {
                            listViewCharge.removeFooterLoadMore();
                        }

                        mBooksCharge.addAll(response);
                        adapterCharge.notifyDataSetChanged();

                        // Advanced only on success, so a retry re-requests the same page.
                        indexCharge++;

                        listViewCharge.setEmptyViewEmpty();

                        isChargeRequesting = false;

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failedInfo, Object requestCallBackTag1) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        // On failure, the list shows its refresh state and the flag is cleared so
                        // a later load can retry.
                        listViewCharge.setEmptyViewRefresh();
                        listViewCharge.showRefresh();

                        isChargeRequesting = false;

                    }

                    @Override
                    public void responseException(Exception ex, Object requestCallBackTag2) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        listViewCharge.setEmptyViewRefresh();
                        listViewCharge.showRefresh();

                        isChargeRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelBook> response) {
                    }
                });
    }

    /**
     * 加载完本书籍
     */
    private void requestLatestEndBooks() {
        // Same structure as the other paged requests, but it calls HttpGetRecommendNovelList with
        // a channel-dependent pid.
        if (isEndRequesting) {
            return;
        }

        isEndRequesting = true;
        final int generation = channelGeneration;

        listViewEnd.setEmptyViewPbLoading();

        String pid;
        // pid is chosen from the current channel preference at request time, so a request started
        // after a switch uses the new channel's value.
        if (BusinessUtil.likeFemale()) {
            pid = "1";
        } else {
            pid = "16";
        }

        // The two leading string arguments are passed through as written; indexEnd and a page size
        // of 20 page through the results like the other lists.
        HttpGetRecommendNovelList.runTask("update_time_null_-1_0", "update_time", indexEnd, 20, pid,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
                    @Override
                    public void responseSuccess(List<ModelBook> response, HttpRequestBaseTask<List<ModelBook>> task) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        // 20 or more keeps the load-more footer, and fewer removes it.
                        if (response.size() >= 20) {
                            listViewEnd.addFooterLoadMore();
                        } else {
                            listViewEnd.removeFooterLoadMore();
                        }

                        mBooksEnd.addAll(response);
                        adapterEnd.notifyDataSetChanged();

                        // Advanced only on success, as for the other paged lists.
                        indexEnd++;

                        listViewEnd.setEmptyViewEmpty();

                        isEndRequesting = false;

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failedInfo, Object requestCallBackTag1) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        // On failure, the refresh state is shown and the flag is cleared for a
                        // retry.
                        listViewEnd.setEmptyViewRefresh();
                        listViewEnd.showRefresh();

                        isEndRequesting = false;
                    }

                    @Override
                    public void responseException(Exception ex, Object requestCallBackTag2) {
                        if (generation != channelGeneration) {
                            return;
                        }
                        listViewEnd.setEmptyViewRefresh();
                        listViewEnd.showRefresh();

                        isEndRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelBook> response) {
                    }
                });
    }

    /**
     * 男女频道切换
     */
    private void changeLikeFemale() {
        // Flips the stored preference, then gives the newly active channel's button the larger
        // 16sp size and the other button 14sp.
        if (!BusinessUtil.likeFemale()) {
            BusinessUtil.setLikeFemale(true);
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            BusinessUtil.setLikeFemale(false);
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // Bumping the generation makes every still-pending callback drop its reply. The flags are
        // cleared at the same time, so new requests are not blocked by old in-flight ones.
        channelGeneration++;
        isNewRequesting = false;
        isSignRequesting = false;
        isChargeRequesting = false;
        isEndRequesting = false;

        // Paging restarts from page 0 for the new channel.
        indexCharge = 0;
        indexEnd = 0;
        indexSign = 0;

        // Emptying all four lists is what makes onPageSelected fetch the other pages lazily when
        // they are next shown.
        mBooksNew.clear();
        mBooksSign.clear();
        mBooksEnd.clear();
        mBooksCharge.clear();

        // Every adapter is notified after its list is cleared, so no list keeps showing rows from
        // the previous channel.
        adapterEnd.notifyDataSetChanged();
        adapterCharge.notifyDataSetChanged();
        adapterSign.notifyDataSetChanged();
        adapterNew.notifyDataSetChanged();

        // Only the visible page is refetched now; the other pages reload on their next selection
        // because their lists are empty.
        if (curPage == CUR_PAGE_NEW) {
            requestNewBooks();
        } else if (curPage == CUR_PAGE_SIGN) {
            requestLatestSignBooks();
        } else if (curPage == CUR_PAGE_CHARGE) {
            requestLatestChargeBooks();
        } else if (curPage == CUR_PAGE_END) {
            requestLatestEndBooks();
        }
    }

    // 上次展示 广告时间
    private long lastBannerAdTime;

    @Override
    public void onResume() {
        super.onResume();

        // VIP users get the ad container emptied and hidden on every resume.
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);
        } else {
            // Non-VIP users get a fresh banner at most once per 60000 ms. lastBannerAdTime starts
            // at 0, so the first resume always shows one; a resume 30 s after a shown ad skips
            // this block and leaves the container as it was.
            if (System.currentTimeMillis() - lastBannerAdTime > 60000L) {
                LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
                llAd.setVisibility(View.VISIBLE);

                llAd.removeAllViews();
                int result = FlowReaderAdManager.getInstance().doShow(llAd);
                // The timestamp is updated only when doShow returns 1, so an unsuccessful show
                // lets the very next resume try again.
                if (result == 1) {
                    lastBannerAdTime = System.currentTimeMillis();
                }
            }
        }
    }
}
