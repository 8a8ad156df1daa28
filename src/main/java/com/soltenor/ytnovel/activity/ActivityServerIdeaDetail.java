/*
 * Shows one server-side draft idea for a novel and lets the user restore it over the local copy or
 * compare the two. The idea and novel arrive as serializable intent extras, and every later step
 * reads those fields. Restoring, done inside the confirm dialog's positive button, finds or
 * creates the local novel the same way as the chapter screen, stores the version code, then finds
 * the local idea by server id or creates one and overwrites it.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.model.ModelServerNovel;
import com.soltenor.ytnovel.model.ModelServerNovelIdea;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

public class ActivityServerIdeaDetail extends ActivityFrame {
    /**
     * initValues casts IDEA to ModelServerNovelIdea and NOVEL to ModelServerNovel, so callers must
     * put those types under these keys.
     */
    public static final String IDEA = "idea";
    public static final String NOVEL = "novel";

    private TextView tvContent;
    private TextView tvWordCount;
    private TextView tvBackupTime;

    private ModelServerNovelIdea idea;
    private ModelServerNovel novel;

    @Override
    protected void setMyContentView() {
        // Reuses the chapter detail layout, which is why the word count and backup time views are
        // looked up and then hidden.
        setContentView(R.layout.yt_activity_server_chapter_detail);
    }

    @Override
    protected void initValues() {
        idea = (ModelServerNovelIdea) getIntent().getSerializableExtra(IDEA);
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
        tvTitle.setText(idea.getTitle());
        tvContent.setText(idea.getContent());

        tvWordCount.setVisibility(View.GONE);
        tvBackupTime.setVisibility(View.GONE);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestorePrompt();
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

    private void showRestorePrompt() {
        // All database writes happen only after the positive button; the cancel button is given no
        // listener.
        DialogUtil.showTwoButtonCountDownDialog(mActivityFrame, "警告！仔细阅读", "确定要恢复云端草稿箱本条数据到本地吗？\n\n恢复后本地对应的本条草稿所有修改都会被覆盖，如本地有修改，请先将修改的内容复制到其它地方临时保存后恢复！", "立即恢复", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<ModelNovel> novels = LocalNovelDao.getInstance().loadAllNovels();
                ModelNovel dbNovel = null;
                // Novel lookup order: remote id, then sequence when the server sequence is
                // positive, otherwise a new novel built from the server fields and saved.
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

                // Only a positive version code is stored.
                if (novel.getVersionCode() > 0)
                    NovelVersionCodeDao.getInstance().updateNovelVersionCode(novel.getId(), novel.getVersionCode());

                // Ideas are matched by server id alone, with no sequence fallback as chapters
                // have; no match means a new idea.
                ModelNovelIdea dbIdea = NovelIdeaDao.getInstance().loadIdea(idea.getId());
                if (dbIdea == null)
                    dbIdea = new ModelNovelIdea();

                // dbNovel is set on every path above, so its local id links the idea to the right
                // novel.
                dbIdea.setNovelId(dbNovel.getLocalId());
                dbIdea.setContent(idea.getContent());

                // Update time -1 and upload time now, the same pair written for a newly created
                // novel.
                dbIdea.setLastUpdateTime(-1L);
                dbIdea.setLastUploadTime(System.currentTimeMillis());

                dbIdea.setRemoteId(idea.getId());
                dbIdea.setTitle(idea.getTitle());
                NovelIdeaDao.getInstance().updateNovelIdea(dbIdea);
                MethodsUtil.showToast("恢复成功");
            }
        }, "取消", null, true);
    }

    /**
     * Looks up the local idea by server id only and does not create one; with no match a hint
     * dialog is shown and nothing opens.
     */
    private void compare() {
        ModelNovelIdea dbIdea = NovelIdeaDao.getInstance().loadIdea(idea.getId());

        if (dbIdea == null) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "没有找到本地对应的草稿，可以先恢复本项草稿到本地再对比", "知道了", null, true);
            return;
        }

        String str;
        String title = dbIdea.getTitle();
        if (title == null)
            title = "";
        String content = dbIdea.getContent();
        if (content == null)
            content = "";

        // Local text is title, blank line, content, with nulls as empty strings; it is sent under
        // the ideaId key instead of chapterId.
        str = title + "\n\n" + content;

        Intent intent = new Intent(mActivityFrame, ActivityWebCompareText.class);
        intent.putExtra("ideaId", idea.getId());
        intent.putExtra("localContent", str);
        startActivity(intent);
    }
}
