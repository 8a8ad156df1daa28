/*
 * Lets the user mix a custom skin colour from red, green and blue parts, set through paired seek
 * bars and text fields on the same layout as the background colour screen, with a preview view.
 * The static fields carry the colour between the two input paths and the confirm button, and the
 * text field tags mark text written by a seek bar so afterTextChanged skips it. Confirming stores
 * the colour and skin mode, then refreshes the status bar of this screen and of the main tab
 * screen before finishing.
 */
package com.soltenor.ytnovel.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

/**
 * 选择自定义颜色页面
 */
public class ActivitySelfDefineColor extends ActivityFrame implements SeekBar.OnSeekBarChangeListener,
        TextWatcher {

    private SeekBar seekbar1, seekbar2, seekbar3;
    private View view;
    private EditText etR, etG, etB;
    /**
     * Static, so shared by all instances; typed values only reach them after the 0–255 check in
     * afterTextChanged, and they feed Color.rgb.
     */
    static int skinRed;
    static int skinGreen;
    static int skinBlue;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_self_define_color);
    }

    @Override
    protected void initViews() {
        view = findViewById(R.id.view1);
        seekbar1 = (SeekBar) findViewById(R.id.seek1);
        seekbar2 = (SeekBar) findViewById(R.id.seek2);
        seekbar3 = (SeekBar) findViewById(R.id.seek3);
        etR = (EditText) findViewById(R.id.etR);
        etG = (EditText) findViewById(R.id.etG);
        etB = (EditText) findViewById(R.id.etB);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("选择自定义颜色皮肤");
        btnRight.setText("确定");
        btnRight.setVisibility(View.VISIBLE);

        skinRed = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorR");
        skinGreen = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorG");
        skinBlue = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorB");
        seekbar1.setProgress(skinRed);
        seekbar2.setProgress(skinGreen);
        seekbar3.setProgress(skinBlue);
        view.setBackgroundColor(Color.rgb(skinRed, skinGreen, skinBlue));
        etR.setText("" + skinRed);
        etG.setText("" + skinGreen);
        etB.setText("" + skinBlue);

        // Tags start at "0" so the first text the user types is applied; onProgressChanged
        // switches a tag to "1" only around its own setText.
        etR.setTag("0");
        etG.setTag("0");
        etB.setTag("0");
        etR.setSelection(etR.getText().toString().length());
        etG.setSelection(etG.getText().toString().length());
        etB.setSelection(etB.getText().toString().length());

        etR.setBackgroundResource(BusinessUtil.getInputBg());
        etG.setBackgroundResource(BusinessUtil.getInputBg());
        etB.setBackgroundResource(BusinessUtil.getInputBg());
    }

    @Override
    protected void setListeners() {
        seekbar1.setOnSeekBarChangeListener(this);
        seekbar2.setOnSeekBarChangeListener(this);
        seekbar3.setOnSeekBarChangeListener(this);
        etR.addTextChangedListener(this);
        etG.addTextChangedListener(this);
        etB.addTextChangedListener(this);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorR", skinRed);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorG", skinGreen);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorB", skinBlue);
                // Skin mode 3 is paired with the three custom colour keys written just above.
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("Skin", 3);

                mActivityFrame.onResume();

                //设置状态栏颜色
                BusinessUtil.setStatusBarColor(mActivityFrame);

                //刷新主界面tab的状态栏显示
                if (ActivityMainTab.mInstance != null) {
                    ActivityMainTab.mInstance.updateStatusBarColor();
                }

                finish();

                MethodsUtil.showToast("设置成功");
            }
        });
    }

    @Override
    protected void setAdapters() {


    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initOver() {


    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        // Programmatic setProgress calls from afterTextChanged arrive with fromUser false and
        // return here, so a typed value does not bounce back into the text field and move the
        // cursor.
        if (!arg2)
            return;
        if (arg0 == seekbar1) {
            skinRed = seekbar1.getProgress();
            etR.setTag("1");

            // Writing the number triggers afterTextChanged, which sees the "1" tag, resets it and
            // skips; setSelection keeps the cursor after the last digit.
            etR.setText("" + skinRed);
            etR.setSelection(etR.getText().toString().length());
        } else if (arg0 == seekbar2) {
            skinGreen = seekbar2.getProgress();
            etG.setTag("1");

            etG.setText("" + skinGreen);
            etG.setSelection(etG.getText().toString().length());
        } else {
            skinBlue = seekbar3.getProgress();
            etB.setTag("1");

            etB.setText("" + skinBlue);
            etB.setSelection(etB.getText().toString().length());
        }
        view.setBackgroundColor(Color.rgb(skinRed, skinGreen, skinBlue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int value = 0;
        try {
            // Clearing a field or typing a non-digit throws here, and the colour stays as it was
            // until a valid number is entered.
            value = Integer.valueOf(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Values outside 0–255 are ignored, so typing "256" leaves the previous component and the
        // bars unchanged.
        if ((value < 0) || (value > 255)) {
            return;
        }
        if (s == etR.getText()) {
            // A "1" tag marks text just written by onProgressChanged, whose component is already
            // set, so the change is dropped and the tag cleared for the next user edit.
            if (etR.getTag().equals("1")) {
                etR.setTag("0");
                return;
            }
            skinRed = Integer.valueOf(s.toString());
        } else if (s == etG.getText()) {
            if (etG.getTag().equals("1")) {
                etG.setTag("0");
                return;
            }
            skinGreen = Integer.valueOf(s.toString());
        } else {
            if (etB.getTag().equals("1")) {
                etB.setTag("0");
                return;
            }
            skinBlue = Integer.valueOf(s.toString());
        }
        // Every bar is resynced from the current components, e.g. typing "128" in the red field
        // sets seekbar1 to 128 and repaints the preview with red 128.
        seekbar1.setProgress(skinRed);
        seekbar2.setProgress(skinGreen);
        seekbar3.setProgress(skinBlue);
        view.setBackgroundColor(Color.rgb(skinRed, skinGreen, skinBlue));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


}
