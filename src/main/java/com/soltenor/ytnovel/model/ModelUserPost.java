package com.soltenor.ytnovel.model;

/**
 * A post (a topic, a topic reply, a lite novel) that also carries its author's name and its praise
 * count.
 */
public class ModelUserPost extends ModelPost {

    private int praiseCount;
    private String userName;

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getUserName() {
        return userName;
    }
}
