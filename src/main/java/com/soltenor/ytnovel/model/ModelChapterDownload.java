/*
 * Holds one chapter's download entry: book id and name, chapter id and name, price, word count,
 * update time and a failure message, each with a plain getter and setter and no checks.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelChapterDownload implements Serializable {

    private int bookId;
    private String bookName;
    private String chapterName;
    /**
     * failedMsg stays null until set, so callers must check it before showing it.
     */
    private String failedMsg;
    /**
     * price is an int with no range check, and its default is 0, so an unset price can't be told
     * from a price of zero.
     */
    private int price;
    private long updateTime;
    private int wordCount;
    /**
     * chapterId is a String while bookId is an int, so comparing it with int chapter ids such as
     * ModelChapterRecord's needs a conversion.
     */
    private String chapterId;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
