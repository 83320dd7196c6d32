package com.dordato.ipclibrary.model;

/** A smart camera's recording: its time (epoch seconds) and type (0 plan, 1 alarm). */
public class PlaybackRecordListInfoArgsType0 extends PlaybackRecordInfo {
    public int sTime;
    public int eTime;
    public int recordType;
}
