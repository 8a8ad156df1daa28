/*
 * Edits one diary entry: a title field, a body field with a live word count, and a row of insert
 * keys that shows only while the soft keyboard is up. The entry arrives in the DIARY extra, or is
 * null for a new entry. initValues loads it and setValuesForViews fills the fields from it. The
 * save button, the "yes" branch of exit() and autoSave() all write mDiary back through
 * DiaryDao.updateDiary the same way, creating it on first save. A layout listener on llRoot
 * detects the keyboard by height change, toggling the key row and a cropped background through
 * setBgImage, which divides by llRootHeight captured in initOver.
 */
package com.soltenor.ytnovel.diary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.Calendar;

/**
 * 日记详情界面
 *
 */
public class ActivityDiaryDetail extends ActivityFrame {

    private EditText etNovelInfo;
    private EditText etNovelName;
    private TextView tvWordCount;

    /**
     * Row of insert keys. Its height is set to 0 when the keyboard closes and to 37dp when it
     * opens, by the llRoot layout listener.
     */
    private View llDot;
    private TextView tvDot1;
    private TextView tvDot3;
    private TextView tvDot7;
    private TextView tvDot9;
    private TextView tvDot0;
    private TextView tvDot2;
    private TextView tvDot4;
    private TextView tvDot5;
    private TextView tvDot6;
    private TextView tvDot8;
    private TextView tvDot11;
    private TextView tvDot12;
    private TextView tvDot10;
    private ImageView ivLine1;
    /**
     * Cropped copy of the global background, built on the first keyboard opening and reused as is
     * on every later opening, whatever the new bottom is.
     */
    private BitmapDrawable mRootBgDrawable;
    /**
     * Height of llRoot measured after the first layout in initOver; while it is still 0,
     * setBgImage uses the screen height instead.
     */
    private int llRootHeight;

