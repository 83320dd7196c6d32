package com.dordato.ipclibrary.model;

/** A Wi-Fi network a camera is on or sees; quality 0-100. */
public class DevWiFiDetail {
    public String ssid;
    public boolean encryption;
    public int quality;
    public int encryType;
}
