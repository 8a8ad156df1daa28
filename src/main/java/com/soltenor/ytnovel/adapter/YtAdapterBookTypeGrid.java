/*
 * Binds sub-category grid cells, showing each category's name as the cell title and blank text for
 * null items.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBookType;

import java.util.List;

public class YtAdapterBookTypeGrid extends AdapterBaseList<ModelBookType> {

    public YtAdapterBookTypeGrid(List<ModelBookType> dataSource, Context applicationContext) {
        super(dataSource, applicationContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View convertView, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Null entries are the padding cells YtAdapterBookTypeList adds to fill the last grid row.
        // They get empty text so a recycled cell does not keep an old name.
        if(mItems.get(position) == null){
            myViewHolder.tvTitle.setText("");
            return;
        }
        myViewHolder.tvTitle.setText(mItems.get(position).getName());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_type_grid;
    }

    class MyViewHolder extends ViewHolder{

        TextView tvTitle;
    }
}
