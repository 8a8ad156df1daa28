/*
 * Shows two paged fan rankings for one book in a ViewPager: page 0 lists buyers and page 1 lists
 * rewarders. Each list has its own backing list, adapter, next-page counter and in-flight flag.
 * initOver loads the first buyer page. The reward list loads the first time its page is selected
 * while still empty, and each list fetches further pages from its load-more footer. Both requests
 * call HttpGetNovelFanPop with a page size of 20, a type argument (0 for buyers, 1 for rewards)
 * and the book id, keep entries with a positive player id, then advance their page counter. A
 * half-width indicator bar follows the pager scroll, and tab text colours follow curPage.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookFanPop;
import com.soltenor.ytnovel.adapter.YtAdapterBookFanPopBuy;
import com.soltenor.ytnovel.asynctask.HttpGetNovelFanPop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelNovelFanPop;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 签约作家详细信息打赏粉丝榜
 */

public class YtActivityBookFanPopSign extends ActivityFrame {

    /**
     * Intent extra keys. BOOK carries a serializable ModelBook whose id feeds both requests;
     * BOOK_USER_ID is an int, defaulting to 0, that is handed only to the buyer adapter.
     */
    public static final String BOOK_USER_ID = "bookUserId";
    public static final String BOOK = "book";
    private List<View> views;
    private ViewPager vpPager;
    private ImageView ivIndicator;
    private ViewPagerUtil viewPagerUtil;
    private TextView tvBuy,tvReward;
    private LoadMoreListView listViewBuy,listViewReward;

