/*
 * Lists recommendation applications as date ranges. Each row shows a failed marker and a cancel
 * button according to two integer flags on its record. Cancel clicks are passed to the hosting
 * screen, which must be an ActivityApplyWriteMoreRecommend because mContext is cast to that type.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityApplyWriteMoreRecommend;
import com.soltenor.ytnovel.model.ModelWriteMore;

import java.util.List;

public class AdapterWriteMore extends AdapterBaseList<ModelWriteMore> {
    public AdapterWriteMore(List<ModelWriteMore> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelWriteMore>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        ((MyViewHolder) holder).btnCancel = view.findViewById(R.id.btnCancel);
        ((MyViewHolder) holder).ivFailed = view.findViewById(R.id.ivFailed);
        ((MyViewHolder) holder).tvDate = view.findViewById(R.id.tvDate);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelWriteMore model = mItems.get(position);
        StringBuilder date = new StringBuilder();
        date.append("开始日期：").append(model.getStartDate());
        date.append("\n结束日期：").append(model.getEndDate());
        myViewHolder.tvDate.setText(date.toString());
        // Only the value 1 shows the failed marker; 0 or any other value hides it.
        if (model.getFailed() == 1) {
            myViewHolder.ivFailed.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.ivFailed.setVisibility(View.GONE);
        }
        // Likewise, only a cancel flag of exactly 1 shows the button.
        if (model.getCancel() == 1) {
            myViewHolder.btnCancel.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.btnCancel.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, replacing the previous one, even when the
        // button is hidden. It captures no position or item, so startApplyCancelRequest gets
        // nothing about which row was tapped. Casting mContext throws ClassCastException if the
        // adapter was built with a different context.
        myViewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityApplyWriteMoreRecommend) AdapterWriteMore.this.mContext).startApplyCancelRequest();
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_write_more_list;
    }

    public class MyViewHolder extends AdapterBaseList<ModelWriteMore>.ViewHolder {
        public ImageView ivFailed;
        public TextView tvDate;
        public Button btnCancel;
    }
}
