/*
 * Shows one server-side backup of a chapter and lets the user either write it over the local copy
 * or open a text comparison against it. The chapter and its novel arrive as serializable intent
 * extras read in initValues, and the view setup, the restore and the compare all read those two
 * fields. Restoring finds or creates the local novel, stores the server version code, keeps the
 * local chapter sequence counter at least the chapter's order id, then finds or creates the local
 * chapter and overwrites it from the server data.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.model.ModelServerNovelChapter;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class ActivityServerChapterDetail extends ActivityFrame {
    /**
     * Intent extra keys; initValues casts CHAPTER to ModelServerNovelChapter and NOVEL to
     * ModelServerNovel, so callers must put those types under them.
     */
    public static final String CHAPTER = "chapter";
    public static final String NOVEL = "novel";

    private TextView tvContent;
    private TextView tvWordCount;
    private TextView tvBackupTime;

    private ModelServerNovelChapter chapter;
    private ModelServerNovel novel;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_server_chapter_detail);
    }

    @Override
    protected void initValues() {
        chapter = (ModelServerNovelChapter) getIntent().getSerializableExtra(CHAPTER);
        novel = (ModelServerNovel) getIntent().getSerializableExtra(NOVEL);
    }

    @Override
    protected void initViews() {
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
        tvBackupTime = (TextView) findViewById(R.id.tvBackupTime);
    }

    @Override
    protected void setValuesForViews() {
        // tvTitle and btnRight are inherited from ActivityFrame; chapter is read here without a
        // check, so the CHAPTER extra has to be present.
        tvTitle.setText(chapter.getTitle());
        tvWordCount.setText("字数:" + chapter.getWordCount());
        tvBackupTime.setText("最后备份时间:" + chapter.getUpdateTime());

        // The author's note is appended under a label only when it is non-null and non-empty, so a
        // chapter without a note shows just its body.
        String str = "" + chapter.getContent();
        if (chapter.getAuthorSay() != null && chapter.getAuthorSay().length() > 0)
            str += "\n\n\n作者的话：\n" + chapter.getAuthorSay();
        tvContent.setText(str);

        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("恢复到本地");
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring runs only from the positive button of this dialog; the cancel button
                // is given no listener.
                DialogUtil.showTwoButtonCountDownDialog(mActivityFrame, "警告！仔细阅读", "是否恢复此章节到本地？\n\n恢复后此章节本地的所有修改都会丢失，如本地有修改，请先将修改的内容复制到其它地方临时保存后恢复！\n\n这里只会恢复本章内容，不会恢复本书其它章节内容和草稿箱内容！", "立即恢复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restoreToLocal();
                        MethodsUtil.showToast("恢复成功");
                    }
                }, "取消", null, true);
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
    protected void initOver() {

    }

    /**
     * The local novel is matched by remote id first, then by sequence only when the server
     * sequence is positive, and only if both fail is a new one saved from the server fields.
     * Example: server id 7 and sequence 0 with no local remote id 7 skips the sequence search and
     * creates a novel with remote id 7.
     */
    private void restoreToLocal() {
        List<ModelNovel> novels = LocalNovelDao.getInstance().loadAllNovels();
        ModelNovel dbNovel = null;
        for (ModelNovel n : novels)
            if (n.getRemoteId() == novel.getId()) {
                dbNovel = n;
                break;
            }
        if (dbNovel == null && novel.getSequence() > 0)
            for (ModelNovel n : novels)
                if (n.getSequence() == novel.getSequence()) {
                    dbNovel = n;
                    break;
                }
        if (dbNovel == null) {
            dbNovel = new ModelNovel();
            dbNovel.setInfo(novel.getBriefInfo());
            dbNovel.setLastUpdateTime(-1L);
            dbNovel.setLastUploadTime(System.currentTimeMillis());
            dbNovel.setRemoteId(novel.getId());
            dbNovel.setTitle(novel.getName());
            dbNovel.setAuthor(novel.getAuthor());
            dbNovel.setPublishId(novel.getPublishId());
            dbNovel.setSequence(novel.getSequence());
            LocalNovelDao.getInstance().updateNovel(dbNovel);
        }

        // A version code of zero or below is not stored.
        if (novel.getVersionCode() > 0)
            NovelVersionCodeDao.getInstance().updateNovelVersionCode(novel.getId(), novel.getVersionCode());

        // Raises the sequence counter to the order id when lower and never lowers it: counter 5
        // with order id 8 becomes 8, counter 10 stays 10.
        if (LocalNovelChapterDao.getInstance().getSeq() < chapter.getOrderId())
            LocalNovelChapterDao.getInstance().updateSeq(chapter.getOrderId());

        // The chapter is matched by server id, then by its sequence string unless that is null or
        // "0"; with no match a new chapter is filled, so the method ends by saving either the
        // match or the new one.
        ModelNovelChapter dbChapter = LocalNovelChapterDao.getInstance().loadChapter(chapter.getId());
        if (dbChapter == null && chapter.getSequence() != null && !chapter.getSequence().equals("0"))
            dbChapter = LocalNovelChapterDao.getInstance().loadChapter(chapter.getSequence());
        if (dbChapter == null)
            dbChapter = new ModelNovelChapter();

        // dbNovel is set on every path above, and its local id links the chapter to it.
        dbChapter.setBookId(dbNovel.getLocalId());
        dbChapter.setContent(chapter.getContent());
        dbChapter.setAuthorSay(chapter.getAuthorSay());
        dbChapter.setLastUploadTime(System.currentTimeMillis());
        dbChapter.setLastUpdateTime(-1L);

        dbChapter.setOrderId(chapter.getOrderId());
        dbChapter.setRemoteId(chapter.getId());
        dbChapter.setTitle(chapter.getTitle());
        dbChapter.setPublishId(chapter.getPublishId());
        dbChapter.setWordCount(chapter.getWordCount());

        // A non-numeric sequence throws, is caught and logged, and leaves the chapter's sequence
        // as it was; a null sequence skips parsing.
        if (chapter.getSequence() != null)
            try {
                dbChapter.setSequence(Long.valueOf(chapter.getSequence()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        dbChapter.setType(chapter.getType());
        LocalNovelChapterDao.getInstance().updateChapter(dbChapter);
    }

    /**
     * Same id-then-sequence lookup as restoreToLocal, but nothing is created: with no local match
     * a hint dialog is shown and the method returns.
     */
    private void compare() {
        ModelNovelChapter dbChapter = LocalNovelChapterDao.getInstance().loadChapter(chapter.getId());
        if (dbChapter == null && chapter.getSequence() != null && !chapter.getSequence().equals("0"))
            dbChapter = LocalNovelChapterDao.getInstance().loadChapter(chapter.getSequence());

        if (dbChapter == null) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "没有找到本地对应的章节，可以先恢复本章节到本地再对比", "知道了", null, true);
            return;
        }

        String str;
        String title = dbChapter.getTitle();
        if (title == null)
            title = "";
        String content = dbChapter.getContent();
        if (content == null)
            content = "";
        String say = dbChapter.getAuthorSay();
        if (say == null)
            say = "";

        // Nulls become empty strings and the note label is always included, unlike the detail
        // view; the text goes to ActivityWebCompareText with the server chapter id.
        str = title + "\n\n" + content + "\n\n作者的话：\n" + say;

        Intent intent = new Intent(mActivityFrame, ActivityWebCompareText.class);
        intent.putExtra("chapterId", chapter.getId());
        intent.putExtra("localContent", str);
        startActivity(intent);
    }
}
