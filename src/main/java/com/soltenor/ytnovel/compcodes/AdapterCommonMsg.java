/*
 * List adapter that shows each string of its item list as the text of a single title view in a
 * common-message row layout.
 */
package com.soltenor.ytnovel.compcodes;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;

import java.util.List;

public class AdapterCommonMsg extends AdapterBaseList<String> {

    public AdapterCommonMsg(List<String> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    /**
     * Looks up the title view once per created row and keeps it in the holder for later binds.
     */
    @Override
    protected void initViews(View v) {
        ((MyViewHolder)holder).tvTitle = (TextView) v.findViewById(R.id.tvTitle);
    }

    /**
     * Shows the string at this position unchanged.
     */
    @Override
    protected void setValuesForViews(View contentView, int position) {

        ((MyViewHolder)holder).tvTitle.setText(mItems.get(position));
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_compcode_item_common_msg;
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }
}
