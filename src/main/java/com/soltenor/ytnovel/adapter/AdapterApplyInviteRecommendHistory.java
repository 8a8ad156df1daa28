/*
 * Renders invite-recommendation application history rows, with each ModelApplyInviteRecommend
 * shown as book name, apply time, state text and result detail, each behind a fixed Chinese label.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelApplyInviteRecommend;

import java.util.List;

public class AdapterApplyInviteRecommendHistory extends AdapterBaseList<ModelApplyInviteRecommend> {

    public AdapterApplyInviteRecommendHistory(List<ModelApplyInviteRecommend> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View baseView) {
        // The cast assumes this.holder is the MyViewHolder from getViewHolder.
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvTime = (TextView) baseView.findViewById(R.id.tvTime);
        viewHolder.tvState = (TextView) baseView.findViewById(R.id.tvState);
        // The detail field is bound to the layout's tvReply id, not a tvDetail id, so the layout
        // and this lookup must stay in step.
        viewHolder.tvDetail = (TextView) baseView.findViewById(R.id.tvReply);
        viewHolder.tvBookName = (TextView) baseView.findViewById(R.id.tvBookName);
    }

    @Override
    protected void setValuesForViews(View baseView, int position) {
        MyViewHolder viewHolder = (MyViewHolder) this.holder;

        // Each line joins a fixed label with the raw model value. A null value appears as the text
        // "null" rather than failing.
        viewHolder.tvBookName.setText("书名: " + mItems.get(position).getBookName());
        viewHolder.tvTime.setText("申请时间: " + mItems.get(position).getApplyTime());
        viewHolder.tvState.setText("申请状态: " + mItems.get(position).getApplyStateStr());
        viewHolder.tvDetail.setText("详情: " + mItems.get(position).getApplyResult());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_apply_invite_recommend_history_list;
    }

    class MyViewHolder extends ViewHolder {
        /**
         * Fields hold the four text views found once in initViews and refilled on each bind.
         */
        TextView tvTime, tvState, tvDetail, tvBookName;
    }
}
