/*
 * Shows the published text of a chapter, fetched by its publish id, with a reload button and a
 * button that opens the text in the preview reader. The ActivityFrame hooks read the title and id
 * from the Intent, bind the single content view and wire the buttons, and initOver fetches once on
 * open. preview reads back whatever text the last successful request put on screen, writes it to a
 * private file and hands a one-chapter book to the shared preview manager before starting the
 * reader.
 */
package com.soltenor.ytnovel.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetChapterContentInStore;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityChapterContentInStore extends ActivityFrame {

    /**
     * Intent extra keys that callers must use to pass the chapter title and the publish id.
     */
    public static final String TITLE = "title";
    public static final String PUBLISH_ID = "publishId";

    private String title;
    /**
     * Publish id of the chapter, 0 when the extra is absent.
     */
    private int publishId;

    private TextView tvContent;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_chapter_content_in_store);
    }

    @Override
    protected void initValues() {
        title = "" + getIntent().getStringExtra(TITLE);
        publishId = getIntent().getIntExtra(PUBLISH_ID, 0);
    }

    @Override
    protected void initViews() {
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(title);
    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        findViewById(R.id.btnPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview();
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {
        request();
    }

    private void request() {
        showProgressDialog("正在请求数据", null);
        // The response is the chapter text itself and replaces tvContent whole, while the title
        // stays the one from the Intent.
        HttpGetChapterContentInStore.runTask(publishId, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String data) {
                tvContent.setText("" + data);
                dismissProgressDialog();
                MethodsUtil.showToast("刷新成功");
            }

            @Override
            public void responseSuccess(String data, HttpRequestBaseTask<String> requestBaseTask) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object tag) {
                // On failure or exception only the dialog closes, so the previous text stays
                // visible.
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }

    private void preview() {
        String content = tvContent.getText().toString();
        if (content.length() == 0) {
            MethodsUtil.showToast("没有获取到内容");
            return;
        }

        // This is the same "readingChapterContent1" directory that the server-content activity
        // writes to, so either screen's preview replaces the other's file.
        String dir = MyApp.mInstance.getDir("readingChapterContent" + 1,
                Context.MODE_PRIVATE).getAbsolutePath();
        File file = new File(dir);
        file.delete();
        file.mkdir();

        List<ModelOnlineChapter> list = new ArrayList<>();
        int wordCount = BusinessUtil.getWordCount(content);
        // The preview book holds exactly one chapter, so its file is always "0.txt"; a write
        // failure below is only printed and the reader still opens.
        String fileName = dir + File.separator + 0 + ".txt";
        try {
            FileUtil.writeToFile(fileName, content, false, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ModelOnlineChapter c = new ModelOnlineChapter();
        c.setChapter_name(title);
        c.setCurl(fileName);
        c.setPublishTime(System.currentTimeMillis());
        c.setWordCount(wordCount);
        list.add(c);

        ModelBook book = new ModelBook();
        book.setBookName("预览");
        // The reader gets no extras, so this shared singleton's book and cleared-then-filled
        // chapter list are the only data passed to it.
        NovelPreviewMananger.getInstance().setBook(book);
        NovelPreviewMananger.getInstance().getChapters().clear();
        NovelPreviewMananger.getInstance().getChapters().addAll(list);
        startActivity(new Intent(mActivityFrame, ActivityNovelPreviewReader.class));
    }

}
