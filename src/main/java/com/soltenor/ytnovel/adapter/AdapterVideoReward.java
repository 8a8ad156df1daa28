/*
 * Lists video reward claims. Each record's claim time, coins received and resulting account
 * balance are packed into one three-line text in a shared list-item layout.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelVideoRewardHistory;

import java.util.List;

public class AdapterVideoReward extends AdapterBaseList<ModelVideoRewardHistory> {
    public AdapterVideoReward(List<ModelVideoRewardHistory> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelVideoRewardHistory>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        ((MyViewHolder) holder).tvTitle = view.findViewById(R.id.tvTitle);
        // The shared layout carries a next-arrow image. It is hidden once, when the row's views
        // are found, so every row of this adapter shows without it.
        view.findViewById(R.id.ivNextTag).setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelVideoRewardHistory model = mItems.get(position);
        // The three values are joined with "\n" into one string, so they share one TextView and
        // its styling.
        StringBuilder sb = new StringBuilder();
        sb.append("领取时间: ").append(model.getRewardTime());
        sb.append("\n领取阅币数量: ").append(model.getCoin());
        sb.append("\n领取后帐户总阅币: ").append(model.getAccountCoinStr());

        myViewHolder.tvTitle.setText(sb.toString());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }

    public class MyViewHolder extends AdapterBaseList<ModelVideoRewardHistory>.ViewHolder {
        public TextView tvTitle;
    }
}
