/*
 * Fills rows of a list of ModelPaoMaDeng entries, each showing a wide image and its book's title,
 * author and a detail line of category, up to two tags, status, word count and score. initViews
 * stretches the image to the full screen width at a 72:24 ratio and stores the resulting height in
 * a field. setValuesForViews passes that height on when loading the image, so the field only holds
 * a real value once a row has gone through initViews.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelPaoMaDeng;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterPmdList extends AdapterBaseList<ModelPaoMaDeng> {
    /**
     * Shared by all rows; it stays 0 until the first initViews call, and each later call stores
     * the same value for the same screen width.
     */
    private int height = 0;

    public AdapterPmdList(List<ModelPaoMaDeng> items, Context context) {
        super(items, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder vh = (MyViewHolder) holder;
        vh.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        vh.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        vh.tvDetail = (TextView) view.findViewById(R.id.tvDetail);
        vh.ivBookCover = (ImageView) view.findViewById(R.id.ivBookCover);
        int width = MethodsUtil.getScreenWidth();
        // The cast needs the image's parent in yt_item_pmd_list to be a LinearLayout; any other
        // parent gives another LayoutParams type and the cast throws.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.ivBookCover.getLayoutParams();
        params.width = width;
        // Integer math gives one third of the width, e.g. a 1080-pixel screen gives 1080 * 24 / 72
        // = 360 pixels.
        height = width * 24 / 72;
        params.height = height;
        vh.ivBookCover.setLayoutParams(params);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        ModelPaoMaDeng pmd = mItems.get(position);
        MethodsUtil.setImageViewImage(pmd.getImageUrl(), vh.ivBookCover, height);
        vh.tvTitle.setText(pmd.getBook().getBookName());
        vh.tvAuthor.setText(pmd.getBook().getAuthor() + " 著");
        String category = "[" + pmd.getBook().getTypeName() + "]";
        if (pmd.getBook().getTags() != null) {
            String[] tags = pmd.getBook().getTags().split(",");
            int count = 0;
            for (String tag : tags) {
                if (count >= 2) {
                    break;
                }

                if (tag.trim().length() != 0) {
                    category += "\u3000[" + tag + "]";
                    count++;
                }
            }
        }
        // An end value of 0 is labelled ongoing (连载); any other value is labelled finished (完本).
        String state = "[" + (pmd.getBook().getEnd() == 0 ? "连载" : "完本") + "]";
        // The word count is shown in truncated units of ten thousand, e.g. 123456 words gives
        // "[12万字]".
        String wordCount = "[" + (Integer.valueOf(pmd.getBook().getWordCount()) / 10000) + "万字]";
        String detailString = category + "\u3000" + state + "\u3000" + wordCount;
        // The average score is doubled and shown with one decimal, e.g. 4.3 becomes "8.6分", set
        // off by the same ideographic space as the other parts.
        String sScore = String.format("%s\u3000%.1f分", detailString, pmd.getBook().getAverageScore() * 2);
        vh.tvDetail.setText(sScore);
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_pmd_list;
    }

    class MyViewHolder extends ViewHolder {
        private ImageView ivBookCover;
        private TextView tvTitle;
        private TextView tvAuthor;
        private TextView tvDetail;
    }
}
