/*
 * Collects the Wi-Fi SSID and password for provisioning a device. The start button saves the
 * password under a key built from the SSID and passes both to ApConfigActivity. Three discovery
 * paths (SmartLink callbacks, EasySdk polling, and an AP-mode UDP broadcast on port 48899) each
 * fill ip_address and mac_address and then reach setIP. setIP probes port 25000 and sends two TCP
 * commands through SocketManager; their listener either drives an AT command exchange over UDP or
 * stores the MAC and opens SetNameActivity. Worker threads report to the main thread through
 * mhandler, the progress bar value is the shared 60-second timeout counter, and checked_flag
 * chooses which close method tears a mode down.
 */
package com.elvavik.icareall;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.util.WifiAutoConnectManager;
import com.gyf.immersionbar.ImmersionBar;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.elvavik.icareall.utils.MACTools;
import com.elvavik.icareall.utils.OnSocketResponseListener;
import com.elvavik.icareall.utils.OnUdpReceiveListener;
import com.elvavik.icareall.utils.SocketManager;
import com.elvavik.icareall.utils.StringTool;
import com.elvavik.icareall.utils.TcpPacket;
import com.elvavik.icareall.utils.UDPSocket;
import com.elvavik.icareall.utils.ValueUtil;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.DialogFactory;
import com.elvavik.icareall.view.Titlebar;
import com.elvavik.icareall.wifi.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import yhq.jad.easysdk.EasySdk;

import zuo.biao.library.util.CommonUtil;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.StringUtil;

/**
 * The activity is its own click listener, but onClick reacts only to the cancel button. The
 * annotation lets the permissions library generate RouteProvingActivityPermissionsDispatcher,
 * which onStart and onRequestPermissionsResult call to gate getSsid behind the fine location
 * permission.
 */
@RuntimePermissions
public class RouteProvingActivity extends Activity implements View.OnClickListener {
    /**
     * These fields are filled by SmartLink's onLinked, by easySdkPoll or by an AP reply. setIP,
     * the socket response listener, meditor and message 8 read them, so they hold whatever the
     * most recent discovery wrote.
     */
    private String ip_address, mac_address;

    private EasySdk sdk;
    /**
     * Both are bound in onCreate to the private preferences file "gw_mac". meditor writes the
     * gateway and phone MAC through the editor.
     */
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;
    Button butn;
    private Button btn_cancel = null;
    boolean teo = false;
    /**
     * Passed unchanged to SetNameActivity as the ssid_saved extra by meditor.
     */
    private int ssid_saved = 0;
    /**
     * onCreate replaces these defaults with localized strings. onBackPressed and the cancel button
     * compare the button text with BUTN_STOP to decide whether a mode is running and must be
     * closed first.
     */
    String BUTN_STAR = "Start";
    String BUTN_STOP = "Stop";
    EditText souce_pskEditText = null;
    TextView souce_ssidText = null;
    Handler handler = new Handler();

    private WifiManager manager;
    private List<ScanResult> scanResults;
    private List<ScanResult> scanResultList; // 扫描出的网络连接列表
    // SMARTLINK
    private ISmartLinker smartLinker;

    int Maxtime = 1200;

    private String SCANSSID;
    /**
     * SCANSSID is still null when this initializer runs, so string concatenation stores the quoted
     * text null. The value only becomes meaningful once mlinkwifi assigns both fields.
     */
    private String CONFIGURATESSID = "\"" + SCANSSID + "\"";
    WifiManager wifiManager;
    private List<WifiConfiguration> configuratedList;
    private WifiAdmin wifiAdmin;
    private WifiInfo currentWifiInfo;
    private BroadcastReceiver wifiConnectReceiver;// 广播接收者
    private int networkId;
    /**
     * mlinkwifi sets this when the target SSID appears in the scan results. Until then apWifiWait
     * keeps reposting itself without counting toward its 15-second limit.
     */
    private boolean canConnectable = false;
    private boolean isConfigurated = false;
    private boolean isConnected = false;
    private String[] mssid;
    /**
     * Set by mlinkwifi once the target network is visible, so apWifiWait stops calling mlinkwifi
     * on later ticks.
     */
    private boolean wifiisconnected = false;
    /**
     * Counts apWifiWait ticks after the target network became visible. At 300 ticks of 50 ms (15
     * s), the wait gives up with a toast and message 2.
     */
    private int wifiWaitCount = 0;
    ProgressBar progressBar;
    private RadioGroup select_gw;
    private RadioButton gwAp, gwA, gwB;
    private CheckBox ap_mode;
    /**
     * Compared against "gwA", "gwB" and "ap_mode" to pick closeSmartLink, closeEasySdk or
     * closeApMode. The initial empty string matches none of them, so no close method runs.
     */
    private String checked_flag = "";
    public static final String EXTRA_SMARTLINK_VERSION = "EXTRA_SMARTLINK_VERSION";
    private boolean success = false;
    /**
     * isRunning is true between onResume and onPause, and the timeout and explanation dialogs
     * appear only then. again counts IsNew attempts. isSearchSuccess ends the apConnect resend
     * loop.
     */
    public static WifiManager.MulticastLock lock;
    private boolean isRunning = true;
    private int again = 1;
    private boolean isNew = false;
    private boolean isSearchSuccess = false;
    boolean isConnectAp = true;
    /**
     * The receive buffer size in ReceiveData, in bytes. A longer datagram is truncated to this
     * length by DatagramSocket.receive.
     */
    private final static int BUFFER_SIZE = 100;
    /**
     * If this equals "ap_mode", a successful second TCP command continues with sendApCmd instead
     * of meditor. meditor also forwards it as the flag extra.
     */
    private String flag;
    /**
     * Holds the AT command whose "+ok" reply sendApCmd is waiting for. Each reply is matched
     * against it to choose the next command.
     */
    private String current_cmd = "";
    private boolean isReConnect = false;
    private UDPSocket udpSocket;
    private UDPSocket apSocket;
    private InetAddress inetAddress;
    private DatagramPacket packetToSend;
    /**
     * One socket is shared by udpBroadCast (which binds it), its TimerTask (which sends on it),
     * ReceiveData (which reads it) and closeApMode (which closes it).
     */
    private DatagramSocket socket;
    private TimerTask task;
    private Timer timer;
    private ReceiveData receiveData;
    /**
     * A comma-split device reply. IsNew uses index 0 as the TCP host and index 1 as the MAC for
     * its packet.
     */
    private String[] addressParts;// tcp通信的地址

