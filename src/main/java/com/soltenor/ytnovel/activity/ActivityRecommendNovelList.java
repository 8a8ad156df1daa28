/*
 * Lists the books of one channel, or new books when the NEW_BOOK extra is set, appending pages of
 * 20 into mBooksRecommend. Both request paths share pageIndexRecommend and the
 * isRecommendRequesting flag, which allows only one request in flight. Channels with an entry in
 * mChannelIds get male/female buttons. A switch swaps mChannelId for its counterpart, resets
 * paging and bumps recommendRequestSeq so that responses still arriving for the old channel are
 * dropped. onResume hides the ad container for VIP users and otherwise reloads the banner at most
 * once a minute.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetNewNovelList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelListByChannelId;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 根据频道Id显示的小说界面
 */
public class ActivityRecommendNovelList extends ActivityFrame
{
    /**
     * Intent extra keys: the title, the channel id to query, and whether to list new books instead
     * of the channel's regular list.
     */
    public static final String CHANNEL_NAME = "channelName";
    public static final String CHANNEL_ID = "channelId";
    public static final String NEW_BOOK = "newBook";

    private Button btnFemale;
    private Button btnMale;
    private LoadMoreListView listViewRecommend;
    private List<ModelBook> mBooksRecommend;
    private YtAdapterBookList bookListAdapterRecommend;

    /** 当前频道Id */
    private String mChannelId;
    private String mChannelName;

    private int pageIndexRecommend;
    /**
     * True from the start of a request until its response handler runs. While it is set, further
     * load requests return at once.
     */
    private boolean isRecommendRequesting;
    /** Bumped on a channel switch so responses of earlier recommend requests are ignored. */
    private int recommendRequestSeq;
    private boolean newBooks;

