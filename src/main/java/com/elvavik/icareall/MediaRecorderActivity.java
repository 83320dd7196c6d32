/*
 * Records a short video clip from the camera and uploads it. initView() attaches the surface
 * callbacks and schedules a start one second later. The start shows the loading dialog, opens the
 * camera, starts recording and schedules a stop task 6 seconds later. The stop task ends the
 * recording, releases the recorder and camera, and posts message 1 to upload the clip with gwid
 * and the coordinates saved by local(). complet() from the upload callback closes the screen. Back
 * stops everything early and finishes without uploading.
 */
package com.elvavik.icareall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.elvavik.icareall.http.HttpMultipartPost;
import com.elvavik.icareall.utils.ValueUtil;
import com.elvavik.icareall.utils.VideoRollBack;
import com.elvavik.icareall.utils.locationListener;
import com.elvavik.icareall.view.TimeoutDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaRecorderActivity extends Activity implements SurfaceHolder.Callback, locationListener, VideoRollBack {
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private MediaRecorder mediaRecorder;
    private Camera camera;// 摄像头
    /**
     * Path of the current clip, set by startVidio(); both the stop task and upload() read it.
     */
    private String file;// 文件存储路径
    private TimeoutDialog dialog;// 加载框
    /**
     * Comes from the "gwid" extra and is null when that extra is absent; it is passed to the
     * upload.
     */
    private String gwid;
    private Timer stopTimer;
    /**
     * Both coordinates are set only by local(), so they stay null if no location arrives before
     * the upload.
     */
    private String longtitude;
    private String latitude;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (dialog != null)
                        dialog.show();
                    break;
                case 1:
                    upload();
                    break;
                case 2:
                    dialog.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((Zksmart) getApplication()).addActivitys(MediaRecorderActivity.this);
        setContentView(R.layout.activity_media_recorder);
        if (getIntent() != null && getIntent().getStringExtra("gwid") != null) {
            gwid = getIntent().getStringExtra("gwid");
        }
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initView() {
        surfaceView = findViewById(R.id.mrvideo);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        dialog = new TimeoutDialog(this, R.style.loadingdialog);

        stopTimer = new Timer();
        // Runs on the timer thread. The error listener is replaced with a no-op before stop() is
        // called.
        final TimerTask stopTask = new TimerTask() {
            @Override
            public void run() {
                // 设置录像的错误回调函数。

                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                    }
                });

                handler.sendEmptyMessage(3);
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    // No valid data was recorded (prepare or start failed): the file is no clip
                    // and is not uploaded.
                    e.printStackTrace();
                    new File(file).delete();
                }
                // The recorder and camera are released and their fields set to null, so a later
                // Back finds nothing left to release.
                mediaRecorder.release();
                mediaRecorder = null;
                camera.release();
                camera = null;

                // The upload goes to the main thread, where upload() skips a clip that was deleted
                // above.
                handler.sendEmptyMessage(1);
                stopTimer.cancel();
            }
        };
        final Timer time = new Timer();
        // The one-second delay gives the surface time to be created, because startVidio() reads
        // surfaceHolder.
        time.schedule(new TimerTask() {

            @Override
            public void run() {
                // Back within the first second has closed the screen: nothing is recorded.
                if (isFinishing()) {
                    time.cancel();
                    return;
                }
                handler.sendEmptyMessage(0);
                startVidio();
                time.cancel();
                dialog.start();
                // The clip runs for about 6000 ms from the start of recording.
                stopTimer.schedule(stopTask, 6000L);
            }
        }, 1000L);

    }

    private void upload() {
        // 上传
        File fi = new File(file);
        if (fi.exists()) {
            HttpMultipartPost post = new HttpMultipartPost(this, file,
                    ValueUtil.SENDMSG_URL, latitude, longtitude, gwid, this);
            post.execute();
        }
    }

    @SuppressLint("NewApi")
    private void startVidio() {
        // 开始录制
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 3 × 1,000,000 = 3,000,000 bits per second, which is 3 Mbit/s.
        mediaRecorder.setVideoEncodingBitRate(3 * 1000000);

        if (surfaceHolder.getSurface() != null)
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        Log.i("sos", surfaceHolder.getSurface().toString());

        // 录像文件存的位置
        File filed = new File("sdcard/ZkSmart/file/upload/");
        if (!filed.isDirectory()) {
            filed.mkdirs();
        }
        // Each clip is named by the current epoch milliseconds, so every run gets a new file.
        file = "sdcard/ZkSmart/file/upload/"
                + System.currentTimeMillis() + ".mp4";
        mediaRecorder.setOutputFile(file);
        // A failed prepare or start is only logged; the stop task's stop() then throws, and the
        // file is deleted there.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceView = null;
        surfaceHolder = null;
        // Losing the surface only drops references. The recorder goes on until the stop task
        // stops and releases it, with the camera.
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops and releases the recorder and the camera. Cancelling stopTimer keeps the stop
        // task from running on released objects, and no upload happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    // Back right after the start: nothing was recorded yet.
                    e.printStackTrace();
                }
                mediaRecorder.release();
            }
            mediaRecorder = null;
            if (camera != null) {
                camera.release();
            }
            stopTimer.cancel();
            this.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void local(String latitude, String longtitude) {
        this.latitude = latitude;
        this.longtitude = longtitude;

    }

    @Override
    public void complet() {
        dialog.dismiss();
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
