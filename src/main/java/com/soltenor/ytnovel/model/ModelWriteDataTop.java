/*
 * Pairs a player with an int word count and an int duration; accessors are unchecked and unset
 * values read null or 0.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

//创作者话题相关数据
public class ModelWriteDataTop implements Serializable {
    private static final long serialVersionUID = 823056233417951776L;
    /**
     * Serialized with this object, so a non-null player must be serializable too.
     */
    private ModelPlayer player;//玩家信息
    private int wordCount;//字数
    private int second;//时长

    public ModelPlayer getPlayer() {
        return player;
    }

    public void setPlayer(ModelPlayer player) {
        this.player = player;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
