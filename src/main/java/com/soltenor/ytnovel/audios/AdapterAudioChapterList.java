/*
 * Shows the chapters of one audio book with date, play count, duration, price or purchase state, a
 * marker on the chapter the player holds, and download state. The download icon queues a download
 * at once when the chapter already has an audio URL. Otherwise it asks the server for the URL
 * through HttpGetAudioUrl and handles the failure replies with dialogs. setBook must be called
 * before rows are bound, because binding and the download path both read mBook. mContext must be
 * an ActivityFrame, since the URL request casts it to show progress and dialogs.
 */
package com.soltenor.ytnovel.audios;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityCheckIn;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.adapter.AdapterBaseList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.audios.download.DownloadManager;
import com.soltenor.ytnovel.audios.http.HttpGetAudioUrl;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.audios.model.ModelAudioChapter;
import com.soltenor.ytnovel.audios.player.AudioPlayerManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.List;

/**
 * 适配器
 */
public class AdapterAudioChapterList extends AdapterBaseList<ModelAudioChapter>  {

    /**
     * This is the book that owns the listed chapters. Its id is compared with the player's book,
     * passed to DownloadManager, and sent with the URL request.
     */
    private ModelAudioBook mBook;

    public AdapterAudioChapterList(List<ModelAudioChapter> list, Context context) {
        super(list, context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected int getLayResId() {
        return R.layout.yt_audio_item_chapter_list;
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder)this.holder;
        holder.tvTime = (TextView)view.findViewById(R.id.tvTime);
        holder.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        holder.tvPrice = (TextView)view.findViewById(R.id.tvPrice);
        holder.tvPlayCount = (TextView)view.findViewById(R.id.tvPlayCount);
        holder.tvDuration = (TextView)view.findViewById(R.id.tvDuration);

        holder.tvDownloadState = (TextView)view.findViewById(R.id.tvDownloadState);
        holder.ivDownload = (ImageView)view.findViewById(R.id.ivDownload);

        // The download icon is set once per row view here, not on every bind.
        holder.ivDownload.setImageResource(BusinessUtil.getDownloadAudioIcon());
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder)this.holder;
        final ModelAudioChapter chapter = mItems.get(position);

        holder.tvTitle.setText(chapter.getTitle());

        holder.tvTime.setText(MethodsUtil.formatTimeToString(chapter.getCreateTime(), "yyyy-MM-dd"));
        holder.tvPlayCount.setText("播放:" + chapter.getPlayCount());
        // Duration is in seconds and shown as minutes:seconds, both zero-padded. For example, 3725
        // gives "62:05"; minutes are not wrapped into hours.
        String minuteStr = String.format("%02d:%02d", chapter.getDuration() / 60, chapter.getDuration() % 60);
        holder.tvDuration.setText("时长:" + minuteStr);

        // For a paid chapter, a non-empty audio URL counts as already bought and adds "(已购)". Free
        // chapters (price 0 or less) show an empty price.
        if (chapter.getPrice() > 0) {
            if (chapter.getAudioUrl().length() > 0) {
                holder.tvPrice.setText(chapter.getPrice() + "阅币(已购)");
            } else {
                holder.tvPrice.setText(chapter.getPrice() + "阅币");
            }
        } else {
            holder.tvPrice.setText("");
        }

        // The marker needs a player state other than IDLE and a match on both the book id and the
        // chapter id. The null checks come before each getId call on the player's book and
        // chapter. The else branch clears the drawable from recycled rows.
        if (AudioPlayerManager.getInstance().getState() != AudioPlayerManager.PlayState.IDLE &&
                AudioPlayerManager.getInstance().getBook() != null &&
                mBook.getId() == AudioPlayerManager.getInstance().getBook().getId() &&
                AudioPlayerManager.getInstance().getChapter() != null &&
                chapter.getId() == AudioPlayerManager.getInstance().getChapter().getId()) {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.section_icon_now, 0);
        } else {
            holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // A chapter known to DownloadManager hides the download button. Its label reads "已下载" once
        // isDownloadOver is true and "下载中" before that.
        if (DownloadManager.getInstance().isExist(chapter)) {
            holder.tvDownloadState.setVisibility(View.VISIBLE);
            holder.ivDownload.setVisibility(View.GONE);

            if (DownloadManager.getInstance().isDownloadOver(mBook.getId(), chapter)) {
                holder.tvDownloadState.setText("已下载");
            } else {
                holder.tvDownloadState.setText("下载中");
            }
        } else {
            holder.tvDownloadState.setVisibility(View.GONE);
            holder.ivDownload.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind so the click captures this row's chapter and not the
        // one a recycled row showed before.
        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDownloadRight(chapter);
            }
        });
    }

    public ModelAudioBook getBook() {
        return mBook;
    }

    public void setBook(ModelAudioBook book) {
        this.mBook = book;
    }

    /**
     * With a URL already present, the chapter is queued and the list is refreshed so the row shows
     * its download state at once. A null or empty URL sends the URL request first.
     */
    private void checkDownloadRight(ModelAudioChapter chapter){
        if (chapter.getAudioUrl() != null && chapter.getAudioUrl().length() > 0) {
            DownloadManager.getInstance().addDownloadFile(mBook, chapter);
            notifyDataSetChanged();
        } else {
            startGetAudioUrlRequest(chapter);
        }
    }

    /**
     * Shows a progress dialog, then runs HttpGetAudioUrl with the chapter id, the book id and 0.
     * Every callback first checks that the activity is not finishing before it dismisses the
     * dialog or touches the UI.
     */
    private void startGetAudioUrlRequest(final ModelAudioChapter chapter) {
        final ActivityFrame activityFrame = (ActivityFrame)mContext;
        activityFrame.showProgressDialog("正在获取数据...", null);

        HttpRequestBaseTask.OnHttpRequestListener<String> listener = new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String audioUrl) {

            }

            @Override
            public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                if (!activityFrame.isFinishing()) {
                    activityFrame.dismissProgressDialog();

                    HttpGetAudioUrl curTask = (HttpGetAudioUrl)task;
                    // Drops the result when the task's chapter id differs from the chapter
                    // captured here, so a reply meant for another chapter is never queued under
                    // this one.
                    if (curTask.getChapterId() != chapter.getId()) {
                        return;
                    }

                    // A non-empty ext message from the server is shown as a toast. When auto-buy
                    // is on for this book, a hint on how to turn it off is appended.
                    if (curTask.getExt() != null && curTask.getExt().length() > 0) {
                        String prompt = curTask.getExt();
                        if (BusinessUtil.isAutoBuyAudio(mBook.getId())) {
                            prompt = prompt + ",可到'我的->购买的书'里取消自动购买本书章节";
                        }
                        MethodsUtil.showToast(prompt);
                    }
                    // Storing the URL on the chapter makes later binds show it as bought, and
                    // later clicks queue it directly without another request.
                    chapter.setAudioUrl(result);
                    DownloadManager.getInstance().addDownloadFile(mBook, chapter);

                    notifyDataSetChanged();
                }
            }

            @Override
            public void responseFailed(final ModelHttpFailed failed, Object addInfo) {
                if (!activityFrame.isFinishing()) {
                    activityFrame.dismissProgressDialog();

                    // A null failure text ends the callback with no dialog; the progress dialog is
                    // already dismissed by then.
                    String text = failed.getValue();
                    if (text == null) {
                        return;
                    }

                    // Failure text picks the dialog. "阅币余额不足" offers buying coins or opening
                    // ActivityCheckIn. Text holding both "需要" and "阅币" opens the purchase prompt
                    // below. Anything else shows the text in a one-button dialog.
                    if (text.contains("阅币余额不足")) {
                        DialogUtil.showTwoButtonDialog(activityFrame, "提示",
                                text, "购买阅币",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BusinessUtil.showBuyCoinDialog(activityFrame);
                                    }
                                }, "领取阅币",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activityFrame.startActivity(new Intent(activityFrame, ActivityCheckIn.class));
                                    }
                                }, true);
                    } else if (text.contains("需要") && text.contains("阅币")) {
                        final Dialog dialog = new Dialog(activityFrame, R.style.dialog_1);
                        LayoutInflater inflater = LayoutInflater.from(activityFrame);
                        View view = inflater.inflate(R.layout.yt_audio_view_dialog_buy_chapter_prompt, null);
                        // The dialog spans the screen width minus 40dp. For example, 1080px at
                        // density 3 gives 1080 - 120 = 960px.
                        int width = MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity());
                        dialog.addContentView(view, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                        dialog.setCanceledOnTouchOutside(false);

                        TextView tvMessage = (TextView)view.findViewById(R.id.tvMessage);
                        final TextView tvAutoBuy = (TextView)view.findViewById(R.id.tvAutoBuy);
                        tvAutoBuy.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
                        Button btnBuyChapter = (Button)view.findViewById(R.id.btnBuyChapter);
                        Button btnCancel = (Button)view.findViewById(R.id.btnCancel);

                        // Reuses the server's message with "收听" swapped for "下载", since this
                        // purchase is for a download. The newlines add blank space above and
                        // below.
                        tvMessage.setText("\n" + text.replace("收听", "下载") + "\n");
                        tvAutoBuy.setText("播放时自动购买后续章节");
                        // The checkbox starts from this book's stored auto-buy state, and each tap
                        // flips it and saves it at once through setAutoBuyAudio.
                        tvAutoBuy.setSelected(BusinessUtil.isAutoBuyAudio(mBook.getId()));
                        tvAutoBuy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tvAutoBuy.setSelected(!tvAutoBuy.isSelected());
                                BusinessUtil.setAutoBuyAudio(mBook, tvAutoBuy.isSelected());
                            }
                        });

                        btnBuyChapter.setVisibility(View.VISIBLE);
                        btnBuyChapter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // Sets the "buyAudioChapterOnce" preference, then sends the same
                                // request again. The retry goes through this whole listener, so
                                // another failure shows its own dialog.
                                PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyAudioChapterOnce", true);
                                startGetAudioUrlRequest(chapter);
                            }
                        });

                        btnCancel.setText("取消");
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // Touching outside does not close this dialog (setCanceledOnTouchOutside
                        // is false), so the choice is made through its buttons.
                        dialog.show();
                    } else {
                        DialogUtil.showOneButtonDialog(activityFrame, "提示",
                                "" + failed.getValue(), "知道了", null, true);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                if (activityFrame.isFinishing()) {
                    return;
                }
                activityFrame.dismissProgressDialog();

                // Concatenating with "" turns a null exception message into the text "null"
                // instead of passing null to the dialog.
                DialogUtil.showOneButtonDialog(activityFrame, "提示",
                        "" + e.getMessage(), "知道了", null, true);
            }
        };
        HttpGetAudioUrl.runTask(chapter.getId(), mBook.getId(), 0,
                listener);
    }

    /**
     * Holds the row's views; tvDownloadState and ivDownload swap visibility depending on whether
     * DownloadManager knows the chapter.
     */
    class MyViewHolder extends ViewHolder {
        TextView tvTime, tvTitle, tvPrice, tvPlayCount, tvDuration;

        TextView tvDownloadState;
        ImageView ivDownload;
    }
}
