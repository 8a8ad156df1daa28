/*
 * Shows one title line per ModelNovel using the yt_item_novel_list layout. initViews stores the
 * title view in the inherited holder, and setValuesForViews writes the title of the item at the
 * given position into it. The cast assumes holder is the MyViewHolder returned by getViewHolder.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelNovel;

import java.util.List;

public class AdapterNovelList extends AdapterBaseList<ModelNovel> {
    public AdapterNovelList(List<ModelNovel> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle.setText(mItems.get(position).getTitle());
    }

    public class MyViewHolder extends ViewHolder {
        private TextView tvTitle;

        public MyViewHolder() {

        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_novel_list;
    }
}
