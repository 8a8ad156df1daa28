/*
 * Row of the passwordHistory table, mapped by the ahibernate annotations, with id marked as the
 * @Id column. Each row pairs a room id with a password string. It implements Serializable so it
 * can travel in an Intent or Bundle.
 */
package com.soltenor.ytnovel.compcodes.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "passwordHistory")
public class ModelRoomPassword implements Serializable {

    @Column(name = "id")
    @Id
    private int id;

    @Column(name = "roomId")
    private int roomId;

    @Column(name = "password")
    private String password;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
