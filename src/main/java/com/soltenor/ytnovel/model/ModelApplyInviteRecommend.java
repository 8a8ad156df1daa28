/*
 * Serializable record of one invite-recommendation application: book name, result text, apply
 * time, state code, invite count and pass time, all held as strings. The accessors only store and
 * return values, except getApplyStateStr, which turns the state code into a display label.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelApplyInviteRecommend implements Serializable {

    private String bookName;
    private String applyResult;
    private String applyTime;
    private String applyState;

    private String inviteCount;
    private String passTime;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }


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
     * Maps the state code to a label: "0" gives "审核中" (under review), "1" gives "审核通过" (approved),
     * and any other value gives "审核不通过" (not approved). Because equals is called on the field
     * itself, a null applyState throws NullPointerException instead of falling through to the last
     * branch.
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

    public String getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(String inviteCount) {
        this.inviteCount = inviteCount;
    }

    public String getPassTime() {
        return passTime;
    }

    public void setPassTime(String passTime) {
        this.passTime = passTime;
    }
}
