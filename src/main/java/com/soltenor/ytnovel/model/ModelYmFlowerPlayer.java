/*
 * Holds a user's id, nickname, sex, header URL and city together with a send time, sign-status
 * ints and three membership booleans. It does not implement Serializable, so passing an instance
 * through Java serialization, directly or as a non-null field of a serializable object, throws
 * NotSerializableException.
 */
package com.soltenor.ytnovel.model;

public class ModelYmFlowerPlayer {

    private int id;//用户 Id
    private String nickName;
    private int sex;
    private String headerUrl;
    private String userCity;
    /**
     * Sign status is an int while the membership flags are booleans; neither range is checked, and
     * unset ints read 0.
     */
    private int userIsSigned;
    /**
     * Stored as given; no parsing or format is applied to the time text.
     */
    private String sendTime;
    private int userSignLevel;
    /**
     * The three VIP flags are independent, so more than one can be true at once; all start false.
     */
    private boolean userIsVip;

    private boolean userIsYVip;// 是否是悦婷VIP用户,true:是，false:否
    private boolean userIsTVip;// 是否是专属VIP用户,true:是，false:否

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getUserCity() {
        return userCity;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public boolean isUserIsVip() {
        return userIsVip;
    }

    public void setUserIsVip(boolean userIsVip) {
        this.userIsVip = userIsVip;
    }

    public int getUserIsSigned() {
        return userIsSigned;
    }

    public void setUserIsSigned(int userIsSigned) {
        this.userIsSigned = userIsSigned;
    }

    public int getUserSignLevel() {
        return userSignLevel;
    }

    public void setUserSignLevel(int userSignLevel) {
        this.userSignLevel = userSignLevel;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isUserIsYVip() {
        return userIsYVip;
    }

    public void setUserIsYVip(boolean userIsYVip) {
        this.userIsYVip = userIsYVip;
    }

    public boolean isUserIsTVip() {
        return userIsTVip;
    }

    public void setUserIsTVip(boolean userIsTVip) {
        this.userIsTVip = userIsTVip;
    }
    
    
}
