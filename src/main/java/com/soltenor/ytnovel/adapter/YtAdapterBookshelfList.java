/*
 * Binds bookshelf rows showing the title, a last-chapter line, a reading or listening progress
 * line, the cover, an update badge and a play icon. Local books show their percentage and a
 * local-file label. Online books show the latest chapter name and a progress text chosen by
 * whether the book is audio and what progress is saved. The update badge compares two chapter
 * counts stored per book id in separate preference stores.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilNewChapterCount;
import com.soltenor.ytnovel.util.PreferencesUtilOldChapterCount;

import java.util.List;

public class YtAdapterBookshelfList extends AdapterBaseList<ModelBook> {

    public YtAdapterBookshelfList(List<ModelBook> dataSource, Context applicationContext) {
        super(dataSource, applicationContext);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.tvBookName = (TextView) convertView.findViewById(R.id.tvBookName);
        myViewHolder.tvLastChapter = (TextView) convertView.findViewById(R.id.tvLastChapter);
        myViewHolder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
        myViewHolder.ivUpdateFlag = (ImageView) convertView.findViewById(R.id.ivUpdateFlag);
        myViewHolder.ivBookCover = (ImageView) convertView.findViewById(R.id.ivBookCover);
        myViewHolder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        final ModelBook modelBook = mItems.get(position);
        myViewHolder.tvBookName.setText(modelBook.getBookName());
        // Local books skip the chapter lines, and their progress is whatever text getPercent
        // returns.
        if(modelBook.isLocalBook()){
            myViewHolder.tvProgress.setText(modelBook.getPercent());
            myViewHolder.tvLastChapter.setText("本地文件");
        }else{
            myViewHolder.tvLastChapter.setText("最新章节:" + modelBook.getLastChapterName());
            // Only the value 1 marks an audio book, here and for the play icon below; any other
            // value is treated as a text book.
            if (modelBook.getIsAudioBook() == 1) {
                // Audio books without a saved chapter name show a not-started-listening message;
                // chapter numbers are never used for them.
                if (modelBook.getLastReadChapterName() == null) {
                    myViewHolder.tvProgress.setText("还没开始收听");
                } else {
                    myViewHolder.tvProgress.setText("听到:" + modelBook.getLastReadChapterName());
                }
            } else {
                // A saved chapter name is shown; without one, a chapter above 0 shows its number.
                // Otherwise the book counts as not started.
                if (modelBook.getLastReadChapterName() != null) {
                    myViewHolder.tvProgress.setText("读到:" + modelBook.getLastReadChapterName());
                } else if (modelBook.getLastReadChapter() > 0) {
                    myViewHolder.tvProgress.setText("读到:第" + modelBook.getLastReadChapter() + "章");
                } else {
                    myViewHolder.tvProgress.setText("还没开始阅读");
                }
            }
        }
        MethodsUtil.setBookCoverImage(modelBook.getBookName(), modelBook.getBookCover(), myViewHolder.ivBookCover);

        // Both counts are looked up with the book id turned into a string as the key.
        int chapterCount = PreferencesUtilOldChapterCount.getInstance(MyApp.mInstance).getInt(modelBook.getBookId() + "");
        int newChapterCount = PreferencesUtilNewChapterCount.getInstance(MyApp.mInstance).getInt(modelBook.getBookId() + "");
        // The badge shows only when both counts are positive and the new one is larger. For
        // example, old 120 and new 125 show it, while an old count of 0 or equal counts hide it.
        // The non-short-circuit & evaluates all three tests, which has no side effects on plain
        // ints.
        if (newChapterCount > 0 & chapterCount > 0 & newChapterCount > chapterCount) {
            myViewHolder.ivUpdateFlag.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.ivUpdateFlag.setVisibility(View.GONE);
        }
        // Both visibilities are set on every bind, so a recycled row never keeps a badge or play
        // icon from a previous book.
        if (modelBook.getIsAudioBook() == 1) {
            myViewHolder.ivPlay.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.ivPlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_bookshelf_list;
    }

    class MyViewHolder extends ViewHolder{

        TextView tvBookName;
        TextView tvLastChapter;
        TextView tvProgress;
        ImageView ivUpdateFlag;
        ImageView ivBookCover;
        ImageView ivPlay;

    }
}
