package com.soltenor.ytnovel.readsns;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.writesns.AdapterWSTopicList;

import java.util.List;

/**
 * Rows of the read-sns (推书讨论区) topic lists: author, time, 推书/求书 label, the title with the
 * recommended book, the text, the first image and the counts. The host handles row taps. With
 * books set, a strip of recommended books shows at rows 10, 30, 50 and so on.
 */
public class AdapterRSTopicList extends AdapterBaseList<ModelRSTopic> {

    private List<ModelBook> mBooks;

    public AdapterRSTopicList(List<ModelRSTopic> items, Context context) {
        super(items, context);
    }

    public void setBooks(List<ModelBook> books) {
        mBooks = books;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
        holder.tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        holder.tvPublishTime = (TextView) view.findViewById(R.id.tvPublishTime);
        holder.tvType = (TextView) view.findViewById(R.id.tvType);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
        holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
        holder.tvPraiseCount = (TextView) view.findViewById(R.id.tvPraiseCount);
        holder.tvReplyCount = (TextView) view.findViewById(R.id.tvReplyCount);
        holder.scBooks = view.findViewById(R.id.scBooks);
        holder.llBooks = (LinearLayout) view.findViewById(R.id.llBooks);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        final ModelRSTopic topic = mItems.get(position);
        MethodsUtil.setImageViewImageRound(topic.getUserHead(), holder.ivHead);
        holder.tvNickName.setText(BusinessUtil.getUserRemarkName(topic.getUserId(), topic.getUserName()));
        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(topic.getCreatetime()));
        holder.tvType.setText(topic.getType() == 1 ? "求书" : "推书");
        String title = topic.getTitle() == null ? "" : topic.getTitle();
        if (topic.getBookName() != null && topic.getBookName().length() > 0) {
            title = title + " 《" + topic.getBookName() + "》";
        }
        holder.tvTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
        holder.tvTitle.setText(title);
        holder.tvComment.setText(topic.getContent());
        AdapterWSTopicList.setFirstImage(topic.getImages(), holder.ivImage);
        holder.tvPraiseCount.setText("" + topic.getPraiseCount());
        holder.tvReplyCount.setText("" + topic.getReplyCount());
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, topic.getUserId());
            }
        });
        AdapterWSTopicList.showBookStrip(mContext, position, holder.scBooks, holder.llBooks, mBooks, "推书讨论区");
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_sns_topic_list;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivHead;
        private TextView tvNickName;
        private TextView tvPublishTime;
        private TextView tvType;
        private TextView tvTitle;
        private TextView tvComment;
        private ImageView ivImage;
        private TextView tvPraiseCount;
        private TextView tvReplyCount;
        private View scBooks;
        private LinearLayout llBooks;
    }
}
