/*
 * Holds one cash-book entry, mapped to TableCash by the library annotations: amount, note, date in
 * milliseconds, income-or-pay type and an essential flag. CashDao reads and writes the same column
 * names by hand, and an id of 0 tells it the entry is new.
 */
package com.soltenor.ytnovel.cashbook;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * 记账记录
 *
 */
@Table(name = "TableCash")
public class ModelCashData implements Serializable {

    /**
     * ActivityRecordList.calculate treats any type other than EPay as income, while
     * AdapterRecordList shows any type other than EIncome as pay.
     */
    public static final int EIncome = 0;// 收入

    public static final int EPay = 1;// 支出

    @Id
    @Column(name = "id")
    private int mId;

    @Column(name = "money")
    private double mMoney;// 金额

    @Column(name = "description")
    private String mDescription = "";// 说明

    @Column(name = "date")
    private long mDate;// 日期，毫秒

    @Column(name = "type")
    private int mType;// 类型：收入或支出

    /**
     * Kept as an int so it maps to an integer column; getMustPay is true only for exactly 1.
     */
    @Column(name = "mustPay")
    private int mMustPay;// 是否必要支出

    public double getMoney() {
        return mMoney;
    }

    public void setMoney(double money) {
        mMoney = money;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setMustPay(boolean mustPay) {
        mMustPay = mustPay ? 1 : 0;
    }

    public boolean getMustPay() {
        return mMustPay == 1 ? true : false;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

}
