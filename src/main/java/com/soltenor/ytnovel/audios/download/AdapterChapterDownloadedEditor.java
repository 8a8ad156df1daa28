/*
 * Binds chapter download files to rows with a check box and a short status word, so chapters can
 * be picked in bulk. The picked files live in mCheckedChapters, which setValuesForViews reads on
 * each bind to set the box. Callers change it through getCheckedChapters and then have the list
 * redraw.
 */
package com.soltenor.ytnovel.audios.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.audios.model.ModelDownloadFile;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterChapterDownloadedEditor extends AdapterBaseList<ModelDownloadFile> {

    /**
     * Being an ArrayList, contains and remove go by ModelDownloadFile's equals, and the list keeps
     * duplicates. A caller adding a file should check contains first.
     */
    private List<ModelDownloadFile> mCheckedChapters = new ArrayList<>();

    public AdapterChapterDownloadedEditor(List<ModelDownloadFile> list,
                                          Context context) {
        super(list, context);

    }

    public class MyViewHolder extends
            AdapterBaseList<ModelDownloadFile>.ViewHolder {
        public ImageView ivCheckBox;
        public TextView chapterName;
        public TextView tvDetail;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder m = (MyViewHolder) holder;
        m.chapterName = (TextView) v.findViewById(R.id.tvChapterName);
        m.tvDetail = (TextView) v.findViewById(R.id.tvDetail);
        m.ivCheckBox = (ImageView) v.findViewById(R.id.ivCheckBox);
        // The icon is set once when the row view is built; each bind only changes its selected
        // state.
        m.ivCheckBox.setImageResource(BusinessUtil.getCheckBoxSelectorIcon());
    }

    @Override
    protected void setValuesForViews(View v, int position) {
        MyViewHolder m = (MyViewHolder) holder;
        ModelDownloadFile item = mItems.get(position);
        // Only the title is shown, without the book-name prefix that AdapterChapterDownload adds.
        m.chapterName.setText(item.getTitle());
        if (mCheckedChapters.contains(item)) {
            m.ivCheckBox.setSelected(true);
        } else {
            m.ivCheckBox.setSelected(false);
        }


        if (item.getDownloadState() == DownloadManager.STATE_DOWNLOADING) {
            m.tvDetail.setText("正在下载");
        } else if (item.getDownloadState() == DownloadManager.STATE_PAUSED) {
            m.tvDetail.setText("已暂停");
        } else if (item.getDownloadState() == DownloadManager.STATE_WAITING) {
            m.tvDetail.setText("等待下载");
        } else if (item.getDownloadState() == DownloadManager.STATE_FAILED) {
            m.tvDetail.setText("下载失败");

        } else if (item.getDownloadState() == DownloadManager.STATE_PREPARING) {
            m.tvDetail.setText("正在准备");
        } else {
            m.tvDetail.setText("下载完成");

        }

    }

    public List<ModelDownloadFile> getCheckedChapters() {
        return mCheckedChapters;
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_audio_item_chapter_downloaded_editor;
    }
}
