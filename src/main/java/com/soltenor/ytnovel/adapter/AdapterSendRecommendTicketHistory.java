/*
 * Renders recommend-ticket records, one TextView per row showing the novel name in book-title
 * brackets above its vote time. Binding runs through the AdapterBaseList hooks: getViewHolder
 * creates the holder, initViews finds tvTitle, and setValuesForViews fills it from mItems.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelSendRecommendTicketHistory;

import java.util.List;

public class AdapterSendRecommendTicketHistory extends AdapterBaseList<ModelSendRecommendTicketHistory> {

    public AdapterSendRecommendTicketHistory(List<ModelSendRecommendTicketHistory> items, Context context) {
        super(items, context);
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        ((MyViewHolder) holder).tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        MyViewHolder viewHolder = ((MyViewHolder) holder);
        ModelSendRecommendTicketHistory item = mItems.get(pos);
        // Name and send time are joined with a newline so both fit in the single tvTitle view; a
        // null name or time prints as the text null.
        viewHolder.tvTitle.setText("《" + item.getName() + "》\n" + "投票时间: " + item.getSendTime());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }
}
