/*
 * Maps a diary entry to TableDiary with ahibernate annotations; localId is the @Id column, and the
 * creation and last update times are stored as long values. Each @Column name matches its field
 * name, and all fields are reached through plain getters and setters.
 */
package com.soltenor.ytnovel.diary;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableDiary")
public class ModelDiary implements Serializable {

    @Column(name = "localId")
    @Id
    private int localId;

    @Column(name = "title")
    private String title;

    @Column(name = "info")
    private String info;

    @Column(name = "createTime")
    private long createTime;

    @Column(name = "lastUpdateTime")
    private long lastUpdateTime;

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
