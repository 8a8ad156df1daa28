/*
 * Lists selectable YT numbers, with each row showing the number and its price in 阅币 on a button.
 * Tapping the price opens a two-button confirm dialog. Only the confirm button acts, by handing
 * the chosen ModelYtNumber to the hosting activity's startChangeYtNumberRequest. The adapter's
 * context must therefore be an ActivitySearchYtNumber that is also an ActivityFrame, because both
 * casts are made on it.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivitySearchYtNumber;
import com.soltenor.ytnovel.model.ModelYtNumber;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.List;

/**
 * 功能: YT号 适配器
 */
public class AdapterYtNumber extends AdapterBaseList<ModelYtNumber> {

    public AdapterYtNumber(List<ModelYtNumber> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        // Casts the holder field inherited from the base class; any holder type other than
        // MyViewHolder would fail here.
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.btnPrice = (Button) view.findViewById(R.id.btnPrice);
        holder.tvNumber = (TextView) view.findViewById(R.id.tvNumber);

        // Button styling is applied once, when the row views are looked up, rather than on every
        // bind.
        BusinessUtil.setButtonBackground(holder.btnPrice);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        // Declared final so the click listeners below can capture the item at this exact position.
        final ModelYtNumber ytNumber = mItems.get(position);

        holder.tvNumber.setText("YT号: " + ytNumber.getNumber());
        holder.btnPrice.setText(ytNumber.getCoin() + " 阅币");
        holder.btnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = "将YT号更换为 " + ytNumber.getNumber() + " 需要 " + ytNumber.getCoin()
                        + " 阅币,更换成功后别人仍可以通过目前的YT号搜索到你.\n\n你确定要支付 " + ytNumber.getCoin() + " 阅币将你的YT号更换为 " + ytNumber.getNumber() + " 吗?";
                // The cancel button gets a null listener, so it only closes the dialog and sends
                // no request.
                DialogUtil.showTwoButtonDialog((ActivityFrame) mContext, "提示", content, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ActivitySearchYtNumber) mContext).startChangeYtNumberRequest(ytNumber);
                    }
                }, "取消", null, true);
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_yt_number_list;
    }

    class MyViewHolder extends ViewHolder {
        private TextView tvNumber;
        private Button btnPrice;

        MyViewHolder() {
        }
    }
}
