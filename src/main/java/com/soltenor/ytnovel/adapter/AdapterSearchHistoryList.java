/*
 * Lists saved search keywords, each row with a delete icon. Tapping the icon deletes that entry
 * from SearchHistoryDao by id, then removes it from the adapter's list and refreshes, so the
 * stored history and the shown list stay in step.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.SearchHistoryDao;
import com.soltenor.ytnovel.model.ModelSearchHistory;

import java.util.List;

public class AdapterSearchHistoryList extends AdapterBaseList<ModelSearchHistory>{

    public AdapterSearchHistoryList(List<ModelSearchHistory> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder)super.holder;
        holder.ivDel=(ImageView)v.findViewById(R.id.ivDel);
        holder.tvTitle=(TextView)v.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View v, final int position) {
        final MyViewHolder holder = (MyViewHolder)super.holder;

        holder.tvTitle.setText(mItems.get(position).getKeyword());

        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position was captured at bind time, and after earlier deletions the list may be
                // shorter than it was then, so an out-of-range position is ignored instead of
                // throwing.
                if(position>= mItems.size()){
                    return;
                }
                ModelSearchHistory history= mItems.get(position);
                SearchHistoryDao.getInstance().delete(history.getId());

                // Removing by object rather than by index takes out exactly the entry just deleted
                // from the database.
                mItems.remove(history);
                notifyDataSetChanged();
            }
        });
    }

    class MyViewHolder extends ViewHolder{
        TextView tvTitle;
        ImageView ivDel;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_search_history_list;
    }
}
