/*
 * Shows each check-in record as one multi-line text row, using a generic list-item layout with its
 * arrow icon hidden.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelCheckInHistory;

import java.util.List;

public class AdapterCheckInHistory extends AdapterBaseList<ModelCheckInHistory> {
    public AdapterCheckInHistory(List<ModelCheckInHistory> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // The layout's arrow icon is hidden once per inflated view, because these rows open
        // nothing.
        view.findViewById(R.id.ivNextTag).setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelCheckInHistory data = mItems.get(position);
        // Builds four labelled lines joined by newlines: check-in time, consecutive days, coins
        // received, and the account's coin total after receiving them.
        viewHolder.tvTitle.setText("签到时间: " + data.getCheckTime() + "\n"
                + "连续签到天数: " + data.getDays() + "\n"
                + "领取阅币数量: " + data.getCoin() + "\n"
                + "领取后帐户总阅币: " + data.getAccountCoinStr());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }
}
