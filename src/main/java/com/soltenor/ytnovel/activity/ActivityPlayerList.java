/*
 * Shows a paged list of fans for a user, fetched 20 at a time through HttpGetPlayerList with the
 * "fan" type. pageIndex advances only after a successful page, and the LoadMoreListView footer
 * triggers the next request. A non-null openId switches the title and empty-state text to
 * first-person wording. The right button opens a share dialog, and onResume manages a banner ad in
 * llAd that is hidden for VIP users and refreshed at most once per minute.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterPlayerList;
import com.soltenor.ytnovel.asynctask.HttpGetPlayerList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.jingjia.FlowReaderAdManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlayerList extends ActivityFrame {

    /**
     * initValues reads the literal strings "userId" and "openId", which equal these constants.
     */
    public static final String USER_ID = "userId";
    public static final String OPEN_ID = "openId";

    private LoadMoreListView listView;
    private AdapterPlayerList adapter;

    /**
     * pageIndex starts at 0 as a field default. userId is 0 when the extra is absent.
     */
    private int userId, pageIndex;
    private String openId;
    private List<ModelPlayer> mPlayers;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_player_list);
    }

    @Override
    protected void initValues() {
        userId = getIntent().getIntExtra("userId", 0);
        openId = getIntent().getStringExtra("openId");
        mPlayers = new ArrayList<>();
        adapter = new AdapterPlayerList(mPlayers, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        // Whether an openId was passed decides between the "my fans" and "their fans" wording.
        if (openId != null) {
            tvTitle.setText("我的粉丝");
            listView.getTvEmpty().setText("您还没有粉丝哦");
        } else {
            tvTitle.setText("TA的粉丝");
            listView.getTvEmpty().setText("TA还没有粉丝");
        }

        btnRight.setText("邀 请");
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the loaded count, such as a footer row, are ignored.
                if (position >= mPlayers.size()) return;
                ModelPlayer player = mPlayers.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
                intent.putExtra("player", player);
                startActivity(intent);

            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Each footer load requests the page at the current pageIndex.
                requestPlayers();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = BusinessUtil.getWriteNovelRecommendUrl();
                String s = "今天发现一个非常好用的免费看小说APP,可以看小说,可以写小说,可以发布,可以签约,有超多小说写作教程,下载地址:" + url;

                ModelShareContent content = new ModelShareContent();
                content.setWeiBoContent(s);
                content.setShareShort(true);
                content.setWxLineContent("云吞小说，小说创作发布签约阅读交友一站式服务");
                content.setTitle("云吞小说");
                content.setContent("小说创作发布签约阅读交友一站式服务");
                BusinessUtil.showShareDialog(mActivityFrame, content);

            }
        });

        // Caps the ad container at 115 density-scaled units. For example, at density 2 the cap is
        // 230 px.
        MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 115 * MethodsUtil.getScreenDensity());

    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }
    @Override
    protected void initOver() {
        // Requests the first page once setup is complete.
        requestPlayers();
    }

    private void requestPlayers() {
        listView.setEmptyViewPbLoading();
        HttpGetPlayerList.runTask(pageIndex, 20, userId, openId, "fan", new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPlayer>>() {
            @Override
            public void responseSuccess(List<ModelPlayer> result) {
                listView.setVisibility(View.VISIBLE);
                // A full page of 20 implies more may follow, so the footer is kept. A shorter
                // page, for example 13 items, removes it. If the total is an exact multiple of 20,
                // one extra request returns an empty page, and that page removes the footer.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mPlayers.addAll(result);
                adapter.notifyDataSetChanged();
                // Incremented only on success, so a retry after failure requests the same page
                // again.
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseSuccess(List<ModelPlayer> result, HttpRequestBaseTask<List<ModelPlayer>> task) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // Failure switches the empty view to its refresh state and leaves the loaded items
                // and pageIndex unchanged.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }

    /**
     * Time of the last banner ad shown, in milliseconds. It starts at 0, so the first resume
     * always tries to show an ad.
     */
    private long lastBannerAdTime;

    @Override
    public void onResume() {
        super.onResume();

        // A VIP user gets an emptied, hidden ad container, and the method returns before the
        // timing check.
        if (AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().isVip()) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.removeAllViews();
            llAd.setVisibility(View.GONE);
            return;
        }

        // An ad is reloaded only when more than 60000 ms have passed since the last one was shown.
        // For example, a resume 30 s later keeps the current ad, while one 61 s later replaces it.
        if (System.currentTimeMillis() - lastBannerAdTime > 60000) {
            LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
            llAd.setVisibility(View.VISIBLE);
            llAd.removeAllViews();
            // The timestamp is updated only when doShow returns 1, so an attempt that returns
            // anything else is retried on the next resume.
            if (1 == FlowReaderAdManager.getInstance().doShow(llAd)) {
                lastBannerAdTime = System.currentTimeMillis();
            }

        }
    }


}
