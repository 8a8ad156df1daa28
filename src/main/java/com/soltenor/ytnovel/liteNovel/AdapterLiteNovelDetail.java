/*
 * Renders each chapter of a lite novel as a row and decides, per chapter, whether its text is
 * shown and whether a purchase prompt appears for users without YVip status.
 */
package com.soltenor.ytnovel.liteNovel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.List;

/**
 * 内容详情
 *
 */
public class AdapterLiteNovelDetail extends
        AdapterBaseList<ModelLiteNovelChapter> {

    public AdapterLiteNovelDetail(List<ModelLiteNovelChapter> mList,
            Context mContext) {
        super(mList, mContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        final MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
        holder.tvPromptBuy = (TextView) view.findViewById(R.id.tvPromptBuy);
    }

    @Override
    protected void setValuesForViews(View view, int i) {
        final MyViewHolder holder = (MyViewHolder) this.holder;

        ModelLiteNovelChapter item = mItems.get(i);
        // 章节内容
        holder.tvComment.setText(item.getContent());

        holder.tvPromptBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // mContext must be an ActivityFrame, or this cast fails when the prompt is tapped.
                BusinessUtil.gotoVipCenter(
                        (ActivityFrame) mContext, 2);
            }
        });

        // Both views are reset to the readable state on every bind, so the paid branch below only
        // changes what differs.
        holder.tvComment.setVisibility(View.VISIBLE);
        holder.tvPromptBuy.setVisibility(View.GONE);

        // When there is no logged-in user info, the user counts as not YVip.
        boolean isYVip = AccountManager.getInstance().getUserInfo() != null ? AccountManager
                .getInstance().getUserInfo().isYVip() : false;
        // For a paid chapter and a non-YVip user, order 0 keeps the text and also shows the buy
        // prompt, while any other order hides the text. Free chapters, and any chapter for a YVip
        // user, show only the text.
        if (item.getPrice() > 0 && !isYVip) {
            if (item.getOrder() == 0) {
                holder.tvPromptBuy.setVisibility(View.VISIBLE);
            } else {
                holder.tvComment.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_litenovel_item_litenovel_detail;
    }

    class MyViewHolder extends ViewHolder {
        private TextView tvComment;
        private TextView tvPromptBuy;
    }
}