    private ModelBook mBook;
    private int mBookUserId;
    /**
     * curPage is the selected pager index (0 buyers, 1 rewards). Each pageIndex is the next page
     * to fetch: it starts at 0 and is incremented only after a successful response.
     */
    private int curPage,pageIndexBuy,pageIndexReward;
    private List<ModelNovelFanPop>mItemsBuy,mItemsReward;
    private YtAdapterBookFanPopBuy adapterBuy;
    private YtAdapterBookFanPop adapterReward;
    /**
     * In-flight guards that stop a load-more callback and a page selection from starting a second
     * request for the same list. Each is cleared on success, failure or exception, except when the
     * activity is already finishing.
     */
    private boolean isBuyRequesting;
    private boolean isRewardRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_book_fan_sign);
    }

    @Override
    protected void initValues() {
        // views must exist before initViews adds the two inflated pages to it.
        views = new ArrayList<>();
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
        mBookUserId=getIntent().getIntExtra(BOOK_USER_ID,0);
        mItemsBuy = new ArrayList<>();
        // The adapters hold the same list instances that the request callbacks append to, so
        // notifyDataSetChanged is enough to show new rows.
        adapterBuy = new YtAdapterBookFanPopBuy(mItemsBuy,mActivityFrame);
        adapterBuy.setBookUserId(mBookUserId);
        mItemsReward = new ArrayList<>();
        adapterReward=new YtAdapterBookFanPop(mItemsReward,mActivityFrame);
    }

    @Override
    protected void initViews() {
        tvBuy = (TextView) findViewById(R.id.tvBuy);
        tvReward = (TextView) findViewById(R.id.tvReward);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
        ivIndicator = (ImageView) findViewById(R.id.ivIndicator);

        // Both pages inflate the same layout. Each list is looked up inside its own page view, so
        // the shared R.id.listView id does not clash.
        View viewBuy = LayoutInflater.from(this).inflate(R.layout.yt_page_book_fan_pop, null);
        views.add(viewBuy);
        listViewBuy= (LoadMoreListView) viewBuy.findViewById(R.id.listView);

        View viewReward = LayoutInflater.from(this).inflate(R.layout.yt_page_book_fan_pop, null);
        views.add(viewReward);
        listViewReward= (LoadMoreListView) viewReward.findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("粉丝贡献榜");
        setTextColor();
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) ivIndicator.getLayoutParams();
        // The indicator spans one tab, half the screen width, matching the two pages.
        params.width=MethodsUtil.getScreenWidth()/2;
        ivIndicator.setLayoutParams(params);
        ivIndicator.setBackgroundColor(BusinessUtil.getSelectedColor());
    }

    @Override
    protected void setListeners() {
        //viewpager的相关事件监听
        viewPagerUtil=new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The bar moves half as far as the pages because it is half as wide. For example,
                // with a 1080px screen at position 0 and a 540px offset it sits at 0 + 270 = 270;
                // at position 1 with offset 0 it sits at 540, the right half.
                int indic=MethodsUtil.getScreenWidth(mActivityFrame)*position/2+positionOffsetPixels/2;
                ivIndicator.setX(indic);
            }

            @Override
            public void onPageSelected(int position) {
                curPage = position;
                setTextColor();
                // A tab loads only while its list is empty, starting again from page 0. Returning
                // to a tab that already has rows does not refetch it.
                if(position==0){
                    if (mItemsBuy.size() == 0) {
                        pageIndexBuy = 0;
                        requestBuyPlayers();
                    }
                }else if(position==1){
                    if (mItemsReward.size() == 0) {
                        pageIndexReward = 0;
                        requestRewardPlayers();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(0);
            }
        });
        tvReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vpPager.setCurrentItem(1);
            }
        });

        //购买记录列表的item点击事件
        listViewBuy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position can fall past the data, for example on a footer row, so
                // those taps are ignored.
                if (i >= mItemsBuy.size() || i < 0) {
                    return;
                }
                ModelPlayer player = mItemsBuy.get(i).getPlayer();
                Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
                intent.putExtra("player", player);
                startActivity(intent);
            }
        });

        //购买记录列表加载更多监听
        listViewBuy.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void doLoadData() {
                // Uses the current pageIndexBuy, which already points at the page after the last
                // one loaded.
                requestBuyPlayers();
            }
        });

        //打赏记录的item点击事件
        listViewReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= mItemsReward.size() || i < 0) {
                    return;
                }
                ModelPlayer player = mItemsReward.get(i).getPlayer();
                Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
                intent.putExtra("player", player);
                startActivity(intent);
            }
        });

        //打赏记录列表加载更多监听
        listViewReward.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void doLoadData() {
                requestRewardPlayers();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewBuy.setAdapter(adapterBuy);
        listViewReward.setAdapter(adapterReward);
    }

    @Override
    protected void initOver() {

        // Only the buyer list loads at start because page 0 is shown first. The reward list waits
        // for onPageSelected(1).
        requestBuyPlayers();
    }

    //请求购买记录
    private void requestBuyPlayers() {
        if (isBuyRequesting) {
            return;
        }
        isBuyRequesting = true;
        // Puts the list's empty view into its loading state until a callback replaces it.
        listViewBuy.setEmptyViewPbLoading();
        // Arguments are page index, page size 20, type 0 and book id. Only the two-argument
        // responseSuccess handles the result; the one-argument overload does nothing.
        HttpGetNovelFanPop.runTask(pageIndexBuy,20,0,mBook.getBookId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelNovelFanPop>>() { @Override
            public void responseSuccess(List<ModelNovelFanPop> object) { }

            @Override
            public void responseSuccess(List<ModelNovelFanPop> object, HttpRequestBaseTask<List<ModelNovelFanPop>> response) {
                // The response can arrive after the activity has begun finishing, so views are
                // left untouched.
                if(isFinishing()){
                    return;
                }

                // The size is checked before filtering. A full page of 20 shows the load-more
                // footer, while a short page such as 7 removes it and stops further paging.
                if (object.size() >= 20) {
                    listViewBuy.addFooterLoadMore();
                } else {
                    listViewBuy.removeFooterLoadMore();
                }
                for(ModelNovelFanPop fanPop:object){
                    // Entries whose player id is 0 or negative are not added, though they still
                    // count toward the full-page check above.
                    if (fanPop.getPlayer().getId() > 0) {
                        mItemsBuy.add(fanPop);
                    }
                }
                adapterBuy.notifyDataSetChanged();
                // Advances even if every entry was filtered out, so the next request asks for the
                // following page.
                pageIndexBuy++;
                listViewBuy.setEmptyViewEmpty();
                isBuyRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object userTag) {
                if(isFinishing()){
                    return;
                }
                // On failure the empty view offers a refresh. The page index is left unchanged, so
                // a retry asks for the same page, and clearing the flag lets that retry through.
                listViewBuy.setEmptyViewRefresh();
                listViewBuy.showRefresh();
                isBuyRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object userTag) {
                if(isFinishing()){
                    return;
                }
                listViewBuy.setEmptyViewRefresh();
                listViewBuy.showRefresh();
                isBuyRequesting = false;
            }
        });
    }

        //请求打赏记录
    private void requestRewardPlayers() {
        if (isRewardRequesting) {
            return;
        }
        isRewardRequesting = true;
        listViewReward.setEmptyViewPbLoading();
        // Same flow as the buyer request but with type 1, writing to the reward list, adapter and
        // counter.
        HttpGetNovelFanPop.runTask(pageIndexReward,20,1,mBook.getBookId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelNovelFanPop>>() { @Override
        public void responseSuccess(List<ModelNovelFanPop> object) { }

            @Override
            public void responseSuccess(List<ModelNovelFanPop> object, HttpRequestBaseTask<List<ModelNovelFanPop>> response) {
                if(isFinishing()){
                    return;
                }

                // A full page of 20 keeps the load-more footer; fewer removes it.
                if (object.size() >= 20) {
                    listViewReward.addFooterLoadMore();
                } else {
                    listViewReward.removeFooterLoadMore();
                }
                for(ModelNovelFanPop fanPop:object){
                    if (fanPop.getPlayer().getId() > 0) {
                        mItemsReward.add(fanPop);
                    }
                }
                adapterReward.notifyDataSetChanged();
                // Advances only on success, so a failed page is requested again.
                pageIndexReward++;
                listViewReward.setEmptyViewEmpty();
                isRewardRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object userTag) {
                if(isFinishing()){
                    return;
                }
                // Failure leaves the existing rows and page index as they are and offers a
                // refresh.
                listViewReward.setEmptyViewRefresh();
                listViewReward.showRefresh();
                isRewardRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object userTag) {
                if(isFinishing()){
                    return;
                }
                listViewReward.setEmptyViewRefresh();
                listViewReward.showRefresh();
                isRewardRequesting = false;
            }
        });
    }

    /**
     * Highlights the tab matching curPage and greys the other. Values other than 0 or 1 leave both
     * colours unchanged.
     */
    private void setTextColor(){
        if(curPage==0){
            tvBuy.setTextColor(BusinessUtil.getSelectedColor());
            tvReward.setTextColor(getResources().getColor(R.color.un_selected_color));
        }else if(curPage==1){
            tvBuy.setTextColor(getResources().getColor(R.color.un_selected_color));
            tvReward.setTextColor(BusinessUtil.getSelectedColor());
        }
    }
}
