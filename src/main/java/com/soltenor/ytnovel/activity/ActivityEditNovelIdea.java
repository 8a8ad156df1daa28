/*
 * Edits one draft belonging to a novel: the draft text is loaded through NovelIdeaDao into an
 * EditText, and it is written back whenever the screen pauses or the user leaves. A second copy
 * goes to a temp file on a repeating timer. A row of quick buttons appears only while the soft
 * keyboard is up, detected from root layout height changes, and that toggle also crops the shared
 * background image to the visible area. The title-bar right button backs the draft up to the cloud
 * or opens a local-versus-cloud comparison. Every hook that fills or saves views dereferences
 * mIdea and mNovel, so initValues must have set them first.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterChapterListCommonWords;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpBackupNovelIdea;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.NovelIdeaDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelIdea;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtilCommonWords;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑草稿界面
 */
public class ActivityEditNovelIdea extends ActivityFrame {

    /**
     * ModelNovelIdea
     */
    public static final String NOVEL_IDEA = "novelIdea";

    /**
     * ModelNovel
     */
    public static final String NOVEL = "novel";

    /**
     * The draft text; every insertion helper rebuilds the whole string and calls setText, then
     * restores the cursor by arithmetic.
     */
    private EditText etContent;
    /**
     * The backup task currently in flight; callbacks compare their sender with it so results of a
     * cancelled task are ignored, and cancelling the progress dialog sets it to null.
     */
    private HttpBackupNovelIdea mHttpBackupNovelIdea;
    /**
     * Row holding the quick buttons; the layout listener sets its height to 37dp while the
     * keyboard is shown and to 0 when it hides.
     */
    private View llDot;
    /**
     * tvDot0 opens the common-words dialog, tvDot9 and tvDot10 move the cursor, tvDot12 runs the
     * sensitive-word check, and each other dot button inserts its own label at the cursor.
     */
    private TextView tvDot0;
    private TextView tvDot1;
    private TextView tvDot2;
    private TextView tvDot3;
    private TextView tvDot4;
    private TextView tvDot5;
    private TextView tvDot6;
    private TextView tvDot7;
    private TextView tvDot8;
    private TextView tvDot9;
    private TextView tvDot10;
    private TextView tvDot11;
    private TextView tvDot12;


    /**
     * 当前草稿
     */
    private ModelNovelIdea mIdea;

    /**
     * 项目
     */
    private ModelNovel mNovel;

    /**
     * 弹出软键盘最小高度
     */
    private int keyHeight;

    /**
     * 根布局高度
     */
    private int llRootHeight;

