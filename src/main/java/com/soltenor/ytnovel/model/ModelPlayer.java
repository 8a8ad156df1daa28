/*
 * Holds a user profile: an id, fan and follow counts, a header URL, signing values, a nickname,
 * sex, a signature, a city, yuetingNumber and three boolean flags. Most fields have setters, but
 * followCount, signature, userCity and yuetingNumber have getters only. Every int reads 0 and
 * every boolean reads false until it is set.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelPlayer implements Serializable {

    private int id;
    private int fanCount;
    private int followCount;
    private String headerUrl;
    /**
     * isSigned is stored as an int despite its boolean-style name, so its accessors are
     * getIsSigned and setIsSigned rather than an is-prefixed getter.
     */
    private int isSigned;
    private String nickName;
    private int sex;
    private int signLevel;
    private String signature;
    private String userCity;
    private String yuetingNumber;
    /**
     * The boolean fields keep the is prefix, but their accessors drop it (isTVip(), setTVip(),
     * isVip(), setVip()). Accessor-based tools therefore see property names that differ from the
     * field names, while field-based tools see isTVip, isVip and isYVip.
     */
    private boolean isTVip;
    private boolean isVip;
    private boolean isYVip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFanCount() {
        return fanCount;
    }

    public void setFanCount(int fanCount) {
        this.fanCount = fanCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public int getIsSigned() {
        return isSigned;
    }

    public void setIsSigned(int isSigned) {
        this.isSigned = isSigned;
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

    public int getSignLevel() {
        return signLevel;
    }

    public void setSignLevel(int signLevel) {
        this.signLevel = signLevel;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserCity() {
        return userCity;
    }

    public String getYuetingNumber() {
        return yuetingNumber;
    }

    public boolean isTVip() {
        return isTVip;
    }

    public void setTVip(boolean isTVip) {
        this.isTVip = isTVip;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    public boolean isYVip() {
        return isYVip;
    }

    public void setYVip(boolean isYVip) {
        this.isYVip = isYVip;
    }
}
