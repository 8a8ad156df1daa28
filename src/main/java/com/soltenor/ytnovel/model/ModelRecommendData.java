/*
 * Holds one recommendation record: a book id, the click, collect, read and show counts as ints,
 * and date and pos as strings. Every field has a getter and a setter, so records can be built in
 * code.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelRecommendData implements Serializable {

    private int bookId;
    private int click;
    private int collect;
    /**
     * date is a String, not a parsed time, so sorting records by it depends on the text format it
     * arrives in.
     */
    private String date;
    private String pos;
    private int read;
    private int show;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }
}
