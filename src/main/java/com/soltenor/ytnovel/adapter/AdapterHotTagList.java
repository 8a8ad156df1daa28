/*
 * Fills rows with two hot tags from a ModelHotTag2, one in each underlined title. Tapping a tag
 * opens ActivityTagBooksList with the tag string under the "tag" extra. initViews finds and
 * underlines both titles once, and setValuesForViews binds text and taps for each position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityTagBooksList;
import com.soltenor.ytnovel.model.ModelHotTag2;

import java.util.List;

public class AdapterHotTagList extends AdapterBaseList<ModelHotTag2> {
    public AdapterHotTagList(List<ModelHotTag2> items, Context cox) {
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
        holder.tvTitle1.getPaint().setUnderlineText(true);
        holder.tvTitle2.getPaint().setUnderlineText(true);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        final MyViewHolder holder= (MyViewHolder) this.holder;
        final ModelHotTag2 item = mItems.get(position);

        // Each slot is fully reset on every bind: a non-null tag sets the text and a listener, and
        // a null tag blanks the text and drops the listener. This way a reused row shows nothing
        // from its previous item.
        if(item.getTag1()!=null){
            holder.tvTitle1.setText(item.getTag1());
            holder.tvTitle1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag string itself is passed as the extra, read from the final item when
                    // tapped.
                    Intent intent=new Intent(mContext, ActivityTagBooksList.class);
                    intent.putExtra("tag", item.getTag1());
                    mContext.startActivity(intent);
                }
            });
        }else {
            holder.tvTitle1.setText("");
            holder.tvTitle1.setOnClickListener(null);
        }

        if(item.getTag2()!=null){
            holder.tvTitle2.setText(item.getTag2());
            holder.tvTitle2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, ActivityTagBooksList.class);
                    intent.putExtra("tag", item.getTag2());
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
        // Reuses the hot search row layout, so it relies on that layout having tvTitle1 and
        // tvTitle2.
        return R.layout.yt_item_hot_search_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle1, tvTitle2;
    }
}
