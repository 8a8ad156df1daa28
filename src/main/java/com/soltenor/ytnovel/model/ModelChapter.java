/*
 * Chapter entity for table "TableChapter", holding a chapter's id, display name, owning bookId and
 * start offset. A convenience constructor generates a default name from the id; otherwise the
 * class is plain accessors.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableChapter")
public class ModelChapter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Names the chapter "第N节" with N one more than the id, so chapterId 0 gives "第1节" and
     * chapterId 9 gives "第10节". The id is assigned first because the name is computed from it.
     */
    public ModelChapter(int chapterId) {
        this.chapterId = chapterId;
        chapterName = "第" + (this.chapterId + 1) + "节";
    }

    public ModelChapter() {
    }

    /**
     * Sole primary key. bookId is not part of it, so chapterId must be unique across all books in
     * the table, not just within one book.
     */
    @Column(name = "chapterId")
    @Id
    private int chapterId;

    @Column(name = "chapterName")
    private String chapterName;

    @Column(name = "bookId")
    private int bookId;

    @Column(name = "startPos")
    private int startPos;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
}
