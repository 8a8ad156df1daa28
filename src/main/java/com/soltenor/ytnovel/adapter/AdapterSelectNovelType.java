/*
 * List adapter for choosing a novel type, where each row shows the type's name and shows the
 * ivNextTag marker only when the type has sub-types.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBookType;

import java.util.List;

public class AdapterSelectNovelType extends AdapterBaseList<ModelBookType>{

    public AdapterSelectNovelType(List<ModelBookType> items, Context context) {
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
        // Looked up as a plain View, so any view type in the layout fits this field.
        holder.ivNextTag=v.findViewById(R.id.ivNextTag);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder holder = (MyViewHolder)super.holder;

        holder.tvTitle.setText(mItems.get(position).getName());
        // A null sub-type list counts the same as an empty one, and both hide the marker with
        // GONE, so it takes no space in the row.
        if(mItems.get(position).getSubTypes()!=null&&mItems.get(position).getSubTypes().size()>0){
            holder.ivNextTag.setVisibility(View.VISIBLE);
        }else{
            holder.ivNextTag.setVisibility(View.GONE);
        }
    }

    class MyViewHolder extends ViewHolder{
        TextView tvTitle;
        View ivNextTag;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_write_novel_item_select_novel_type;
    }
}
