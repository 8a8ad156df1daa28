/*
 * Lets the user pick one locally stored novel and returns it to the calling screen as an activity
 * result. initValues fills mNovels from LocalNovelDao and wraps that list in the adapter,
 * setAdapters attaches the adapter, and a row tap sends back the chosen novel.
 */
package com.soltenor.ytnovel.compcodes;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterNovelList;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.model.ModelNovel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivitySelectNovel extends ActivityFrame {

    /**
     * Extra key under which the chosen novel is returned; the caller must read the result with
     * this same key.
     */
    public final static String NOVEL = "novel";

    private LoadMoreListView mListView;
    private AdapterNovelList mAdapter;
    private List<ModelNovel> mNovels;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_compcode_activity_select_novel);
    }

    @Override
    protected void initValues() {
        mNovels = new ArrayList<>();

        /*本地小说*/
        mNovels.addAll(LocalNovelDao.getInstance().loadAllNovels());

        mAdapter = new AdapterNovelList(mNovels, mActivityFrame);
    }

    @Override
    protected void initViews() {
        mListView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择参加比拼的小说");

        // With no local novels, the empty view tells the user to go back and create one in the
        // writing section first.
        mListView.setEmptyViewEmpty();
        mListView.getTvEmpty().setText("请返回主界面，先到写书栏创建小说");
    }

    @Override
    protected void setListeners() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at positions outside mNovels are ignored, so nothing is returned and the
                // screen stays open.
                if (position >= 0 &&
                        position < mNovels.size()) {

                    Intent intent = new Intent();
                    // The novel is cast to Serializable so it can travel in the Intent, then
                    // RESULT_OK and finish hand it back.
                    intent.putExtra(NOVEL, (Serializable) mNovels.get(position));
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
