/*
 * Lists the chapters deleted from one cloud novel, fetched page by page. The novel comes in
 * through the Intent under NOVEL. initOver requests the first page, and each later page is
 * requested when the list calls doLoadData. mPageIndex advances only after a successful response,
 * so a failed request asks for the same page again. Tapping a chapter opens ActivityRecycleDetail
 * with that chapter under the key "chapter".
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterServerNovelChapterList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelDelChapterList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.model.ModelServerNovelChapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecycleBinServerChapter extends ActivityFrame{

    /**
     * Source of the id sent with every request; it must be present in the Intent, because
     * requestChapters calls getId on it.
     */
    private ModelServerNovel novel;
    /**
     * Holds all pages received so far; the adapter is built over it.
     */
    private List<ModelServerNovelChapter> chapters;
    private AdapterServerNovelChapterList adapter;
    private LoadMoreListView listView;
    private Button btnDraft;

    /**
     * Next page number to request. It starts at the int default 0 and rises by one after each
     * successful page.
     */
    private int mPageIndex;


    /**
     * Intent extra key shared with ActivityRecycleBinServerNovel, which puts the selected novel
     * under it.
     */
    public static final String NOVEL = "novel";

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_server_novel_chapter_list);
    }

    @Override
    protected void initValues() {
        // The novel is read back as a Serializable extra, matching how the caller stores it.
        novel = (ModelServerNovel) getIntent().getSerializableExtra(NOVEL);
        chapters = new ArrayList<>();
        adapter = new AdapterServerNovelChapterList(chapters, mActivityFrame);
    }

    @Override
    protected void initViews() {
        btnDraft = (Button) findViewById(R.id.btnDraft);
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("已删除的章节");
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
        btnDraft.setVisibility(View.GONE);
        listView.setEmptyViewEmpty();
        listView.getTvEmpty().setText("本书没有已删除的章节");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps on rows past the loaded chapters, such as the load-more footer, are
                // ignored.
                if (position >= chapters.size()) {
                    return;
                }
                Intent intent = new Intent(mActivityFrame,
                        ActivityRecycleDetail.class);
                intent.putExtra("chapter", chapters.get(position));
                startActivity(intent);
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Requests the page at the current mPageIndex, which the previous success has
                // already advanced.
                requestChapters();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestChapters();
    }

    private void requestChapters()
    {
        // Shows the loading state in the empty view while the request runs.
        listView.setEmptyViewPbLoading();
        // Asks for 20 chapters per page; the same 20 is the threshold used in responseSuccess
        // below.
        HttpGetNovelDelChapterList.runTask(novel.getId(), mPageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelServerNovelChapter>>()
        {

            @Override
            public void responseSuccess(List<ModelServerNovelChapter> object)
            {
                listView.setVisibility(View.VISIBLE);
                // A full page of 20 means more may follow, so the footer stays. A shorter page,
                // for example 7, is taken as the last one and the footer is removed.
                if (object.size() >=20)
                {
                    listView.addFooterLoadMore();
                }
                else
                {
                    listView.removeFooterLoadMore();
                }
                // New pages are appended, never replacing earlier ones, so the list grows as the
                // user scrolls.
                chapters.addAll(object);
                adapter.notifyDataSetChanged();
                mPageIndex++;
                // Returns the empty view to its empty state, which shows the "no deleted chapters"
                // text when nothing was loaded.
                listView.setEmptyViewEmpty();
            }

            // This request's data is handled in the one-argument responseSuccess; this overload is
            // left empty.
            @Override
            public void responseSuccess(List<ModelServerNovelChapter> object, HttpRequestBaseTask<List<ModelServerNovelChapter>> request)
            {

            }

            @Override
            public void responseFailed(ModelHttpFailed reason, Object request)
            {
                // On failure or exception the refresh control appears and mPageIndex is unchanged,
                // so a retry asks for the same page.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception e, Object request)
            {
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }
        });
    }
}
