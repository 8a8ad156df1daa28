/*
 * Binds each row of a community topic list. initViews caches the row's child views in the shared
 * holder, and setValuesForViews fills them from mItems at the bound position. The subclass fills
 * the label, title and text through setTopicText, and names the recommend source through
 * getRecommendFrom. The static setFirstImage and showBookStrip do the image and the book strip,
 * and showBookStrip draws from the books last given to setBooks.
 */
package com.soltenor.ytnovel.writesns;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * Rows of the community topic lists (AdapterWSTopicList, AdapterRSTopicList): author, time, the
 * forum's label, title and text, the first image and the counts. The host handles row taps. With
 * books set, a strip of recommended books shows at rows 10, 30, 50 and so on.
 */
public abstract class AdapterSnsTopicList<T extends ModelSnsTopic> extends AdapterBaseList<T> {

    /**
     * Pool the book strip draws from; while it is null or empty, every row hides its strip.
     */
    private List<ModelBook> mBooks;

    public AdapterSnsTopicList(List<T> items, Context context) {
        super(items, context);
    }

    /**
     * Fills the label, the title line (hidden when empty) and the text of a row.
     */
    protected abstract void setTopicText(T topic, TextView tvType, TextView tvTitle, TextView tvComment);

    /**
     * Where the book strip's shows and taps are recorded.
     */
    protected abstract String getRecommendFrom();

    /**
     * Keeps the list reference as given, and each row bound after this call uses it.
     */
    public void setBooks(List<ModelBook> books) {
        mBooks = books;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        // this.holder is the object made by getViewHolder, so the cast to MyViewHolder holds.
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
        final T topic = mItems.get(position);
        MethodsUtil.setImageViewImageRound(topic.getUserHead(), holder.ivHead);
        holder.tvNickName.setText(BusinessUtil.getUserRemarkName(topic.getUserId(), topic.getUserName()));
        holder.tvPublishTime.setText(MethodsUtil.formatTimeToString(topic.getCreatetime()));
        setTopicText(topic, holder.tvType, holder.tvTitle, holder.tvComment);
        setFirstImage(topic.getImages(), holder.ivImage);
        // Concatenating with "" turns the count into text, since TextView.setText(int) would read
        // the number as a resource id.
        holder.tvPraiseCount.setText("" + topic.getPraiseCount());
        holder.tvReplyCount.setText("" + topic.getReplyCount());
        // A new listener is set on every bind so it captures this row's topic; a recycled view
        // would otherwise open the previous author. The tap casts mContext, so the adapter's
        // context must be an ActivityFrame.
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestPlayerInfo((ActivityFrame) mContext, topic.getUserId());
            }
        });
        // Called for every row, not just strip rows, so a recycled view that showed a strip gets
        // it hidden again.
        showBookStrip(mContext, position, holder.scBooks, holder.llBooks, mBooks, getRecommendFrom());
    }

    /**
     * Shows the first of the ";"-separated images, or hides the view when there is none.
     */
    public static void setFirstImage(String images, ImageView ivImage) {
        // Only the text before the first ';' is loaded, e.g. "a.jpg;b.jpg" shows "a.jpg"; null or
        // "" hides the view.
        if (images != null && images.length() > 0) {
            ivImage.setVisibility(View.VISIBLE);
            MethodsUtil.setImageViewImage(images.split(";")[0], ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }
    }

    /**
     * At rows 10, 30, 50 and so on, shows up to 4 books picked at random from books; other rows
     * hide the strip. Shows and taps are recorded under from.
     */
    public static void showBookStrip(final Context context, int position, View scBooks, LinearLayout llBooks,
                                     List<ModelBook> books, final String from) {
        // Cleared before the position check so a recycled view never keeps books from an earlier
        // row, even when the strip is then hidden.
        llBooks.removeAllViews();
        // Positions count from 0: 10 % 20 and 30 % 20 give 10 and show the strip, while 0 and 20
        // give 0 and hide it.
        if (position % 20 != 10 || books == null || books.size() == 0) {
            scBooks.setVisibility(View.GONE);
            return;
        }
        scBooks.setVisibility(View.VISIBLE);
        // Screen width minus 35 dp of spacing, split four ways, e.g. 1080 px at density 3 gives
        // (1080 - 105) / 4 = 243 px per book.
        int bookWidth = (MethodsUtil.getScreenWidth() - (int) (35 * MethodsUtil.getScreenDensity())) / 4;
        List<ModelBook> randBooks = BusinessUtil.getRandBooks(books, 4);
        // Loops over however many books getRandBooks returns, so the strip still builds when the
        // pool has fewer than four.
        for (int i = 0; i < randBooks.size(); i++) {
            final ModelBook book = randBooks.get(i);
            // Inflated with no parent; its layout params come from addView below.
            View bookView = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_item_book_grid, null);
            TextView tvName = (TextView) bookView.findViewById(R.id.tvTitle);
            TextView tvType = (TextView) bookView.findViewById(R.id.tvType);
            View flImage = bookView.findViewById(R.id.flCover);
            ImageView ivImage = (ImageView) bookView.findViewById(R.id.ivImage);
            bookView.findViewById(R.id.ivVipNovelFlag).setVisibility(View.GONE);
            // Recorded on every bind of a strip row, so scrolling the row back into view records
            // the show again.
            RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), from);
            tvName.getLayoutParams().width = bookWidth;
            tvType.getLayoutParams().width = bookWidth;
            flImage.getLayoutParams().width = bookWidth;
            // Cover height is 4/3 of the width, e.g. 243 px wide gives 324 px tall.
            flImage.getLayoutParams().height = bookWidth * 4 / 3;
            ivImage.getLayoutParams().width = bookWidth;
            ivImage.getLayoutParams().height = bookWidth * 4 / 3;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Puts a 5 dp gap between books and none before the first.
            if (i != 0) {
                params.leftMargin = (int) (5 * MethodsUtil.getScreenDensity());
            }
            llBooks.addView(bookView, params);
            tvName.setText(book.getBookName());
            tvType.setText(book.getTypeName());
            MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), ivImage);
            bookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, YtActivityBookDetail.class);
                    intent.putExtra(YtActivityBookDetail.BOOK, book);
                    intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, from);
                    context.startActivity(intent);
                    // Records the tap under the same from as the show, after the detail screen has
                    // been started.
                    RecommendDataManager.getInstance().addRecommendData(book.getBookId(), from, 1, 0, 0);
                }
            });
        }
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
