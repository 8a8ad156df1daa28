/*
 * Shows a list of topic categories and returns the one tapped to the caller. initValues copies the
 * globally held topic types, appends a fixed vote category, and wraps the list in the adapter that
 * setAdapters attaches. The click listener reads the same list by position and hands the chosen
 * entry back through setResult before finishing.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSelectTopicType;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelTopicType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择动态的分类页面
 */
public class ActivitySelectTopicType extends ActivityFrame {

    private List<ModelTopicType> mCates;
    private AdapterSelectTopicType bookCateListAdapter;
    private LoadMoreListView listViewCate;

    /**
     * Extra key under which the chosen ModelTopicType is returned in the result Intent.
     */
    public static final String TYPE = "type";


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_select_novel_type);
    }

    @Override
    protected void initViews() {
        listViewCate = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("选择动态分类");
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {

        listViewCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps past the end of mCates are ignored: with four global types plus the vote
                // entry (five entries), position 5 returns without setting a result.
                if (position >= mCates.size()) {
                    return;
                }
                ModelTopicType cate = mCates.get(position);
                Intent intent = new Intent();
                // putExtra needs ModelTopicType to be Serializable or Parcelable so the caller can
                // read it back under TYPE.
                intent.putExtra(TYPE, cate);
                setResult(RESULT_OK, intent);
                ActivitySelectTopicType.this.finish();
            }

        });
    }

    @Override
    protected void setAdapters() {

        listViewCate.setAdapter(bookCateListAdapter);
    }

    @Override
    protected void initValues() {

        mCates = new ArrayList<>();
        mCates.addAll(GlobalManager.getInstance().getTopicTypes());

        //将投票字段作为一个分类添加进去
        ModelTopicType type = new ModelTopicType();
        type.setId(9);
        type.setName("投票");
        type.setWordCount(200);
        type.setWriteDes("投票的简单介绍");
        mCates.add(type);


        // setAdapters attaches this instance, so initValues must have run first or a null adapter
        // is set.
        bookCateListAdapter = new AdapterSelectTopicType(mCates, mActivityFrame);
    }

    @Override
    protected void initOver() {

    }

}
