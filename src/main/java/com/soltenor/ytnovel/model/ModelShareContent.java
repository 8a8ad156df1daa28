/*
 * Carries the data handed to a share action: an optional book, a title and body text, a
 * short-share flag and two further text variants. Accessors store and return values unchecked, so
 * anything unset stays null or false.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

/**
 * <p>分享所携带的数据</p>
 * <br>
 *
 */

public class ModelShareContent implements Serializable {

    /**
     * Serialized with this object, so a non-null book must itself be serializable or writeObject
     * throws NotSerializableException. With no declared serialVersionUID, the id is computed from
     * the class shape, so any field change makes earlier serialized copies unreadable.
     */
    private ModelBook book;
    private String content;
    private String title;
    private boolean shareShort;

    private String wxLineContent;
    private String weiBoContent;

    public ModelBook getBook() {
        return book;
    }

    public void setBook(ModelBook book) {
        this.book = book;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShareShort() {
        return shareShort;
    }

    public void setShareShort(boolean shareShort) {
        this.shareShort = shareShort;
    }

    public String getWxLineContent() {
        return wxLineContent;
    }

    public void setWxLineContent(String wxLineContent) {
        this.wxLineContent = wxLineContent;
    }

    public String getWeiBoContent() {
        return weiBoContent;
    }

    public void setWeiBoContent(String weiBoContent) {
        this.weiBoContent = weiBoContent;
    }
}
