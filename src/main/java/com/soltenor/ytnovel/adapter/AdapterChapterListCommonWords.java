/*
 * Shows a list of plain strings as rows, reusing the more-operations row layout with its title
 * text and divider line.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

public class AdapterChapterListCommonWords extends AdapterBaseList<String> {

    public AdapterChapterListCommonWords(List<String> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_chapter_list_more_op;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.ivLine = (ImageView) view.findViewById(R.id.ivLine);
    }
    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle.setText(mItems.get(position));
        // The line is hidden on every third row: positions 2, 5 and 8 hide it, while 0, 1, 3 and 4
        // show it. Each branch sets visibility so reused rows are reset.
        if(position % 3 != 2){
            holder.ivLine.setVisibility(View.VISIBLE);
        } else {
            holder.ivLine.setVisibility(View.GONE);
        }
    }

    public class MyViewHolder extends ViewHolder{
        public TextView tvTitle;
        private ImageView ivLine;
    }
}
