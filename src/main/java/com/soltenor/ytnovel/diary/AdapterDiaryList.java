/*
 * Shows each diary entry as one row in yt_item_diary_list, with a holder that keeps only the title
 * view. For each position, the title of the entry at that position in mItems is bound into it.
 */
package com.soltenor.ytnovel.diary;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;

import java.util.List;

public class AdapterDiaryList extends AdapterBaseList<ModelDiary> {

    public AdapterDiaryList(List<ModelDiary> myActivities, Context context) {
        super(myActivities, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(final View convertView) {
        ((MyViewHolder) holder).tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        ((MyViewHolder) holder).tvTitle.setText(mItems.get(position).getTitle());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_diary_list;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }
}