    private ImageButton ap_explanation;
    ImageView ivViewPw;
    ImageView ivChangeWifi;
    private LinearLayout ssid_layout;
    TextView tips;
    /**
     * sendApCmd compares current_cmd with these strings with equals and sends them as the SSID and
     * password steps of the AT exchange.
     */
    private String AT_STA;
    private String AT_password;
    private String AT_ssid;
    /**
     * The reconnect loops in sendApCmd call addNetWork every 5 s for as long as this stays false.
     */
    private boolean isConnectServer = false;
    /**
     * onResume registers, and onPause unregisters, mWifiConnectBroadcastReceiver only when this
     * manager is non-null, which keeps the two calls paired.
     */
    private WifiAutoConnectManager mWifiAutoConnectManager;
    private BroadcastReceiver mWifiConnectBroadcastReceiver;
    private IntentFilter mWifiConnectIntentFilter;
    private Socket ck_socket, tcpSocket;

    /**
     * Choosing gateway A re-enables the AP checkbox that gwB_onclick disables.
     */
    View.OnClickListener gwA_onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ap_mode.setEnabled(true);
        }

    };
    /**
     * Unchecking a checked box fires ap_onchecked with false, which restores the gateway selector,
     * the start text and the tip.
     */
    View.OnClickListener gwB_onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ap_mode.setEnabled(false);
            ap_mode.setChecked(false);
        }

    };
    /**
     * The explanation dialog is shown only while the activity is resumed, so a late click does not
     * open a dialog on a paused screen.
     */
    View.OnClickListener ap_explanation_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isRunning) {
                DialogFactory dialogFactory = new DialogFactory(
                        RouteProvingActivity.this);
                dialogFactory.ap_explanation();
            }
        }
    };
    /**
     * Checking AP mode hides only the gateway radio group. Unchecking also makes ssid_layout
     * visible again.
     */
    CompoundButton.OnCheckedChangeListener ap_onchecked = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                select_gw.setVisibility(View.GONE);
                butn.setText(R.string.go_to_connect);
                tips.setText(R.string.RouteProvingActivity_tips);
            } else {
                ssid_layout.setVisibility(View.VISIBLE);
                select_gw.setVisibility(View.VISIBLE);
                butn.setText(R.string.activity_route_proving_xml_start);
                tips.setText(R.string.activity_route_proving_xml_press);
            }
        }
    };
    /**
     * gwAp shows the connect text. gwA shows the plain start tip. Any other id, which covers gwB,
     * prefixes the tip with the old-gateway notice.
     */
    RadioGroup.OnCheckedChangeListener modeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.gwAp) {
                tips.setText(R.string.RouteProvingActivity_tips);
                butn.setText(R.string.go_to_connect);
                return;
            }
            if (checkedId == R.id.gwA) {
                tips.setText(R.string.activity_route_proving_xml_press);
                butn.setText(R.string.activity_route_proving_xml_start);
            } else {
                tips.setText(RouteProvingActivity.this
                        .getString(R.string.old_gateway)
                        + "\n\n"
                        + getString(R.string.activity_route_proving_xml_press));
                butn.setText(R.string.activity_route_proving_xml_start);
            }
        }

    };
    /**
     * Handles only R.id.start. The password is saved in DataKeeper under "WIFI_PWD" plus the SSID,
     * for example "WIFI_PWDHome" for SSID "Home", which is the key getSsid reads back later.
     * ApConfigActivity then opens with trimmed ssid and password extras.
     */
    View.OnClickListener buton_onclik = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start:
                    // Without Wi-Fi the dialog cannot be dismissed by touching outside. The
                    // positive button opens Wi-Fi settings, the negative one finishes the
                    // activity, and nothing is saved.
                    if (!CommonUtil.isWifiContected(RouteProvingActivity.this)) {
                        new MaterialDialog.Builder(RouteProvingActivity.this)
                                .content(R.string.no_connect_wifi)
                                .positiveText(R.string.go_to_connect)
                                .negativeText(R.string.cancel)
                                .canceledOnTouchOutside(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finish();
                                    }
                                }).show();
                        return;
                    }
                    final String psk = souce_pskEditText.getText().toString().trim();
                    final String ssid = souce_ssidText.getText().toString().trim();
                    // An empty password proceeds only through the positive button. The negative
                    // button has no callback, so it just dismisses the dialog and the user stays
                    // on this screen.
                    if (StringUtil.isEmpty(psk)) {
                        new MaterialDialog.Builder(RouteProvingActivity.this)
                                .content(R.string.wifi_password_empty_tips)
                                .positiveText(R.string.HomesDetailActivity_ok)
                                .negativeText(R.string.HomesDetailActivity_cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        DataKeeper.saveData("WIFI_PWD" + ssid, psk);
                                        Intent mIntent = new Intent();
                                        mIntent.putExtra("ssid", ssid);
                                        mIntent.putExtra("password", psk);
                                        mIntent.setClass(RouteProvingActivity.this, ApConfigActivity.class);
                                        startActivity(mIntent);
                                    }
                                })
                                .show();
                    } else {
                        DataKeeper.saveData("WIFI_PWD" + ssid, psk);
                        Intent mIntent = new Intent();
                        mIntent.putExtra("ssid", ssid);
                        mIntent.putExtra("password", psk);
                        mIntent.setClass(RouteProvingActivity.this, ApConfigActivity.class);
                        startActivity(mIntent);
                    }
                    break;
            }
        }
    };
    /**
     * socket返回
     */
    OnSocketResponseListener socketResponseListener = new OnSocketResponseListener(){
        // Receives the results of the two chained TCP commands on port 25000 that setIP starts.
        // cmd 1 is the IP push and always leads to cmd 2, which is built with the fixed text
        // "123456" and uses a 10 s timeout. cmd 2 decides between the password error dialog, the
        // AT exchange and meditor.
        @Override
        public void onSocketResponse(int cmd,String response,Exception e) {
            if (e!=null){
                Log.i("APMode", "----------->" + e.getMessage());
            }else{
                Log.i("APMode", "----------->Success");
            }
            // This branch does not check e, so cmd 2 is sent even when the IP push reported an
            // exception.
            if (cmd==1) {//推送ip
                byte[] data = new TcpPacket(RouteProvingActivity.this, mac_address, "123456").getHexPhoneBytes().toByteArray();
                new SocketManager().runCmd(ip_address, 25000, data,2, 10000, socketResponseListener);
            }else if(cmd==2) {//cmd02 输入密码
                // A failed cmd 2 shows the password error dialog and then stops whichever mode
                // checked_flag names.
                if (e!=null) {
                    DialogFactory dialogFactory = new DialogFactory(RouteProvingActivity.this);
                    dialogFactory.psError();
                    if ("gwA".equals(checked_flag)) {// A网关微连
                        closeSmartLink();
                    } else if ("gwB".equals(checked_flag)) {// B网关超音波
                        closeEasySdk();
                    } else if ("ap_mode".equals(checked_flag)) {// AP
                        closeApMode();
                    }
                }else{
                    // A response without "000DD" gets no branch here. No dialog appears, and the
                    // mode keeps running until its progress runnable times out.
                    if (response.contains("000DD")) {
                        if ("ap_mode".equals(flag)) {// AP
                            sendApCmd();
                        } else {
                            meditor(ip_address, mac_address);
                            if ("gwA".equals(checked_flag)) {// A网关微连
                                closeSmartLink();
                            } else if ("gwB".equals(checked_flag)) {// B网关超音波
                                closeEasySdk();
                            } else if ("ap_mode".equals(checked_flag)) {// AP配网
                                closeApMode();
                            }
                        }
                    }
        }
            }
    }
    };

    Runnable smartLinkProgress = new Runnable() {

        @Override
        public void run() {

            // The progress bar value is the only tick counter. Resetting it to 0 in a close method
            // restarts the count for the next run.
            int b = progressBar.getProgress();
            // smartLinkProgress, easySdkPoll and apProgress each add 1 every 50 ms up to Maxtime,
            // so the timeout is 1200 × 50 ms = 60 s. When progress reaches Maxtime, the mode's
            // close method runs.
            if (b < Maxtime) {
                b = b + 1;
                progressBar.setProgress(b);
                handler.postDelayed(smartLinkProgress, 50);
            } else {
                // In this branch b has already reached Maxtime, so only isRunning decides whether
                // the dialog shows. closeSmartLink runs either way.
                if (b >= Maxtime && isRunning) {
                    DialogFactory dialogFactory = new DialogFactory(
                            RouteProvingActivity.this);
                    dialogFactory.timeoutDlg();
                }
                closeSmartLink();
            }

        }

    };
    Runnable easySdkPoll = new Runnable() {

        @Override
        public void run() {
            byte[] data = sdk.chek_data();
            if (data != null) {
                String mac = "MAC=";
                if (data.length == 42) {
                    ip_address = (data[32] & 0xff) + "." + (data[33] & 0xff)
                            + "." + (data[34] & 0xff) + "." + (data[35] & 0xff);
                    for (int i = 36; i < 42; i++) {
                        int octet;
                        // Java bytes are signed, so adding 256 gives the unsigned value, for
                        // example -16 becomes 240, which converts to "f0".
                        if (data[i] < 0) {
                            octet = 256 + data[i];
                        } else {
                            octet = data[i];
                        }
                        String strHex = convertDecimalToHex(octet);
                        // Pads single-digit hex, so byte 10 gives "a" and then "0a". This keeps
                        // the MAC at exactly 12 hex digits.
                        if (strHex.length() == 1) {
                            strHex = "0" + strHex;
                        }
                        mac += strHex;
                        if (i != 41) {
                            mac += ":";
                        }
                    }
                    // substring(4) drops the "MAC=" prefix and the colons are removed, so
                    // "MAC=0a:1b:2c:3d:4e:5f" becomes "0a1b2c3d4e5f".
                    mac_address = mac.substring(4).replace(":", "");
                }
                else if (data.length % 6 == 0) {
                    for (int i = 0; i < 6; i++) {
                        int octet;
                        if (data[i] < 0) {
                            octet = 256 + data[i];
                        } else {
                            octet = data[i];
                        }
                        String strHex = convertDecimalToHex(octet);

                        if (strHex.length() == 1) {
                            strHex = "0" + strHex;
                        }
                        mac += strHex;
                        if (i != 5) {
                            mac += ":";
                        }
                    }
                    mac_address = mac.substring(4).replace(":", "");
                } else {
                    // This return does not repost easySdkPoll, so polling ends on a reply of unexpected
                    // length.
                    return;
                }
                // setIP runs without reposting easySdkPoll, so the progress bar stops advancing
                // once a reply has been parsed.
                setIP();
            } else {

                int b = progressBar.getProgress();
                if (b < Maxtime) {
                    b = b + 1;
                    progressBar.setProgress(b);
                    handler.postDelayed(easySdkPoll, 50);
                } else {
                    if (b >= Maxtime && isRunning) {
                        DialogFactory dialogFactory = new DialogFactory(
                                RouteProvingActivity.this);
                        dialogFactory.timeoutDlg();
                    }
                    // Runs whether or not the dialog was shown, so the SDK is stopped and the
                    // button reset even while the activity is paused.
                    closeEasySdk();
                }
            }

        }
    };
    /**
     * Runs every 50 ms. It keeps calling mlinkwifi for "alarm-system" until that network is
     * visible. Once isWifiConnected confirms the phone is on it, it starts the UDP broadcast and
     * returns without reposting.
     */
    Runnable apWifiWait = new Runnable() {

        @Override
        public void run() {
            if (!wifiisconnected) {
                mlinkwifi("alarm-system");
            }
            // While the target network is not yet visible, wifiWaitCount does not advance, so this
            // runnable keeps polling with no 15-second limit.
            if (canConnectable) {
                if (isWifiConnected(RouteProvingActivity.this)) {
                    new udpBroadCast("HF-A11ASSISTHREAD").start();
                    // Message 4 removes any apWifiWait callbacks still queued. The return also
                    // keeps this run from reposting itself.
                    mhandler.sendEmptyMessage(4);
                    return;
                } else {
                    wifiWaitCount++;
                    if (wifiWaitCount == 300) {
                        Toast.makeText(RouteProvingActivity.this,
                                R.string.RouteProvingActivity_wifi_time_out,
                                Toast.LENGTH_LONG).show();
                        mhandler.sendEmptyMessage(2);
                        return;
                    }
                }
            }
            handler.postDelayed(apWifiWait, 50);
        }
    };
    Runnable apProgress = new Runnable() {

        @Override
        public void run() {

            int b = progressBar.getProgress();
            // The AP-mode timeout works like the other progress runnables, but it ends in
            // closeApMode, which also cancels the broadcast timer and closes the socket.
            if (b < Maxtime) {
                b = b + 1;
                progressBar.setProgress(b);
                handler.postDelayed(apProgress, 50);
            } else {
                if (b >= Maxtime && isRunning) {
                    DialogFactory dialogFactory = new DialogFactory(
                            RouteProvingActivity.this);
                    dialogFactory.timeoutDlg();
                }
                closeApMode();
            }

        }

    };

    Runnable smartLinkRestart = new Runnable() {

        @Override
        public void run() {
            // Reads both fields again at restart time, so edits made since the first attempt are
            // used.
            final String psk = souce_pskEditText.getText().toString().trim();

            final String ssid = souce_ssidText.getText().toString().trim();
            try {
                // A listener must be reinstalled because message 6 cleared it before stopping.
                // Exceptions are only printed, which leaves SmartLink stopped while any queued
                // progress runnable keeps counting.
                setSmartLinker();
                smartLinker.start(getApplicationContext(), psk, ssid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Created during activity construction, so it runs on the main thread. ReceiveData, IsNew,
     * apConnect, SmartLink callbacks and apWifiWait send it message ids so that UI changes and
     * setIP start from that thread.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // Message ids: 1 stops the broadcast timer and checks the device after 1 s. 2
                // closes AP mode and opens Wi-Fi settings. 3 closes AP mode. 4 stops apWifiWait
                // polling. 6 restarts SmartLink. 7 pushes the IP. 8 shows the address.
                case 1:
                    // The broadcast timer stops before the version probe, and IsNew runs 1 s later
                    // on the main-thread handler.
                    if (timer != null) {
                        timer.cancel();
                    }
                    handler.postDelayed(IsNew, 1000);
                    break;
                case 2:
                    closeApMode();
                    // GINGERBREAD_MR1 is API 10, so API 11 and above opens Wi-Fi settings and
                    // older platforms open general settings.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    } else {
                        startActivity(new Intent("android.settings.SETTINGS"));
                    }
                    break;
                case 3:
                    closeApMode();
                    break;
                case 4:
                    handler.removeCallbacks(apWifiWait);
                    break;
                // smartlink接收不到
                case 6:
                    /** 取消监听 */
                    smartLinker.setOnSmartLinkListener(null);
                    /** 停止配置过程 */
                    smartLinker.stop();
                    // The 1 s delay lets stop() finish before smartLinkRestart starts a new SmartLink run
                    // with the current SSID and password fields.
                    handler.postDelayed(smartLinkRestart, 1000);
                    break;
                // udp接收成功
                case 7:
                    // Starts the port-25000 probe with the ip_address and mac_address currently
                    // stored.
                    setIP();
                    break;
                case 8:
                    Toast.makeText(RouteProvingActivity.this, mac_address + "  " + ip_address, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns lowercase hex without leading zeros, for example 10 gives "a" and 255 gives "ff".
     * Callers pad single digits themselves.
     */
    String convertDecimalToHex(int decimal) {
        return Integer.toHexString(decimal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the framework throws once
        // content has been added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_route_proving);
        // startScan only requests a scan, so getScanResults returns the list the system already
        // has. getdata later copies SSIDs from this snapshot.
        manager = (WifiManager) getApplicationContext().getSystemService(
                WIFI_SERVICE);
        manager.startScan();
        scanResults = manager.getScanResults();
        wifiAdmin = new WifiAdmin(RouteProvingActivity.this);

        Titlebar bar = findViewById(R.id.titlebar);
        bar.setTitle(getString(R.string.no_hear));
        bar.setListener(new ClickListener() {
            @Override
            public void close() {
                finish();
            }
        });

        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        sdk = new EasySdk();
        preferences = getSharedPreferences("gw_mac", MODE_PRIVATE);
        editor = preferences.edit();
        // Must run before the button's text is compared with BUTN_STOP, because the layout shows
        // the localized text and not the English defaults.
        BUTN_STAR = getString(R.string.activity_route_proving_xml_start);
        BUTN_STOP = getString(R.string.butn_staring);
        butn = findViewById(R.id.start);
        butn.setOnClickListener(buton_onclik);
        tips = findViewById(R.id.tips);

        souce_pskEditText = findViewById(R.id.et_psk);
        souce_ssidText = findViewById(R.id.et_ssid);
        // The progress value starts from whatever the layout sets, and the close methods reset it
        // to 0 so each run counts to Maxtime from zero.
        progressBar = findViewById(R.id.ProgressBar);
        // With Maxtime as the maximum, a full progress bar is exactly the timeout condition that
        // smartLinkProgress, easySdkPoll and apProgress check.
        progressBar.setMax(Maxtime);
        btn_cancel = findViewById(R.id.cancel);
        btn_cancel.setOnClickListener(this);
        gwAp = findViewById(R.id.gwAp);
        gwA = findViewById(R.id.gwA);
        gwB = findViewById(R.id.gwB);
        gwA.setOnClickListener(gwA_onclick);
        gwB.setOnClickListener(gwB_onclick);
        ap_mode = findViewById(R.id.ap_mode);
        ivViewPw = findViewById(R.id.ivViewPw);
        // Toggles on the view tag. The initial tag is null, so the first tap masks the password
        // with the gray icon and sets tag 0. The next tap sees a tag other than 1, reveals the
        // text with the blue icon and sets tag 1.
        ivViewPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivViewPw.getTag() != null && !ivViewPw.getTag().equals(1)) {
                    ivViewPw.setImageResource(R.drawable.pwd_eye_blue);
                    souce_pskEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivViewPw.setTag(1);
                } else {
                    ivViewPw.setImageResource(R.drawable.pwd_eye_gray);
                    souce_pskEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivViewPw.setTag(0);
                }
            }
        });
        ivChangeWifi = findViewById(R.id.ivChangeWifi);
        ivChangeWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        ap_explanation = findViewById(R.id.ap_explanation);
        ap_explanation.setOnClickListener(ap_explanation_onclick);
        ssid_layout = findViewById(R.id.ssid_layout);
        select_gw = findViewById(R.id.select_gw);
        select_gw.setOnCheckedChangeListener(modeListener);
        ap_mode.setOnCheckedChangeListener(ap_onchecked);
        // The SmartLink linker is a shared singleton, and setSmartLinker attaches this activity's
        // listener to it.
        smartLinker = MulticastSmartLinker.getInstance();
        ((MulticastSmartLinker) smartLinker).setMixType(2);

    }

    /**
     * Copies the SSID of each entry from the onCreate scan snapshot, keeping its order. An empty
     * snapshot gives an empty array.
     */
    public String[] getdata() {

        mssid = new String[scanResults.size()];
        for (int i = 0; i < scanResults.size(); i++) {

            mssid[i] = scanResults.get(i).SSID;

        }
        return mssid;

    }

    /**
     * Returns true only when the Wi-Fi network is connected and its extra info equals
     * "alarm-system" wrapped in double quotes. Any other network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo.isConnected()) {
            if (wifiInfo.getExtraInfo().equals("\"alarm-system" + "\"")) {
                Log.i("tag", "success");
                return true;
            }
        }
        return false;
    }

    /**
     * On a new thread, makes up to 10 testSocket attempts on port 25000 with no pause between
     * them. The first success sends the IP push as cmd 1 with a 5 s timeout, and
     * socketResponseListener continues the chain. If all 10 fail, the error dialog and mode
     * teardown run on the UI thread.
     */
    public void setIP() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    boolean check_ping = com.zendevo.util.CommonUtil.testSocket(ip_address, 25000);
                    if (check_ping) {//ping通，接着发送cmd01
                        // The packet carries the MAC and ValueUtil.PUSH_IP. The command number 1
                        // passed to runCmd is how the listener tells this reply apart from the cmd
                        // 2 reply.
                        byte[] data = new TcpPacket(RouteProvingActivity.this, mac_address, ValueUtil.PUSH_IP).getHexIPBytes().toByteArray();
                        new SocketManager().runCmd(ip_address, 25000, data,1, 5000, socketResponseListener);
                        return;
                    }

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory dialogFactory = new DialogFactory(
                                RouteProvingActivity.this);
                        dialogFactory.psError();
                        if ("gwA".equals(checked_flag)) {// A网关微连
                            closeSmartLink();
                        } else if ("gwB".equals(checked_flag)) {// B网关超音波
                            closeEasySdk();
                        } else if ("ap_mode".equals(checked_flag)) {// AP配网
                            closeApMode();
                        }
                    }
                });
            }
        }).start();
    }

    private void setSmartLinker() {
        /** 设置配置回调监听 */

        smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {

            @Override
            public void onLinked(SmartLinkedModule module) {

                ip_address = module.getModuleIP();

                mac_address = module.getMac();
                Log.i("APMode", "----------->" + ip_address);
                if (ip_address != null && ip_address.equals("0.0.0.0")) {
                    mhandler.sendEmptyMessage(6);
                } else {
                    setIP();
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onTimeOut() {
            }
        });
    }

    /**
     * The listener is cleared before stop, so no onLinked arrives after the stop. Restoring
     * BUTN_STAR makes onBackPressed and cancel treat the mode as idle.
     */
    private void closeSmartLink() {
        smartLinker.setOnSmartLinkListener(null);
        smartLinker.stop();
        progressBar.setProgress(0);
        handler.removeCallbacks(smartLinkProgress);
        butn.setText(BUTN_STAR);
    }

    /**
     * Removing the callbacks ends easySdkPoll whether it was waiting for data or counting toward
     * the timeout.
     */
    private void closeEasySdk() {
        sdk.Stop();
        progressBar.setProgress(0);
        handler.removeCallbacks(easySdkPoll);
        butn.setText(BUTN_STAR);
    }

    /**
     * Setting isSearchSuccess ends the apConnect resend loop and ignores later replies. Cancelling
     * the timer stops the 5 s broadcasts. Closing the socket makes a blocked receive in
     * ReceiveData throw, which sends message 3, so this method can run twice in a row. Every step
     * here tolerates a repeat.
     */
    private void closeApMode() {
        wifiWaitCount = 0;
        isSearchSuccess = true;
        isConnectAp = false;
        progressBar.setProgress(0);
        if (timer != null) {
            timer.cancel();
        }
        if (socket != null) {
            socket.close();
        }
        handler.removeCallbacks(apWifiWait);
        handler.removeCallbacks(apProgress);
        // AP mode restores the go_to_connect text rather than BUTN_STAR, matching the text
        // ap_onchecked sets.
        butn.setText(R.string.go_to_connect);
    }

    /**
     * 保存网关MAC并跳转到SetNameActivity
     *
     * @param ip
     * @param mac
     */
    public void meditor(String ip, String mac) {
        // commit writes the preferences synchronously before SetNameActivity starts. The SSID and
        // password extras come from the untrimmed fields, unlike the trimmed values the start
        // button uses.
        editor.putString("gwMac", mac);
        editor.putString("phoneMac", MACTools.getMacAddress(RouteProvingActivity.this));
        editor.commit();

        Intent mIntent = new Intent();
        mIntent.putExtra("ssid", souce_ssidText.getText().toString());
        mIntent.putExtra("password", souce_pskEditText.getText().toString());
        mIntent.putExtra("ssid_saved", ssid_saved);
        mIntent.putExtra("ip", ip);
        mIntent.putExtra("mac", mac);
        mIntent.putExtra("flag", flag);
        mIntent.setClass(RouteProvingActivity.this, SetNameActivity.class);
        startActivity(mIntent);
    }

    /**
     * Talks to the device over UDP port 48899. It sends "+ok", then after 500 ms sends AT_ssid.
     * Each reply containing "+ok\r\n" advances one step: AT_ssid, then AT_password, then
     * "AT+WMODE=STA\r", then "AT+Z\r". Replies without that text are ignored.
     */
    private void sendApCmd() {

        udpSocket = new UDPSocket();
        udpSocket.setListener(new OnUdpReceiveListener() {

            @Override
            public void onReceive(final String data) {
                if (data.contains("+ok\r\n")) {
                    // current_cmd is set before each send, so the next "+ok" reply is matched to
                    // the command just sent.
                    if (AT_ssid.equals(current_cmd)) {
                        Log.i("APMode", "------>AT_ssid");
                        current_cmd = AT_password;
                        udpSocket.sendMessage(AT_password);
                    } else if (AT_password.equals(current_cmd)) {
                        // After the password is acknowledged, the UI thread waits 2 s. If the
                        // phone is still on "alarm-system", a background loop adds the user's
                        // network every 5 s until isConnectServer becomes true or the thread is
                        // interrupted.
                        isReConnect = true;
                        Log.i("APMode", "------>AT_password");
                        current_cmd = "AT+WMODE=STA\r";
                        udpSocket.sendMessage(current_cmd);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("alarm-system".equals(com.zendevo.util.CommonUtil
                                                .getSSID(RouteProvingActivity.this))) {
                                            Log.i("APMode",
                                                    "------>ReConnect Delayed");
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {

                                                    while (!isConnectServer) {

                                                        mWifiAutoConnectManager
                                                                .addNetWork(
                                                                souce_ssidText
                                                                .getText()
                                                                .toString(),
                                                                souce_pskEditText
                                                                .getText()
                                                                .toString());
                                                        try {
                                                            Thread.sleep(5000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                            break;
                                                        }
                                                    }

                                                }
                                            }).start();

                                        }
                                    }
                                }, 2000);
                            }
                        });

                    } else if ("AT+WMODE=STA\r".equals(current_cmd)) {
                        Log.i("APMode", "------>AT+WMODE");
                        current_cmd = "AT+Z\r";
                        udpSocket.sendMessage(current_cmd);
                    } else if ("AT+Z\r".equals(current_cmd)) {
                        Log.i("APMode", "------>AT+Z");
                        // After AT+Z is acknowledged, the same add-network loop runs inside
                        // onReceive. It repeats every 5 s until isConnectServer is true or the
                        // sleep is interrupted, and then returns.
                        while (!isConnectServer) {
                            mWifiAutoConnectManager
                                    .addNetWork(souce_ssidText.getText()
                                                    .toString(),
                                            souce_pskEditText.getText()
                                                    .toString());
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        return;
                    }
                }
            }
        });
        // The IP and port must be set before startUDPSocket, so that the "+ok" and the delayed
        // AT_ssid go to the discovered device.
        udpSocket.setIp(ip_address);
        udpSocket.setPort(48899);
        udpSocket.startUDPSocket();
        udpSocket.sendMessage("+ok");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A Handler created on the UI thread posts the AT_ssid send 500 ms after "+ok",
                // which leaves a gap between the two datagrams.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        current_cmd = AT_ssid;
                        udpSocket.sendMessage(AT_ssid);
                    }
                }, 500);

            }
        });

    }

    /**
     * Listens for a reply of the form "ip,mac". The first reply with a comma sets both fields,
     * sends message 7 and stops the socket. For example "abc," splits to a single element, so
     * reading index 1 throws, and the exception is caught and printed.
     */
    private void apConnect() {
        apSocket = new UDPSocket();
        apSocket.setListener(new OnUdpReceiveListener() {
            @Override
            public void onReceive(String data) {
                try {
                    if (data.contains(",")) {
                        addressParts = data.split(",");
                        ip_address = addressParts[0];
                        mac_address = addressParts[1];
                        // isSearchSuccess guards against duplicate replies, so setIP starts once
                        // per search even if several datagrams arrive.
                        if (!isSearchSuccess) {
                            isSearchSuccess = true;
                            mhandler.sendEmptyMessage(7);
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
                // Resends the search every 5 s until a reply arrives, or until closeApMode sets
                // isSearchSuccess.
                while (!isSearchSuccess) {
                    try {
                        if (!isSearchSuccess) {
                            apSocket.sendMessage("HF-A11ASSISTHREAD");
                        }
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Shows a short toast with the given text on this activity.
     */
    public void DisplayToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 连接指定Wifi
     */
    public void mlinkwifi(String wifiname) {
        // Targets the given SSID. Scan results list SSIDs without quotes, while saved
        // WifiConfiguration entries wrap them in double quotes, which is why both SCANSSID and
        // CONFIGURATESSID are kept. A saved entry is connected by its networkId; otherwise a new
        // one from CreateWifiInfo is added. A receiver for connectivity changes is registered on
        // every call.
        SCANSSID = wifiname;
        CONFIGURATESSID = "\"" + SCANSSID + "\"";
        wifiAdmin = new WifiAdmin(RouteProvingActivity.this);
        wifiConnectReceiver = new WifiConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(wifiConnectReceiver, filter);

        // 获取已配置网络
        configuratedList = wifiAdmin.getConfiguratedList();
        // 获取扫描出网络
        scanResultList = wifiAdmin.getScanResultList();
        if (scanResultList != null) {
            for (int i = 0; i < scanResultList.size(); i++) {
                if (scanResultList.get(i).SSID.equals(SCANSSID)) {
                    canConnectable = true;
                    break;
                }

            }
            // If the configured list is null, the target is marked connectable but no connect or
            // add is attempted.
            if (canConnectable) {
                wifiisconnected = true;
                if (configuratedList != null) {
                    for (int i = 0; i < configuratedList.size(); i++) {
                        if (configuratedList.get(i).SSID.equals(CONFIGURATESSID)) {
                            isConfigurated = true;
                            networkId = configuratedList.get(i).networkId;
                            break;
                        }

                    }
                    System.out.println("isConfigurated=" + isConfigurated);
                    if (isConfigurated) {
                        wifiAdmin.connectWifi(networkId);
                        System.out.println("isConnected--------->" + isConnected);

                    } else {
                        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiname));

                    }
                }
            }
        }
    }
    //------------------------------------------------广播部分---------------------------------------------------------------------------------

    /**
     * 广播接收者，监听wifi是否连接到手机
     */
    class WifiConnectReceiver extends BroadcastReceiver {

        /**
         * On each connectivity change with an active network, compares the current Wi-Fi SSID with
         * the quoted target. It only sets isConnected to true and does not reset it when the phone
         * leaves that network.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo notewokInfo = manager.getActiveNetworkInfo();
                if (notewokInfo != null) {
                    System.out.println("notewokInfo.getExtraInfo()------->"
                            + notewokInfo.getExtraInfo());
                    currentWifiInfo = wifiAdmin.getCurrentWifiInfo();
                    System.out
                            .println("currentWifiInfo.getSSID()----->" + currentWifiInfo.getSSID());
                    if (currentWifiInfo.getSSID().equals(CONFIGURATESSID)) {
                        isConnected = true;
                    }
                } else {
                    System.out.println("notewokInfo is null");
                }
            }
        }
    }

    /**
     * Runs on its own thread over the shared broadcast socket. Packets without "HF-LP" are skipped
     * by continue. The first matching packet, a receive timeout or any other error reaches the
     * break, and the socket is then closed.
     */
    public class ReceiveData implements Runnable {
        private boolean stop;
        private Thread thread = new Thread(this);
        private List<DatagramPacket> packets = new ArrayList<DatagramPacket>();

        @Override
        public void run() {
            stop = false;
            while (!stop) {
                // A new buffer is used for each packet because the packets list keeps a reference
                // to each received packet.
                DatagramPacket receivePacket = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
                try {
                    socket.receive(receivePacket);
                    packets.add(receivePacket);
                    // The whole 100-byte buffer is decoded. trim removes the trailing zero bytes,
                    // since String.trim strips characters up to U+0020.
                    String msg = new String(receivePacket.getData()).trim();
                    if (!msg.contains("HF-LP")) {
                        continue;
                    }
                    addressParts = msg.split(",");
                    Log.i("tag", addressParts[0]);
                    // Message 7 has the main thread run setIP after the reply has been split into
                    // addressParts.
                    mhandler.sendEmptyMessage(7);
                } catch (SocketTimeoutException e) {
                    Log.w("TAG", "Receive packet timeout!");
                } catch (Exception e) {
                    // A receive error closes the socket and sends message 3, so closeApMode tears the
                    // mode down.
                    if (socket != null) {
                        socket.close();
                    }
                    mhandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
                break;
            }
            stop = true;
            // After the exception branch the socket is already closed. Closing a DatagramSocket
            // again has no further effect.
            socket.close();
        }

        void start() {
            thread.start();
        }

    }

    private class udpBroadCast extends Thread {

        byte[] data = new byte[1024];

        public udpBroadCast(String str) {

            data = str.getBytes();
        }

        @Override
        public void run() {
            try {
                // The socket is created unbound so that address reuse and broadcast can be set
                // before bind. Reuse set after binding has no defined effect.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                socket.bind(new InetSocketAddress(48899));
                inetAddress = InetAddress
                        .getByName("255.255.255.255");
                packetToSend = new DatagramPacket(data, data.length,
                        inetAddress, 48899);
                // 每5秒广播一次，直到搜索到模块
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            socket.send(packetToSend);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // First broadcast is at once, then one every 5000 ms, until timer.cancel() in
                // closeApMode or message 1.
                timer.schedule(task, 0, 5000);
                // 以异步的方式接收
                receiveData = new ReceiveData();
                receiveData.start();

            } catch (IOException e) {
                if (socket != null) {
                    socket.close();
                }
                // Any setup failure closes the socket and sends message 3, so closeApMode resets
                // the progress bar and the button.
                mhandler.sendEmptyMessage(3);
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first. A running mode is then stopped, as
        // shown by the button text BUTN_STOP, and finish is called again.
        super.onBackPressed();
        if (butn.getText().toString().equals(BUTN_STOP)) {
            if ("gwA".equals(checked_flag)) {// A网关微连
                closeSmartLink();
            } else if ("gwB".equals(checked_flag)) {// B网关超音波
                closeEasySdk();
            } else if ("ap_mode".equals(checked_flag)) {// AP配网
                closeApMode();
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // The same teardown as the back button. The mode chosen by checked_flag is closed only
        // while the button shows BUTN_STOP.
        if (v.getId() == R.id.cancel) {
            if (butn.getText().toString().equals(BUTN_STOP)) {
                if ("gwA".equals(checked_flag)) {// A网关微连
                    closeSmartLink();
                } else if ("gwB".equals(checked_flag)) {// B网关超音波
                    closeEasySdk();
                } else if ("ap_mode".equals(checked_flag)) {// AP配网
                    closeApMode();
                }
            }
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the timeout and explanation dialogs and keeps the screen on while the
        // activity is in the foreground. onPause undoes both.
        isRunning = true;
        MobclickAgent.onResume(this);
        if (mWifiAutoConnectManager != null) {
            registerReceiver(mWifiConnectBroadcastReceiver,
                    mWifiConnectIntentFilter);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();
        isRunning = false;
        MobclickAgent.onPause(this);
        if (mWifiAutoConnectManager != null) {
            unregisterReceiver(mWifiConnectBroadcastReceiver);
        }
        getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        // Runs on every start, including the return from the settings screens these dialogs open.
        // So Wi-Fi, location and the SSID are checked again then. On API 28 and above the SSID is
        // read only after location services are on and the permission check passes.
        super.onStart();
        //如果wifi没有连接，提示连接wifi
        if (!CommonUtil.isWifiContected(RouteProvingActivity.this)) {
            new MaterialDialog.Builder(RouteProvingActivity.this)
                    .content(R.string.no_connect_wifi)
                    .positiveText(R.string.go_to_connect)
                    .negativeText(R.string.cancel)
                    .canceledOnTouchOutside(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //android 9 定位服务未打开提示
            if (!CommonUtil.checkGpsIsOpen(this)) {
                // This dialog has no negative callback, so cancel only dismisses it and the SSID
                // field is left unchanged until the next start.
                new MaterialDialog.Builder(RouteProvingActivity.this)
                        .content(R.string.open_location_service)
                        .positiveText(R.string.ConfigActivity_settings)
                        .negativeText(R.string.cancel)
                        .canceledOnTouchOutside(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .show();
                return;
            }
            RouteProvingActivityPermissionsDispatcher.getSsidWithPermissionCheck(this);
        } else {
            getSsid();
        }
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION})
    public void getSsid() {
        // The field is replaced only when the SSID changed. For example, returning from settings
        // on the same network keeps a typed password, while switching to "Home" loads the value
        // stored under "WIFI_PWDHome".
        String ssid = StringTool.getSSID(this);
        if (!StringUtil.get(souce_ssidText).equals(ssid)) {
            souce_ssidText.setText(ssid);
            souce_pskEditText.setText(DataKeeper.getData("WIFI_PWD" + ssid));
        }
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION})
    void showRationaleForLocation(final PermissionRequest request) {
        // Proceeding lets the dispatcher request the permission. Rejecting cancels the request, so
        // getSsid does not run.
        new MaterialDialog.Builder(this)
                .title(R.string.permission_request)
                .content(R.string.need_location_permission)
                .positiveText(R.string.MainActivity_allow)
                .negativeText(R.string.reject)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated dispatcher, which calls getSsid when the location
        // permission was granted.
        RouteProvingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 检测设备是否为新版本
     */
    private Runnable IsNew = new Runnable() {

        @Override
        public void run() {
            // Builds the packet on the main thread from addressParts[1]. The worker thread then
            // connects to addressParts[0] on port 25000, so both entries must already be filled
            // from a device reply.
            final byte[] datas = new TcpPacket(RouteProvingActivity.this, addressParts[1], ValueUtil.PUSH_IP).getHexIsNewBytes().toByteArray();
            new Thread() {
                @Override
                public void run() {
                    try {
                        ck_socket = new Socket(addressParts[0], 25000);
                        // A 3 s read timeout raises SocketTimeoutException, which is an
                        // IOException and so goes through the retry branch below.
                        ck_socket.setSoTimeout(3000);
                        OutputStream os = ck_socket.getOutputStream();
                        os.write(datas);
                        InputStream is = ck_socket.getInputStream();

                        byte[] arr = new byte[512];
                        // A single read of up to 512 bytes. The whole buffer is decoded, so
                        // "000OK" is found wherever it appears in that first chunk.
                        is.read(arr);
                        String temp = new String(arr);
                        if (temp.contains("000OK")) {
                            isNew = true;
                        }
                        // Message 7 is sent whether or not "000OK" was found, so setIP runs after
                        // every successful exchange.
                        mhandler.sendEmptyMessage(7);
                        // 关闭各种输入输出流
                        os.close();
                        is.close();
                        ck_socket.close();
                        ck_socket = null;
                    } catch (UnknownHostException e) {
                        try {
                            ck_socket.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();

                        try {
                            if (ck_socket != null) {
                                ck_socket.close();
                                ck_socket = null;
                            }
                            // Retries once. The first failure, with again at 1, reposts IsNew
                            // after 1 s and sets again to 2. The second failure sends message 7
                            // without marking isNew and resets again to 1 for a later search.
                            if (again != 2) {
                                handler.postDelayed(IsNew, 1000);
                                again++;
                            } else {
                                mhandler.sendEmptyMessage(7);
                                again = 1;
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }.start();

        }
    };

}
