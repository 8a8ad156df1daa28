/*
 * Renders Weibo-recommendation application history rows from ModelApplyWeiboRecommend, showing the
 * apply time, word count and state. The detail line is not the raw result but one of two fixed
 * messages, chosen by whether the result equals "1". It shares the self-recommendation row layout.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelApplyWeiboRecommend;

import java.util.List;

public class AdapterApplyWeiboRecommendHistory extends AdapterBaseList<ModelApplyWeiboRecommend> {

    public AdapterApplyWeiboRecommendHistory(List<ModelApplyWeiboRecommend> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View baseView) {
        // The ids match the self-recommendation layout that getLayResId returns.
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvTime = (TextView) baseView.findViewById(R.id.tvTime);
        viewHolder.tvState = (TextView) baseView.findViewById(R.id.tvState);
        viewHolder.tvDetail = (TextView) baseView.findViewById(R.id.tvDetail);
        viewHolder.tvWord = (TextView) baseView.findViewById(R.id.tvWord);
    }

    @Override
    protected void setValuesForViews(View baseView, int position) {
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvTime.setText("申请时间: " + mItems.get(position).getApplyTime());
        viewHolder.tvWord.setText("申请时字数: " + mItems.get(position).getApplyWord());
        viewHolder.tvState.setText("申请状态: " + mItems.get(position).getApplyStateStr());

        // Only the exact string "1" selects the first message, so "01", " 1" or any other value
        // falls to the second. A null result throws NullPointerException here.
        if (mItems.get(position).getApplyResult().equals("1")) {
            viewHolder.tvDetail.setText("详情: 微博已发");
        } else {
            viewHolder.tvDetail.setText("详情: 微博未发，请耐心等待排队");
        }
    }

    @Override
    protected int getLayResId() {
        // The layout is shared with AdapterApplySelfRecommendHistory, so both adapters depend on
        // the same four ids.
        return R.layout.yt_item_apply_self_recommend_history_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTime, tvState, tvDetail, tvWord;
    }
}
