/*
 * An Android screen for editing a novel's title, pen name and synopsis. The novel arrives as a
 * serializable extra under NOVEL and is returned through setResult when the screen is left. The 保存
 * button writes only to LocalNovelDao. The submit button, shown only when the novel has a positive
 * publish id, validates the fields, saves locally and then sends the changes through
 * HttpUpdateStoreNovel. A symbol bar of tvDot views inserts characters, moves the cursor or runs
 * the sensitive-word check. A layout listener on llRoot treats large height changes as the soft
 * keyboard opening or closing, which shows or hides that bar and calls setBgImage to crop the
 * shared background.
 */
package com.soltenor.ytnovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpGetSexWords;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUpdateStoreNovel;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.dbs.BookDao;
import com.soltenor.ytnovel.dbs.LocalNovelDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterDao;
import com.soltenor.ytnovel.dbs.OnlineBookChapterManager;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.List;

/**
 * 编辑小说资料
 */
public class ActivityEditNovelDetail extends ActivityFrame {


    //根布局的高度
    private int llRootHeight;

    /**
     * Extra key used both to read the incoming novel and to return the edited novel in the result
     * intent.
     */
    public static final String NOVEL = "novel";
    /**
     * Cropped background, built on the first keyboard opening and then reused for every later
     * opening, whatever height that later opening has.
     */
    private BitmapDrawable mRootBgDrawable;//主布局的背景
    private EditText etNovelName;
    private EditText etAuthor;
    private EditText etNovelInfo;

    private TextView tvWordCount;
    private Button btnSubmit;


    /**
     * Null when the screen was started without the extra; the first save then creates a novel
     * whose sequence is the current time in milliseconds.
     */
    private ModelNovel mNovel;//主要为了修改一个小说

