/*
 * Fills rows that each carry two hot search keywords from a ModelHotSearch2, one in tvTitle1 and
 * one in tvTitle2. Both titles are underlined once in initViews. setValuesForViews sets each
 * title's text and makes a tap open ActivitySearchResult with that keyword under the "keyword"
 * extra.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivitySearchResult;
import com.soltenor.ytnovel.model.ModelHotSearch2;

import java.util.List;

public class AdapterHotSearchList extends AdapterBaseList<ModelHotSearch2> {
    public AdapterHotSearchList(List<ModelHotSearch2> items, Context cox) {
        super(items,cox);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        final MyViewHolder holder= (MyViewHolder) this.holder;
        holder.tvTitle1= (TextView) view.findViewById(R.id.tvTitle1);
        holder.tvTitle2= (TextView) view.findViewById(R.id.tvTitle2);
        // Underlining is set on the text paint when the views are found, so it is not repeated on
        // each bind.
        holder.tvTitle1.getPaint().setUnderlineText(true);
        holder.tvTitle2.getPaint().setUnderlineText(true);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        final MyViewHolder holder= (MyViewHolder) this.holder;
        final ModelHotSearch2 item = mItems.get(position);

        // Each slot sets both text and listener in every branch, so a reused row never keeps a
        // previous item's keyword or tap target. A null entry blanks the text and removes the
        // listener.
        if(item.getSearch1()!=null){
            holder.tvTitle1.setText(item.getSearch1().getKeyword());
            holder.tvTitle1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyword is read from item at tap time, and because item is final, the
                    // listener refers to this row's entry.
                    Intent intent=new Intent(mContext, ActivitySearchResult.class);
                    intent.putExtra("keyword", item.getSearch1().getKeyword());
                    mContext.startActivity(intent);
                }
            });
        }else {
            holder.tvTitle1.setText("");
            holder.tvTitle1.setOnClickListener(null);
        }

        if(item.getSearch2()!=null){
            holder.tvTitle2.setText(item.getSearch2().getKeyword());
            holder.tvTitle2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, ActivitySearchResult.class);
                    intent.putExtra("keyword", item.getSearch2().getKeyword());
                    mContext.startActivity(intent);
                }
            });
        }else {
            holder.tvTitle2.setText("");
            holder.tvTitle2.setOnClickListener(null);
        }

    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_hot_search_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle1, tvTitle2;
    }
}