    /**
     * LlRoot背景图
     */
    private BitmapDrawable mRootBgDrawable;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_edit_novel_idea);
    }

    @Override
    protected void initValues() {
        // Both extras are required: if the draft extra is absent, getSerializableExtra returns
        // null and the next statement throws.
        mIdea = (ModelNovelIdea) getIntent().getSerializableExtra(NOVEL_IDEA);
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);

        //读取草稿内容
        mIdea.setContent(NovelIdeaDao.getInstance().loadContent(mIdea.getId()));

        // A root height change larger than a quarter of the screen counts as the keyboard opening
        // or closing, e.g. 1920px screen gives 480px, so smaller changes such as a suggestion
        // strip are ignored.
        keyHeight = MethodsUtil.getScreenHeight() / 4;
    }

    @Override
    protected void initViews() {
        etContent = (EditText) findViewById(R.id.etContent);
        llDot = findViewById(R.id.llDot);
        tvDot0 = (TextView) findViewById(R.id.tvDot0);
        tvDot1 = (TextView) findViewById(R.id.tvDot1);
        tvDot2 = (TextView) findViewById(R.id.tvDot2);
        tvDot3 = (TextView) findViewById(R.id.tvDot3);
        tvDot4 = (TextView) findViewById(R.id.tvDot4);
        tvDot5 = (TextView) findViewById(R.id.tvDot5);
        tvDot6 = (TextView) findViewById(R.id.tvDot6);
        tvDot7 = (TextView) findViewById(R.id.tvDot7);
        tvDot8 = (TextView) findViewById(R.id.tvDot8);
        tvDot9 = (TextView) findViewById(R.id.tvDot9);
        tvDot10 = (TextView) findViewById(R.id.tvDot10);
        tvDot11 = (TextView) findViewById(R.id.tvDot11);
        tvDot12 = (TextView) findViewById(R.id.tvDot12);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mIdea.getTitle());
        btnBack.setVisibility(View.VISIBLE);

        // The text is set only when the draft has content; an empty draft stays empty until the
        // focus listener adds the indent, and the cursor is placed at the end.
        if (mIdea.getContent() != null && mIdea.getContent().length() > 0) {
            etContent.setText(mIdea.getContent());
            etContent.setSelection(etContent.getText().toString().length());
        }
        // These two buttons get arrow labels in code to match their cursor-moving handlers below.
        tvDot9.setText("<-");
        tvDot10.setText("->");
    }

    @Override
    protected void setListeners() {
        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL with a key-down event is the Enter key; instead of a bare newline it
                // inserts a newline plus two full-width spaces as a paragraph indent, and
                // returning true consumes the key. When event is null the default handling runs.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_NULL) {
                    String content = etContent.getText().toString();
                    int pos = etContent.getSelectionStart();
                    String str = content.substring(0, pos) + "\n　　";
                    str += content.substring(pos);
                    etContent.setText(str);
                    etContent.setSelection(str.length() - content.substring(pos).length());
                    return true;
                }
                return false;
            }
        });

        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus; an empty box gets the two
                // full-width-space indent so typing starts indented.
                if (etContent.getText().toString().length() == 0) {
                    etContent.setText("　　");
                    etContent.setSelection(etContent.getText().toString().length());
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keyboard state is inferred by comparing the root's old and new bottom: a shrink larger
        // than keyHeight means shown, a growth larger than keyHeight means hidden. Zero bottoms,
        // as on the first layout, are skipped. E.g. 1800 to 1000 with keyHeight 480 shows the bar.
        findViewById(R.id.llRoot).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    //弹出软键盘
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                        // 37dp is converted to pixels with the screen density, e.g. density 3
                        // gives 111px.
                        layoutParams.height = (int) (37 * MethodsUtil.getScreenDensity());
                        llDot.setLayoutParams(layoutParams);
                        // Passing the new bottom crops the background to the visible area; passing
                        // 0 below restores the full image.
                        setBgImage(bottom);
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                        layoutParams.height = 0;
                        llDot.setLayoutParams(layoutParams);
                        setBgImage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvDot0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonWordsDialog();
            }
        });

        tvDot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the cursor one character left and stops at 0; any selection range
                // collapses to its start.
                int pos = etContent.getSelectionStart();
                if (pos > 0) {
                    etContent.setSelection(pos - 1);
                }
            }
        });

        tvDot10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = etContent.getSelectionStart();
                // Moves the cursor one character right and stops at the text length.
                if (pos < etContent.getText().toString().length()) {
                    etContent.setSelection(pos + 1);
                }
            }
        });

        tvDot11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null result gives the range of a sensitive word. Clearing and
                // re-requesting focus before setSelection makes the highlighted range visible in
                // the box.
                ModelIllegalPos pos = BusinessUtil.checkIllegalContent(etContent.getText().toString());
                if (pos != null) {
                    etContent.clearFocus();
                    etContent.requestFocus();
                    etContent.setSelection(pos.getStartPos(), pos.getEndPos());
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "没有检测到敏感字", "知道了", null, true);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Draft backup needs the owning novel to have a cloud id already (remote id > 0)
                // and a bound account; otherwise the user is told what to do first and nothing is
                // sent.
                if (mNovel.getRemoteId() <= 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请先到章节列表界面操作面板中备份书后，再到这里备份草稿箱", "知道了", null, true);
                    return;
                }

                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // Three choices: back up now, cancel, or compare the local text with the cloud
                // copy.
                DialogUtil.showThreeButtonCountDownDialog(mActivityFrame, "提示",
                        "确定将本条草稿备份到云端吗？\n\n" +
                                "云端仅保留本条最后一次备份的内容，以前备份的本条会被覆盖！",
                        "立即备份", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                backupItem();
                            }
                        }, "取消", null, "本地和云端对比", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mIdea == null) {
                                    MethodsUtil.showToast("本草稿还没有云端备份过");
                                    return;
                                }
                                // Comparison needs a cloud id for this draft. The local side is
                                // built as title, blank line, then the current unsaved editor
                                // text, and both values are passed as extras.
                                int ideaId = mIdea.getRemoteId();
                                if (ideaId <= 0) {
                                    MethodsUtil.showToast("本草稿还没有云端备份过");
                                    return;
                                }
                                String localContent = mIdea.getTitle() + "\n\n" + etContent.getText().toString();
                                Intent intent = new Intent(mActivityFrame, ActivityWebCompareText.class);
                                intent.putExtra("ideaId", ideaId);
                                intent.putExtra("localContent", localContent);
                                startActivity(intent);
                            }
                        }, true);
            }
        });
    }

    @Override
    protected void initOver() {
        //启动定时保存临时文件
        mHandler.postDelayed(saveTempRunnable, BusinessUtil.getSaveTempChapterMinute() * 60 * 1000);

        // Posted so the height is read after the first layout pass, when getHeight is no longer 0;
        // setBgImage uses it to scale crops.
        llRoot.post(new Runnable() {
            @Override
            public void run() {
                llRootHeight = llRoot.getHeight();
            }
        });
    }

    /**
     * 定时保存正在编辑的草稿的临时文件
     */
    private Runnable saveTempRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the cycle once the activity is finishing, because returning here skips the
            // re-post.
            if (isFinishing()) {
                return;
            }
            saveToTempFiles();
            mHandler.postDelayed(this, BusinessUtil.getSaveTempChapterMinute() * 60 * 1000);
        }
    };

    /**
     * 保存草稿到临时文件夹
     */
    private void saveToTempFiles() {
        String content = etContent.getText().toString();
        // Empty text is not written; otherwise the title and text are joined by one space.
        if (content.length() == 0) {
            return;
        }

        BusinessUtil.saveToTempFiles(mIdea.getTitle() + " " + content);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause writes edits to the DAO whenever the screen leaves the foreground,
        // not only on back.
        save();
    }

    @Override
    public void onBackPressed() {
        // Saves and finishes directly, without calling the superclass handler.
        save();

        finish();
    }

    /**
     * 保存
     */
    private void save() {
        // The whole editor text, including leading indent spaces, replaces the draft content
        // before the DAO update.
        mIdea.setContent(etContent.getText().toString());
        NovelIdeaDao.getInstance().updateNovelIdea(mIdea);
    }

    /**
     * 在光标处插入文字
     */
    private void addDot(String str) {
        // Inserts at the selection start and does not replace a selected range; the cursor ends
        // after the inserted text, e.g. "abc" with cursor 3 and "，" gives "abc，" with cursor 4.
        String content = etContent.getText().toString();
        String msg;
        int pos = etContent.getSelectionStart();
        msg = content.substring(0, pos) + str;
        msg += content.substring(pos);
        etContent.setText(msg);
        etContent.setSelection(msg.length() - content.substring(pos).length());
    }

    /**
     * 显示常用词对话框
     */
    private void showCommonWordsDialog() {
        // The dialog is the screen width minus 40dp and two thirds of the screen height.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View commonWordsView = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_write_novel_view_dialog_common_words, null);
        int dialogWidth = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(commonWordsView, new ViewGroup.LayoutParams(dialogWidth, MethodsUtil.getScreenHeight() * 2 / 3));
        dialog.setCanceledOnTouchOutside(true);

        GridView gridView = (GridView) commonWordsView.findViewById(R.id.gridView);

        // The list is filled after the adapter is attached but before show. The last two entries
        // are always "add/edit" then "cancel", so positions are checked against size-1 and size-2,
        // e.g. 3 saved words gives size 5: 4 cancels, 3 edits, 0–2 insert.
        final List<String> apps = new ArrayList<>();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (position == apps.size() - 1) {//取消
                    MethodsUtil.showKeybord(mActivityFrame);
                } else if (position == apps.size() - 2) {//添加
                    Intent intent = new Intent(mActivityFrame, ActivityEditCommonWords.class);
                    ModelNovel novel = new ModelNovel();
                    // The edit screen gets a novel carrying only the draft's novel id, so the
                    // words are edited for that novel's key.
                    novel.setLocalId(mIdea.getNovelId());
                    intent.putExtra("novel", novel);
                    startActivity(intent);
                } else {
                    addDot(apps.get(position));
                    MethodsUtil.showKeybord(mActivityFrame);
                }
            }
        });
        gridView.setAdapter(new AdapterChapterListCommonWords(apps, mActivityFrame));

        // Saved words for each novel are stored as one string under "novelId_" plus the novel id,
        // joined by "#@#"; an empty string leaves only the two fixed entries.
        String str = PreferencesUtilCommonWords.getInstance(mActivityFrame).getString("novelId_" + mIdea.getNovelId());
        if (str.length() > 0) {
            String[] head = str.split("#@#");
            for (int i = 0; i < head.length; i++) {
                apps.add(head[i]);
            }
        }
        apps.add("添加/编辑");
        apps.add("取 消");
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops the save timer from firing after the activity is
        // destroyed.
        mHandler.removeCallbacks(saveTempRunnable);
        super.onDestroy();
    }

    /**
     * 设置背景图片
     * @param bottom 弹出软键盘时根布局的底部位置，0表示软键盘已收起
     */
    public void setBgImage(int bottom) {
        try {
            // Runs only on API 16 or higher, where View.setBackground exists, and only when a
            // global background drawable is set.
            if (BusinessUtil.getSdkInt() >= 16 && GlobalManager.getInstance().getBgDrawable() != null) {
                //正常情况下设置原图
                if (bottom == 0) {
                    llRoot.setBackground(GlobalManager.getInstance().getBgDrawable());
                    return;
                }

                // The first cropped image is cached and reused for later keyboard openings, even
                // if the keyboard height differs.
                if (mRootBgDrawable != null) {
                    llRoot.setBackground(mRootBgDrawable);
                    return;
                }

                //当弹出软键盘时设置截取图像
                Bitmap temp = ((BitmapDrawable) GlobalManager.getInstance().getBgDrawable()).getBitmap();
                if (temp != null) {

                    if (llRootHeight == 0) {
                        llRootHeight = MethodsUtil.getScreenHeight();
                    }
                    // Maps the root's pixel bottom into bitmap pixels, e.g. a 2400px-tall bitmap,
                    // bottom 1000 and root height 2000 give 1200. Screen height is the fallback
                    // when the root was not yet measured.
                    int realBottom = (int) (temp.getHeight() * bottom * 1.0 / llRootHeight);//弹出软键盘时，背景图截取的高度
                    mRootBgDrawable = new BitmapDrawable(
                            MyApp.mInstance.getResources(),
                            Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), realBottom));
                    llRoot.setBackground(mRootBgDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 备份本条草稿
     */
    private void backupItem() {
        // Saving first writes the current text to the DAO and mIdea before the task is created.
        save();

        showProgressDialog("正在备份，请不要强制关闭软件...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpBackupNovelIdea = null;
            }
        });
        // The task returns the draft's cloud id. It is stored along with the upload time before
        // the finishing or stale-task check, so the database is updated even when the UI feedback
        // is skipped.
        mHttpBackupNovelIdea = HttpBackupNovelIdea.runTask(mNovel.getRemoteId(), mIdea, new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer data, HttpRequestBaseTask<Integer> task) {
                ModelNovelIdea item = ((HttpBackupNovelIdea) task).getIdea();
                item.setRemoteId(data);
                item.setLastUploadTime(System.currentTimeMillis());
                NovelIdeaDao.getInstance().updateNovelIdea(item);

                if (isFinishing() || mHttpBackupNovelIdea != task) {
                    return;
                }
                dismissProgressDialog();
                MethodsUtil.showToast("备份成功");
            }

            @Override
            public void responseSuccess(Integer data) {
            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object sender) {
                // Failure feedback appears only for the live task on a live activity, and the
                // dialog appears only when a message is present.
                if (isFinishing() || sender != mHttpBackupNovelIdea) {
                    return;
                }
                dismissProgressDialog();
                if (httpFailed != null && httpFailed.getValue() != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", httpFailed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object sender) {
                // Exceptions are handled the same way as failures: the progress dialog is
                // dismissed, and a dialog is shown only if the exception has a message.
                if (isFinishing() || sender != mHttpBackupNovelIdea) {
                    return;
                }
                dismissProgressDialog();
                if (e != null && e.getMessage() != null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了", null, true);
                }
            }
        });
    }
}
