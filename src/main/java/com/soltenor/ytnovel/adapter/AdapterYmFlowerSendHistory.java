/*
 * Lists the users who sent flowers. Each row shows a rounded avatar, a badge based on sign-in and
 * VIP status, a nickname colored by VIP state with a gender icon, and the send time.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelYmFlowerPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterYmFlowerSendHistory extends AdapterBaseList<ModelYmFlowerPlayer> {

    public AdapterYmFlowerSendHistory(List<ModelYmFlowerPlayer> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelYmFlowerPlayer>.ViewHolder getViewHolder() {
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
        ModelYmFlowerPlayer model = mItems.get(position);
        MethodsUtil.setImageViewImageRound(model.getHeaderUrl(), myViewHolder.ivHeader);
        // BusinessUtil picks the badge from the sign status, sign level and three VIP flags; this
        // adapter only passes them through.
        BusinessUtil.setUserFlagView(model.getUserIsSigned(), model.getUserSignLevel(), model.isUserIsVip()
                , model.isUserIsYVip(), model.isUserIsTVip(), myViewHolder.ivUserFlag);

        // Only the first VIP flag changes the nickname color; the other two flags affect the badge
        // alone.
        if (model.isUserIsVip()) {
            myViewHolder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            myViewHolder.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        // Appending "" turns a null nickname into the text "null" instead of passing null to
        // setText.
        myViewHolder.tvNickName.setText(model.getNickName() + "");
        // Sex 0 puts the male icon to the right of the nickname; any other value, not only 1, gets
        // the female icon.
        if (model.getSex() == 0) {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            myViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }

        // The send time is shown as given, with the same "" concatenation, so a null prints
        // "null".
        myViewHolder.tvSendTime.setText(model.getSendTime() + "");
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_ym_flower_send_history;
    }

    class MyViewHolder extends AdapterBaseList<ModelYmFlowerPlayer>.ViewHolder {
        private ImageView ivHeader, ivUserFlag;
        private TextView tvNickName, tvSendTime;
    }
}
