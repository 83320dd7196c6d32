package com.p2p.core;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import standin.IpCameras;

/**
 * Stand-in for the P2P SDK's handler (a device SDK, not rebuilt): the alarm calls the app makes,
 * answered by the cameras that standin.IpCameras simulates. As the SDK's listener would, the
 * results come back as the app's broadcasts RET_GET_ALLARMIMAGE (errorCode, filename, deviceId as
 * an int) and DELETE_BINDALARM_ID (deleteResult, resultType, deviceId), on the main thread.
 */
public class P2PHandler {
    private static final P2PHandler INSTANCE = new P2PHandler();
    private volatile int progress;
    private volatile Thread download;

    public static P2PHandler getInstance() {
        return INSTANCE;
    }

    /** Downloads an alarm picture from the camera into localFile, in the background. */
    public void GetAllarmImage(final String deviceId, final String password, final String remoteFile,
                               final String localFile) {
        progress = 0;
        Thread t = new Thread(() -> {
            IpCameras.Device d = IpCameras.get(deviceId);
            byte[] picture = d == null ? null : d.pictures.get(remoteFile);
            int errorCode = d == null || !d.online ? 2 : !password.equals(d.password) ? 3 : picture == null ? 1 : 0;
            if (errorCode == 0) {
                File file = new File(localFile);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    for (int i = 0; i < picture.length; i += 1024) {
                        if (download != Thread.currentThread()) return;
                        out.write(picture, i, Math.min(1024, picture.length - i));
                        progress = (i + 1024) * 100 / picture.length;
                    }
                } catch (Exception e) {
                    errorCode = 1;
                }
            }
            if (download != Thread.currentThread()) return;
            progress = 100;
            Intent intent = new Intent("com.elvavik.icareall" + "RET_GET_ALLARMIMAGE");
            intent.putExtra("errorCode", errorCode);
            intent.putExtra("filename", localFile);
            try {
                intent.putExtra("deviceId", Integer.parseInt(deviceId));
            } catch (NumberFormatException e) {
                intent.putExtra("deviceId", 0);
            }
            send(intent);
        }, "p2p-alarm-image");
        download = t;
        t.start();
    }

    public int GetAllarmImageProgress() {
        return progress;
    }

    public void CancelGetAllarmImage() {
        download = null;
    }

    /** Unbinds this phone from the camera's alarms. */
    public void DeleteDeviceAlarmId(String deviceId, int index) {
        IpCameras.Device d = IpCameras.get(deviceId);
        if (d != null) d.alarmBound = false;
        Intent intent = new Intent("com.elvavik.icareall" + "DELETE_BINDALARM_ID");
        intent.putExtra("deleteResult", d == null ? -1 : 0);
        intent.putExtra("resultType", 1);
        intent.putExtra("deviceId", deviceId);
        send(intent);
    }

    /** The SDK's listener answers on the main thread. */
    private static void send(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> ActivityThread.currentApplication().sendBroadcast(intent));
    }
}
