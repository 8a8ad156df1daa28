/*
 * Lets the user pick one of a fixed list of circle topic types and returns the pick to the calling
 * screen. initValues builds the in-memory list and its adapter, setAdapters binds that adapter to
 * the list view, and an item click sends the matching entry back as an activity result and closes
 * the screen.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterSelectTopicType;
import com.soltenor.ytnovel.control.LoadMoreListView;
import com.soltenor.ytnovel.model.ModelTopicType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择动态分类 for circle topics. A circle has two types: "其它" (id 1, the publish screen's
 * default) and "投票" (id 9). The chosen ModelTopicType goes back as "type".
 */
public class ActivityCircleSelectTopicType extends ActivityFrame {

    /**
     * Intent extra key under which the caller reads the picked ModelTopicType from the result.
     */
    public static final String TYPE = "type";

    /**
     * Backing list shared by the adapter and the click handler, so a click position indexes
     * straight into it.
     */
    private List<ModelTopicType> mCates;
    private AdapterSelectTopicType adapter;
    private LoadMoreListView listViewCate;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_select_novel_type);
    }

    @Override
    protected void initValues() {
        mCates = new ArrayList<>();
        // Same values as the default type of ActivityCirclePublishTopic.
        ModelTopicType other = new ModelTopicType();
        other.setId(1);
        other.setName("其它");
        other.setReadDes("");
        other.setWriteDes("禁止发布涉黄、骂人、撕逼、反动等违规内容");
        // Per-type word limit: 2500 here versus 200 for the vote type.
        other.setWordCount(2500);
        mCates.add(other);
        ModelTopicType vote = new ModelTopicType();
        vote.setId(9);
        vote.setName("投票");
        vote.setWordCount(200);
        vote.setWriteDes("投票的简单介绍");
        mCates.add(vote);
        // setAdapters binds this adapter, so initValues must run before it.
        adapter = new AdapterSelectTopicType(mCates, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listViewCate = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择动态分类");
        btnRight.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        listViewCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end, such as 2 with two entries, are ignored so get() cannot
                // throw; then nothing is returned and the screen stays open.
                if (position >= mCates.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(TYPE, mCates.get(position));
                // This is the only place the screen sets a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewCate.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
    }
}
