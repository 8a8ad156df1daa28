/*
 * Shows a book's fan ranking as an appending list that loads 20 entries per request, and opens a
 * player's home page when a row is tapped. initOver loads the first page, and the load-more footer
 * calls the same requestPlayers. requestPlayers is guarded by isRequesting and increments
 * pageIndex after each success. Entries whose player id is not positive are dropped before they
 * reach the list the adapter shares. Nothing in this screen clears mItems, so rows are only ever
 * added.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookFanPop;
import com.soltenor.ytnovel.asynctask.HttpGetNovelFanPop;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelNovelFanPop;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍 -- 粉丝人气榜
 */

public class YtActivityBookFanPop extends ActivityFrame
{
    // 书籍
    public static final String BOOK = "book";


    // 书籍
    private ModelBook mBook;

    //**************************** 列表 ****************************
    // 列表
    private LoadMoreListView listView;
    // 列表UI所需数据
    private List<ModelNovelFanPop> mItems;
    // 列表适配器
    private YtAdapterBookFanPop adapter;

    //**************************** 列表数据 ****************************
    // 列表页码
    private int pageIndex;
    // 正在请求列表
    private boolean isRequesting;

    @Override
    protected void setMyContentView()
    {
        setContentView(R.layout.yt_activity_player_list);
    }

    @Override
    protected void initValues()
    {
        // 书籍
        mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);

        // 数据初始化
        mItems = new ArrayList<>();
        // The adapter keeps mItems itself, which is why the request callback adds to it in place
        // and then notifies.
        adapter = new YtAdapterBookFanPop(mItems,mActivityFrame);
    }

    @Override
    protected void initViews()
    {
        // 列表
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews()
    {
        tvTitle.setText("粉丝打赏榜");
    }

    @Override
    protected void setListeners()
    {
        // 列表监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions past the data, such as the load-more footer, are ignored.
                if(position >=  mItems.size())
                {
                    return;
                }
                
                // 获取作家
                ModelPlayer player = mItems.get(position).getPlayer();
                
                // 去作家主页
                Intent intent = new Intent(mActivityFrame, ActivityPlayerHomePage.class);
                // The tapped entry's player is handed to ActivityPlayerHomePage under the "player"
                // key.
                intent.putExtra("player", player);
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
        {
            @Override
            public void doLoadData()
            {
                // The next page is appended, using the pageIndex advanced by the last success.
                requestPlayers();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    @Override
    protected void setAdapters()
    {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver()
    {
        // 请求数据
        requestPlayers();
    }

    // 请求作家
    private void requestPlayers()
    {
        // Drops a second load while one is in flight; each callback that runs clears the flag.
        if(isRequesting)
        {
            return;
        }

        isRequesting = true;
        // A loading indicator fills the empty view until the response arrives.
        listView.setEmptyViewPbLoading();
        
        // 请求粉丝榜
        HttpGetNovelFanPop.runTask(pageIndex,20,1,mBook.getBookId(),new HttpRequestBaseTask.OnHttpRequestListener<List<ModelNovelFanPop>>()
        {
            @Override
            public void responseSuccess(List<ModelNovelFanPop> data, HttpRequestBaseTask<List<ModelNovelFanPop>> task)
            {
                // Responses that arrive after the activity starts finishing are ignored.
                if(isFinishing())
                {
                    return;
                }
                
                // 添加加载更多
                if(data.size() >= 20)
                {
                    // The threshold counts raw rows before filtering. For example, 20 returned
                    // with 2 invalid players adds 18 rows but still keeps the footer.
                    listView.addFooterLoadMore();
                }
                else
                {
                    listView.removeFooterLoadMore();
                }

                // 添加数据（跳过无效玩家）
                for (ModelNovelFanPop item : data) {
                    // Entries with a player id of 0 or below are skipped; getPlayer() must not be
                    // null here.
                    if (item.getPlayer().getId() > 0)
                        mItems.add(item);
                }

                adapter.notifyDataSetChanged();

                // 列表
                pageIndex++;
                listView.setEmptyViewEmpty();
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed response, Object objTag)
            {
                if(isFinishing())
                {
                    return;
                }
                
                // pageIndex is unchanged on failure, so a retry asks for the same page.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }

            @Override
            public void responseException(Exception exception, Object objTag)
            {
                if(isFinishing())
                {
                    return;
                }
                
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelNovelFanPop> data)
            {
            }
        });
    }
}
