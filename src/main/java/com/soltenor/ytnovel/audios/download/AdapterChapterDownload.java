/*
 * Binds in-progress chapter downloads to rows that show a progress bar or status text, start,
 * pause and retry buttons, and a marker on the chapter the audio player is on. setValuesForViews
 * first sets the name, the now-playing icon and the megabyte text. It then installs click
 * listeners bound to this row's file and holder. Finally it chooses from the file's
 * DownloadManager state which of the bar, the status text and the three buttons are visible. The
 * click handlers call DownloadManager and set the same visibilities at once, so the row changes
 * before the next bind.
 */
package com.soltenor.ytnovel.audios.download;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.audios.model.ModelDownloadFile;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 正在下载的章节
 *
 */
public class AdapterChapterDownload extends AdapterBaseList<ModelDownloadFile> {

    /**
     * In every state branch below, exactly one of ivOpStart, ivOpStop and ivOpRetry is visible,
     * except STATE_DONE, which hides all three.
     */
    public class MyViewHolder extends
            AdapterBaseList<ModelDownloadFile>.ViewHolder {

        public ImageView ivOpStart;
        public ImageView ivOpStop;
        public ImageView ivOpRetry;
        public TextView chapterName;
        public ProgressBar downloadProgress;
        public TextView progressText;
        public TextView waitText;
    }

