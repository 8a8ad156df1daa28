/*
 * Grid adapter for search keyword strings, used inside the channel rows of the search page. Each
 * cell shows only the text before ###, while getItems returns the full stored strings, which the
 * channel adapter splits again to find book ids.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;

import java.util.List;
import java.util.Random;

public class AdapterSearchKeyGrid extends AdapterBaseList<String>{

    public AdapterSearchKeyGrid(List<String> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder)super.holder;
        holder.tvName=(TextView)v.findViewById(R.id.tvName);
    }

    @Override
    protected void setValuesForViews(View v, final int position) {
        MyViewHolder holder = (MyViewHolder)super.holder;

        //格式：书名###书籍id
        String [] singleResultKeys= mItems.get(position).split("###");

        // For 'Name###42' the cell shows 'Name'; a string without ### is shown whole.
        holder.tvName.setText(singleResultKeys[0]);

        // A new Random on each bind picks one of six fixed colours, so a cell's colour can change
        // whenever it is rebound, including after notifyDataSetChanged.
        Random r=new Random();
        int dest=r.nextInt(6);
        if(dest==0){
            holder.tvName.setTextColor(Color.parseColor("#ff0024"));
        }else if(dest==1){
            holder.tvName.setTextColor(Color.parseColor("#a09bff"));
        }else if(dest==2){
            holder.tvName.setTextColor(Color.parseColor("#ffcc00"));
        }else if(dest==3){
            holder.tvName.setTextColor(Color.parseColor("#fd63df"));
        }else if(dest==4){
            holder.tvName.setTextColor(Color.parseColor("#59ca94"));
        }else if(dest==5){
            holder.tvName.setTextColor(Color.parseColor("#ffc804"));
        }
    }

    class MyViewHolder extends ViewHolder{
        TextView tvName;
    }

    public List<String> getItems() {
        return mItems;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_search_key_grid;
    }
}
