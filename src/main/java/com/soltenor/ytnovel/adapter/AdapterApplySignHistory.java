/*
 * Renders signing-application history rows, showing the apply time, review result, editor reply
 * and reply time from each ModelApplySign. The reply-time line is hidden when the reply-time
 * string contains "0000".
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelApplySign;

import java.util.List;

public class AdapterApplySignHistory extends AdapterBaseList<ModelApplySign> {
    public AdapterApplySignHistory(List<ModelApplySign> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View baseView) {
        // The cast relies on this.holder being the MyViewHolder from getViewHolder.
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
        // The reply text is always shown, even when the reply-time line below is hidden.
        viewHolder.tvReply.setText("编辑回复: " + mItems.get(position).getReply());
        viewHolder.tvReplyTime.setText("回复时间: " + mItems.get(position).getReplyTime());
        // getReplyTime() must be non-null or contains throws. Both branches set visibility, so the
        // outcome does not depend on the row's earlier state.
        if (mItems.get(position).getReplyTime().contains("0000")) {
            viewHolder.tvReplyTime.setVisibility(View.GONE);
        } else {
            viewHolder.tvReplyTime.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_apply_sign_history_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTime, tvResult, tvReply, tvReplyTime;
    }
}
