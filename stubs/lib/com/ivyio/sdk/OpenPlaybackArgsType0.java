package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): a smart camera's playback, by time (epoch s). */
public class OpenPlaybackArgsType0 {
    public int argsType;
    public int sTime;
    public int eTime;
    public int streamType;
}
