/*
 * Fills rows of a player list used for inviting players, showing an avatar, a user flag plus three
 * separate VIP flags, a nickname, a city, a signature and an invite button. The button is shown
 * only when a circle has been set through setCircle before a row's views are looked up in
 * initViews; a row created while mCircle is null keeps its button hidden even after a later
 * setCircle. setValuesForViews reads the holder fields that initViews filled for the same holder.
 * Pressing the button hands the row's player to startViteRequest on the adapter's context.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivitySearchPlayerForVite;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPlayerListForVite extends AdapterBaseList<ModelPlayer> {
    /**
     * Read only in initViews to decide whether the invite button is hidden or styled; getCircle
     * and setCircle expose it.
     */
    private ModelCircle mCircle;

    public AdapterPlayerListForVite(List<ModelPlayer> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder vh = (MyViewHolder) holder;
        vh.ivHeader = (ImageView) view.findViewById(R.id.ivHeader);
        vh.ivUserFlag = (ImageView) view.findViewById(R.id.ivUserFlag);
        vh.ivPVipFlag = (ImageView) view.findViewById(R.id.ivPVipFlag);
        vh.ivYVipFlag = (ImageView) view.findViewById(R.id.ivYVipFlag);
        vh.ivTVipFlag = (ImageView) view.findViewById(R.id.ivTVipFlag);
        vh.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        vh.tvCity = (TextView) view.findViewById(R.id.tvCity);
        vh.tvSign = (TextView) view.findViewById(R.id.tvSign);
        vh.btnVite = (Button) view.findViewById(R.id.btnVite);
        // Checked once per holder when its views are looked up, not on every bind, so setCircle
        // must come before rows are created to affect them.
        if (mCircle == null) {
            vh.btnVite.setVisibility(View.GONE);
        } else {
            BusinessUtil.setButtonBackground(vh.btnVite);
        }
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        ModelPlayer player = mItems.get(position);

        //#头像
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), vh.ivHeader);
        // This overload also gets the three separate VIP flag views that this row layout declares,
        // unlike the ranking adapters, which pass only the single flag view.
        BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(), player.isYVip(), player.isTVip(), vh.ivUserFlag, vh.ivPVipFlag, vh.ivYVipFlag, vh.ivTVipFlag);
        //#昵称
        if (player.isVip()) {
            vh.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            vh.tvNickName.setTextColor(Color.parseColor("#444444"));
        }
        String substitute = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
        // No rank prefix here, unlike the ranking adapters, since this list has no order to show.
        vh.tvNickName.setText("" + substitute);
        if (player.getSex() == 0) {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_male, 0);
        } else {
            vh.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wn_icon_female, 0);
        }
        //#城市
        if (player.getUserCity() != null && player.getUserCity().length() > 0) {
            // VISIBLE is set explicitly so that a row hidden by the else branch shows its city
            // again when bound to a player who has one.
            vh.tvCity.setVisibility(View.VISIBLE);
            // Commas are removed and the rest is bracketed, e.g. "A,B" becomes "[AB]".
            vh.tvCity.setText("[" + player.getUserCity().replace(",", "") + "]");
        } else {
            // GONE removes the city's space from the layout for a player with a null or empty
            // city.
            vh.tvCity.setVisibility(View.GONE);
        }
        //      #签名
        if (player.getSignature() == null || player.getSignature().length() == 0) {
            vh.tvSign.setText("TA还什么都没有说!");
        } else {
            vh.tvSign.setText("" + player.getSignature());
        }
        // The listener is attached even when the button is hidden, so it can only fire in rows
        // created after a circle was set.
        vh.btnVite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an ActivitySearchPlayerForVite; any other context makes this
                // cast throw ClassCastException on click.
                ActivitySearchPlayerForVite act = (ActivitySearchPlayerForVite) mContext;
                act.startViteRequest(player);
            }
        });
    }

    public ModelCircle getCircle() {
        return mCircle;
    }

    public void setCircle(ModelCircle circle) {
        mCircle = circle;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_player_list_for_vite;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHeader;
        private ImageView ivUserFlag;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        private TextView tvNickName;
        private TextView tvCity;
        private TextView tvSign;
        private Button btnVite;
    }
}
