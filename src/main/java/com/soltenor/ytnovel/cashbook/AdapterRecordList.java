/*
 * Binds each ModelCashData to a list row showing its date and signed amount, its note and a marker
 * for non-essential pay. Through the base class hooks, getViewHolder supplies the holder,
 * initViews fills it with the row's views and setValuesForViews writes one record's values into
 * them. The row layout comes from getLayResId.
 */
package com.soltenor.ytnovel.cashbook;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterRecordList extends AdapterBaseList<ModelCashData> {

    /**
     * When true, the non-essential marker stays hidden on every pay row; the two-argument
     * constructor leaves it false.
     */
    private boolean mGoneNotMustPayView;

    public AdapterRecordList(Context mContext, List<ModelCashData> mItems) {
        super(mItems, mContext);
        mGoneNotMustPayView = false;
    }

    public AdapterRecordList(Context mContext, List<ModelCashData> mItems,
            boolean goneNotMustPayView) {
        super(mItems, mContext);
        mGoneNotMustPayView = goneNotMustPayView;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    public class MyViewHolder extends ViewHolder {
        TextView mTvDateAndMoney;
        TextView mTvDes;
        TextView mTvNotMustPay;
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder vh = (MyViewHolder) holder;
        vh.mTvDateAndMoney = (TextView) convertView
                .findViewById(R.id.tvDateMoney);
        vh.mTvDes = (TextView) convertView.findViewById(R.id.tvDes);
        vh.mTvNotMustPay = (TextView) convertView.findViewById(R.id.tvNotMustPay);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        ModelCashData data = mItems.get(position);

        // 日期和金额
        String s;
        // Any type other than EIncome is shown as pay. The currency sign, and for pay a minus, are
        // literal text in the date pattern, so the amount string follows them.
        if (data.getType() == ModelCashData.EIncome) {
            s = MethodsUtil.formatTimeToString(data.getDate(),
                    "yyyy-MM-dd　　￥");
            s += MethodsUtil.convertMoneydoubleToMoneyString(data.getMoney());
            vh.mTvDateAndMoney.setText(s);
            // Visibility is set on every path because rows are reused; otherwise a row that once
            // showed the marker would keep it for an income record.
            vh.mTvNotMustPay.setVisibility(View.GONE);
        } else {
            s = MethodsUtil.formatTimeToString(data.getDate(),
                    "yyyy-MM-dd　　￥-");
            s += MethodsUtil.convertMoneydoubleToMoneyString(data.getMoney());
            vh.mTvDateAndMoney.setText(s);
            // 非必要支出
            if (!data.getMustPay() && !mGoneNotMustPayView) {
                vh.mTvNotMustPay.setVisibility(View.VISIBLE);
            } else {
                vh.mTvNotMustPay.setVisibility(View.GONE);
            }
        }
        vh.mTvDes.setText("备注：" + data.getDescription());
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_cashbook_record_list_item;
    }

}
