/*
 * Member row in a room's player list, pairing the player object with that player's status, word
 * count, time spent, speed and chapter.
 */
package com.soltenor.ytnovel.compcodes.model;

import com.soltenor.ytnovel.model.ModelPlayer;

import java.io.Serializable;

/**
 * 房间用户列表
 */
public class ModelRoomPlayer implements Serializable {
    private ModelPlayer player;
    private int state;// 0 在线 1 离线 2 完成
    /**
     * Stored as text; getSpeed turns null into "0", so display code never receives null from it.
     */
    private String speed;
    private int wordCount;// 字数
    private int spendTime;// 耗时
    private String chapter;// 所属章节

    public ModelPlayer getPlayer() {
        return player;
    }

    public void setPlayer(ModelPlayer player) {
        this.player = player;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSpeed() {
        return speed == null ? "0" : speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(int spendTime) {
        this.spendTime = spendTime;
    }

    /**
     * Unlike getSpeed, this returns null when no chapter was set.
     */
    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }
}
