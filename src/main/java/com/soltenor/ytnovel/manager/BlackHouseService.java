/*
 * Runs a full-screen overlay writing session for one chapter, with a title field, a content field,
 * a symbol bar and target-based exit rules. An activity binds, gets this instance through
 * LocalBinder and calls showMainDialog, which builds the views that every timer and helper reads
 * afterwards. From onCreate, one Handler drives four self-rescheduling Runnables: a 10-second
 * database save, a temp-file save, a minute counter for the exit rule and remaining time, and a
 * 2-second check that brings the app's task back to the front. Content edits feed an undo/redo
 * snapshot list, and leaving hands the chapter and undo position back to the activity through
 * unbindBlackService.
 */
package com.soltenor.ytnovel.manager;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityEditChapterDetail;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.model.ModelNovel;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlackHouseService extends Service {

    /**
     * Interval in seconds between database autosaves, read both for the first post in onCreate and
     * for each reschedule.
     */
    private static int AUTO_SAVE_SECOND = 10;

    /**
     * Set in onDestroy so any timer tick that still runs returns without doing work or posting
     * itself again.
     */
    private boolean isDestroy;
    private Handler mHandler;
    private Runnable minuteRunnable, saveRunnable, saveTempRunnable, foregroundRunnable;
    private Dialog mDialog;
    private TextView tvWordCount;

    private TextView tvDot0, tvDot1, tvDot2, tvDot3, tvDot4, tvDot5, tvDot6,
            tvDot7, tvDot8, tvDot9, tvDot10, tvDot11, tvDot12;

    private ImageView ivLine1, ivLine2;
    private EditText etName, etContent;
    private View llDot, llDotParent;
    private TextView tvLeftMinute, tvExitPrompt, tvTime;

    /**
     * Snapshots of the content field, oldest first; showMainDialog stores the caller's list
     * reference, so changes here change that same list object.
     */
    private List<String> historyArray = new ArrayList<String>();
    /**
     * Index in historyArray of the snapshot the content field currently shows; undo and redo move
     * it, and a fresh edit resets it to the last entry.
     */
    private int unDoIndex;
    /**
     * Raised just before undo() or redo() replaces the text, so textChanged knows that change is
     * not a new edit; textChanged clears the flag as it passes through.
     */
    private boolean undo, redo;
    /**
     * mTargetWord and mTargetTime form the exit rule; mMinute counts whole minutes since onCreate
     * and is advanced only by minuteRunnable.
     */
    private int mTargetWord, mTargetTime, mMinute;
    /**
     * Chapter type given to a chapter created here when none was passed in.
     */
    private int type;
    private ActivityEditChapterDetail mActivity;
    private ModelNovel mNovel;
    private ModelNovelChapter mChapter;
    private boolean isLandscape;
    /**
     * Pixel threshold, a quarter of the screen height, that a root layout change must exceed to
     * count as the soft keyboard opening or closing.
     */
    private int keyHeight;

    /**
     * Each bind returns a binder whose only job is handing back this service instance, so the
     * caller can call showMainDialog on it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public BlackHouseService getService() {
            return BlackHouseService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isDestroy = false;

        // The Runnables must exist before they are posted below.
        initRunnable();

        mHandler = new Handler();

        // All four timers start at service creation, not when the dialog is shown; the save and
        // minute ticks read view fields assigned in showMainDialog, so it has to run before the
        // first save tick at 10 seconds.
        mHandler.postDelayed(saveRunnable, AUTO_SAVE_SECOND * 1000);
        mHandler.postDelayed(saveTempRunnable, BusinessUtil.getSaveTempChapterMinute() * 60 * 1000);
        mHandler.postDelayed(foregroundRunnable, 2 * 1000);
        mHandler.postDelayed(minuteRunnable, 1 * 60 * 1000);

        // For example, a screen 1920 px high gives a threshold of 480 px.
        keyHeight = MethodsUtil.getScreenHeight() / 4;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting by intent adds nothing beyond the default; the work begins in onCreate and
        // showMainDialog.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        isDestroy = true;

        // Pending ticks are removed before the dialog goes away; the isDestroy flag set above
        // covers a tick that runs anyway.
        mHandler.removeCallbacks(foregroundRunnable);
        mHandler.removeCallbacks(saveRunnable);
        mHandler.removeCallbacks(saveTempRunnable);
        mHandler.removeCallbacks(minuteRunnable);

        // mDialog stays null if showMainDialog never ran, hence the null check before dismissing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        super.onDestroy();
    }

    public void showMainDialog(
            ActivityEditChapterDetail activity, ModelNovel novel,
            ModelNovelChapter chapter, List<String> historyArray, int undoIndex,
            int targetWord, int targetTime, boolean isLandscape, int type) {

        // Every argument is kept in a field because the timers, listeners and exit path read them
        // later; the activity also serves as the dialog's context.
        this.type = type;
        this.mActivity = activity;
        this.mNovel = novel;
        this.mChapter = chapter;
        this.historyArray = historyArray;
        this.unDoIndex = undoIndex;
        this.mTargetTime = targetTime;
        this.mTargetWord = targetWord;
        this.isLandscape = isLandscape;
        mDialog = new Dialog(activity, R.style.dialog_3);

        View resource = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.yt_activity_black_house, null);

        resource.findViewById(R.id.llTitle);

        tvWordCount = (TextView) resource.findViewById(R.id.tvWordCount);
        llDot = (View) resource.findViewById(R.id.llDot);
        llDotParent = (View) resource.findViewById(R.id.llDotParent);
        tvDot0 = (TextView) resource.findViewById(R.id.tvDot0);

        tvDot1 = (TextView) resource.findViewById(R.id.tvDot1);
        tvDot2 = (TextView) resource.findViewById(R.id.tvDot2);
        tvDot3 = (TextView) resource.findViewById(R.id.tvDot3);
        tvDot4 = (TextView) resource.findViewById(R.id.tvDot4);
        tvDot5 = (TextView) resource.findViewById(R.id.tvDot5);
        tvDot6 = (TextView) resource.findViewById(R.id.tvDot6);
        tvDot7 = (TextView) resource.findViewById(R.id.tvDot7);
        tvDot8 = (TextView) resource.findViewById(R.id.tvDot8);
        tvDot9 = (TextView) resource.findViewById(R.id.tvDot9);
        tvDot10 = (TextView) resource.findViewById(R.id.tvDot10);
        tvDot11 = (TextView) resource.findViewById(R.id.tvDot11);
        tvDot12 = (TextView) resource.findViewById(R.id.tvDot12);

        // The outer dot slots and both separator lines are hidden; slots 9 and 10 become
        // caret-move keys below, and slots 1 to 8 and 11 insert their own label text.
        tvDot0.setVisibility(View.GONE);
        tvDot12.setVisibility(View.GONE);

        ivLine1 = (ImageView) resource.findViewById(R.id.ivLine1);
        ivLine2 = (ImageView) resource.findViewById(R.id.ivLine2);
        ivLine1.setVisibility(View.GONE);
        ivLine2.setVisibility(View.GONE);

        tvDot9.setText("<-");
        tvDot10.setText("->");

        etName = (EditText) resource.findViewById(R.id.etName);
        etContent = (EditText) resource.findViewById(R.id.etContent);

        // Each insert key passes its current label to addDot, so changing a label in the layout
        // changes what gets inserted with no code change.
        tvDot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        tvDot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        tvDot3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        tvDot4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        tvDot5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        tvDot6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        tvDot7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        tvDot8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        tvDot11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDot(((TextView) view).getText().toString());
            }
        });

        // Moves the caret one character left in whichever field has focus, stopping at 0;
        // setSelection with a single index collapses any selection.
        tvDot9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etContent.isFocused()) {
                    int selection = etContent.getSelectionStart();
                    if(selection > 0){
                        etContent.setSelection(selection - 1);
                    }
                } else if (etName.isFocused()) {
                    int selection = etName.getSelectionStart();
                    if(selection > 0){
                        etName.setSelection(selection - 1);
                    }
                }
            }
        });

        // Moves the caret one character right, stopping at the end of the text; at position 5 of a
        // 5-character text nothing happens.
        tvDot10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etContent.isFocused()) {
                    int selection = etContent.getSelectionStart();
                    if(selection < etContent.getText().toString().length()){
                        etContent.setSelection(selection + 1);
                    }
                } else if (etName.isFocused()) {
                    int selection = etName.getSelectionStart();
                    if(selection < etName.getText().toString().length()){
                        etName.setSelection(selection + 1);
                    }
                }
            }
        });

        View llRoot = resource.findViewById(R.id.llRoot);
        // A shared background drawable takes precedence over the plain color; setBackground needs
        // API 16, so older devices use the deprecated setter.
        if(GlobalManager.getInstance().getBgDrawable() == null){
            llRoot.setBackgroundColor(BusinessUtil.getBgColor());
        }else{
            if(BusinessUtil.getSdkInt() >= 16){
                llRoot.setBackground(GlobalManager.getInstance().getBgDrawable());
            }else{
                llRoot.setBackgroundDrawable(GlobalManager.getInstance().getBgDrawable());
            }
        }

        tvLeftMinute = (TextView) resource.findViewById(R.id.tvLeftMinute);
        tvExitPrompt = (TextView) resource.findViewById(R.id.tvExitPrompt);
        tvTime = (TextView) resource.findViewById(R.id.tvTime);

        // The prompt shows both thresholds; meeting either one is enough to leave, as the btnExit
        // check shows.
        tvExitPrompt.setText("退出条件:" + mTargetWord + "字或" + mTargetTime + "分钟");
        tvTime.setText(MethodsUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm"));

        // Remaining minutes; mMinute counts from onCreate, so a 30-minute target shown within the
        // first minute reads 30.
        tvLeftMinute.setText("" + (mTargetTime - mMinute));

        // One stored font size in sp, default 14, applies to both fields.
        int size = PreferencesUtil.getInstance(MyApp.mInstance).getInt("writeFontSize", 14);
        etName.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        etContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        // A null chapter, or a null title or content, leaves that field empty; a chapter record is
        // then created on the first save.
        if (mChapter != null) {
            if (mChapter.getTitle() != null) {
                etName.setText(mChapter.getTitle());
            }
            if (mChapter.getContent() != null) {
                etContent.setText(mChapter.getContent());
            }
        }

        // Counts title plus content. textChanged repeats this after each content edit, but title
        // edits don't refresh the counter because only etContent carries the watcher.
        int wordCount = BusinessUtil.getWordCount(etName.getText().toString() + etContent.getText().toString());
        tvWordCount.setText("本章已写" + wordCount + " 字");

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int i2, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every content change goes through textChanged, including the setText calls made
                // elsewhere in this class.
                textChanged(editable);
            }
        });

        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the key-down event is handled; returning true on IME_NULL suppresses the
                // default newline, and every other action falls through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (actionId) {
                        case EditorInfo.IME_NULL:
                            // Enter starts a new indented paragraph
                            String content = etContent.getText().toString();
                            int cursor = etContent.getSelectionStart();
                            String before = content.substring(0, cursor);
                            before += "\n　　";
                            String after = before + content.substring(cursor);

                            etContent.setText(after);
                            etContent.setSelection(before.length());
                            return true;
                    }
                }
                return false;
            }
        });

        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs on both gaining and losing focus. An empty content field is seeded with two
                // full-width spaces and the caret is put at 2, so the first paragraph starts
                // indented.
                String content = etContent.getText().toString();
                if(content.length() == 0){
                    etContent.setText("　　");
                    etContent.setSelection(2);
                }
            }
        });

        // Show the symbol bar while the soft keyboard is up, hide it otherwise
        resource.findViewById(R.id.llRoot).addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                      int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        // In landscape the symbol bar stays collapsed whatever the keyboard does.
                        if(isLandscape){
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                            lp.height = 0;
                            llDot.setLayoutParams(lp);
                            return;
                        }

                        try{
                            // Compares the old and new bottom edges of the root. Shrinking by more
                            // than keyHeight means the keyboard opened, so the bar gets 37 dp;
                            // growing by more means it closed, so the bar collapses. With
                            // keyHeight 480, a bottom moving from 1920 to 1100 (820 px) opens the
                            // bar. Zero bottoms are ignored.
                            if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight){
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                                lp.height = (int)(37 * MethodsUtil.getScreenDensity());
                                llDot.setLayoutParams(lp);
                            }else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight){
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                                lp.height = 0;
                                llDot.setLayoutParams(lp);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
        );

        final Button btnMore = (Button) resource.findViewById(R.id.btnMore);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreOpDialog(btnMore);
            }
        });

        Button btnRight = (Button) resource.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString();
                String content = etContent.getText().toString();

                // Manual save refuses when both fields are blank after trimming and tells the
                // user; otherwise it writes the same fields that autoSaveContent writes.
                if(name.trim().length() == 0 && content.trim().length() == 0){
                    showSelfToast("章节标题和章节内容不能同时为空");
                    return;
                }

                // A new chapter gets the current time in milliseconds as its sequence; after that
                // mChapter is reused, so later saves update the same record.
                if(mChapter == null){
                    mChapter = new ModelNovelChapter();
                    mChapter.setSequence(System.currentTimeMillis());
                    mChapter.setType(type);
                }
                mChapter.setContent(content);
                mChapter.setTitle(name);
                mChapter.setBookId(mNovel.getLocalId());
                mChapter.setWordCount(BusinessUtil.getWordCount(content + name));
                LocalNovelChapterDao.getInstance().updateChapter(mChapter);
                showSelfToast("保存成功!");
            }
        });

        Button btnExit = (Button) resource.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int wordCount = BusinessUtil.getWordCount(etContent.getText().toString() + etName.getText().toString());

                // Leaving is blocked only while both targets are unmet. With targets of 3000 words
                // and 30 minutes, 3100 words at minute 12 already allows exit.
                if (mMinute < mTargetTime && wordCount < mTargetWord) {
                    showSelfToast("还没有达到退出条件哦,继续加油吧,你行的!");
                    return;
                }
                // The keyboard is hidden while mDialog still holds focus, because hideKeybord
                // finds the focused view through it. The content is then saved before mChapter and
                // unDoIndex are handed back to the activity.
                hideKeybord();
                mDialog.dismiss();
                autoSaveContent();
                mActivity.unbindBlackService(mChapter, unDoIndex);
            }
        });

        // The content view fills the whole window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.addContentView(resource, params);

        // Overlay window types let the dialog show above other apps; API 26 and later require
        // TYPE_APPLICATION_OVERLAY, and earlier versions use TYPE_SYSTEM_ERROR.
        if(BusinessUtil.getSdkInt() >= 26){
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }

        // Neither back nor an outside touch closes it, which leaves btnExit as the way out.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        try {
            mDialog.show();
        } catch (Exception e) {
            // A denied overlay permission also produces a prompt to enable it. Since the dialog
            // stays hidden, the task is no longer pulled to the front and the caller gets control back.
            e.printStackTrace();
            // Only a message containing "permission denied" triggers the overlay-permission toast;
            // other failures show nothing extra.
            if(e.getMessage() != null && e.getMessage().contains("permission denied")){
                MethodsUtil.showToast("请检查是否开启APP悬浮窗权限");
            }
            mHandler.removeCallbacks(foregroundRunnable);
            mActivity.unbindBlackService(mChapter, unDoIndex);
        }
    }

    /**
     * Writes both fields to the chapter record through LocalNovelChapterDao. With no chapter yet
     * and both fields empty it returns, so an untouched session creates no record. It doesn't
     * trim, so whitespace-only text such as the seeded indent does create one.
     */
    private void autoSaveContent(){
        String name = etName.getText().toString();
        String content = etContent.getText().toString();
        if(mChapter == null){
            if(name.length() == 0 && content.length() == 0){
                return;
            }

            mChapter = new ModelNovelChapter();
            mChapter.setSequence(System.currentTimeMillis());
            mChapter.setType(type);
        }
        mChapter.setContent(content);
        mChapter.setTitle(name);
        // Book id and word count are refreshed on every save, with the count taken over content
        // plus title.
        mChapter.setBookId(mNovel.getLocalId());
        mChapter.setWordCount(BusinessUtil.getWordCount(content + name));
        LocalNovelChapterDao.getInstance().updateChapter(mChapter);
    }

    /**
     * Writes title and content as one string, joined by a single space, through
     * BusinessUtil.saveToTempFiles; skipped when both are empty.
     */
    private void saveToTempFiles(){
        String name = etName.getText().toString();
        String content = etContent.getText().toString();
        if(name.length() == 0 && content.length() == 0){
            return;
        }
        String str = name + " " + content;
        BusinessUtil.saveToTempFiles(str);
    }

    /**
     * Records a snapshot for a real edit, and refreshes the word counter on every change.
     */
    private void textChanged(Editable editable) {
        // A change caused by undo() or redo() consumes its flag and is not recorded, so stepping
        // through history adds no entries.
        if (undo) {
            undo = false;
        } else if (redo) {
            redo = false;
        } else {
            // A new edit after undoing drops the entries past the current one. With [a, b, c] at
            // index 1, c is removed and the new text d is appended, giving [a, b, d] at index 2.
            for (int i = historyArray.size() - 1; i > unDoIndex; i--) {
                historyArray.remove(i);
            }

            // Once more than 50 snapshots are held, the oldest is dropped before appending;
            // unDoIndex is reset right after, so the shifted indices need no adjustment.
            if (historyArray.size() > 50) {
                historyArray.remove(0);
            }
            historyArray.add(etContent.getText().toString());
            unDoIndex = historyArray.size() - 1;
        }
        int wordCount = BusinessUtil.getWordCount(etContent.getText().toString() + etName.getText().toString());
        tvWordCount.setText("本章已写" + wordCount + " 字");
    }

    /**
     * Opens a small overlay menu with undo, redo, indent insertion and auto-format, placed below
     * the button that opened it.
     */
    private void showMoreOpDialog(Button view) {
        hideKeybord();
        final Dialog dialog = new Dialog(MyApp.mInstance, R.style.dialog_1);
        View resource = LayoutInflater.from(MyApp.mInstance).inflate(
                R.layout.yt_write_novel_view_dialog_edit_chapter_detail_more_op_1, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(resource, params);
        dialog.setCanceledOnTouchOutside(true);

        // Four equal widths from the screen width less 3 px, for example (1080 - 3) / 4 = 269 px.
        final int finalWidth = (MethodsUtil.getScreenWidth() - 3) / 4;

        final TextView tvUnDo = (TextView) resource.findViewById(R.id.tvUnDo);
        tvUnDo.getLayoutParams().width = finalWidth;

        final TextView tvReDo = (TextView) resource.findViewById(R.id.tvReDo);
        tvReDo.getLayoutParams().width = finalWidth;

        TextView tvAddTab = (TextView) resource.findViewById(R.id.tvAddTab);
        tvAddTab.getLayoutParams().width = finalWidth;
        TextView tvAutoFormat = (TextView) resource.findViewById(R.id.tvAutoFormat);
        tvAutoFormat.getLayoutParams().width = finalWidth;

        // Undo and redo leave the menu open so they can be tapped repeatedly; each sets its flag
        // before the call so that textChanged skips recording.
        tvReDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo = true;
                redo();
            }
        });

        tvUnDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo = true;
                undo();
            }
        });

        // Inserts two full-width spaces at the caret and places the caret after them; like the
        // Enter handler, this is recorded as a new snapshot.
        tvAddTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String content = etContent.getText().toString();
                int cursor = etContent.getSelectionStart();
                String before = content.substring(0, cursor);
                before += "　　";
                String after = before + content.substring(cursor);

                etContent.setText(after);
                etContent.setSelection(before.length());
            }
        });

        tvAutoFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                autoFormat();
            }
        });

        Window dialogWindow = dialog.getWindow();
        if(BusinessUtil.getSdkInt() >= 26){
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }

        // The menu window is pinned to the left edge, 18 dp below the top of the button on screen;
        // a button at y 200 with density 3 gives y 254.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        lp.x = 0;
        lp.y = (int) (location[1] + 18 * MethodsUtil.getScreenDensity());
        dialog.show();
    }

    /**
     * Shows the message in its own overlay dialog after hiding the keyboard; the dialog closes on
     * an outside touch.
     */
    private void showSelfToast(String tips) {

        hideKeybord();

        final Dialog dialog = new Dialog(MyApp.mInstance, R.style.dialog_1);

        View resource = LayoutInflater.from(MyApp.mInstance).inflate(
                R.layout.yt_view_dialog_toast, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.addContentView(resource, params);
        dialog.setCanceledOnTouchOutside(true);

        TextView tvContent = (TextView) resource.findViewById(R.id.tvContent);
        tvContent.setText(tips);

        Window dialogWindow = dialog.getWindow();
        if(BusinessUtil.getSdkInt() >= 26){
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }else{
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }

        dialog.show();
    }

    /**
     * Any failure, such as no focused view in mDialog, is printed and otherwise ignored.
     */
    private void hideKeybord() {
        try {
            View view = mDialog.getCurrentFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks at up to 100 running tasks. When the top one isn't this package's, it moves the first
     * task whose top activity belongs to this package to the front. foregroundRunnable calls this
     * every 2 seconds while the service lives.
     */
    private void moveToFront(){
        ActivityManager am  = (ActivityManager) MyApp.mInstance.getSystemService(Context.ACTIVITY_SERVICE);//获取activity管理器
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(100);//获取所有启动的activity
        // 最前端的不是本程序时, 找到本程序的任务并将其带到最前端
        if (appTask.size() <= 0
                || !appTask.get(0).topActivity.getPackageName().equals(MyApp.mInstance.getPackageName()))
        {
            for(ActivityManager.RunningTaskInfo appInfo : appTask)
            {
                if (appInfo.topActivity.getPackageName().equals(MyApp.mInstance.getPackageName()))
                {
                    am.moveTaskToFront(appInfo.id, 0);
                    break;
                }
            }
        }
    }

    /**
     * Inserts the text at the selection start of whichever field has focus, then puts the caret
     * after it: "abc" with the caret at 1 and "x" gives "axbc" with the caret at 2. A selected
     * range is kept, not replaced, and nothing happens when neither field has focus.
     */
    private void addDot(String content) {
        if (etContent.isFocused()) {
            String before = etContent.getText().toString();
            int cursor = etContent.getSelectionStart();
            String afterTmp = before.substring(0, cursor) + content;
            String after = afterTmp + before.substring(cursor);
            etContent.setText(after);
            etContent.setSelection(afterTmp.length());
        } else if (etName.isFocused()) {
            String before = etName.getText().toString();
            int cursor = etName.getSelectionStart();
            String afterTmp = before.substring(0, cursor) + content;
            String after = afterTmp + before.substring(cursor);
            etName.setText(after);
            etName.setSelection(afterTmp.length());
        }
    }

    private void autoFormat(){
        String string = etContent.getText().toString();
        string = string.replace("\r\n", "\n");
        string = string.replace("　", " ");
        string = string.replace("\u00a0", " ");
        String[] strs2 = string.split("\n");
        List<String> strs = new ArrayList<>();
        for (String str : strs2) {
            str = str.trim();
            if (str.length() != 0) {
                strs.add(str);
            }
        }
        string = "";
        for (int i = 0; i < strs.size(); i++) {
            if (i == strs.size() - 1) {
                string += "　　" + strs.get(i);
            } else {
                string += "　　" + strs.get(i) + "\n";
            }
        }

        // This setText passes through textChanged, so the formatted text becomes an undoable
        // snapshot.
        etContent.setText(string);
        showSelfToast("排版完成");
    }

    /**
     * Steps back one snapshot and puts the caret at the end. Below index 1 nothing earlier exists,
     * so the flag is cleared here, because no text change will clear it.
     */
    private void undo() {
        if (unDoIndex < 1) {
            undo = false;
            showSelfToast("没有了");
            return;
        }
        unDoIndex--;
        String str = historyArray.get(unDoIndex);
        etContent.setText(str);
        etContent.setSelection(etContent.getText().toString().length());
    }

    /**
     * Steps forward one snapshot. At the last entry the flag is cleared here for the same reason
     * as in undo.
     */
    private void redo() {
        if (unDoIndex >= historyArray.size() - 1) {
            redo = false;
            showSelfToast("没有了");
            return;
        }
        unDoIndex++;
        String str = historyArray.get(unDoIndex);
        etContent.setText(str);
        etContent.setSelection(etContent.getText().toString().length());
    }

    /**
     * Each Runnable checks isDestroy first and then posts itself again, so each keeps running at
     * its own interval until onDestroy.
     */
    private void initRunnable() {
        minuteRunnable = new Runnable() {
            @Override
            public void run() {

                if(isDestroy){
                    return;
                }

                // mMinute keeps growing past the target, while the displayed remaining time is
                // clamped at 0; a 30-minute target at minute 32 shows 0.
                mMinute++;

                // The clock label is refreshed once per minute along with the counter.
                tvTime.setText(MethodsUtil.formatTime(Calendar.getInstance().getTime(), "HH:mm"));

                int left = (mTargetTime - mMinute);
                if(left < 0){
                    left = 0;
                }

                tvLeftMinute.setText("" + left);
                mHandler.postDelayed(this, 1 * 60 * 1000);
            }
        };

        saveRunnable = new Runnable() {
            @Override
            public void run() {

                if(isDestroy){
                    return;
                }

                autoSaveContent();
                mHandler.postDelayed(this, AUTO_SAVE_SECOND * 1000);
            }
        };

        saveTempRunnable = new Runnable() {
            @Override
            public void run() {

                if(isDestroy){
                    return;
                }

                saveToTempFiles();
                // The interval is read again on each tick, so a changed setting takes effect from
                // the next scheduling.
                mHandler.postDelayed(this, BusinessUtil.getSaveTempChapterMinute() * 60 * 1000);
            }
        };

        foregroundRunnable = new Runnable() {
            @Override
            public void run() {

                if(isDestroy){
                    return;
                }

                moveToFront();

                mHandler.postDelayed(this, 2 * 1000);
            }
        };
    }
}
