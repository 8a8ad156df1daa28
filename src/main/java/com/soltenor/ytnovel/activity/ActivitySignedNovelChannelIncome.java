/*
 * Shows one block of income text for a book, chosen by the heading passed in the intent. initOver
 * calls requestInfo, which opens a progress dialog and, when the heading equals one of two fixed
 * strings, runs the matching request task with the book id. On success the returned string goes
 * into tvPrompt with each "<br>" turned into a line break. Each failure or exception callback only
 * closes the dialog.
 */
package com.soltenor.ytnovel.activity;

import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpGetSignedNovelAudioChannelIncome;
import com.soltenor.ytnovel.asynctask.HttpGetSignedNovelChannelIncome;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;

/**
 * описание：书籍的渠道分成和有声分成信息
 */
 public class ActivitySignedNovelChannelIncome extends ActivityFrame {
    /**
     * Intent key for the heading. The value is shown as the title and must equal one of the two
     * strings tested in requestInfo, as the two buttons of ActivitySignedNovelInfo send.
     */
    public static final String TITLE = "title";
    public static final String BOOK_ID= "bookId";
    private String title;
    private int bookId;

    private TextView tvPrompt;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_singed_novel_channel_income);
    }

    @Override
    protected void initValues() {
        title = getIntent().getStringExtra(TITLE);
        // A missing book id reads as 0, which is still sent with the request.
        bookId = getIntent().getIntExtra(BOOK_ID, 0);
    }

    @Override
    protected void initViews() {
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(title);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void initOver() {
        requestInfo();
    }

    private void requestInfo(){
        showProgressDialog("正在请求数据...", null);

        // An exact string match picks the task: "渠道分成" runs HttpGetSignedNovelChannelIncome and
        // "有声分成" runs HttpGetSignedNovelAudioChannelIncome.
        if(title.equals("渠道分成")){
            HttpGetSignedNovelChannelIncome.runTask(bookId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String result) {

                }

                @Override
                public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                    dismissProgressDialog();
                    // The returned text uses "<br>" for breaks, but setText shows plain text, so
                    // each one becomes a newline.
                    tvPrompt.setText(result.replace("<br>", "\n"));
                }

                @Override
                public void responseFailed(ModelHttpFailed failed, Object object) {
                    dismissProgressDialog();
                }

                @Override
                public void responseException(Exception e, Object object) {
                    dismissProgressDialog();
                }
            });
        }else if(title.equals("有声分成")){
            HttpGetSignedNovelAudioChannelIncome.runTask(bookId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                @Override
                public void responseSuccess(String s, HttpRequestBaseTask<String> httpRequestBaseTask) {
                    tvPrompt.setText(s.replace("<br>", "\n"));
                    dismissProgressDialog();
                }

                @Override
                public void responseSuccess(String s) {
                    dismissProgressDialog();
                }

                @Override
                public void responseFailed(ModelHttpFailed modelHttpFailed, Object o) {
                    dismissProgressDialog();
                }

                @Override
                public void responseException(Exception e, Object o) {
                    dismissProgressDialog();
                }
            });
        }
    }
}
