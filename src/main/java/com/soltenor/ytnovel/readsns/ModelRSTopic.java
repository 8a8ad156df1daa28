package com.soltenor.ytnovel.readsns;

import com.soltenor.ytnovel.writesns.ModelSnsTopic;

/**
 * A read-sns topic: the common topic with a title and the book it recommends or asks for.
 */
public class ModelRSTopic extends ModelSnsTopic {

    private int bookId;
    private String bookName;
    private String title;

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getTitle() {
        return title;
    }
}
