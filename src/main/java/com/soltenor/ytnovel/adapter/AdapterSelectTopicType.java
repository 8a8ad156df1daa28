/*
 * List adapter for choosing a topic type, showing each type's name in the same row layout as the
 * novel type picker.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelTopicType;

import java.util.List;

public class AdapterSelectTopicType extends AdapterBaseList<ModelTopicType> {

    public AdapterSelectTopicType(List<ModelTopicType> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder)super.holder;

        holder.tvTitle=(TextView)v.findViewById(R.id.tvTitle);
        holder.ivNextTag=v.findViewById(R.id.ivNextTag);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder holder = (MyViewHolder)super.holder;

        // Only the title is set on each bind, and ivNextTag keeps whatever visibility the layout
        // gives it.
        holder.tvTitle.setText(mItems.get(position).getName());
    }

    class MyViewHolder extends ViewHolder{
        TextView tvTitle;
        View ivNextTag;
    }

    @Override
    protected int getLayResId() {
        // Reuses the novel type row layout, so that layout must keep its tvTitle and ivNextTag ids
        // for initViews to find them.
        return R.layout.yt_write_novel_item_select_novel_type;
    }
}
