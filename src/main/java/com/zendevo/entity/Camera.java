package com.zendevo.entity;

import java.io.Serializable;

/**
 * A camera of the member's list, as the server keeps it: its uid, the account and password it is
 * logged in with, its name, the gateway it belongs to ("" for the phone's own cameras) and
 * whether it is online (1).
 */
public class Camera implements Serializable {
    private String uid;
    private String account;
    private String password;
    private String name;
    private String gwmac;
    private int onLineState;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGwmac() {
        return gwmac;
    }

    public void setGwmac(String gwmac) {
        this.gwmac = gwmac;
    }

    public int getOnLineState() {
        return onLineState;
    }

    public void setOnLineState(int onLineState) {
        this.onLineState = onLineState;
    }

    /** The camera's id is its uid. */
    public String getCameraId() {
        return uid;
    }

    public String getCameraName() {
        return name;
    }

    public String getCameraPassword() {
        return password;
    }
}
