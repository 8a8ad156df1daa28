/*
 * Shows a plain list of strings, one per row, in the tvTitle view of the yt_item_guangchang_list
 * layout. It uses the same AdapterBaseList hooks as the other adapters: getViewHolder creates
 * MyViewHolder, initViews finds tvTitle, and setValuesForViews sets the string at the given
 * position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

public class AdapterSignedNovelInfo extends AdapterBaseList<String> {

    public AdapterSignedNovelInfo(List<String> items, Context context) {
        super(items, context);
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        ((MyViewHolder) holder).tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        viewHolder.tvTitle.setText(mItems.get(pos));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }
}
