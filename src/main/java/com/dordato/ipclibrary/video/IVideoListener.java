package com.dordato.ipclibrary.video;

/** What a VideoSurfaceView's live video reports, on the main thread. */
public interface IVideoListener {
    void openVideoSucc();

    void openVideoFail(int errorCode);

    void closeVideoSucc();

    void closeVideoFail(int errorCode);

    void firstFrameDone(byte[] avFrame);

    void snapFinished(byte[] imageData);
}
