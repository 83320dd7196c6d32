/*
 * Plays a recorded camera clip on this surface through the native SDK. Public open, close, pause,
 * resume and seek calls run the SDK request on a background executor and post the result to the
 * listener on the main thread. After a successful open, startDraw launches a reader thread that
 * fills the bounded frameQueue, a decode thread that drains it, and an audio presenter. The decode
 * thread is either a MediaCodec hardware path rendering straight to the surface or a software path
 * drawing ARGB bitmaps. The threads share plain fields: isDraw and startingGetData are the stop
 * signals, isLoadProgress gates consumption until enough is buffered, and stopDraw joins every
 * thread.
 */
package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ivyio.sdk.ClosePlaybackArgs;
import com.ivyio.sdk.ClosePlaybackArgsType0;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.OpenPlaybackArgsType0;
import com.ivyio.sdk.OpenPlaybackArgsType3;
import com.ivyio.sdk.PlaybackPauseArgsType0;
import com.ivyio.sdk.PlaybackPauseArgsType1;
import com.ivyio.sdk.PlaybackResumeArgsType0;
import com.ivyio.sdk.PlaybackResumeArgsType1;
import com.ivyio.sdk.PlaybackSeekArgsType0;
import com.ivyio.sdk.PlaybackSeekArgsType3;
import com.ivyio.sdk.PlaybackVideoInfo;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType0;
import com.dordato.ipclibrary.model.PlaybackRecordListInfoArgsType1;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PBVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "SDVideoSurfaceView";
    private static final boolean LOG = false;
    // 帧标记，表示放像结束
    private static final int PLAYBACK_END_FLAG = 1178944080;
    /**
     * Read by supportHardDecode: each entry is tested as a suffix of Build.MODEL and as an exact
     * Build.MANUFACTURER, and any match selects software decoding.
     */
    private String[] supportHardDecodeWeakMobile = {"HUAWEI P6-T00", "H60-L01", "Coolpad 8675", "smartisan", "HM 2A"};

    /**
     * Loop condition of both decode threads; clearing it lets them leave their loops so stopDraw
     * and stopDecodeThread can join them.
     */
    private boolean isDraw = false;
    /**
     * Set only by pauseDraw and resumeDraw; while true the decode threads sleep 300 ms per check
     * and leave frames queued.
     */
    private boolean isPause = false;

    /**
     * Handle taken from the camera in openPBVideo; the reader thread only fetches while it is
     * above 0.
     */
    private int cameraHandlerNO = 0;
    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private Bitmap mBit;
    /**
     * src covers the whole bitmap and dst the whole surface; both are filled by calcImgSize.
     */
    private Rect src;
    private Rect dst;
    /**
     * Written by the hardware decode thread and read by getPTS; the software thread has its own
     * field of the same name and does not touch this one.
     */
    private FrameData frameData = new FrameData();
    private SoftDecodeThread softDecodeThread;   // 软解线程
    private HardDecodeThread hardDecodeThread;   // 硬解线程
    /**
     * Reader thread, started by startDraw in both decode modes and joined only by stopDraw.
     */
    private HardGetVideoData getVideoDataThread;

    /**
     * Start at the view size in initSurfaceView and are updated by surfaceChanged; dst is built
     * from them.
     */
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;

    /**  硬解相关  **/
    private SDAudioBufferPlayPresent mAudioPresent;
    /**
     * Codec id copied from every fetched frame by the reader; the hardware thread reads it once, 0
     * giving video/avc, 1 giving video/hevc, and any other value keeping video/avc.
     */
    public int fmt;
    /**
     * Default 30 ms. For recordings opened with openPlaybackEx it becomes totalTime / totalFrame.
     * It also turns a seek time into a frame index and is the per-fetch sleep of the software
     * reader.
     */
    private int sleepTime = 30;    // 帧间显示间隔（计算得出） 决定了播放的速度

    /**
     * Reset on each drawn frame; the software path counts empty frames here and wraps to 0 at
     * MAX_TIMES_NO_GET_VIDEO_DATA.
     */
    private int noDataTimes = 0;        // 没有数据次数

    /**
     * Incremented for every frame polled from the queue, set from seek time on a successful seek,
     * and zeroed by startDraw and stopDraw.
     */
    private long currFrameCount = 0;    // 播放过的帧数
    private long totalFrameCount = 0;   // 总帧数
    private int totalTime = 0;          // 录像时长（毫秒）

    /**
     * Computed once in initSurfaceView and divided by the first frame's byte length to size
     * frameQueue.
     */
    private int maxMemory;   // 最大内存的 2/3，单位：字节
    /**
     * Created lazily by the reader on the first frame with data, and nulled by startDraw, stopDraw
     * and the hardware decoder's fallback. Code that checks then uses it copies it to a local
     * first.
     */
    private BlockingQueue<FrameData> frameQueue;
    private FrameData currFrameData = new FrameData();
    /**
     * Chosen per startDraw by supportHardDecode and switched to false when MediaCodec setup fails.
     * It also decides which SDK stream the reader fetches.
     */
    private boolean isSupportHardDecode = true; // 手机是否支持硬解码，使用硬解码还是软解码
    /**
     * Queue capacity: maxMemory divided by the first frame's bytes, capped at 4000; stays 0 until
     * that first frame arrives.
     */
    private int MAX_CACHE_SIZE = 0;       // 最大缓存值
    /**
     * Set by the reader once enough frames are buffered or the recording is near its end, and
     * cleared by startDraw, stopDraw and a successful seek. Decode threads poll the queue only
     * while it is true.
     */
    private volatile boolean isLoadProgress = false;

    /**
     * Every listener callback and startDraw run through this main-thread handler.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Loop condition of the reader thread; set by startDraw and cleared by stopDraw before the
     * join.
     */
    private boolean startingGetData = false;

    private IPBVideoListener videoListener;

    /**
     * Cleared on the first displayed frame so onPlayLoadProgress(100), onPlayStart and
     * startAudioPlay happen once per start.
     */
    public boolean isFirstGetData = true;
    private int MAX_TIMES_NO_GET_VIDEO_DATA = 1000 * 4;

    /**
     * True when devSdkVer returns 0. It selects the argument types of every SDK call, the expected
     * record-info subtype, and pts-based pacing.
     */
    private boolean isIvySmartDevice = false;
    private boolean isStartDraw = false; // 放像已开始时，surface 重建/销毁需重启/停止解码线程

    /**
     * Every constructor ends in initSurfaceView, which registers this view as its holder's
     * callback.
     */
    public PBVideoSurfaceView(Context context) {
        super(context);
        initSurfaceView();
    }

    public PBVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView();
    }

    public PBVideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceView();
    }

    /**
     * A recreated surface needs new decode threads, because MediaCodec was configured with the old
     * surface and the software path locks its canvas. This only happens once playback has started.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (isStartDraw) {
            startDecodeThread();
        }
    }

    /**
     * Only the software path has a bitmap; without one, the new size takes effect when the next
     * bitmap is created.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        if (mBit != null) {    // 加载图片才会走
            calcImgSize(mBit.getWidth(), mBit.getHeight());
        }
    }

    /**
     * Only the decode threads stop here; the reader keeps filling the queue and pauses the remote
     * stream at the high mark.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isStartDraw) {
            stopDecodeThread();
        }
    }

    /**
     * The record info must be PlaybackRecordListInfoArgsType0 when devSdkVer is 0 and
     * PlaybackRecordListInfoArgsType1 otherwise, or the cast throws on the executor and no
     * callback is posted. Success posts startDraw and then openPBVideoSucc on the main thread;
     * failure posts openPBVideoFail with the SDK code.
     */
    public void openPBVideo(IvyCamera camera, final PlaybackRecordInfo playbackRecordInfo, final IPBVideoListener videoListener) {
        cameraHandlerNO = camera.getHandle();
        this.videoListener = videoListener;
        isIvySmartDevice = IvyIoSdkJni.devSdkVer(cameraHandlerNO) == 0;
        Global.single_es.execute(new Runnable() {

            @Override
            public void run() {
                if (isIvySmartDevice) {
                    final PlaybackRecordListInfoArgsType0 type = (PlaybackRecordListInfoArgsType0) playbackRecordInfo;

                    Logs.d(TAG, "openPlayback start.handle=" + cameraHandlerNO);
                    OpenPlaybackArgsType0 openPlaybackArgsType0 = new OpenPlaybackArgsType0();
                    openPlaybackArgsType0.argsType = 0;
                    openPlaybackArgsType0.sTime = type.sTime;
                    openPlaybackArgsType0.eTime = type.eTime;
                    openPlaybackArgsType0.streamType = type.recordType;
                    int result = IvyIoSdkJni.openPlayback(cameraHandlerNO, openPlaybackArgsType0, 30 * 1000, 1);
                    Logs.d(TAG, "openPlayback end.handle=" + cameraHandlerNO + ",result=" + result);
                    if (result == 0) {
                        // Converts the span to milliseconds, e.g. sTime 1000 and eTime 1060 give
                        // 60000 ms. totalFrameCount receives eTime itself, which the reader
                        // compares with pts / 1000.
                        totalTime = (type.eTime - type.sTime) * 1000;
                        setTotalFrameCount(openPlaybackArgsType0.eTime);

                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startDraw();
                                if (videoListener != null) {
                                    videoListener.openPBVideoSucc();
                                }
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (videoListener != null) {
                                    videoListener.openPBVideoFail(result);
                                }
                            }
                        });
                    }
                } else {
                    final PlaybackRecordListInfoArgsType1 type = (PlaybackRecordListInfoArgsType1) playbackRecordInfo;

                    Logs.d(TAG, "openPlayback start.handle=" + cameraHandlerNO);
                    OpenPlaybackArgsType3 openPlaybackArgsType3 = new OpenPlaybackArgsType3();
                    openPlaybackArgsType3.filePath = type.recordPath;
                    PlaybackVideoInfo playbackVideoInfo = new PlaybackVideoInfo();
                    // openPlaybackEx fills playbackVideoInfo with the duration and frame count
                    // used below.
                    int result = IvyIoSdkJni.openPlaybackEx(cameraHandlerNO, openPlaybackArgsType3, playbackVideoInfo, 30 * 1000, 1);
                    Logs.d(TAG, "openPlayback end.handle=" + cameraHandlerNO + ",result=" + result);
                    if (result == 0) {
                        totalTime = playbackVideoInfo.totalTime;
                        setTotalFrameCount(playbackVideoInfo.totalFrame);
                        // Per-frame display interval, e.g. 60000 ms over 1800 frames gives 33 ms
                        // with integer division.
                        sleepTime = playbackVideoInfo.totalTime / playbackVideoInfo.totalFrame;

                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startDraw();
                                if (videoListener != null) {
                                    videoListener.openPBVideoSucc();
                                }
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (videoListener != null) {
                                    videoListener.openPBVideoFail(result);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * stopDraw runs synchronously on the caller's thread and joins all threads before the close
     * request is queued. The close runs on the same executor as openPBVideo.
     */
    public void closePBVideo() {
        stopDraw();
        Global.single_es.execute(new Runnable() {

            @Override
            public void run() {
                Logs.d(TAG, "closePlayback start.handle=" + cameraHandlerNO);
                ClosePlaybackArgs closePlaybackArgs = isIvySmartDevice ? new ClosePlaybackArgsType0() : new ClosePlaybackArgs();
                int result = IvyIoSdkJni.closePlayback(cameraHandlerNO, closePlaybackArgs, 30 * 1000, 1);
                Logs.d(TAG, "closePlayback end.handle=" + cameraHandlerNO + ",result=" + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PBVideoSurfaceView.this.videoListener != null) {
                                PBVideoSurfaceView.this.videoListener.closePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PBVideoSurfaceView.this.videoListener != null) {
                                PBVideoSurfaceView.this.videoListener.closePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only a successful SDK pause runs pauseDraw on the main thread. After a failure the decode
     * threads keep draining the queue.
     */
    public void pausePBVideo() {
        Global.es.execute(new Runnable() {

            @Override
            public void run() {
                Logs.d(TAG, "playbackPause start.handle=" + cameraHandlerNO);
                int result = pausePBVideo(cameraHandlerNO);
                Logs.d(TAG, "playbackPause end.handle=" + cameraHandlerNO + ",result=" + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pauseDraw();
                            if (PBVideoSurfaceView.this.videoListener != null) {
                                PBVideoSurfaceView.this.videoListener.pausePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PBVideoSurfaceView.this.videoListener != null) {
                                PBVideoSurfaceView.this.videoListener.pausePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Also used by the reader for flow control; unlike the public method it leaves isPause and
     * audio untouched.
     */
    private int pausePBVideo(int cameraHandlerNO) {
        return IvyIoSdkJni.playbackPause(cameraHandlerNO,
                isIvySmartDevice ? new PlaybackPauseArgsType0() : new PlaybackPauseArgsType1(), 30 * 1000);
    }

    /**
     * Mirrors pausePBVideo: only a successful SDK resume clears isPause through resumeDraw.
     */
    public void resumePBVideo() {
        Global.es.execute(new Runnable() {

            @Override
            public void run() {
                Logs.d(TAG, "playbackResume start.handle=" + cameraHandlerNO);
                int result = resumePBVideo(cameraHandlerNO);
                Logs.d(TAG, "playbackResume end.handle=" + cameraHandlerNO + ",result=" + result);

                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resumeDraw();
                            if (PBVideoSurfaceView.this.videoListener != null) {
                                PBVideoSurfaceView.this.videoListener.resumePBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PBVideoSurfaceView.this.videoListener != null) {
                                PBVideoSurfaceView.this.videoListener.resumePBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Also called by the reader when the queue drains below the low mark; it does not change
     * isPause.
     */
    private int resumePBVideo(int cameraHandlerNO) {
        return IvyIoSdkJni.playbackResume(cameraHandlerNO,
                isIvySmartDevice ? new PlaybackResumeArgsType0() : new PlaybackResumeArgsType1(), 30 * 1000);
    }

    /**
     * seekTime is in milliseconds. On success the frame count is set from it, and the queued video
     * and audio are dropped so nothing from before the seek is shown. isLoadProgress is cleared,
     * so drawing waits for the reader to rebuffer.
     */
    public void seekPBVideo(final int seekTime) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d(TAG, "playbackSeek start.handle=" + cameraHandlerNO);
                int result = seekPBVideo(cameraHandlerNO, seekTime);
                Logs.d(TAG, "playbackSeek end.handle=" + cameraHandlerNO + ",result=" + result);
                if (result == 0) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PBVideoSurfaceView.this.videoListener != null) {
                                if (totalFrameCount != 0) {
                                    // Converts time to a frame index, e.g. 30000 ms with sleepTime
                                    // 33 gives frame 909; a sleepTime of 0 gives 0 instead of
                                    // dividing by zero.
                                    setCurrFrameCount(sleepTime != 0 ? seekTime / sleepTime : 0);
                                }

                                clearAVFrameData();
                                videoListener.seekPBVideoSucc();
                            }
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PBVideoSurfaceView.this.videoListener != null) {
                                PBVideoSurfaceView.this.videoListener.seekPBVideoFail(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the seek argument type that matches the device family.
     */
    private int seekPBVideo(int cameraHandlerNO, int seekTime) {
        if (isIvySmartDevice) {
            PlaybackSeekArgsType0 playbackSeekArgsType0 = new PlaybackSeekArgsType0();
            playbackSeekArgsType0.seekTime = seekTime;
            return IvyIoSdkJni.playbackSeek(cameraHandlerNO, playbackSeekArgsType0, 30 * 1000, 0);
        } else {
            PlaybackSeekArgsType3 playbackSeekArgsType3 = new PlaybackSeekArgsType3();
            playbackSeekArgsType3.seekTime = seekTime;
            return IvyIoSdkJni.playbackSeek(cameraHandlerNO, playbackSeekArgsType3, 30 * 1000, 0);
        }
    }

    /**
     * Returns -1 only when the shared frameData is null.
     */
    private long getPTS() {
        if (frameData != null) {
            return frameData.pts;
        }
        return -1;
    }

    public void setCurrFrameCount(long currFrameCount) {
        this.currFrameCount = currFrameCount;
    }

    public void setTotalFrameCount(long totalFrameCount) {
        this.totalFrameCount = totalFrameCount;
    }

    /** The open recording's length in ms. */
    public int getTotalTime() {
        // Zero until an open succeeds.
        return totalTime;
    }

    /**
     * getWidth and getHeight are still 0 before layout, so surfaceChanged supplies the real size.
     * maxMemory is two thirds of the heap limit, e.g. a 256 MB limit gives about 170 MB.
     */
    private void initSurfaceView() {
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        canvas = new Canvas();
        src = new Rect();
        dst = new Rect();
        this.surfaceWidth = this.getWidth();
        this.surfaceHeight = this.getHeight();

        maxMemory = (int) (Runtime.getRuntime().maxMemory() * 2 / 3);
        Logs.d(TAG, "cacheSize------------->>>" + maxMemory);
    }

    /**
     * Resets playback state and picks the decoder anew on every start, so a fallback from an
     * earlier run does not stick. Threads are created only when their field is null.
     */
    private void startDraw() {
        isDraw = true;
        isPause = false;
        isStartDraw = true;

        noDataTimes = 0;
        startingGetData = true;
        isLoadProgress = false;
        isFirstGetData = true;
        isSupportHardDecode = supportHardDecode();    // 手机是否支持硬解码

        currFrameCount = 0;
        MAX_CACHE_SIZE = 0;
        // The old queue is dropped so the reader sizes a new one from the new stream's first
        // frame.
        if (frameQueue != null) {
            frameQueue.clear();
            frameQueue = null;
        }

        if (isSupportHardDecode) {
            if (hardDecodeThread == null) {
                hardDecodeThread = new HardDecodeThread();
                hardDecodeThread.start();
            }
        } else {
            if (softDecodeThread == null) {
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
            }
        }

        if (getVideoDataThread == null) {
            getVideoDataThread = new HardGetVideoData();
            getVideoDataThread.start();
        }

        startAudio();
    }

    /**
     * The presenter is created once with the handle current at that time and reused; init and
     * getAudioData run on every start.
     */
    private void startAudio() {
        if (mAudioPresent == null) {
            mAudioPresent = new SDAudioBufferPlayPresent(cameraHandlerNO);
        }

        mAudioPresent.init();
        mAudioPresent.getAudioData();
    }

    /**
     * Clears the flags first so every thread can leave its loop, then joins each one, retrying on
     * interrupt so it always waits for the thread to end. When called from closePBVideo this
     * blocks the main thread until the reader's current fetch returns.
     */
    private void stopDraw() {
        isStartDraw = false;
        isDraw = false;

        startingGetData = false;
        currFrameData = null;
        isFirstGetData = false;
        isLoadProgress = false;
        if (mBit != null && !mBit.isRecycled()) {
            mBit.recycle();
        }
        mBit = null;

        if (softDecodeThread != null) {
            while (true) {
                try {
                    softDecodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        softDecodeThread = null;
        canvas = null;

        if (hardDecodeThread != null) {
            while (true) {
                try {
                    hardDecodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        hardDecodeThread = null;

        if (getVideoDataThread != null) {
            while (true) {
                try {
                    getVideoDataThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        getVideoDataThread = null;

        stopAudio();

        // Nulled after the threads are joined, so no reader is still writing to it.
        frameQueue = null;
        currFrameCount = 0;
        totalFrameCount = 0;
        Logs.e(TAG, "关闭解码器+++++++++++++++++++++++");
    }

    /**
     * Stops audio but keeps the presenter for the next startAudio.
     */
    private void stopAudio() {
        if (mAudioPresent != null) {
            mAudioPresent.StopRun();
        }
    }

    /**
     * 暂停放像
     */
    public void pauseDraw() {
        // Local state only; the SDK pause is issued by pausePBVideo before this runs.
        isPause = true;
        if (mAudioPresent != null) {
            mAudioPresent.PausePlay();
        }

        Logs.e("", "pauseDraw FosSdkJNI.PausePBVideo 暂停播放: ");
    }

    /**
     * 重开放像
     */
    public void resumeDraw() {
        isPause = false;
        if (mAudioPresent != null) {
            mAudioPresent.ResumePlay();
        }

        Logs.e("", "resumeDraw FosSdkJNI.ResumePBVideo 继续播放: ");
    }

    /**
     * 清除队列缓存和音频队列缓存
     */
    private void clearAVFrameData() {
        // Clearing the flag makes the decode threads wait until the reader has rebuffered.
        isLoadProgress = false;
        if (frameQueue != null) {
            frameQueue.clear();
        }

        if (mAudioPresent != null) {
            mAudioPresent.clearAudioData();        // 清除音频缓存
        }
    }

    /**
     * Stretches the whole bitmap over the whole surface without keeping aspect ratio, e.g.
     * 1280×720 onto 1080×1920.
     */
    private void calcImgSize(int bitmap_w, int bitmap_h) {
        src.left = 0;
        src.top = 0;
        src.right = bitmap_w;
        src.bottom = bitmap_h;

        dst.left = 0;
        dst.top = 0;
        dst.right = surfaceWidth;
        dst.bottom = surfaceHeight;
    }

    /**
     * Returns null when allocation throws OutOfMemoryError. In the software loop the following
     * mBit.getWidth() then throws, the catch drops that frame, and the next frame tries again.
     */
    private Bitmap createBitmap(int w, int h) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();

        }
        return bmp;
    }

    /**
     * 判断是否使用硬解码，已知的弱机型改用软解码
     *
     * @return
     */
    private boolean supportHardDecode() {
        // Example: a model string ending in "HM 2A" matches by suffix, while "smartisan" must
        // equal the manufacturer exactly.
        Logs.d("SDVideoSurfaceView", "Android OS Version:" + Build.VERSION.SDK_INT
                + "\nModel:" + Build.MODEL + "\nManufacturer:" + Build.MANUFACTURER);

        // 弱机过滤
        for (String name : supportHardDecodeWeakMobile) {
            if (Build.MODEL.endsWith(name)) {
                return false;
            } else if (Build.MANUFACTURER.equals(name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 软解线程 Thread for show video
     */
    private class SoftDecodeThread extends Thread {
        /**
         * Draws decoded pixels: each polled frame is copied into an ARGB_8888 bitmap and drawn on
         * a locked canvas.
         */
        private long lastTime = 0;
        private FrameData frameData = new FrameData();
        /**
         * pts of the previous drawn frame on this thread; 0 means no previous frame yet.
         */
        long last_pts = 0;
        private int offset = 0;

        @Override
        public void run() {
            while (isDraw) {
                // Waits in 5 ms steps for a usable surface, checking isDraw each time so a stop is
                // not blocked here.
                while (!surfaceHolder.getSurface().isValid()) {
                    Logs.e(TAG, "surface不可用");
                    SystemClock.sleep(5);

                    if (!isDraw) {
                        return;
                    }
                }

                // While paused the queue keeps filling until the reader pauses the remote stream
                // at the high mark.
                if (isPause) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    continue;
                }

                if (isLoadProgress && frameQueue != null) {
                    lastTime = System.currentTimeMillis();
                    frameData = frameQueue.poll();

                    if (frameData != null) {
                        // Every polled frame counts, including the end marker and frames without
                        // data.
                        currFrameCount++;

                        if (PLAYBACK_END_FLAG == frameData.frameTag) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoListener != null) {
                                        videoListener.onPlayComplete();
                                    }
                                }
                            });

                            currFrameCount = totalFrameCount;
                        }

                        // Frames without bytes are not drawn; the branch below sleeps 5 ms and
                        // counts them.
                        if (frameData.data != null && frameData.data.length > 0) {
                            currFrameData = frameData;
                            try {
                                noDataTimes = 0;

                                // lockCanvas can return null; drawing then throws and is caught,
                                // and the finally block unlocks only a non-null canvas.
                                canvas = surfaceHolder.lockCanvas();// 显示视频界面
                                ByteBuffer buffer = ByteBuffer.wrap(frameData.data);
                                // A bitmap is reallocated only when the frame size changes, e.g.
                                // from 640×360 to 1280×720.
                                if (buffer != null && buffer.capacity() > 0
                                        && (mBit == null || mBit.getWidth() != frameData.video_w
                                        || mBit.getHeight() != frameData.video_h)) {
                                    if (mBit != null && !mBit.isRecycled()) {
                                        mBit.recycle();
                                    }
                                    mBit = null;
                                    mBit = createBitmap(frameData.video_w, frameData.video_h);
                                    calcImgSize(mBit.getWidth(), mBit.getHeight());
                                }

                                if (isFirstGetData) {
                                    isFirstGetData = false;
                                    mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoListener != null) {
                                                videoListener.onPlayLoadProgress(100);
                                            }

                                            if (videoListener != null) {
                                                videoListener.onPlayStart();
                                            }
                                        }
                                    });

                                    if (mAudioPresent != null) {
                                        mAudioPresent.startAudioPlay();
                                    }
                                }

                                if (mBit != null) {
                                    // copyPixelsFromBuffer needs at least width × height × 4
                                    // bytes. A shorter frame throws, the catch drops it, and the
                                    // canvas is still posted.
                                    mBit.copyPixelsFromBuffer(buffer);
                                    canvas.drawBitmap(mBit, src, dst, null);

                                    // Pacing subtracts the time since this frame was polled from
                                    // the target interval.
                                    int sleep = (int) (System.currentTimeMillis() - lastTime);
                                    if (isIvySmartDevice) {
                                        // Target interval is the pts gap between consecutive
                                        // frames. For example, pts 1000 then 1066 gives 66 ms, and
                                        // with 10 ms already spent the thread sleeps 56 ms; the
                                        // first frame waits 0.
                                        if (last_pts > 0) {
                                            offset = (int) (frameData.pts - last_pts);           // 防止播放速度不一致
                                            Logs.d(TAG, "FosSdkJNI.frameData.pts  - last_pts ,播放等待时间=" + offset);
                                        }
                                        last_pts = frameData.pts;
                                        if (sleep < offset) {
                                            Thread.sleep((offset - sleep));
                                        }
                                    } else {
                                        // Fixed pacing, e.g. sleepTime 33 minus 8 ms spent sleeps
                                        // 25 ms.
                                        if (sleep < sleepTime) {
                                            Thread.sleep(sleepTime - sleep);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure in this frame discards it and the loop continues
                                // with the next one.
                                if (frameData != null) {
                                    if (frameData.data != null) {
                                        frameData.data = null;
                                    }
                                    frameData = null;
                                }

                                e.printStackTrace();
                            } finally {
                                // Posting after every lockCanvas keeps the lock and post calls
                                // paired even when drawing failed.
                                if (canvas != null)
                                    surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                            frameData = null;
                        } else {
                            SystemClock.sleep(5);

                            noDataTimes++;
                            // Wraps the counter; nothing else reacts to it.
                            if (noDataTimes >= MAX_TIMES_NO_GET_VIDEO_DATA) {
                                noDataTimes = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 硬解线程 The thread for show data.
     */
    private class HardDecodeThread extends Thread {
        /**
         * Feeds compressed frames to a MediaCodec decoder that renders straight onto the surface,
         * pacing itself with sleeps.
         */
        private long lastTime = 0;
        private MediaCodec decoder;
        long last_pts = 0;
        private int offset = 0;

        @Override
        public void run() {
            Logs.d(TAG, "MediaCodecLowThread thread start.");

            // Waits in 50 ms steps for a valid surface or a stop.
            while (isDraw && !surfaceHolder.getSurface().isValid()) {
                Logs.e(TAG, "surface is invalid.");
                SystemClock.sleep(50);
            }


            String FMT = "video/avc"; // 视频解码类型
            // Waits until the reader has queued a frame so fmt is known before choosing the codec
            // type.
            while (isDraw) {
                if (null != frameQueue && frameQueue.size() > 0) {
                    if (fmt == 0) {
                        FMT = "video/avc";
                    } else if (fmt == 1) {
                        FMT = "video/hevc";
                    }
                    break;
                }
                SystemClock.sleep(50);
            }

            // 1920×1080 is the configured size; output goes to the surface, so no output pixels
            // are read here.
            MediaFormat format = MediaFormat.createVideoFormat(FMT, 1920, 1080);
            try {
                decoder = MediaCodec.createDecoderByType(FMT);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
                decoder.configure(format, surfaceHolder.getSurface(), null, 0);
                decoder.start();
                Logs.d(TAG, "decoder start.");
            } catch (Throwable E) {
                Logs.e(TAG, "硬解码初始化或配置时异常，改为软解码，Exception=" + E.getMessage());
                E.printStackTrace();

                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                }
                decoder = null;

                frameData = new FrameData();
                isLoadProgress = true;

                if (frameQueue != null) {
                    frameQueue.clear();
                    frameQueue = null;
                }

                softDecodeThread = new SoftDecodeThread();
                isSupportHardDecode = false;
                softDecodeThread.start();
                currFrameCount = 0;
                return;
            }

            // dequeueInputBuffer returns indexes into this array.
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            while (isDraw) {
                try {
                    if (isPause) {
                        SystemClock.sleep(300);
                    } else {
                        if (isLoadProgress && frameQueue != null) {
                            lastTime = System.currentTimeMillis();
                            frameData = frameQueue.poll();

                            if (frameData != null) {
                                currFrameCount++;

                                if (frameData.data != null) {
                                    if (PLAYBACK_END_FLAG == frameData.frameTag) {
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (videoListener != null) {
                                                    videoListener.onPlayComplete();
                                                }
                                            }
                                        });

                                        currFrameCount = totalFrameCount;
                                    }
                                    // A timeout of -1 blocks until an input buffer is free, so a
                                    // busy decoder slows how fast the queue drains.
                                    int inputIndex = decoder.dequeueInputBuffer(-1);
                                    if (inputIndex >= 0) {
                                        noDataTimes = 0;
                                        ByteBuffer buffer = inputBuffers[inputIndex];
                                        buffer.clear();
                                        buffer.put(frameData.data, 0, frameData.data.length);
                                        currFrameData = frameData;

                                        // Presentation time 0: display timing comes from this
                                        // thread's sleeps, not from timestamps.
                                        decoder.queueInputBuffer(inputIndex, 0, frameData.dataLen, 0, 0);
                                    }

                                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                    // A timeout of 0 polls without waiting, and every output buffer
                                    // ready is released, so none is left to fill the decoder.
                                    // Passing true to releaseOutputBuffer renders it to the surface.
                                    int outputIndex = decoder.dequeueOutputBuffer(info, 0);
                                    while (outputIndex >= 0) {
                                        Logs.e("", "音视频同步 硬解视频数据播放: " + frameData.pts);
                                        decoder.releaseOutputBuffer(outputIndex, true);
                                        // The first rendered output buffer triggers the start
                                        // callbacks and audio.
                                        if (isFirstGetData) {
                                            isFirstGetData = false;
                                            mUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (videoListener != null) {
                                                        videoListener.onPlayLoadProgress(100);
                                                    }

                                                    if (videoListener != null) {
                                                        videoListener.onPlayStart();
                                                    }
                                                }
                                            });

                                            if (mAudioPresent != null) {
                                                mAudioPresent.startAudioPlay();
                                            }
                                        }

                                        outputIndex = decoder.dequeueOutputBuffer(info, 0);
                                    }
                                }

                                // Same pacing as the software path, applied to every polled frame
                                // even when it had no data.
                                int sleep = (int) (System.currentTimeMillis() - lastTime);
                                if (isIvySmartDevice) {
                                    if (last_pts > 0) {
                                        offset = (int) (frameData.pts - last_pts);           // 防止播放速度不一致
                                        Logs.d(TAG, "FosSdkJNI.frameData.pts  - last_pts ,播放等待时间=" + offset);
                                    }
                                    last_pts = frameData.pts;
                                    if (sleep < offset) {
                                        Thread.sleep((offset - sleep));
                                    }
                                } else {
                                    if (sleep < sleepTime) {
                                        Thread.sleep(sleepTime - sleep);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any error ends the loop and this thread. No decoder runs again until
                    // startDecodeThread or startDraw creates a new thread.
                    Logs.e(TAG, "硬解码数据播放异常，Throwable = " + e.getMessage());
                    break;
                }
            }

            // Wrapped because the decoder may already be in an error state when stop is called.
            try {
                decoder.stop();
                decoder.release();
            } catch (Throwable e) {
                Logs.e(TAG, "解码器释放时异常，Throwable = " + e.getMessage());
            }
        }
    }

    /**
     * Stops only the decode threads; the reader and audio keep running. It is used on surface loss
     * and before restarting.
     */
    public void stopDecodeThread() {
        isDraw = false;
        // Recycled here so the next software thread sizes a new bitmap.
        if (mBit != null && !mBit.isRecycled()) {
            mBit.recycle();
        }
        mBit = null;
        if (softDecodeThread != null) {
            while (true) {
                try {
                    softDecodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        softDecodeThread = null;
        canvas = null;

        if (hardDecodeThread != null) {
            while (true) {
                try {
                    hardDecodeThread.join();
                    break;
                } catch (InterruptedException e) {
                }
            }
        }
        hardDecodeThread = null;
    }

    /**
     * Stops any running decode thread first, so two are never active. isLoadProgress is left as
     * is, so drawing resumes from the buffered frames at once.
     */
    private void startDecodeThread() {
        stopDecodeThread();

        isDraw = true;
        noDataTimes = 0;

        if (isSupportHardDecode) {
            if (hardDecodeThread == null) {
                hardDecodeThread = new HardDecodeThread();
                hardDecodeThread.start();
            }
        } else {
            if (softDecodeThread == null) {
                softDecodeThread = new SoftDecodeThread();
                softDecodeThread.start();
            }
        }
    }
    //=====================获取播放的帧数据的线程====================

    class HardGetVideoData extends Thread {
        /**
         * Fresh object for every fetch; the SDK fills it.
         */
        FrameData getFrameData;
        /**
         * True while the remote stream is paused because the queue passed the high mark; cleared
         * at the low mark.
         */
        private boolean streamPaused = false;
        IvyIoInteger flow_value = new IvyIoInteger(0);
        int totalFrame = 0;

        public HardGetVideoData() {
        }

        @Override
        public void run() {
            // Fetches only while the handle is above 0.
            while (startingGetData) {
                getFrameData = new FrameData();
                if (cameraHandlerNO > 0) {
                    getFrameData.dataLen = 0;
                    int dataResult;
                    // Hardware mode fetches the raw compressed stream for MediaCodec. Software
                    // mode fetches the frames the software path copies as pixels, and sleeps
                    // sleepTime after each fetch to limit the rate.
                    if (isSupportHardDecode) {
                        dataResult = IvyIoSdkJni.getPlaybackRawStreamData(cameraHandlerNO, 0, getFrameData, flow_value, 0);
                    } else {
                        dataResult = IvyIoSdkJni.getPlaybackStreamData(cameraHandlerNO, 0, getFrameData, flow_value, 2, 0);
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (0 == dataResult) {    // 成功
                        totalFrame++;
                        // The queued frame gets its own copy of the fields and bytes, separate
                        // from the object the SDK filled.
                        FrameData tempData = new FrameData();
                        tempData.dataLen = getFrameData.dataLen;
                        tempData.video_w = getFrameData.video_w;
                        tempData.video_h = getFrameData.video_h;
                        tempData.frameTag = getFrameData.frameTag;
                        tempData.pts = getFrameData.pts;
                        tempData.video_frameRate = getFrameData.video_frameRate;
                        fmt = getFrameData.fmt;
                        if (null != getFrameData.data) {
                            if (null == frameQueue) {
                                // Queue size follows the first frame's size. For example, 170 MB
                                // over a 1920×1080×4 frame of 8294400 bytes gives 20 slots, and
                                // small raw frames hit the 4000 cap.
                                MAX_CACHE_SIZE = maxMemory / getFrameData.data.length;
                                if (MAX_CACHE_SIZE > 4000) {
                                    MAX_CACHE_SIZE = 4000;

                                }

                                frameQueue = new LinkedBlockingQueue<FrameData>(MAX_CACHE_SIZE);
                            }
                            tempData.data = new byte[getFrameData.data.length];
                            System.arraycopy(getFrameData.data, 0, tempData.data, 0, getFrameData.data.length);
                        }

                        // Read once: HardDecodeThread may null the field when its decoder fails.
                        BlockingQueue<FrameData> queue = frameQueue;
                        if (null != queue) {
                            // When the queue is full, offer drops the frame instead of blocking.
                            queue.offer(tempData);
                            final int queue_size = queue.size();

                            // 缓存超过75%时暂停放像
                            int nQueueSpace = MAX_CACHE_SIZE * 3 / 4;
                            // Pausing starts once the queue holds more than 3/4 of MAX_CACHE_SIZE.
                            // For small queues it starts once the queue is full instead: 4000 gives
                            // 3000, but 120 gives 90, which is under 100, so the limit becomes 119.
                            if (100 > nQueueSpace) {
                                nQueueSpace = MAX_CACHE_SIZE - 1;
                            }
                            if (queue_size > nQueueSpace) {
                                // streamPaused stays true while the SDK stream is paused for a
                                // full buffer. This makes the pause request go out once per fill,
                                // not once per frame.
                                if (!streamPaused) {
                                    streamPaused = true;
                                    // Uses the private SDK pause, so isPause stays false and the
                                    // decode thread keeps draining.
                                    pausePBVideo(cameraHandlerNO);
                                    Logs.e("", "HardGetVideoData FosSdkJNI.PausePBVideo 暂停播放: " + dataResult);

                                }
                            }

                            // 首次缓冲时上报加载进度，缓冲足够后开始播放
                            if (!isLoadProgress) {
                                // Smart devices start playback after min(MAX_CACHE_SIZE, 60)
                                // frames; with capacity 20, 5 queued frames report 25%.
                                if (isIvySmartDevice) {
                                    final int MAX_IVY_CASE = MAX_CACHE_SIZE < 60 ? MAX_CACHE_SIZE : 60;
                                    if (queue_size < MAX_IVY_CASE) {
                                        // Near the end the rest cannot fill the threshold, so
                                        // playback starts at once. For example, totalFrameCount
                                        // 1060 and pts 1055000 leave 5, which is under 9.
                                        if (queue_size == 1 && totalFrameCount - (getFrameData.pts / 1000) < 9) {//大概播放到最后剩余9s
                                            isLoadProgress = true;
                                        } else {
                                            mUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (videoListener != null) {
                                                        videoListener.onPlayLoadProgress(queue_size * 100 / MAX_IVY_CASE);
                                                    }
                                                }
                                            });
                                        }
                                        // Skips the resume check below while still buffering.
                                        continue;
                                    } else {
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (videoListener != null) {
                                                    videoListener.onPlayLoadProgress(100);
                                                }
                                            }
                                        });

                                        isLoadProgress = true;
                                    }
                                } else {
                                    // Other devices need MAX_CACHE_SIZE / 20 frames, e.g. 200 for
                                    // 4000, where 50 frames report 25%. With capacity under 20 the
                                    // threshold is 0, so this branch is never taken and playback
                                    // starts at once without dividing by zero.
                                    if (queue_size < MAX_CACHE_SIZE / 20) {
                                        // Starts at once when fewer frames remain in the recording
                                        // than the threshold.
                                        if (queue_size == 1 && (totalFrameCount - currFrameCount) < MAX_CACHE_SIZE / 20) {
                                            isLoadProgress = true;
                                        } else {
                                            mUIHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (videoListener != null) {
                                                        videoListener.onPlayLoadProgress(queue_size * 100 / (MAX_CACHE_SIZE / 20));
                                                    }
                                                }
                                            });
                                        }
                                        continue;

                                    } else {
                                        mUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (videoListener != null) {
                                                    videoListener.onPlayLoadProgress(100);
                                                }
                                            }
                                        });

                                        isLoadProgress = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // A failed fetch waits 10 ms before retrying.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // 数据快空的时候再拿数据
                    if (streamPaused) {
                        // Low mark is 1/40 of capacity, at least 1: 4000 gives 100, while 20 gives
                        // 0, raised to 1, so the stream resumes only when the queue is empty.
                        int nQueueSpace = MAX_CACHE_SIZE / 40;
                        BlockingQueue<FrameData> queue = frameQueue;
                        if (null != queue && queue.size() < (nQueueSpace == 0 ? 1 : nQueueSpace)) {
                            streamPaused = false;
                            resumePBVideo(cameraHandlerNO);
                            Logs.e("", "HardGetVideoData FosSdkJNI.ResumePBVideo 继续播放: " + dataResult);
                        }
                    }
                }
            }
        }
    }
}
