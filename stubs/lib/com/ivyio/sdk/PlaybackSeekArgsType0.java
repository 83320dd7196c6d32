package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): a seek, in ms from the playback's start. */
public class PlaybackSeekArgsType0 {
    public int seekTime;
}
