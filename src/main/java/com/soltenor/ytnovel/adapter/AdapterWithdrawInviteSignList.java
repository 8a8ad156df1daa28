/*
 * Renders withdrawal requests as a one-line amount title and a four-line detail block. The detail
 * gives apply time, destination service with account and name, handling time and status, and the
 * numeric payout method is mapped to a service name.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelWithdrawInviteSign;

import java.util.List;

public class AdapterWithdrawInviteSignList extends AdapterBaseList<ModelWithdrawInviteSign> {

    public AdapterWithdrawInviteSignList(List<ModelWithdrawInviteSign> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelWithdrawInviteSign>.ViewHolder getViewHolder() {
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
        ModelWithdrawInviteSign model = mItems.get(position);

        String title = String.format("申请提现金额:%s元", model.getMoney());
        // Pay way 1 maps to Alipay (支付宝) and 2 to WeChat (微信). Every other value, including 0 or
        // an unknown code, stays "QQ".
        String payType = "QQ";
        if (model.getPayWay() == 1) {
            payType = "支付宝";
        } else if (model.getPayWay() == 2) {
            payType = "微信";
        }
        // Each %s prints its getter's value through String.format, so a null field appears as the
        // text "null" rather than failing.
        String detail = String.format("申请时间:%s\n提现到:%s 帐号:%s 昵称:%s\n处理时间:%s\n申请状态:%s", model.getApplyTime(),
                payType, model.getAccount(), model.getAccountName(), model.getDoneTime(), model.getResult());

        myViewHolder.tvTitle.setText(title);
        myViewHolder.tvDetail.setText(detail);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_withdraw_invite_sign_list;
    }

    class MyViewHolder extends AdapterBaseList<ModelWithdrawInviteSign>.ViewHolder {
        TextView tvTitle, tvDetail;
    }
}
