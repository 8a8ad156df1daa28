/*
 * Shows a screen for giving a membership to one player. initValues reads the player from the
 * intent and splits the cached VIP prices into three plan lists, one per membership kind. Each
 * list gets its own buy adapter, which carries the recipient's id, a type number and a display
 * name. The three tabs only change which adapter the single ListView holds, and an empty text
 * appears when the chosen list has no plans. initValues must run before setAdapters, because
 * selectType(1) there reads the adapters that initValues builds.
 */
package com.soltenor.ytnovel.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBuyMembershipByMoney;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelPlayer;
import com.soltenor.ytnovel.model.ModelVipPrice;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 赠送会员: buys a membership for the player passed in "player". The plans are the money-priced
 * entries of the cached VIP prices (filled by the caller), as in ActivityMyVipCenter; paying goes
 * through the same pay-way dialog with the player's id as otherId.
 */
public class ActivitySendVip extends ActivityFrame {

    /**
     * Intent extra key for the recipient, read with getSerializableExtra and cast to ModelPlayer.
     */
    public static final String PLAYER = "player";

    /**
     * Recipient of the gift. It is null when the intent carried no player, and then the header
     * image and the name are left unset.
     */
    private ModelPlayer mPlayer;

    private ImageView ivHeader;
    private TextView tvNickName;
    private TextView tvPVip, tvYVip, tvTVip;
    private ListView listView;
    private TextView tvEmpty;

    /**
     * Plans per tab, where P, Y and T match types 1, 2 and 3 in selectType. Each list is filled
     * once in initValues and is not changed anywhere else in this class.
     */
    private List<ModelVipPrice> mItemsP, mItemsY, mItemsT;
    private AdapterBuyMembershipByMoney mAdapterP, mAdapterY, mAdapterT;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_send_vip);
    }

    @Override
    protected void initValues() {
        mPlayer = (ModelPlayer) getIntent().getSerializableExtra(PLAYER);
        // With no player the adapters get 0 as the recipient id.
        int otherUserId = mPlayer == null ? 0 : mPlayer.getId();

        mItemsP = new ArrayList<>();
        mItemsY = new ArrayList<>();
        mItemsT = new ArrayList<>();
        // Reads whatever the global price cache holds when the screen opens. An empty cache leaves
        // all three lists empty, so every tab shows tvEmpty.
        for (ModelVipPrice item : GlobalManager.getInstance().getVipPrices()) {
            // Money plans are the entries with coin == 0, split by type.
            if (item.getCoin() != 0 || item.getType() == null) {
                continue;
            }
            // Type strings must match exactly. An entry with any other type is dropped and appears
            // in no tab.
            if (item.getType().equals("vip")) {
                mItemsP.add(item);
            } else if (item.getType().equals("yvip")) {
                mItemsY.add(item);
            } else if (item.getType().equals("tvip")) {
                mItemsT.add(item);
            }
        }
        // Types 1/2/3 and the names are the ones ActivityMyVipCenter uses for the same plans.
        mAdapterP = createAdapter(mItemsP, otherUserId, 1, "特权会员");
        mAdapterY = createAdapter(mItemsY, otherUserId, 2, "读书会员");
        mAdapterT = createAdapter(mItemsT, otherUserId, 3, "听书会员");
    }

    /**
     * Wraps one plan list in a money-buy adapter and hands it the recipient id, the type number
     * and the display name. Each tab has its own adapter, so switching tabs swaps adapters instead
     * of refilling one.
     */
    private AdapterBuyMembershipByMoney createAdapter(List<ModelVipPrice> items, int otherUserId, int type, String typeName) {
        AdapterBuyMembershipByMoney adapter = new AdapterBuyMembershipByMoney(items, this);
        adapter.setOtherUserId(otherUserId);
        adapter.setType(type);
        adapter.setTypeName(typeName);
        return adapter;
    }

    @Override
    protected void initViews() {
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvPVip = (TextView) findViewById(R.id.tvPVip);
        tvYVip = (TextView) findViewById(R.id.tvYVip);
        tvTVip = (TextView) findViewById(R.id.tvTVip);
        listView = (ListView) findViewById(R.id.listView);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("赠送会员");
        // This check is needed because mPlayer is null when the intent had no player extra.
        if (mPlayer != null) {
            MethodsUtil.setImageViewImageRound(mPlayer.getHeaderUrl(), ivHeader);
            tvNickName.setText("送给: " + BusinessUtil.getUserRemarkName(mPlayer.getId(), mPlayer.getNickName()));
        }
        // The reading and listening memberships are left out in tool mode, as in the VIP center.
        if (BusinessUtil.noBook()) {
            // Only the tab labels are hidden; their adapters are still built. Tab 1 stays visible
            // and is the one setAdapters selects.
            tvYVip.setVisibility(View.GONE);
            tvTVip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        // The tabs pass their type numbers to selectType: 1 for privilege, 2 for reading and 3 for
        // listening membership.
        tvPVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(1);
            }
        });
        tvYVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(2);
            }
        });
        tvTVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(3);
            }
        });
    }

    @Override
    protected void setAdapters() {
        // Opens on tab 1. At this point initValues has already built all three adapters.
        selectType(1);
    }

    @Override
    protected void initOver() {

    }

    /**
     * Colours the chosen tab and greys the others with #888888, then puts that tab's adapter on
     * the list. Any type other than 2 or 3 falls back to the type 1 adapter; for example,
     * selectType(5) shows the privilege plans but highlights no tab.
     */
    private void selectType(int type) {
        int unselected = Color.parseColor("#888888");
        tvPVip.setTextColor(type == 1 ? BusinessUtil.getSelectedColor() : unselected);
        tvYVip.setTextColor(type == 2 ? BusinessUtil.getSelectedColor() : unselected);
        tvTVip.setTextColor(type == 3 ? BusinessUtil.getSelectedColor() : unselected);
        AdapterBuyMembershipByMoney adapter = type == 2 ? mAdapterY : (type == 3 ? mAdapterT : mAdapterP);
        listView.setAdapter(adapter);
        // Example: if the cache held no coin-0 "yvip" entries, tapping tab 2 shows an empty list
        // and makes tvEmpty visible.
        tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
