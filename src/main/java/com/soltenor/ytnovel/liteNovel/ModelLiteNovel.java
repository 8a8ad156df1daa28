/*
 * Holds a lite novel's book details (author, cover, id, name, counts, creation time and short
 * info) on top of the user post fields it inherits; collectCount is the one field with a setter.
 */
package com.soltenor.ytnovel.liteNovel;

import com.soltenor.ytnovel.model.ModelUserPost;

public class ModelLiteNovel extends ModelUserPost {

    private String author;
    private String bookCover;
    private int bookId;
    private String bookName;
    private int collectCount;
    private long createtime;
    private int replyCount;
    private String simpleInfo;

    public String getAuthor() {
        return author;
    }

    public String getBookCover() {
        return bookCover;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getCollectCount() {
        return collectCount;
    }

    /**
     * Lets a caller change the collect count on an object it already holds, while the other fields
     * keep their values.
     */
    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getSimpleInfo() {
        return simpleInfo;
    }
}
