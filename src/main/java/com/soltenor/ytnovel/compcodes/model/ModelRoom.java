/*
 * Plain serializable holder for a compete room's settings and status; unlike ModelCompeteHistory
 * it carries no table annotations. Numeric fields default to 0 until set, which for state is the
 * created-but-not-started code listed beside it.
 */
package com.soltenor.ytnovel.compcodes.model;

import java.io.Serializable;

public class ModelRoom implements Serializable {
    private int id;
    private int targetMinute;// 挑战时间
    private int maxCount;// 最大加入人数
    private int state;// 房间状态  创建未开始 0  进行中 1  结束 2   取消 -1
    /**
     * Kept as a String, unlike the int id fields, so topic ids pass through without parsing.
     */
    private String topicId;
    private String password;// 密码
    private int ownerUserId;// 创建者id
    private String beginTime;// 开始时间
    private int targetWordCount;// 总字数
    private String roomNumber;// 房间号
    private String descp;// 房间描述
    /**
     * Has no inline note; it matches the preWordCount field of ModelCompeteHistory by name and
     * type.
     */
    private int preWordCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTargetMinute() {
        return targetMinute;
    }

    public void setTargetMinute(int targetMinute) {
        this.targetMinute = targetMinute;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Null comes back as an empty string, so callers can test for no password with isEmpty()
     * instead of a null check.
     */
    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public int getTargetWordCount() {
        return targetWordCount;
    }

    public void setTargetWordCount(int targetWordCount) {
        this.targetWordCount = targetWordCount;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }

    /**
     * Same null-to-empty rule as getPassword; getRoomNumber, getTopicId and getBeginTime have no
     * such guard and may return null.
     */
    public String getDescp() {
        return descp == null ? "" : descp;
    }

    public int getPreWordCount() {
        return preWordCount;
    }

    public void setPreWordCount(int preWordCount) {
        this.preWordCount = preWordCount;
    }
}
