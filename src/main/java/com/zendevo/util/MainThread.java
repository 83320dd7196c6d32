/*
 * One daemon thread polls every camera in FList. It keeps an IvyCamera session per uid in SESSIONS
 * and writes each camera's online state back into its Camera object. Sessions that log in stay
 * open between polls and carry the ALARMS observer, which stores each alarm and checks
 * ValueUtil.last_time. setOpenThread starts the thread only once; later calls just flip open.
 */
package com.zendevo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dordato.ipclibrary.model.IvyCamera;
import com.elvavik.icareall.Zksmart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendevo.activity.AlarmWithPictrueActivity;
import com.zendevo.data.AlarmRecord;
import com.zendevo.data.DataManager;
import com.zendevo.entity.Camera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * While the camera list shows (setOpenThread), logs each of the member's cameras (FList) in every
 * 2 s and marks it online or not; a change redraws the list (refresh.contants). The cameras stay
 * logged in, so their alarms come in: each is stored for the user and, unless alarms were ignored
 * in the last 10 minutes, shown by AlarmWithPictrueActivity.
 */
public class MainThread {
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final long IGNORE_MS = 10 * 60 * 1000;
    private static final Map<String, IvyCamera> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Volatile because setOpenThread writes it on the caller's thread while the polling thread
     * reads it.
     */
    private static volatile boolean open;
    private static Thread thread;

    public static synchronized void setOpenThread(boolean isOpen) {
        open = isOpen;
        // The thread is never cleared, so setOpenThread(false) only pauses polling: the loop keeps
        // sleeping and ends only when interrupted.
        if (isOpen && thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (open) {
                            poll();
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "camera-state");
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        }
    }

    private static void poll() {
        boolean changed = false;
        for (Camera camera : FList.getInstance().list()) {
            IvyCamera session = SESSIONS.get(camera.getUid());
            // A session is rebuilt when it is missing or when the camera's account or password no
            // longer matches; the old one is destroyed first.
            if (session == null || !session.usrName.equals(String.valueOf(camera.getAccount()))
                    || !session.password.equals(String.valueOf(camera.getPassword()))) {
                if (session != null) {
                    session.destroy();
                }
                session = new IvyCamera();
                session.uid = camera.getUid();
                session.usrName = String.valueOf(camera.getAccount());
                session.password = String.valueOf(camera.getPassword());
                session.addObserver(ALARMS);
                SESSIONS.put(camera.getUid(), session);
            }
            // A login result of 0 means online (state 1) and anything else means offline (0). A
            // failed session is dropped, so the next poll builds a fresh one.
            int state = session.login() == 0 ? 1 : 0;
            if (state == 0) {
                session.destroy();
                SESSIONS.remove(camera.getUid());
            }
            // Any camera whose state differs from its last value triggers one broadcast after the
            // loop, not one per camera.
            changed |= state != camera.getOnLineState();
            camera.setOnLineState(state);
        }
        if (changed) {
            Zksmart.zksmart.sendBroadcast(new Intent("com.elvavik.icareall" + "refresh.contants"));
        }
    }

    /** A camera's alarm, on the main thread. */
    private static final Observer ALARMS = new Observer() {
        @Override
        public void update(Observable camera, Object data) {
            // The alarm arrives as a JSON string in the Message's obj, with time in milliseconds
            // and type, imageCounts and picture members.
            JsonObject alarm = JsonParser.parseString((String) ((Message) data).obj).getAsJsonObject();
            Date time = new Date(alarm.get("time").getAsLong());
            AlarmRecord record = new AlarmRecord();
            record.activeUser = ValueUtil.userId;
            record.deviceId = ((IvyCamera) camera).uid;
            record.alarmTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
            record.alarmType = alarm.get("type").getAsString();
            Context context = Zksmart.zksmart;
            // The record is stored before the ignore check, so alarms inside the ignore window are
            // still kept even though no screen opens.
            DataManager.insertAlarmRecord(context, record);
            if (System.currentTimeMillis() - ValueUtil.last_time < IGNORE_MS) {
                return;
            }
            int images = alarm.get("imageCounts").getAsInt();
            context.startActivity(new Intent(context, AlarmWithPictrueActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("alarm_id", record.deviceId)
                    .putExtra("hasPictrue", images > 0)
                    .putExtra("imageCounts", images)
                    .putExtra("alarmTime", record.alarmTime)
                    .putExtra("picture", alarm.get("picture").getAsString())
                    .putExtra("time", new SimpleDateFormat("yyyyMMddHHmmss").format(time)));
        }
    };
}