    /**
     * Maps each switchable channel id to its counterpart. Channels without a key get no
     * male/female buttons.
     */
    private HashMap<String, String> mChannelIds;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_recommend_novel_list);
    }

    @Override
    protected void initValues() {
        mChannelName = getIntent().getStringExtra(CHANNEL_NAME);
        mChannelId = getIntent().getStringExtra(CHANNEL_ID);
        newBooks = getIntent().getBooleanExtra(NEW_BOOK, false);

        mBooksRecommend = new ArrayList<ModelBook>();
        bookListAdapterRecommend = new YtAdapterBookList(mBooksRecommend, mActivityFrame);
        bookListAdapterRecommend.setNewBooks(newBooks);

        mChannelIds = new HashMap<>();
        initChannelIds();
    }

    @Override
    protected void initViews() {
        btnFemale = (Button) findViewById(R.id.btnFemale);
        btnMale = (Button) findViewById(R.id.btnMale);
        listViewRecommend = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mChannelName);

        // The buttons appear only for regular lists whose channel has a counterpart. In new-book
        // mode, or for other channels, they are hidden and no switch can happen.
        if (!newBooks && mChannelIds.get(mChannelId) != null) {
            setLikeFemale();
        } else {
            btnFemale.setVisibility(View.GONE);
            btnMale.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        listViewRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the data, such as the load-more footer, are ignored.
                if (position >= mBooksRecommend.size()) {
                    return;
                }

                ModelBook book = mBooksRecommend.get(position);
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });

        listViewRecommend.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Load-more uses the same request path as the first load, chosen by newBooks.
                if (newBooks) {
                    requestNewBooks();
                } else {
                    requestRecommendBooks();
                }
            }
        });

        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button acts only when the other side is selected, so tapping the side
                // already chosen does nothing.
                if (likeFemale()) {
                    changeLikeFemale();
                }
            }
        });

        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!likeFemale()) {
                    changeLikeFemale();
                }
            }
        });

        // Caps the ad container at 115 dp converted to pixels. At density 2.0 the cap is 230 px.
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), MethodsUtil.getScreenDensity() * 115);
    }

    @Override
    protected void setAdapters() {
        listViewRecommend.setAdapter(bookListAdapterRecommend);
    }

    @Override
    protected void initOver() {
        if (newBooks) {
            requestNewBooks();
        } else {
            requestRecommendBooks();
        }
    }

    private void requestRecommendBooks() {
        if (isRecommendRequesting) {
            return;
        }

        isRecommendRequesting = true;
        listViewRecommend.setEmptyViewPbLoading();

        // Remembers which generation this request belongs to. If changeLikeFemale bumps
        // recommendRequestSeq before the response arrives, the handlers below return early.
        final int seq = recommendRequestSeq;
        // The page index and size 20 pick the page, and mChannelId is read at call time, so after
        // a switch the counterpart channel is requested.
        HttpGetNovelListByChannelId.runTask("", "", pageIndexRecommend, 20, mChannelId, -1,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
                    @Override
                    public void responseSuccess(
                            List<ModelBook> result,
                            HttpRequestBaseTask<List<ModelBook>> task) {
                        // A stale response touches neither the list nor isRecommendRequesting.
                        // changeLikeFemale has already reset the flag, and the newer request now
                        // owns it.
                        if (seq != recommendRequestSeq) {
                            return;
                        }
                        listViewRecommend.setVisibility(View.VISIBLE);

                        // A full page of 20 keeps the load-more footer. A shorter page removes it
                        // as the end of the list.
                        if (result.size() >= 20) {
                            listViewRecommend.addFooterLoadMore();
                        } else {
                            listViewRecommend.removeFooterLoadMore();
                        }

                        mBooksRecommend.addAll(result);
                        bookListAdapterRecommend.notifyDataSetChanged();

                        pageIndexRecommend++;
                        listViewRecommend.setEmptyViewEmpty();

                        // The flag is cleared only after the list and page index are updated, so
                        // the next load-more asks for the following page.
                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failedInfo, Object returnObject) {
                        if (seq != recommendRequestSeq) {
                            return;
                        }
                        // On failure the page index stays put, so a refresh or retry asks for the
                        // same page again.
                        listViewRecommend.setEmptyViewRefresh();
                        listViewRecommend.showRefresh();

                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object returnObject) {
                        if (seq != recommendRequestSeq) {
                            return;
                        }
                        listViewRecommend.setEmptyViewRefresh();
                        listViewRecommend.showRefresh();

                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelBook> result) {

                    }
                });
    }

    private void requestNewBooks() {
        if (isRecommendRequesting) {
            return;
        }

        isRecommendRequesting = true;
        listViewRecommend.setEmptyViewPbLoading();

        // Used only when newBooks is true. The switch buttons are hidden in that mode, so
        // mChannelId does not change while these requests run.
        HttpGetNewNovelList.runTask(pageIndexRecommend, 20, mChannelId,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
                    @Override
                    public void responseSuccess(
                            List<ModelBook> result,
                            HttpRequestBaseTask<List<ModelBook>> task) {
                        listViewRecommend.setVisibility(View.VISIBLE);

                        if (result.size() >= 20) {
                            listViewRecommend.addFooterLoadMore();
                        } else {
                            listViewRecommend.removeFooterLoadMore();
                        }

                        mBooksRecommend.addAll(result);
                        bookListAdapterRecommend.notifyDataSetChanged();

                        pageIndexRecommend++;
                        listViewRecommend.setEmptyViewEmpty();

                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failedInfo, Object returnObject) {
                        listViewRecommend.setEmptyViewRefresh();
                        listViewRecommend.showRefresh();

                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object returnObject) {
                        listViewRecommend.setEmptyViewRefresh();
                        listViewRecommend.showRefresh();

                        isRecommendRequesting = false;
                    }

                    @Override
                    public void responseSuccess(List<ModelBook> result) {

                    }
                });
    }

    /**
     * Returns the current channel id, which after a switch is the counterpart id and not the one
     * from the intent.
     */
    public String getChannelId() {
        return mChannelId;
    }

    // 男女切换
    private void initChannelIds(){
        // Every pair is entered in both directions, so one switch and back returns the original
        // id, for example "12" to "8" and back to "12". The values of these first five entries are
        // exactly the ids likeFemale() treats as female.
        mChannelIds.put("12", "8");
        mChannelIds.put("13", "9");
        mChannelIds.put("20", "19");
        mChannelIds.put("1007", "2007");
        mChannelIds.put("1202", "2202");

        mChannelIds.put("8", "12");
        mChannelIds.put("9", "13");
        mChannelIds.put("19", "20");
        mChannelIds.put("2007", "1007");
        mChannelIds.put("2202", "1202");
    }

    /**
     * Only restyles the buttons: the selected side gets 16 sp and the other 14 sp.
     */
    private void setLikeFemale() {
        if (likeFemale()) {
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Order matters: the counterpart id and page 0 are set before the request, so the new channel
     * loads from its first page. The old books are cleared right after the request starts, and the
     * response refills the list. A pending request for the old channel is abandoned. The choice is
     * also saved through BusinessUtil.
     */
    private void changeLikeFemale() {
        // The lookup needs mChannelId to be a key of mChannelIds. The buttons that lead here are
        // shown only when it is, so the result is never null on this path.
        mChannelId = mChannelIds.get(mChannelId);
        setLikeFemale();
        BusinessUtil.setLikeFemale(likeFemale());
        pageIndexRecommend = 0;
        recommendRequestSeq++;
        isRecommendRequesting = false;
        requestRecommendBooks();
        mBooksRecommend.clear();
        bookListAdapterRecommend.notifyDataSetChanged();
    }

    private boolean likeFemale() {
        // Plain string comparison against the female-side ids. It is reached only when mChannelId
        // is a map key, so it is non-null here.
        return mChannelId.equals("8") || mChannelId.equals("9") ||
                mChannelId.equals("19") || mChannelId.equals("2007") ||
                mChannelId.equals("2202");
    }

    /**
     * Starts at 0, so the first resume of a non-VIP user always tries to load a banner.
     */
    private long lastBannerAdTime;
    @Override
    public void onResume() {
        super.onResume();

        // For VIP users the ad container is emptied and hidden on every resume.
        if(AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()){
            LinearLayout adVideo =  (LinearLayout) findViewById(R.id.llAd);
            adVideo.removeAllViews();
            adVideo.setVisibility(View.GONE);
        } else if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000){
            LinearLayout adVideo = (LinearLayout) findViewById(R.id.llAd);//找到布局加载容器
            adVideo.setVisibility(View.VISIBLE);
            adVideo.removeAllViews();
            // The timestamp is set only when doShow returns 1. Any other result leaves it
            // unchanged, so the next resume tries again.
            if(FlowReaderAdManager.getInstance().doShow(adVideo) == 1)
                lastBannerAdTime = System.currentTimeMillis();
        }
    }

}
