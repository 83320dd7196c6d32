package com.dordato.ipclibrary.model;

/** A recording on a camera's SD card: PlaybackRecordListInfoArgsType0 or Type1 by the camera's kind. */
public abstract class PlaybackRecordInfo {
}
