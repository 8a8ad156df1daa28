/*
 * Grid adapter for the tags of one tag group, marking each tag contained in selectedTags.
 * AdapterSelectTagList fills the item list with null padding cells and passes in its own
 * selectedTags list, so toggles made there appear here once this adapter is notified.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;

public class AdapterSelectTagGrid extends AdapterBaseList<String>{

    private List<String> selectedTags;

    public AdapterSelectTagGrid(List<String> items, Context context) {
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
        holder.ivSelected=(ImageView)v.findViewById(R.id.ivSelected);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder holder = (MyViewHolder)super.holder;

        // Null items are padding cells: they get blank text and no mark, and the return keeps
        // contains from being asked about them.
        if(mItems.get(position)==null){
            holder.tvTitle.setText("");
            holder.ivSelected.setVisibility(View.GONE);
            return;
        }

        // selectedTags must be set before any non-null cell is bound, or this line throws a
        // NullPointerException.
        if(selectedTags.contains(mItems.get(position))){
            holder.ivSelected.setVisibility(View.VISIBLE);
        }else{
            holder.ivSelected.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(mItems.get(position));
    }

    public List<String> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(List<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    class MyViewHolder extends ViewHolder{
        TextView tvTitle;
        ImageView ivSelected;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_select_tag_grid;
    }
}
