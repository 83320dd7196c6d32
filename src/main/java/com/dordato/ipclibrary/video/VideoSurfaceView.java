package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * The surface a logged-in camera's live video is drawn on: openVideo opens the stream and draws
 * its frames (decoded to RGBA by the SDK; 1: none due yet) while the surface exists, until the
 * stream ends or closeVideo ends it, snap gives
 * the last frame as a JPEG. The listener hears on the main thread.
 */
public class VideoSurfaceView extends SurfaceView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile int handle;
    private volatile Bitmap last;
    private IVideoListener listener;

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openVideo(final IvyCamera camera, final IVideoListener listener) {
        this.listener = listener;
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                final int h = camera.getHandle();
                final int result = IvyIoSdkJni.openVideo(h, CmdHelper.TIMEOUT);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            listener.openVideoSucc();
                        } else {
                            listener.openVideoFail(result);
                        }
                    }
                });
                if (result == 0) {
                    handle = h;
                    play(h);
                }
            }
        });
    }

    private void play(int h) {
        FrameData frame = new FrameData();
        IvyIoInteger flow = new IvyIoInteger(0);
        while (handle == h) {
            int result = IvyIoSdkJni.getVideoStreamData(h, frame, flow, 2);
            if (result != 0) {
                if (result != 1) {
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(frame.video_w, frame.video_h, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame.data, 0, frame.video_w * frame.video_h * 4));
            boolean first = last == null;
            last = bitmap;
            draw(bitmap);
            if (first) {
                final byte[] data = frame.data;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.firstFrameDone(data);
                    }
                });
            }
        }
    }

    private void draw(Bitmap bitmap) {
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        Canvas canvas = surface != null && surface.isValid() ? holder.lockCanvas() : null;
        if (canvas != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void closeVideo() {
        int h = handle;
        handle = 0;
        last = null;
        if (h == 0) {
            return;
        }
        int result = IvyIoSdkJni.closeVideo(h, CmdHelper.TIMEOUT);
        if (result == 0) {
            listener.closeVideoSucc();
        } else {
            listener.closeVideoFail(result);
        }
    }

    /** The frame shown last, as a JPEG, to snapFinished. */
    public void snap() {
        Bitmap bitmap = last;
        if (bitmap != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            listener.snapFinished(jpeg.toByteArray());
        }
    }
}
