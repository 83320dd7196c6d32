package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): an opened recording's frames and length (ms). */
public class PlaybackVideoInfo {
    public int totalFrame;
    public int totalTime;
}
