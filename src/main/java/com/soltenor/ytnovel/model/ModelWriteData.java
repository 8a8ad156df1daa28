/*
 * One writing-statistics entry: a date string, an int second count and an int word count. Every
 * field has a setter, so calling code builds and updates these entries itself.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelWriteData implements Serializable {

    private String date;
    private int second;
    private int wordCount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }
}
