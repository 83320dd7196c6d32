package com.dordato.ipclibrary.model;

/** A camera's clock; mon 1-12. */
public class DevSystemTime {
    public int year;
    public int mon;
    public int day;
    public int hour;
    public int minute;
    public int sec;
}
