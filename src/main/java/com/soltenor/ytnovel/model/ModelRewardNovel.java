/*
 * Holds one reward entry: the giver's user fields, the book name, an int coin count, a String
 * money amount, a recharge time, a reply count and the content. Only hide has a setter, so it is
 * the only field that can change after the entry is filled.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelRewardNovel implements Serializable {

    private int id;
    private String bookName;
    /**
     * coin is an int while money is a String, so the two cannot be compared or summed until money
     * is parsed.
     */
    private int coin;
    private String content;
    private String headUrl;
    /**
     * hide is an int flag that reads 0 until it is set.
     */
    private int hide;
    private String money;
    private long rechargeTime;
    private int replyCount;
    private int sex;
    private int userId;
    private int userIsSigned;
    private String userName;
    private int userSignLevel;
    private boolean userIsTVip;
    private boolean userIsVip;
    private boolean userIsYVip;

    public int getId() {
        return id;
    }

    public String getBookName() {
        return bookName;
    }

    public int getCoin() {
        return coin;
    }

    public String getContent() {
        return content;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public String getMoney() {
        return money;
    }

    public long getRechargeTime() {
        return rechargeTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getSex() {
        return sex;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserIsSigned() {
        return userIsSigned;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserSignLevel() {
        return userSignLevel;
    }

    public boolean isUserIsTVip() {
        return userIsTVip;
    }

    public boolean isUserIsVip() {
        return userIsVip;
    }

    public boolean isUserIsYVip() {
        return userIsYVip;
    }
}
