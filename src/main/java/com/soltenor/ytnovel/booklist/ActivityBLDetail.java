/*
 * Detail screen for one ModelBL passed in the intent. A header view shows its name, brief and
 * creator line, and the list below pages through its books via HttpGetBLBookList. pageIndex counts
 * successful pages and advances only on success, so a failed load retries the same page. Tapping a
 * book opens YtActivityBookDetail, and tapping the creator line asks
 * BusinessUtil.requestPlayerInfo for that user.
 */
package com.soltenor.ytnovel.booklist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One book list ("bl"): its name, introduction and creator above its books, 20 per request. A
 * book opens its detail page; the creator's name opens the creator.
 */
public class ActivityBLDetail extends ActivityFrame {

    /**
     * Intent extra key for the ModelBL; ActivityBL puts it under the same literal "bl".
     */
    public static final String BL = "bl";

    private ModelBL mBL;
    private LoadMoreListView listView;
    private List<ModelBook> mBooks;
    private YtAdapterBookList adapter;
    private int pageIndex;
    private TextView tvName, tvBrief, tvUserName;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_common_list);
    }

    @Override
    protected void initValues() {
        // Read without a null check here and in every later use, so callers must pass a ModelBL
        // under BL.
        mBL = (ModelBL) getIntent().getSerializableExtra(BL);
        mBooks = new ArrayList<>();
        adapter = new YtAdapterBookList(mBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        // Inflated without a parent and added as the first row, which shifts every book position
        // down by one.
        View header = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_bl_detail_header, null);
        tvName = (TextView) header.findViewById(R.id.tvName);
        tvBrief = (TextView) header.findViewById(R.id.tvBrief);
        tvUserName = (TextView) header.findViewById(R.id.tvUserName);
        // On older Android releases ListView accepts headers only before setAdapter, so this must
        // stay ahead of setAdapters.
        listView.addHeaderView(header);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("书单详情");
        tvName.setText(mBL.getName());
        tvBrief.setText(mBL.getBrief());
        // For a list by user A holding 12 books this reads "创建者: A   共12本"; the count is the
        // list's own figure, not mBooks.size().
        tvUserName.setText("创建者: " + mBL.getUserName() + "   共" + mBL.getBookCount() + "本");
        listView.getTvEmpty().setText("书单里还没有书");
    }

    @Override
    protected void setListeners() {
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestPlayerInfo(mActivityFrame, mBL.getUserId());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes position 0.
                int index = position - 1;
                // For example, position 3 is mBooks[2]; negative indexes (the header) and ones
                // past the list (a footer row) are ignored.
                if (index < 0 || index >= mBooks.size()) return;
                Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                intent.putExtra(YtActivityBookDetail.BOOK, mBooks.get(index));
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                requestBooks();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestBooks();
    }

    private void requestBooks() {
        listView.setEmptyViewPbLoading();
        // Asks for page pageIndex of this list's books, 20 per page.
        HttpGetBLBookList.runTask(mBL.getId(), pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> result) {
            }

            @Override
            public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
                // 20 results keep the load-more footer and fewer remove it; for example, if 7
                // books arrive on the last page, the footer goes.
                if (result.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mBooks.addAll(result);
                adapter.notifyDataSetChanged();
                // Advances only here, so a failed request is repeated with the same page number.
                pageIndex++;
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object tag) {
                // Books already shown stay; only the empty view and refresh prompt change.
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
}
