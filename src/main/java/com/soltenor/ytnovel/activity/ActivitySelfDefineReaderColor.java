/*
 * Lets the user set a reading background, either an RGB color or an image, and an RGB text color,
 * with a live preview on the screen itself. Each channel has a seek bar and an edit text, kept in
 * step through the shared color fields and the two listener callbacks. Tags on the edit texts mark
 * updates made by code, so the text watcher skips them instead of echoing them back. Tags on the
 * two mode titles record which background kind is chosen, and the confirm button reads them to
 * decide what to save to preferences before finishing with RESULT_OK. Background images come from
 * the system document picker, copied into app-private storage first, or from a default path, and
 * are decoded at reduced size.
 */
package com.soltenor.ytnovel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.manager.GlobalManager;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.DialogUtil;
import com.soltenor.ytnovel.util.FileUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

import java.io.File;

/**
 * One instance serves as seek bar listener and text watcher for all twelve channel widgets; each
 * callback tells them apart by comparing the SeekBar or the Editable by identity against the
 * fields below.
 */
public class ActivitySelfDefineReaderColor extends ActivityFrame implements SeekBar.OnSeekBarChangeListener, TextWatcher {

    public static final int RC_PERMISSION_IMPORT = 1024;
    public static final int REQUEST_CODE_LOCAL = 19;

    private LinearLayout llSelfRoot;

    /**
     * Preview text whose color always shows the current textRed/textGreen/textBlue.
     */
    private TextView view;
    private SeekBar seekbar1;
    private SeekBar seekbar2;
    private SeekBar seekbar3;
    private EditText etR;
    private EditText etG;
    private EditText etB;
    private SeekBar seekbar11;
    private SeekBar seekbar21;
    private SeekBar seekbar31;
    private EditText etR1;
    private EditText etG1;
    private EditText etB1;
    /**
     * These two titles double as a radio pair: the tag "1" marks the selected background mode and
     * "0" the other, and the confirm handler reads tvBgImageTitle's tag to pick what to save.
     */
    private TextView tvBgImageTitle;
    private TextView tvBgColorTitle;
    private ImageView ivBgImage;

