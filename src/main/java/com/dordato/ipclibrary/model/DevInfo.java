package com.dordato.ipclibrary.model;

/** A camera's identity. */
public class DevInfo {
    public String uid;
    public String mac;
    public String devName;
}
