/*
 * Shows the cash records whose dates fall in a chosen range, with totals, and lets a long-press
 * delete one. Two calendars hold the range, and tapping either date text opens a picker that
 * changes it. The query button, and initOver once at start-up, run queryDetail. It reloads the
 * shared record list from CashDao, refreshes the adapter, recomputes the four totals and rewrites
 * the summary line. A delete from the context menu runs the same refresh steps after removing the
 * record from the database, from UserDataManager and from the list.
 */
package com.soltenor.ytnovel.cashbook;

import android.app.DatePickerDialog;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenor.ytnovel.R;
import com.soltenor.ytnovel.activity.ActivityFrame;
import com.soltenor.ytnovel.util.BusinessUtil;
import com.soltenor.ytnovel.util.MethodsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityRecordList extends ActivityFrame implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private Button mBtQuery;
    private TextView mTvSummary;
    private ListView mListView;

    /**
     * The same list instance is handed to mListAdapter, so filling it and calling
     * notifyDataSetChanged is how the ListView updates, and positions from the list view index
     * straight into it.
     */
    private List<ModelCashData> mDataItems;
    private AdapterRecordList mListAdapter;

    /**
     * Both ends of the query range; the date pickers change these objects in place rather than
     * replacing them.
     */
    private Calendar mCdStartDate;
    private Calendar mCdEndDate;
    private SimpleDateFormat mDateFormat;

    /**
     * Recomputed from mDataItems by calculate; mTotal is income minus all pay, so it can be
     * negative.
     */
    private double mNotMustPay;
    private double mPay;
    private double mIncome;
    private double mTotal;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.yt_cashbook_activity_record_list);
    }

    /**
     * Must run before setValuesForViews and setListeners, which use the calendars, date format and
     * adapter created here.
     */
    @Override
    protected void initValues() {
        // The default range runs from the start of the first of the current month to the end of
        // today. Picking a date changes only the day, so both ends keep these times of day.
        mCdStartDate = Calendar.getInstance();
        mCdStartDate.set(Calendar.DAY_OF_MONTH, 1);
        mCdStartDate.set(Calendar.HOUR_OF_DAY, 0);
        mCdStartDate.set(Calendar.MINUTE, 0);
        mCdStartDate.set(Calendar.SECOND, 0);
        mCdStartDate.set(Calendar.MILLISECOND, 0);
        mCdEndDate = Calendar.getInstance();
        mCdEndDate.set(Calendar.HOUR_OF_DAY, 23);
        mCdEndDate.set(Calendar.MINUTE, 59);
        mCdEndDate.set(Calendar.SECOND, 59);
        mCdEndDate.set(Calendar.MILLISECOND, 999);
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        mDataItems = new ArrayList<ModelCashData>();
        mListAdapter = new AdapterRecordList(this, mDataItems);
    }

    @Override
    protected void initViews() {
        mTvStartDate = (TextView) findViewById(R.id.tvStartDate);
        mTvEndDate = (TextView) findViewById(R.id.tvEndDate);
        mBtQuery = (Button) findViewById(R.id.btQuery);
        mTvSummary = (TextView) findViewById(R.id.tvSummary);
        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        BusinessUtil.setButtonBackground(mBtQuery);
        mTvStartDate.setText("开始日期："
                + mDateFormat.format(mCdStartDate.getTime()));
        mTvEndDate.setText("结束日期：" + mDateFormat.format(mCdEndDate.getTime()));

        tvTitle.setText("查询记账记录");
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        mTvStartDate.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        mBtQuery.setOnClickListener(this);

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setFastScrollEnabled(true);

        // With the activity as creator, a long-press on a row calls onCreateContextMenu below with
        // the row's AdapterContextMenuInfo.
        mListView.setOnCreateContextMenuListener(this);
    }

    @Override
    protected void initOver() {
        // Runs the first query with the default range, so the list and summary are filled when the
        // screen opens.
        queryDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvStartDate:
            showStartDateDialog();
            break;
        case R.id.tvEndDate:
            showEndDateDialog();
            break;
        case R.id.btQuery:
            queryDetail();
            break;

        default:
            break;
        }

    }

    /**
     * Reloads the records for the current range and refreshes the list, totals and summary in that
     * order, since calculate reads the refilled mDataItems.
     */
    private void queryDetail() {
        // A range within one day passes, since the start sits at 00:00:00.000 and the end at
        // 23:59:59.999. On rejection a toast says the end date cannot be earlier than the start,
        // and the list and summary keep their previous contents.
        if (mCdEndDate.before(mCdStartDate)) {
            MethodsUtil.showToast("结束日期不能早于开始日期");
            return;
        }

        mDataItems.clear();
        CashDao dao = CashDao.getInstance();
        long s = mCdStartDate.getTimeInMillis();
        long e = mCdEndDate.getTimeInMillis();
        // Both bounds are inclusive, so records stamped exactly at either end are included;
        // results come newest first.
        List<ModelCashData> list = dao.loadCash(s, e);
        mDataItems.addAll(list);
        mListAdapter.notifyDataSetChanged();
        calculate();
        setTvSummaryText();
    }

    /**
     * Builds one line of non-essential pay, total pay, income and overall total, separated by
     * full-width spaces.
     */
    private void setTvSummaryText() {
        String notMustPay = "非必需支出：";
        notMustPay += MethodsUtil.convertMoneydoubleToMoneyString(mNotMustPay);
        notMustPay += "　总支出：";
        notMustPay += MethodsUtil.convertMoneydoubleToMoneyString(mPay);
        notMustPay += "　收入：";
        notMustPay += MethodsUtil.convertMoneydoubleToMoneyString(mIncome);
        notMustPay += "　合计：";
        notMustPay += MethodsUtil.convertMoneydoubleToMoneyString(mTotal);
        mTvSummary.setText(notMustPay);
    }

    private void showStartDateDialog() {
        DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int mon, int day) {
                mCdStartDate.set(year, mon, day);
                mTvStartDate.setText("开始日期："
                        + mDateFormat.format(mCdStartDate.getTime()));
            }
        };
        // The picker's month is zero-based like Calendar.MONTH, so values pass in unchanged, and
        // the listener's mon goes back into set the same way.
        DatePickerDialog datepickerdialog = new DatePickerDialog(
                ActivityRecordList.this, dateSet,
                mCdStartDate.get(Calendar.YEAR),
                mCdStartDate.get(Calendar.MONTH),
                mCdStartDate.get(Calendar.DAY_OF_MONTH));
        datepickerdialog.setTitle("开始日期：");
        datepickerdialog.show();
    }

    private void showEndDateDialog() {
        DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker dp, int year, int mon, int day) {
                mCdEndDate.set(year, mon, day);
                mTvEndDate.setText("结束日期："
                        + mDateFormat.format(mCdEndDate.getTime()));
            }
        };
        DatePickerDialog datepickerdialog = new DatePickerDialog(
                ActivityRecordList.this, dateSet,
                mCdEndDate.get(Calendar.YEAR), mCdEndDate.get(Calendar.MONTH),
                mCdEndDate.get(Calendar.DAY_OF_MONTH));
        datepickerdialog.setTitle("结束日期：");
        datepickerdialog.show();
    }

    /**
     * Example: pay 30 marked essential, pay 20 not essential and income 100 give mPay 50,
     * mNotMustPay 20, mIncome 100 and mTotal 50. With an empty list all four stay 0.
     */
    private void calculate() {
        mNotMustPay = 0;
        mPay = 0;
        mIncome = 0;
        mTotal = 0;

        for (ModelCashData data : mDataItems) {
            // Any type other than EPay is counted as income.
            if (data.getType() == ModelCashData.EPay) {
                mPay += data.getMoney();
                if (!data.getMustPay()) {
                    mNotMustPay += data.getMoney();
                }
                mTotal -= data.getMoney();
            } else {
                mIncome += data.getMoney();
                mTotal += data.getMoney();
            }
        }
    }

    /**
     * Item id added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int MENU_ITEM_DELETE = 0;

    // 长按ListView时弹出菜单的内容
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // Menu info that is not an AdapterContextMenuInfo leaves the menu empty instead of
            // throwing.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        // info.position indexes mDataItems directly, which works because the adapter is backed by
        // that same list.
        menu.setHeaderTitle("备注：" + mDataItems.get(info.position).getDescription());
        menu.add(0, MENU_ITEM_DELETE, 0, "删除");
    }

    /**
     * 长按列表时弹出菜单,响应菜单事件
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        switch (item.getItemId()) {
        case MENU_ITEM_DELETE:
            final ModelCashData modelCashData = mDataItems.get(info.position);

            CashDao dao = CashDao.getInstance();
            // The record is removed by id from the database first, then from UserDataManager, then
            // from the on-screen list.
            dao.delete(modelCashData.getId());
            MethodsUtil.showToast("删除成功");

            UserDataManager.getInstance().removeItem(modelCashData.getId());

            // ModelCashData does not override equals, so this removes by identity the exact
            // element fetched above.
            mDataItems.remove(modelCashData);
            mListAdapter.notifyDataSetChanged();
            // The totals and summary are rebuilt from the shortened list without querying the
            // database again.
            calculate();
            setTvSummaryText();
            return true;
        default:
            return false;
        }
    }

    /**
     * Registered in setListeners but empty: a tap does nothing, and only a long-press acts on a
     * row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }
}
