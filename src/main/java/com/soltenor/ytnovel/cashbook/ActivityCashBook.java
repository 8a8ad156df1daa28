/*
 * Cash-book home screen that shows income, total pay, non-must-pay spending and the net total for
 * this week, this month and all time. UserDataManager.calculate recomputes the totals and
 * refreshDataDisplay writes them to the labels. Both run on every resume and when
 * ActivityAddDetail returns RESULT_OK. The two add buttons start ActivityAddDetail with type 0 for
 * income or 1 for pay under one request code, and the title bar's right button opens
 * ActivityRecordList. The latest instance is kept in a static field.
 */
package com.soltenor.ytnovel.cashbook;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.util.BusinessUtil;

public class ActivityCashBook extends ActivityFrame implements View.OnClickListener {

    private Button mBtAddIncome;
    private Button mBtAddPay;
    /**
     * One request code serves both add buttons, since the result is handled the same way for
     * income and pay.
     */
    private final int REQUEST_CODE_ADD_ITEM = 0;
    private TextView mTvThisMonthIncome;
    private TextView mTvThisMonthPay;
    private TextView mTvThisMonthTotal;
    private TextView mTvThisWeekIncome;
    private TextView mTvThisWeekPay;
    private TextView mTvThisWeekTotal;
    private TextView mTvTillNowIncome;
    private TextView mTvTillNowPay;
    private TextView mTvTillNowTotal;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_cashbook_activity_main);
    }

    /**
     * Overwritten on every creation and cleared in onDestroy, so it points at the live instance.
     */
    public static ActivityCashBook mInstance;

    @Override
    protected void initValues() {
        mInstance = this;
    }

    @Override
    public void onDestroy() {
        // Clearing the field only when it still points here means an older instance destroyed
        // after a newer one was created does not wipe the newer reference.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    /**
     * Labels for spending not marked must-pay, one for each period.
     */
    private TextView mTvThisWeekNotMustPay;
    private TextView mTvThisMonthNotMustPay;
    private TextView mTvTillNowNotMustPay;

    @Override
    protected void initViews() {
        mBtAddIncome = (Button) findViewById(R.id.btAddIncome);
        mBtAddIncome.setOnClickListener(this);
        mBtAddPay = (Button) findViewById(R.id.btAddPay);
        mBtAddPay.setOnClickListener(this);

        mTvThisMonthIncome = (TextView) findViewById(R.id.tvThisMonthIncome);
        mTvThisMonthPay = (TextView) findViewById(R.id.tvThisMonthPay);
        mTvThisMonthTotal = (TextView) findViewById(R.id.tvThisMonthTotal);

        mTvThisWeekIncome = (TextView) findViewById(R.id.tvThisWeekIncome);
        mTvThisWeekPay = (TextView) findViewById(R.id.tvThisWeekPay);
        mTvThisWeekTotal = (TextView) findViewById(R.id.tvThisWeekTotal);

        mTvTillNowIncome = (TextView) findViewById(R.id.tvTillNowIncome);
        mTvTillNowPay = (TextView) findViewById(R.id.tvTillNowPay);
        mTvTillNowTotal = (TextView) findViewById(R.id.tvTillNowTotal);

        mTvThisWeekNotMustPay = (TextView) findViewById(R.id.tvThisWeekNotMustPay);
        mTvThisMonthNotMustPay = (TextView) findViewById(R.id.tvThisMonthNotMustPay);
        mTvTillNowNotMustPay = (TextView) findViewById(R.id.tvTillNowNotMustPay);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setValuesForViews() {
        BusinessUtil.setButtonBackground(mBtAddIncome);
        BusinessUtil.setButtonBackground(mBtAddPay);
    }

    @Override
    protected void setListeners() {
        // btnRight comes from ActivityFrame; here it opens the full record list.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivityFrame, ActivityRecordList.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void initOver() {

    }

    /**
     * Both callers run calculate just before this, so the labels show freshly computed figures.
     */
    private void refreshDataDisplay(){
        UserDataManager dataManager = UserDataManager.getInstance();
        // With no data manager, the labels keep whatever they showed before.
        if (dataManager == null) return;

        mTvThisMonthIncome.setText("收入：" + dataManager.getThisMonthIncomeString());
        mTvThisMonthNotMustPay.setText("非必需支出：" + dataManager.getThisMonthNotMustPayString());
        mTvThisMonthPay.setText("总支出：" + dataManager.getThisMonthPayString());
        // The net total is read as a number only to pick its color; the shown text comes from the
        // matching string getter.
        double thisMonthTotal = dataManager.getThisMonthTotal();
        int color = getColorForMoney(thisMonthTotal);
        mTvThisMonthTotal.setTextColor(color);
        mTvThisMonthTotal.setText("合计：" + dataManager.getThisMonthTotalString());

        mTvThisWeekIncome.setText("收入：" + dataManager.getThisWeekIncomeString());
        mTvThisWeekNotMustPay.setText("非必需支出：" + dataManager.getThisWeekNotMustPayString());
        mTvThisWeekPay.setText("总支出：" + dataManager.getThisWeekPayString());
        double thisWeekTotal = dataManager.getThisWeekTotal();
        color = getColorForMoney(thisWeekTotal);
        mTvThisWeekTotal.setTextColor(color);
        mTvThisWeekTotal.setText("合计：" + dataManager.getThisWeekTotalString());

        mTvTillNowIncome.setText("收入：" + dataManager.getTotalIncomeString());
        mTvTillNowNotMustPay.setText("非必需支出：" + dataManager.getTillNowNotMustPayString());
        mTvTillNowPay.setText("总支出：" + dataManager.getTotalPayString());
        double totalTotal = dataManager.getTotal();
        color = getColorForMoney(totalTotal);
        mTvTillNowTotal.setTextColor(color);
        mTvTillNowTotal.setText("合计：" + dataManager.getTotalString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recalculating on every resume keeps the figures current after returning from the record
        // list or any other screen.
        UserDataManager.getInstance().calculate();
        refreshDataDisplay();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btAddIncome:
                // ActivityAddDetail reads this type extra: 0 selects income and 1 selects pay.
                Intent i = new Intent(this, ActivityAddDetail.class);
                i.putExtra("type", 0);
                startActivityForResult(i, REQUEST_CODE_ADD_ITEM);
                break;
            case R.id.btAddPay:
                i = new Intent(this, ActivityAddDetail.class);
                i.putExtra("type", 1);
                startActivityForResult(i, REQUEST_CODE_ADD_ITEM);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any other request code, or a cancelled add, leaves the display as it was until the next
        // resume.
        if (requestCode == REQUEST_CODE_ADD_ITEM && resultCode == RESULT_OK){
            UserDataManager.getInstance().calculate();
            refreshDataDisplay();
        }
    }

    /**
     * Maps a net amount to a text color: below zero gives blue, above zero gives red, and exactly
     * zero gives black. For example, -12.5 gives blue and 30 gives red.
     */
    private int getColorForMoney(double money){
        int color;
        if (money < 0){
            color = Color.BLUE;
        }else if (money > 0){
            color = Color.RED;
        }else{
            color = Color.BLACK;
        }
        return color;
    }

}
