/*
 * Renders coin withdrawal requests. The title pairs the coins requested with their amount in yuan,
 * and the detail block lists apply time, destination service and account, handling time and
 * status.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelWithdrawMoney;

import java.util.List;

public class AdapterWithdrawMoneyList extends AdapterBaseList<ModelWithdrawMoney> {

    public AdapterWithdrawMoneyList(List<ModelWithdrawMoney> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelWithdrawMoney>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvDetail = view.findViewById(R.id.tvDetail);
        viewHolder.tvTitle = view.findViewById(R.id.tvTitle);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelWithdrawMoney model = mItems.get(position);

        // Coin and money are both inserted with %s, so any numeric type prints as is and a null
        // prints "null".
        String title = String.format("申请提现阅币:%s,兑换为人民币%s元", model.getCoin(), model.getMoney());
        String payType = "QQ";
        // Only 1 (Alipay) and 2 (WeChat) change the default; any other pay way value is shown as
        // QQ.
        if (model.getPayWay() == 1) {
            payType = "支付宝";
        } else if (model.getPayWay() == 2) {
            payType = "微信";
        }
        // The account and nickname come from getQq and getQqName whatever the pay way, so for
        // Alipay and WeChat these two getters supply the shown account too.
        String detail = String.format("申请时间:%s\n提现到:%s 帐号:%s 昵称:%s\n处理时间:%s\n申请状态:%s", model.getApplyTime(),
                payType, model.getQq(), model.getQqName(), model.getDoneTime(), model.getResult());

        myViewHolder.tvTitle.setText(title);
        myViewHolder.tvDetail.setText(detail);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_withdraw_money_list;
    }

    class MyViewHolder extends AdapterBaseList<ModelWithdrawMoney>.ViewHolder {
        TextView tvTitle, tvDetail;
    }
}
