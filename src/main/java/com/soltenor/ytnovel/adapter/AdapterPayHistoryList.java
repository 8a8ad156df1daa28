/*
 * Binds pay-history records to list rows: initViews finds the title and time views in the row
 * layout, and setValuesForViews writes the record's info text and its time formatted through
 * MethodsUtil. Both methods work on the inherited holder cast to MyViewHolder.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelPayHistory;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPayHistoryList extends AdapterBaseList<ModelPayHistory> {

    public AdapterPayHistoryList(List<ModelPayHistory> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        holder1.tvTitle = view.findViewById(R.id.tvTitle);
        holder1.tvTime = view.findViewById(R.id.tvTime);
    }

    @Override
    protected void setValuesForViews(View positionView, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        holder1.tvTitle.setText(mItems.get(position).getInfo());
        // The record is fetched from mItems by position for each field, so position must be a
        // valid index into that list.
        holder1.tvTime.setText(MethodsUtil.formatTimeToString(mItems.get(position).getTime()));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_write_novel_item_pay_history_list;
    }

    class MyViewHolder extends ViewHolder {
        // Hold Views
        TextView tvTitle;
        TextView tvTime;
    }
}
