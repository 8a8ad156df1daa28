/*
 * Lists the VIP benefits taken from GlobalManager. When GdtUtil.isPardon() is true, any benefit
 * whose text contains "广告" is dropped. Tapping a benefit whose text contains "会员折扣专区" opens
 * ActivityRecommendNovelList for channel "67" under that name. Other benefits do nothing on tap.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterVipRights;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.GdtUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityVipRights extends ActivityFrame {
    private ListView mListView;
    private List<String> mRights;
    private AdapterVipRights mAdapter;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_vip_rights);
    }

    @Override
    protected void initValues() {
        mRights=  new ArrayList<>();
        // A substring match decides the filtering, so every entry mentioning "广告" anywhere in its
        // text is skipped.
        if(GdtUtil.isPardon()){
            List<String> rights = GlobalManager.getInstance().getVipRights();
            for(String right:rights){
                if(right.contains("广告")){
                    continue;
                }
                mRights.add(right);
            }
        }else{
            mRights.addAll(GlobalManager.getInstance().getVipRights());
        }
        // The adapter shares mRights, so a list position in onItemClick indexes the filtered list
        // directly.
        mAdapter=  new AdapterVipRights(mRights,ActivityVipRights.this);
    }

    @Override
    protected void initViews() {
        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("VIP会员特权");
    }

    @Override
    protected void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String right = mRights.get(position);
                // The match is a substring match, so any benefit text containing this phrase opens
                // the discount channel.
                if(right.contains("会员折扣专区")){
                    Intent intent = new Intent(mActivityFrame,ActivityRecommendNovelList.class);
                    intent.putExtra("channelId", "67");
                    intent.putExtra("channelName", "会员折扣专区");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {

    }
}