    /**
     * Extra key used both for the diary passed in and for the diary returned with RESULT_OK from
     * exit().
     */
    public static final String DIARY = "diary";
    private ModelDiary mDiary;
    /**
     * Minimum change in llRoot's bottom, a quarter of the screen height, that the layout listener
     * treats as the keyboard opening or closing.
     */
    private int keyHeight;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_diary_detail);
    }

    @Override
    protected void initValues() {
        // A null extra means a new entry; mDiary then stays null until the first save creates it.
        mDiary = (ModelDiary) getIntent().getSerializableExtra(DIARY);
        if (mDiary != null) {
            // The body text is taken from the stored copy looked up by local id, replacing
            // whatever info the extra carried; the title and other fields stay as they came in the
            // extra.
            ModelDiary diary = DiaryDao.getInstance().loadDiary(mDiary.getLocalId());
            mDiary.setInfo(diary.getInfo());
        }
        // On a 1920px-tall screen this is 480, so only a bottom shift of more than 480px counts as
        // the keyboard.
        keyHeight = MethodsUtil.getScreenHeight() / 4;
    }

    @Override
    protected void initViews() {
        etNovelName = (EditText) findViewById(R.id.etNovelName);
        etNovelInfo = (EditText) findViewById(R.id.etNovelInfo);
        tvWordCount = (TextView) findViewById(R.id.tvWordCount);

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

    @Override
    protected void setValuesForViews() {// 设置要显示的内容
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("保 存");

        // Fields are filled only for an existing entry; a new entry gets a dated default title
        // further down.
        if (mDiary != null) {
            etNovelName.setText(mDiary.getTitle());
            // The cursor is moved to the end only when a title exists, so the user continues
            // typing after it.
            if (mDiary.getTitle() != null && mDiary.getTitle().length() > 0) {
                etNovelName.setSelection(etNovelName.getText().toString().length());// 光标到最后
            }
            // The body is set only when the stored text is non-empty; an empty body stays empty
            // until the focus listener indents it.
            if (mDiary.getInfo() != null && mDiary.getInfo().length() > 0) {
                etNovelInfo.setText(mDiary.getInfo());
                etNovelInfo.setSelection(etNovelInfo.getText().toString().length());// 光标到最后
            }
            // Counted from the stored info. After this, afterTextChanged recounts on every edit.
            tvWordCount.setText(BusinessUtil.getWordCount(mDiary.getInfo()) + " 字");
        }

        // Keys 9 and 10 become left and right arrows. Their handlers below move the caret instead
        // of inserting their label.
        tvDot9.setText("<-");
        tvDot10.setText("->");
        // tvDot0, the first divider line and tvDot12 are hidden, so only the remaining keys appear
        // in the row.
        tvDot0.setVisibility(View.GONE);
        ivLine1.setVisibility(View.GONE);
        tvDot12.setVisibility(View.GONE);// 暂不显示

        // A new entry gets a default title of today's date plus the weekday. DAY_OF_WEEK runs 1
        // (Sunday) to 7, so mWay - 1 indexes weekString; for example, Wednesday is 4, which gives
        // "三".
        if (mDiary == null) {
            Calendar calendar = Calendar.getInstance();
            int mWay = calendar.get(Calendar.DAY_OF_WEEK);
            String[] weekString = new String[]{"日", "一", "二", "三", "四", "五", "六"};
            String s = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy年MM月dd日")
                    + " 星期" + weekString[mWay - 1];
            etNovelName.setText(s);
        }
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank or whitespace-only title stops the save with a toast. An empty body is
                // still saved here, unlike exit() and autoSave().
                String title = etNovelName.getText().toString();
                if (title.trim().length() == 0) {
                    MethodsUtil.showCenterToast("标题不能为空");
                    return;
                }
                String info = etNovelInfo.getText().toString();
                // The first save of a new entry creates the model and stamps its creation time.
                // Later saves reuse the same object and only refresh the update time.
                if (mDiary == null) {
                    mDiary = new ModelDiary();
                    mDiary.setCreateTime(System.currentTimeMillis());
                }
                mDiary.setInfo(info);
                mDiary.setTitle(title);
                mDiary.setLastUpdateTime(System.currentTimeMillis());
                // The same call is used for new and existing entries.
                DiaryDao.getInstance().updateDiary(mDiary);
                MethodsUtil.showCenterToast("保存成功");
            }
        });

        etNovelInfo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the programmatic setText calls from the
                // insert keys and the Enter handler, so the count always follows the field.
                tvWordCount.setText(BusinessUtil.getWordCount(etNovelInfo.getText().toString()) + " 字");
            }
        });

        etNovelInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-down event with IME_NULL, as sent by a hardware or unspecified
                // Enter, is handled. Returning true consumes it so the default newline is not
                // added as well.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_NULL) {
                        String s = etNovelInfo.getText().toString();
                        int index = etNovelInfo.getSelectionStart();
                        s = s.substring(0, index) + "\n　　";
                        String val = s + etNovelInfo.getText().toString().substring(index);
                        etNovelInfo.setText(val);
                        etNovelInfo.setSelection(s.length());
                        return true;
                    }
                }
                return false;
            }
        });

        etNovelInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on both focus gain and focus loss. Whenever the body is empty, it is
                // seeded with a two-space indent and the cursor is placed after it.
                if (etNovelInfo.getText().toString().length() == 0) {
                    etNovelInfo.setText("　　");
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
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                try {
                    // Both bottoms must be non-zero so the first layout pass is ignored. For
                    // example, with keyHeight 480, a bottom going from 1800 to 1000 (800 less)
                    // counts as the keyboard opening.
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                        // 37dp converted to pixels through the screen density, so the key row has
                        // the same physical height on every screen.
                        params.height = (int) (37 * MethodsUtil.getScreenDensity());
                        llDot.setLayoutParams(params);
                        // The new, smaller bottom is passed so the background is cropped to the
                        // visible area above the keyboard.
                        setBgImage(bottom);
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                        params.height = 0;
                        llDot.setLayoutParams(params);
                        setBgImage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvDot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each insert key inserts its own label, set in the layout, at the cursor of
                // whichever field has focus.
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
        tvDot9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the caret one place left in the focused field and stops at 0. It works
                // from the selection start, so any selected range collapses.
                if (etNovelInfo.isFocused()) {
                    int position = etNovelInfo.getSelectionStart();
                    if (position > 0) {
                        position--;
                        etNovelInfo.setSelection(position);
                    }
                } else if (etNovelName.isFocused()) {
                    int position = etNovelName.getSelectionStart();
                    if (position > 0) {
                        position--;
                        etNovelName.setSelection(position);
                    }
                }
            }
        });
        tvDot10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etNovelInfo.isFocused()) {
                    int position = etNovelInfo.getSelectionStart();
                    // Moves the caret one place right and stops at the text length.
                    if (position < etNovelInfo.getText().toString().length()) {
                        position++;
                        etNovelInfo.setSelection(position);
                    }
                } else if (etNovelName.isFocused()) {
                    int position = etNovelName.getSelectionStart();
                    if (position < etNovelName.getText().toString().length()) {
                        position++;
                        etNovelName.setSelection(position);
                    }
                }
            }
        });
        tvDot12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void initOver() {
        llRoot.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the height is read after the first layout, when the keyboard is not
                // yet shifting it; setBgImage scales its crop against this value.
                llRootHeight = llRoot.getHeight();
            }
        });
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        final String name = etNovelName.getText().toString();
        final String info = etNovelInfo.getText().toString();
        // A blank body leaves without saving or setting a result, even if the title was edited.
        if (info.trim().length() == 0) {
            finish();
        } else {
            // When both title and body equal the loaded values, the diary is returned unchanged
            // without a database write.
            if (mDiary != null && mDiary.getTitle() != null && mDiary.getInfo() != null
                    && name.equals(mDiary.getTitle()) && info.equals(mDiary.getInfo())) {
                // 信息无改变不用更新数据库
                Intent intent = new Intent();
                intent.putExtra(DIARY, mDiary);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Any other change asks whether to save. "Yes" writes as the save button does,
                // minus its title check; both answers return mDiary as the result and finish.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否保存?\n", "是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDiary == null) {
                            mDiary = new ModelDiary();
                            mDiary.setCreateTime(System.currentTimeMillis());
                        }
                        mDiary.setInfo(info);
                        mDiary.setTitle(name);
                        mDiary.setLastUpdateTime(System.currentTimeMillis());
                        DiaryDao.getInstance().updateDiary(mDiary);
                        MethodsUtil.showCenterToast("保存成功");
                        Intent intent = new Intent();
                        intent.putExtra(DIARY, mDiary);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // "No" returns mDiary as it was loaded. For a new entry this is null, and
                        // nothing is written.
                        intent.putExtra(DIARY, mDiary);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, true);
            }
        }
    }

    private void addDot(String text) {
        if (etNovelInfo.isFocused()) {
            String s = etNovelInfo.getText().toString();
            int index = etNovelInfo.getSelectionStart();
            // The label is inserted at the selection start and any selected text is kept after it.
            // For example, "ab" with the cursor at 1 and label "," becomes "a,b" with the cursor
            // at 2.
            s = s.substring(0, index) + text;
            String val = s + etNovelInfo.getText().toString().substring(index);
            etNovelInfo.setText(val);
            etNovelInfo.setSelection(s.length());
        } else if (etNovelName.isFocused()) {
            String str = etNovelName.getText().toString();
            // The title accepts insert keys only while it holds fewer than 14 characters. A
            // 13-character title can still take one more insertion, which can reach 14 or more if
            // the label is longer than one character.
            if (str.length() < 14) {// 限制标题字数
                int index = etNovelName.getSelectionStart();
                str = str.substring(0, index) + text;
                String val = str + etNovelName.getText().toString().substring(index);
                etNovelName.setText(val);
                etNovelName.setSelection(str.length());
            }
        }
    }

    public void setBgImage(int bottom) {
        // Does nothing below SDK 16, where View.setBackground is not available, or when no global
        // background is set.
        if (BusinessUtil.getSdkInt() >= 16 && GlobalManager.getInstance().getBgDrawable() != null) {
            // Zero means the keyboard has closed, so the full global drawable is put back.
            if (bottom == 0) {
                llRoot.setBackground(GlobalManager.getInstance().getBgDrawable());
            } else {
                // Once a crop exists, it is reused without recalculating for the new bottom.
                if (mRootBgDrawable != null) {
                    llRoot.setBackground(mRootBgDrawable);
                } else {
                    try {
                        // Only a BitmapDrawable can be cropped. Any other type throws
                        // ClassCastException here, the catch prints it, and the background stays
                        // as it was.
                        Bitmap b = ((BitmapDrawable) GlobalManager.getInstance().getBgDrawable()).getBitmap();
                        if (b != null) {
                            if (llRootHeight == 0) {
                                llRootHeight = MethodsUtil.getScreenHeight();
                            }

                            // Keeps the top share of the bitmap matching the visible share of the
                            // layout. For example, a 2000px bitmap with bottom 1000 and
                            // llRootHeight 1800 gives h = 1111.
                            int h = (int) (b.getHeight() * bottom * 1.0 / llRootHeight);
                            // If h is 0 or exceeds the bitmap's height, createBitmap throws
                            // IllegalArgumentException, the catch prints it, and no crop is
                            // cached.
                            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), h);
                            mRootBgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), b);
                            llRoot.setBackground(mRootBgDrawable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Saves when the screen is left without exit(); after finish() from exit() the choice made
     * there stands.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            autoSave();
        }
    }

    public void autoSave() {
        String title = etNovelName.getText().toString();
        String info = etNovelInfo.getText().toString();
        // Saves only when the body has non-blank text. Unlike the save button, the title is not
        // checked, so a blank title can be stored.
        if (info.trim().length() == 0) {
            return;
        }
        // An auto-saved new entry creates mDiary here, so later saves and exit() compare against
        // and reuse this object.
        if (mDiary == null) {
            mDiary = new ModelDiary();
            mDiary.setCreateTime(System.currentTimeMillis());
        }
        mDiary.setInfo(info);
        mDiary.setTitle(title);
        mDiary.setLastUpdateTime(System.currentTimeMillis());
        DiaryDao.getInstance().updateDiary(mDiary);
    }
}
