/*
 * Collects a local novel's title, author, synopsis, category and tags, checks them, and publishes
 * the novel to the book city server, then sends its first stored chapter. The novel and an
 * optional pen name arrive as the NOVEL and PEN_NAME intent extras. The chosen category and tags
 * come back from ActivitySelectNovelType and ActivitySelectTags through onActivityResult and are
 * kept in typeIds and tags. The right title button runs checkPublish, which calls HttpPublishNovel
 * once every check passes. On success, the returned ids are saved to the local database and
 * publishChapters runs, ending in publishSuccess, which returns the updated novel to the caller
 * and finishes.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.asynctask.HttpPublishChapter;
import com.soltenor.ytnovel.asynctask.HttpPublishNovel;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelWeb;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 小说上传到本书城前的编辑界面
 */
public class ActivityEditPublishNovel extends ActivityFrame {

    /**
     * Intent extra keys: NOVEL carries a serialized ModelNovel, and PEN_NAME an optional pen name
     * string.
     */
    public static final String NOVEL = "novel";
    public static final String PEN_NAME = "penName";

    private ModelNovel mNovel;
    /**
     * When non-empty, this replaces the novel's author, locks the author field, and changes the
     * wording of the author sensitive-word message.
     */
    private String penName;

    private ImageView ivHelp;
    private EditText etBookName, etAuthor, etInfo;
    private View llType, llTags;
    private TextView tvType, tvTags, tvAgree, tvAgreement;
    /**
     * typeIds holds category ids joined by "->", such as "2->15", and typeName holds the display
     * path. typeIds stays null until a category is picked, which blocks both tag selection and
     * publishing.
     */
    private String typeIds, typeName;
    /**
     * Tag string returned by ActivitySelectTags as "submitTags". It starts empty, is sent back to
     * the picker as the "tags" extra, and is sent unchanged to the server.
     */
    private String tags = "";

