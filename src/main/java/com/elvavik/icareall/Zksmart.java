/*
 * Application object that the rest of the app reaches through the static zksmart, set in onCreate.
 * It owns one SharedPreferences file, "vcare_app", read with getShareVlues and written with
 * editShare or removeShare. It keeps each activity that registers through addActivitys, so
 * cancel() can finish them and end the process. It counts started activities other than
 * MainActivity to notice when the app comes back to the foreground, where it may open
 * CheckLocalPwActivity. onCreate also starts the crash handler, device identifier, ValueUtil and
 * SDKManager.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.dordato.ipclibrary.sdk.SDKManager;
import com.elvavik.icareall.crash.CrashHandler;
import com.elvavik.icareall.utils.MACTools;
import com.elvavik.icareall.utils.ValueUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseApplication;

public class Zksmart extends BaseApplication {

    private SharedPreferences app_share;
    private SharedPreferences.Editor editor;
    /**
     * Set in onCreate and null until then, so static callers work only after the application has
     * started.
     */
    public static Zksmart zksmart;
    private List<Activity> activities;
    private boolean isDebug;
    private String TAG="com.elvavik.zksmart";
    public boolean isInv=false;
    /**
     * Started activities minus stopped ones, with MainActivity left out of both; 0 means none of
     * the counted activities is started.
     */
    public int  count = 0;  //设计一个变量进行计数
    private String phoneMac;
    
    @Override
    public void onCreate() {

        super.onCreate();
        CrashHandler.getInstance().init(getApplicationContext());
        DeviceIdentifier.register(this);
        // Assigned before the preferences exist; getShareVlues through zksmart works only after
        // the next two lines.
        zksmart=this;
        activities=new ArrayList<Activity>();
        app_share=this.getSharedPreferences("vcare_app", MODE_PRIVATE);
        editor=app_share.edit();
        isDebug=true;
        isActive=true;
        ValueUtil.init(this);

        //前后台切换检测
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // MainActivity never changes count and never triggers the check.
                if(!activity.getClass().equals(MainActivity.class)){
                    // The check runs before the increment, so only a start from a count of 0
                    // counts as coming to the foreground. For example, A starts (0 to 1, checked),
                    // B opens from A (1 to 2), then A stops (2 to 1) with no check.
                    if(count == 0) {
                        Log.v("viclee" ,">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                        // An addDevice of "1" skips the password screen once and is reset to "0";
                        // otherwise a pw_status of "1" opens CheckLocalPwActivity, unless that
                        // screen is the one starting.
                        if("1".equals(getShareVlues("addDevice"))){
                            editShare("addDevice","0");
                        }else if("1".equals(getShareVlues("pw_status")) && !activity.getClass().equals(CheckLocalPwActivity.class)) {
                            Intent intent = new Intent(activity,CheckLocalPwActivity.class);
                            // NEW_TASK is needed because startActivity is called on the
                            // application context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    count += 1;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if(!activity.getClass().equals(MainActivity.class)) {
                    // Matches the increment in onActivityStarted; reaching 0 only logs, and the
                    // next start does the check.
                    count -= 1;
                    if(count == 0) {
                        Log.v("viclee" ,">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        SDKManager.getInstance().init();
    }


    private void initMiPush() {
	/*
	 * 小米推送
	 */
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }

        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                // Push SDK logs go to logcat under TAG.
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }

        });
    }

    private boolean shouldInit() {
        ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mAm
                .getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Matches only the entry for this pid whose name is the package name, i.e. the main
            // process; a process whose name adds a suffix to the package gives false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void addActivitys(Activity activity)
    {
        activities.add(activity);
    }

    /** The screens that added themselves, open or closed since. */
    public List<Activity> getActivitys()
    {
        return activities;
    }

    /**
     * 退出应用程序 -- 释放资源
     */
    public void cancel()
    {
        try {
            // Finishes each registered activity that is still open, skipping null or finishing
            // ones.
            for (Activity activity : activities) {
                if (activity != null && !activity.isFinishing())
                {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // Runs even if finishing throws, so the process ends here either way.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 获取对应SharedPreferences
     */
    public SharedPreferences getPreferences()
    {
        return app_share;
    }

    /**
     * 返回Key字符的SharedPreferences值
     *
     * @param key
     */
    public String getShareVlues(String key)
    {
        // Returns null when the key was never set.
        return app_share.getString(key, null);

    }

    /**
     * 添加修改的键值对
     *
     * @param key
     * @param vlaue
     */
    public void editShare(String key, String vlaue)
    {
        // commit writes synchronously on the calling thread; putString with a null value acts as
        // removing the key.
        editor.putString(key, vlaue);
        editor.commit();
    }

    /**
     * 移除键值对key
     *
     * @param key
     */
    public void removeShare(String key)
    {
        // Also commits at once, on the calling thread.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 检测是否存在网络
     */
    public boolean getNetState()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True if either Wi-Fi or mobile is connected or connecting. A device without one of them
        // (a Wi-Fi-only tablet has no mobile network) has no info for it.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        if (mobile | wifi)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 设置网络
     *
     * @param context
     */
    public void setNet(Context context)
    {
        // The system wireless settings by their action, in a new task, as the context may be no
        // activity.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public String getPhoneMac() {
        // Looked up through MACTools on each call.
        return MACTools.getMacAddress(this);
    }

    public void setPhoneMac(String phoneMac) {
        this.phoneMac = phoneMac;
    }
    
    /**
     * Set to true in onCreate.
     */
    public static boolean isActive;
    public static int SCREENHIGHT;
    public static int SCREENWIGHT;
}
