/*
 * Binds each online reading-history record to one list row, writing the book name, the author and
 * the formatted creation time as three labelled lines in a single TextView. The base list adapter
 * drives the calls: getViewHolder and initViews prepare the row's holder, then setValuesForViews
 * fills it for a position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelOnlineBookReadHistory;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterOnlineReadHistory extends AdapterBaseList<ModelOnlineBookReadHistory> {

    public AdapterOnlineReadHistory(List<ModelOnlineBookReadHistory> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle = view.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View positionView, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        ModelOnlineBookReadHistory model = mItems.get(position);
        // The three lines are joined with newline characters, so tvTitle must allow multi-line
        // text for the author and time to show.
        viewHolder.tvTitle.setText("书名: " + model.getBookName() + "\n"
                + "作者: " + model.getAuthor() + "\n"
                + "时间: " + MethodsUtil.formatTimeToString(model.getCreateTime()));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }
}
