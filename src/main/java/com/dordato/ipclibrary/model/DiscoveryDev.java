package com.dordato.ipclibrary.model;

/** A camera found on the LAN. */
public class DiscoveryDev {
    public String uid;
    public String ip;
}