    public AdapterChapterDownload(List<ModelDownloadFile> mList,
                                  Context context) {
        super(mList, context);

    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View v) {
        MyViewHolder m = (MyViewHolder) holder;
        m.chapterName = (TextView) v.findViewById(R.id.tvChapterNameId);
        m.downloadProgress = (ProgressBar) v.findViewById(R.id.pbProgress);
        m.progressText = (TextView) v.findViewById(R.id.tvProgress);
        m.waitText = (TextView) v.findViewById(R.id.tvWait);
        m.ivOpStart = (ImageView) v.findViewById(R.id.ivOpStart);
        m.ivOpStop = (ImageView) v.findViewById(R.id.ivOpStop);
        m.ivOpRetry = (ImageView) v.findViewById(R.id.ivOpRetry);

        // Builds the progress look in code so it can use the selected colour. A full gray layer
        // sits under a ClipDrawable that reveals the coloured layer from the left, horizontally,
        // in proportion to its level.
        GradientDrawable gd=new GradientDrawable();
        gd.setColor(BusinessUtil.getSelectedColor());
        ClipDrawable cd=new ClipDrawable(gd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        GradientDrawable gd2=new GradientDrawable();
        gd2.setColor(Color.rgb(0x99, 0x99, 0x99));
        LayerDrawable layerDrawable=new LayerDrawable(new Drawable[]{gd2, cd});
        m.downloadProgress.setProgressDrawable(layerDrawable);

        m.ivOpStart.setImageResource(BusinessUtil.getDownloadContinueIcon());
        m.ivOpStop.setImageResource(BusinessUtil.getDownloadPauseIcon());
        m.ivOpRetry.setImageResource(BusinessUtil.getDownloadRetryIcon());
    }

    @Override
    protected void setValuesForViews(View v, final int position) {
        final MyViewHolder m = (MyViewHolder) holder;
        final ModelDownloadFile file = mItems.get(position);
        // The null checks on book and chapter come before their getId calls. The marker shows only
        // when the player is not IDLE and both the book id and the chapter id match this file.
        if (AudioPlayerManager.getInstance().getState() != AudioPlayerManager.PlayState.IDLE && AudioPlayerManager.getInstance().getBook() != null && file.getBookId() == AudioPlayerManager.getInstance().getBook().getId() && AudioPlayerManager.getInstance().getChapter() != null && file.getChapterId() == AudioPlayerManager.getInstance().getChapter().getId()) {
            m.chapterName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.section_icon_now, 0);
        } else {
            m.chapterName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        m.chapterName.setText(file.getBookName() + "-" + file.getTitle());

        // "#.#" keeps at most one decimal and drops a trailing zero. For example, 1572864 of
        // 3145728 bytes shows "1.5MB/3MB".
        DecimalFormat format = new DecimalFormat("#.#");
        double downloadedSize = file.getDownloadedSize() / 1024.0 / 1024.0;
        double total = file.getFileSize()
                / 1024.0 / 1024.0;
        m.progressText.setText(format.format(downloadedSize) + "MB/"
                + format.format(total) + "MB");

        // Listeners are set again on every bind because row views are reused. Each one closes over
        // this bind's file and holder, and checks the file's state when clicked, not when bound.
        m.ivOpStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A failed file is ignored here too; it restarts only through the retry button.
                if (file.getDownloadState() == DownloadManager.STATE_DOWNLOADING||file.getDownloadState()==DownloadManager.STATE_PREPARING||file.getDownloadState()==DownloadManager.STATE_FAILED) {// 正在下载、正在准备或下载失败时不处理
                    return;
                }
                DownloadManager.getInstance().startDownload(file);
                m.ivOpStart.setVisibility(View.GONE);
                m.ivOpRetry.setVisibility(View.GONE);
                m.ivOpStop.setVisibility(View.VISIBLE);

            }
        });
        m.ivOpStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pausing is allowed only while downloading or preparing, and the row switches to
                // the paused look at once.
                if (!(file.getDownloadState() == DownloadManager.STATE_DOWNLOADING||file.getDownloadState()==DownloadManager.STATE_PREPARING)) {//如果不是正在下载或正在准备
                    return;
                }


                    DownloadManager.getInstance().stopDownload(file);
                    m.downloadProgress.setVisibility(View.GONE);
                    m.waitText.setVisibility(View.VISIBLE);
                    m.waitText.setText("已暂停");
                    m.ivOpStart.setVisibility(View.VISIBLE);
                    m.ivOpRetry.setVisibility(View.GONE);
                    m.ivOpStop.setVisibility(View.GONE);


            }
        });
        m.ivOpRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (file.getDownloadState() == DownloadManager.STATE_DOWNLOADING||file.getDownloadState()==DownloadManager.STATE_PREPARING) {//如果是正在下载或正在准备
                    return;// 不做任何操作
                }
                // Only a failed file is retried; paused or waiting files pass through with nothing
                // done.
                if (file.getDownloadState() == DownloadManager.STATE_FAILED) {// 如果处于错误状态，重试
                    m.downloadProgress.setVisibility(View.GONE);
                    m.waitText.setVisibility(View.VISIBLE);
                    m.waitText.setText("正在重试");
                    DownloadManager.getInstance().startDownload(file);
                    m.ivOpStart.setVisibility(View.GONE);
                    m.ivOpRetry.setVisibility(View.GONE);
                    m.ivOpStop.setVisibility(View.VISIBLE);
                }

            }
        });
        if (file.getDownloadState() == DownloadManager.STATE_DOWNLOADING) {//如果正在下载
            // Max and progress are both in bytes, the same units the size text above is derived
            // from.
            m.downloadProgress.setMax(file.getFileSize());
            m.downloadProgress.setProgress(file.getDownloadedSize());
            m.downloadProgress.setVisibility(View.VISIBLE);
            m.waitText.setVisibility(View.GONE);
            m.ivOpStart.setVisibility(View.GONE);
            m.ivOpRetry.setVisibility(View.GONE);
            m.ivOpStop.setVisibility(View.VISIBLE);
        } else if (file.getDownloadState() == DownloadManager.STATE_PAUSED) {//如果是暂停状态
            m.downloadProgress.setVisibility(View.GONE);
            m.waitText.setVisibility(View.VISIBLE);
            m.waitText.setText("已暂停");
            m.ivOpStart.setVisibility(View.VISIBLE);
            m.ivOpRetry.setVisibility(View.GONE);
            m.ivOpStop.setVisibility(View.GONE);
        } else if (file.getDownloadState() == DownloadManager.STATE_WAITING) {//如果是未下载状态
            m.downloadProgress.setVisibility(View.GONE);
            m.waitText.setVisibility(View.VISIBLE);
            m.waitText.setText("等待下载");
            m.ivOpStart.setVisibility(View.VISIBLE);
            m.ivOpRetry.setVisibility(View.GONE);
            m.ivOpStop.setVisibility(View.GONE);
        } else if (file.getDownloadState() == DownloadManager.STATE_FAILED) {//如果是下载失败
            m.downloadProgress.setVisibility(View.GONE);
            m.waitText.setVisibility(View.VISIBLE);
            // getFailedMessage is appended to the label, so the cause shows in the row.
            m.waitText.setText("下载失败:"+file.getFailedMessage());
            m.ivOpStart.setVisibility(View.GONE);
            m.ivOpRetry.setVisibility(View.VISIBLE);
            m.ivOpStop.setVisibility(View.GONE);
        } else if (file.getDownloadState() == DownloadManager.STATE_PREPARING) {//如果是将要下载
            m.downloadProgress.setVisibility(View.GONE);
            m.waitText.setVisibility(View.VISIBLE);
            m.waitText.setText("正在准备");
            m.ivOpStart.setVisibility(View.GONE);
            m.ivOpRetry.setVisibility(View.GONE);
            m.ivOpStop.setVisibility(View.VISIBLE);
        } else if (file.getDownloadState() == DownloadManager.STATE_DONE) {//如果已下载完毕
            // Done rows hide the bar and all three buttons, leaving only the status text.
            m.waitText.setText("下载完成");
            m.waitText.setVisibility(View.VISIBLE);
            m.downloadProgress.setVisibility(View.GONE);
            m.ivOpStart.setVisibility(View.GONE);
            m.ivOpRetry.setVisibility(View.GONE);
            m.ivOpStop.setVisibility(View.GONE);

        }
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_audio_item_chapter_download;
    }

}