    /**
     * Working color channels, 0 to 255 each; being static, they are shared by every instance of
     * this activity. They are loaded from preferences on setup and written back only on confirm.
     */
    static int bgRed, bgGreen, bgBlue, textRed, textGreen, textBlue;
    /**
     * Set together with bgImagePath whenever an image decodes; while bgDrawable is null, image
     * mode cannot be chosen or confirmed.
     */
    private BitmapDrawable bgDrawable;
    private String bgImagePath;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_self_define_reader_color);
    }

    @Override
    protected void initViews() {
        llSelfRoot = (LinearLayout) findViewById(R.id.llSelfRoot);

        view = (TextView) findViewById(R.id.view1);
        seekbar1 = (SeekBar) findViewById(R.id.seek1);
        seekbar2 = (SeekBar) findViewById(R.id.seek2);
        seekbar3 = (SeekBar) findViewById(R.id.seek3);

        etR = (EditText) findViewById(R.id.etR);
        etG = (EditText) findViewById(R.id.etG);
        etB = (EditText) findViewById(R.id.etB);

        seekbar11 = (SeekBar) findViewById(R.id.seek11);
        seekbar21 = (SeekBar) findViewById(R.id.seek21);
        seekbar31 = (SeekBar) findViewById(R.id.seek31);

        etR1 = (EditText) findViewById(R.id.etR1);
        etG1 = (EditText) findViewById(R.id.etG1);
        etB1 = (EditText) findViewById(R.id.etB1);

        tvBgImageTitle = (TextView) findViewById(R.id.tvBgImageTitle);
        tvBgColorTitle = (TextView) findViewById(R.id.tvBgColorTitle);
        ivBgImage = (ImageView) findViewById(R.id.ivBgImage);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("设置阅读背景和字体颜色");
        btnRight.setText("确定");
        btnRight.setVisibility(View.VISIBLE);

        // Stored background channels, with fixed defaults when nothing has been saved yet.
        bgRed = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgR", 11);
        bgGreen = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgG", 25);
        bgBlue = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadBgB", 43);

        // Calls to setProgress made by code reach onProgressChanged with fromUser false, so they
        // do not write back into the edit texts.
        seekbar1.setProgress(bgRed);
        seekbar2.setProgress(bgGreen);
        seekbar3.setProgress(bgBlue);

        etR.setText("" + bgRed);
        etG.setText("" + bgGreen);
        etB.setText("" + bgBlue);

        // afterTextChanged calls getTag().equals(...) on every edit text, so each tag must be
        // non-null; "0" means the next text change is treated as user input.
        etR.setTag("0");
        etG.setTag("0");
        etB.setTag("0");

        // Puts the cursor after the last digit so that typing appends.
        etR.setSelection(etR.getText().toString().length());
        etG.setSelection(etG.getText().toString().length());
        etB.setSelection(etB.getText().toString().length());

        // Stored text channels, with their own defaults.
        textRed = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextR", 77);
        textGreen = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextG", 100);
        textBlue = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorReadTextB", 131);

        seekbar11.setProgress(textRed);
        seekbar21.setProgress(textGreen);
        seekbar31.setProgress(textBlue);

        view.setTextColor(Color.rgb(textRed, textGreen, textBlue));

        etR1.setText("" + textRed);
        etG1.setText("" + textGreen);
        etB1.setText("" + textBlue);

        etR1.setTag("0");
        etG1.setTag("0");
        etB1.setTag("0");

        etR1.setSelection(etR1.getText().toString().length());
        etG1.setSelection(etG1.getText().toString().length());
        etB1.setSelection(etB1.getText().toString().length());

        // The same input background from BusinessUtil is applied to all six channel fields.
        etR.setBackgroundResource(BusinessUtil.getInputBg());
        etG.setBackgroundResource(BusinessUtil.getInputBg());
        etB.setBackgroundResource(BusinessUtil.getInputBg());

        etR1.setBackgroundResource(BusinessUtil.getInputBg());
        etG1.setBackgroundResource(BusinessUtil.getInputBg());
        etB1.setBackgroundResource(BusinessUtil.getInputBg());

        // Only a non-empty stored path is tried; a missing or undecodable file leaves bgDrawable
        // null, which makes the block below fall back to color mode.
        String path = BusinessUtil.getReaderBgImagePath();
        if (path.length() > 0) {
            Bitmap bitmap = getDrawable(path);
            if (bitmap != null) {
                ivBgImage.setImageBitmap(bitmap);
                bgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), bitmap);
                bgImagePath = path;
            }
        }

        // Image mode is restored only when the stored preference asks for it and the image
        // actually loaded; in every other case the screen opens in color mode, painted with the
        // loaded background channels.
        if (BusinessUtil.getReadModeBgUseImage() == 1 && bgDrawable != null) {
            tvBgColorTitle.setTag("0");
            tvBgImageTitle.setTag("1");
            tvBgImageTitle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
            tvBgColorTitle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            // View.setBackground exists from API 16 (JELLY_BEAN) on; older devices need the
            // deprecated setBackgroundDrawable.
            if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
                llSelfRoot.setBackground(bgDrawable);
            } else {
                llSelfRoot.setBackgroundDrawable(bgDrawable);
            }
        } else {
            tvBgColorTitle.setTag("1");
            tvBgImageTitle.setTag("0");
            tvBgImageTitle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
            tvBgColorTitle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
            llSelfRoot.setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue));
        }

    }

    @Override
    protected void setListeners() {

        // All six bars and all six edit texts share this instance's callbacks.
        seekbar1.setOnSeekBarChangeListener(this);
        seekbar2.setOnSeekBarChangeListener(this);
        seekbar3.setOnSeekBarChangeListener(this);
        etR.addTextChangedListener(this);
        etG.addTextChangedListener(this);
        etB.addTextChangedListener(this);

        seekbar11.setOnSeekBarChangeListener(this);
        seekbar21.setOnSeekBarChangeListener(this);
        seekbar31.setOnSeekBarChangeListener(this);
        etR1.addTextChangedListener(this);
        etG1.addTextChangedListener(this);
        etB1.addTextChangedListener(this);

        // Confirm: saves according to the selected mode, sets read mode 7, returns RESULT_OK and
        // closes; the toast is queued after finish.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvBgImageTitle.getTag() != null && tvBgImageTitle.getTag().equals("1")) {
                    // Image mode with no image loaded shows a prompt and keeps the screen open,
                    // without saving anything.
                    if (bgDrawable == null) {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请先选择背景图片", "知道了", null, true);
                    } else {
                        // The decoded drawable goes to GlobalManager directly, and only the image
                        // flag, image path and text color are stored; the saved background RGB
                        // values stay as they were.
                        GlobalManager.getInstance().setReaderBgDrawable(bgDrawable);

                        PreferencesUtil.getInstance(mActivityFrame).putInt("ReadModeBgUseImage", 1);
                        PreferencesUtil.getInstance(mActivityFrame).putString("readerBgImagePath", bgImagePath);
                        PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadTextR", textRed);
                        PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadTextG", textGreen);
                        PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadTextB", textBlue);

                        BusinessUtil.setReadMode(7);
                        setResult(RESULT_OK);
                        finish();

                        MethodsUtil.showToast("设置成功");
                    }
                } else {
                    // Color mode clears the image flag and stores all six channels; the stored
                    // image path is not touched.
                    PreferencesUtil.getInstance(mActivityFrame).putInt("ReadModeBgUseImage", 0);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadBgR", bgRed);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadBgG", bgGreen);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadBgB", bgBlue);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadTextR", textRed);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadTextG", textGreen);
                    PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorReadTextB", textBlue);

                    BusinessUtil.setReadMode(7);
                    setResult(RESULT_OK);
                    finish();

                    MethodsUtil.showToast("设置成功");
                }
            }
        });

        // Tapping the image preview opens the choice dialog built in showReadBgOp.
        ivBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReadBgOp();
            }
        });
        tvBgImageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image title can select image mode only once an image has loaded; the
                // image-loading paths call performClick on it to switch modes.
                if (bgDrawable == null) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "请先选择背景图片", "知道了", null, true);
                } else {
                    tvBgColorTitle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                    tvBgImageTitle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                    if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
                        llSelfRoot.setBackground(bgDrawable);
                    } else {
                        llSelfRoot.setBackgroundDrawable(bgDrawable);
                    }
                    tvBgColorTitle.setTag("0");
                    tvBgImageTitle.setTag("1");
                }
            }
        });
        tvBgColorTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always switches to color mode and repaints with the current background channels;
                // the channel handlers call performClick on this title to refresh the background
                // after each change.
                tvBgImageTitle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxUnselectedIcon(), 0, 0, 0);
                tvBgColorTitle.setCompoundDrawablesWithIntrinsicBounds(BusinessUtil.getCheckBoxSelectedIcon(), 0, 0, 0);
                llSelfRoot.setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue));
                tvBgColorTitle.setTag("1");
                tvBgImageTitle.setTag("0");
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as the setProgress calls in afterTextChanged and
        // setValuesForViews, is ignored here, which stops a bar-to-text-to-bar loop.
        if (!fromUser) {
            return;
        }

        // Each branch copies the bar into its field, then sets the matching edit text's tag to "1"
        // before setText; the text-watcher call that setText triggers sees "1", resets it to "0"
        // and returns without touching the fields again.
        if (seekBar == seekbar1) {
            bgRed = seekbar1.getProgress();
            etR.setTag("1");
            etR.setText("" + bgRed);
            etR.setSelection(etR.getText().toString().length());

            // Moving any background bar also forces color mode and repaints the root with the new
            // color.
            tvBgColorTitle.performClick();
        } else if (seekBar == seekbar2) {
            bgGreen = seekbar2.getProgress();
            etG.setTag("1");
            etG.setText("" + bgGreen);
            etG.setSelection(etG.getText().toString().length());

            tvBgColorTitle.performClick();
        } else if (seekBar == seekbar3) {
            bgBlue = seekbar3.getProgress();
            etB.setTag("1");
            etB.setText("" + bgBlue);
            etB.setSelection(etB.getText().toString().length());

            tvBgColorTitle.performClick();
        } else if (seekBar == seekbar11) {
            // Text-color bars change only the preview text color, never the background mode.
            textRed = seekbar11.getProgress();
            etR1.setTag("1");
            etR1.setText("" + textRed);
            etR1.setSelection(etR1.getText().toString().length());
        } else if (seekBar == seekbar21) {
            textGreen = seekbar21.getProgress();
            etG1.setTag("1");
            etG1.setText("" + textGreen);
            etG1.setSelection(etG1.getText().toString().length());
        } else if (seekBar == seekbar31) {
            textBlue = seekbar31.getProgress();
            etB1.setTag("1");
            etB1.setText("" + textBlue);
            etB1.setSelection(etB1.getText().toString().length());
        }

        // Runs for every user-driven bar change, including background bars, where the text color
        // is simply repainted unchanged.
        view.setTextColor(Color.rgb(textRed, textGreen, textBlue));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text that is not an integer, such as an empty field after deleting all digits, makes
        // valueOf throw, and the method returns with every field unchanged.
        int value = 0;
        try {
            value = Integer.valueOf(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Only 0 to 255 is accepted, the component range of Color.rgb; typing "300" leaves the
        // channel at its previous value while the field shows 300. Typing "2" then "25" applies 2
        // and then 25.
        if (value < 0 || value > 255) {
            return;
        }

        // getText() returns the Editable this watcher received, so an identity check finds which
        // of the six fields changed.
        if (s == etR.getText()) {
            // Tag "1" means the text came from onProgressChanged: the flag is consumed and the
            // bars are left alone.
            if (etR.getTag().equals("1")) {
                etR.setTag("0");
                return;
            } else {
                bgRed = Integer.valueOf(s.toString());
            }
        } else if (s == etG.getText()) {
            if (etG.getTag().equals("1")) {
                etG.setTag("0");
                return;
            } else {
                bgGreen = Integer.valueOf(s.toString());
            }
        } else if (s == etB.getText()) {
            if (etB.getTag().equals("1")) {
                etB.setTag("0");
                return;
            } else {
                bgBlue = Integer.valueOf(s.toString());
            }
        } else if (s == etR1.getText()) {
            if (etR1.getTag().equals("1")) {
                etR1.setTag("0");
                return;
            } else {
                textRed = Integer.valueOf(s.toString());
            }
        } else if (s == etG1.getText()) {
            if (etG1.getTag().equals("1")) {
                etG1.setTag("0");
                return;
            } else {
                textGreen = Integer.valueOf(s.toString());
            }
        } else if (s == etB1.getText()) {
            if (etB1.getTag().equals("1")) {
                etB1.setTag("0");
                return;
            } else {
                textBlue = Integer.valueOf(s.toString());
            }
        }

        // Sets all six bars from the fields, not only the changed one; being code-driven, these
        // calls are skipped by onProgressChanged.
        seekbar1.setProgress(bgRed);
        seekbar2.setProgress(bgGreen);
        seekbar3.setProgress(bgBlue);
        seekbar11.setProgress(textRed);
        seekbar21.setProgress(textGreen);
        seekbar31.setProgress(textBlue);

        view.setTextColor(Color.rgb(textRed, textGreen, textBlue));

        // Typing a background channel switches to color mode and shows the new color, as moving a
        // background bar does. A text channel leaves the background as it is.
        if (s == etR.getText() || s == etG.getText() || s == etB.getText()) {
            tvBgColorTitle.performClick();
        }
    }

    /**
     * Opens the system document picker filtered to openable images; the result comes back in
     * onActivityResult under REQUEST_CODE_LOCAL. If starting the picker fails, for example because
     * no app handles the intent, a toast is shown instead.
     */
    public void selectPicFromLocal() {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        } catch (Exception e) {
            e.printStackTrace();
            MethodsUtil.showToast("无法打开图片选择器");
        }
    }

    /**
     * Returns a bitmap shrunk to about screen width, or null if the file is missing or its size
     * cannot be read. A first decode with inJustDecodeBounds reads only the dimensions, and a
     * second decode loads the pixels.
     */
    public Bitmap getDrawable(String spath) {
        File f = new File(spath);
        if (!f.exists()) {
            return null;
        }

        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 当为true时,表示解析器不返回图片,只返回图片的尺寸
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(spath, options);
        if (options.outHeight > 0 && options.outWidth > 0) {
            // The sample size is the integer ratio of image width to screen width plus one. On a
            // 1080 px screen, a 500 px wide image gives 0+1=1 (full size), a 1080 px one gives
            // 1+1=2 and a 2160 px one gives 2+1=3. BitmapFactory rounds a sample size down to a
            // power of two, so 3 acts as 2.
            options.inSampleSize = options.outWidth / MethodsUtil.getScreenWidth() + 1;
            // 然后将inJustDecodeBounds复位为false
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(spath, options);
        } else {
            return null;
        }
    }

    private void showReadBgOp() {

        // Dialog with three choices: pick from the device, use the default image, or just close.
        final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
        View view = mActivityFrame.getLayoutInflater().inflate(R.layout.yt_view_select_read_bg_op, null);
        // Width is the screen width less 40 dp; on a 1080 px screen at density 3.0 that is 1080 −
        // 120 = 960 px.
        int w = (int) (MethodsUtil.getScreenWidth() - MethodsUtil.getScreenDensity() * 40.0F);
        dialog.setContentView(view, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);

        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        // The dialog is dismissed first, then the picker is launched; the chosen image arrives
        // later in onActivityResult.
        tv1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                selectPicFromLocal();
            }
        });

        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The default image is loaded the same way as a picked one, and on success image
                // mode is selected through performClick; a missing or undecodable file shows an
                // error and keeps the earlier image, if any.
                String path = BusinessUtil.getDefaultReaderBgImagePath();
                File f = new File(path);
                if (f.exists()) {
                    Bitmap bitmap = getDrawable(path);
                    if (bitmap != null) {
                        ivBgImage.setImageBitmap(bitmap);
                        bgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), bitmap);
                        bgImagePath = path;

                        tvBgImageTitle.performClick();
                    } else {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n加载此图片失败，请重启本软件再试\n", "知道了", null, true);
                    }
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n加载此图片失败，请重启本软件再试\n", "知道了", null, true);
                }
            }
        });

        TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker request is handled; a cancelled pick changes
        // nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_LOCAL) {
            if (null == data) {
                return;
            } else {
               Uri uri=  data.getData();
               // A result with no URI shows an error, and the current image and mode stay as they
               // were.
               if(uri==null){
                   DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n加载此图片失败\n", "知道了", null, true);
                   return;
               }
                // The picked image is copied to a fixed file in app-private storage, so the path
                // saved on confirm can later be read directly as a file. Two file names are used in
                // turn, so a new pick never overwrites the file that the saved path points to.
                String dir = MyApp.mInstance.getDir("temp", Context.MODE_PRIVATE).getPath();
                String path = dir + File.separator + "readerBg.jpg";
                if (path.equals(BusinessUtil.getReaderBgImagePath())) {
                    path = dir + File.separator + "readerBg1.jpg";
                }

                // Whether the copy worked is judged only by the existence check that follows, not
                // by anything this call returns.
                FileUtil.writeUriToPrivateFile(uri, path);

                File file = new File(path);
                if (file.exists()) {
                    // On success the new image replaces the preview and the drawable, and becomes
                    // the path that confirm saves; image mode is then selected through the title's
                    // click handler.
                    Bitmap bitmap = getDrawable(path);
                    if (bitmap != null) {
                        ivBgImage.setImageBitmap(bitmap);
                        bgDrawable = new BitmapDrawable(MyApp.mInstance.getResources(), bitmap);
                        bgImagePath = path;

                        tvBgImageTitle.performClick();
                    } else {
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n加载此图片失败\n", "知道了", null, true);
                    }
                } else {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "\n加载此图片失败\n", "知道了", null, true);
                }
            }
        }
    }

}
