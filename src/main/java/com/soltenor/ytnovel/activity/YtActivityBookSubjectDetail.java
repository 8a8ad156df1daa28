/*
 * Shows one subject's header, a cover image and a description, above a paged list of that
 * subject's books, and opens a book's detail screen when its row is tapped. The subject comes from
 * the starting intent, either as a full object or as an id alone. Pages of 20 books are fetched
 * with mSubjectId, first when setup finishes and then through the list's load-more callback.
 * pageIndex and isRequesting control paging. A response that carries the subject replaces mSubject
 * and redraws the header through setValuesForViews.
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

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.YtAdapterBookList;
import com.soltenor.ytnovel.asynctask.HttpGetNovelSubjectBookList;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelBookSubject;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YtActivityBookSubjectDetail extends ActivityFrame {

    /**
     * Intent extra keys: SUBJECT holds a serializable ModelBookSubject and SUBJECT_ID an int id.
     */
    public static final String SUBJECT = "subject";
    public static final String SUBJECT_ID = "subjectId";

    private ModelBookSubject mSubject;
    private int mSubjectId;
    private List<ModelBook> mBooks;

    private YtAdapterBookList mAdapter;
    private LoadMoreListView listView;
    /**
     * Set while a page request is running and cleared in each response callback; while it is set,
     * startRequest returns at once.
     */
    private boolean isRequesting;
    /**
     * Zero-based page number sent with the next request, advanced only after a successful
     * response.
     */
    private int pageIndex;
    /**
     * Added as the list header, so it takes list position 0 and moves every book row down by one.
     */
    private View header;

    private ImageView ivCover;
    private TextView tvDetail;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_novel_list);
    }

    @Override
    protected void initValues() {
        // The screen is opened either with a full subject or with only its id. With neither extra,
        // mSubjectId is 0.
        mSubject = (ModelBookSubject) getIntent().getSerializableExtra(SUBJECT);

        if (mSubject != null) {
            mSubjectId = mSubject.getId();
        } else {
            mSubjectId = getIntent().getIntExtra(SUBJECT_ID, 0);
        }

        mBooks = new ArrayList<>();

        mAdapter = new YtAdapterBookList(mBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);

        // Inflated without a parent; addHeaderView below attaches it to the list.
        header = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_view_novel_subject_detail_header, null);

        ivCover = (ImageView) header.findViewById(R.id.ivCover);

        tvDetail = (TextView) header.findViewById(R.id.tvDetail);

        listView.addHeaderView(header);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);

        // Without a subject object the title is left alone until a response supplies one.
        if (mSubject != null && mSubject.getTitle() != null) {
            tvTitle.setText(mSubject.getTitle());
        }

        // The cover spans the screen width at a 72:24 ratio, that is one third of the width. A
        // 1080-pixel screen gives 1080 * 24 / 72 = 360; integer division rounds down.
        int w = MethodsUtil.getScreenWidth();
        // The cast needs the cover's parent in the header layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivCover.getLayoutParams();
        lp.width = w;
        lp.height = w * 24 / 72;
        ivCover.setLayoutParams(lp);

        if (mSubject != null) {
            MethodsUtil.setImageViewImage(mSubject.getImageUrl(), ivCover, lp.height);

            tvDetail.setText(mSubject.getDescription());
        }
    }

    @Override
    protected void setListeners() {

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                startRequest();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header, so books sit at positions 1 to mBooks.size() and are
                // read at position - 1. For example, position 1 opens mBooks.get(0). Other
                // positions, such as the header or a footer, are ignored.
                if (position >= 1 && position <= mBooks.size()) {
                    Intent intent = new Intent(mActivityFrame, YtActivityBookDetail.class);
                    intent.putExtra(YtActivityBookDetail.BOOK, (Serializable) mBooks.get(position - 1));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        startRequest();
    }

    private void startRequest() {
        if (isRequesting) {
            return ;
        }

        isRequesting = true;

        listView.setEmptyViewPbLoading();

        // mSubjectId is sent as it is, including 0 when the intent carried neither extra.
        HttpGetNovelSubjectBookList.runTask(pageIndex, 20, mSubjectId, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> o) {

            }

            @Override
            public void responseSuccess(List<ModelBook> modelBooks, HttpRequestBaseTask<List<ModelBook>> task) {

                // A full page of 20 keeps the load-more footer; a shorter page removes it and ends
                // paging.
                if (modelBooks.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }

                // The cast assumes the task passed back is the HttpGetNovelSubjectBookList started
                // above, which exposes the subject returned with the page.
                HttpGetNovelSubjectBookList request = (HttpGetNovelSubjectBookList)task;

                // The response can carry the subject itself. It replaces mSubject and refills the
                // title, cover and description, which fills the header when only an id was passed.
                if (request.getSubject() != null) {
                    mSubject = request.getSubject();
                    // This also sets the cover's size again and reloads its image on every
                    // response that carries a subject.
                    setValuesForViews();
                }

                mBooks.addAll(modelBooks);

                mAdapter.notifyDataSetChanged();

                // For example, a first page of 20 moves pageIndex from 0 to 1.
                pageIndex ++;

                listView.setEmptyViewEmpty();

                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object requestTag) {
                // Failure keeps the loaded books and pageIndex, so a refresh asks for the same
                // page again.
                listView.setEmptyViewRefresh();
                listView.showRefresh();

                isRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object requestTag) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();

                isRequesting = false;
            }
        });
    }
}
