/*
 * Runs the launch screen: it goes fullscreen, gets a push token and creates the alarm notification
 * channels. It also saves the Wi-Fi MAC, starts a login request and then moves on. Next() either
 * sends a first-time user to ADActivity, or shows the splash layout for one second. After that
 * second, handler message 2 opens SelectServerActivity or ActivityDevices, depending on whether
 * the server settings are stored. The login reply comes back through response(), which stores the
 * session ID and lock password settings and sends the push token along with that session. The
 * login request and Next() run one after the other without waiting for each other, so the reply
 * may arrive before or after the screen has moved on.
 */
package com.elvavik.icareall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.LoginRev;
import com.elvavik.icareall.utils.MACTools;
import com.elvavik.icareall.utils.NetworkCheck;
import com.elvavik.icareall.utils.RemainTools;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements HttpResponseListener
{
    /**
     * Filled from the stored "Token" value or later by the FCM callback, so it can still be null
     * when the login reply is handled.
     */
    public String Token;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    RemainTools.showToast(MainActivity.this, "Error", Toast.LENGTH_SHORT);
                    break;

                case 1:
                    Next();
                    break;
                case 2:
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    Intent intent;

                    // The server chooser opens when either PROJECT_URL or PUSH_IP is missing, and
                    // the device list opens only when both are stored; finish() keeps Back from
                    // returning to the splash.
                    if (Zksmart.zksmart.getShareVlues("PROJECT_URL") == null || Zksmart.zksmart.getShareVlues("PUSH_IP") == null)
                    {
                        intent = new Intent(MainActivity.this, SelectServerActivity.class);
                    }
                    else
                    {
                        intent = new Intent(MainActivity.this, ActivityDevices.class);
                    }
                    startActivity(intent);
                    finish();
                    break;
                case 21:
                    Toast.makeText(MainActivity.this,R.string.RouteProvingActivity_network_error,Toast.LENGTH_LONG).show();
                    break;
                case 22:
                    Toast.makeText(MainActivity.this,R.string.Data_exception,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SharedPreferences sp = getSharedPreferences("gw_mac", MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();

        if (Zksmart.zksmart.getShareVlues("Token") != null)
        {
            Token = Zksmart.zksmart.getShareVlues("Token");
        }
        else
        {
            // The token arrives asynchronously and is stored under "Token", so later launches take
            // the first branch and skip this request.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
            {
                @Override
                public void onComplete(@NonNull Task<String> task)
                {
                    // On failure nothing is stored and Token stays null, so the next launch asks
                    // again.
                    if (!task.isSuccessful())
                    {
                        return;
                    }
                    // Get new FCM registration token
                    Token = task.getResult();
                    Zksmart.zksmart.editShare("Token", Token);
                }
            });
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //create the channel for oreo only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //資源檔路徑
            List<String> soundUrl = Arrays.asList("android.resource://" + getPackageName() + "/raw/sos",
                    "android.resource://" + getPackageName() + "/raw/fire",
                    "android.resource://" + getPackageName() + "/raw/medical",
                    "android.resource://" + getPackageName() + "/raw/flood",
                    "android.resource://" + getPackageName() + "/raw/door",
                    "android.resource://" + getPackageName() + "/raw/low",
                    "android.resource://" + getPackageName() + "/raw/global");
            //notification channel名
            List<String> soundTitle = Arrays.asList(
                    getString(R.string.channel_name_sos),
                    getString(R.string.channel_name_fire),
                    getString(R.string.channel_name_medical),
                    getString(R.string.channel_name_flood),
                    getString(R.string.channel_name_door),
                    getString(R.string.channel_name_low),
                    getString(R.string.channel_name_else));
            //各別通知的channlID
            for (int i = 0; i < soundUrl.size(); i++)
            {
                // The channel ID is the sound's resource URI, so the lists at index i pair each
                // sound with its title (seven entries each). Creating a channel with an existing
                // ID does not change the sound it already has.
                NotificationChannel channel = new NotificationChannel(
                        soundUrl.get(i),
                        soundTitle.get(i), //name of the channel
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(Uri.parse(soundUrl.get(i)),
                        new AudioAttributes.Builder().build());
                notificationManager.createNotificationChannel(channel);
            }
        }


        NetworkCheck nt = new NetworkCheck(this);
        // The MAC is saved to the "gw_mac" preferences only while Wi-Fi is active; commit() writes
        // it synchronously.
        if (nt.isWiFiActive())
        {
            e.putString("phoneMac", MACTools.getMacAddress(this));
            e.commit();
        }

        // An empty stored password is written back as null, so empty and missing are stored the
        // same way.
        if (Zksmart.zksmart.getShareVlues("password") == null || "".equals(Zksmart.zksmart.getShareVlues("password")))
        {
            Zksmart.zksmart.editShare("password", null);
        }

        ConnetionTools conn = ConnetionTools.instean(MainActivity.this);
        // The listener is set before login() so that the reply reaches response() below.
        conn.setListener(this);
        conn.login(MACTools.getMacAddress(this), this);
        // Called straight after starting the login, without waiting for its reply.
        Next();

    }

    private void Next()
    {
        // When "isfirst" is unset, the splash layout is never shown and the screen is replaced by
        // ADActivity.
        if (Zksmart.zksmart.getShareVlues("isfirst") == null)
        {
            Intent intent = new Intent(this, ADActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            setContentView(R.layout.activity_main);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();

                // On Android 9 and later the content extends into the display cutout on the short
                // edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

                getWindow().setAttributes(lp);
            }

            Timer time = new Timer();
            // A one-shot timer fires after 1000 ms and posts message 2, so the window flag and
            // activity start run on the main thread. cancel() then ends the timer thread.
            time.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    handler.sendEmptyMessage(2);
                    time.cancel();
                }
            }, 1000L);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // The immersive flags are applied again each time the window regains focus.
            hideBottomUIMenu();
        }
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu()
    {
        // 隐藏虚拟按键，并且全屏

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {

            // lower api

            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);

        }
        else
        {
            //for new api versions.

            View decorView = getWindow().getDecorView();

            // With IMMERSIVE_STICKY, a swipe shows the bars for a short time and they hide again
            // on their own.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                    | View.SYSTEM_UI_FLAG_FULLSCREEN

                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);

        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void response(int status, String content, int type)
    {
        // A failed request shows the network toast only when both server settings exist; before a
        // server is chosen, failures stay silent.
        if (status == 200)
        {
            // Only replies of type 2 are parsed, into LoginRev.
            if (type == 2)
            {
                try
                {
                    Type jsonType = new TypeToken<LoginRev>() {}.getType();
                    Gson gson = new Gson();

                    LoginRev rev = gson.fromJson(content, jsonType);
                    int result = 0;


                    result = rev.getResult();
                    // On result 1 the SID is stored. An empty lock password is stored as null and
                    // leaves pw_status and pw_email unchanged; otherwise all three values are
                    // saved.
                    if (result == 1)
                    {
                        Zksmart.zksmart.editShare("SID", rev.getData().getSid());
                        if (rev.getData().getLockpassword() == null || rev.getData().getLockpassword().equals(""))
                        {
                            Zksmart.zksmart.editShare("password", null);

                        }
                        else
                        {
                            Zksmart.zksmart.editShare("password", rev.getData().getLockpassword());
                            Zksmart.zksmart.editShare("pw_status", rev.getData().getLockpasswordstatus());
                            Zksmart.zksmart.editShare("pw_email", rev.getData().getEmail());
                        }

                        // When the FCM token has not arrived yet, this reply does not register it.
                        if(Token!=null){
                            ConnetionTools.instean(this).setGoogleToken(this,rev.getData().getSid(),Token);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure while parsing or reading the reply, such as a null rev or null
                    // data, ends in the data-exception toast through message 22.
                    e.printStackTrace();
                    handler.sendEmptyMessage(22);
                }
            }
        }
        else
        {
            if (Zksmart.zksmart.getShareVlues("PROJECT_URL") != null && Zksmart.zksmart.getShareVlues("PUSH_IP") != null)
            {
                handler.sendEmptyMessage(21);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public Resources getResources()
    {
        Resources res = super.getResources();
        // This pins the font scale to 1.0 so the system font-size setting cannot enlarge this
        // screen. For example, a fontScale of 1.3 is reset to 1.0 before the resources are
        // returned.
        if (res != null && res.getConfiguration().fontScale != 1.0f)
        {
            // 非默认值
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1.0f;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
