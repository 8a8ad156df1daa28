package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBuyVipHistory;

import java.util.List;

/**
 * One row per VIP gift this user received: the row of AdapterSendVipList (the giver's avatar,
 * flags, nick name and the time), with the gifted length told from the receiver's side.
 */
public class AdapterReceiveVipList extends AdapterSendVipList {

    public AdapterReceiveVipList(List<ModelBuyVipHistory> items, Context context) {
        super(items, context);
    }

    @Override
    protected void setValuesForViews(View view, int pos) {
        super.setValuesForViews(view, pos);
        ModelBuyVipHistory item = mItems.get(pos);
        TextView tvSign = (TextView) view.findViewById(R.id.tvSign);
        // As in AdapterSendVipList, a positive month count wins over the day count.
        if (item.getMonth() > 0)
            tvSign.setText("TA送了您 " + item.getMonth() + " 个月会员");
        else
            tvSign.setText("TA送了您 " + item.getDay() + " 天会员");
    }
}
