/*
 * Holds one recommendation channel: an id, a list of ModelBook, a title, the change, channelType
 * and resort strings, and four boolean flags. Only books has a setter, so the list can be replaced
 * after the other fields are filled by reflection or deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;
import java.util.List;

public class ModelRecommendChannel implements Serializable {

    private int id;
    /**
     * books is null when it was never set, and setBooks stores the given list reference without
     * copying it, so later changes to that list show through getBooks.
     */
    private List<ModelBook> books;
    private String change;
    private String channelType;
    private String resort;
    private String title;
    private boolean hasMore;
    private boolean hideTitle;
    private boolean rightMore;
    private boolean singleRow;

    public int getId() {
        return id;
    }

    public List<ModelBook> getBooks() {
        return books;
    }

    public void setBooks(List<ModelBook> books) {
        this.books = books;
    }

    public String getChange() {
        return change;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getResort() {
        return resort;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public boolean isRightMore() {
        return rightMore;
    }

    public boolean isSingleRow() {
        return singleRow;
    }
}
