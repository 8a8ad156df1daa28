/*
 * Binds a list of invited signed novels to rows of one item layout, showing the title, author,
 * word count, sign date, reward text and a cover image. The base list class takes its holder from
 * getViewHolder. initViews fills the holder's view fields once per inflated row, and
 * setValuesForViews then writes one item's values into those fields. Tapping the cover requests
 * that book's details by its id.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelInviteSignNovel;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterInviteSignNovelList extends AdapterBaseList<ModelInviteSignNovel> {

    public AdapterInviteSignNovelList(List<ModelInviteSignNovel> items, Context context) {
        super(items, context);
    }

    @Override
    protected AdapterBaseList<ModelInviteSignNovel>.ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        // The cast works only because this.holder is the MyViewHolder that getViewHolder creates;
        // any other holder type there would throw a ClassCastException here.
        MyViewHolder holder = (MyViewHolder) this.holder;

        holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
        holder.tvSignDate = (TextView) convertView.findViewById(R.id.tvSignDate);
        holder.tvWordCount = (TextView) convertView.findViewById(R.id.tvWordCount);
        holder.tvReward = (TextView) convertView.findViewById(R.id.tvReward);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;

        // book is final so the cover listener below can capture it. Each bind installs a new
        // listener for the current item, so a recycled row never opens the book it showed before.
        final ModelInviteSignNovel book = mItems.get(position);

        String name = book.getBookName();
        String author = book.getAuthor();

        holder.tvTitle.setText(name);
        holder.tvAuthor.setText("作者：" + author);
        holder.tvWordCount.setText("字数：" + book.getWordCount());
        holder.tvSignDate.setText("签约日期：" + book.getSignDate());
        // The reward value is joined straight into the label, so a reward of 50 shows as the
        // label, then 50, then the currency unit.
        holder.tvReward.setText("奖励：" + book.getRewardMoney() + " 人民币");

        MethodsUtil.setBookCoverImage(book.getBookName(), book.getCoverUrl(), holder.ivBookCover);
        holder.ivBookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestBookInfo(mContext, book.getBookId());
            }
        });
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_invite_sign_novel_list;
    }

    class MyViewHolder extends AdapterBaseList<ModelInviteSignNovel>.ViewHolder {
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvSignDate;
        TextView tvWordCount;
        TextView tvReward;
        ImageView ivBookCover;
    }
}
