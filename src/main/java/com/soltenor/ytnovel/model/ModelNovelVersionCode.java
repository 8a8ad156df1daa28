/*
 * Stores one row of TableNovelVersionCode, pairing a novel's remote id with an int version code
 * under a local @Id key. Each column has the same name as its field.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableNovelVersionCode")
public class ModelNovelVersionCode implements Serializable {

    @Column(name = "localId")
    @Id
    private int localId;

    /**
     * novelRemoteId is an ordinary column, not a key, and nothing in these annotations stops two
     * rows from sharing one remote id.
     */
    @Column(name = "novelRemoteId")
    private int novelRemoteId;

    @Column(name = "novelVersionCode")
    private int novelVersionCode;

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getNovelRemoteId() {
        return novelRemoteId;
    }

    public void setNovelRemoteId(int novelRemoteId) {
        this.novelRemoteId = novelRemoteId;
    }

    public int getNovelVersionCode() {
        return novelVersionCode;
    }

    public void setNovelVersionCode(int novelVersionCode) {
        this.novelVersionCode = novelVersionCode;
    }
}
