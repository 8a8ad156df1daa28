/*
 * Hosts the chapter editor for one chapter of a locally stored novel, fed by the novel, chapter
 * and chapter type from the launching intent. The title and body fields are kept in the database
 * through LocalNovelChapterDao: a self-repeating autosave, a periodic temp-file copy, a save on
 * pause, and a reload from the database on resume. Every body edit passes through textChanged,
 * which keeps the undo/redo snapshot list, refreshes the word count and reports it to
 * CompCodeManager for writing competitions. Publishing runs as a chain: local checks, a server
 * query on whether the chapter may be paid, a confirm dialog for price and schedule, then
 * HttpPublishChapter; cloud backup and preview have shorter paths of their own. While a bound
 * BlackHouseService owns the session, blackHouseMode suppresses saving and history until
 * unbindBlackService hands the chapter back, and onDestroy uploads the word-count change and time
 * spent since the first resume.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterChapterListCommonWords;
import com.soltenor.ytnovel.adapter.AdapterSpeakerList;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.asynctask.HttpBackupChapter;
import com.soltenor.ytnovel.asynctask.HttpCheckChapterCanSetCoin;
import com.soltenor.ytnovel.asynctask.HttpGetSexWords;
import com.soltenor.ytnovel.asynctask.HttpPublishChapter;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.HttpUploadWriteData;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.checkCopy.CheckCopyManager;
import com.soltenor.ytnovel.compcodes.CompCodeManager;
import com.soltenor.ytnovel.compcodes.db.CompeteHistoryDao;
import com.soltenor.ytnovel.compcodes.model.ModelCompeteHistory;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.dbs.NovelVersionCodeDao;
import com.soltenor.ytnovel.manager.AccountManager;
import com.soltenor.ytnovel.manager.BlackHouseService;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.manager.NovelPreviewMananger;
import com.soltenor.ytnovel.manager.OnlineConfigManager;
import com.soltenor.ytnovel.model.ModelBook;
import com.soltenor.ytnovel.model.ModelFunction;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.model.ModelOnlineChapter;
import com.soltenor.ytnovel.model.ModelShareContent;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesPublishWordCount;
import com.soltenor.ytnovel.util.PreferencesUtil;
import com.soltenor.ytnovel.util.PreferencesUtilCommonWords;
import com.xiaomi.mimc.MIMCServerAck;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * Registered with CompCodeManager as a competition state listener only when the chapter's stored
 * competition history matches the last room id (see initOver), and removed again in onDestroy; the
 * room callbacks at the end of the class react to those events.
 */
