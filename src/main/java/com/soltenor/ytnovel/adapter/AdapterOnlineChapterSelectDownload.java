/*
 * Lists online chapters so the user can pick which ones to download. Each row shows the title, the
 * publish date and a word and price line. It then shows either a download-state text or a
 * selection checkbox, depending on local download status and on the download manager's queue.
 * Selection lives in mSelectedChapters, which getSelectedChapters returns as the same list.
 * Callers can therefore add or remove chapters there, and the checkbox state follows on the next
 * bind. mBook must be set before binding, because its book id is read for every row.
 */
package com.soltenor.ytnovel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.manager.BookChapterDownloadManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterOnlineChapterSelectDownload extends AdapterBaseList<ModelOnlineChapter> {
    public AdapterOnlineChapterSelectDownload(List<ModelOnlineChapter> data, Context context) {
        super(data, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        holder.tvDownloadState = (TextView) view.findViewById(R.id.tvDownloadState);
        holder.ivCheckBox = (ImageView) view.findViewById(R.id.ivCheckBox);
        // The checkbox image is set once here. Binding changes only its selected state and its
        // visibility.
        holder.ivCheckBox.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelOnlineChapter chapter = mItems.get(position);
        holder.tvTitle.setText(chapter.getChapter_name());
        holder.tvTime.setText(MethodsUtil.formatTimeToString(chapter.getPublishTime(), "yyyy-MM-dd"));
        // For a paid chapter, lockDown 0 adds the purchased mark and -1 adds the author mark; any
        // other value shows the bare price. A free chapter shows only its word count.
        if (chapter.getPrice() > 0) {
            if (chapter.getLockDown() == 0) {
                //已购
                holder.tvPrice.setText(chapter.getWordCount() + "字," + chapter.getPrice() + "阅币(已购)");
            } else if (chapter.getLockDown() == -1) {
                holder.tvPrice.setText(chapter.getWordCount() + "字," + chapter.getPrice() + "阅币(作者)");
            } else {
                holder.tvPrice.setText(chapter.getWordCount() + "字," + chapter.getPrice() + "阅币");
            }
        } else {
            holder.tvPrice.setText(chapter.getWordCount() + "字");
        }
        //假如已经下载完成或正在下载则显示下载状态，否则显示是否选择的图标
        //查询本地是否已经下载
        boolean isExist = BusinessUtil.isChapterDownloaded(mBook.getBookId(), chapter.getNid(),
                chapter.getUpdateTime());
        //是否正在下载
        boolean isDownloading = BookChapterDownloadManager.getInstance().isExist(chapter);
        // Only chapters that are neither downloaded nor queued can be selected. A chapter that is
        // both downloaded and downloading shows as downloaded, because isExist is checked first.
        if (!isExist && !isDownloading) {
            holder.tvDownloadState.setVisibility(View.GONE);
            holder.ivCheckBox.setVisibility(View.VISIBLE);
            // contains relies on ModelOnlineChapter equality, so the selected list must hold the
            // same objects or ones that compare equal.
            if (mSelectedChapters.contains(chapter)) {
                holder.ivCheckBox.setSelected(true);
            } else {
                holder.ivCheckBox.setSelected(false);
            }
        } else {
            holder.tvDownloadState.setVisibility(View.VISIBLE);
            holder.ivCheckBox.setVisibility(View.GONE);
            if (isExist) {
                holder.tvDownloadState.setText("已下载");
            } else {
                holder.tvDownloadState.setText("下载中");
            }
        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_item_online_chapter_select_download;
    }

    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvPrice;
        TextView tvDownloadState;
        ImageView ivCheckBox;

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

    public List<ModelOnlineChapter> getSelectedChapters() {
        return mSelectedChapters;
    }

    private List<ModelOnlineChapter> mSelectedChapters = new ArrayList<>();
}
