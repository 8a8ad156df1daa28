/*
 * Shows one lite novel: an author header with praise, favorite and reply counts, followed by its
 * chapters in a load-more list filled by HttpGetLiteNovelContent. The same author and count data
 * is written to two view sets, one inside the list header and one in a fixed top bar that appears
 * once the header scrolls off, and both sets share the same click handlers. Praise and favorite
 * taps update the views, the count and a stored preference mark before their request, and roll
 * back through revertPraise or revertFavorite on failure. The reading position is saved per lite
 * novel in onPause and restored after the first successful content load.
 */
package com.soltenor.ytnovel.liteNovel;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityTopicFavoriteList;
import com.soltenor.ytnovel.activity.ActivityTopicPraiseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.BookReadHistoryDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilFavoriteLiteNovel;
import com.soltenor.ytnovel.util.PreferencesUtilLiteNovelHistory;
import com.soltenor.ytnovel.util.PreferencesUtilPraiseLiteNovel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the ActivityFrame hooks; setValuesForViews, setListeners and startAllRequest all read
 * mLiteNovel, so they depend on initValues having taken it from the intent.
 */
public class ActivityLiteNovelDetail extends ActivityFrame {

    /**
     * Intent extra key for the serializable ModelLiteNovel; the reply buttons pass the current
     * mLiteNovel on under the same key.
     */
    public static final String LITE_NOVEL = "liteNovel";
    private LoadMoreListView mLiteNovelListView;
    /**
     * Fixed top bar holding the views whose names end in 1; it is hidden while the list header row
     * is the first visible row.
     */
    private RelativeLayout llTopTitle;

    private AdapterLiteNovelDetail mAdapter;
    /**
     * Chapters loaded so far, in response order; this list is only appended to, and mAdapter holds
     * the same instance, so notifyDataSetChanged is enough to show a new page.
     */
    private List<ModelLiteNovelChapter> mChapters;
    /**
     * Replaced when a content response carries a newer copy; the praise and favorite handlers
     * change its counts in place.
     */
    private ModelLiteNovel mLiteNovel;

    /**
     * Views without a suffix live in the list header and views ending in 1 live in the top bar;
     * every value is written to both.
     */
    private TextView tvDevice;
    private TextView tvDevice1;
    private ImageView ivHead;
    private ImageView ivHead1;
    private TextView tvCity;
    private TextView tvCity1;
    private ImageView ivUserFlag;
    private ImageView ivUserFlag1;
    private ImageView ivBack;
    private ImageView ivBack1;
    /**
     * Paging flag from the last content response, where 1 means more chapters exist;
     * checkLoadMoreFooter may still hide the footer.
     */
    private int hasMore;

    private TextView tvPraiseCount;
    private TextView tvPraiseCount1;
    private TextView tvFavoriteCount;
    private TextView tvFavoriteCount1;
    private TextView tvReplyCount;
    private TextView tvReplyCount1;

