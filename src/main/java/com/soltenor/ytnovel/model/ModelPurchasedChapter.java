/*
 * Holds one purchased chapter: its id, a long buyTime, its name and a coin amount kept as a
 * String, all read-only.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelPurchasedChapter implements Serializable {

    private int chapterId;
    private long buyTime;
    private String chapterName;
    private String coin;

    public int getChapterId() {
        return chapterId;
    }

    public long getBuyTime() {
        return buyTime;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getCoin() {
        return coin;
    }
}
