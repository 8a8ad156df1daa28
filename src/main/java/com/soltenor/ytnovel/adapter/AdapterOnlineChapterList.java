/*
 * Lists a book's online chapters, each with its title, publish time, a summary of words, price and
 * reads, a lock marker, and a marker icon on the current chapter. curChapterIndex is set from
 * outside and picks the single row whose icon is visible. Its default of -1 matches no position,
 * so no row is marked until it is set. The mBook field is stored and returned but is not read
 * while binding.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class AdapterOnlineChapterList extends AdapterBaseList<ModelOnlineChapter> {
    public AdapterOnlineChapterList(List<ModelOnlineChapter> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        myViewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        myViewHolder.tvReadCount = (TextView) view.findViewById(R.id.tvReadCount);
        myViewHolder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        // The icon image is set once, when the row's views are set up. Binding only toggles its
        // visibility.
        myViewHolder.ivIcon.setImageResource(BusinessUtil.getRightIcon());
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ModelOnlineChapter modelOnlineChapter = mItems.get(position);
        myViewHolder.tvTitle.setText(modelOnlineChapter.getChapter_name());
        myViewHolder.tvTime.setText(String.format("发布:%s", MethodsUtil.formatTimeToString(modelOnlineChapter.getPublishTime(),
                "yyyy-MM-dd HH:mm")));
        if (position == curChapterIndex) {
            myViewHolder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same for
            // marked and unmarked rows.
            myViewHolder.ivIcon.setVisibility(View.INVISIBLE);
        }
        // The summary is built step by step. For example, 3000 words at price 10 with 250 reads
        // gives 3000字,10阅币,250阅读, while a free chapter with 0 reads gives only 3000字.
        String desc = null;
        if (modelOnlineChapter.getPrice() > 0) {
            desc = modelOnlineChapter.getWordCount() + "字," + modelOnlineChapter.getPrice() + "阅币";
        } else {
            desc = modelOnlineChapter.getWordCount() + "字";
        }
        if (modelOnlineChapter.getReadCount() > 0) {
            desc += "," + modelOnlineChapter.getReadCount() + "阅读";
        }
        myViewHolder.tvReadCount.setText(desc);
        // Lock 0 clears the right drawable, and any other value shows the lock icon. Both branches
        // set the drawable, so no earlier icon remains.
        if (modelOnlineChapter.getLock() == 0) {
            myViewHolder.tvReadCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            myViewHolder.tvReadCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.yt_icon_lock, 0);
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_online_chapter_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        ImageView ivIcon;
        TextView tvReadCount;

        MyViewHolder() {
        }
    }

    public ModelBook getBook() {
        return mBook;
    }

    public void setBook(ModelBook book) {
        mBook = book;
    }

    private ModelBook mBook;

    public int getCurChapterIndex() {
        return curChapterIndex;
    }

    public void setCurChapterIndex(int curChapterIndex) {
        this.curChapterIndex = curChapterIndex;
    }

    private int curChapterIndex = -1;


}
