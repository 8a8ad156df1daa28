/*
 * Shows ModelFunction items as rows with their names, using the same row layout as the
 * common-words adapter. initViews records the divider line's visibility from the inflated layout.
 * setValuesForViews then either forces the line visible or restores that recorded value.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelFunction;

import java.util.List;

public class AdapterChapterListMoreOp extends AdapterBaseList<ModelFunction> {

    public AdapterChapterListMoreOp(List<ModelFunction> mItems, Context context) {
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
        // This is read before any row logic changes it, so the stored value is the layout's own
        // default for this view.
        holder.ivLineLayoutVisibility = holder.ivLine.getVisibility();
    }
    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTitle.setText(mItems.get(position).getName());
        // Only even positions (0, 2, 4 and so on) make ivLine visible; odd positions restore it to
        // the layout's state.
        if(position % 2 == 0){
            holder.ivLine.setVisibility(View.VISIBLE);
        } else {
            holder.ivLine.setVisibility(holder.ivLineLayoutVisibility);
        }
    }

    public class MyViewHolder extends ViewHolder{
        public TextView tvTitle;
        private ImageView ivLine;
        /**
         * The visibility constant is captured for each holder in initViews. Restoring from it lets
         * odd rows undo a VISIBLE that an earlier even row set on the same view.
         */
        private int ivLineLayoutVisibility;
    }
}
