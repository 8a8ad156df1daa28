/*
 * Read-only account entry with id, app, login way, nickname, source nickname, header URL,
 * signature and qq, weibo and weixin strings. It has no setters, so it is filled only reflectively
 * or by deserialization.
 */
package com.soltenor.ytnovel.model;

import java.io.Serializable;

public class ModelDeviceLoginUser implements Serializable {

    private int id;
    private String app;
    private String headerUrl;
    private String loginWay;
    private String nickName;
    /**
     * Each of these three strings is null when unset, so callers should check each before use.
     */
    private String qq;
    private String signature;
    private String srcNickName;
    private String weibo;
    private String weixin;

    public int getId() {
        return id;
    }

    public String getApp() {
        return app;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getLoginWay() {
        return loginWay;
    }

    public String getNickName() {
        return nickName;
    }

    public String getQq() {
        return qq;
    }

    public String getSignature() {
        return signature;
    }

    public String getSrcNickName() {
        return srcNickName;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getWeixin() {
        return weixin;
    }
}
