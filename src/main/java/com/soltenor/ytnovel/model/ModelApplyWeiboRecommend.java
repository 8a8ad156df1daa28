/*
 * Serializable record of one Weibo-recommendation application, with the same four string fields as
 * the self-recommendation record: result, time, state code and applicant's words. The accessors
 * store values as given, and getApplyStateStr turns the state code into a display label.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelApplyWeiboRecommend implements Serializable {


    private String applyResult;
    private String applyTime;
    private String applyState;
    private String applyWord;

    public String getApplyResult() {
        return applyResult;
    }

    public void setApplyResult(String applyResult) {
        this.applyResult = applyResult;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getApplyState() {
        return applyState;
    }

    /**
     * Maps "0" to the under-review label and "1" to the approved label; anything else, including
     * an empty string, is reported as not approved. A null state throws NullPointerException.
     */
    public String getApplyStateStr() {
        if (applyState.equals("0")) {
            return "审核中";
        } else if (applyState.equals("1")) {
            return "审核通过";
        } else {
            return "审核不通过";
        }
    }

    public void setApplyState(String applyState) {
        this.applyState = applyState;
    }

    public String getApplyWord() {
        return applyWord;
    }

    public void setApplyWord(String applyWord) {
        this.applyWord = applyWord;
    }
}
