/*
 * Lists the chapters of the novel received in extra NOVEL and returns the one the user taps.
 * initValues loads the chapters from LocalNovelChapterDao into mChapters before the adapter is
 * built on that same list, and setAdapters attaches the adapter to the list view. A tap puts the
 * novel and the chapter into a result intent with RESULT_OK and finishes. When NOVEL is missing
 * the list stays empty and the empty view's hint is shown. Backing out gives the caller
 * RESULT_CANCELED with no data.
 */
package com.soltenor.ytnovel.compcodes;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterNovelChapterList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one chapter of the novel passed in extra NOVEL for a comparison, and hands
 * the novel and the chosen chapter back to the caller under NOVEL and CHAPTER.
 */
public class ActivitySelectChapter extends ActivityFrame {

    public final static String NOVEL = "novel";
    public final static String CHAPTER = "chapter";

    private LoadMoreListView mListView;
    private AdapterNovelChapterList mAdapter;
    private List<ModelNovelChapter> mChapters;
    private ModelNovel mNovel;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_compcode_activity_select_novel);
    }

    @Override
    protected void initValues() {
        // This is null when the caller passed no NOVEL. The chapter list then stays empty, so no
        // tap can reach the result with a null novel.
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        mChapters = new ArrayList<>();
        /*本书的章节，和章节列表界面的顺序一样*/
        if (mNovel != null) {
            mChapters.addAll(LocalNovelChapterDao.getInstance().loadAllChapters(mNovel.getLocalId()));
        }
        // The adapter holds mChapters itself, so the chapters must be added before this line or
        // the adapter must be notified.
        mAdapter = new AdapterNovelChapterList(mChapters, mActivityFrame);
    }

    @Override
    protected void initViews() {
        mListView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择参加比拼的章节");
        // A book with no chapters shows this hint in place of rows, telling the user where to add
        // one.
        mListView.setEmptyViewEmpty();
        mListView.getTvEmpty().setText("这本书还没有章节，请先到写书栏添加章节");
    }

    @Override
    protected void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows outside the chapter range (the list footer) are ignored.
                if (position >= 0 &&
                        position < mChapters.size()) {
                    Intent intent = new Intent();
                    intent.putExtra(NOVEL, mNovel);
                    intent.putExtra(CHAPTER, mChapters.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initOver() {
    }

    @Override
    protected void setAdapters() {
        mListView.setAdapter(mAdapter);
    }
}
