package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): a playback by recording file. */
public class OpenPlaybackArgsType3 {
    public String filePath;
}
