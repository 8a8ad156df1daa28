/*
 * Binds each top-level book category row, with its name as a title and its sub-categories in a
 * nested grid. For each row, a copy of the sub-category list is padded with nulls to a multiple of
 * three, wrapped in a new YtAdapterBookTypeGrid and attached to the row's grid along with a click
 * listener. Tapping a non-null cell opens the category book list screen with that sub-category as
 * an extra.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.YtActivityCateBooksList;
import com.soltenor.ytnovel.control.MyGridView;
import com.soltenor.ytnovel.model.ModelBookType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YtAdapterBookTypeList extends AdapterBaseList<ModelBookType> {

    public YtAdapterBookTypeList(List<ModelBookType> dataSource, Context applicationContext) {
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
        myViewHolder.gridView = (MyGridView) convertView.findViewById(R.id.gridView);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelBookType modelBookType = mItems.get(position);
        myViewHolder.tvTitle.setText(modelBookType.getName());
        // A fresh copy, so the null padding never lands in the model's own sub-type list, and the
        // listener below keeps the exact list the grid shows.
        final List<ModelBookType> types = new ArrayList<>();
        types.addAll(modelBookType.getSubTypes());
        // Pad with empty cells so the last grid row is complete
        if(types.size()%3 == 1){
            // For example, 4 sub-types leave remainder 1 and get two nulls, making 6 cells; 5 get
            // one null; a multiple of three gets none.
            types.add(null);
            types.add(null);
        }else if(types.size()%3==2){
            types.add(null);
        }
        YtAdapterBookTypeGrid ytAdapterBookTypeGrid = new YtAdapterBookTypeGrid(types, mContext);
        myViewHolder.gridView.setAdapter(ytAdapterBookTypeGrid);
        myViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the index of the tapped grid cell in types, not the outer row
                // position; tapping a padding cell does nothing.
                if(types.get(position) == null){
                    return;
                }
                Intent it = new Intent(mContext, YtActivityCateBooksList.class);
                // The cast only succeeds if ModelBookType is Serializable at runtime.
                it.putExtra("cate", (Serializable) types.get(position));
                mContext.startActivity(it);
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_type_list;
    }

    class MyViewHolder extends ViewHolder{

        TextView tvTitle;
        MyGridView gridView;
    }
}
