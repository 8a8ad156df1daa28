/*
 * Shows a calendar grid of daily writing statistics for one month, with arrows to page through
 * months and a button that opens ActivityWriteDataTop. requestData fetches the records once and
 * indexes them by date string in mHash. refreshData then rebuilds mDatas for curYear and curMonth:
 * it adds null padding so that day 1 lands in its weekday column, copies in the seconds and word
 * counts of matching days, and writes the month totals to tvPrompt. changeMonth only moves curYear
 * and curMonth and rebuilds from the cached map; it does not send a new request.
 */
package com.soltenor.ytnovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.adapter.AdapterWriteDataGrid;
import com.soltenor.ytnovel.asynctask.HttpGetWriteData;
import com.soltenor.ytnovel.asynctask.HttpRequestBaseTask;
import com.soltenor.ytnovel.asynctask.ModelHttpFailed;
import com.soltenor.ytnovel.model.ModelWriteData;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 统计信息
 *
 */
public class ActivityWriteData extends ActivityFrame {

    /**
     * Grid cells: leading null entries are blank padding, and each later entry is one day of the
     * shown month.
     */
    private List<ModelWriteData> mDatas;
    private AdapterWriteDataGrid adapter;

    private GridView gridView;
    private TextView tvMonth;
    private TextView tvPrompt;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_activity_write_data);
    }

    @Override
    protected void initValues() {
        mDatas = new ArrayList<>();
        adapter = new AdapterWriteDataGrid(mDatas, mActivityFrame);

        curYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), and curMonth keeps that form throughout.
        curMonth = Calendar.getInstance().get(Calendar.MONTH);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void setValuesForViews() {
        // Adds 1 for display only, e.g. curMonth 0 shows as "01".
        tvMonth.setText(curYear + "年" + String.format("%02d", curMonth + 1) + "月");

        // The ranking button is hidden only when there is no book and write mode is off.
        if (BusinessUtil.noBook() && !BusinessUtil.isWriteMode()) {
            btnRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.ivNextMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(true);
            }
        });

        findViewById(R.id.ivPreMonth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(false);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityWriteDataTop.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        requestData();
    }

    /**
     * Keys are the records' date strings; they must match the "%d-%02d-%02d" format built in
     * refreshData, or days show no data.
     */
    private HashMap<String, ModelWriteData> mHash = new HashMap<>();

    // 请求数据
    private void requestData() {
        showProgressDialog("正在获取数据...", null);
        HttpGetWriteData.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelWriteData>>() {
            @Override
            public void responseSuccess(List<ModelWriteData> data) {
                // 无
            }

            @Override
            public void responseSuccess(List<ModelWriteData> data, HttpRequestBaseTask<List<ModelWriteData>> task) {
                // Skips UI work once the activity is closing, because the callback can arrive
                // after the user has left.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // Rebuilt from scratch on each success, so a record missing from the response no
                // longer shows.
                mHash.clear();
                for (ModelWriteData temp : data) {
                    mHash.put(temp.getDate(), temp);
                }

                refreshData();
            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object userTag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception exception, Object userTag) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
            }
        });
    }

    private void refreshData() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(curYear, curMonth, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Sunday is moved to 8 and 1 is then
        // subtracted, which gives Monday = 1 through Sunday = 7. A month starting on Wednesday (4)
        // gets week 3 and so 2 null pads.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        if (week == 1) {
            week = 8;
        }
        week--;

        mDatas.clear();
        for (int i = 1; i < week; i++) {
            mDatas.add(null);
        }

        int second = 0;
        int wordCount = 0;

        // Steps the calendar one day at a time from the 1st and stops at the first date whose
        // month differs from curMonth, so the loop adds 28 to 31 cells.
        while (true) {
            ModelWriteData temp = new ModelWriteData();

            // The day is read before the month check, but it is only used after that check passes.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (calendar.get(Calendar.MONTH) != curMonth) {
                break;
            }

            String date = String.format("%d-%02d-%02d", curYear, curMonth + 1, day);
            temp.setDate(date);

            mDatas.add(temp);

            ModelWriteData find = mHash.get(date);
            if (find != null) {
                temp.setSecond(find.getSecond());
                temp.setWordCount(find.getWordCount());

                // Converts each day's seconds to minutes by integer division before summing, e.g.
                // 90 s counts as 1 minute, so the monthly total can be lower than total seconds /
                // 60.
                second += temp.getSecond() / 60;
                wordCount += temp.getWordCount();
            }

            calendar.add(Calendar.DAY_OF_MONTH, 1);

        }

        tvPrompt.setText("统计的是每天写作的字数，不是发布的字数。本月累计写作" + wordCount + "字，用时" + second + "分钟");

        adapter.notifyDataSetChanged();
    }

    /**
     * Shown month: year plus zero-based month, set in initValues and moved only by changeMonth.
     */
    private int curYear, curMonth;

    /**
     * Calendar.add handles year rollover, e.g. December (11) plus one becomes January (0) of the
     * next year.
     */
    private void changeMonth(boolean isAdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(curYear, curMonth, 1);

        if (isAdd) {
            calendar.add(Calendar.MONTH, 1);
        } else {
            calendar.add(Calendar.MONTH, -1);
        }

        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);

        tvMonth.setText(curYear + "年" + String.format("%02d", curMonth + 1) + "月");

        // Rebuilds the grid from the already fetched mHash with no network call.
        refreshData();
    }

}
