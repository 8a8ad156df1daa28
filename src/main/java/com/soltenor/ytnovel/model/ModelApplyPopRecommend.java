/*
 * Serializable record of one pop-recommendation application: book name, numeric book id, apply
 * time, coin amount and result text. The accessors only store and return values, except getResult,
 * which never returns null.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelApplyPopRecommend implements Serializable {

    private String bookName;
    private int bookId;
    private String applyTime;
    private int coin;
    private String result;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }


    public String getResult() {
        // An unset result comes back as an empty string, so callers can display or concatenate it
        // without a null check.
        if (result == null) {
            return "";
        }
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
