/*
 * Runs the device-side stage of access-point setup. It repeatedly sends a UDP probe until a device
 * replies with "ip,mac". It then pushes an IP setting and a phone registration over TCP port
 * 25000, and sends AT commands over UDP port 48899 that give the device the home SSID and key,
 * switch it to station mode and restart it. The phone then rejoins the home network, and the
 * network-state receiver opens SetNameActivity once the connected SSID is anything other than
 * "alarm-system". The flags isSearchSuccess, isReConnect and connectSuccess gate each stage across
 * the UI thread, socket callbacks and worker threads, while a 30-second countdown bounds the whole
 * flow.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zendevo.util.CommonUtil;
import com.zendevo.util.WifiAutoConnectManager;
import com.elvavik.icareall.utils.OnSocketResponseListener;
import com.elvavik.icareall.utils.OnUdpReceiveListener;
import com.elvavik.icareall.utils.SocketManager;
import com.elvavik.icareall.utils.TcpPacket;
import com.elvavik.icareall.utils.UDPSocket;
import com.elvavik.icareall.utils.ValueUtil;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.Titlebar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ApConfig3Activity extends Activity {

    private CircleProgressBar progressBar;
    private String ssid,password;
    /**
     * Complete AT command lines ending in CRLF, built in onCreate. AT_password starts as
     * WPA2PSK,AES and is replaced only when a scan result matches ssid.
     */
    private String AT_ssid,AT_password;
    /**
     * Set once a probe reply is accepted or the phone is back on the home network. It ends the
     * probe loop and keeps setIP from starting twice.
     */
    private boolean isSearchSuccess = false;
    private String ip_address;
    private String mac_address;
    private UDPSocket apSocket;
    private UDPSocket udpSocket;
    /**
     * Last AT command sent. The "+ok" handler in sendApCmd compares it against exact strings to
     * pick the next command, so it must be set before each send; it stays "" until AT_ssid goes
     * out.
     */
    private String current_cmd = "";
    /**
     * 是否需要重连，默认为false
     */
    private boolean isReConnect = false;
    /**
     * 宣告一個網路連接管理物件
     */
    private WifiAutoConnectManager mWifiAutoConnectManager;
    /**
     * wifi連接監聽器
     */
    private BroadcastReceiver mWifiConnectBroadcastReceiver;
    /**
     * Holds only NETWORK_STATE_CHANGED_ACTION and is reused when onResume registers the receiver
     * again.
     */
    private IntentFilter mWifiConnectIntentFilter;
    /**
     * 是否连接成功
     */
    private boolean connectSuccess = false;
    WifiManager wifiManager;

    /**
     * Values returned by parseSecurity and matched in generateWskeyCmd to choose the AT+WSKEY
     * argument.
     */
    public static final String SECURITY_OPEN_NONE = "open,none";
    public static final String SECURITY_WEP = "wep";
    public static final String SECURITY_WPAPSK_TKIP = "wpapsk,tkip";
    public static final String SECURITY_WPAPSK_AES = "wpapsk,aes";
    public static final String SECURITY_WPA2PSK_TKIP = "wpa2psk,tkip";
    public static final String SECURITY_WPA2PSK_AES = "wpa2psk,aes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_ap_config3);
        if(getIntent() != null){
            ssid = getIntent().getStringExtra("ssid");
            password = getIntent().getStringExtra("password");
            // For example, ssid "Home" gives "AT+WSSSID=Home\r\n".
            AT_ssid = "AT+WSSSID="+ssid+"\r\n";
            //WPA2
            AT_password = "AT+WSKEY=WPA2PSK,AES,"+password+"\r\n";
        }

        Titlebar titlebar = findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.no_hear));
        titlebar.setListener(new ClickListener() {
            @Override
            public void close() {
                MaterialDialog dialog = new MaterialDialog.Builder(ApConfig3Activity.this)
                        .content(R.string.abandon_add_device)
                        .positiveText(R.string.exit)
                        .negativeText(R.string.continue_add)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Setting connectSuccess before finishing stops the receiver and
                                // any addNetWork retry loop from acting further.
                                connectSuccess = true;
                                finish();
                            }
                        }).show();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The maximum equals the countdown length, because onTick reports elapsed milliseconds as
        // progress.
        progressBar.setMax(30*1000);
        //倒计时30秒，每隔100毫秒执行一次onTick()
        timer.start();

        if (mWifiAutoConnectManager == null){
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiAutoConnectManager = WifiAutoConnectManager.newInstance(wifiManager);

            // Uses the last scan's results. The first entry whose unquoted SSID equals ssid
            // decides the key command; if none matches, the WPA2PSK,AES default stays.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null){
                for (int i = 0; i < scanResults.size(); i++){
                    String sc = scanResults.get(i).SSID;
                    sc = removeDoubleQuotes(sc);
                    if (sc.equals(ssid)) {
                        AT_password = "AT+WSKEY="+generateWskeyCmd(scanResults.get(i),password)+"\r\n";
                        break;
                    }
                }
            }

            //設定改變監聽器
            mWifiConnectBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                        NetworkInfo.DetailedState detailedState = ((NetworkInfo) intent
                                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO))
                                .getDetailedState();
                        // Fires on every Wi-Fi state change, but acts only after the AT sequence
                        // has reached the restart stage and before success or exit. Still being on
                        // "alarm-system" means the phone remains on the device's hotspot, so
                        // joining the home network is requested again.
                        if (!connectSuccess && isReConnect && detailedState == NetworkInfo.DetailedState.CONNECTED) {
                            String conName = CommonUtil.getSSID(ApConfig3Activity.this);
                            if ("alarm-system".equals(conName)){
                                mWifiAutoConnectManager.addNetWork(ssid,password);
                            }else {
                                connectSuccess = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Cancelling the countdown keeps its onFinish from
                                        // reporting RESULT_OK, and isSearchSuccess ends the probe
                                        // loop.
                                        timer.cancel();
                                        isSearchSuccess = true;

                                        // Hands the home credentials and the discovered IP and MAC
                                        // to SetNameActivity with flag "ap_mode". This screen then
                                        // finishes, so going back skips it.
                                        Intent intent = new Intent();
                                        intent.putExtra("ssid",ssid);
                                        intent.putExtra("password",password);
                                        intent.putExtra("ip",ip_address);
                                        intent.putExtra("mac",mac_address);
                                        intent.putExtra("flag","ap_mode");
                                        intent.setClass(ApConfig3Activity.this,SetNameActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }
            };

            mWifiConnectIntentFilter = new IntentFilter();
            mWifiConnectIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // onPause unregisters this receiver and onResume registers it again.
            registerReceiver(mWifiConnectBroadcastReceiver, mWifiConnectIntentFilter);
        }

        // Discovery starts only after the receiver is in place.
        apConnect();
    }

    /**
     * Broadcasts a probe on a background thread every 5 s until a reply of the form "ip,mac"
     * arrives or the screen closes.
     */
    private void apConnect(){
        apSocket = new UDPSocket();
        apSocket.setListener(new OnUdpReceiveListener() {
            @Override
            public void onReceive(String data) {
                try {
                    if (data.contains(",")){
                        String[] lanHosts = data.split(",");
                        ip_address = lanHosts[0];
                        mac_address = lanHosts[1];

                        // 中断搜索
                        if (!ApConfig3Activity.this.isSearchSuccess) {
                            ApConfig3Activity.this.isSearchSuccess = true;
                            setIP();
                            apSocket.stopUDPSocket();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        apSocket.startUDPSocket();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exceptions do not end the loop; only isSearchSuccess or the screen's finish does.
                while (!isSearchSuccess && !isFinishing()){
                    try {
                        if (!isSearchSuccess) {
                            apSocket.sendMessage("HF-A11ASSISTHREAD");
                        }
                        // The 5000 ms sleep sets the probe interval; the loop condition is checked
                        // again after each sleep.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * On a worker thread, tries CommonUtil.testSocket against ip_address:25000 up to 10 times with
     * no pause between tries. The first success sends the PUSH_IP packet with code 1 and a 5000 ms
     * timeout to socketResponseListener. If all ten tries fail, nothing further happens and only
     * the countdown ends the screen.
     */
    private void setIP(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    if (CommonUtil.testSocket(ip_address,25000)) {
                        // 设置IP端口
                        byte[] pushIpBytes = new TcpPacket(ApConfig3Activity.this,mac_address,ValueUtil.PUSH_IP).getHexIPBytes().toByteArray();
                        SocketManager manager = new SocketManager();
                        manager.runCmd(ip_address, 25000, pushIpBytes, 1,5000, socketResponseListener);
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Chains the two TCP steps by the code passed as runCmd's fourth argument. Code 1 follows the
     * IP push and sends the registration packet with code 2 and a 10000 ms timeout. Code 2 moves
     * on to sendApCmd only when the reply contains "000DD".
     */
    OnSocketResponseListener socketResponseListener = new OnSocketResponseListener() {
        @Override
        public void onSocketResponse(int responseCode, String responseMsg, Exception exception) {
            // A failed request ends the chain here, which leaves the 30-second countdown to close
            // the screen.
            if (exception != null) {
                return;
            }
            if (responseCode == 1)  {//ip:port推送成功
                byte[] registerBytes = new TcpPacket(ApConfig3Activity.this, mac_address,"123456").getHexPhoneBytes().toByteArray();
                SocketManager manager = new SocketManager();
                manager.runCmd(ip_address, 25000, registerBytes, 2,10000, socketResponseListener);
            } else if (responseCode == 2) { //注册手机
                if (responseMsg.contains("000DD")){
                    sendApCmd ();
                }
            }
        }
    };

    /**
     * Runs a UDP command sequence in which each "+ok\r\n" reply advances current_cmd: AT_ssid,
     * then AT_password, then "AT+WMODE=STA\r", then "AT+Z\r". Both the reply to AT+Z and a 10 s
     * fallback after AT+Z is sent lead to rejoining the home network. On Android Q and newer, that
     * means dropping ApConfig2Activity's network callback and process binding; otherwise
     * addNetWork is retried every 3 s until connectSuccess.
     */
    private void sendApCmd(){
        udpSocket = new UDPSocket();

        // One Timer is shared by the branches below: the WMODE branch schedules the fallback, and
        // the AT+Z branch cancels it.
        Timer timer = new Timer();
        udpSocket.setListener(new OnUdpReceiveListener() {
            @Override
            public void onReceive(String data) {
                // Replies without "+ok\r\n" are ignored, and so is an ok whose current_cmd matches
                // no branch, such as the answer to the initial "+ok" while current_cmd is still
                // "". The terminators differ ("\r\n" for AT_ssid and AT_password, "\r" for WMODE
                // and Z), and each must match its comparison string exactly.
                if (data.contains(("+ok\r\n"))){
                    if (AT_ssid.equals(current_cmd)){
                        Log.i("APMode","------>AT_ssid");
                        current_cmd = AT_password;
                        udpSocket.sendMessage(AT_password);
                    }else
                    if (AT_password.equals(current_cmd)){
                        Log.i("APMode","------>AT_password");
                        current_cmd = "AT+WMODE=STA"+"\r";
                        udpSocket.sendMessage(current_cmd);
                    }else
                    if ("AT+WMODE=STA\r".equals(current_cmd)){

                        Log.i("APMode","------>AT+WMODE");
                        current_cmd = "AT+Z"+"\r";
                        udpSocket.sendMessage(current_cmd);
                        // Starts the rejoin anyway if the device sends no ok for AT+Z within 10 s.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                isReConnect = true;
                                // Passing null to bindProcessToNetwork clears the process binding,
                                // so traffic goes back to the system's default network. The step
                                // runs only when ApConfig2Activity left both statics set.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                        && ApConfig2Activity.connectivityManager != null
                                        && ApConfig2Activity.networkCallback != null) {
                                    ApConfig2Activity.connectivityManager.unregisterNetworkCallback(ApConfig2Activity.networkCallback);
                                    ApConfig2Activity.connectivityManager.bindProcessToNetwork(null);
                                }else{
                                    // Blocks the Timer thread until the receiver, the exit dialog
                                    // or the countdown sets connectSuccess. An interrupt ends the
                                    // loop.
                                    while (!connectSuccess){
                                        mWifiAutoConnectManager.addNetWork(ssid,password);
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                    }
                                }
                            }
                        }, 10*1000);
                    }else
                        if ("AT+Z\r".equals(current_cmd)) {
                            // Cancelling the pending fallback keeps the rejoin from starting a
                            // second time on the Timer thread.
                            timer.cancel();
                            isReConnect = true;
                        Log.i("APMode","------>AT+Z");
                        try {
                            // Waits 1 s on the thread that delivered the reply before rejoining.
                            // The retry loop below also keeps that thread busy until
                            // connectSuccess.
                            Thread.sleep(1000);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    && ApConfig2Activity.connectivityManager != null
                                    && ApConfig2Activity.networkCallback != null) {
                                ApConfig2Activity.connectivityManager.unregisterNetworkCallback(ApConfig2Activity.networkCallback);
                                ApConfig2Activity.connectivityManager.bindProcessToNetwork(null);
                            }else{
                                while (!connectSuccess){
                                    mWifiAutoConnectManager.addNetWork(ssid,password);
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Targets the device address found during discovery, on UDP port 48899.
        udpSocket.setIp(ip_address);
        udpSocket.setPort(48899);
        udpSocket.startUDPSocket();
        udpSocket.sendMessage("+ok");
        // new Handler() binds to the current thread's Looper, so the Handler is created on the UI
        // thread, which always has one. The delayed AT_ssid then follows the initial "+ok" by
        // about 500 ms.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {//无论何时都是500毫秒左右
                    @Override
                    public void run() {
                        current_cmd = AT_ssid;
                        udpSocket.sendMessage(AT_ssid);
                    }
                }, 500);
            }
        });
    }

    //倒计时30秒，每隔100毫秒一次
    CountDownTimer timer = new CountDownTimer(30*1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time becomes progress; for example, 12000 ms remaining gives 18000 of 30000,
            // or 60%.
            progressBar.setProgress((int)(30*1000 - millisUntilFinished));
        }
        @Override
        public void onFinish() {
            // On timeout, connectSuccess stops the retry loops and the receiver. RESULT_OK tells
            // ApConfig4Activity to show its error dialog, while the success and exit paths finish
            // without setting a result.
            connectSuccess = true;
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Strips one pair of surrounding quotes; for example, "\"Home\"" becomes "Home". A lone quote
     * character, a string quoted on one side only, or null comes back unchanged.
     */
    public static synchronized String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        final int length = string.length();
        if ((length > 1) && (string.charAt(0) == '\"') && (string.charAt(length - 1) == '\"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * Maps a scan result's security to the AT+WSKEY argument; for example, capabilities
     * "[WPA2-PSK-CCMP][ESS]" give "WPA2PSK,AES," followed by the password. It returns null when
     * capabilities are null.
     */
    public String generateWskeyCmd(ScanResult scanResult, String password) {
        String wskeyCmd = null;
        String security = parseSecurity(scanResult.capabilities);
        if (SECURITY_OPEN_NONE.equals(security)) {
            wskeyCmd = "OPEN,NONE";
        } else if (SECURITY_WEP.equals(security)) {
            // Both a hex key (2) and an invalid key (-1) take the WEP-H branch.
            int wepType = checkWepType(password);
            if (wepType == 1) {
                wskeyCmd = "SHARED,WEP-A,"+password;
            } else {
                wskeyCmd = "SHARED,WEP-H,"+password;
            }
        } else if (SECURITY_WPA2PSK_AES.equals(security)) {
            wskeyCmd = "WPA2PSK,AES,"+password;
        } else if (SECURITY_WPA2PSK_TKIP.equals(security)) {
            wskeyCmd = "WPA2PSK,TKIP,"+password;
        } else if (SECURITY_WPAPSK_AES.equals(security)) {
            wskeyCmd = "WPAPSK,AES,"+password;
        } else if (SECURITY_WPAPSK_TKIP.equals(security)) {
            wskeyCmd = "WPAPSK,TKIP,"+password;
        }

        return wskeyCmd;
    }

    /**
     * 根據WEP密碼規則，檢查WEP密碼格式
     *
     * @param password
     * @return 1=ASCII，2=HEX
     */
    public static int checkWepType(String password) {
        if (password == null) {
            return -1;
        }
        password = password.trim();
        int length = password.length();
        if (length == 5 || length == 13) {
            // ASCII
            return 1;
        } else if (length == 10 || length == 26) {
            // HEX
            if (length == 10) {
                if (password.matches("[0-9A-Fa-f]{10}")) {
                    return 2;
                }
            } else if (length == 26) {
                if (password.matches("[0-9A-Fa-f]{26}")) {
                    return 2;
                }
            }
        }

        return -1;
    }

    /**
     * Turns bracketed capabilities into ';'-separated entries; for example,
     * "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" becomes "WPA-PSK-TKIP;WPA2-PSK-CCMP;ESS", and WPA2 at
     * index 1 with CCMP yields wpa2psk,aes. WEP anywhere in the string wins first. The else-if
     * keeps a WPA2 entry from also being counted as WPA, and the last matching entry of each kind
     * wins.
     */
    public String parseSecurity(String capabilities) {
        if (capabilities == null) {
            return null;
        }
        capabilities = capabilities.replace("][", ";");
        capabilities = capabilities.replace("[", "");
        capabilities = capabilities.replace("]", "");
        System.out.println("capabilities: " + capabilities);
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        }
        String infoArray[] = capabilities.split(";");
        int psk_wpa2_index = -1;
        int psk_wpa_index = -1;
        for (int i = 0; i < infoArray.length; i++) {
            // WPA2-PSK
            if (infoArray[i].contains("WPA2") && infoArray[i].contains("PSK")) {
                psk_wpa2_index = i;

            } else if (infoArray[i].contains("WPA") && infoArray[i].contains("PSK")) {
                psk_wpa_index = i;
            }
        }
        // WPA2 takes precedence over WPA; anything unrecognised is treated as open
        if (psk_wpa2_index != -1) {
            if (infoArray[psk_wpa2_index].contains("CCMP")) {
                return SECURITY_WPA2PSK_AES;
            } else if (infoArray[psk_wpa2_index].contains("TKIP")) {
                return SECURITY_WPA2PSK_TKIP;
            }
        }
        if (psk_wpa_index != -1) {
            if (infoArray[psk_wpa_index].contains("CCMP")) {
                return SECURITY_WPAPSK_AES;
            } else if (infoArray[psk_wpa_index].contains("TKIP")) {
                return SECURITY_WPAPSK_TKIP;
            }
        }
        return SECURITY_OPEN_NONE;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The manager and receiver are created together in onCreate, so this check means the
        // receiver exists.
        if (mWifiAutoConnectManager != null){
            //註冊狀態監聽器
            registerReceiver(mWifiConnectBroadcastReceiver, mWifiConnectIntentFilter);
        }
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        if (mWifiAutoConnectManager != null){
            unregisterReceiver(mWifiConnectBroadcastReceiver);
        }
        // 取消屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Every exit path comes through here: exit dialog, success or timeout. It stops the countdown
     * and closes both sockets, while the probe loop ends through isFinishing().
     */
    @Override
    public void finish() {
        super.finish();

        if (timer != null) {
            timer.cancel();
        }

        if (apSocket != null) {
            apSocket.stopUDPSocket();
        }

        if (udpSocket != null) {
            udpSocket.stopUDPSocket();
        }
    }
}
