/*
 * Shows a plain list of strings, one per row in a single title TextView, which is used for the
 * auction date choices. It reuses the yt_item_guangchang_list row layout, so that layout must keep
 * a tvTitle view.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

public class AdapterApplyPopRecommendDate extends AdapterBaseList<String> {

    public AdapterApplyPopRecommendDate(List<String> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View baseView) {
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvTitle = (TextView) baseView.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View baseView, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        // The string is shown as given. A null entry leaves the TextView empty.
        viewHolder.tvTitle.setText(mItems.get(position));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }

    public class MyViewHolder extends ViewHolder {
        /**
         * Public so other code can reach the title view through the holder.
         */
        public TextView tvTitle;
    }

}
