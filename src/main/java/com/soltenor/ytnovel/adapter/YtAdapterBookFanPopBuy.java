package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;

import com.soltenor.ytnovel.model.ModelNovelFanPop;
import com.soltenor.ytnovel.model.ModelPlayer;

import java.util.List;

/**
 * 粉丝订阅榜 of a signed book: ranked fans with the coins each spent buying chapters. The
 * book's author, when in the list, is marked as such.
 */
public class YtAdapterBookFanPopBuy extends YtAdapterBookFanPop {

    /**
     * User id of the book's author; 0 when not known, so nobody is marked.
     */
    private int bookUserId;

    public YtAdapterBookFanPopBuy(List<ModelNovelFanPop> items, Context context) {
        super(items, context);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        ModelPlayer player = mItems.get(position).getPlayer();
        bindPlayer(vh, player, position);
        String coin = "订阅 " + mItems.get(position).getCoin() + " 阅币";
        if (bookUserId > 0 && player.getId() == bookUserId) {
            coin = "(作者)　" + coin;
        }
        vh.tvCity.setText(coin);
    }

    public void setBookUserId(int bookUserId) {
        this.bookUserId = bookUserId;
    }
}
