/*
 * Binds the user's books to a management list where rows can be selected, marking each row's
 * checkbox from a shared selection list. initViews caches the views and sets the checkbox icon
 * once per row view. setValuesForViews fills in the name, progress text, cover and play badge,
 * then marks the checkbox if mSelectedBooks contains the book. Callers read or replace that list
 * through the getter and setter and must refresh the list for changes to show.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class YtAdapterBookManagerList extends AdapterBaseList<ModelBook> {

    /**
     * Membership is tested with List.contains, so it follows ModelBook.equals. A list passed to
     * setSelectedBooks replaces this one entirely rather than being copied into it.
     */
    private List<ModelBook> mSelectedBooks = new ArrayList<ModelBook>();

    public YtAdapterBookManagerList(List<ModelBook> mItems, Context context) {
        super(mItems, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvBookName = (TextView) v.findViewById(R.id.tvBookName);
        holder.tvLastChapter = (TextView) v.findViewById(R.id.tvLastChapter);
        holder.tvProgress = (TextView) v.findViewById(R.id.tvProgress);
        holder.ivBookCover = (ImageView) v.findViewById(R.id.ivBookCover);
        holder.ivPlay = (ImageView) v.findViewById(R.id.ivPlay);
        holder.ivCheckBox = (ImageView) v.findViewById(R.id.ivCheckBox);
        // The selector icon switches its image through setSelected, so only the selected state
        // needs updating when a row is bound.
        holder.ivCheckBox.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());


    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelBook book = mItems.get(position);
        holder.tvBookName.setText(book.getBookName());
        // Progress text is chosen in order. A local file shows its percent. An audio book shows
        // the last chapter listened to. Otherwise the row shows the last chapter name, then "第N章"
        // when only a chapter number above 0 is known, and finally a not-started message.
        if (book.isLocalBook()) {
            holder.tvProgress.setText(book.getPercent());
            holder.tvLastChapter.setText("本地文件");
        } else {
            holder.tvLastChapter.setText("最新章节:" + book.getLastChapterName());
            if (book.getIsAudioBook() == 1) {
                if (book.getLastReadChapterName() == null) {
                    holder.tvProgress.setText("还没开始收听");
                } else {
                    holder.tvProgress.setText("听到:" + book.getLastReadChapterName());
                }
            } else if (book.getLastReadChapterName() != null) {
                holder.tvProgress.setText("读到:" + book.getLastReadChapterName());
            } else if (book.getLastReadChapter() > 0) {
                holder.tvProgress.setText("读到:" + "第" + book.getLastReadChapter() + "章");
            } else {
                holder.tvProgress.setText("还没开始阅读");
            }
        }
        MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), holder.ivBookCover);

        // Both branches set the state explicitly, so a recycled row never keeps a stale selection.
        if (mSelectedBooks.contains(mItems.get(position))) {
            holder.ivCheckBox.setSelected(true);
        } else {
            holder.ivCheckBox.setSelected(false);
        }
        if (book.getIsAudioBook() == 1) {
            holder.ivPlay.setVisibility(View.VISIBLE);
        } else {
            holder.ivPlay.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayResId() {
        return R.layout.yt_item_book_manager_list;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvBookName;
        TextView tvLastChapter;
        TextView tvProgress;
        ImageView ivBookCover;
        ImageView ivPlay;
        ImageView ivCheckBox;
    }

    public List<ModelBook> getSelectedBooks() {
        return mSelectedBooks;
    }

    public void setSelectedBooks(List<ModelBook> selectedBooks) {
        this.mSelectedBooks = selectedBooks;
    }
}
