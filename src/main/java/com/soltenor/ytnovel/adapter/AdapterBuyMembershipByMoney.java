/*
 * Lists membership plans bought with money. Each row shows the length, the discounted price and,
 * only when it differs from the list price, the old-price block and a discount tag. The caller
 * sets otherUserId, type and typeName through setters. Tapping the pay area or the row passes
 * them, with the chosen plan, to BusinessUtil.showVipPayWayDialog. typeName also ends each row's
 * label.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

public class AdapterBuyMembershipByMoney extends AdapterBaseList<ModelVipPrice> {

	/**
	 * otherUserId and type are read only when a row is tapped. typeName is also read at bind time,
	 * so a change to it shows only after rows are redrawn.
	 */
	private int otherUserId;

	private String typeName;

	private int type;

	public AdapterBuyMembershipByMoney(List<ModelVipPrice> mItems,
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

		holder.llPay = convertView.findViewById(R.id.llPay);
		holder.tvMonth = (TextView)convertView.findViewById(R.id.tvMonth);
		holder.tvDetail = (TextView)convertView.findViewById(R.id.tvDetail);
		holder.tvOldPrice = (TextView)convertView.findViewById(R.id.tvOldPrice);
		holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
		holder.flOldPrice = convertView.findViewById(R.id.flOldPrice);

		BusinessUtil.setButtonBackground(holder.llPay);

	}

	@Override
	protected void setValuesForViews(View convertView, int position) {
		// A local final copy, because the shared holder is reassigned for each row and the
		// listeners need this row's views.
		final MyViewHolder viewHolder = (MyViewHolder)holder;  

		final ModelVipPrice price = mItems.get(position);

		// Months are used when positive, otherwise days. Both labels are followed by typeName,
		// e.g. month 3 gives the 3-month label plus typeName.
		if(price.getMonth() > 0){ //按月收费

			viewHolder.tvMonth.setText(price.getMonth()+"个月"+typeName);
		} else{
			viewHolder.tvMonth.setText(price.getDay()+"天会员"+typeName);
		}

		viewHolder.tvPrice.setText(price.getDiscountPrice()+"元");

		// Compared with equals. Equal values hide both the old-price block and the discount tag.
		// With price 30, discount price 24 and discount 8, the row shows 24元, 30元/ and a tag built
		// from 8.
		if(price.getPrice().equals(price.getDiscountPrice())){
			viewHolder.flOldPrice.setVisibility(View.GONE);
		}else {
			viewHolder.flOldPrice.setVisibility(View.VISIBLE);
		}
		// The old-price text is set on every bind, even while its container is hidden.
		viewHolder.tvOldPrice.setText(price.getPrice()+"元/");

		if(price.getPrice().equals(price.getDiscountPrice())){
			viewHolder.tvDetail.setVisibility(View.GONE);
		}else {
			viewHolder.tvDetail.setVisibility(View.VISIBLE);
			Spanned spanned = Html.fromHtml("<font color=\"#e36fa2\">"+price.getDiscount()+"折</font> 优惠");
			viewHolder.tvDetail.setText(spanned);

		}

		// A new listener replaces the old one on each bind, so a recycled row always opens payment
		// for its current plan.
		viewHolder.llPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BusinessUtil.showVipPayWayDialog((ActivityFrame) mContext, otherUserId, price, type, typeName);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewHolder.llPay.performClick();
			}
		});

	}

	public int getOtherUserId() {
		return otherUserId;
	}

	public void setOtherUserId(int otherUserId) {
		this.otherUserId = otherUserId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_buy_membership_by_money_list;
	}

	class MyViewHolder extends ViewHolder{

		private View llPay;
		private TextView tvMonth;
		private TextView tvOldPrice;
		private TextView tvDetail;

		private TextView tvPrice;
		private View flOldPrice;

	}

}
