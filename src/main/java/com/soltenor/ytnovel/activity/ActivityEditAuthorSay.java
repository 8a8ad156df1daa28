/*
 * Lets the author edit the "author's say" note of one chapter, which arrives as a serialized
 * ModelNovelChapter intent extra and is written back through LocalNovelChapterDao when the screen
 * pauses or Back is pressed. The editor adds a newline plus a two-character full-width indent on
 * Enter. A bar of quick-insert buttons, two cursor-move buttons and a sensitive-word check opens
 * when the root layout shrinks by more than a quarter of the screen, which is read as the soft
 * keyboard showing. While the keyboard is up, the shared background is swapped for a cropped copy
 * that is cached in mRootBgDrawable.
 */
package com.soltenor.ytnovel.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.dbs.LocalNovelChapterDao;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.model.ModelIllegalPos;
import com.soltenor.ytnovel.model.ModelNovelChapter;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

/**
 * 编辑作者的话
 */
public class ActivityEditAuthorSay extends ActivityFrame {

    /**
     * Intent extra key; getSerializableExtra must return a ModelNovelChapter, otherwise mChapter
     * stays null and setValuesForViews throws on getAuthorSay().
     */
    public static final String CHAPTER = "chapter";

    private EditText etContent; //发布内容

    private View llDot;//小圆点
    /**
     * Set to a quarter of the screen height, e.g. 480 px on a 1920 px screen; a root bottom change
     * larger than this counts as the keyboard opening or closing.
     */
    private int keyHeight; //判断键盘弹出/收起的高度阈值

    /**
     * Measured root height, 0 until the post in initOver runs; setBgImage divides by it and falls
     * back to the screen height while it is 0.
     */
    private int llRootHeight;

    private TextView tvDot0, tvDot1, tvDot2, tvDot3, tvDot4, tvDot5, tvDot6, tvDot7, tvDot8,
            tvDot9, tvDot10, tvDot11, tvDot12;

