/*
 * Renders purchase-history records as list rows, each showing duration, price and time as three
 * lines in one TextView. initViews binds the title view into the holder, and setValuesForViews
 * fills it from the item at the given position.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterBuyVipHistory extends AdapterBaseList<ModelBuyVipHistory> {

    public AdapterBuyVipHistory(List<ModelBuyVipHistory> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_guangchang_list;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        ((MyViewHolder) holder).tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // The shared layout includes an ivNextTag image that these rows never show, so it is
        // hidden once for each inflated view.
        view.findViewById(R.id.ivNextTag).setVisibility(View.GONE);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBuyVipHistory mode = mItems.get(position);
        String strValue;
        // Days take priority: day 0 with month 3 gives "时长: 3个月", while any positive day ignores
        // month.
        if(mode.getDay() > 0){
            strValue = "时长: "+mode.getDay()+"天";
        }else{
            strValue = "时长: "+mode.getMonth()+"个月";
        }
        // Price follows the same pattern: a positive coin count wins, and otherwise the money
        // amount is shown.
        if(mode.getCoin() > 0){
            strValue += "\n价格: "+mode.getCoin()+"阅币";
        }else{
            strValue += "\n价格: "+mode.getMoney()+"元";
        }
        strValue += "\n时间: " + MethodsUtil.formatTimeToString(mode.getTime());

        holder.tvTitle.setText(strValue);
    }

    public class MyViewHolder extends ViewHolder {
        public TextView tvTitle;
    }
}
