package com.dordato.ipclibrary.model;

/** A recording file on a camera's SD card. */
public class PlaybackRecordListInfoArgsType1 extends PlaybackRecordInfo {
    public String recordPath;
}
