/*
 * Renders self-recommendation application history rows, showing the apply time, word count at
 * application, state text and result detail from each ModelApplySelfRecommend. Each value sits
 * behind a fixed Chinese label.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelApplySelfRecommend;

import java.util.List;

public class AdapterApplySelfRecommendHistory extends AdapterBaseList<ModelApplySelfRecommend> {

    public AdapterApplySelfRecommendHistory(List<ModelApplySelfRecommend> items, Context context) {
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
        viewHolder.tvState = (TextView) baseView.findViewById(R.id.tvState);
        viewHolder.tvDetail = (TextView) baseView.findViewById(R.id.tvDetail);
        viewHolder.tvWord = (TextView) baseView.findViewById(R.id.tvWord);
    }

    @Override
    protected void setValuesForViews(View baseView, int position) {
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        // Values are joined directly with their labels. Nulls appear as the text "null", and
        // getApplyWord() is shown unformatted.
        viewHolder.tvTime.setText("申请时间: " + mItems.get(position).getApplyTime());
        viewHolder.tvWord.setText("申请时字数: " + mItems.get(position).getApplyWord());
        viewHolder.tvState.setText("申请状态: " + mItems.get(position).getApplyStateStr());
        viewHolder.tvDetail.setText("详情: " + mItems.get(position).getApplyResult());
    }

    @Override
    protected int getLayResId() {
        // The Weibo history adapter also uses this layout, so changing its view ids affects both
        // lists.
        return R.layout.yt_item_apply_self_recommend_history_list;
    }


    class MyViewHolder extends ViewHolder {
        TextView tvTime, tvState, tvDetail, tvWord;
    }
}
