/*
 * Persistent record of one compete-room entry. The ahibernate annotations map it to table
 * competeHistory, with one column per field under the same name. It holds the novel and chapter
 * being written, the room, the user's state and the room's state as plain ints, and the word count
 * captured on entry. The class only stores and returns values, so what each state code means is
 * decided by its callers.
 */
package com.soltenor.ytnovel.compcodes.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * 竞赛室历史记录、新建的记录，和*竞赛室*记录
 */
@Table(name = "competeHistory")
public class ModelCompeteHistory implements Serializable {
    @Column(name = "id")
    @Id
    private int id;
    // 小说id
    @Column(name = "novelId")
    private int novelId;
    // 章节id
    @Column(name = "chapterId")
    private int chapterId;
    // 当前用户对应的房间Id
    @Column(name = "roomId")
    private int roomId;
    // 个人竞赛状态
    @Column(name = "myState")
    private int myState;
    // 当前用户对应的房间状态
    @Column(name = "roomState")
    private int roomState;
    // 房间主人id  0:本地记录
    @Column(name = "userId")
    private int userId;
    /**
     * Like every int field here, it reads as 0 until a value is set or loaded from the column.
     */
    @Column(name = "preWordCount")
    private int preWordCount;// 进入房间前的字数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNovelId() {
        return novelId;
    }

    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getMyState() {
        return myState;
    }

    public void setMyState(int myState) {
        this.myState = myState;
    }

    public int getRoomState() {
        return roomState;
    }

    public void setRoomState(int roomState) {
        this.roomState = roomState;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPreWordCount() {
        return preWordCount;
    }

    public void setPreWordCount(int preWordCount) {
        this.preWordCount = preWordCount;
    }
}
