/*
 * Shows a list of ModelFunction entries, one row per entry, with only the entry's name written
 * into tvTitle. initViews finds the view once, and setValuesForViews fills it for each position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelFunction;

import java.util.List;

public class AdapterGuangChangList extends AdapterBaseList<ModelFunction> {
    public AdapterGuangChangList(List<ModelFunction> items, Context cox) {
        super(items,cox);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        ((MyViewHolder)holder).tvTitle= (TextView) view.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View view,int position) {
        ModelFunction item = mItems.get(position);
        ((MyViewHolder)holder).tvTitle.setText(item.getName());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }

    /**
     * Holds the single title view that initViews looks up.
     */
    public  class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }
}
