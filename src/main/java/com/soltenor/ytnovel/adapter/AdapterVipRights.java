/*
 * Shows a list of strings, one per row, each set unchanged as the row's title text.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

public class AdapterVipRights extends AdapterBaseList<String> {
    public AdapterVipRights(List<String> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<String>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        ((MyViewHolder) holder).tvTitle = view.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The position maps straight to the mItems index, with no formatting or filtering.
        String model = mItems.get(position);
        myViewHolder.tvTitle.setText(model);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_vip_rights;
    }

    public class MyViewHolder extends AdapterBaseList<String>.ViewHolder {
        public TextView tvTitle;
    }
}
