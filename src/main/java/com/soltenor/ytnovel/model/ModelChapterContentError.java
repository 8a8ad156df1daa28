/*
 * Carries an error code and a prompt text together with price, coin, VIP and whole-book fields,
 * all strings except the int adFree. The no-argument constructor leaves every field at its default
 * for reflective filling, while the one-argument constructor sets only prompt. bookId and prompt
 * are the only fields with setters, so callers can attach a book id or replace the text after
 * creation.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelChapterContentError implements Serializable {

    public ModelChapterContentError() {
    }

    /**
     * An error that only carries the text shown to the reader, e.g. a network failure message.
     */
    public ModelChapterContentError(String prompt) {
        this.prompt = prompt;
    }

    /**
     * adFree is an int, unlike the string fields below, so it reads 0 when unset rather than null.
     */
    private int adFree;
    private String bookId;
    private String errorCode;
    private String isVip;
    private String leftCoin;
    private String price;
    private String prompt;
    private String vipFree;
    private String vipPrice;
    private String wholeBookDiscountPrice;
    private String wholeBookPrice;
    private String wholeBookVipPrice;

    public int getAdFree() {
        return adFree;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getLeftCoin() {
        return leftCoin;
    }

    public String getPrice() {
        return price;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getVipFree() {
        return vipFree;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public String getWholeBookDiscountPrice() {
        return wholeBookDiscountPrice;
    }

    public String getWholeBookPrice() {
        return wholeBookPrice;
    }

    public String getWholeBookVipPrice() {
        return wholeBookVipPrice;
    }
}
