package com.dordato.ipclibrary.model;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ivyio.sdk.IvyIoSdkJni;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Observable;

/**
 * One camera: its uid and the account to log in with. login() blocks; every other request runs on
 * Global.es, logs in first when needed and answers its callback on the main thread: onLoginError
 * with the login's code, onError with the request's, or onSuccess. While it is logged in, the
 * alarms the camera sends reach its observers on the main thread, as a Message EVENT_ALARM whose
 * obj is the alarm's JSON (type, uid, time, picture, imageCounts).
 */
public class IvyCamera extends Observable {
    private static final String TAG = "IvyCamera";
    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public static final int EVENT_ALARM = 1;

    public String uid;
    public String usrName;
    public String password;
    private int handle;
    private volatile boolean loggedIn;
    private boolean polling;

    /** The SDK handle of this camera, made on first use. */
    public synchronized int getHandle() {
        if (handle == 0) {
            handle = IvyIoSdkJni.create(uid);
        }
        return handle;
    }

    /**
     * Logs in with usrName and password: 0, or 1 login failed, 2 handle error, 3 account or
     * password wrong, 4 parameter error, 5 API error, 6 access denied, 7 device locked, 8 too many
     * users, 9 intercom occupied, 10 cancelled, 11 time-out, 12 not supported, 13 unknown, 14
     * device offline, 15 factory state (an account must be set), 16 no permission.
     */
    public int login() {
        int result = IvyIoSdkJni.login(getHandle(), usrName, password, CmdHelper.TIMEOUT);
        loggedIn = result == 0;
        Logs.d(TAG, "login " + uid + ": " + result);
        if (loggedIn) {
            pollEvents();
        }
        return result;
    }

    private synchronized void pollEvents() {
        if (polling) {
            return;
        }
        polling = true;
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    synchronized (IvyCamera.this) {
                        if (!loggedIn) {
                            polling = false;
                            return;
                        }
                    }
                    final String event = IvyIoSdkJni.getEvent(handle);
                    if (event != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                setChanged();
                                notifyObservers(Message.obtain(null, EVENT_ALARM, event));
                            }
                        });
                    } else {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        });
    }

    public synchronized void logout() {
        if (handle != 0) {
            IvyIoSdkJni.logout(handle);
        }
        loggedIn = false;
    }

    public synchronized void destroy() {
        if (handle != 0) {
            IvyIoSdkJni.destroy(handle);
        }
        handle = 0;
        loggedIn = false;
    }

    public void getDevInfo(ISdkCallback<DevInfo> callback) {
        request("cmd=getDevInfo", DevInfo.class, false, callback);
    }

    /** Allowed in the factory state too, where it sets the camera's first account. */
    public void modifyUsrNameAndPwd(String newUsrName, String newPwd, ISdkCallback callback) {
        request("cmd=changeUserNameAndPwd&usrName=" + Uri.encode(usrName) + "&newUsrName=" + Uri.encode(newUsrName)
                + "&newPwd=" + Uri.encode(newPwd), Object.class, true, callback);
    }

    public void getWiFiSetting(ISdkCallback<DevWiFiDetail> callback) {
        request("cmd=getWiFiSetting", DevWiFiDetail.class, false, callback);
    }

    public void getWiFiList(ISdkCallback<ArrayList<DevWiFiDetail>> callback) {
        request("cmd=getWiFiList", new TypeToken<ArrayList<DevWiFiDetail>>() {
        }.getType(), false, callback);
    }

    public void setWiFiSetting(DevWiFiDetail wifi, String psk, ISdkCallback<DevWiFiDetail> callback) {
        request("cmd=setWiFiSetting&ssid=" + Uri.encode(wifi.ssid) + "&psk=" + Uri.encode(psk) + "&encryType="
                + wifi.encryType, DevWiFiDetail.class, false, callback);
    }

    public void getSystemTime(ISdkCallback<DevSystemTime> callback) {
        request("cmd=getSystemTime", DevSystemTime.class, false, callback);
    }

    /** The recordings between two times (epoch seconds) of a type: 2 all, 1 alarm, 0 plan. */
    public void getPBList(int startTime, int endTime, int type, ISdkCallback<ArrayList<PlaybackRecordInfo>> callback) {
        request("cmd=getPBList&sTime=" + startTime + "&eTime=" + endTime + "&type=" + type, null, false, callback);
    }

    public void getSDInfo(ISdkCallback<DevSDInfo> callback) {
        request("cmd=getSDInfo", DevSDInfo.class, false, callback);
    }

    public void formatSD(ISdkCallback<Object> callback) {
        request("cmd=formatSD", Object.class, false, callback);
    }

    public void getMotionDetectConfig(ISdkCallback<DevMotionDetect> callback) {
        request("cmd=getMotionDetectConfig", DevMotionDetect.class, false, callback);
    }

    public void setMotionDetectConfig(DevMotionDetect config, ISdkCallback<DevMotionDetect> callback) {
        StringBuilder cgi = new StringBuilder("cmd=setMotionDetectConfig");
        for (int i = 0; i < config.areaHisi.length; i++) {
            cgi.append("&area").append(i).append('=').append(config.areaHisi[i]);
        }
        request(cgi.toString(), DevMotionDetect.class, false, callback);
    }

    /** mapName: "Horizontal", "Vertical" or "AllPresetPoint". */
    public void startPTZCruise(String mapName, ISdkCallback callback) {
        request("cmd=ptzStartCruise&mapName=" + Uri.encode(mapName), Object.class, false, callback);
    }

    public void stopPTZCruise(ISdkCallback callback) {
        request("cmd=ptzStopCruise", Object.class, false, callback);
    }

    public void getPTZPresetList(ISdkCallback<ResetPointList> callback) {
        request("cmd=getPTZPresetList", ResetPointList.class, false, callback);
    }

    /** type null: the recordings list, whose kind follows the camera's. */
    private void request(final String cgi, final Type type, final boolean inSetup, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                final int login = loggedIn ? 0 : login();
                if (login != 0 && !(inSetup && login == 15)) {
                    answer(callback, null, 0, login);
                    return;
                }
                SDKResponse response = CmdHelper.sendCGI(getHandle(), cgi);
                Logs.d(TAG, cgi + " " + response.result + ", " + response.json);
                if (response.result != 0) {
                    answer(callback, null, response.result, 0);
                    return;
                }
                if (inSetup) {
                    loggedIn = false;
                }
                Type t = type != null ? type : IvyIoSdkJni.devSdkVer(getHandle()) == 0
                        ? new TypeToken<ArrayList<PlaybackRecordListInfoArgsType0>>() {
                }.getType() : new TypeToken<ArrayList<PlaybackRecordListInfoArgsType1>>() {
                }.getType();
                answer(callback, GSON.fromJson(response.json, t), 0, 0);
            }
        });
    }

    private static void answer(final ISdkCallback callback, final Object result, final int error, final int loginError) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (loginError != 0) {
                    callback.onLoginError(loginError);
                } else if (error != 0) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
