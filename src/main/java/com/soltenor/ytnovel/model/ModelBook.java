/*
 * Book entity persisted to table "TableBook" through ahibernate annotations, keyed by the
 * auto-style dbId rather than by bookId. It can stand for a local file book, an online book or an
 * audio book. The second constructor and toAudioBook convert to and from ModelAudioBook by
 * negating the id. Most accessors are plain, but setLastReadTime also writes to shared
 * chapter-count preferences, and the wordCount and lastChapterTime getters substitute fallback
 * values.
 */
package com.soltenor.ytnovel.model;

import com.soltenor.ytnovel.app.MyApp;
import com.soltenor.ytnovel.audios.model.ModelAudioBook;
import com.soltenor.ytnovel.util.PreferencesUtilNewChapterCount;
import com.soltenor.ytnovel.util.PreferencesUtilOldChapterCount;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableBook")
public class ModelBook implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Builds a non-local entry for an audio book, with isAudioBook set to 1. bookId stores the
     * negated audio id, so audio id 42 becomes bookId -42. The audio overview goes into allInfo
     * and the anchor into ext, and toAudioBook reads those same fields back.
     */
    public ModelBook(ModelAudioBook audioBook) {
        isAudioBook = 1;
        isLocalBook = false;
        bookId = 0 - audioBook.getId();
        bookName = audioBook.getName();
        author = audioBook.getAuthor();
        bookCover = audioBook.getCoverImage();
        allInfo = audioBook.getOverView();
        ext = audioBook.getAnchor();
        lastChapterName = audioBook.getLastChapterTitle();
        chapterCount = audioBook.getChapterCount();
    }

    /**
     * Inverse of the audio constructor. It negates bookId again, so bookId -42 yields id 42, and
     * copies back the same seven fields. Values with no ModelAudioBook counterpart, such as
     * reading position, are not carried over.
     */
    public ModelAudioBook toAudioBook() {
        ModelAudioBook audioBook = new ModelAudioBook();
        audioBook.setId(0 - bookId);
        audioBook.setName(bookName);
        audioBook.setAuthor(author);
        audioBook.setCoverImage(bookCover);
        audioBook.setOverView(allInfo);
        audioBook.setAnchor(ext);
        audioBook.setLastChapterTitle(lastChapterName);
        audioBook.setChapterCount(chapterCount);
        return audioBook;
    }

    /**
     * The default-constructed book counts as local. Code building an online book must call
     * setLocalBook(false) before setLastReadTime, or the chapter-count bookkeeping there is
     * skipped.
     */
    public ModelBook() {
        this.isLocalBook = true;
    }

    @Column(name = "bookId")
    private int bookId;

    @Column(name = "startPos")
    private int startPos;

    @Column(name = "startContent")
    private String startContent;

    @Column(name = "percent")
    private String percent;

    @Column(name = "bookName")
    private String bookName;

    @Column(name = "downloadPath")
    private String downloadPath;

    @Column(name = "isLocalBook")
    private boolean isLocalBook;

    /**
     * Primary key of the row; bookId is an ordinary column and is not constrained here to be
     * unique.
     */
    @Column(name = "dbId")
    @Id
    private int dbId;

    @Column(name = "lastReadTime")
    private long lastReadTime;

    @Column(name = "typeId")
    private int typeId;

    @Column(name = "size")
    private String size;

    @Column(name = "wordCount")
    private String wordCount;

    @Column(name = "updateDate")
    private String updateDate;

    @Column(name = "updateTime")
    private long updateTime;

    @Column(name = "author")
    private String author;

    @Column(name = "averageScore")
    private float averageScore;

    @Column(name = "allInfo")
    private String allInfo;

    @Column(name = "typeName")
    private String typeName;

    @Column(name = "disableComment")
    private int disableComment;

    /**
     * The Java field is named from, but it is stored in the column "fromSite".
     */
    @Column(name = "fromSite")
    private int from;

    @Column(name = "scoreCount")
    private int scoreCount;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    @Column(name = "lastChapterName")
    private String lastChapterName;

    @Column(name = "chapterCount")
    private int chapterCount;

    @Column(name = "lastReadChapter")
    private int lastReadChapter;

    @Column(name = "tags")
    private String tags;

    private int downloadCount;

    private int collectCount;

    private int readCount;

    @Column(name = "ext")
    private String ext;

    @Column(name = "bookCover")
    private String bookCover;

    @Column(name = "end")
    private int end;

    private int muWord;

    private int signed;

    private int recommendTicket;

    private int totalRewardCoin;

    private String rankingExt;

    @Column(name = "preFavorite")
    private int preFavorite;

    /**
     * Integer flag; the audio constructor sets it to 1, and the default constructor leaves it at
     * 0.
     */
    @Column(name = "isAudioBook")
    private int isAudioBook;

    private String audioBookId;

    private int vipFree;

    @Column(name = "lastReadChapterName")
    private String lastReadChapterName;

    private int cuDay;


    private long lastChapterTime;

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public String getStartContent() {
        return startContent;
    }

    public void setStartContent(String startContent) {
        this.startContent = startContent;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public boolean isLocalBook() {
        return isLocalBook;
    }

    public void setLocalBook(boolean isLocalBook) {
        this.isLocalBook = isLocalBook;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    /**
     * For a non-local book, the stored new-chapter count for this bookId is first copied into the
     * old-chapter-count preferences under the same string key. For example, bookId 1205 with new
     * count 37 stores 37 under "1205". A count of 0 leaves the old value untouched. The time
     * itself is then stored in every case.
     */
    public void setLastReadTime(long lastReadTime) {
        if (!isLocalBook) {
            PreferencesUtilNewChapterCount preUtil = PreferencesUtilNewChapterCount.getInstance(MyApp.mInstance);
            int newCount = preUtil.getInt(bookId + "");
            if (newCount != 0) {
                PreferencesUtilOldChapterCount oldChapterPreUtil = PreferencesUtilOldChapterCount.getInstance(MyApp.mInstance);
                oldChapterPreUtil.putInt(bookId + "", newCount);
            }
        }
        this.lastReadTime = lastReadTime;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getWordCount() {
        // A null word count is reported as "0", so callers parsing or displaying it never see
        // null.
        return wordCount == null ? "0" : wordCount;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public float getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(float averageScore) {
        this.averageScore = averageScore;
    }

    public String getAllInfo() {
        return allInfo;
    }

    public void setAllInfo(String allInfo) {
        this.allInfo = allInfo;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }


    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getLastReadChapter() {
        return lastReadChapter;
    }

    public void setLastReadChapter(int lastReadChapter) {
        this.lastReadChapter = lastReadChapter;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getCuDay() {
        return cuDay;
    }

    public void setCuDay(int cuDay) {
        this.cuDay = cuDay;
    }

    public int getMuWord() {
        return muWord;
    }

    public void setMuWord(int muWord) {
        this.muWord = muWord;
    }

    public int getDisableComment() {
        return disableComment;
    }

    public void setDisableComment(int disableComment) {
        this.disableComment = disableComment;
    }

    public int getRecommendTicket() {
        return recommendTicket;
    }

    public void setRecommendTicket(int recommendTicket) {
        this.recommendTicket = recommendTicket;
    }

    public int getTotalRewardCoin() {
        return totalRewardCoin;
    }

    public void setTotalRewardCoin(int totalRewardCoin) {
        this.totalRewardCoin = totalRewardCoin;
    }

    public String getRankingExt() {
        return rankingExt;
    }

    public void setRankingExt(String rankingExt) {
        this.rankingExt = rankingExt;
    }

    public int getPreFavorite() {
        return preFavorite;
    }

    public void setPreFavorite(int preFavorite) {
        this.preFavorite = preFavorite;
    }

    public int getIsAudioBook() {
        return isAudioBook;
    }

    public void setIsAudioBook(int isAudioBook) {
        this.isAudioBook = isAudioBook;
    }

    public String getLastReadChapterName() {
        return lastReadChapterName;
    }

    public void setLastReadChapterName(String lastReadChapterName) {
        this.lastReadChapterName = lastReadChapterName;
    }

    public String getAudioBookId() {
        return audioBookId;
    }

    public void setAudioBookId(String audioBookId) {
        this.audioBookId = audioBookId;
    }

    public int getVipFree() {
        return vipFree;
    }

    public void setVipFree(int vipFree) {
        this.vipFree = vipFree;
    }


    public long getLastChapterTime() {
        // Falls back to updateTime when no positive chapter time has been set. Both 0 and negative
        // values count as unset, so lastChapterTime 0 with updateTime 1000 returns 1000.
        if (lastChapterTime <= 0) {
            return updateTime;
        }
        return lastChapterTime;
    }

    public void setLastChapterTime(long lastChapterTime) {
        this.lastChapterTime = lastChapterTime;
    }
}