    //列表滑动过的最大首个可见行
    private int maxVisibleLine = 0;
    /**
     * Guards startAllRequest so only one content request runs at a time; it is cleared on success,
     * failure and exception.
     */
    private boolean isLiteNovelRequesting;
    /**
     * Blocks a second praise or favorite tap while that toggle's request is still pending.
     */
    private boolean isPraiseRequesting;
    private boolean isFavoriteRequesting;
    /**
     * Current praise and favorite state, taken from each content response and flipped
     * optimistically by the click handlers.
     */
    private boolean praise;
    private boolean favorite;
    /**
     * True until the first successful content load; while true, the request sends the saved
     * chapter id and the response triggers scrollToHistory.
     */
    private boolean firstEnter = true;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_litenovel_activity_litenovel_detail);
    }

    @Override
    protected void initValues() {
        // The caller must put a ModelLiteNovel under LITE_NOVEL; setValuesForViews and
        // startAllRequest read it without a null check.
        mLiteNovel = (ModelLiteNovel) getIntent().getSerializableExtra(LITE_NOVEL);
        mChapters = new ArrayList<>();
        mAdapter = new AdapterLiteNovelDetail(mChapters, mActivityFrame);
    }

    @Override
    protected void initViews() {
        mLiteNovelListView = findViewById(R.id.listView);
        llTopTitle = findViewById(R.id.llTopTitle);

        tvDevice1 = findViewById(R.id.tvDevice);
        ivHead1 = findViewById(R.id.ivHead);
        tvCity1 = findViewById(R.id.tvCity);
        ivUserFlag1 = findViewById(R.id.ivUserFlag);
        ivBack1 = findViewById(R.id.ivBack);

        tvPraiseCount1 = findViewById(R.id.tvPraiseCount);
        tvFavoriteCount1 = findViewById(R.id.tvFavoriteCount);
        tvReplyCount1 = findViewById(R.id.tvReplyCount);

        // As a list header this view occupies row 0, which is why chapter positions elsewhere in
        // the class subtract one.
        View headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_litenovel_view_litenovel_detail_header, null);
        mLiteNovelListView.addHeaderView(headerView);

        // The header copies use the same ids as the top bar views, so they are looked up on
        // headerView and not on the activity.
        tvDevice = headerView.findViewById(R.id.tvDevice);
        ivHead = headerView.findViewById(R.id.ivHead);
        tvCity = headerView.findViewById(R.id.tvCity);
        ivUserFlag = headerView.findViewById(R.id.ivUserFlag);
        ivBack = headerView.findViewById(R.id.ivBack);

        tvPraiseCount = headerView.findViewById(R.id.tvPraiseCount);
        tvFavoriteCount = headerView.findViewById(R.id.tvFavoriteCount);
        tvReplyCount = headerView.findViewById(R.id.tvReplyCount);
    }

    @Override
    protected void setValuesForViews() {
        // Also called after a content response brings a refreshed ModelLiteNovel, so each branch
        // sets both states of a view rather than relying on its initial state.
        mLiteNovelListView.getTvEmpty().setText("内容为空");
        llTopTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());

        MethodsUtil.setImageViewImageRound(mLiteNovel.getUserHead(), ivHead);
        BusinessUtil.setUserFlagView(mLiteNovel.getUserIsSigned(), mLiteNovel.getUserSignLevel(), mLiteNovel.isUserIsVip(), mLiteNovel.isUserIsYVip(), mLiteNovel.isUserIsTVip(), ivUserFlag, null, null, null);

        // VIP names are orange in both view sets; the non-VIP color differs, gray here and white
        // in the top bar.
        if (mLiteNovel.isUserIsVip()) {
            tvDevice.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            tvDevice.setTextColor(Color.parseColor("#888888"));
        }
        tvDevice.setText(BusinessUtil.getUserRemarkName(mLiteNovel.getUserId(), mLiteNovel.getUserName()));

        // Sex 0 gets the male icon; any other value gets the female icon.
        if (mLiteNovel.getUserSex() == 0) {
            tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            tvDevice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }

        // Commas are stripped and the city is bracketed, so A,B becomes [AB]; a null or empty city
        // hides the view.
        if (mLiteNovel.getUserCity() != null && mLiteNovel.getUserCity().length() > 0) {
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText("[" + mLiteNovel.getUserCity().replace(",", "") + "]");
        } else {
            tvCity.setVisibility(View.GONE);
        }

        // Counts from 10000 up are shown in units of 万 with one decimal, so 12345 becomes 1.2万;
        // smaller counts print as plain integers. The same rule is repeated for every count below
        // and in the click handlers.
        if (mLiteNovel.getPraiseCount() >= 10000) {
            tvPraiseCount.setText(String.format("%.1f万", (double) mLiteNovel.getPraiseCount() / 10000d));
        } else {
            tvPraiseCount.setText("" + mLiteNovel.getPraiseCount());
        }

        if (mLiteNovel.getReplyCount() >= 10000) {
            tvReplyCount.setText(String.format("%.1f万", (double) mLiteNovel.getReplyCount() / 10000d));
        } else {
            tvReplyCount.setText("" + mLiteNovel.getReplyCount());
        }

        if (mLiteNovel.getCollectCount() >= 10000) {
            tvFavoriteCount.setText(String.format("%.1f万", (double) mLiteNovel.getCollectCount() / 10000d));
        } else {
            tvFavoriteCount.setText("" + mLiteNovel.getCollectCount());
        }

        // Top bar copy of the block above, differing only in the non-VIP name color.
        MethodsUtil.setImageViewImageRound(mLiteNovel.getUserHead(), ivHead1);
        BusinessUtil.setUserFlagView(mLiteNovel.getUserIsSigned(), mLiteNovel.getUserSignLevel(), mLiteNovel.isUserIsVip(), mLiteNovel.isUserIsYVip(), mLiteNovel.isUserIsTVip(), ivUserFlag1, null, null, null);

        if (mLiteNovel.isUserIsVip()) {
            tvDevice1.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            tvDevice1.setTextColor(Color.parseColor("#ffffff"));
        }
        tvDevice1.setText(BusinessUtil.getUserRemarkName(mLiteNovel.getUserId(), mLiteNovel.getUserName()));

        if (mLiteNovel.getUserSex() == 0) {
            tvDevice1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            tvDevice1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }

        if (mLiteNovel.getUserCity() != null && mLiteNovel.getUserCity().length() > 0) {
            tvCity1.setVisibility(View.VISIBLE);
            tvCity1.setText("[" + mLiteNovel.getUserCity().replace(",", "") + "]");
        } else {
            tvCity1.setVisibility(View.GONE);
        }

        if (mLiteNovel.getPraiseCount() >= 10000) {
            tvPraiseCount1.setText(String.format("%.1f万", (double) mLiteNovel.getPraiseCount() / 10000d));
        } else {
            tvPraiseCount1.setText("" + mLiteNovel.getPraiseCount());
        }

        if (mLiteNovel.getReplyCount() >= 10000) {
            tvReplyCount1.setText(String.format("%.1f万", (double) mLiteNovel.getReplyCount() / 10000d));
        } else {
            tvReplyCount1.setText("" + mLiteNovel.getReplyCount());
        }

        if (mLiteNovel.getCollectCount() >= 10000) {
            tvFavoriteCount1.setText(String.format("%.1f万", (double) mLiteNovel.getCollectCount() / 10000d));
        } else {
            tvFavoriteCount1.setText("" + mLiteNovel.getCollectCount());
        }
    }

    @Override
    protected void setListeners() {
        // Header and top bar get identical handlers, so a change in behavior has to be made in
        // both groups.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLiteNovelDetail.this.finish();
            }
        });

        tvPraiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClicked(mLiteNovel, (TextView) v);
            }
        });

        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestPlayerInfo(mActivityFrame, mLiteNovel.getUserId());
            }
        });

        tvFavoriteCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClicked(mLiteNovel, (TextView) v);
            }
        });

        tvReplyCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reply screen with the current mLiteNovel, which may be a refreshed
                // copy from the latest response.
                Intent intent = new Intent(mActivityFrame, ActivityLiteNovelReply.class);
                intent.putExtra(LITE_NOVEL, mLiteNovel);
                startActivity(intent);
            }
        });

        ivBack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLiteNovelDetail.this.finish();
            }
        });

        tvPraiseCount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClicked(mLiteNovel, (TextView) v);
            }
        });

        ivHead1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestPlayerInfo(mActivityFrame, mLiteNovel.getUserId());
            }
        });

        tvFavoriteCount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClicked(mLiteNovel, (TextView) v);
            }
        });

        tvReplyCount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityLiteNovelReply.class);
                intent.putExtra(LITE_NOVEL, mLiteNovel);
                startActivity(intent);
            }
        });

        // Each event is first forwarded to the list's getScListener, keeping the list's own
        // handling running alongside the extra work done here.
        mLiteNovelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mLiteNovelListView.getScListener().onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLiteNovelListView.getScListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (firstVisibleItem > maxVisibleLine) {
                    maxVisibleLine = firstVisibleItem;
                }
                // Row 0 is the header; once any later row is first, the header info has scrolled
                // off and the top bar shows it instead.
                if (firstVisibleItem >= 1) {
                    llTopTitle.setVisibility(View.VISIBLE);
                } else {
                    llTopTitle.setVisibility(View.GONE);
                }

                //最后一个可见章节（减去列表头）
                int lastPos = firstVisibleItem + visibleItemCount - 2;
                // lastPos subtracts one for the header and one to turn the count into an index:
                // first row 0 with 4 visible rows covers rows 0 to 3, which are chapters 0 to 2,
                // so lastPos is 2. The bounds check drops the header-only case and any row past
                // the loaded chapters.
                if (lastPos < mChapters.size() && lastPos >= 0) {
                    ModelLiteNovelChapter lastChapter = mChapters.get(lastPos);
                    // Only priced chapters with order above 5 are reported, and the report is sent
                    // on every onScroll callback while that chapter is the last visible one.
                    if(lastChapter.getPrice() > 0 && lastChapter.getOrder() > 5) {
                        HttpAddLiteNovelReadCount.runTask(lastChapter.getId() + "", null);
                    }
                }

            }


        });

        // Reaching the footer asks for the next page through the same startAllRequest used for the
        // first load.
        mLiteNovelListView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                startAllRequest();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void setAdapters() {
        mLiteNovelListView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        startAllRequest();
    }

    private void startAllRequest() {
        // A call made while a load is pending is dropped, not queued.
        if (isLiteNovelRequesting) {
            return;
        }
        isLiteNovelRequesting = true;
        mLiteNovelListView.setEmptyViewPbLoading();

        // maxId is the id of the last loaded chapter, or 0 when none are loaded yet.
        int maxId = 0;
        if (mChapters.size() > 0) {
            maxId = mChapters.get(mChapters.size() - 1).getId();
        }

        int histoldId = 0;
        // The saved position is sent only on the first load. It is stored as chapterId,order and
        // only the id is passed; a value without exactly two parts, or with a non-numeric id,
        // leaves histoldId at 0.
        if (firstEnter) {
            String history = PreferencesUtilLiteNovelHistory.getInstance(mActivityFrame).getString(mLiteNovel.getId() + "");
            if (history.length() > 0) {
                String[] results = history.split(",");
                if (results.length == 2) {
                    try {
                        histoldId = Integer.valueOf(results[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        HttpGetLiteNovelContent.runTask(mLiteNovel.getId(), maxId, histoldId, firstEnter, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelLiteNovelChapter>>() {
            @Override
            public void responseSuccess(List<ModelLiteNovelChapter> result, HttpRequestBaseTask<List<ModelLiteNovelChapter>> task) {
                HttpGetLiteNovelContent request = (HttpGetLiteNovelContent) task;
                hasMore = request.getHasMore();
                // A refreshed ModelLiteNovel replaces the intent copy, and every header and top
                // bar view is redrawn from it.
                if (request.getLiteNovel() != null) {
                    mLiteNovel = request.getLiteNovel();
                    setValuesForViews();
                }
                // The page is appended before the footer check, because checkLoadMoreFooter reads
                // the price of the last chapter.
                mChapters.addAll(result);
                checkLoadMoreFooter();
                mAdapter.notifyDataSetChanged();
                mLiteNovelListView.setEmptyViewEmpty();

                isLiteNovelRequesting = false;

                favorite = request.isFavorite();
                praise = request.isPraise();

                if (request.isFavorite()) {
                    tvFavoriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_favorite_1, 0, 0, 0);
                    tvFavoriteCount1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_favorite_1, 0, 0, 0);
                } else {
                    tvFavoriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_favorite_0, 0, 0, 0);
                    tvFavoriteCount1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_favorite_0, 0, 0, 0);
                }

                if (request.isPraise()) {
                    tvPraiseCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_praise_1, 0, 0, 0);
                    tvPraiseCount1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_praise_1, 0, 0, 0);
                } else {
                    tvPraiseCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_praise, 0, 0, 0);
                    tvPraiseCount1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_praise, 0, 0, 0);
                }

                // Scrolling to the saved chapter waits until the first page is in mChapters;
                // firstEnter is cleared first, so later pages neither resend the history id nor
                // jump.
                if (firstEnter) {
                    firstEnter = false;
                    scrollToHistory();
                }

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object params) {
                // Failure and exception both show the list's retry state and clear the guard so
                // that a later load can run.
                mLiteNovelListView.showRefresh();
                mLiteNovelListView.setEmptyViewRefresh();
                isLiteNovelRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object params) {
                mLiteNovelListView.showRefresh();
                mLiteNovelListView.setEmptyViewRefresh();
                isLiteNovelRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelLiteNovelChapter> result) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the footer on return, since it depends on the account's YVip state, which may
        // have changed while the screen was in the background.
        if (mChapters.size() > 0) {
            checkLoadMoreFooter();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides from a local copy of hasMore: a priced last chapter hides the footer for users
     * without YVip even when the server reports more. For example, hasMore 1 and a last price of 5
     * give 0 for a non-YVip user and the footer is removed, while a YVip user keeps it. A missing
     * user counts as non-YVip.
     */
    private void checkLoadMoreFooter() {
        int hasMore = this.hasMore;
        boolean userIsYVip = false;
        if (AccountManager.getInstance().getUserInfo() != null) {
            userIsYVip = AccountManager.getInstance().getUserInfo().isYVip();
        }
        int lastPrice = 0;
        if (mChapters.size() > 0) {
            lastPrice = mChapters.get(mChapters.size() - 1).getPrice();
        }
        if (hasMore == 1 && lastPrice > 0 && !userIsYVip) {
            hasMore = 0;
        }

        if (hasMore == 1) {
            mLiteNovelListView.addFooterLoadMore();
        } else {
            mLiteNovelListView.removeFooterLoadMore();
        }
    }

    /**
     * Requires a bound account first. Tapping the author's own lite novel opens its praise list
     * with topicId and sns 4 instead of toggling, and taps made during a pending request are
     * ignored.
     */
    private void onPraiseClicked(final ModelLiteNovel liteNovel, TextView view) {
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (AccountManager.getInstance().getUserInfo() != null) {
            if (liteNovel.getUserId() == AccountManager.getInstance().getUserInfo().getId()) {
                Intent intent = new Intent(mActivityFrame, ActivityTopicPraiseList.class);
                intent.putExtra("topicId", liteNovel.getId());
                intent.putExtra("sns", 4);
                startActivity(intent);
                return;
            }
        }
        if (isPraiseRequesting) {
            return;
        }
        // The change is shown before the request: icon, stored mark and count are updated first.
        // On failure or exception the stored mark, the praise flag, the count and the icon go back
        // to their earlier state.
        if (praise) {
            //取消点赞
            praise = false;
            tvPraiseCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_praise, 0, 0, 0);
            tvPraiseCount1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_praise, 0, 0, 0);

            //点赞-1
            PreferencesUtilPraiseLiteNovel.getInstance(MyApp.mInstance).remove(liteNovel.getId() + "");
            // The count is lowered only if it is above 0, and a rollback adds back exactly what
            // was taken: 7 drops to 6 and a failure restores 7, while 0 stays 0 and a failure adds
            // 0.
            final boolean praiseCountLowered = liteNovel.getPraiseCount() > 0;
            if (praiseCountLowered) {
                liteNovel.setPraiseCount(liteNovel.getPraiseCount() - 1);
                // The text is read from mLiteNovel, which is the object both click handlers pass
                // in as liteNovel.
                if (mLiteNovel.getPraiseCount() >= 10000) {
                    tvPraiseCount.setText(String.format("%.1f万", (double) mLiteNovel.getPraiseCount() / 10000d));
                    tvPraiseCount1.setText(String.format("%.1f万", (double) mLiteNovel.getPraiseCount() / 10000d));
                } else {
                    tvPraiseCount.setText("" + mLiteNovel.getPraiseCount());
                    tvPraiseCount1.setText("" + mLiteNovel.getPraiseCount());
                }
            }
            isPraiseRequesting = true;

            HttpCancelPraiseLiteNovel.runTask(liteNovel.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                    praise = false;
                    isPraiseRequesting = false;
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object params) {
                    // Rollback restores the stored mark, the count and the filled icon, then
                    // resets the flags.
                    PreferencesUtilPraiseLiteNovel.getInstance(MyApp.mInstance).putInt(liteNovel.getId() + "", 1);
                    revertPraise(liteNovel, praiseCountLowered ? 1 : 0, R.drawable.wn_icon_praise_1);
                    isPraiseRequesting = false;
                    praise = true;
                }

                @Override
                public void responseException(Exception e, Object params) {
                    PreferencesUtilPraiseLiteNovel.getInstance(MyApp.mInstance).putInt(liteNovel.getId() + "", 1);
                    revertPraise(liteNovel, praiseCountLowered ? 1 : 0, R.drawable.wn_icon_praise_1);
                    isPraiseRequesting = false;
                    praise = true;
                }

                @Override
                public void responseSuccess(String result) {
                }
            });

        } else {
            // Adding a praise stores the mark, adds one and fills the icon before the request;
            // failure removes the mark and subtracts the one again.
            PreferencesUtilPraiseLiteNovel.getInstance(MyApp.mInstance).putInt(liteNovel.getId() + "", 1);

            //点赞+1
            liteNovel.setPraiseCount(liteNovel.getPraiseCount() + 1);
            tvPraiseCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_praise_1, 0, 0, 0);
            tvPraiseCount1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_praise_1, 0, 0, 0);
            if (mLiteNovel.getPraiseCount() >= 10000) {
                tvPraiseCount.setText(String.format("%.1f万", (double) mLiteNovel.getPraiseCount() / 10000d));
                tvPraiseCount1.setText(String.format("%.1f万", (double) mLiteNovel.getPraiseCount() / 10000d));
            } else {
                tvPraiseCount.setText("" + mLiteNovel.getPraiseCount());
                tvPraiseCount1.setText("" + mLiteNovel.getPraiseCount());
            }
            isPraiseRequesting = true;
            praise = true;

            HttpPraiseLiteNovel.runTask(liteNovel.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                    praise = true;
                    isPraiseRequesting = false;
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object params) {
                    PreferencesUtilPraiseLiteNovel.getInstance(MyApp.mInstance).remove(liteNovel.getId() + "");
                    revertPraise(liteNovel, -1, R.drawable.wn_icon_praise);
                    isPraiseRequesting = false;
                    praise = false;
                }

                @Override
                public void responseException(Exception e, Object params) {
                    PreferencesUtilPraiseLiteNovel.getInstance(MyApp.mInstance).remove(liteNovel.getId() + "");
                    revertPraise(liteNovel, -1, R.drawable.wn_icon_praise);
                    isPraiseRequesting = false;
                    praise = false;
                }

                @Override
                public void responseSuccess(String result) {
                }
            });
        }
    }

    /**
     * Same gating as onPraiseClicked, except that the author's own lite novel opens the favorite
     * list.
     */
    private void onFavoriteClicked(final ModelLiteNovel liteNovel, TextView view) {
        if (!BusinessUtil.isBindAccount()) {
            AccountManager.promptLogin(mActivityFrame);
            return;
        }
        if (AccountManager.getInstance().getUserInfo() != null) {
            if (liteNovel.getUserId() == AccountManager.getInstance().getUserInfo().getId()) {
                Intent intent = new Intent(mActivityFrame, ActivityTopicFavoriteList.class);
                intent.putExtra("topicId", liteNovel.getId());
                intent.putExtra("sns", 4);
                startActivity(intent);
                return;
            }
        }
        if (isFavoriteRequesting) {
            return;
        }
        // Same optimistic pattern as praise. The stored mark, the favorite flag, the count and the
        // icon are restored on failure.
        if (favorite) {
            //取消收藏
            favorite = false;
            tvFavoriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_favorite_0, 0, 0, 0);
            tvFavoriteCount1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_favorite_0, 0, 0, 0);

            //收藏-1
            PreferencesUtilFavoriteLiteNovel.getInstance(MyApp.mInstance).remove(liteNovel.getId() + "");
            // Same guarded decrement as for praise, so a count of 0 never goes negative and is not
            // raised on rollback.
            final boolean collectCountLowered = liteNovel.getCollectCount() > 0;
            if (collectCountLowered) {
                liteNovel.setCollectCount(liteNovel.getCollectCount() - 1);
                if (mLiteNovel.getCollectCount() >= 10000) {
                    tvFavoriteCount.setText(String.format("%.1f万", (double) mLiteNovel.getCollectCount() / 10000d));
                    tvFavoriteCount1.setText(String.format("%.1f万", (double) mLiteNovel.getCollectCount() / 10000d));
                } else {
                    tvFavoriteCount.setText("" + mLiteNovel.getCollectCount());
                    tvFavoriteCount1.setText("" + mLiteNovel.getCollectCount());
                }
            }
            isFavoriteRequesting = true;

            HttpCancelFavoriteLiteNovel.runTask(liteNovel.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                    favorite = false;
                    isFavoriteRequesting = false;
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object params) {
                    PreferencesUtilFavoriteLiteNovel.getInstance(MyApp.mInstance).putInt(liteNovel.getId() + "", 1);
                    revertFavorite(liteNovel, collectCountLowered ? 1 : 0, R.drawable.wn_icon_favorite_1);
                    favorite = true;
                    isFavoriteRequesting = false;
                }

                @Override
                public void responseException(Exception e, Object params) {
                    PreferencesUtilFavoriteLiteNovel.getInstance(MyApp.mInstance).putInt(liteNovel.getId() + "", 1);
                    revertFavorite(liteNovel, collectCountLowered ? 1 : 0, R.drawable.wn_icon_favorite_1);
                    favorite = true;
                    isFavoriteRequesting = false;
                }

                @Override
                public void responseSuccess(String result) {
                }
            });

        } else {
            PreferencesUtilFavoriteLiteNovel.getInstance(MyApp.mInstance).putInt(liteNovel.getId() + "", 1);

            //收藏+1
            liteNovel.setCollectCount(liteNovel.getCollectCount() + 1);
            tvFavoriteCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_favorite_1, 0, 0, 0);
            tvFavoriteCount1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wn_icon_favorite_1, 0, 0, 0);
            if (mLiteNovel.getCollectCount() >= 10000) {
                tvFavoriteCount.setText(String.format("%.1f万", (double) mLiteNovel.getCollectCount() / 10000d));
                tvFavoriteCount1.setText(String.format("%.1f万", (double) mLiteNovel.getCollectCount() / 10000d));
            } else {
                tvFavoriteCount.setText("" + mLiteNovel.getCollectCount());
                tvFavoriteCount1.setText("" + mLiteNovel.getCollectCount());
            }
            favorite = true;
            isFavoriteRequesting = true;

            //客户端加入到我的书架
            addToBookShelf();

            // addToBookShelf has already run at this point; the rollback paths below undo only the
            // mark, the count, the icon and the flag, so a shelf entry added here stays.
            HttpFavoriteLiteNovel.runTask(liteNovel.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                    favorite = true;
                    isFavoriteRequesting = false;
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object params) {
                    PreferencesUtilFavoriteLiteNovel.getInstance(MyApp.mInstance).remove(liteNovel.getId() + "");
                    revertFavorite(liteNovel, -1, R.drawable.wn_icon_favorite_0);
                    favorite = false;
                    isFavoriteRequesting = false;
                }

                @Override
                public void responseException(Exception e, Object params) {
                    PreferencesUtilFavoriteLiteNovel.getInstance(MyApp.mInstance).remove(liteNovel.getId() + "");
                    revertFavorite(liteNovel, -1, R.drawable.wn_icon_favorite_0);
                    favorite = false;
                    isFavoriteRequesting = false;
                }

                @Override
                public void responseSuccess(String result) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //记录阅读历史
        int position = mLiteNovelListView.getFirstVisiblePosition() - 1;
        // The position subtracts the header row, so first visible row 3 is chapter index 2. The
        // saved value id,order is what startAllRequest and scrollToHistory parse; when the header
        // is first visible and chapters exist, the entry is removed, so the next visit starts at
        // the top.
        if (position >= 0 && position < mChapters.size() && mLiteNovel != null) {
            ModelLiteNovelChapter chapter = mChapters.get(position);
            String value = "" + chapter.getId() + "," + chapter.getOrder();
            PreferencesUtilLiteNovelHistory.getInstance(mActivityFrame).putString(mLiteNovel.getId() + "", value);
        } else if (mChapters.size() > 0 && mLiteNovel != null) {
            PreferencesUtilLiteNovelHistory.getInstance(mActivityFrame).remove(mLiteNovel.getId() + "");
        }

    }

    private void scrollToHistory() {
        // Skipped when the activity is already finishing by the time the first response arrives.
        if (isFinishing()) {
            return;
        }
        String history = PreferencesUtilLiteNovelHistory.getInstance(mActivityFrame).getString(mLiteNovel.getId() + "");
        if (history.length() == 0) {
            return;
        }
        String[] results = history.split(",");
        // Matches on both id and order. A match at index 0 is not scrolled to, since the list
        // already starts there; other matches select index + 1 to skip the header row and show the
        // top bar, as onScroll does once row 1 or later is first. Parse errors are caught and
        // leave the list in place.
        if (results.length == 2) {
            try {
                int histoldId = Integer.valueOf(results[0]);
                int histoldOrder = Integer.valueOf(results[1]);
                int index = 0;
                for (ModelLiteNovelChapter chapter : mChapters) {
                    if (chapter.getId() == histoldId && histoldOrder == chapter.getOrder()) {
                        if (index > 0) {
                            mLiteNovelListView.setSelection(index + 1);
                            llTopTitle.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The book enters read history only if chapters were loaded and the first visible row once
        // went past 10, so scrolling to row 11 counts and row 10 does not.
        if (mLiteNovel != null && mChapters.size() > 0 && maxVisibleLine > 10) {
            BookReadHistoryDao.getInstance().addReadHistory(mLiteNovel.getBookId(), mLiteNovel.getBookName(), mLiteNovel.getAuthor());
        }
    }

    /**
     * Applies countChange (+1, 0 or -1 from the callers), sets the icon on both views and rewrites
     * both texts with the same 万 rule.
     */
    private void revertPraise(ModelLiteNovel liteNovel, int countChange, int icon) {
        liteNovel.setPraiseCount(liteNovel.getPraiseCount() + countChange);
        tvPraiseCount.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        tvPraiseCount1.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        String text = liteNovel.getPraiseCount() >= 10000 ? String.format("%.1f万", (double) liteNovel.getPraiseCount() / 10000d) : "" + liteNovel.getPraiseCount();
        tvPraiseCount.setText(text);
        tvPraiseCount1.setText(text);
    }

    /**
     * Favorite counterpart of revertPraise, working on the collect count.
     */
    private void revertFavorite(ModelLiteNovel liteNovel, int countChange, int icon) {
        liteNovel.setCollectCount(liteNovel.getCollectCount() + countChange);
        tvFavoriteCount.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        tvFavoriteCount1.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        String text = liteNovel.getCollectCount() >= 10000 ? String.format("%.1f万", (double) liteNovel.getCollectCount() / 10000d) : "" + liteNovel.getCollectCount();
        tvFavoriteCount.setText(text);
        tvFavoriteCount1.setText(text);
    }

    /**
     * Builds a non-local ModelBook from the lite novel's book fields, with the current time as
     * last read, unless BookDao already holds that bookId.
     */
    private void addToBookShelf() {
        if (BookDao.getInstance().isExist(mLiteNovel.getBookId())) {
            return;
        }
        ModelBook book = new ModelBook();
        book.setLocalBook(false);
        book.setBookId(mLiteNovel.getBookId());
        book.setAuthor(mLiteNovel.getAuthor());
        book.setBookName(mLiteNovel.getBookName());
        book.setBookCover(mLiteNovel.getBookCover());
        book.setLastReadTime(System.currentTimeMillis());

        BookDao.getInstance().addBook(book);
    }
}
