package com.dordato.ipclibrary.video;

/** What a PBVideoSurfaceView playback reports, on the main thread. */
public interface IPBVideoListener {
    void onPlayStart();

    void onPlayLoadProgress(int progress);

    void onPlayComplete();

    void openPBVideoSucc();

    void openPBVideoFail(int errorCode);

    void closePBVideoSucc();

    void closePBVideoFail(int errorCode);

    void pausePBVideoSucc();

    void pausePBVideoFail(int errorCode);

    void resumePBVideoSucc();

    void resumePBVideoFail(int errorCode);

    void seekPBVideoSucc();

    void seekPBVideoFail(int errorCode);
}
