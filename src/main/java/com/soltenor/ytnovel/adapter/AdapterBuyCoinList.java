/*
 * Lists coin packages as selectable rows. Each row shows the price and coins, an optional bonus
 * line, and a check mark for the package held in curCoin. The caller chooses that package with
 * setCurCoin. Rows reflect the choice only when they are bound again, for example after
 * notifyDataSetChanged.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelCoinPrice;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

public class AdapterBuyCoinList extends AdapterBaseList<ModelCoinPrice> {

	private ModelCoinPrice curCoin;



	public AdapterBuyCoinList(List<ModelCoinPrice> mItems,
			Context mContext) {
		super(mItems, mContext);
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View convertView) {

		MyViewHolder holder = (MyViewHolder) this.holder;

		holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
		holder.tvSend = (TextView) convertView.findViewById(R.id.tvSend);
		holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
		// The selector icon is set once per inflated row. Only its selected state changes on each
		// bind.
		holder.ivState.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
	}

	@Override
	protected void setValuesForViews(View convertView, int position) {

		MyViewHolder holder = (MyViewHolder) this.holder;

		ModelCoinPrice modelMoneyPrice = mItems.get(position);

		String money =  modelMoneyPrice.getMoney() + " 元充 "
				+ modelMoneyPrice.getBuyCoin() + " 阅币";
		holder.tvName.setText(money);

		// A zero bonus hides the line. With a bound account and a bonus of 150 or more, the text
		// also names the extra voucher: a bonus of 200 adds it, 100 does not.
		if(modelMoneyPrice.getSendCoin() == 0){
			holder.tvSend.setVisibility(View.GONE);
		}else {
			holder.tvSend.setVisibility(View.VISIBLE);
			holder.tvSend.setText("加送 "+modelMoneyPrice.getSendCoin()+" 阅币");
			if(BusinessUtil.isBindAccount()){//绑定账户
				if(modelMoneyPrice.getSendCoin() >= 150){ //加送点赞券
					holder.tvSend.setText("加送 "+modelMoneyPrice.getSendCoin()+" 阅币, 另送点赞券");
				}
			}
		}
		// Compared by reference, so curCoin must be the very object held in the list, not an equal
		// copy.
		if(mItems.get(position) == curCoin){
			holder.ivState.setSelected(true);
		}else{
			holder.ivState.setSelected(false);
		}



	}


	public ModelCoinPrice getCurCoin() {
		return curCoin;
	}

	public void setCurCoin(ModelCoinPrice curCoin) {
		this.curCoin = curCoin;
	}

	@Override
	protected int getLayResId() {
		return R.layout.yt_item_buy_coin_list;
	}

	class MyViewHolder extends ViewHolder{

		TextView tvName;
		TextView tvSend;
		ImageView ivState;
	}
}
