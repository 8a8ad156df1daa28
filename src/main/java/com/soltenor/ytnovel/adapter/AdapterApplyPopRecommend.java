/*
 * Renders bids in a recommendation auction, showing the coin offer, apply time, book name and
 * result for each ModelApplyPopRecommend. Two values set from outside the adapter, myBookId and
 * canApply, decide how the book name appears. Callers should set them before the list is shown,
 * because rows are only updated when they are bound.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelApplyPopRecommend;

import java.util.List;

public class AdapterApplyPopRecommend extends AdapterBaseList<ModelApplyPopRecommend> {

    public AdapterApplyPopRecommend(List<ModelApplyPopRecommend> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View baseView) {
        MyViewHolder viewHolder = (MyViewHolder) this.holder;
        viewHolder.tvCoin = (TextView) baseView.findViewById(R.id.tvCoin);
        viewHolder.tvTime = (TextView) baseView.findViewById(R.id.tvTime);
        viewHolder.tvBookName = (TextView) baseView.findViewById(R.id.tvBookName);
        viewHolder.tvResult = (TextView) baseView.findViewById(R.id.tvResult);
    }

    /**
     * Id of the viewer's own book; a row whose bookId matches is labelled as this book instead of
     * by title.
     */
    private int myBookId;

    public int getMyBookId() {
        return myBookId;
    }

    public void setMyBookId(int myBookId) {
        this.myBookId = myBookId;
    }

    /**
     * When 1, other books' titles are replaced by a fixed masked placeholder. Any other value
     * shows the real title.
     */
    private int canApply;

    public int getCanApply() {
        return canApply;
    }

    public void setCanApply(int canApply) {
        this.canApply = canApply;
    }

    @Override
    protected void setValuesForViews(View baseView, int position) {
        MyViewHolder viewHolder = (MyViewHolder) this.holder;

        ModelApplyPopRecommend model = mItems.get(position);

        viewHolder.tvCoin.setText("出价 " + model.getCoin() + " 阅币");
        viewHolder.tvTime.setText(model.getApplyTime());

        // Own-book rows come first and win regardless of canApply. For example, with myBookId 12,
        // a row with bookId 12 shows the red own-book label. A row with bookId 7 shows the
        // placeholder when canApply is 1, and otherwise the title in brackets.
        if (myBookId == model.getBookId()) {
            viewHolder.tvBookName.setText("本书");
            viewHolder.tvBookName.setTextColor(Color.parseColor("#ff0000"));
        } else {
            if (canApply == 1) {
                viewHolder.tvBookName.setText("《XXXXXXXXXXXXXXX》");
            } else {
                viewHolder.tvBookName.setText("《" + model.getBookName() + "》");
            }
            // The non-own branch resets the text color explicitly so a row once shown in red does
            // not keep that color.
            viewHolder.tvBookName.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));
        }

        viewHolder.tvResult.setText(model.getResult());

        // Only an exact match on the success string turns the result red. getResult() must be
        // non-null or equals throws NullPointerException.
        if (model.getResult().equals("竞拍成功")) {
            viewHolder.tvResult.setTextColor(Color.RED);
        } else {
            viewHolder.tvResult.setTextColor(MyApp.mInstance.getResources().getColor(R.color.detail_text_color));
        }

    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_apply_pop_recommend_list;
    }


    public class MyViewHolder extends ViewHolder {
        public TextView tvTime, tvCoin, tvBookName, tvResult;
    }

}
