/*
 * Read-only entry of a novel: book id and name, author, cover URL, word count, and a reward amount
 * and sign date kept as strings, so the caller parses them. Having no setters, it is filled
 * reflectively or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelInviteSignNovel implements Serializable {

    private String author;
    private int bookId;
    private String bookName;
    private String coverUrl;
    private String rewardMoney;
    private String signDate;
    private int wordCount;

    public String getAuthor() {
        return author;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getRewardMoney() {
        return rewardMoney;
    }

    public String getSignDate() {
        return signDate;
    }

    public int getWordCount() {
        return wordCount;
    }
}
