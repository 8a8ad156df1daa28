/*
 * Renders a list of players with avatar, user flags, nickname, city and signature, and opens the
 * player's home page when the avatar is tapped. Rows can also carry one of up to six externally
 * supplied ad views, chosen by fixed row positions; callers install them through the setters, and
 * each bind moves the chosen ad view into that row's ad container. The top flag, also set by
 * callers, prefixes nicknames with a one-based rank. Every bind rewrites the state of each view it
 * touches, because row views are reused across positions.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.ActivityPlayerHomePage;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class AdapterPlayerList extends AdapterBaseList<ModelPlayer> {

    class MyViewHolder extends ViewHolder {

        private ImageView ivHeader;
        private ImageView ivUserFlag;
        private ImageView ivPVipFlag;
        private ImageView ivYVipFlag;
        private ImageView ivTVipFlag;
        private TextView tvCity;
        private TextView tvNickName;
        private TextView tvSign;
        private LinearLayout llAd;
    }

    public AdapterPlayerList(List<ModelPlayer> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        // The cast succeeds only when the inherited holder is the MyViewHolder made by
        // getViewHolder; llAd is the container each ad view is placed into.
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.ivHeader = view.findViewById(R.id.ivHeader);
        viewHolder.ivUserFlag = view.findViewById(R.id.ivUserFlag);
        viewHolder.ivPVipFlag = view.findViewById(R.id.ivPVipFlag);
        viewHolder.ivYVipFlag = view.findViewById(R.id.ivYVipFlag);
        viewHolder.ivTVipFlag = view.findViewById(R.id.ivTVipFlag);
        viewHolder.tvNickName = view.findViewById(R.id.tvNickName);
        viewHolder.tvCity = view.findViewById(R.id.tvCity);
        viewHolder.tvSign = view.findViewById(R.id.tvSign);
        viewHolder.llAd = view.findViewById(R.id.llAd);
    }

    @Override
    protected void setValuesForViews(View positionView, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelPlayer player = mItems.get(position);
        MethodsUtil.setImageViewImageRound(player.getHeaderUrl(), viewHolder.ivHeader);
        // 显示用户标志
        BusinessUtil.setUserFlagView(player.getIsSigned(), player.getSignLevel(), player.isVip(),
                player.isYVip(), player.isTVip(), viewHolder.ivUserFlag,
                viewHolder.ivPVipFlag, viewHolder.ivYVipFlag, viewHolder.ivTVipFlag);

        // Both branches set the color so a reused row never keeps the previous player's nickname
        // color.
        if (player.isVip()) {
            viewHolder.tvNickName.setTextColor(Color.parseColor("#eb3d00"));
        } else {
            viewHolder.tvNickName.setTextColor(Color.parseColor("#444444"));
        }

        String remark = BusinessUtil.getUserRemarkName(player.getId(), player.getNickName());
        // The rank is the zero-based position plus one, so position 0 shows as 1. followed by the
        // remark name.
        if (top) {
            viewHolder.tvNickName.setText((position + 1) + ". " + remark);
        } else {
            viewHolder.tvNickName.setText(remark);
        }

        // A sex value of 0 puts the male icon to the right of the nickname; any other value, not
        // only 1, gets the female icon.
        if (player.getSex() == 0) {
            viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_male, 0);
        } else {
            viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.wn_icon_female, 0);
        }

        // Commas are stripped before bracketing, so a city value such as A,B shows as [AB]; a null
        // or empty city hides the view.
        if (player.getUserCity() != null && player.getUserCity().length() > 0) {
            viewHolder.tvCity.setVisibility(View.VISIBLE);
            viewHolder.tvCity.setText("[" + player.getUserCity().replace(",", "") + "]");
        } else {
            viewHolder.tvCity.setVisibility(View.GONE);
        }

        if (player.getSignature() == null || player.getSignature().length() == 0) {
            viewHolder.tvSign.setText("TA还什么都没有说!");
        } else {
            viewHolder.tvSign.setText("" + player.getSignature());
        }

        // The listener captures this row's player, so a tap opens the page of the player last
        // bound to the row; it requires mContext to be an ActivityFrame.
        viewHolder.ivHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 用户信息
                ActivityFrame contex = (ActivityFrame) mContext;
                Intent intent = new Intent(contex, ActivityPlayerHomePage.class);
                // ModelPlayer must be Serializable or Parcelable for this putExtra call to
                // compile; the player travels under the key player.
                intent.putExtra("player", player);
                contex.startActivity(intent);
            }
        });

        // Slots are tested in order, the three NativeExpressADView fields first and the three tt
        // views after at the same positions, so a NativeExpressADView wins when both are set. For
        // example, position 28 with nativeExpressADView1 null and ttAdView1 set shows ttAdView1.
        if (nativeExpressADView != null && (position == 8 || position == 68)) {

            // 防止出现如下crash
            /**
             Exception java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
             */
            if (nativeExpressADView.getParent() != null) {
                ((LinearLayout) nativeExpressADView.getParent()).removeAllViews();
            }

            // The detach above is needed because a view can have only one parent, and the same ad
            // view may still sit in the llAd of another row; that parent is cast to LinearLayout,
            // so ad views must only ever be placed in LinearLayout containers.
            viewHolder.llAd.setVisibility(View.VISIBLE);
            // Clearing llAd first drops any ad left from this row's previous position, so exactly
            // one ad view is shown.
            viewHolder.llAd.removeAllViews();
            viewHolder.llAd.addView(nativeExpressADView);
        } else if (nativeExpressADView1 != null && (position == 28 || position == 88)) {

            // 防止出现如下crash
            /**
             Exception java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
             */
            if (nativeExpressADView1.getParent() != null) {
                ((LinearLayout) nativeExpressADView1.getParent()).removeAllViews();
            }

            viewHolder.llAd.setVisibility(View.VISIBLE);
            viewHolder.llAd.removeAllViews();
            viewHolder.llAd.addView(nativeExpressADView1);
        } else if (nativeExpressADView2 != null && (position == 48 || position == 108)) {

            // 防止出现如下crash
            /**
             Exception java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
             */
            if (nativeExpressADView2.getParent() != null) {
                ((LinearLayout) nativeExpressADView2.getParent()).removeAllViews();
            }

            viewHolder.llAd.setVisibility(View.VISIBLE);
            viewHolder.llAd.removeAllViews();
            viewHolder.llAd.addView(nativeExpressADView2);
        } else if (ttAdView != null && (position == 8 || position == 68)) {
            // 防止出现如下crash
            /**
             Exception java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
             */
            if (ttAdView.getParent() != null) {
                ((LinearLayout) ttAdView.getParent()).removeAllViews();
            }

            viewHolder.llAd.setVisibility(View.VISIBLE);
            viewHolder.llAd.removeAllViews();
            viewHolder.llAd.addView(ttAdView);
        } else if (ttAdView1 != null && (position == 28 || position == 88)) {

            // 防止出现如下crash
            /**
             Exception java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
             */
            if (ttAdView1.getParent() != null) {
                ((LinearLayout) ttAdView1.getParent()).removeAllViews();
            }

            viewHolder.llAd.setVisibility(View.VISIBLE);
            viewHolder.llAd.removeAllViews();
            viewHolder.llAd.addView(ttAdView1);
        } else if (ttAdView2 != null && (position == 48 || position == 108)) {

            // 防止出现如下crash
            /**
             Exception java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first.
             */
            if (ttAdView2.getParent() != null) {
                ((LinearLayout) ttAdView2.getParent()).removeAllViews();
            }

            viewHolder.llAd.setVisibility(View.VISIBLE);
            viewHolder.llAd.removeAllViews();
            viewHolder.llAd.addView(ttAdView2);
        }else {
            viewHolder.llAd.removeAllViews();
            viewHolder.llAd.setVisibility(View.GONE);
        }

    }

    /**
     * Read on every bind, so a change shows only after the rows are bound again.
     */
    private boolean top;

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_player_list;
    }

    /**
     * Shown at positions 8 and 68; when null those slots fall to ttAdView.
     */
    private NativeExpressADView nativeExpressADView;

    public NativeExpressADView getNativeExpressADView() {
        return nativeExpressADView;
    }

    public void setNativeExpressADView(NativeExpressADView nativeExpressADView) {
        this.nativeExpressADView = nativeExpressADView;
    }

    /**
     * Shown at positions 28 and 88, ahead of ttAdView1.
     */
    private NativeExpressADView nativeExpressADView1; // 玩家列表广告
    /**
     * Shown at positions 48 and 108, ahead of ttAdView2.
     */
    private NativeExpressADView nativeExpressADView2; // 玩家列表广告

    public NativeExpressADView getNativeExpressADView1() {
        return nativeExpressADView1;
    }

    public void setNativeExpressADView1(NativeExpressADView nativeExpressADView1) {
        this.nativeExpressADView1 = nativeExpressADView1;
    }

    public NativeExpressADView getNativeExpressADView2() {
        return nativeExpressADView2;
    }

    public void setNativeExpressADView2(NativeExpressADView nativeExpressADView2) {
        this.nativeExpressADView2 = nativeExpressADView2;
    }

    /**
     * These plain View ads use the same position pairs as the three NativeExpressADView fields and
     * appear only where the matching NativeExpressADView field is null.
     */
    private View ttAdView; // 玩家列表广告
    private View ttAdView1; // 玩家列表广告
    private View ttAdView2; // 玩家列表广告

    public View getTtAdView() {
        return ttAdView;
    }

    public void setTtAdView(View ttAdView) {
        this.ttAdView = ttAdView;
    }

    public View getTtAdView1() {
        return ttAdView1;
    }

    public void setTtAdView1(View ttAdView1) {
        this.ttAdView1 = ttAdView1;
    }

    public View getTtAdView2() {
        return ttAdView2;
    }

    public void setTtAdView2(View ttAdView2) {
        this.ttAdView2 = ttAdView2;
    }
}