    /**
     * Cropped background built on the first keyboard opening and reused on later openings instead
     * of cropping again.
     */
    private BitmapDrawable mRootBgDrawable; //根view背景图片
    private ModelNovelChapter mChapter;
    private TextView tvWordCount;   //字数展示

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_edit_author_say);
    }

    @Override
    protected void initValues() {
        mChapter = (ModelNovelChapter) getIntent().getSerializableExtra(CHAPTER);
        keyHeight = MethodsUtil.getScreenHeight() / 4;
    }

    @Override
    protected void initViews() {
        tvWordCount = findViewById(R.id.tvWordCount);
        etContent = findViewById(R.id.etContent);

        llDot = findViewById(R.id.llDot);

        tvDot0 = findViewById(R.id.tvDot0);
        tvDot1 = findViewById(R.id.tvDot1);
        tvDot2 = findViewById(R.id.tvDot2);
        tvDot3 = findViewById(R.id.tvDot3);
        tvDot4 = findViewById(R.id.tvDot4);
        tvDot5 = findViewById(R.id.tvDot5);
        tvDot6 = findViewById(R.id.tvDot6);
        tvDot7 = findViewById(R.id.tvDot7);
        tvDot8 = findViewById(R.id.tvDot8);
        tvDot9 = findViewById(R.id.tvDot9);
        tvDot10 = findViewById(R.id.tvDot10);
        tvDot11 = findViewById(R.id.tvDot11);
        tvDot12 = findViewById(R.id.tvDot12);

        // tvDot0 is hidden and gets no click listener.
        tvDot0.setVisibility(View.GONE);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("作者的话");
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);

        // The cursor goes to the end of the loaded text, and the word count is refreshed directly.
        if (mChapter.getAuthorSay() != null && mChapter.getAuthorSay().length() > 0) {
            etContent.setText(mChapter.getAuthorSay());
            etContent.setSelection(etContent.getText().toString().length());
            updateWordCount();
        }

        etContent.setHint("160字以内，禁止涉黄、涉政、涉黑等违规内容，禁止宣传阅听以外的网站，禁止宣传其它网站的小说，否则将导致章节下架甚至作品下架！");

        // These two dot buttons act as cursor-left and cursor-right keys instead of inserting
        // their label.
        tvDot9.setText("<-");
        tvDot10.setText("->");
    }

    @Override
    protected void setListeners() {


        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs only for a key-down event whose action id is 0, the value of
                // KEYCODE_UNKNOWN. Returning true consumes it so the default newline is not added
                // as well.
                if (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (actionId == KeyEvent.KEYCODE_UNKNOWN)) {
                    String content = etContent.getText().toString();
                    int curPos = etContent.getSelectionStart();
                    String str1 = content.substring(0, curPos);
                    str1 += "\n　　";
                    String str2 = str1 + content.substring(curPos);
                    etContent.setText(str2);

                    curPos = str1.length();
                    // Clamps the cursor to the text length, because setSelection throws
                    // IndexOutOfBoundsException past the end.
                    if (curPos > etContent.getText().toString().length())
                        curPos = etContent.getText().toString().length();
                    etContent.setSelection(curPos);
                    return true;
                }
                return false;
            }
        });

        etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on both gaining and losing focus; an empty editor is seeded with the
                // two-space indent, and save() treats that exact text as empty.
                if (etContent.getText().toString().length() == 0) {
                    etContent.setText("　　");
                    etContent.setSelection(2);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.llRoot).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    // Zero bottoms are skipped so the first layout pass is not taken for a
                    // keyboard change. Example: oldBottom 1800, bottom 1000, keyHeight 480 gives a
                    // drop of 800, so the keyboard counts as shown. The casts assume llDot sits in
                    // a LinearLayout; any exception is caught and logged.
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                        // 键盘弹出
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                        // The bar becomes 37 dp tall, e.g. 111 px at density 3; it is set to
                        // height 0 again when the keyboard closes.
                        layoutParams.height = (int) (37.0f * MethodsUtil.getScreenDensity());
                        llDot.setLayoutParams(layoutParams);

                        setBgImage(bottom);
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                        // 键盘收起
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llDot.getLayoutParams();
                        layoutParams.height = 0;
                        llDot.setLayoutParams(layoutParams);

                        // Passing 0 restores the full shared background.
                        setBgImage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The insert buttons, 1 to 8 and 11, each insert their own label at the cursor.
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
        tvDot11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDot(((TextView) v).getText().toString());
            }
        });

        tvDot9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the cursor one character left and stops at 0; tvDot10 below moves right
                // and stops at the text length.
                int curPos = etContent.getSelectionStart();
                if (curPos > 0) {
                    curPos -= 1;
                    etContent.setSelection(curPos);
                }
            }
        });
        tvDot10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int curPos = etContent.getSelectionStart();
                if (curPos < etContent.getText().toString().length()) {
                    curPos += 1;
                    etContent.setSelection(curPos);
                }
            }
        });
        tvDot12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a forbidden span is found, focus is dropped and taken again before the span
                // is selected so the selection shows in the editor. Otherwise a dialog reports
                // that no sensitive words were detected.
                ModelIllegalPos model = BusinessUtil.checkIllegalContent(etContent.getText().toString());
                if (model != null) {
                    etContent.clearFocus();
                    etContent.requestFocus();
                    etContent.setSelection(model.getStartPos(), model.getEndPos());
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
                            "没有检测到敏感字", "知道了", null, true);
                }
            }
        });

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for programmatic setText, so inserts and the focus seeding update the
                // counter too.
                updateWordCount();
            }
        });
    }



    @Override
    protected void initOver() {
        // Posting defers the read until after layout, when getHeight returns the measured size
        // instead of 0.
        llRoot.post(new Runnable() {
            @Override
            public void run() {
                llRootHeight = llRoot.getHeight();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Back calls save() and then finish(), so the chapter is usually written a second time
        // here.
        save();
    }

    @Override
    public void onBackPressed() {
        save();
        finish();
    }

    private void save() {
        String authorSay = etContent.getText().toString();
        // A note holding only the seeded indent is stored as an empty string.
        if (authorSay.equals("　　"))
            authorSay = "";
        mChapter.setAuthorSay(authorSay);
        LocalNovelChapterDao.getInstance().updateChapter(mChapter);
    }


    /**
     * Inserts text at the cursor and puts the cursor after it. Example: "ab|c" with "，" gives
     * "ab，c" with the cursor at 3; the same clamp as the Enter handler keeps setSelection in
     * range.
     */
    private void addDot(String text) {
        String content = etContent.getText().toString();
        int curPos = etContent.getSelectionStart();
        String str1 = content.substring(0, curPos);
        str1 += text;
        String str2 = str1 + content.substring(curPos);
        etContent.setText(str2);

        curPos = str1.length();
        if (curPos >= etContent.getText().toString().length())
            curPos = etContent.getText().toString().length();
        etContent.setSelection(curPos);
    }


    /**
     * 设置背景图，输入法弹出时使用，避免每次都重新生成
     */
    public void setBgImage(int bottom) {
        // View.setBackground needs API 16, so nothing changes on older versions.
        if (BusinessUtil.getSdkInt() >= 16) {
            // Without a shared background drawable, the background is left as it is.
            if (GlobalManager.getInstance().getBgDrawable() == null)
                return;

            if (bottom == 0) {
                llRoot.setBackground(GlobalManager.getInstance().getBgDrawable());
            } else {
                if (mRootBgDrawable != null) {
                    llRoot.setBackground(mRootBgDrawable);
                } else {
                    try {
                        // Assumes the shared drawable is a BitmapDrawable; any other type raises
                        // ClassCastException, which the catch logs.
                        BitmapDrawable bikDrawable = (BitmapDrawable) GlobalManager.getInstance().getBgDrawable();
                        Bitmap from = bikDrawable.getBitmap();
                        if (from != null) {
                            if (llRootHeight == 0)
                                llRootHeight = MethodsUtil.getScreenHeight();
                            int destHeight = 0;
                            // Keeps the top part of the bitmap in proportion to the shrunken root
                            // so the image is cropped rather than squeezed. Example: bottom 1000,
                            // bitmap height 2400, root height 1800 gives 1333 rows. A result of 0
                            // makes createBitmap throw, which is caught.
                            destHeight = (int) (bottom * from.getHeight() * 1.0 / llRootHeight);
                            Bitmap to = Bitmap.createBitmap(from, 0, 0, from.getWidth(), destHeight);
                            mRootBgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), to);
                            llRoot.setBackground(mRootBgDrawable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void updateWordCount() {
        // Counts UTF-16 characters, including indent spaces and newlines, as "n/160"; this only
        // displays the count and does not stop longer input.
        tvWordCount.setText(etContent.getText().toString().length() + "/160");
    }

}
