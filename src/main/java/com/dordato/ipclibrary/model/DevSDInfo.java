package com.dordato.ipclibrary.model;

/** A camera's SD card; sizes in bytes. */
public class DevSDInfo {
    public boolean isExist;
    public long totalSpace;
    public long freeSpace;
}
