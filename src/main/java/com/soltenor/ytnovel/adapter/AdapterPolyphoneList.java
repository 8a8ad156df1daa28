/*
 * Shows a list of plain strings, one per row, in the single title view of the
 * yt_item_guangchang_list layout.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

public class AdapterPolyphoneList extends AdapterBaseList<String> {
    public AdapterPolyphoneList(List<String> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder vh = (MyViewHolder) holder;
        vh.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        String text = mItems.get(position);
        // The string is shown exactly as given, with no prefix, trimming or formatting.
        vh.tvTitle.setText(text);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }

    /**
     * The holder and its field are public, unlike the other adapters' holders, so code outside
     * this class can reach the title view.
     */
    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }
}