    public static final int CODE_READ_AGREEMENT = 273;
    /**
     * Request codes that onActivityResult matches against to tell the category picker's result
     * from the tag picker's.
     */
    private static final int CODE_SELECT_NOVEL_TYPE = 274;
    public static final int CODE_SELECT_TAG = 275;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_edit_publish_novel);
    }

    @Override
    protected void initValues() {
        // mNovel must be present: setValuesForViews reads it without a null check.
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        penName = getIntent().getStringExtra(PEN_NAME);
    }

    @Override
    protected void initViews() {
        tvAgree = findViewById(R.id.tvAgree);
        tvAgreement = findViewById(R.id.tvAgreement);
        etBookName = findViewById(R.id.etBookName);
        etAuthor = findViewById(R.id.etAuthor);
        ivHelp = findViewById(R.id.ivHelp);
        etInfo = findViewById(R.id.etInfo);
        llType = findViewById(R.id.llType);
        llTags = findViewById(R.id.llTags);
        tvType = findViewById(R.id.tvType);
        tvTags = findViewById(R.id.tvTags);

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("发布到书城");
        tvAgreement.getPaint().setUnderlineText(true);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("发 布");

        etBookName.setBackgroundResource(BusinessUtil.getInputBg());
        etAuthor.setBackgroundResource(BusinessUtil.getInputBg());
        etInfo.setBackgroundResource(BusinessUtil.getInputBg());

        // The checkbox icon sits at the left of tvAgree. The view's selected state is the
        // agreement flag that checkPublish tests.
        tvAgree.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);

        etBookName.setText(mNovel.getTitle());
        // Moves the cursor to the end of the prefilled title.
        if (mNovel.getTitle() != null) {
            etBookName.setSelection(etBookName.getText().toString().length());
        }
        etInfo.setText(mNovel.getInfo());
        if (mNovel.getInfo() != null) {
            etInfo.setSelection(etInfo.getText().toString().length());
        }
        // A non-empty pen name overwrites the novel's author before the field is filled and
        // disables editing. ivHelp then becomes visible to explain where the pen name can be
        // changed.
        if (penName != null && penName.length() > 0) {
            mNovel.setAuthor(penName);
            etAuthor.setTextColor(getResources().getColor(R.color.detail_text_color));
            etAuthor.setEnabled(false);
            ivHelp.setVisibility(View.VISIBLE);
        }
        // Runs after the pen-name override, so the field shows the pen name when one was given.
        if (mNovel.getAuthor() != null) {
            etAuthor.setText(mNovel.getAuthor());
            etAuthor.setSelection(etAuthor.getText().toString().length());
        }

    }

    @Override
    protected void setListeners() {
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the selected state, which serves as the "agreed" flag; each click toggles
                // it.
                tvAgree.setSelected(!tvAgree.isSelected());
            }
        });
        llType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivitySelectNovelType.class);
                startActivityForResult(intent, CODE_SELECT_NOVEL_TYPE);
            }
        });
        llTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags are chosen per top-level category, so a category must be picked first.
                if (typeIds == null) {
                    MethodsUtil.showToast("请先选择分类");
                    return;
                }
                // Only the first level id is passed to the tag picker: "2->15" gives 2. If parsing
                // fails, the value stays at 2.
                String firstType = typeIds.split("->")[0];
                int typeId1 = 2;
                try {
                    typeId1 = Integer.valueOf(firstType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(mActivityFrame, ActivitySelectTags.class);
                intent.putExtra("tags", tags);
                intent.putExtra("type1", typeId1);
                startActivityForResult(intent, CODE_SELECT_TAG);
            }
        });
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelWeb web = new ModelWeb();
                web.setTitle("小说发布协议");
                web.setUrl("https://m.novel.example/pages/Html/agreement.html");
                Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
                intent.putExtra("nocache", true);
                intent.putExtra("web", web);
                startActivity(intent);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPublish();
            }
        });
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "一个帐号只能有一个笔名，如需修改笔名，请发布以后到添加章节的界面点'更多操作'按钮进入修改简介里面修改。", "知道了", null, true);
            }
        });
    }

    @Override
    protected void initOver() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches need RESULT_OK. A cancelled picker leaves the earlier typeIds and tags as
        // they were.
        if (resultCode == RESULT_OK && requestCode == CODE_SELECT_NOVEL_TYPE) {
            typeIds = data.getStringExtra("ids");
            typeName = data.getStringExtra("title");
            // Strips the "选择分类->" prefix from the returned path, so "选择分类->A->B" is shown as
            // "A->B".
            tvType.setText(typeName.replace("选择分类->", ""));
        } else if (resultCode == RESULT_OK && requestCode == CODE_SELECT_TAG) {
            tags = data.getStringExtra("submitTags");
            // An empty tag result restores the placeholder text.
            if (tags.length() == 0) {
                tvTags.setText("点击选择标签");
            } else {
                tvTags.setText(tags);
            }
        }
    }

    /**
     * Checks, in order, the agreement flag, title, author, category and synopsis. Each text is
     * rejected if it is blank after trim or if BusinessUtil.checkIllegalContent reports a keyword.
     * The first failure shows a dialog and returns, so only one problem is reported per press.
     */
    private void checkPublish() {
        if (!tvAgree.isSelected()) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n你还没有勾选同意《小说发布协议》\n", "知道了", null, true);
            return;
        }
        final String bookName = etBookName.getText().toString();
        if (bookName.trim().length() == 0) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n书名不能为空\n", "知道了", null, true);
            return;
        }
        ModelIllegalPos illegalPos = BusinessUtil.checkIllegalContent(bookName);
        if (illegalPos != null) {
            String message = "你的书名中含有'" + illegalPos.getKeyword() + "'敏感词,无法发布,请修改!";
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
            return;
        }

        final String author = etAuthor.getText().toString();
        if (author.trim().length() == 0) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "作者不为能空", "知道了", null, true);
            return;
        }
        illegalPos = BusinessUtil.checkIllegalContent(author);
        if (illegalPos != null) {
            String message = "你的笔名中含有'" + illegalPos.getKeyword() + "'敏感词,无法发布,请修改!";
            // When the author came from a pen name, the field is disabled and cannot be edited
            // here, so the message asks the user to contact an administrator instead.
            if (penName != null && penName.length() > 0) {
                message = "你的笔名中含有'" + illegalPos.getKeyword() + "'敏感词,无法发布,请加管理员QQ:12345678!";
            }
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
            return;
        }

        if (typeIds == null) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n请选择小说分类\n", "知道了", null, true);
            return;
        }

        final String info = etInfo.getText().toString();
        if (info.trim().length() == 0) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n简介不能为空\n", "知道了", null, true);
            return;
        }
        illegalPos = BusinessUtil.checkIllegalContent(info);
        if (illegalPos != null) {
            String message = "你的简介中含有'" + illegalPos.getKeyword() + "'敏感词,无法发布,请修改!";
            // Clearing and then requesting focus puts the cursor back in the synopsis field.
            // setSelection then highlights the offending keyword's range, from getStartPos to
            // getEndPos.
            etInfo.clearFocus();
            etInfo.requestFocus();
            etInfo.setSelection(illegalPos.getStartPos(), illegalPos.getEndPos());
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
            return;
        }

        // The dialog is not cancelable and stays up until publishSuccess or an error path
        // dismisses it.
        showProgressDialog("正在发布,请稍候...", false, null);
        // typeIds holds level ids joined by "->". A missing level is sent as "0": "2" sends typeId2
        // and typeId3 as "0", "2->15" sends typeId3 as "0", while "2->15->40" sends "40".
        String[] idStr = typeIds.split("->");
        String typeId1 = idStr[0];
        String typeId2 = idStr.length >= 2 ? idStr[1] : "0";
        String typeId3 = "0";
        if (idStr.length >= 3) {
            typeId3 = idStr[2];
        }

        HttpPublishNovel.runTask(mNovel.getRemoteId(), mNovel.getSequence(), bookName, author, info,
                typeId1, typeId2, typeId3, tags, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String result) {
                        try {
                            // The server reply must be JSON with integer publishId and remoteId.
                            // These ids and the submitted text are written into mNovel and saved
                            // before the chapter upload starts. A missing or non-integer key makes
                            // getInt throw, which goes to the catch: the dialog is dismissed and
                            // the exception message is shown.
                            JSONObject jsonObject = new JSONObject(result);
                            int publishId = jsonObject.getInt("publishId");
                            int remoteId = jsonObject.getInt("remoteId");
                            mNovel.setPublishId(publishId);
                            mNovel.setRemoteId(remoteId);
                            mNovel.setTitle(bookName);
                            mNovel.setAuthor(author);
                            mNovel.setInfo(info);
                            mNovel.setLastUploadTime(System.currentTimeMillis());
                            LocalNovelDao.getInstance().updateNovel(mNovel);
                            publishChapters();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            if (e.getMessage() != null) {
                                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了", null, true);
                            }
                        }
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object obj) {
                        dismissProgressDialog();
                        // A failure without text only dismisses the progress dialog and shows
                        // nothing.
                        if (failed != null && failed.getValue() != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(), "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the dialog is dismissed, the server text is searched
                                    // for substrings. A duplicate title focuses the title field
                                    // and a taken author name focuses the author field, and either
                                    // opens the keyboard.
                                    if (failed.getValue().contains("书名在本书城已经存在")) {
                                        etBookName.requestFocus();
                                        MethodsUtil.showKeybord(mActivityFrame);
                                    } else if (failed.getValue().contains("此作者名已被别人使用")) {
                                        etAuthor.requestFocus();
                                        MethodsUtil.showKeybord(mActivityFrame);
                                    }
                                }
                            }, true);

                        }
                    }

                    @Override
                    public void responseException(Exception failed, Object obj) {
                        dismissProgressDialog();
                        if (failed != null && failed.getMessage() != null) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getMessage(), "知道了", null, true);
                        }
                    }

                    // This overload does nothing here; the single-argument responseSuccess handles
                    // the reply.
                    @Override
                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                    }
                });

    }

    /**
     * Filled by publishChapters with the novel's locally stored chapters.
     */
    private List<ModelNovelChapter> chapters;

    private void publishChapters() {
        // Chapters are loaded by the novel's local id. An empty list skips the chapter upload and
        // finishes at once.
        chapters = LocalNovelChapterDao.getInstance().loadChaptersAllInfo(mNovel.getLocalId());
        if (chapters.size() == 0) {
            publishSuccess();
            return;
        }
        // Only the first chapter is sent; publishSuccess follows its callback.
        publishChapter(chapters.get(0));
    }

    private void publishChapter(final ModelNovelChapter chapter) {
        // Uses the remoteId and publishId just stored on mNovel, so this must run after the novel
        // publish has succeeded.
        HttpPublishChapter.runTask(false, 0, mNovel.getRemoteId(), mNovel.getPublishId(),
                chapter, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String result) {

                        try {
                            // The reply is parsed like the novel reply: publishId and remoteId are
                            // saved on the chapter with an upload time. A parse error is only
                            // printed.
                            JSONObject object = new JSONObject(result);
                            int publishId = object.getInt("publishId");
                            int remoteId = object.getInt("remoteId");
                            chapter.setPublishId(publishId);
                            chapter.setRemoteId(remoteId);
                            chapter.setLastUploadTime(System.currentTimeMillis());
                            LocalNovelChapterDao.getInstance().updateChapter(chapter);

                            // A positive novelVersionCode is stored under the novel's remote id;
                            // zero or a negative value is ignored.
                            int newNovelVersionCode = object.getInt("novelVersionCode");
                            if (newNovelVersionCode > 0) {
                                NovelVersionCodeDao.getInstance().updateNovelVersionCode(mNovel.getRemoteId(), newNovelVersionCode);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Called whether parsing worked or not. The failure and exception
                        // callbacks also call it, so each of the three callbacks ends the
                        // activity.
                        publishSuccess();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object obj) {
                        publishSuccess();
                    }

                    @Override
                    public void responseException(Exception failed, Object obj) {
                        publishSuccess();
                    }

                    @Override
                    public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
                    }
                });
    }

    /**
     * Returns the updated mNovel, now holding the server's publishId and remoteId, under "novel"
     * with RESULT_OK, then closes the screen.
     */
    private void publishSuccess() {
        dismissProgressDialog();
        MethodsUtil.showToast("发布成功");
        Intent intent = new Intent();
        intent.putExtra("novel", mNovel);
        setResult(RESULT_OK, intent);
        finish();
    }

}
