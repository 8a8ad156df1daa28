/*
 * Fills a grid of function cells, each a text label that also shows a dot drawable on its right
 * when the entry asks for a prompt. Null entries are allowed and are drawn as empty cells.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelFunction;

import java.util.List;

public class AdapterNovelOpGrid extends AdapterBaseList<ModelFunction> {
    public AdapterNovelOpGrid(List<ModelFunction> data, Context context) {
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
        final MyViewHolder holder = (MyViewHolder) this.holder;
        // Drawables are cleared first so that a cell which showed the dot before loses it. The
        // null branch returns early after blanking the text, so an empty cell never carries a
        // drawable.
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (mItems.get(position) == null) {
                holder.tvTitle.setText("");
                return;
            }
            holder.tvTitle.setText(mItems.get(position).getName());
            if (mItems.get(position).isPrompt()) {
                // The dot goes in the right-hand slot, and the other three sides are left without
                // a drawable.
                holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unread_dot, 0);
            }
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;

        MyViewHolder() {
        }

    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_novel_op_grid;
    }
}
