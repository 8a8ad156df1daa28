/*
 * Shows a chapter's cloud backup, fetched from the server by remote id, and lets the user reload
 * it, open it in the preview reader, or compare it with the local copy. The ActivityFrame hooks
 * read the title and id from the launching Intent, bind the views and wire the buttons, and
 * initOver calls request, so the content is fetched on open and again on each btnRight press.
 * preview reuses whatever text request last put into tvContent, so it has nothing to show until a
 * fetch succeeds. compare ignores the fetched text; it loads the local chapter with the same id
 * and hands the id and local text to a comparison screen.
 */
package com.soltenor.ytnovel.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetChapterContentInServer;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelServerNovelChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityChapterContentInServer extends ActivityFrame {

    /**
     * Intent extra keys that callers must use to pass the chapter title and the server id.
     */
    public static final String TITLE = "title";
    public static final String REMOTE_ID = "remoteId";

    private String title;
    /**
     * Server id of the chapter, 0 when the extra is absent; compare also uses it as the key for
     * the local chapter lookup.
     */
    private int remoteId;

    private TextView tvContent, tvBackUpTime, tvWordCount;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_chapter_content_in_server);
    }

    @Override
    protected void initValues() {
        // Concatenating with an empty string always yields a non-null String for the title view.
        title = "" + getIntent().getStringExtra(TITLE);
        remoteId = getIntent().getIntExtra(REMOTE_ID, 0);
    }

    @Override
    protected void initViews() {
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvBackUpTime = (TextView) findViewById(R.id.tvBackUpTime);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
    }

    @Override
    protected void setValuesForViews() {
        // The Intent title is only shown until a successful fetch replaces it with the server's
        // title.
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
        findViewById(R.id.btnCompare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compare();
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
        // The dialog is dismissed in the single-argument success callback and in both failure
        // callbacks; the two-argument success callback does nothing.
        showProgressDialog("正在请求数据", null);
        HttpGetChapterContentInServer.runTask(remoteId, new HttpRequestBaseTask.OnHttpRequestListener<ModelServerNovelChapter>() {
            @Override
            public void responseSuccess(ModelServerNovelChapter data) {
                // Content comes first; the author note is appended only when non-empty, after
                // three line breaks and a heading. For example, content "A" with note "B" gives
                // "A", three newlines, the heading, a newline, then "B".
                String result = "" + data.getContent();
                if (data.getAuthorSay() != null && data.getAuthorSay().length() > 0) {
                    result += "\n\n\n作者的话：\n" + data.getAuthorSay();
                }
                tvContent.setText(result);
                // The server title replaces the Intent title, and the word count and last backup
                // time are shown as received.
                tvTitle.setText("" + data.getTitle());
                tvWordCount.setText("字数：" + data.getWordCount());
                tvBackUpTime.setText("最后备份时间：" + data.getUpdateTime());
                dismissProgressDialog();
                MethodsUtil.showToast("刷新成功");
            }

            @Override
            public void responseSuccess(ModelServerNovelChapter data, HttpRequestBaseTask<ModelServerNovelChapter> requestBaseTask) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object tag) {
                // On failure or exception only the dialog closes; the views keep their earlier
                // text, so a failed refresh leaves the previous result on screen.
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                dismissProgressDialog();
            }
        });
    }

    private void preview() {
        // Takes the text as displayed, which includes any appended author note.
        String content = tvContent.getText().toString();
        if (content.length() == 0) {
            MethodsUtil.showToast("没有获取到内容");
            return;
        }

        // The directory name resolves to "readingChapterContent1" and is the same one the
        // store-content activity uses, so a preview from either screen replaces the other's file.
        String dir = MyApp.mInstance.getDir("readingChapterContent" + 1,
                Context.MODE_PRIVATE).getAbsolutePath();
        File file = new File(dir);
        // Delete followed by mkdir leaves the directory in place for the write below.
        file.delete();
        file.mkdir();

        List<ModelOnlineChapter> list = new ArrayList<>();
        int wordCount = BusinessUtil.getWordCount(content);
        // The preview book holds exactly one chapter, so its file is always "0.txt" in that
        // directory.
        String fileName = dir + File.separator + 0 + ".txt";
        try {
            // A write failure is only printed; the chapter entry is still built and the reader
            // still opens.
            FileUtil.writeToFile(fileName, content, false, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The single chapter points at the local file through curl and carries the screen title,
        // the current time as publish time, and the counted words.
        ModelOnlineChapter c = new ModelOnlineChapter();
        c.setChapter_name(title);
        c.setCurl(fileName);
        c.setPublishTime(System.currentTimeMillis());
        c.setWordCount(wordCount);
        list.add(c);

        ModelBook book = new ModelBook();
        book.setBookName("预览");
        // The reader is started without extras, so the book and chapter list set on this shared
        // singleton are the only data passed; the list is cleared first so no earlier chapters
        // remain.
        NovelPreviewMananger.getInstance().setBook(book);
        NovelPreviewMananger.getInstance().getChapters().clear();
        NovelPreviewMananger.getInstance().getChapters().addAll(list);
        startActivity(new Intent(mActivityFrame, ActivityNovelPreviewReader.class));
    }

    private void compare() {
        // Looks up the local chapter by the server id; null means there is no local copy, and the
        // dialog tells the user to restore it from the cloud backup first.
        ModelNovelChapter novelChapter = LocalNovelChapterDao.getInstance().loadChapter(remoteId);
        if (novelChapter == null) {
            DialogUtil.showOneButtonDialog(
                    mActivityFrame,
                    "提示",
                    "没有找到本地对应的章节，可以在查看云端备份里先恢复本章节到本地",
                    "知道了",
                    null,
                    true);
            return;
        }
        // Each null field becomes empty, so the joined text never contains "null". The layout is
        // title, blank line, content, blank line, then the author-note heading and the note, and
        // the heading is present even when the note is empty.
        String title = novelChapter.getTitle();
        if (title == null) title = "";
        String content = novelChapter.getContent();
        if (content == null) content = "";
        String authorSay = novelChapter.getAuthorSay();
        if (authorSay == null) authorSay = "";
        String localText = title + "\n\n" + content + "\n\n作者的话：\n" + authorSay;

        // The comparison screen receives the chapter id and the local text as the extras
        // "chapterId" and "localContent".
        Intent intent = new Intent(mActivityFrame, ActivityWebCompareText.class);
        intent.putExtra("chapterId", remoteId);
        intent.putExtra("localContent", localText);
        startActivity(intent);
    }

}
