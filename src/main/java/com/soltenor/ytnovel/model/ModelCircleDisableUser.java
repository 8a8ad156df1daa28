/*
 * Read-only entry with id, user name and an expiry date kept as an unparsed string.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelCircleDisableUser implements Serializable {

    private int id;
    private String expireDate;
    private String userName;

    public int getId() {
        return id;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getUserName() {
        return userName;
    }
}