    private ImageView ivTitleLine;
    /**
     * The symbol bar row; its height switches between 0 and 37 dp as the keyboard is detected
     * closing or opening.
     */
    private View llDot;
    /**
     * tvDot0 is hidden, tvDot9 and tvDot10 move the cursor, tvDot12 runs the sensitive-word check,
     * and the others insert their own label text.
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

    private ImageView ivLine1;
    /**
     * Threshold in pixels for detecting the keyboard; a root bottom that moves by more than this
     * counts as opening or closing.
     */
    private int keyHeight;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_edit_novel_detail);
    }

    /**
     * 初始化页面数据
     */
    @Override
    protected void initValues() {
        // May be null; every later use of mNovel checks for null or creates a new novel first.
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        // For example, a 1920 px screen gives 480, so the layout must shrink by more than 480 px
        // to count as the keyboard opening.
        keyHeight = MethodsUtil.getScreenHeight() / 4;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        etNovelName = (EditText) findViewById(R.id.etNovelName);
        etAuthor = (EditText) findViewById(R.id.etAuthor);
        etNovelInfo = (EditText) findViewById(R.id.etNovelInfo);

        tvWordCount = (TextView) findViewById(R.id.tvWordCount);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        ivTitleLine = (ImageView) findViewById(R.id.ivTitleLine);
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
        ivLine1 = (ImageView) findViewById(R.id.ivLine1);
    }

    /**
     * 设置控件数据
     */
    @Override
    protected void setValuesForViews() {
        tvTitle.setText("编辑小说资料");
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("保 存");

        // With no novel, all three fields stay empty and the word count keeps its layout text.
        if (mNovel != null) {
            etNovelName.setText(mNovel.getTitle());
            // Puts the cursor after the existing title so typing continues at the end.
            if (mNovel.getTitle() != null && mNovel.getTitle().length() > 0) {
               etNovelName.setSelection(etNovelName.getText().toString().length());
            }

            // The author and synopsis are only set when non-empty, so an empty synopsis field
            // stays empty until the focus listener adds the indent.
            if (mNovel.getAuthor() != null && mNovel.getAuthor().length() > 0) {
                etAuthor.setText(mNovel.getAuthor());
               etAuthor.setSelection(etAuthor.getText().toString().length());
            }

            if (mNovel.getInfo() != null && mNovel.getInfo().length() > 0) {
               etNovelInfo.setText(mNovel.getInfo());
               etNovelInfo.setSelection(etNovelInfo.getText().toString().length());
            }


            // Initial count from the stored synopsis; afterTextChanged keeps it current after
            // that.
            tvWordCount.setText(BusinessUtil.getWordCount(mNovel.getInfo()) + " 字");

            // Submission sends the publish id to the store, so the submit button and its separator
            // appear only for a positive id.
            if (mNovel.getPublishId() > 0) {
                ivTitleLine.setVisibility(View.VISIBLE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }

        // The arrow labels are set in code; their click handlers move the cursor instead of
        // inserting the label.
        tvDot9.setText("<-");
        tvDot10.setText("->");

        tvDot0.setVisibility(View.GONE);
        ivLine1.setVisibility(View.GONE);
    }

    /**
     * 设置监听事件
     */
    @Override
    protected void setListeners() {
        // Local save only: the title must contain non-blank text, while the author and synopsis
        // may be empty; no result is set here, because exit() does that.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String novelName = etNovelName.getText().toString();
                if (novelName.trim().length() == 0) {
                    MethodsUtil.showCenterToast("书名不能为空");
                    return;
                }
                String author = etAuthor.getText().toString();
                String info = etNovelInfo.getText().toString();

                if (mNovel == null) {
                    mNovel = new ModelNovel();
                    mNovel.setSequence(System.currentTimeMillis());
                }
                mNovel.setInfo(info);
                mNovel.setTitle(novelName);
                mNovel.setAuthor(author);

                // The same call is used for a newly created novel and for an existing one.
                LocalNovelDao.getInstance().updateNovel(mNovel);
                MethodsUtil.showCenterToast("保存成功");
            }
        });


        etNovelInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls made by addDot, the Enter
                // handler and the focus listener, so the count never lags.
                tvWordCount.setText(BusinessUtil.getWordCount(etNovelInfo.getText().toString()) + " 字");
            }
        });

        etNovelInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles an Enter key event whose actionId is 0, which equals
                // EditorInfo.IME_NULL, the value Android passes when the key itself triggers the
                // callback.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == KeyEvent.KEYCODE_UNKNOWN) {

                    String content = etNovelInfo.getText().toString();
                    int sPos = etNovelInfo.getSelectionStart();
                    content = content.substring(0, sPos) + "\n\u3000\u3000" + content.substring(sPos);
                    etNovelInfo.setText(content);
                    etNovelInfo.setSelection((sPos + 3));
                    return true;
                }
                return false;

            }
        });

        etNovelInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus. An empty synopsis gets the two-space
                // indent, with the cursor after it.
                if (etNovelInfo.getText().toString().length() == 0) {
                    etNovelInfo.setText("\u3000\u3000");
                    etNovelInfo.setSelection(2);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.llRoot).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                /** 通过视图的高度去判断隐藏或显示
                 */
                try {
                    // Zero bottoms are skipped so the first layout pass is not mistaken for the
                    // keyboard. For example, with keyHeight 480, a bottom going from 1920 to 1100
                    // drops by 820, so the bar is shown and the background is cropped to 1100.
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {//软键盘弹出
                        //显示视图,就是把符号拦的高度加回来
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                        // Converts 37 dp to pixels; at a density of 3.0 this gives 111 px.
                        lp.height = (int) (37 * MethodsUtil.getScreenDensity());
                        llDot.setLayoutParams(lp);
                        setBgImage(bottom);

                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {//软键盘关闭
                        //隐藏视图,就是把符号拦的高度改为0
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                        lp.height = 0;
                        llDot.setLayoutParams(lp);
                        // A height of 0 makes setBgImage restore the full shared background.
                        setBgImage(0);
                    }
                } catch (Exception e) {
                    // Any failure here, such as llDot not having LinearLayout parameters, is
                    // printed and the layout stays as it was.
                    e.printStackTrace();
                }
            }
        });


        tvDot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inserted symbol is whatever the button currently shows, so changing a label
                // in the layout changes what gets inserted.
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
        tvDot11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        //移动光标
        tvDot9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the synopsis and title fields respond; focus in the author field is
                // ignored. The position is kept at 0 or above.
                if (etNovelInfo.isFocused()) {
                    int pos = etNovelInfo.getSelectionStart();
                    if (pos > 0) {
                        etNovelInfo.setSelection(pos - 1);
                    }
                } else if( etNovelName.isFocused()){
                    int pos =  etNovelName.getSelectionStart();
                    if (pos > 0) {
                        etNovelName.setSelection(pos - 1);
                    }
                }
            }
        });
        //移动光标
        tvDot10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etNovelInfo.isFocused()) {
                    int pos = etNovelInfo.getSelectionStart();
                    // The cursor stops at the end of the text, so it never goes past its length.
                    if (pos < etNovelInfo.getText().toString().length()) {
                        etNovelInfo.setSelection(pos + 1);
                    }
                } else if( etNovelName.isFocused()){
                    int pos =  etNovelName.getSelectionStart();
                    if (pos < etNovelName.getText().toString().length()) {
                        etNovelName.setSelection(pos + 1);
                    }
                }
            }
        });
        tvDot12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the title, then the author, then the synopsis, and stops at the first
                // hit. It moves focus to that field and selects the offending range so the user
                // can see it.
                ModelIllegalPos checkResult = BusinessUtil.checkIllegalContent(etNovelName.getText().toString());
                if (checkResult != null) {
                    etNovelName.clearFocus();
                    etNovelName.requestFocus();
                    etNovelName.setSelection(checkResult.getStartPos(), checkResult.getEndPos());
                    return;
                }

                checkResult = BusinessUtil.checkIllegalContent(etAuthor.getText().toString());
                if (checkResult != null) {
                    etAuthor.clearFocus();
                    etAuthor.requestFocus();
                    etAuthor.setSelection(checkResult.getStartPos(), checkResult.getEndPos());
                    return;
                }


                checkResult = BusinessUtil.checkIllegalContent(etNovelInfo.getText().toString());
                if (checkResult != null) {
                    etNovelInfo.clearFocus();
                    etNovelInfo.requestFocus();
                    etNovelInfo.setSelection(checkResult.getStartPos(), checkResult.getEndPos());
                    return;
                }

                // Reached only when none of the three fields has a hit.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "没有检测到敏感字", "知道了", null, true);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs a bound account; without one the user is asked to log in and
                // nothing is validated.
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }

                // Validation order: title non-blank, title clean, author non-blank, author clean,
                // synopsis non-blank, synopsis clean. The first failure stops the click with a
                // toast or dialog.
                String novelName = etNovelName.getText().toString();
                if (novelName.trim().length() == 0) {
                    MethodsUtil.showCenterToast("书名不能为空");
                    return;
                }

                ModelIllegalPos checkResult = BusinessUtil.checkIllegalContent(novelName);
                if (checkResult != null) {
                    etNovelName.clearFocus();
                    etNovelName.requestFocus();
                    etNovelName.setSelection(checkResult.getStartPos(), checkResult.getEndPos());
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你的书名中含有'" + checkResult.getKeyword() + "'等敏感词,无法发布,请修改!", "知道了", null, true);
                    return;
                }

                String author = etAuthor.getText().toString();
                if (author.trim().length() == 0) {
                    MethodsUtil.showCenterToast("笔名不能为空");
                    return;
                }

                checkResult = BusinessUtil.checkIllegalContent(author);
                if (checkResult != null) {
                    etAuthor.clearFocus();
                    etAuthor.requestFocus();
                    etAuthor.setSelection(checkResult.getStartPos(), checkResult.getEndPos());
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你的笔名中含有'" + checkResult.getKeyword() + "'等敏感词,无法发布,请修改!", "知道了", null, true);
                    return;
                }


                String info = etNovelInfo.getText().toString();
                if (info.trim().length() == 0) {
                    MethodsUtil.showCenterToast("简介不能为空");
                    return;
                }
                checkResult = BusinessUtil.checkIllegalContent(info);
                if (checkResult != null) {
                    etNovelInfo.clearFocus();
                    etNovelInfo.requestFocus();
                    etNovelInfo.setSelection(checkResult.getStartPos(), checkResult.getEndPos());
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你的简介中含有'" + checkResult.getKeyword() + "'等敏感词,无法发布,请修改!", "知道了", null, true);
                    return;
                }

                if (mNovel == null) {
                    mNovel = new ModelNovel();
                    mNovel.setSequence(System.currentTimeMillis());
                }
                mNovel.setInfo(info);
                mNovel.setTitle(novelName);
                mNovel.setAuthor(author);

                // Saved before the warning dialog, so choosing 取消 still keeps the edits locally.
                LocalNovelDao.getInstance().updateNovel(mNovel);
                DialogUtil.showTwoButtonDialog(mActivityFrame, "警告,务必仔细阅读", "你确定要提交修改到书城吗?\n\n注意:修改笔名后,同一帐号下所有发布的小说的笔名会同时修改.\n\n笔名修改后,旧的笔名可能会被其它人使用,如果被其它人使用后,你将无法改回旧的笔名.\n\n书名修改后,旧的书名可能会被其它人使用,如果被其它人使用后,你将无法改回旧的书名.", "提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the 提交 choice starts the upload; 取消 just closes the dialog.
                        showConfirmUpdateDialog();
                    }
                }, "取消", null, true);
            }
        });
    }

    /**
     * 初始化结束
     */
    @Override
    protected void initOver() {
        // Posted so that it reads the height after layout has measured llRoot; setBgImage falls
        // back to the screen height if this is still 0.
        llRoot.post(new Runnable() {
            @Override
            public void run() {
                llRootHeight = llRoot.getHeight();
            }
        });

        //获取敏感词
        HttpGetSexWords.runTask();
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    public void onBackPressed() {
        // The back key and the title-bar back button both go through exit(), so unsaved edits are
        // offered for saving.
        exit();
    }

    private void exit() {
        final String novelName = etNovelName.getText().toString();
        final String author = etAuthor.getText().toString();
        final String info = etNovelInfo.getText().toString();

        // A blank title leaves without setting a result, so the caller receives no novel and the
        // edits are dropped.
        if (novelName.trim().length() == 0) {
            finish();
        } else if (mNovel == null || mNovel.getTitle() == null || mNovel.getInfo() == null || !(novelName.equals(mNovel.getTitle()) && info.equals(mNovel.getInfo()) && author.equals(mNovel.getAuthor() == null ? "" : mNovel.getAuthor()))) {
            DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否保存?\n", "是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 是 saves the current fields, including a new novel if none exists, and
                    // returns it with RESULT_OK.
                    if (mNovel == null) {
                        mNovel = new ModelNovel();
                        mNovel.setSequence(System.currentTimeMillis());
                    }
                    mNovel.setAuthor(author);
                    mNovel.setInfo(info);
                    mNovel.setTitle(novelName);

                    LocalNovelDao.getInstance().updateNovel(mNovel);

                    MethodsUtil.showCenterToast("保存成功");

                    Intent intent = new Intent();
                    intent.putExtra(NOVEL, mNovel);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, "否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 否 returns mNovel as it stands in memory, which may still be null or may hold
                    // edits from an earlier 保存 click.
                    Intent intent = new Intent();
                    intent.putExtra(NOVEL, mNovel);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, true);
        } else {
            // Nothing changed, so the current novel is returned without saving again.
            Intent intent = new Intent();
            intent.putExtra(NOVEL, mNovel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * 添加符号
     */
    private void addDot(String dot) {
        // Inserts at the selection start without replacing any selected text. For example, sPos 5
        // and "。" place the cursor at 6. Focus in the author field inserts nothing.
        if (etNovelInfo.isFocused()) {
            String content = etNovelInfo.getText().toString();
            int sPos = etNovelInfo.getSelectionStart();
            content = content.substring(0, sPos) + dot + content.substring(sPos);
            etNovelInfo.setText(content);
            etNovelInfo.setSelection((sPos + dot.length()));
        }else if( etNovelName.isFocused()){
            String content = etNovelName.getText().toString();
            // The title only accepts a symbol while it is shorter than 14 characters; otherwise
            // the click does nothing.
            if(content.length()<14){
                int sPos = etNovelName.getSelectionStart();
                content = content.substring(0, sPos) + dot + content.substring(sPos);
                etNovelName.setText(content);
                etNovelName.setSelection((sPos + dot.length()));
            }
        }
    }


    /**
     * 显示确认上传对话框
     */
    private void showConfirmUpdateDialog() {
        // Every callback that does work dismisses this dialog, except when the activity is
        // finishing.
        showProgressDialog("正在发送数据...", null);

        // Sends the publish and remote ids together with the title, author and synopsis, which
        // were just written to mNovel and saved.
        HttpUpdateStoreNovel.runTask(mNovel.getPublishId(), mNovel.getRemoteId(), mNovel.getTitle(), mNovel.getAuthor(), mNovel.getInfo(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
            @Override
            public void responseSuccess(String content, HttpRequestBaseTask<String> task) {
                // Records the upload time and saves again, then adds the publish id as a string to
                // the shared collection of updated ids.
                mNovel.setLastUploadTime(System.currentTimeMillis());
                LocalNovelDao.getInstance().updateNovel(mNovel);
                GlobalManager.getInstance().getSelfBookUpdatedIds().add(mNovel.getPublishId()+"");

                //更新书架上的图书数据
                List<ModelBook> books = BookDao.getInstance().getBookshelfBooks();
                // Copies the new title, synopsis and author to the first bookshelf book with a
                // matching id, then stops searching.
                for(ModelBook book : books){
                    if(book.getBookId()==mNovel.getPublishId()){
                        book.setBookName(mNovel.getTitle());
                        book.setAllInfo(mNovel.getInfo());
                        book.setAuthor(mNovel.getAuthor());
                        BookDao.getInstance().updateBook(book);
                        break;
                    }
                }

                //更新本地保存的目录时间
                OnlineBookChapterDao bookChapterDao =  OnlineBookChapterManager.getInstance().getBookChapterDao(mNovel.getPublishId());
                List<ModelOnlineChapter> chapters = bookChapterDao.getBookChapters();

                // Only the first chapter's update time is refreshed; an empty chapter list is left
                // unchanged.
                if(chapters.size()>0){
                    ModelOnlineChapter firstChapter = chapters.get(0);
                    firstChapter.setUpdateTime(System.currentTimeMillis());
                    bookChapterDao.update(firstChapter);
                }

                // The local data above is updated even when the activity is finishing; only the UI
                // steps are skipped.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // The server's response text is shown first, followed by the hint about viewing
                // the change in the store.
                String msg = content+"\n\n在写书的章节列表点'在书城中查看'按钮,可查看修改的最新内容,在书城中其它地方可能会有缓存导致修改不会立即生效.";
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
            }

            // This one-argument variant does nothing; the two-argument responseSuccess above does
            // all the work for this request.
            @Override
            public void responseSuccess(String content) {

            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailedmodel, Object object) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // With no failure model or no message, the progress dialog closes without any
                // explanation.
                if (httpFailedmodel != null && httpFailedmodel.getValue() != null)
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", httpFailedmodel.getValue(), "知道了", null, true);

            }

            @Override
            public void responseException(Exception e, Object object) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // An exception without a message also closes the progress dialog silently.
                if (e != null && e.getMessage() != null)
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage(), "知道了", null, true);
            }
        });
    }

    /**
     * 根据键盘的高度，截取相应高度的背景设置为主布局背景
     *
     * @param height 键盘弹出以后的高度，0表示键盘隐藏
     */
    public void setBgImage(int height) {
        try {
            // View.setBackground exists from API 16 on, and without a shared background drawable
            // there is nothing to crop, so either case leaves the background unchanged.
            if (BusinessUtil.getSdkInt() >= 16 && GlobalManager.getInstance().getBgDrawable() != null) {
                if (height == 0) {
                    llRoot.setBackground(GlobalManager.getInstance().getBgDrawable());
                } else {
                    // The cached crop is reused regardless of height, so the first keyboard height
                    // decides the crop.
                    if (mRootBgDrawable != null) {
                        llRoot.setBackground(mRootBgDrawable);
                    } else {
                        // The cast expects the shared background to be a BitmapDrawable; any other
                        // type throws and is caught below.
                        Bitmap bgBitmap = ((BitmapDrawable) GlobalManager.getInstance().getBgDrawable()).getBitmap();
                        if (bgBitmap != null) {
                            if (llRootHeight == 0) {
                                llRootHeight = MethodsUtil.getScreenHeight();
                            }
                            // Scales the visible height to bitmap rows so the crop matches how the
                            // full background fills the root. For example, a 2400-row bitmap, a
                            // root height of 1800 and a bottom of 1100 give 1100 × 2400 / 1800 =
                            // 1466 rows from the top.
                            int realHeight = (int) (height * bgBitmap.getHeight() * 1.0 / llRootHeight);
                            // createBitmap throws when the computed height is 0 or larger than the
                            // bitmap; the catch then leaves the background unchanged.
                            Bitmap rootBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), realHeight);
                            mRootBgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), rootBitmap);
                            llRoot.setBackground(mRootBgDrawable);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
