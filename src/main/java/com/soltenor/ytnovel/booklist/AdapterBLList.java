/*
 * Binds each ModelBL of the caller's list to a row of yt_item_bl_list. getViewHolder supplies a
 * MyViewHolder. initViews fills it with the row's five views, and setValuesForViews reads the item
 * at the given position from mItems and writes it into those views through the inherited holder
 * field.
 */
package com.soltenor.ytnovel.booklist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Book list (书单) rows: cover, name, introduction, creator and number of books. The host opens
 * ActivityBLDetail on a tap.
 */
public class AdapterBLList extends AdapterBaseList<ModelBL> {

    public AdapterBLList(List<ModelBL> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        // The cast holds because getViewHolder always returns a MyViewHolder.
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivCover = (ImageView) view.findViewById(R.id.ivCover);
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.tvBrief = (TextView) view.findViewById(R.id.tvBrief);
        holder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        holder.tvBookCount = (TextView) view.findViewById(R.id.tvBookCount);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBL bl = mItems.get(position);
        MethodsUtil.setBookCoverImage(bl.getName(), bl.getCover(), holder.ivCover);
        holder.tvName.setText(bl.getName());
        holder.tvBrief.setText(bl.getBrief());
        holder.tvUserName.setText(bl.getUserName());
        // The count gets the 本 suffix, so 12 shows as "12本".
        holder.tvBookCount.setText(bl.getBookCount() + "本");
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_bl_list;
    }

    /**
     * Keeps the row views found in initViews, so setValuesForViews reaches them without calling
     * findViewById again.
     */
    class MyViewHolder extends ViewHolder {
        private ImageView ivCover;
        private TextView tvName;
        private TextView tvBrief;
        private TextView tvUserName;
        private TextView tvBookCount;
    }
}
