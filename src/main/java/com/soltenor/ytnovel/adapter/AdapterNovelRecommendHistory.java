/*
 * Lists recommendation history records, showing each record's position value as its title and its
 * start and end dates as one range line. initViews looks up the two text views into the inherited
 * holder, and setValuesForViews fills them for the given position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelRecommendHistory;

import java.util.List;

public class AdapterNovelRecommendHistory extends AdapterBaseList<ModelRecommendHistory> {
    public AdapterNovelRecommendHistory(List<ModelRecommendHistory> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        myViewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelRecommendHistory modelRecommendHistory = mItems.get(position);
        myViewHolder.tvTitle.setText(modelRecommendHistory.getPos());
        // The dates are joined as returned, between the fixed "from" and "to" words, with no
        // formatting here. A null date would appear as the text null.
        myViewHolder.tvDate.setText("从" + modelRecommendHistory.getStartDate() + "到" + modelRecommendHistory.getEndDate());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_novel_recommend_history_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvDate;
        TextView tvTitle;

        MyViewHolder() {
        }
    }
}
