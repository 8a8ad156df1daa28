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
 * 自定义朗读高亮颜色页面. The three channels are stored under selfColorHighlightR/G/B, which
 * BusinessUtil.getHighlightTextColor reads when the readers mark the spoken paragraph.
 */
public class ActivitySelfDefineHighlightColor extends ActivityFrame implements SeekBar.OnSeekBarChangeListener,
        TextWatcher {

    private SeekBar seekbar1, seekbar2, seekbar3;
    private View view;
    private EditText etR, etG, etB;
    private int bgRed;
    private int bgGreen;
    private int bgBlue;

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
        tvTitle.setText("选择朗读高亮颜色");
        btnRight.setText("确定");
        btnRight.setVisibility(View.VISIBLE);

        // Same defaults as BusinessUtil.getHighlightTextColor: #22acec.
        bgRed = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightR", 0x22);
        bgGreen = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightG", 0xac);
        bgBlue = PreferencesUtil.getInstance(MyApp.mInstance).getInt("selfColorHighlightB", 0xec);
        seekbar1.setProgress(bgRed);
        seekbar2.setProgress(bgGreen);
        seekbar3.setProgress(bgBlue);
        view.setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue));
        etR.setText("" + bgRed);
        etG.setText("" + bgGreen);
        etB.setText("" + bgBlue);

        // Tag "0" means text in the field is user input. Tag "1" marks text that was just written
        // from a seek bar.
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
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorHighlightR", bgRed);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorHighlightG", bgGreen);
                PreferencesUtil.getInstance(MyApp.mInstance).putInt("selfColorHighlightB", bgBlue);

                // The readers redraw the current page on this result so the new colour shows.
                setResult(RESULT_OK);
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
        // Only user drags count. setProgress calls from afterTextChanged arrive with fromUser
        // false and stop here, which prevents a feedback loop.
        if (!arg2)
            return;
        if (arg0 == seekbar1) {
            bgRed = seekbar1.getProgress();
            // The tag is set before setText because setText fires afterTextChanged right away.
            // That callback sees "1", resets the tag to "0" and returns without writing the value
            // back.
            etR.setTag("1");

            etR.setText("" + bgRed);
            etR.setSelection(etR.getText().toString().length());
        } else if (arg0 == seekbar2) {
            bgGreen = seekbar2.getProgress();
            etG.setTag("1");

            etG.setText("" + bgGreen);
            etG.setSelection(etG.getText().toString().length());
        } else {
            bgBlue = seekbar3.getProgress();
            etB.setTag("1");

            etB.setText("" + bgBlue);
            etB.setSelection(etB.getText().toString().length());
        }
        view.setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue));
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
            // Empty or non-numeric text, such as a cleared field, leaves the colour unchanged.
            value = Integer.valueOf(s.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Out-of-range input is ignored. For example, typing "300" keeps the previous channel
        // value.
        if ((value < 0) || (value > 255)) {
            return;
        }
        if (s == etR.getText()) {
            if (etR.getTag().equals("1")) {
                etR.setTag("0");
                return;
            }
            bgRed = Integer.valueOf(s.toString());
        } else if (s == etG.getText()) {
            if (etG.getTag().equals("1")) {
                etG.setTag("0");
                return;
            }
            bgGreen = Integer.valueOf(s.toString());
        } else {
            if (etB.getTag().equals("1")) {
                etB.setTag("0");
                return;
            }
            bgBlue = Integer.valueOf(s.toString());
        }
        // All three bars are resynced. These programmatic changes are dropped by
        // onProgressChanged's fromUser check.
        seekbar1.setProgress(bgRed);
        seekbar2.setProgress(bgGreen);
        seekbar3.setProgress(bgBlue);
        view.setBackgroundColor(Color.rgb(bgRed, bgGreen, bgBlue));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
