/*
 * Binds each circle's name, owner, brief, member count and creation time into a row. Rows whose
 * position modulo 20 equals 2 also get a horizontal strip of randomly picked recommended books,
 * but only when a non-empty pool was given through setBooks. Each book added to the strip is
 * reported as a show to RecommendDataManager under the source "兴趣圈子". A click on a book opens its
 * detail page and reports a click under the same source. All other rows hide and empty the strip.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.YtActivityBookDetail;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.manager.RecommendDataManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelCircle;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 圈子列表
 */
public class AdapterCircleList extends AdapterBaseList<ModelCircle> {

    public AdapterCircleList(List<ModelCircle> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewHolder.tvCreatorName = (TextView) view.findViewById(R.id.tvCreatorName);
        viewHolder.tvBrief = (TextView) view.findViewById(R.id.tvBrief);
        viewHolder.tvUserCount = (TextView) view.findViewById(R.id.tvUserCount);
        viewHolder.tvCreateTime = (TextView) view.findViewById(R.id.tvCreateTime);

        viewHolder.scBooks = view.findViewById(R.id.scBooks);
        viewHolder.llBooks = (LinearLayout) view.findViewById(R.id.llBooks);
        viewHolder.viewBookLine = view.findViewById(R.id.viewBookLine);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelCircle data = mItems.get(position);

        viewHolder.tvTitle.setText(data.getName());
        viewHolder.tvCreatorName.setText("圈主: " + data.getCreatorUserName());
        viewHolder.tvBrief.setText("简介: " + data.getBrief());
        viewHolder.tvUserCount.setText("成员: " + data.getUserCount() + "人");
        viewHolder.tvCreateTime.setText("创建时间: " + MethodsUtil.formatTimeToString(data.getCreateTime()));

        // 每隔二十个添加个推荐位
        if (position % 20 == 2 && mBooks != null && mBooks.size() > 0) {
            viewHolder.scBooks.setVisibility(View.VISIBLE);
            // The old covers are cleared before new ones are added, so binding the same row view
            // again does not stack duplicates.
            viewHolder.llBooks.removeAllViews();
            viewHolder.viewBookLine.setVisibility(View.VISIBLE);
            int screenWidth = MethodsUtil.getScreenWidth();
            int MAX_COUNT = 4;
            // Splits the width less 35dp into four equal columns, for example (1080 - 105) / 4 =
            // 243px at density 3.
            int bookWitdh = (screenWidth - (int) (35 * MethodsUtil.getScreenDensity())) / MAX_COUNT;
            // The local list shadows the field and holds a random pick of up to MAX_COUNT books;
            // the loop runs over whatever size comes back.
            List<ModelBook> mBooks = BusinessUtil.getRandBooks(
                    this.mBooks, MAX_COUNT);
            for (int i = 0; i < mBooks.size(); i++) {
                final ModelBook book = mBooks.get(i);
                View bookView = LayoutInflater.from(MyApp.mInstance).inflate(
                        R.layout.yt_item_book_grid, null);
                TextView tvName = (TextView) bookView.findViewById(R.id.tvTitle);
                TextView tvType = (TextView) bookView.findViewById(R.id.tvType);
                FrameLayout flImage = (FrameLayout) bookView.findViewById(R.id.flCover);
                ImageView ivImage = (ImageView) bookView.findViewById(R.id.ivImage);
                ImageView ivVipFlag = (ImageView) bookView.findViewById(R.id.ivVipNovelFlag);
                // An impression is recorded each time this row is bound, not only the first time.
                RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), "兴趣圈子");

                tvName.getLayoutParams().width = bookWitdh;
                tvType.getLayoutParams().width = bookWitdh;
                flImage.getLayoutParams().width = bookWitdh;
                // Covers use a 3:4 width-to-height ratio, so width 243 gives height 324.
                int ImageHeight = bookWitdh * 4 / 3;
                flImage.getLayoutParams().height = ImageHeight;
                ivImage.getLayoutParams().width = bookWitdh;
                ivImage.getLayoutParams().height = ImageHeight;

                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only covers after the first get a 5dp left gap, which keeps the strip flush on
                // the left.
                if (i != 0) {
                    llParams.leftMargin = (int) (5 * MethodsUtil.getScreenDensity());
                }
                viewHolder.llBooks.addView(bookView, llParams);
                tvName.setText(book.getBookName());
                tvType.setText(book.getTypeName());

                MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), ivImage);
                // The VIP badge needs both the online config "vipIcon" equal to "1" and the book's
                // vipFree equal to 1.
                if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "vipIcon").equals("1") && book.getVipFree() == 1) {
                    ivVipFlag.setVisibility(View.VISIBLE);
                } else {
                    ivVipFlag.setVisibility(View.GONE);
                }

                // Opens the book detail with the book and the source tag, then records the click
                // with counts 1, 0, 0.
                bookView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, YtActivityBookDetail.class);
                        intent.putExtra(YtActivityBookDetail.BOOK, book);
                        intent.putExtra(YtActivityBookDetail.FROM_RECOMMEND_POS, "兴趣圈子");
                        mContext.startActivity(intent);

                        RecommendDataManager.getInstance().addRecommendData(book.getBookId(), "兴趣圈子",
                                1, 0, 0);
                    }
                });
            }
        } else {
            viewHolder.scBooks.setVisibility(View.GONE);
            viewHolder.viewBookLine.setVisibility(View.GONE);
            viewHolder.llBooks.removeAllViews();
        }
    }

    /**
     * Pool of recommended books that the strip samples from; it stays null until setBooks is
     * called.
     */
    private List<ModelBook> mBooks;

    public List<ModelBook> getBooks() {
        return mBooks;
    }

    public void setBooks(List<ModelBook> books) {
        mBooks = books;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_circle_list;
    }

    class MyViewHolder extends ViewHolder {
        private TextView tvTitle;
        private TextView tvCreatorName;
        private TextView tvBrief;
        private TextView tvUserCount;
        private TextView tvCreateTime;

        private View scBooks;
        private LinearLayout llBooks;
        private View viewBookLine;
    }
}
