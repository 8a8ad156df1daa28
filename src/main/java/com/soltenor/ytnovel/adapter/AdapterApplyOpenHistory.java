/*
 * Renders the history of open applications, showing the apply time, review result and review time
 * from each ModelApplyOpen in list rows. The review-time line is hidden when the done-time string
 * contains "0000".
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelApplyOpen;

import java.util.List;

public class AdapterApplyOpenHistory extends AdapterBaseList<ModelApplyOpen> {

    public AdapterApplyOpenHistory(List<ModelApplyOpen> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View baseView) {
        // tvReply is looked up here but setValuesForViews never fills it, so it keeps whatever the
        // layout supplies.
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvTime = (TextView) baseView.findViewById(R.id.tvTime);
        viewHolder.tvResult = (TextView) baseView.findViewById(R.id.tvResult);
        viewHolder.tvReply = (TextView) baseView.findViewById(R.id.tvReply);
        viewHolder.tvReplyTime = (TextView) baseView.findViewById(R.id.tvReplyTime);
    }


    @Override
    protected void setValuesForViews(View baseView, int position) {
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvTime.setText("申请时间: " + mItems.get(position).getApplyTime());
        viewHolder.tvResult.setText("审核结果: " + mItems.get(position).getResult());
        viewHolder.tvReplyTime.setText("审核时间: " + mItems.get(position).getDoneTime());
        // getDoneTime() must not be null, or contains throws NullPointerException. Setting
        // visibility in both branches keeps a row from keeping the hidden or shown state of an
        // earlier bind.
        if (mItems.get(position).getDoneTime().contains("0000")) {
            viewHolder.tvReplyTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvReplyTime.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_apply_open_history_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTime, tvResult, tvReply, tvReplyTime;
    }
}
