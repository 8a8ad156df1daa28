/*
 * Maps one row of the TableLocalUser table through the ahibernate annotations, keyed by id, with
 * openId and nickName columns, each with a plain getter and setter.
 */
package com.soltenor.ytnovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "TableLocalUser")
public class ModelLocalUser implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    /**
     * Nothing here makes openId unique, so the same openId may appear in several rows unless
     * callers prevent it.
     */
    @Column(name = "openId")
    private String openId;

    @Column(name = "nickName")
    private String nickName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
