/*
 * Lists membership plans bought with in-app coins. Each row shows the plan length and its coin
 * price. Tapping the button or the row dismisses the dialog passed to setDialog, then shows a
 * confirmation. Its confirm button calls startBuyVipRequest on the context, so the context must be
 * an ActivityMyVipCenter that is also an ActivityFrame.
 */
package com.soltenor.ytnovel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityMyVipCenter;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;

import java.util.List;

public class AdapterBuyMembershipByCoin extends AdapterBaseList<ModelVipPrice>{

	/**
	 * Dialog that hosts this list. It is dismissed without a check on every price click, so
	 * setDialog must be called before any row can be tapped.
	 */
	private Dialog mDialog;

	public AdapterBuyMembershipByCoin(List<ModelVipPrice> mItems,
			Context mContext) {
		super(mItems, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder holder = (MyViewHolder)this.holder;

		holder.btnPrice = (Button) convertView.findViewById(R.id.btnPrice);
		holder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);

		BusinessUtil.setButtonBackground(holder.btnPrice);

	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		// A local final copy, because the shared holder field is reassigned when the next row
		// binds and the listeners need this row's views.
		final MyViewHolder viewHolder = (MyViewHolder)holder;  

		final ModelVipPrice price = mItems.get(position);

		// A positive month count wins. Otherwise the day count is used, e.g. month 0 and day 7
		// gives a 7-day label.
		if(price.getMonth() > 0){ //按月收费

			viewHolder.tvMonth.setText(price.getMonth()+"个月特权会员");
		} else{
			viewHolder.tvMonth.setText(price.getDay()+"天特权会员");
		}

		viewHolder.btnPrice.setText(price.getCoin() + "阅币");

		viewHolder.btnPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDialog.dismiss();

				// The confirmation text reuses the label already written to tvMonth, so it always
				// matches the row.
				String message = "\n你确定要支付" + price.getCoin() + "阅币购买" + viewHolder.tvMonth.getText().toString() + "吗?\n";
				DialogUtil.showTwoButtonDialog((ActivityFrame) mContext, "提示", message, 
						"确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((ActivityMyVipCenter)mContext).startBuyVipRequest(price);
							}
						}, "取消", null, true);
			}
		});

		// A tap on the row delegates to the button, so both paths run the same dismiss-and-confirm
		// flow.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewHolder.btnPrice.performClick();
			}
		});

	}


	public Dialog getDialog() {
		return mDialog;
	}

	public void setDialog(Dialog mDialog) {
		this.mDialog = mDialog;
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_buy_membership_by_coin_list;
	}

	class MyViewHolder extends ViewHolder{

		private Button btnPrice;
		private TextView tvMonth;

	}
}
