/*
 * Maps one row of the ChapterReadRecord table through the ahibernate annotations, keyed by id,
 * with the chapter's id as an int column.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "ChapterReadRecord")
public class ModelChapterRecord implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    /**
     * An int here, while ModelChapterDownload keeps chapterId as a String, so matching the two
     * needs a conversion.
     */
    @Column(name = "chapterId")
    private int chapterId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }
}
