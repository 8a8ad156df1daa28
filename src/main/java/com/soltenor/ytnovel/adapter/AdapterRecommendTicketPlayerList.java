/*
 * Binds one row per voter of a like ticket from a list of ModelRecommendTicketPlayer.
 * getViewHolder supplies the holder, initViews fills it from the row inflated from getLayResId,
 * and setValuesForViews binds one model through that same holder field, so initViews must have run
 * on a row before it is bound. The avatar is drawn round, and BusinessUtil picks the flag icon
 * from the sign fields and the three VIP flags.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelRecommendTicketPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * The players who voted a like ticket for one book: avatar, flag, nick name and vote time. Same
 * rows as AdapterYmFlowerSendHistory.
 */
public class AdapterRecommendTicketPlayerList extends AdapterBaseList<ModelRecommendTicketPlayer> {

    public AdapterRecommendTicketPlayerList(List<ModelRecommendTicketPlayer> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelRecommendTicketPlayer>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.ivHeader = view.findViewById(R.id.ivHeader);
        myViewHolder.ivUserFlag = view.findViewById(R.id.ivUserFlag);
        myViewHolder.tvNickName = view.findViewById(R.id.tvNickName);
        myViewHolder.tvSendTime = view.findViewById(R.id.tvSendTime);
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelRecommendTicketPlayer model = mItems.get(position);
        MethodsUtil.setImageViewImageRound(model.getHeaderUrl(), myViewHolder.ivHeader);
        BusinessUtil.setUserFlagView(model.getUserIsSigned(), model.getUserSignLevel(), model.isUserIsVip()
                , model.isUserIsYVip(), model.isUserIsTVip(), myViewHolder.ivUserFlag);

        // VIP players get the orange-red name colour and everyone else dark grey. Both branches
        // set a colour, so a recycled row never keeps the previous player's.
        if (model.isUserIsVip()) {
            myViewHolder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            myViewHolder.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        // The shown name is whatever BusinessUtil.getUserRemarkName returns for the id and nick
        // name, not the raw nick name.
        myViewHolder.tvNickName.setText(BusinessUtil.getUserRemarkName(model.getId(), model.getNickName()));
        // Sex 0 puts the male icon at the right of the name; any other value, including unexpected
        // ones, gets the female icon.
        if (model.getSex() == 0) {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }

        // The send time is shown as its raw value turned into a string, with no date formatting.
        myViewHolder.tvSendTime.setText(model.getSendTime() + "");
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_ym_flower_send_history;
    }

    class MyViewHolder extends AdapterBaseList<ModelRecommendTicketPlayer>.ViewHolder {
        private ImageView ivHeader, ivUserFlag;
        private TextView tvNickName, tvSendTime;
    }
}
