/*
 * Serializable record of one chapter's audio download, read and written through plain getters and
 * setters. It holds which book and chapter the download belongs to, where the audio comes from,
 * how far the download has got and why it failed.
 */
package com.soltenor.ytnovel.audios.model;

import java.io.Serializable;

public class ModelDownloadFile implements Serializable {

    private int bookId;
    private String bookName;
    private int chapterId;
    private int downloadState;
    /**
     * Progress against fileSize, in the same unit; for example, 250 of 1000 is a quarter done.
     * Both are ints, so neither can exceed Integer.MAX_VALUE.
     */
    private int downloadedSize;
    /**
     * Null until a failure sets it.
     */
    private String failedMessage;
    private int fileSize;
    private String title;
    private String audioUrl;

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

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getFailedMessage() {
        return failedMessage;
    }

    public void setFailedMessage(String failedMessage) {
        this.failedMessage = failedMessage;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
