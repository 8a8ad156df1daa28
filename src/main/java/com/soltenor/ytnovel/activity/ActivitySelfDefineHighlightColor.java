package com.soltenor.ytnovel.activity;

import android.view.View;
import android.widget.EditText;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.util.MethodsUtil;
import com.soltenor.ytnovel.util.PreferencesUtil;

/**
 * 自定义朗读高亮颜色页面: the background colour page with its own title and store. The three channels
 * are stored under selfColorHighlightR/G/B, which BusinessUtil.getHighlightTextColor reads when the
 * readers mark the spoken paragraph.
 */
public class ActivitySelfDefineHighlightColor extends ActivitySelfDefineBgColor {

    @Override
    protected void setValuesForViews() {
        super.setValuesForViews();
        tvTitle.setText("选择朗读高亮颜色");
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The stored highlight colour replaces the background colour shown by setValuesForViews:
        // each field's watcher (tag "0") takes its value over and moves the bars and the preview.
        // Same defaults as BusinessUtil.getHighlightTextColor: #22acec.
        showChannel(R.id.etR, "selfColorHighlightR", 0x22);
        showChannel(R.id.etG, "selfColorHighlightG", 0xac);
        showChannel(R.id.etB, "selfColorHighlightB", 0xec);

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

    private void showChannel(int id, String key, int defaultValue) {
        EditText et = (EditText) findViewById(id);
        et.setText("" + PreferencesUtil.getInstance(MyApp.mInstance).getInt(key, defaultValue));
        et.setSelection(et.getText().toString().length());
    }

}
