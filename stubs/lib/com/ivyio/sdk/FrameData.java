package com.ivyio.sdk;

/** Stand-in (vendor SDK data, see IvyIoSdkJni): one frame of a stream. */
public class FrameData {
    public int dataLen;
    public int video_w;
    public int video_h;
    public int frameTag;
    public long pts;
    public int video_frameRate;
    /** 0 H.264, 1 H.265. */
    public int fmt;
    public byte[] data;
}
