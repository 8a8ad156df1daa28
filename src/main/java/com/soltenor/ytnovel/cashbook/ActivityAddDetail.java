/*
 * Screen for entering one income or pay record. The intent's type, 0 or 1, picks the title, the
 * list of common notes and whether the must-pay checkbox is shown. The date starts as today and
 * can be changed with a date picker. The common-notes button hides the keyboard and then shows a
 * pull-down list whose choice fills the description. OK checks the amount, builds a ModelCashData,
 * adds it through UserDataManager and finishes with RESULT_OK.
 */
package com.soltenor.ytnovel.cashbook;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.util.BusinessUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityAddDetail extends ActivityFrame implements View.OnClickListener, TextView.OnEditorActionListener {

    private LinearLayout mLlTitle;
    private EditText mEtMoney;
    private TextView mTvTitle;
    private Button mOkButton, mBtChangYong;
    private EditText mEtDes;
    private LinearLayout mLlMustPay;
    private CheckBox mCbMustPay;

    // 0 = income, 1 = pay
    private int mType;

    /**
     * Date parts as Calendar uses them: the month is zero-based, so it is shifted by one only when
     * shown.
     */
    private int mDateYear, mDateMonth, mDateDay;

    private TextView mTvDate;

    private Handler mHandler = new Handler();

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_cashbook_activity_add_detail);
    }

    @Override
    protected void initValues() {
        // A missing extra counts as 0, income.
        mType = getIntent().getIntExtra("type", 0);

        Calendar calendar = Calendar.getInstance();
        mDateYear = calendar.get(Calendar.YEAR);
        mDateMonth = calendar.get(Calendar.MONTH);
        mDateDay = calendar.get(Calendar.DATE);
    }

    @Override
    protected void initViews() {
        mEtMoney = (EditText) findViewById(R.id.etMoney);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mOkButton = (Button) findViewById(R.id.btOk);
        mEtDes = (EditText) findViewById(R.id.etDes);
        // The must-pay row is only looked up and made visible for pay entries. For income,
        // mLlMustPay and mCbMustPay stay null, and the OK handler reads the checkbox only under
        // the same mType == 1 test.
        if (mType == 1){
            mLlMustPay = (LinearLayout) findViewById(R.id.llMustPay);
            mLlMustPay.setVisibility(View.VISIBLE);
            mCbMustPay = (CheckBox) findViewById(R.id.cbMustPay);
        }
        mBtChangYong = (Button) findViewById(R.id.btChangYong);
        mLlTitle = (LinearLayout) findViewById(R.id.llTitle);
        mTvDate = (TextView) findViewById(R.id.tvDate);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setValuesForViews() {
        // Month index 2 and day 5 become "03" and "05" after padding, and the year is padded to
        // four digits.
        mTvDate.setText(String.format("%04d-%02d-%02d", mDateYear, mDateMonth + 1, mDateDay));

        if (mType == 0){
            mTvTitle.setText("新增收入");
        }else{
            mTvTitle.setText("新增支出");
        }

        BusinessUtil.setButtonBackground(mOkButton);
        BusinessUtil.setButtonBackground(mBtChangYong);

        mEtMoney.setBackgroundResource(BusinessUtil.getInputBg());
        mEtDes.setBackgroundResource(BusinessUtil.getInputBg());
    }

    @Override
    protected void setListeners() {
        mTvDate.setOnClickListener(this);
        mBtChangYong.setOnClickListener(this);
        mOkButton.setOnClickListener(this);

        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new MoneyInputFilter(7);
        mEtMoney.setFilters(inputFilters);

        mEtMoney.setOnEditorActionListener(this);
    }

    @Override
    protected void initOver() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btChangYong:
                try{
                    InputMethodManager inputManager = (InputMethodManager)
                            this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null when no view has focus; the resulting exception
                    // is caught below, and the pull-down list is then not shown.
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // The list is posted 50 ms later rather than shown at once, so it runs on a
                    // later pass of the main thread, after the hide request.
                    mHandler.postDelayed(mShowPopWindow, 50);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.tvDate:
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mDateYear = year;
                        mDateMonth = monthOfYear;
                        mDateDay = dayOfMonth;

                        mTvDate.setText(String.format("%04d-%02d-%02d",
                                mDateYear, mDateMonth + 1, mDateDay));
                    }
                };
                // The dialog opens on the currently chosen date and writes the picked date back
                // into the same fields and the label.
                final DatePickerDialog dpd = new DatePickerDialog(this, listener, mDateYear,
                        mDateMonth, mDateDay);
                dpd.show();
                break;
            case R.id.btOk:
                String money = mEtMoney.getText().toString();
                // An empty field is rejected before Float.valueOf, which would throw
                // NumberFormatException on it.
                if (money.length() == 0){
                    Toast.makeText(this, "请输入正确的金额！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Float m = Float.valueOf(money);
                // Amounts of 0.01 or less, including zero and negatives, are rejected; 0.02
                // passes.
                if (m <= 0.01){
                    Toast.makeText(this, "请输入正确的金额！", Toast.LENGTH_SHORT).show();
                    return;
                }

                String des = mEtDes.getText().toString();
                ModelCashData md = new ModelCashData();
                md.setMoney(m);
                md.setDescription(des);
                md.setType(mType);

                Date d = Calendar.getInstance().getTime();
                // The day is set to 1 before the year and month so the month change cannot roll
                // over. If today is the 31st and the chosen month has 30 days, setting the month
                // first would push the date into the next month.
                d.setDate(1);
                d.setYear(mDateYear - 1900);
                d.setMonth(mDateMonth);
                d.setDate(mDateDay);
                // Only the year, month and day come from the picker; the current time of day is
                // kept in the stored value.
                md.setDate(d.getTime());

                if (mType == 1){
                    md.setMustPay(mCbMustPay.isChecked());
                }

                // The record is added before finishing; RESULT_OK makes ActivityCashBook
                // recalculate its totals.
                UserDataManager.getInstance().addDataItem(md);

                Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                this.finish();
                break;

        }
    }

    private PullDownList mPopWindow;

    private Runnable mShowPopWindow = new Runnable() {
        @Override
        public void run() {
            List<String> list = SettingsManager.getInstance().getIncomeUsuallyNotes();
            if (mType == 1){
                list = SettingsManager.getInstance().getPayUsuallyNotes();
            }
            mPopWindow = new PullDownList(ActivityAddDetail.this, mLlTitle, list);
            mPopWindow.setType(mType);
            mPopWindow.setListener(new PullDownList.OnItemSelectedListener() {
                @Override
                public void onSelected(String content) {
                    mEtDes.setText(content);
                    mEtDes.setSelection(content.length());
                }
            });
            mPopWindow.popupWindwShowing();
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only a key event with the Enter code is handled; editor actions without a key event
        // return false and keep their default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }
}