public class ActivityEditChapterDetail extends ActivityFrame implements CompCodeManager.OnCompeteSateListener {
    /**
     * Intent extra keys. TYPE carries the chapter type and defaults to 0 when absent (0 is shown
     * as body text, 1 as an announcement); NOVEL and CHAPTER carry Serializable models, and a
     * missing CHAPTER means a new chapter that is created on the first save.
     */
    public static final String TYPE = "type";
    public static final String NOVEL = "novel";
    public static final String CHAPTER = "chapter";
    private Button btnSetting;
    private Button btnShare;
    private Button btnPublish;
    private Button btnBackUp;
    private Button btnAuthorSay;
    private EditText etChapterName;
    private EditText etChapterInfo;
    private Button btnMore;
    private HttpCheckChapterCanSetCoin mHttpCheckChapterCanSetCoin;
    private TextView tvWordCount;
    /**
     * Null until the first save of a new chapter; each save path creates it on demand with the
     * current time as its sequence and the intent's type, and it is replaced by a fresh database
     * copy on resume.
     */
    private ModelNovelChapter mChapter;
    /**
     * Every save path reads its local id without a null check, so this must be present whenever a
     * save can run.
     */
    private ModelNovel mNovel;
    /**
     * Quick-insert bar shown above the soft keyboard; the root layout listener sizes it to 37dp or
     * 0 instead of changing its visibility.
     */
    private View llDot;
    /**
     * tvDot0 opens the common phrases picker, tvDot9 and tvDot10 move the caret left and right,
     * tvDot12 runs the sensitive-word scan, tvDot13 opens the draft box, and the remaining ones
     * insert their own label text at the caret.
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
    private TextView tvDot13;
    /**
     * Set just before undo()/redo() replace the text, so that the afterTextChanged call caused by
     * setText clears the flag instead of recording a new history entry.
     */
    private boolean undo;
    private boolean redo;
    /**
     * Index into historyArray of the snapshot currently shown; entries after it form the redo
     * branch and are dropped by the next real edit.
     */
    private int unDoIndex;
    /**
     * A change in root height larger than this threshold is taken as the soft keyboard opening or
     * closing.
     */
    private int keyHeight;
    /**
     * Root height used to scale the background crop; measured after the first layout in initOver,
     * with the screen height as a fallback in setBgImage.
     */
    private int llRootHeight;
    /**
     * True while BlackHouseService owns the editing session; autosave, temp saves, history
     * recording and the resume reload are all skipped while it is set.
     */
    private boolean blackHouseMode;
    /**
     * Non-null only between doEnterBlackHouse binding the service and the next unbind in
     * checkBlackHouseRight or unbindBlackService.
     */
    private ServiceConnection mSc;
    private View llDotParent;
    /**
     * Self-rescheduling tasks built in initRunnable; onResume starts them, onPause and onDestroy
     * remove them.
     */
    private Runnable saveRunnable;
    /**
     * Competition entry icon, visible only when this chapter belongs to the last competition room.
     */
    private ImageView ivMatch;
    //默认每10秒存草稿一次
    private static int AUTO_SAVE_SECOND = 10;
    private Runnable saveTempRunnable;
    /**
     * Kept so that reopening the search dialog prefills the previous keyword.
     */
    private String lastSearchKeyWord;
    /**
     * Set on the first onResume together with enterWordCount; onDestroy reports the word
     * difference and elapsed seconds measured from this baseline.
     */
    private long enterTime;
    private int enterWordCount=-1;
    private TextView tvChapterType;
    private int type;
    /**
     * Cropped copy of the global background used while the keyboard is up; built on the first
     * keyboard-up layout and reused afterwards.
     */
    private BitmapDrawable mRootBgDrawable;
    //是否可以设为收费章节,返回0或者1,1可以设为收费章节
    private int canSetCoin;
    private View llTopOps;
    /**
     * Updated only in onConfigurationChanged, so it stays false until a configuration change is
     * delivered to this activity.
     */
    private boolean isLandScape;
    /**
     * Top-bar twins of the bottom buttons, shown only in landscape; each forwards to its bottom
     * counterpart with performClick so both share one handler.
     */
    private Button btnShareTop;
    private Button btnSettingTop;
    private Button btnPublishTop;
    private ImageView ivPublishTopLine;
    private ImageView ivSettingTopLine;
    private ImageView ivShareTopLine;
    private Button btnHelpTop;
    private ImageView ivHelpTopLine;
    private Button btnHelp;
    private View llTitle;
    //是否有设为了收费
    private int hasPrice;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_edit_chapter_detail);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initValues() {
        // The runnables are built before anything can post them; scheduling itself happens in
        // onResume.
        initRunnable();
        // Missing extras leave type at 0 and the two models null.
        type = getIntent().getIntExtra(TYPE, 0);
        mNovel = (ModelNovel) getIntent().getSerializableExtra(NOVEL);
        mChapter = (ModelNovelChapter) getIntent().getSerializableExtra(CHAPTER);
        // Example: a screen 1920 pixels tall gives a 480-pixel threshold for detecting the
        // keyboard.
        keyHeight = MethodsUtil.getScreenHeight() / 4;
    }

    private void initRunnable() {
        // Each run saves and posts itself again, forming a chain that ends once the activity is
        // finishing; onResume removes any pending run before posting, so only one chain is alive
        // at a time.
        saveRunnable = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                autoSaveContent();
                mHandler.postDelayed(this, AUTO_SAVE_SECOND * 1000);
            }
        };
        saveTempRunnable = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                saveToTempFiles();
                // The interval comes from BusinessUtil in minutes; for example, 5 minutes posts
                // the next run after 300000 ms.
                mHandler.postDelayed(this, BusinessUtil.getSaveTempChapterMinute() * 60000);
            }
        };
    }

    @Override
    protected void initViews() {
        ivMatch= (ImageView) findViewById(R.id.ivMatch);
        tvChapterType = (TextView) findViewById(R.id.tvChapterType);
        llTitle = findViewById(R.id.llTitle);
        llTopOps = findViewById(R.id.llTopOps);
        etChapterName = (EditText) findViewById(R.id.etName);
        etChapterInfo = (EditText) findViewById(R.id.etContent);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);
        btnBackUp = (Button) findViewById(R.id.btnBackUp);
        btnPublish = (Button) findViewById(R.id.btnPublish);
        btnAuthorSay = (Button) findViewById(R.id.btnAuthorSay);
        btnMore = (Button) findViewById(R.id.btnMore);
        btnShare = (Button) findViewById(R.id.btnShare);
        btnSetting = (Button) findViewById(R.id.btnSetting);
        btnHelp = (Button) findViewById(R.id.btnHelp);
        btnPublishTop = (Button) findViewById(R.id.btnPublishTop);
        btnShareTop = (Button) findViewById(R.id.btnShareTop);
        btnSettingTop = (Button) findViewById(R.id.btnSettingTop);
        btnHelpTop = (Button) findViewById(R.id.btnHelpTop);
        ivPublishTopLine = (ImageView) findViewById(R.id.ivPublishTopLine);
        ivSettingTopLine = (ImageView) findViewById(R.id.ivSettingTopLine);
        ivShareTopLine = (ImageView) findViewById(R.id.ivShareTopLine);
        ivHelpTopLine = (ImageView) findViewById(R.id.ivHelpTopLine);
        llDot = findViewById(R.id.llDot);
        llDotParent = findViewById(R.id.llDotParent);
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
        tvDot13 = (TextView) findViewById(R.id.tvDot13);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("编辑章节");
        // Type 1 is labelled as an announcement whose words do not count toward the book total;
        // values other than 0 and 1 leave the label as the layout set it.
        if (type == 0) {
            tvChapterType.setText("注意: 本章类型为正文");
        } else if (type == 1) {
            tvChapterType.setText("注意: 本章类型为公告，本章字数不计入书的总字数");
        }
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        setColorByNightMode();
        changeFontSize(getFontSize());
        // tvDot9 and tvDot10 get arrow labels because their click handlers move the caret instead
        // of inserting their text.
        tvDot9.setText("<-");
        tvDot10.setText("->");
        llTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        BusinessUtil.setButtonBackground(btnPublish);
        BusinessUtil.setButtonBackground(btnSetting);
        BusinessUtil.setButtonBackground(btnShare);
        BusinessUtil.setButtonBackground(btnHelp);
        BusinessUtil.setButtonBackground(btnAuthorSay);
        ivMatch.setImageResource(BusinessUtil.getCCPingIcon());
        // A chapter that already has a publish id offers republishing; publishChapter switches to
        // the same label after a successful publish.
        if(mChapter!=null&&mChapter.getPublishId()>0){
            btnPublish.setText("重发本章");
        }
        // The hint text embeds the applyOpenWc online config value inside the sentence about
        // requesting public visibility.
        String chapterInfoTip = "章节内容\n\n不要在章节标题和内容中输入表情或者火星文等特殊字符," + "不然可能会在阅读的时候无法正常显示\n\n嫌打字输入慢,可以使用讯飞输入法的语音输入\n\n"
                + "输入换行符后每段首行会自动缩进两个空格\n\n" + "卸载软件或者手机恢复出厂设置之前一定要先备份小说,否则无法找回," +
                "请养成及时备份的好习惯.\n\n" + "作品发布到书城后需要申请签约成功后或者申请所有人可见成功后才能被读者看到和搜到，满2万字可以申请签约，满"+
                OnlineConfigManager.getConfigParams(mActivityFrame, "applyOpenWc")
                +"万字可以申请所有人可见。有任何涉黄、涉政、开车等违规内容均会申请不过，请不要写任何违规内容发布（即只能写清水文）。";
        etChapterInfo.setHint(chapterInfoTip);
        tvDot13.setVisibility(View.VISIBLE);
        findViewById(R.id.ivLine3).setVisibility(View.VISIBLE);
    }


    @Override
    protected void setListeners() {
        // Manual save: rejects only when title and content are both blank, creates the chapter
        // model if needed, recomputes the word count over content plus title and persists through
        // LocalNovelChapterDao.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String chapterName = etChapterName.getText().toString();
                String content = etChapterInfo.getText().toString();
                if (chapterName.trim().length() == 0 && content.trim().length() == 0) {
                    MethodsUtil.showCenterToast("章节标题和章节内容不能同时为空");
                    return;
                }
                if (mChapter == null) {
                    mChapter = new ModelNovelChapter();
                    // The creation time in milliseconds doubles as the new chapter's sequence
                    // value.
                    mChapter.setSequence(System.currentTimeMillis());
                    mChapter.setType(type);
                }
                mChapter.setContent(content);
                mChapter.setTitle(chapterName);
                mChapter.setBookId(mNovel.getLocalId());
                mChapter.setWordCount(BusinessUtil.getWordCount(content + chapterName));
                LocalNovelChapterDao.getInstance().updateChapter(mChapter);
                MethodsUtil.showCenterToast("保存成功");
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions thrown while going back are printed instead of being propagated out
                // of the click handler.
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        etChapterInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // All body edits, including programmatic setText from undo, indentation, phrase
                // insertion and formatting, reach textChanged through this watcher.
                textChanged(editable);
            }
        });
        etChapterInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // A null event means the action did not come from a key press; it is left to the
                // default handling.
                if (event == null) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_NULL) {
                    //回车
                    String content = etChapterInfo.getText().toString();
                    int position = etChapterInfo.getSelectionStart();
                    String before = content.substring(0, position) + "\n　　";
                    etChapterInfo.setText(before + content.substring(position));
                    etChapterInfo.setSelection(before.length());
                    // Pressing Enter also releases a bound black house service, if one is bound.
                    checkBlackHouseRight();
                    return true;
                }
                return false;
            }
        });
        etChapterInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs on both focus gain and focus loss; an empty body is seeded with the
                // two-space indent and the caret placed after it, which in turn fires textChanged.
                if (etChapterInfo.getText().toString().length() == 0) {
                    etChapterInfo.setText("　　");
                    etChapterInfo.setSelection(2);
                }
            }
        });
        etChapterName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Title edits are forwarded to CompCodeManager with the book title and both local
                // ids, but only once the chapter model exists.
                String chapterName=etChapterName.getText().toString();
                if(mChapter!=null&& mNovel!=null){
                    CompCodeManager.getInstance().updateChapter(mNovel.getTitle(),chapterName,mNovel.getLocalId(),mChapter.getLocalId());
                }
            }
        });
        btnBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backup needs, in this order, a book that already has a remote id, non-blank
                // text, and a bound account; the dialog then offers backup, cancel, or a
                // comparison of local and cloud text.
                if (mNovel.getRemoteId() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请先回到上个界面云端备份整本书，然后才能在此处单独备份章节！", "知道了", null, true);
                    return;
                }
                if (etChapterName.getText().toString().trim().length() == 0 && etChapterInfo.getText().toString().trim().length() == 0) {
                    MethodsUtil.showToast("章节标题和章节内容不能同时为空");
                    return;
                }
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);//未登陆的去进行登录操作
                    return;
                }
                DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", "\n你确定要将此章节备份到云端吗？\n云端仅保留最新备份的内容，以前备份的会被覆盖无法找回！", "确定", new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                backupToServer();
                            }
                        }, "取消", null, "本地和云端对比", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Comparison needs a chapter that has been backed up before,
                                // meaning a positive remote id.
                                if (mChapter == null) {
                                    MethodsUtil.showToast("本章还没有云端备份过");
                                    return;
                                }
                                int remoteId = mChapter.getRemoteId();
                                if (remoteId <= 0) {
                                    MethodsUtil.showToast("本章还没有云端备份过");
                                    return;
                                }
                                String title = etChapterName.getText().toString();
                                String content = etChapterInfo.getText().toString();
                                String authorSay = mChapter.getAuthorSay();
                                if (authorSay == null) {
                                    authorSay = "";
                                }
                                // The local side is assembled as title, blank line, content, blank
                                // line, the author's-say heading and its text, with an empty
                                // author's say when none is set.
                                content = title + "\n\n" + content + "\n\n作者的话：\n" + authorSay;
                                Intent intent = new Intent(mActivityFrame, ActivityWebCompareText.class);
                                intent.putExtra("chapterId", remoteId);
                                intent.putExtra("localContent", content);
                                startActivity(intent);
                            }
                        }, false);
            }
        });
        btnPublishTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPublish.performClick();
            }
        });
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing gate, in order: the book must be published (non-zero publish id),
                // title and content non-blank, the account bound, and title, content and author's
                // say free of sensitive words.
                if (mNovel.getPublishId() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请先回到上个界面把本书发布到书城，然后才能在此处发布章节！", "知道了", null, true);
                    return;
                }
                // Ideographic spaces are removed before the emptiness check, so a body holding
                // only the automatic indent counts as empty.
                if (etChapterName.getText().toString().trim().length() == 0 || etChapterInfo.getText().toString()
                        .replace("　", "").trim().length() == 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "标题和内容不能为空", "知道了", null, true);
                    return;
                }
                if (!BusinessUtil.isBindAccount()) {
                    AccountManager.promptLogin(mActivityFrame);//未登陆的去进行登录操作
                    return;
                }
                //检查是否有涉及敏感词汇
                ModelIllegalPos modelIllegalPos = BusinessUtil.checkIllegalContent(etChapterName.getText().toString());
                // The offending keyword is selected in the field; clearing and re-requesting focus
                // makes that selection visible before the dialog explains it.
                if (modelIllegalPos != null) {
                    etChapterName.clearFocus();
                    etChapterName.requestFocus();
                    etChapterName.setSelection(modelIllegalPos.getStartPos(), modelIllegalPos.getEndPos());
                    String prompt = "你的章节标题中含有敏感词'" + modelIllegalPos.getKeyword() + "',无法发布,请先修改!";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", prompt, "知道了", null, true);
                    return;
                }
                modelIllegalPos = BusinessUtil.checkIllegalContent(etChapterInfo.getText().toString());
                if (modelIllegalPos != null) {
                    etChapterInfo.clearFocus();
                    etChapterInfo.requestFocus();
                    etChapterInfo.setSelection(modelIllegalPos.getStartPos(), modelIllegalPos.getEndPos());
                    String prompt = "你的章节内容中含有敏感词'" + modelIllegalPos.getKeyword() + "',无法发布,请先修改!";
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", prompt, "知道了", null, true);
                    return;
                }
                // The author's say lives only on mChapter; with no chapter model yet, null is
                // passed to the check.
                String authorSay=mChapter!=null?mChapter.getAuthorSay():null;
                modelIllegalPos = BusinessUtil.checkIllegalContent(authorSay);
                if (modelIllegalPos != null) {
                    String prompt = "你的作者的话中含有敏感词'" + modelIllegalPos.getKeyword() + "',无法发布,请先去修改!";
                    // The author's-say case cannot be highlighted here, so the dialog offers to
                    // open its editor through btnAuthorSay.
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "去修改", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            btnAuthorSay.performClick();
                        }
                    }, "以后再说", null, true);
                    return;
                }
                // Counted over content plus title; the value is only used for the 1000-word
                // threshold below.
                int wordCount = BusinessUtil.getWordCount(etChapterInfo.getText().toString() + etChapterName.getText()
                        .toString());
                // Announcements skip both the length check and the server coin query and go
                // straight to the confirm dialog without the paid option.
                if (type == 1) {
                    //公告不能收费
                    canSetCoin=0;
                    showConfirmPublishDialog();
                    return;
                }
                // Chapters under 1000 words get a prompt that can still continue to publishing,
                // but only as a free chapter.
                if (wordCount < 1000) {
                    showWordLimitDialog();
                    return;
                }
                // Longer body chapters ask the server whether they may be paid; its answer opens
                // the confirm dialog.
                startCheckChapterCanSetCoin();
            }
        });
        btnShareTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnShare.performClick();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs both fields non-blank after trimming and sends the trimmed title
                // and content joined by a blank line, both as the Weibo text and as the general
                // text.
                if (etChapterName.getText().toString().trim().length() == 0 || etChapterInfo.getText
                        ().toString().trim().length() == 0) {
                    MethodsUtil.showToast("标题和内容不能为空");
                    return;
                }
                String title = etChapterName.getText().toString().trim();
                String content = etChapterInfo.getText().toString().trim();
                String shareContent = "" + title + "\n\n" + content;
                ModelShareContent modelShareContent = new ModelShareContent();
                modelShareContent.setWeiBoContent(shareContent);
                modelShareContent.setContent(shareContent);
                if(isLandScape){
                    BusinessUtil.showLandscapeShareDialog(mActivityFrame, modelShareContent);
                }else{
                    BusinessUtil.showShareDialog(mActivityFrame, modelShareContent);
                }
            }
        });
        btnSettingTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSetting.performClick();
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingDialog();
            }
        });
        btnHelpTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnHelp.performClick();
            }
        });
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivityFrame, ActivityWriteChapterHelp.class));
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreOpDialog();
            }
        });
        // Detects the soft keyboard from changes of the root bottom. In landscape the quick-insert
        // bar is always collapsed; in portrait a shrink larger than keyHeight shows the 37dp bar
        // and crops the background to the new bottom, and a growth larger than keyHeight collapses
        // the bar and restores the full background. Zero bottoms, as on the first layout, are
        // ignored. Example with keyHeight 480: a bottom moving from 1800 to 1000 shrinks by 800,
        // so the bar appears.
        findViewById(R.id.llRoot).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                    oldRight, int oldBottom) {
                try {
                    if (isLandScape) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llDot.getLayoutParams();
                        layoutParams.height = 0;
                        llDot.setLayoutParams(layoutParams);
                    } else if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llDot.getLayoutParams();
                        // 37dp converted to pixels with the screen density.
                        layoutParams.height = (int) (37 * MethodsUtil.getScreenDensity());
                        llDot.setLayoutParams(layoutParams);
                        setBgImage(bottom);
                    } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llDot.getLayoutParams();
                        layoutParams.height = 0;
                        llDot.setLayoutParams(layoutParams);
                        setBgImage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The chapter is saved before opening the author's-say editor so it receives a persisted
        // model; on return, onResume reloads the chapter from the database and picks up the edited
        // text.
        btnAuthorSay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String chapterName = etChapterName.getText().toString();
                String content = etChapterInfo.getText().toString();
                if (mChapter == null) {
                    mChapter = new ModelNovelChapter();
                    mChapter.setSequence(System.currentTimeMillis());
                    mChapter.setType(type);
                }
                mChapter.setContent(content);
                mChapter.setTitle(chapterName);
                mChapter.setBookId(mNovel.getLocalId());
                mChapter.setWordCount(BusinessUtil.getWordCount(content + chapterName));
                LocalNovelChapterDao.getInstance().updateChapter(mChapter);
                Intent intent = new Intent(mActivityFrame, ActivityEditAuthorSay.class);
                intent.putExtra("chapter", mChapter);
                startActivity(intent);
            }
        });
        tvDot0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommonWordsDialog();
            }
        });
        // tvDot1 to tvDot8 and tvDot11 insert whatever their label reads, as set by the layout.
        tvDot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = ((TextView) view).getText().toString();
                addDot(text);
            }
        });
        tvDot9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the caret one character left in whichever field has focus, stopping at 0;
                // a range selection collapses to one before its start.
                if (etChapterInfo.isFocused()) {
                    int index = etChapterInfo.getSelectionStart();
                    if (index > 0) {
                        etChapterInfo.setSelection(index - 1);
                    }
                } else if (etChapterName.isFocused()) {
                    int index = etChapterName.getSelectionStart();
                    if (index > 0) {
                        etChapterName.setSelection(index - 1);
                    }
                }
            }
        });
        tvDot10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the caret one character right, stopping at the end of the text.
                if (etChapterInfo.isFocused()) {
                    int index = etChapterInfo.getSelectionStart();
                    if (index < etChapterInfo.getText().toString().length()) {
                        etChapterInfo.setSelection(index + 1);
                    }
                } else if (etChapterName.isFocused()) {
                    int index = etChapterName.getSelectionStart();
                    if (index < etChapterName.getText().toString().length()) {
                        etChapterName.setSelection(index + 1);
                    }
                }
            }
        });
        tvDot12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scans the title first, then the content, and selects only the first hit found;
                // the dialog appears only when neither field has one.
                ModelIllegalPos modelIllegalPos = BusinessUtil.checkIllegalContent(etChapterName.getText()
                        .toString());
                if (modelIllegalPos != null) {
                    etChapterName.clearFocus();
                    etChapterName.requestFocus();
                    etChapterName.setSelection(modelIllegalPos.getStartPos(), modelIllegalPos.getEndPos());
                    return;
                }
                modelIllegalPos = BusinessUtil.checkIllegalContent(etChapterInfo.getText().toString());
                if (modelIllegalPos != null) {
                    etChapterInfo.clearFocus();
                    etChapterInfo.requestFocus();
                    etChapterInfo.setSelection(modelIllegalPos.getStartPos(), modelIllegalPos.getEndPos());
                    return;
                }
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "没有检测到敏感字", "知道了", null, true);
            }
        });
        tvDot13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the draft box for the whole novel rather than for this chapter.
                Intent intent = new Intent(mActivityFrame, ActivityDraftBox.class);
                intent.putExtra("novel", mNovel);
                startActivity(intent);
            }
        });
        ivMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a current room the user is told to join one from the competition lobby;
                // otherwise the room screen opens.
                if(CompCodeManager.getInstance().getCurRoom()==null){
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "未获取到拼字状态，请先到拼字大厅进入拼字房间", "知道了", null, true);
                }else{
                    CompCodeManager.getInstance().gotoRoomDetailActivity(mActivityFrame,true);
                }
            }
        });
    }

    //根据当前软键盘位置更新背景
    public void setBgImage(int llDotParentTop) {
        // The argument is the root bottom in pixels while the keyboard is up, or 0 to restore the
        // full background. Returns early below API 16, where View.setBackground is unavailable, or
        // when no global background is set; night mode uses plain black instead of any image.
        try {
            if (BusinessUtil.getSdkInt() < 16 || GlobalManager.getInstance().getBgDrawable() == null) {
                return;
            }
            if (isNightMode()) {
                llRoot.setBackgroundColor(Color.parseColor("#000000"));
                return;
            }
            if (llDotParentTop == 0) {
                llRoot.setBackground(GlobalManager.getInstance().getBgDrawable());
            } else {
                // Once built, the cropped drawable is reused for every later keyboard-up layout,
                // whatever the new bottom is.
                if (mRootBgDrawable != null) {
                    llRoot.setBackground(mRootBgDrawable);
                    return;
                }
                // The crop keeps the top of the bitmap in proportion to the visible root height.
                // Example: a 2000-row bitmap, bottom 1000 and root height 1600 give 2000 * 1000 /
                // 1600 = 1250 rows.
                Bitmap bitmap = ((BitmapDrawable) GlobalManager.getInstance().getBgDrawable()).getBitmap();
                if (bitmap != null) {
                    // Falls back to the screen height if the post in initOver has not measured the
                    // root yet.
                    if (llRootHeight == 0) {
                        llRootHeight = MethodsUtil.getScreenHeight();
                    }
                    int height = (int) (bitmap.getHeight() * 1.0 * llDotParentTop / llRootHeight);
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height);
                    mRootBgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), newBitmap);
                    llRoot.setBackground(mRootBgDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void initOver() {
        // Fired without a listener; nothing in this class waits for its result.
        HttpGetSexWords.runTask();
        // The orientation preference written by the settings dialog is applied on every start of
        // this screen.
        if (PreferencesUtil.getInstance(mActivityFrame).getBoolean("writeNovelLandscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Measured in a post because the root has no height yet while initOver runs.
        llRoot.post(new Runnable() {
            @Override
            public void run() {
                llRootHeight = llRoot.getHeight();
            }
        });
        if(mChapter != null&&mNovel!=null) {
            // The listener is registered only when the stored competition history for this chapter
            // and book points at the last room id; onDestroy removes it in every case.
            ModelCompeteHistory modelCompeteHistory = CompeteHistoryDao.getInstance().getObject(mChapter.getLocalId(), mNovel.getLocalId());
            if (modelCompeteHistory != null && modelCompeteHistory.getRoomId() == CompCodeManager.getLastRoomId()) {
                CompCodeManager.getInstance().getStateListeners().add(this);
                ivMatch.setVisibility(View.VISIBLE);
            } else {
                ivMatch.setVisibility(View.GONE);
            }
            //当前小说章节集字状态正在进行中,禁止长按效果
            if (CompCodeManager.getInstance().checkIsCompeting(mNovel.getLocalId(), mChapter.getLocalId())) {
                etChapterInfo.setLongClickable(false);
            }
        }else{
            ivMatch.setVisibility(View.GONE);
        }

    }

    /**
     * 检查章节是否可以收费
     */
    public void startCheckChapterCanSetCoin() {
        // Cancelling the progress dialog clears the task field, so a later response fails the
        // identity check in the callbacks and is dropped.
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mHttpCheckChapterCanSetCoin != null) {
                    mHttpCheckChapterCanSetCoin = null;
                }
            }
        });
        // The returned task is kept so each callback can confirm it belongs to the latest request.
        mHttpCheckChapterCanSetCoin = HttpCheckChapterCanSetCoin.runTask(mNovel.getPublishId(), new
                HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
                    @Override
                    public void responseSuccess(Integer freeze, HttpRequestBaseTask<Integer> task) {
                        // Responses are ignored once finishing, or when the task has been
                        // cancelled or replaced.
                        if (isFinishing() || mHttpCheckChapterCanSetCoin != task) {
                            return;
                        }
                        dismissProgressDialog();
                        // The integer result goes straight into canSetCoin (1 means the chapter
                        // may be paid) and hasPrice is read from the same task; both then shape
                        // showConfirmPublishDialog.
                        canSetCoin = freeze;
                        HttpCheckChapterCanSetCoin checkChapterCanSetCoin = (HttpCheckChapterCanSetCoin) task;
                        hasPrice = checkChapterCanSetCoin.getHasPrice();
                        showConfirmPublishDialog();
                    }

                    @Override
                    public void responseSuccess(Integer object) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object tag) {
                        // Failure callbacks identify their request through the tag, compared
                        // against the stored task.
                        if (isFinishing() || tag != mHttpCheckChapterCanSetCoin) {
                            return;
                        }
                        dismissProgressDialog();
                        // Failures without a message only close the progress dialog.
                        if (failed == null || failed.getValue() == null) {
                            return;
                        }
                        showPublishFailedDialog(failed.getValue(), null);
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                        if (isFinishing() || tag != mHttpCheckChapterCanSetCoin) {
                            return;
                        }
                        dismissProgressDialog();
                        if (e == null || e.getMessage() == null) {
                            return;
                        }
                        showPublishFailedDialog(null, e);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Cleared before leaving so that the autosave in onPause is not skipped.
        blackHouseMode = false;
        super.onBackPressed();
    }

    private void backupToServer() {
        // Syncs the fields into the model, writing to the database only when title or content
        // differ from it, then uploads unless the chapter's last upload time is later than its
        // last update time, which means nothing changed since the last backup.
        String title = etChapterName.getText().toString();
        String content = etChapterInfo.getText().toString();
        if (mChapter == null) {
            mChapter = new ModelNovelChapter();
            mChapter.setSequence(System.currentTimeMillis());
            mChapter.setType(type);
        }
        if (mChapter.getTitle() == null || mChapter.getContent() == null || !title.equals(mChapter.getTitle()) ||
                !content.equals(mChapter.getContent())) {
            mChapter.setContent(content);
            mChapter.setTitle(title);
            mChapter.setBookId(mNovel.getLocalId());
            mChapter.setWordCount(BusinessUtil.getWordCount(content + title));
            LocalNovelChapterDao.getInstance().updateChapter(mChapter);
        }
        if (mChapter.getLastUploadTime() > mChapter.getLastUpdateTime()) {
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n上次备份成功后没有修改过内容\n", "知道了", null, true);
            return;
        }
        showProgressDialog("正在备份中,请耐心等待,不要强制关闭软件...", false, null);
        // The progress dialog cannot be cancelled; on success the remote id and upload time are
        // stored even if the activity is finishing, and only the follow-up dialog is skipped.
        HttpBackupChapter.runTask(true, mNovel.getRemoteId(), mChapter, new HttpRequestBaseTask
                .OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer id, HttpRequestBaseTask<Integer> task) {
                mChapter.setRemoteId(id);
                mChapter.setLastUploadTime(System.currentTimeMillis());
                LocalNovelChapterDao.getInstance().updateChapter(mChapter);
                dismissProgressDialog();
                if (isFinishing()) {
                    return;
                }
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n备份成功,是否到云端备份中查看本章内容?\n",
                        "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens the server copy of this chapter by its newly stored remote
                                // id.
                                Intent intent = new Intent(mActivityFrame, ActivityChapterContentInServer.class);
                                intent.putExtra("remoteId", mChapter.getRemoteId());
                                intent.putExtra("title", "" + mChapter.getTitle());
                                startActivity(intent);
                            }
                        }, "取消", null, false);
            }

            @Override
            public void responseSuccess(Integer object) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object source) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    if (failed == null || failed.getValue() == null) {
                        return;
                    }
                    showPublishFailedDialog(failed.getValue(), null);
                }
            }

            @Override
            public void responseException(Exception e, Object source) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    if (e == null || e.getMessage() == null) {
                        return;
                    }
                    showPublishFailedDialog(null, e);
                }
            }
        });
    }

    /**
     * coinPrice is 0 for a free chapter; publishTime is null for immediate publishing, or a
     * "yyyy-MM-dd HH:mm:00" string from the confirm dialog. The current fields are always saved
     * locally before the request.
     */
    public void publishChapter(int coinPrice, String publishTime) {
        String title = etChapterName.getText().toString();
        String content = etChapterInfo.getText().toString();
        if (mChapter == null) {
            mChapter = new ModelNovelChapter();
            mChapter.setSequence(System.currentTimeMillis());
            mChapter.setType(type);
        }
        mChapter.setContent(content);
        mChapter.setTitle(title);
        mChapter.setBookId(mNovel.getLocalId());
        mChapter.setWordCount(BusinessUtil.getWordCount(content + title));
        LocalNovelChapterDao.getInstance().updateChapter(mChapter);
        // Captured before the request so the word-count bookkeeping below can tell a first publish
        // from a republish.
        final boolean republished = mChapter.getPublishId() > 0;
        showProgressDialog("正在发布中,请耐心等待,不要强制关闭软件...", false, null);
        HttpPublishChapter.runTask(publishTime, true, coinPrice, mNovel.getRemoteId(), mNovel.getPublishId(),
                mChapter, new HttpRequestBaseTask
                        .OnHttpRequestListener<String>() {
                    @Override
                    public void responseSuccess(String response) {
                        // Defaults to 1 (shown directly) if the response lacks syncStore or fails
                        // to parse; values already applied before a parse failure stay applied.
                        int state = 1;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int publishId = jsonObject.getInt("publishId");
                            int remoteId = jsonObject.getInt("remoteId");
                            mChapter.setPublishId(publishId);
                            mChapter.setRemoteId(remoteId);
                            mChapter.setLastUploadTime(System.currentTimeMillis());
                            LocalNovelChapterDao.getInstance().updateChapter(mChapter);
                            // The published text is handed to CheckCopyManager together with its
                            // new publish id.
                            CheckCopyManager.getInstance().checkCopy(publishId, mChapter.getContent());
                            int novelVersionCode = jsonObject.getInt("novelVersionCode");
                            // Only a positive novelVersionCode is recorded against the book's
                            // remote id.
                            if (novelVersionCode > 0) {
                                NovelVersionCodeDao.getInstance().updateNovelVersionCode(mNovel.getRemoteId(),
                                        novelVersionCode);
                            }
                            state = jsonObject.getInt("syncStore");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The label and the stored word count are updated before the finishing
                        // check, so they apply even if the screen has already closed.
                        btnPublish.setText("重发本章");
                        //本章首次发布且本书已有累计发布字数时,加上本章字数
                        int wordCount=PreferencesPublishWordCount.getInstance(mActivityFrame).getInt(""+mNovel.getPublishId());
                        // Example: a stored total of 20000 and a first publish of a 3000-word
                        // chapter store 23000; a stored 0 stays 0, and a republish never adds.
                        if(wordCount>0 && !republished){
                            wordCount+=mChapter.getWordCount();
                            PreferencesPublishWordCount.getInstance(mActivityFrame).putInt(""+mNovel.getPublishId(),wordCount);
                        }
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        // syncStore 0 means the new content waits for editor review before it
                        // shows, which gets its own message.
                        if (state == 0) {
                            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "发布成功，本次发布最新内容需要主编审核通过后才会同步显示，请耐心等待！", "知道了", null, true);
                            return;
                        }
                        String prompt;
                        // Scheduled publishes name the time from which other readers can see the
                        // chapter.
                        if (publishTime != null) {
                            prompt = "发布成功,此章内容需要等到" + publishTime + "才能被其它读者看到.\n\n";
                        } else {
                            prompt = "\n发布成功\n";
                        }
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", prompt, "知道了", null, false);
                    }

                    @Override
                    public void responseSuccess(String object, HttpRequestBaseTask<String> task) {

                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object source) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            if (failed == null || failed.getValue() == null) {
                                return;
                            }
                            showPublishFailedDialog(failed.getValue(), null);
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object source) {
                        if (!isFinishing()) {
                            dismissProgressDialog();
                            if (e == null || e.getMessage() == null) {
                                return;
                            }
                            showPublishFailedDialog(null, e);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setColorByNightMode();
        // Pending runs are removed before posting, so repeated onResume calls, including the
        // direct call from the settings dialog, do not stack two chains.
        mHandler.removeCallbacks(saveRunnable);
        mHandler.removeCallbacks(saveTempRunnable);
        mHandler.postDelayed(saveRunnable, AUTO_SAVE_SECOND * 1000);
        mHandler.postDelayed(saveTempRunnable, BusinessUtil.getSaveTempChapterMinute() * 60000);
        // Outside black house mode an existing chapter is reloaded from the database, so changes
        // made by other screens, such as the author's-say editor, appear here.
        if (!blackHouseMode && mChapter != null) {
            mChapter = LocalNovelChapterDao.getInstance().loadChapterAllInfoByLocalId(mChapter.getLocalId());
            if (mChapter != null) {
                etChapterName.setText(mChapter.getTitle());
                if (mChapter.getContent() != null && mChapter.getContent().length() > 0) {
                    // The caret position is kept when it still fits in the reloaded text; a
                    // failing setSelection is printed and ignored.
                    int selection = etChapterInfo.getSelectionStart();
                    etChapterInfo.setText(mChapter.getContent());
                    if (etChapterInfo.getText().toString().length() >= selection) {
                        try {
                            etChapterInfo.setSelection(selection);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            int wordCount = BusinessUtil.getWordCount(etChapterInfo.getText().toString() + etChapterName.getText().toString());
            tvWordCount.setText("本章已写" + wordCount + " 字");
            String current = etChapterInfo.getText().toString();
            // The reloaded text becomes the newest history entry unless it equals the last one,
            // and the undo index moves to the end. setText above has usually recorded that text
            // already through textChanged, and the equality check keeps it from being added twice.
            if (historyArray.isEmpty() || !current.equals(historyArray.get(historyArray.size() - 1))) {
                historyArray.add(current);
            }
            unDoIndex = historyArray.size() - 1;
        }
        // Only the first resume sets the baseline, so returning from other screens keeps measuring
        // from the original entry.
        if (enterTime == 0) {
            enterTime = System.currentTimeMillis();
            enterWordCount = BusinessUtil.getWordCount(etChapterInfo.getText().toString() + etChapterName.getText()
                    .toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timers and saving once here covers leaving the screen between autosave
        // ticks.
        mHandler.removeCallbacks(saveRunnable);
        mHandler.removeCallbacks(saveTempRunnable);
        autoSaveContent();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(saveRunnable);
        mHandler.removeCallbacks(saveTempRunnable);
        CompCodeManager.getInstance().getStateListeners().remove(this);
        // Any bound black house service is released before teardown.
        checkBlackHouseRight();
        int wordCount = BusinessUtil.getWordCount(etChapterInfo.getText().toString() + etChapterName.getText()
                .toString());
        long now=System.currentTimeMillis();
        // Example: entering with 1200 words and leaving with 2000 after 30 minutes reports 800
        // words over 1800 seconds; a net loss is sent as a negative count, and no change sends
        // nothing.
        int addWordCount = wordCount - enterWordCount;
        if(addWordCount!=0) {
            int intervalTime= (int) ((now - enterTime) / 1000);
            // A book without a remote id is reported as 0.
            int novelRemoteId = mNovel != null && mNovel.getRemoteId() > 0 ? mNovel.getRemoteId():0;
            if(BusinessUtil.isBindAccount()){
                // Skipped without a bound account; the upload runs without a listener.
                HttpUploadWriteData.runTask(novelRemoteId,intervalTime, addWordCount,null);
            }
        }
        super.onDestroy();
    }

    private void autoSaveContent() {
        // In black house mode the service owns the text, so nothing is saved here. A new chapter
        // model is only created once the title or content is non-empty.
        if (!blackHouseMode) {
            String chapterName = etChapterName.getText().toString();
            String content = etChapterInfo.getText().toString();
            if (mChapter == null) {
                if (chapterName.length() == 0 && content.length() == 0) {
                    return;
                }
                mChapter = new ModelNovelChapter();
                mChapter.setSequence(System.currentTimeMillis());
                mChapter.setType(type);
            }
            mChapter.setContent(content);
            mChapter.setTitle(chapterName);
            mChapter.setBookId(mNovel.getLocalId());
            mChapter.setWordCount(BusinessUtil.getWordCount(content + chapterName));
            LocalNovelChapterDao.getInstance().updateChapter(mChapter);
        }
    }

    private void saveToTempFiles() {
        if (!blackHouseMode) {
            String title = etChapterName.getText().toString();
            String content = etChapterInfo.getText().toString();
            // Title and content are joined by one space; an entirely empty editor writes nothing.
            if (title.length() == 0 && content.length() == 0) {
                return;
            }
            BusinessUtil.saveToTempFiles(title + " " + content);
        }
    }

    private void preview() {
        // Preview needs content beyond indentation spaces. File work runs on a plain thread and
        // reports back through mHandler, whose handleMyMessage closes the progress dialog and
        // opens the reader.
        if (etChapterInfo.getText().toString().replace("　", "").trim().length() == 0) {
            MethodsUtil.showToast("您还没有写章节内容,不能预览哦!");
            return;
        }
        showProgressDialog("正在生成数据...", true, null);
        new Thread() {
            public void run() {
                String path = MyApp.mInstance.getDir("readingChapterContent1", MyApp.mInstance.MODE_PRIVATE)
                        .getAbsolutePath();
                File dir = new File(path);
                dir.delete();
                dir.mkdir();
                List<ModelOnlineChapter> chapters = new ArrayList<>();
                ModelOnlineChapter modelOnlineChapter;
                String title = etChapterName.getText().toString();
                String text = title + "\n\n" + etChapterInfo.getText().toString();
                // The author's say is appended under a heading only when it is non-empty.
                if (mChapter != null && mChapter.getAuthorSay() != null && mChapter.getAuthorSay().length() > 0) {
                    text += "\n\n" + "【作者的话】" + "\n" + mChapter.getAuthorSay();
                }
                // After BusinessUtil.autoFormat every newline is doubled, so paragraphs are
                // separated by a blank line in the preview.
                text = BusinessUtil.autoFormat(text).replace("\n", "\n\n");
                int wordCount = BusinessUtil.getWordCount(text);
                path = path + File.separator + "0.txt";
                try {
                    // Written as GBK with append false, replacing any earlier preview file; a
                    // write failure is printed and the preview still opens.
                    FileUtil.writeToFile(path, text, false, "GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The single chapter entry points at the file and carries the word count of the
                // formatted text.
                modelOnlineChapter = new ModelOnlineChapter();
                modelOnlineChapter.setChapter_name(title);
                modelOnlineChapter.setCurl(path);
                modelOnlineChapter.setPublishTime(System.currentTimeMillis());
                modelOnlineChapter.setWordCount(wordCount);
                chapters.add(modelOnlineChapter);
                ModelBook modelBook = new ModelBook();
                modelBook.setBookName(mNovel.getTitle());
                // NovelPreviewMananger's shared book and chapter list are replaced before the
                // reader starts.
                NovelPreviewMananger.getInstance().setBook(modelBook);
                NovelPreviewMananger.getInstance().getChapters().clear();
                NovelPreviewMananger.getInstance().getChapters().addAll(chapters);
                mHandler.sendEmptyMessage(273);
            }
        }.start();
    }

    @Override
    protected void handleMyMessage(Message msg) {
        // Every message reaching this override closes the progress dialog and opens the preview
        // reader; preview() is the only sender in this class.
        super.handleMyMessage(msg);
        dismissProgressDialog();
        startActivity(new Intent(mActivityFrame, ActivityNovelPreviewReader.class));
    }

    private void showSettingDialog() {
        // Settings dialog for night mode, font size and orientation; each choice dismisses it
        // before acting.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout
                .yt_write_novel_view_dialog_edit_chapter_setting, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        // Captured when the dialog opens, so the toggle flips the mode that was current at that
        // time.
        final boolean isNightMode = isNightMode();
        TextView tvMode = (TextView) view.findViewById(R.id.tvMode);
        tvMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setNightMode(!isNightMode);
                setColorByNightMode();
                // The branch reads BusinessUtil.isNightMode() after the new preference is written.
                // Night stores a black custom background with SkinBg 1, day stores SkinBg 0, and
                // both clear the shared background drawable.
                if (BusinessUtil.isNightMode()) {
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorBgR", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorBgG", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorBgB", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("SkinBg", 1);
                    GlobalManager.getInstance().setBgDrawable(null);
                } else {
                    GlobalManager.getInstance().setBgDrawable(null);
                    PreferencesUtil.getInstance(mActivityFrame).putInt("SkinBg", 0);
                }
                // Calls onResume directly to restart the save timers and reload the chapter
                // without leaving the screen.
                onResume();
            }
        });
        TextView tvFont = (TextView) view.findViewById(R.id.tvFont);
        tvFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showSelectFontSizeDialog();
            }
        });
        TextView tvScreen = (TextView) view.findViewById(R.id.tvScreen);
        if (isLandScape) {
            tvScreen.setText("竖 屏");
        } else {
            tvScreen.setText("横 屏");
        }
        tvScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isLandScape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // The inverse of the current orientation is stored; initOver applies it on the
                // next start of this screen.
                PreferencesUtil.getInstance(mActivityFrame).putBoolean("writeNovelLandscape", !isLandScape);
            }
        });
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (isNightMode) {
            tvMode.setText("白天模式");
        } else {
            tvMode.setText("夜间模式");
        }
        dialog.show();
    }

    private void setColorByNightMode() {
    }

    private boolean isNightMode() {
        return PreferencesUtil.getInstance(mActivityFrame).getBoolean("isNightMode");
    }

    private void setNightMode(boolean isNightMode) {
        PreferencesUtil.getInstance(mActivityFrame).putBoolean("isNightMode", isNightMode);
    }

    private void showSelectFontSizeDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = null;
        if (isLandScape) {
            view = LayoutInflater.from(ActivityEditChapterDetail.this).inflate(R.layout
                    .yt_write_novel_view_dialog_select_font_size_landscape, null);
        } else {
            view = LayoutInflater.from(ActivityEditChapterDetail.this).inflate(R.layout
                    .yt_write_novel_view_dialog_select_font_size, null);
        }
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // Seven fixed sizes in sp, 14 to 30, with ids 1 to 7; the name string is parsed back to an
        // int on confirm.
        final ArrayList<ModelFunction> speakers = new ArrayList<>();
        ModelFunction modelFunction = new ModelFunction();
        modelFunction.setName("14");
        modelFunction.setId("1");
        speakers.add(modelFunction);
        modelFunction = new ModelFunction();
        modelFunction.setName("16");
        modelFunction.setId("2");
        speakers.add(modelFunction);
        modelFunction = new ModelFunction();
        modelFunction.setName("18");
        modelFunction.setId("3");
        speakers.add(modelFunction);
        modelFunction = new ModelFunction();
        modelFunction.setName("20");
        modelFunction.setId("4");
        speakers.add(modelFunction);
        modelFunction = new ModelFunction();
        modelFunction.setName("22");
        modelFunction.setId("5");
        speakers.add(modelFunction);
        modelFunction = new ModelFunction();
        modelFunction.setName("26");
        modelFunction.setId("6");
        speakers.add(modelFunction);
        modelFunction = new ModelFunction();
        modelFunction.setName("30");
        modelFunction.setId("7");
        speakers.add(modelFunction);
        // AdapterSpeakerList serves as a single-choice list here; tapping a row only moves the
        // mark until the confirm button is pressed.
        final AdapterSpeakerList adapterSpeakerList = new AdapterSpeakerList(speakers, mActivityFrame);
        int fontSize = getFontSize();
        // The stored size is preselected; any value not in the list preselects 14.
        if (fontSize == 14) {
            adapterSpeakerList.setCurSpeaker(speakers.get(0));
        } else if (fontSize == 16) {
            adapterSpeakerList.setCurSpeaker(speakers.get(1));
        } else if (fontSize == 18) {
            adapterSpeakerList.setCurSpeaker(speakers.get(2));
        } else if (fontSize == 20) {
            adapterSpeakerList.setCurSpeaker(speakers.get(3));
        } else if (fontSize == 22) {
            adapterSpeakerList.setCurSpeaker(speakers.get(4));
        } else if (fontSize == 26) {
            adapterSpeakerList.setCurSpeaker(speakers.get(5));
        } else if (fontSize == 30) {
            adapterSpeakerList.setCurSpeaker(speakers.get(6));
        } else {
            adapterSpeakerList.setCurSpeaker(speakers.get(0));
        }
        listView.setAdapter(adapterSpeakerList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapterSpeakerList.setCurSpeaker(speakers.get(i));
                adapterSpeakerList.notifyDataSetChanged();
            }
        });
        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
        buttonTwo.setTextColor(BusinessUtil.getButtonTextColor());
        Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                int fontSize = Integer.valueOf(adapterSpeakerList.getCurSpeaker().getName());
                // The size is stored and applied to both fields only when it differs from the
                // stored one.
                if (getFontSize() != fontSize) {
                    setFontSize(fontSize);
                    changeFontSize(fontSize);
                }
            }
        });
        dialog.show();
    }

    private void changeFontSize(int fontSize) {
        etChapterInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        etChapterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    private int getFontSize() {
        // Defaults to 14 sp when nothing has been stored.
        return PreferencesUtil.getInstance(mActivityFrame).getInt("writeFontSize", 14);
    }

    private void setFontSize(int fontSize) {
        PreferencesUtil.getInstance(mActivityFrame).putInt("writeFontSize", fontSize);
    }

    private void showMoreOpDialog() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        final View view = LayoutInflater.from(mActivityFrame).inflate(R.layout
                .yt_write_novel_view_dialog_edit_chapter_detail_more_op, null);
        // Spans the full screen width and closes on an outside touch.
        int width = MethodsUtil.getScreenWidth();
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        // Undo and redo leave the dialog open so they can be tapped repeatedly; the flag is set
        // before the call so the resulting text change is not recorded as a new history entry.
        TextView tvReDo = (TextView) view.findViewById(R.id.tvReDo);
        tvReDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo = true;
                redo();
            }
        });
        TextView tvUnDo = (TextView) view.findViewById(R.id.tvUnDo);
        tvUnDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo = true;
                undo();
            }
        });
        TextView tvAddTab = (TextView) view.findViewById(R.id.tvAddTab);
        tvAddTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etChapterInfo.getText().toString();
                int position = etChapterInfo.getSelectionStart();
                String before = content.substring(0, position) + "　　";
                etChapterInfo.setText(before + content.substring(position));
                etChapterInfo.setSelection(before.length());
            }
        });
        TextView tvAutoFormat = (TextView) view.findViewById(R.id.tvAutoFormat);
        tvAutoFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoFormat();
            }
        });
        TextView tvPreview = (TextView) view.findViewById(R.id.tvPreview);
        tvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preview();
            }
        });
        TextView tvFind = (TextView) view.findViewById(R.id.tvSearch);
        tvFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showSearchDialog();
            }
        });
        TextView tvBlackHouse = (TextView) view.findViewById(R.id.tvBlackHouse);
        tvBlackHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Any earlier binding is released first. Overlay permission is required; without
                // it the user is sent to the overlay settings, falling back to the app details
                // page if that intent cannot start.
                checkBlackHouseRight();
                if (MethodsUtil.checkAlertWindowsPermission(mActivityFrame)) {
                    showBlackHouseDialog();
                } else {
                    String msg = "\n" + getString(R.string.app_name) + "需要获取悬浮框权限才能使用小黑屋功能。\n\n请在" +
                            "下个界面允许权限。\n";
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "去设置", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    localIntent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(localIntent);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }, "取消", null, false);
                }
            }
        });
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Anchored to the left edge at btnMore's screen height, offset 6dp in landscape and 18dp
        // in portrait.
        p.gravity = Gravity.LEFT | Gravity.TOP;
        int[] location = new int[2];
        btnMore.getLocationOnScreen(location);
        p.x = 0;
        if (isLandScape) {
            p.y = (int) (location[1] + (MethodsUtil.getScreenDensity() * 6));
        } else {
            p.y = (int) (location[1] + (MethodsUtil.getScreenDensity() * 18));
        }
        dialog.show();
    }

    private void checkBlackHouseRight() {
        // Unbinding also leaves black house mode; with no binding, nothing changes.
        if (mSc != null) {
            unbindService(mSc);
            mSc = null;
            blackHouseMode = false;
        }
    }

    private void autoFormat() {
        String text = etChapterInfo.getText().toString();
        text = text.replace("\r\n", "\n");
        text = text.replace("\u3000", " ");
        text = text.replace("\u00A0", " ");
        String[] texts = text.split("\n");
        List<String> normalText = new ArrayList<>();
        for (String string : texts) {
            string = string.trim();
            if (string.length() == 0) {
                continue;
            }
            normalText.add(string);
        }
        boolean hasBigPara = false;
        text = "";
        for (int i = 0; i < normalText.size(); i++) {
            if (i == normalText.size() - 1) {
                text += "　　" + normalText.get(i);
            } else {
                text += "　　" + normalText.get(i) + "\n";
            }
            // Length is counted in chars after trimming; any paragraph over 160 triggers the
            // warning once the text has been replaced.
            if (normalText.get(i).length() > 160) {
                hasBigPara = true;
            }
        }
        // setText runs textChanged, so the whole reformat becomes one undo step.
        etChapterInfo.setText(text);
        if (hasBigPara) {
            String msg = "\n你的部分段落超过160字,请尽量改短一点,以方便阅读!\n";
            DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
        }
        MethodsUtil.showToast("排版完成");
    }

    private void addDot(String value) {
        // Inserts at the selection start of the focused field, keeping any selected text after the
        // insert; with neither field focused nothing happens. The caret is clamped to the
        // resulting length. Example: "ab" with the caret at 1 and value "!" gives "a!b" with the
        // caret at 2.
        if (etChapterInfo.isFocused()) {
            String content = etChapterInfo.getText().toString();
            int start = etChapterInfo.getSelectionStart();
            String before = content.substring(0, start) + value;
            etChapterInfo.setText(before + content.substring(start));
            int length = etChapterInfo.getText().toString().length();
            start = before.length() <= length ? before.length() : length;
            etChapterInfo.setSelection(start);
        } else if (etChapterName.isFocused()) {
            String content = etChapterName.getText().toString();
            int start = etChapterName.getSelectionStart();
            String before = content.substring(0, start) + value;
            etChapterName.setText(before + content.substring(start));
            int length = etChapterName.getText().toString().length();
            start = before.length() <= length ? before.length() : length;
            etChapterName.setSelection(start);
        }
    }

    private void showConfirmPublishDialog() {
        // Final publish dialog: the paid option appears only when canSetCoin is 1, a checkbox
        // reveals hour and half-hour pickers for scheduled publishing, and the three buttons
        // cancel, preview, or publish with the chosen price and time.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        final View view = isLandScape
                ? LayoutInflater.from(ActivityEditChapterDetail.this).inflate(R.layout
                .yt_write_novel_view_dialog_publish_prompt_2, null)
                : LayoutInflater.from(ActivityEditChapterDetail.this).inflate(R.layout
                .yt_write_novel_view_dialog_publish_prompt, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        final TextView tvVip = (TextView) view.findViewById(R.id.tvVip);
        tvVip.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        // Counted once when the dialog opens, over title plus content; both the label and the
        // final price use this value.
        final int wordCount = BusinessUtil.getWordCount(etChapterName.getText().toString() + etChapterInfo.getText()
                .toString());
        final TextView tvTimePublish = (TextView) view.findViewById(R.id.tvTimePublish);
        // The per-thousand price comes from the chapterPrice online config, falling back to 3 when
        // the value is empty or not a number.
        if (canSetCoin == 1) {
            tvVip.setVisibility(View.VISIBLE);
            String chapterPriceString = OnlineConfigManager.getConfigParams(MyApp.mInstance, "chapterPrice");
            int chapterPrice = 3;
            if (chapterPriceString.length() > 0) {
                try {
                    chapterPrice = Integer.valueOf(chapterPriceString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The label shows the price that is sent: whole thousands of words only. With a price
            // of 3, 2500 words show 3 * 2 = 6, and anything under 1000 words shows 0.
            String text = "设为收费章节,每千字" + chapterPrice + "阅币 共" + wordCount + "字 共" +
                    chapterPrice * (wordCount / 1000) + "阅币";
            //按上次是否收费决定默认是否勾选
            tvVip.setSelected(hasPrice == 1);
            tvVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvVip.setSelected(!tvVip.isSelected());
                }
            });
            tvVip.setText(text);
        } else {
            tvVip.setVisibility(View.GONE);
        }
        tvTimePublish.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        tvTimePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is the TextView's selected flag, which also shows or hides
                // the time pickers' container.
                tvTimePublish.setSelected(!tvTimePublish.isSelected());
                if (tvTimePublish.isSelected()) {
                    view.findViewById(R.id.llTime).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.llTime).setVisibility(View.GONE);
                }
            }
        });
        final NumberPicker timePic = (NumberPicker) view.findViewById(R.id.timePic);
        // Hours run 0 to 23; the minute picker has two slots shown as 0 and 30, whose index is
        // multiplied by 30.
        timePic.setMinValue(0);
        timePic.setMaxValue(23);
        final NumberPicker minutePic = (NumberPicker) view.findViewById(R.id.minutePic);
        minutePic.setDisplayedValues(new String[]{"0", "30"});
        minutePic.setMinValue(0);
        minutePic.setMaxValue(1);
        final DatePicker datePic = (DatePicker) view.findViewById(R.id.datePic);
        final TextView tvTimeValue = (TextView) view.findViewById(R.id.tvTimeValue);
        // DatePicker months are zero-based, hence the +1. Example: hour 9 with the second minute
        // slot gives a time part of 09:30:00.
        tvTimeValue.setText(String.format("%d-%02d-%02d %02d:%02d:00", datePic.getYear(), (datePic
                .getMonth
                () + 1), datePic.getDayOfMonth(), timePic.getValue(), minutePic.getValue() * 30));
        timePic.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                String timeValue = String.format("%d-%02d-%02d %02d:%02d:00", datePic.getYear(), (datePic
                        .getMonth() + 1), datePic.getDayOfMonth(), timePic.getValue(), minutePic.getValue() * 30);
                tvTimeValue.setText(timeValue);
            }
        });
        minutePic.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                String timeValue = String.format("%d-%02d-%02d %02d:%02d:00", datePic.getYear(), (datePic
                        .getMonth
                                () + 1), datePic.getDayOfMonth(), timePic.getValue(), minutePic.getValue() * 30);
                tvTimeValue.setText(timeValue);
            }
        });
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        // init moves the date picker to today and installs the listener that refreshes the time
        // label; each picker change rebuilds the same string.
        datePic.init(y, m, d, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                String timeValue = String.format("%d-%02d-%02d %02d:%02d:00", datePic.getYear(), (datePic
                        .getMonth
                                () + 1), datePic.getDayOfMonth(), timePic.getValue(), minutePic.getValue() * 30);
                tvTimeValue.setText(timeValue);
            }
        });
        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
        buttonTwo.setTextColor(BusinessUtil.getSelectedColor());
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview closes this dialog; publishing afterwards starts again from the publish
                // button.
                dialog.dismiss();
                preview();
            }
        });
        Button buttonThree = (Button) view.findViewById(R.id.buttonThree);
        buttonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The price is recomputed on confirm with the same formula as the label; it stays
                // 0, meaning free, unless the paid checkbox is selected.
                int price = 0;
                if (tvVip.isSelected()) {
                    String chapterPriceString = OnlineConfigManager.getConfigParams(MyApp.mInstance, "chapterPrice");
                    int chapterCoin = 3;
                    if (chapterPriceString.length() > 0) {
                        try {
                            chapterCoin = Integer.valueOf(chapterPriceString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    price = chapterCoin * (wordCount / 1000);
                }
                String publishTime = null;
                // Without the schedule checkbox, publishTime stays null and the chapter publishes
                // immediately.
                if (tvTimePublish.isSelected()) {
                    publishTime = String.format("%d-%02d-%02d %02d:%02d:00", datePic.getYear(), (datePic.getMonth
                            () + 1), datePic.getDayOfMonth(), timePic.getValue(), minutePic.getValue() * 30);
                }
                publishChapter(price, publishTime);
            }
        });
        Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showConfirmPublishDialog1() {
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout
                .yt_write_novel_view_dialog_publish_prompt_1, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        final TextView tvVip = (TextView) view.findViewById(R.id.tvVip);
        tvVip.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectorIcon(), 0, 0, 0);
        int wordCount = BusinessUtil.getWordCount(etChapterName.getText().toString() + etChapterInfo.getText()
                .toString());
        if (canSetCoin == 1) {
            tvVip.setVisibility(View.VISIBLE);
            String chapterPriceString = OnlineConfigManager.getConfigParams(MyApp.mInstance, "chapterPrice");
            int chapterPrice = 4;
            if (chapterPriceString.length() > 0) {
                try {
                    chapterPrice = Integer.valueOf(chapterPriceString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String text = "设为收费章节,每千字" + chapterPrice + "阅币 共" + wordCount + "字 共" +
                    (wordCount > 1000 ? (chapterPrice * wordCount) / 1000 : 0) + "阅币";
            //按上次是否收费决定默认是否勾选
            tvVip.setSelected(hasPrice == 1);
            tvVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvVip.setSelected(!tvVip.isSelected());
                }
            });
            tvVip.setText(text);
        } else {
            tvVip.setVisibility(View.GONE);
        }
        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                preview();
            }
        });
        Button buttonThree = (Button) view.findViewById(R.id.buttonThree);
        buttonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                int price = 0;
                if (tvVip.isSelected()) {
                    String chapterPriceString = OnlineConfigManager.getConfigParams(MyApp.mInstance, "chapterPrice");
                    int chapterCoin = 3;
                    if (chapterPriceString.length() > 0) {
                        try {
                            chapterCoin = Integer.valueOf(chapterPriceString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    price = chapterCoin * (wordCount / 1000);
                }
                publishChapter(price, null);
            }
        });
        Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 章节字数低于1000字时,提示是否继续写
     */
    private void showWordLimitDialog() {
        // "Keep writing" only closes the prompt; "as is" forces canSetCoin to 0 so the confirm
        // dialog offers no paid option, then opens it.
        String msg = "\n本章字数少于1000字,可能没法吸引读者,是否继续写?\n";
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "继续写", null, "就这样", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                canSetCoin=0;
                showConfirmPublishDialog();
            }
        }, true);
    }

    private void showPublishFailedDialog(String msgFrom, Exception e) {
        String msg = msgFrom;
        // Timeouts become a fixed network-timeout message, other exceptions show their own
        // message, and without an exception the server text is shown. Callers only reach here with
        // a non-null text or exception message.
        if (e != null) {
            if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                msg = "\n网络超时,请稍后再试或者换个网络再试!\n";
            } else {
                msg = e.getMessage();
            }
        }
        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + msg, "知道了", null, true);
    }

    /**
     * Snapshots of the body text for undo and redo, at most 51 entries, since textChanged drops
     * the oldest once the list exceeds 50 before adding. The same list object is handed to
     * BlackHouseService.
     */
    private List<String> historyArray = new ArrayList<>();

    private void undo() {
        // Stops at the first snapshot and clears the flag itself, since no text change follows to
        // clear it.
        if (unDoIndex < 1) {
            undo = false;
            MethodsUtil.showToast("没有了");
            return;
        }
        unDoIndex = unDoIndex - 1;
        // setText fires textChanged, which consumes the undo flag instead of recording; the caret
        // goes to the end.
        etChapterInfo.setText(historyArray.get(unDoIndex));
        etChapterInfo.setSelection(etChapterInfo.getText().toString().length());
    }

    private void redo() {
        // Stops at the newest snapshot and clears the flag itself.
        if (unDoIndex >= historyArray.size() - 1) {
            redo = false;
            MethodsUtil.showToast("没有了");
            return;
        }
        unDoIndex += 1;
        etChapterInfo.setText(historyArray.get(unDoIndex));
        etChapterInfo.setSelection(etChapterInfo.getText().toString().length());
    }

    private void textChanged(Editable editable) {
        if (!blackHouseMode) {
            if (undo) {
                undo = false;
            } else if (redo) {
                redo = false;
            } else {
                // A fresh edit discards the redo branch first. Example: history [A, B, C] with
                // index 1 after one undo, then typing D leaves [A, B, D] with index 2.
                for (int i = historyArray.size() - 1; i > unDoIndex; i--) {
                    historyArray.remove(i);
                }
                // Removing index 0 shifts every entry down by one; the index is recomputed from
                // the size right after the add.
                if (historyArray.size() > 50) {
                    historyArray.remove(0);
                }
                historyArray.add(etChapterInfo.getText().toString());
                unDoIndex = historyArray.size() - 1;
            }
            // The word-count label and the competition word count refresh on every recorded or
            // replayed change, but not in black house mode.
            int wordCount = BusinessUtil.getWordCount(etChapterInfo.getText().toString() + etChapterName.getText()
                    .toString());
            tvWordCount.setText("本章已写" + wordCount + " 字");
            if (mChapter != null && mNovel != null) {
                CompCodeManager.getInstance().updateWordCount(wordCount, mNovel.getLocalId(), mChapter.getLocalId());
            }
        }
    }

    private void showCommonWordsDialog() {
        // Common phrases are stored per novel under "novelId_" plus its local id as one string
        // split on "#@#"; two fixed items, edit and cancel, are appended after them.
        Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout.yt_write_novel_view_dialog_common_words,
                null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, MethodsUtil.getScreenHeight() * 2 / 3));
        dialog.setCanceledOnTouchOutside(true);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        final List<String> apps = new ArrayList<>();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.dismiss();
                // The last item (cancel) only brings the keyboard back, the second to last opens
                // the phrase editor, and any other item is inserted at the caret.
                if (i == apps.size() - 1) {
                    MethodsUtil.showKeybord(mActivityFrame);
                } else if (i == apps.size() - 2) {
                    Intent intent = new Intent(mActivityFrame, ActivityEditCommonWords.class);
                    intent.putExtra("novel", mNovel);
                    startActivity(intent);
                } else {
                    addDot(apps.get(i));
                    MethodsUtil.showKeybord(mActivityFrame);
                }
            }
        });
        // The adapter shares the apps list, which is filled after this line but before the dialog
        // is shown.
        gridView.setAdapter(new AdapterChapterListCommonWords(apps, mActivityFrame));
        String words = PreferencesUtilCommonWords.getInstance(mActivityFrame).getString("novelId_" + mNovel
                .getLocalId());
        // An empty stored string yields only the two fixed items.
        if (words.length() > 0) {
            String[] array = words.split("#@#");
            for (int i = 0; i < array.length; i++) {
                apps.add(array[i]);
            }
        }
        apps.add("添加/编辑");
        apps.add("取 消");
        dialog.show();
    }

    public void unbindBlackService(ModelNovelChapter mChapter, int unDoIndex) {
        // Takes back the chapter and undo index at the end of a black house session. The fields
        // are set while blackHouseMode is still true, so textChanged records nothing and the word
        // count label is refreshed by hand. Content is only replaced when the returned content is
        // non-empty; the title always is.
        this.unDoIndex = unDoIndex;
        if (mChapter != null) {
            this.mChapter = mChapter;
            etChapterName.setText(this.mChapter.getTitle());
            if (this.mChapter.getContent() != null && this.mChapter.getContent().length() > 0) {
                etChapterInfo.setText(this.mChapter.getContent());
            }
            int wordCount = BusinessUtil.getWordCount(etChapterInfo.getText().toString() + etChapterName.getText()
                    .toString());
            String text = "本章已写" + wordCount + " 字";
            tvWordCount.setText(text);
        }
        etChapterName.requestFocus();
        blackHouseMode = false;
        // A failing unbind is printed and ignored; black house mode has already been left.
        try {
            unbindService(mSc);
            mSc = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        MethodsUtil.showToast("已退出小黑屋");
    }

    private void showBlackHouseDialog() {
        // Asks for a time limit and a word target; the time must be 1 to 200 minutes and the words
        // at least 1, with non-numeric input read as 0 and rejected. A warning dialog then
        // confirms before doEnterBlackHouse runs.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        final View view = isLandScape
                ? LayoutInflater.from(ActivityEditChapterDetail.this).inflate(R.layout
                .yt_view_dialog_enter_black_house_landscape, null)
                : LayoutInflater.from(ActivityEditChapterDetail.this).inflate(R.layout
                .yt_view_dialog_enter_black_house, null);
        int width = MethodsUtil.getScreenWidth() - (int) (40 * MethodsUtil.getScreenDensity());
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setBackgroundColor(BusinessUtil.getTitleBgColor());
        final EditText etTime = (EditText) view.findViewById(R.id.etTime);
        etTime.setBackgroundResource(BusinessUtil.getInputBg());
        final EditText etWord = (EditText) view.findViewById(R.id.etWord);
        etWord.setBackgroundResource(BusinessUtil.getInputBg());
        Button buttonTwo = (Button) view.findViewById(R.id.buttonTwo);
        buttonTwo.setTextColor(BusinessUtil.getSelectedColor());
        Button buttonOne = (Button) view.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodsUtil.hideKeybord(view);
                dialog.dismiss();
            }
        });
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int time = 0;
                try {
                    time = Integer.valueOf(etTime.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: 0 or 201 minutes is rejected, 200 is accepted.
                if (time <= 0 || time > 200) {
                    MethodsUtil.showToast("时间必须大于0同时小于200分钟,请重新输入");
                    return;
                }
                int word = 0;
                try {
                    word = Integer.valueOf(etWord.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (word <= 0) {
                    MethodsUtil.showToast("字数必须大于0,请重新输入");
                    return;
                }
                MethodsUtil.hideKeybord(view);
                String msg = "你确定要进入小黑屋吗?\n\n在没满" + time + "分钟或没完成" + word + "字前将无法退出小黑屋和使用手机其它功能";
                final int wordTemp = word;
                final int timeTemp = time;
                DialogUtil.showTwoButtonDialog(mActivityFrame, "警告", msg, "取消", null, "确定", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                        doEnterBlackHouse(wordTemp, timeTemp);
                    }
                }, true);
            }
        });
        dialog.show();
    }

    private void doEnterBlackHouse(final int word, final int time) {
        // Binding with BIND_AUTO_CREATE starts the service if needed; once connected, the chapter
        // is saved, black house mode starts, and the service receives the novel, chapter, the
        // shared history list, undo index, word and time targets, orientation and type.
        mSc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                autoSaveContent();
                blackHouseMode = true;
                BlackHouseService blackHouseService = ((BlackHouseService.LocalBinder) iBinder).getService();
                blackHouseService.showMainDialog(ActivityEditChapterDetail.this, mNovel, mChapter, historyArray,
                        unDoIndex, word, time, isLandScape, type);
                MethodsUtil.showToast("如无法进入小黑屋,请先退出写作界面后,然后去系统权限管理中勾选'允许显示悬浮窗'的权限");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        Intent intent = new Intent(mActivityFrame, BlackHouseService.class);
        bindService(intent, mSc, BIND_AUTO_CREATE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the bottom button bar, shrinks the title bar to 32dp and shows the
        // top-bar buttons with their dividers; portrait restores the 44dp title and the bottom
        // bar.
        isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandScape) {
            llTopOps.setVisibility(View.GONE);
            llTitle.getLayoutParams().height = (int) (32 * MethodsUtil.getScreenDensity());
            btnShareTop.setVisibility(View.VISIBLE);
            btnSettingTop.setVisibility(View.VISIBLE);
            btnPublishTop.setVisibility(View.VISIBLE);
            btnHelpTop.setVisibility(View.VISIBLE);
            ivShareTopLine.setVisibility(View.VISIBLE);
            ivSettingTopLine.setVisibility(View.VISIBLE);
            ivPublishTopLine.setVisibility(View.VISIBLE);
            ivHelpTopLine.setVisibility(View.VISIBLE);
        } else {
            llTopOps.setVisibility(View.VISIBLE);
            llTitle.getLayoutParams().height = (int) (44 * MethodsUtil.getScreenDensity());
            btnShareTop.setVisibility(View.GONE);
            btnSettingTop.setVisibility(View.GONE);
            btnPublishTop.setVisibility(View.GONE);
            btnHelpTop.setVisibility(View.GONE);
            ivShareTopLine.setVisibility(View.GONE);
            ivSettingTopLine.setVisibility(View.GONE);
            ivPublishTopLine.setVisibility(View.GONE);
            ivHelpTopLine.setVisibility(View.GONE);
        }
    }

    private void showSearchDialog() {
        // Find dialog pinned to the top-left; it prefills the last keyword, otherwise it focuses
        // the field and raises the keyboard.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = LayoutInflater.from(mActivityFrame).inflate(R.layout
                .yt_view_dialog_search_chapter_keyword, null);
        int width = MethodsUtil.getScreenWidth();
        dialog.addContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        final EditText etAddress = (EditText) view.findViewById(R.id.etAddress);
        etAddress.setBackgroundResource(BusinessUtil.getInputBg());
        if (lastSearchKeyWord != null && lastSearchKeyWord.length() > 0) {
            etAddress.setText(lastSearchKeyWord);
            etAddress.setSelection(etAddress.getText().toString().length());
        } else {
            etAddress.requestFocus();
            MethodsUtil.showKeybord(dialog.getContext());
        }
        Button btnNext = (Button) view.findViewById(R.id.btnNext);
        BusinessUtil.setButtonBackground(btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = etAddress.getText().toString();
                if (keyword.trim().length() == 0) {
                    MethodsUtil.showToast("搜索关键字不能为空");
                    return;
                }
                lastSearchKeyWord = keyword;
                // Next: with a range selected, usually the previous hit, the search runs on the
                // text after it and the offset is added back; with no range it starts from the
                // beginning of the text, not from the caret. Example: "abcabc" with 0..3 selected
                // searches "abc" from offset 3 and selects 3..6.
                String content = etChapterInfo.getText().toString();
                int startIndex = etChapterInfo.getSelectionStart();
                int endIndex = etChapterInfo.getSelectionEnd();
                int addIndex = 0;
                if (startIndex < endIndex) {
                    // A range that reaches the end leaves nothing to search after it.
                    if (endIndex >= content.length()) {
                        MethodsUtil.showToast("没有了");
                        return;
                    }
                    addIndex = endIndex;
                    content = content.substring(endIndex);
                }
                int index = content.indexOf(keyword);
                if (index >= 0) {
                    etChapterInfo.clearFocus();
                    etChapterInfo.requestFocus();
                    // Resets the offset in the no-selection case so the match index is used as is.
                    if (startIndex >= endIndex) {
                        addIndex = 0;
                    }
                    etChapterInfo.setSelection(addIndex + index, addIndex + index + keyword.length());
                } else {
                    MethodsUtil.showToast("没有了");
                }
            }
        });
        Button btnPre = (Button) view.findViewById(R.id.btnPre);
        BusinessUtil.setButtonBackground(btnPre);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = etAddress.getText().toString();
                if (keyword.trim().length() == 0) {
                    MethodsUtil.showToast("搜索关键字不能为空");
                    return;
                }
                lastSearchKeyWord = keyword;
                // Previous: with a range selected, only the text before its start is searched with
                // lastIndexOf; otherwise the last occurrence in the whole text is taken. Example:
                // "abcabc" with 3..6 selected searches "abc" and selects 0..3.
                String content = etChapterInfo.getText().toString();
                int startIndex = etChapterInfo.getSelectionStart();
                int endIndex = etChapterInfo.getSelectionEnd();
                if (startIndex < endIndex) {
                    content = content.substring(0, startIndex);
                }
                int index = content.lastIndexOf(keyword);
                if (index >= 0) {
                    etChapterInfo.clearFocus();
                    etChapterInfo.requestFocus();
                    etChapterInfo.setSelection(index, index + keyword.length());
                } else {
                    MethodsUtil.showToast("没有了");
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.gravity = Gravity.LEFT | Gravity.TOP;
        int[] location = new int[2];
        btnMore.getLocationOnScreen(location);
        p.x = 0;
        p.y = 0;
        dialog.show();
    }

    @Override
    public void onMsgAdded() {
    }

    @Override
    public void onServerAck(MIMCServerAck message) {

    }

    @Override
    public void onUserChanged() {

    }

    @Override
    public void onKicked() {
        // Room events are shown through runOnUiThread so the dialog is built on the main thread,
        // whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你已被房主踢出了此房间", "知道了", null, false);
            }
        });
    }

    @Override
    public void onRoomDismissed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "此房间已被解散。", "知道了", null, false);
            }
        });
    }

    @Override
    public void onNotInRoom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "你已经不在此房间了。", "知道了", null, false);
            }
        });
    }

    @Override
    public void onRoomSateChanged(final int roomSate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // State 2 gets the message that the competition time is up and the room has been
                // dismissed.
                if(roomSate==2){
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "此房间已到设定比拼时间，房间已解散，请到拼字大厅查看拼字结果。", "知道了", null, false);
                }
                if(mChapter != null&&mNovel!=null){
                    //在房间里面禁止长按
                    if (CompCodeManager.getInstance().checkIsCompeting(mNovel.getLocalId(), mChapter.getLocalId())) {
                        etChapterInfo.setLongClickable(false);
                    } else {
                        etChapterInfo.setLongClickable(true);
                    }
                }
            }
        });
    }
}
