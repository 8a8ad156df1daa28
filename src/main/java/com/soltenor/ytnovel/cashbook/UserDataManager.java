/*
 * Holds the cash records in memory and derives income, spending and unnecessary spending for the
 * current week, the current month and all time. Records are loaded once through CashDao when the
 * single instance is built. addDataItem and deleteDataItem change both storage and the in-memory
 * list, but the totals and the unnecessary-spending lists change only when calculate runs again.
 * The string getters pass the same figures, or income minus spending, to MethodsUtil for display.
 */
package com.soltenor.ytnovel.cashbook;

import com.soltenor.ytnovel.util.MethodsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserDataManager {

    private static UserDataManager mInstance;
    private List<ModelCashData> mDataArray;
    /**
     * Spending records not marked as required, per period; calculate clears and refills these same
     * list objects, which the getters hand out.
     */
    private List<ModelCashData> mThisWeekNotMustPayDataArray;
    private List<ModelCashData> mThisMonthNotMustPayDataArray;
    private List<ModelCashData> mTillNowNotMustPayDataArray;
    /**
     * Public totals, all reset and rebuilt by calculate; they read as zero until calculate first
     * runs.
     */
    public double mThisWeekIncome;
    public double mThisWeekPay;
    public double mThisMonthIncome;
    public double mThisMonthPay;
    public double mTillNowIncome;
    public double mTillNowPay;
    public double mThisMonthNotMustPay;
    public double mThisWeekNotMustPay;
    public double mTillNowNotMustPay;

    private UserDataManager() {
        mThisWeekIncome = 0;
        mThisWeekPay = 0;
        mThisMonthIncome = 0;
        mThisMonthPay = 0;
        mTillNowIncome = 0;
        mTillNowPay = 0;
        mThisMonthNotMustPay = 0;
        mThisWeekNotMustPay = 0;
        mTillNowNotMustPay = 0;
        mDataArray = CashDao.getInstance().loadAllCash();
        // A null result from loadAllCash is replaced by an empty list, so later loops and adds
        // need no null checks.
        if (mDataArray == null) {
            mDataArray = new ArrayList<>();
        }

        mThisWeekNotMustPayDataArray = new ArrayList<>();
        mThisMonthNotMustPayDataArray = new ArrayList<>();
        mTillNowNotMustPayDataArray = new ArrayList<>();

    }

    public static UserDataManager getInstance() {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new UserDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The record is written through updateCashData before being appended; the totals stay
     * unchanged until calculate runs.
     */
    public void addDataItem(ModelCashData data) {
        CashDao.getInstance().updateCashData(data);
        mDataArray.add(data);
    }

    /**
     * Deletes the stored record by id, then drops the first in-memory record with that id.
     */
    public void deleteDataItem(ModelCashData data) {
        CashDao.getInstance().delete(data.getId());
        removeItem(data.getId());
    }

    public String getThisWeekPayString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mThisWeekPay);
    }

    public String getThisWeekNotMustPayString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mThisWeekNotMustPay);
    }

    public String getThisMonthNotMustPayString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mThisMonthNotMustPay);
    }

    public String getTillNowNotMustPayString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mTillNowNotMustPay);
    }

    public String getThisWeekIncomeString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mThisWeekIncome);
    }

    /**
     * The net figure is income minus spending, so 100 earned and 30 spent gives 70 before
     * formatting; a negative value means more was spent than earned.
     */
    public String getThisWeekTotalString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mThisWeekIncome - mThisWeekPay);
    }

    public String getThisMonthPayString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mThisMonthPay);
    }

    public String getThisMonthIncomeString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mThisMonthIncome);
    }

    public String getThisMonthTotalString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mThisMonthIncome - mThisMonthPay);
    }

    public String getTotalPayString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mTillNowPay);
    }

    public String getTotalIncomeString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mTillNowIncome);
    }

    public String getTotalString() {
        return MethodsUtil.convertMoneydoubleToMoneyString(mTillNowIncome - mTillNowPay);
    }

    public double getThisWeekPay() {
        return mThisWeekPay;
    }

    public double getThisWeekIncome() {
        return mThisWeekIncome;
    }

    public double getThisWeekTotal() {
        return mThisWeekIncome - mThisWeekPay;
    }

    public double getThisMonthPay() {
        return mThisMonthPay;
    }

    public double getThisMonthIncome() {
        return mThisMonthIncome;
    }

    public double getThisMonthTotal() {
        return mThisMonthIncome - mThisMonthPay;
    }

    public double getTotalPay() {
        return mTillNowPay;
    }

    public double getTotalIncome() {
        return mTillNowIncome;
    }

    public double getTotal() {
        return mTillNowIncome - mTillNowPay;
    }

    /**
     * Every total and list is reset first, so repeated calls never double-count; each record then
     * adds to the all-time figures and, when its date matches, to the month and week figures.
     */
    public void calculate() {
        mThisMonthIncome = 0;
        mThisMonthPay = 0;
        mThisWeekIncome = 0;
        mThisWeekPay = 0;
        mTillNowIncome = 0;
        mTillNowPay = 0;
        mThisMonthNotMustPay = 0;
        mThisWeekNotMustPay = 0;
        mTillNowNotMustPay = 0;
        mThisMonthNotMustPayDataArray.clear();
        mThisWeekNotMustPayDataArray.clear();
        mTillNowNotMustPayDataArray.clear();

        // 今天
        Calendar calForToday = Calendar.getInstance();

        for (int i = 0, size = mDataArray.size(); i < size; i++) {
            ModelCashData data = mDataArray.get(i);
            // 有关此笔记录时间的日历实例
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(data.getDate());
            if (data.getType() == ModelCashData.EIncome) {// 此笔为收入
                // 累积的收入
                mTillNowIncome += data.getMoney();

                // A month matches only when the year matches too, so the same month of last year
                // is left out.
                if (cal.get(Calendar.MONTH) == calForToday.get(Calendar.MONTH)
                        && cal.get(Calendar.YEAR) == calForToday.get(Calendar.YEAR)) {
                    // 本月的收入
                    mThisMonthIncome += data.getMoney();
                }
                if (inTodaySWeek(cal)) {
                    // 本周的收入
                    mThisWeekIncome += data.getMoney();
                }
            } else {// 花费
                // 累积的花费
                mTillNowPay += data.getMoney();
                // Spending not marked as required also counts as unnecessary spending for each
                // period it falls in.
                if (!data.getMustPay()) {
                    mTillNowNotMustPay += data.getMoney();
                    mTillNowNotMustPayDataArray.add(data);
                }
                // This month test must run before inTodaySWeek, because that method moves cal
                // forward toward today and can change its month.
                if (cal.get(Calendar.MONTH) == calForToday.get(Calendar.MONTH)
                        && cal.get(Calendar.YEAR) == calForToday.get(Calendar.YEAR)) {
                    // 本月的花费
                    mThisMonthPay += data.getMoney();
                    if (!data.getMustPay()) {
                        mThisMonthNotMustPay += data.getMoney();
                        mThisMonthNotMustPayDataArray.add(data);
                    }
                }
                if (inTodaySWeek(cal)) {
                    // 本周的花费
                    mThisWeekPay += data.getMoney();
                    if (!data.getMustPay()) {
                        mThisWeekNotMustPay += data.getMoney();
                        mThisWeekNotMustPayDataArray.add(data);
                    }
                }
            }
        }
    }

    // 判断给定日期是否在本周内（周一为一周的第一天），会修改传入的日历
    private boolean inTodaySWeek(Calendar cal) {
        // 今天的日历
        int i = 0;
        // Both calendars are cut to midnight so only whole days are compared; a record later today
        // still counts as today.
        Calendar calForToday = Calendar.getInstance();
        calForToday.set(Calendar.HOUR_OF_DAY, 0);
        calForToday.set(Calendar.MINUTE, 0);
        calForToday.set(Calendar.SECOND, 0);
        calForToday.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // A record dated after today is never in this week.
        if (calForToday.before(cal)) {
            return false;
        }
        // Counts in i the days from the record up to today, giving up once more than seven are
        // counted, which is already outside any week.
        while (cal.before(calForToday)) {
            i++;
            cal.add(Calendar.DAY_OF_YEAR, 1);
            if (i > 7) {
                return false;
            }
        }
        // With Monday as the first day, Sunday is the seventh day, so records up to six days back
        // fall in the week.
        if (calForToday.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            if (i <= 6) {
                return true;
            }
        } else {
            // DAY_OF_WEEK minus 2 is the number of days since Monday: on a Wednesday (4) a Monday
            // record has i = 2 and 4 - 2 >= 2 holds, while the Sunday before has i = 3 and fails.
            if ((calForToday.get(Calendar.DAY_OF_WEEK) - 2) >= i) {
                return true;
            }
        }
        return false;

    }


    /**
     * Stops right after the first match, since carrying on with the for-each loop after a removal
     * could throw ConcurrentModificationException; other records with the same id stay.
     */
    public void removeItem(long id) {
        for (ModelCashData data : mDataArray) {
            if (data.getId() == id) {
                mDataArray.remove(data);
                break;
            }
        }
    }

    /**
     * These lists are filled only by calculate, so their contents change on the next calculate
     * call.
     */
    public List<ModelCashData> getThisWeekNotMustPayDataArray() {
        return mThisWeekNotMustPayDataArray;
    }

    public List<ModelCashData> getThisMonthNotMustPayDataArray() {
        return mThisMonthNotMustPayDataArray;
    }

    public List<ModelCashData> getTillNowNotMustPayDataArray() {
        return mTillNowNotMustPayDataArray;
    }
}
