/*
 * Lets the user name a newly found gateway and give a phone number, then registers it with the
 * server through ConnetionTools; the response callback turns each reply into a message for the
 * main-thread handler. How the gateway is reached depends on the intent. Cable mode runs a UDP
 * thread on port 25000: sends are triggered through mhandler, and ReceiveData turns replies into
 * registration or exit. Wi-Fi mode registers directly and sends the exit packet over TCP, and
 * "ap_mode" adds AT-command sequences that switch the module to station mode, plus a receiver that
 * waits for the phone to rejoin and reach the internet before registering; GPRS registers at once.
 * initView must run before the AT strings are built, because it fills ssid, password and ip from
 * the intent, and flag, register_flag, the poll counter i and mAtResponse are shared across these
 * paths and threads.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevo.util.CommonUtil;
import com.zendevo.util.WifiAutoConnectManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.at.ATCommand;
import com.elvavik.icareall.at.ATCommandListener;
import com.elvavik.icareall.at.UdpUnicast;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.UserInfo;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.LoginRev;
import com.elvavik.icareall.rev.Result;
import com.elvavik.icareall.utils.MACTools;
import com.elvavik.icareall.utils.NetworkCheck;
import com.elvavik.icareall.utils.OnUdpReceiveListener;
import com.elvavik.icareall.utils.TcpPacket;
import com.elvavik.icareall.utils.UDPSocket;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.DialogFactory;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;
import com.elvavik.icareall.wifi.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.util.StringUtil;

public class SetNameActivity extends Activity implements OnClickListener,
		HttpResponseListener {

	/**
	 * Static, so a new broadcast thread can find and close the socket an earlier instance of this
	 * screen left open; ReceiveData takes its own reference when it is constructed.
	 */
	public static DatagramSocket datagramSocket;
	private DBManager dbManager;
	private static final String TAG = "UdpBroadcast";
	private Button continueadd, exit, commit;
	private String gwMac;
	private ConnetionTools con;
	/**
	 * Empty until initView reads the "ip" extra; it is the destination for the UDP, TCP and AT
	 * traffic and is also sent with the registration.
	 */
	private String ip = "";
	private ReceiveData receiveData;
	private DatagramPacket packetToSend;
	private InetAddress inetAddress;

	private EditText setname, tel;
	/**
	 * Read from the "ssid_saved" extra (default 0) and handed to WifiAdmin when the phone is to
	 * rejoin a network after the module has been reconfigured.
	 */
	private int ssid_saved;
	private udpBroadCast udpBroadCast;
	private UDPSocket udpSocket;
	private UdpUnicast udpUnicast;
	/**
	 * Set only on the udpBroadCast thread once it has prepared its Looper, so it stays null
	 * outside cable mode; onDestroy uses that null to tell whether there is a looper to quit.
	 */
	private Handler mhandler;
	/**
	 * Built in onCreate from ssid and password; AT_password can be rebuilt later from a scan
	 * result.
	 */
	private String AT_ssid, AT_password, AT_STA;

	private String ssid, password;
	private LoadingDialog dialog;
	private TextView txt;
	private WifiAdmin wifiAdmin;
	private WifiManager manager;
	private ScanResult scanResult;
	private WifiAutoConnectManager mWifiAutoConnectManager;
	private IntentFilter mWifiConnectIntentFilter;
	private BroadcastReceiver mWifiConnectBroadcastReceiver;
	private UserInfo userinfo;
	public static final String SECURITY_OPEN_NONE = "open,none";
	public static final String SECURITY_WEP = "wep";
	public static final String SECURITY_WPA2PSK_AES = "wpa2psk,aes";
	public static final String SECURITY_WPA2PSK_TKIP = "wpa2psk,tkip";
	public static final String SECURITY_WPAPSK_AES = "wpapsk,aes";
	public static final String SECURITY_WPAPSK_TKIP = "wpapsk,tkip";
	private static final int BUFFER_SIZE = 1000;
	private Socket socket;
	/**
	 * The last AT command sent by apConnect; each "+ok" reply is matched against it to choose the
	 * next command.
	 */
	private String current_cmd = "";
	private ATCommand mATCommand;
	private ATCommandListener mATCommandListener;
	/**
	 * Monitor shared by the AT listener thread and sendAtCmd: the sender clears it and waits, and
	 * the listener fills it with "+ok" or "+ERR" and calls notifyAll.
	 */
	private StringBuffer mAtResponse = new StringBuffer();
	/**
	 * mode is "wifi" when the intent carries an "ssid" extra and "cable" otherwise; mflag equal to
	 * "ap_mode" turns on the receiver and the network rejoin steps.
	 */
	private String mode, mflag = "";
	/**
	 * retryflag is set to 1 just before the settings screen is opened. reExit is set to 1 when the
	 * rejoin after exit times out, and the next exit press then skips the exit packet.
	 */
	private int retryflag = 0, reExit = 0;
	/**
	 * Poll counter shared by runnable_wifi and runnable_wifi_exit; 300 polls at 50 ms apart is
	 * about 15 seconds.
	 */
	private int i = 0;
	/**
	 * Time of the last AT send; the listener drops replies that arrive 2000 ms or more after it.
	 */
	private long mLastCMD;
	private boolean isApMode = false;
	// add for gprs mode
	private boolean isGprs;
	/**
	 * Starts at 1 and is raised on each retry by message 7. Trace: the first failure retries and
	 * makes it 2, the second retries and makes it 3, the third shows the network error, so there
	 * are three attempts in all. Above 2, the exit button goes straight to the device list.
	 */
	private int register_flag = 1;// 注册请求的次数
	/**
	 * Cleared in onPause so that dialogs are shown only while the screen is in front.
	 */
	private boolean isRunning = true;// Activity 是否在运行
	/**
	 * isReConnect becomes true after "AT+Z" in apConnect. isConnectServer is set once the receiver
	 * starts contacting the server, so pinging and registering happen once, and the rejoin loop in
	 * apConnect stops.
	 */
	private boolean isReConnect = false, isConnectServer = false;


	/**
	 * Main-thread dispatcher. Code 1 leaves the screen, 2 shows the password error dialog, 3
	 * handles a server error text, 4 and 5 open the settings screen, 6 toasts a configuration
	 * failure, 7 handles a failed HTTP reply and 8 stops the runnable_wifi poll.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				// flag is 1 when registration came from the continue-add button, which leads to
				// SelectIdentityActivity; mrunnable sets 2, which leads to the device list with
				// the warning table cleared.
				if (flag == 1) {
					Intent intent = new Intent(SetNameActivity.this,
							SelectIdentityActivity.class);
					startActivity(intent);

				} else {
					dialog.stopLoading();

					Intent intent = new Intent(SetNameActivity.this,
							ActivityDevices.class);
					// Tells the device list that this gateway was set up through the AP path.
					if (isApMode) {
						intent.putExtra("isApMode", true);
					}
					startActivity(intent);
					dbManager.clearTable("warning_list");
					Zksmart.zksmart.editShare("addDevice", "1");
					Zksmart.zksmart.cancel();

				}
				break;

			case 2:
				dialog.stopLoading();

				if (isRunning) {
					new DialogFactory(SetNameActivity.this).psError();

				}

				break;
			case 3:
				dialog.stopLoading();

				// An error whose text equals this resource string still goes on to the device
				// list; any other text is shown as a toast.
				if (getString(R.string.SetNameActivity_zhuce).equals(msg.obj
						.toString())) {
					Intent intent = new Intent(SetNameActivity.this,
							ActivityDevices.class);
					startActivity(intent);
				} else {
					Toast.makeText(SetNameActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();

				}

				break;
			case 4:
				dialog.stopLoading();

				// Pressing exit does not check this field; it only records that the user was sent
				// to the settings screen.
				retryflag = 1; // 设置需要到网络设置页面设置
				// 跳到设置界面
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				}
				break;
			case 5:
				// runnable_wifi reposts itself, so it must be removed before leaving for settings,
				// or it would keep running.
				handler.removeCallbacks(runnable_wifi);
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				}
				break;
			case 6:
				Toast.makeText(SetNameActivity.this,
						R.string.SetNameActivity_configuration_fails,
						Toast.LENGTH_LONG).show();
				break;
			case 7:
				// Retries the registration after a second; mrunnable reads the name and phone
				// fields again.
				if (register_flag < 3) {
					handler.postDelayed(mrunnable, 1000);
					register_flag = register_flag + 1;
				} else {
					dialog.stopLoading();

					if (isRunning) {
						new DialogFactory(SetNameActivity.this)
								.networkErrorDlg();

					}

				}
				break;
			case 8:
				// Sent by runnable_wifi once Wi-Fi is connected. It is queued before that run's 50
				// ms repost comes due, so it removes the pending poll.
				handler.removeCallbacks(runnable_wifi);

				break;
			default:
				break;
			}
		};

	};

	private int flag = 0;
	/**
	 * Goes to the device list without touching the warning table or the "addDevice" value.
	 */
	Runnable runnable_exit = new Runnable() {

		@Override
		public void run() {

			Intent intent = new Intent(SetNameActivity.this,
					ActivityDevices.class);
			startActivity(intent);

			Zksmart.zksmart.cancel();

		}
	};
	/**
	 * Registration step posted by the retry, cable, Wi-Fi and AP paths.
	 */
	Runnable mrunnable = new Runnable() {

		@Override
		public void run() {
			// Makes message 1 go to the device list rather than to SelectIdentityActivity.
			flag = 2;
			// Without a stored SID a login is started first; its reply (request code 2) stores the
			// SID in response.
			if (StringUtil.isEmpty(Zksmart.zksmart.getShareVlues("SID"))) {
				login();
			}

			// An empty name field falls back to the gateway MAC as the name.
			if (setname.getText().toString().trim().equals("")) {
				registerGateway(gwMac, gwMac, ssid, ip, tel.getText().toString());
			} else {
				registerGateway(gwMac, setname.getText().toString(), ssid, ip, tel
						.getText().toString());

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart) getApplication()).addActivitys(this);
		setContentView(R.layout.activity_set_name);
		dialog = new LoadingDialog(SetNameActivity.this);
		dbManager = new DBManager(SetNameActivity.this);
		// Must come before the AT strings below, which read ssid and password from the intent
		// values it stores.
		initView();
		wifiAdmin = new WifiAdmin(SetNameActivity.this);
		AT_ssid = "AT+WSSSID=" + ssid + "\r\n";
		// Defaults to WPA2PSK with AES; it is replaced once a scan result for ssid shows the real
		// security type.
		AT_password = "AT+WSKEY=WPA2PSK,AES," + password + "\r\n";
		AT_STA = "AT+WMODE=STA\r\n";
		udpUnicast = new UdpUnicast();
		manager = (WifiManager) this.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);

		if (mflag.equals("ap_mode")) {
			mWifiAutoConnectManager = WifiAutoConnectManager
					.newInstance(manager);

			// Handles two broadcasts: a scan result rebuilds the key command, and a connect event
			// after the module reset checks internet access and registers.
			mWifiConnectBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION
							.equals(action)) {
						List<ScanResult> scanResults = manager
								.getScanResults();
						if (scanResults == null) {
							return;
						}
						for (int i = 0; i < scanResults.size(); i++) {
							// Scan SSIDs may be quoted, so the quotes are removed before comparing
							// with the typed name.
							if (removeDoubleQuotes(scanResults.get(i).SSID)
									.equals(ssid)) {
								scanResult = scanResults.get(i);
								break;
							}
						}
						if (scanResult != null) {
							AT_password = "AT+WSKEY=" + generateWskeyCmd(scanResult, password)
									+ "\r\n";
						}

					} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION
							.equals(action)) {
						NetworkInfo info = intent
								.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
						DetailedState detail = info.getDetailedState();
						// Acts only after "AT+Z" has been sent, when the phone reports a full
						// connection, and when no server attempt has started yet.
						if (isReConnect && detail == DetailedState.CONNECTED
								&& !isConnectServer) {

							// Still on the "alarm-system" network: the target network is added
							// again, and the next state change is awaited.
							if ("alarm-system".equals(CommonUtil
									.getSSID(SetNameActivity.this))) {
								mWifiAutoConnectManager.addNetWork(ssid,
										password);
								return;
							}
							// Set before pinging so that later CONNECTED broadcasts skip this
							// block; it also ends the addNetWork loop in apConnect.
							isConnectServer = true;

							// At most 40 pings with 500 ms sleeps between them, about 20 seconds
							// plus ping time; the first success posts registration.
							for (int i = 0; i < 40; i++) {
								if (CommonUtil.ping("www.baidu.com")) {

									handler.post(mrunnable);
									return;
								}

								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
									return;
								}
							}
							// No ping succeeded, so the wait ends with the network error dialog on
							// the UI thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dialog.stopLoading();
									new DialogFactory(SetNameActivity.this)
											.networkErrorDlg();

								}
							});

						}
					}
				}
			};
			// Registered in onResume and unregistered in onPause, and only in "ap_mode".
			mWifiConnectIntentFilter = new IntentFilter();
			mWifiConnectIntentFilter
					.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mWifiConnectIntentFilter
					.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			// If the scan cannot start, the cached results are searched now; otherwise the results
			// come in by broadcast.
			if (!manager.startScan()) {
				List<ScanResult> scanResults = manager.getScanResults();
				if (scanResults != null) {
					for (int i = 0; i < scanResults.size(); i++) {
						if (SetNameActivity.removeDoubleQuotes(scanResults
								.get(i).SSID).equals(ssid)) {
							scanResult = scanResults.get(i);
							break;
						}
					}
				}
			}
			if (scanResult != null) {
				AT_password = "AT+WSKEY=" + generateWskeyCmd(scanResult, password)
						+ "\r\n";

			}
		}
	}

	/**
	 * Drives the module over UDP port 48899 with a chain of commands. A "+ok" handshake is sent
	 * first, then AT_ssid after 500 ms, and each "+ok\r\n" reply moves on: ssid, then key, then
	 * "AT+WMODE=STA\r", then "AT+Z\r". After the last reply the phone keeps asking to join the
	 * target network.
	 */
	private void apConnect() {
		udpSocket = new UDPSocket();
		udpSocket.setListener(new OnUdpReceiveListener() {

			@Override
			public void onReceive(String msg) {
				if (msg.contains("+ok\r\n")) {
					if (AT_ssid.equals(current_cmd)) {

						current_cmd = AT_password;
						udpSocket.sendMessage(AT_password);
					} else if (AT_password.equals(current_cmd)) {

						current_cmd = "AT+WMODE=STA\r";
						udpSocket.sendMessage(current_cmd);

					} else if ("AT+WMODE=STA\r".equals(current_cmd)) {

						current_cmd = "AT+Z\r";
						udpSocket.sendMessage(current_cmd);
					} else if ("AT+Z\r".equals(current_cmd)) {
						isReConnect = true;
						isApMode = true;
						// Runs on the thread that delivered the reply and re-adds the network
						// every 3 seconds, until the broadcast receiver sets isConnectServer.
						while (!isConnectServer) {
							mWifiAutoConnectManager.addNetWork(ssid, password);
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						}

					}

				}

			}
		});
		udpSocket.setIp(ip);
		udpSocket.setPort(48899);
		udpSocket.startUDPSocket();
		udpSocket.sendMessage("+ok");
		// A Handler made with no arguments needs a Looper, so it is created on the UI thread; it
		// sends the first command half a second after the handshake.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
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

	private void initView() {

		Titlebar titlebar = findViewById(R.id.titlebar);
		titlebar.setTitle(getString(R.string.no_hear));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		continueadd = findViewById(R.id.continueadd);
		exit = findViewById(R.id.exit);
		commit = findViewById(R.id.commit_setname);
		continueadd.setOnClickListener(this);
		commit.setOnClickListener(this);
		exit.setOnClickListener(this);
		txt = findViewById(R.id.txtshow);

		setname = findViewById(R.id.name_edit);

		tel = findViewById(R.id.tel);

		// The "iscustom" extra hides the name, phone and exit controls. Commit then just opens the
		// device list, and continue-add opens InvitedActivity.
		if (getIntent() != null
				&& getIntent().getStringExtra("iscustom") != null) {
			setname.setVisibility(View.GONE);
			tel.setVisibility(View.GONE);
			exit.setVisibility(View.GONE);
			commit.setBackground(getResources().getDrawable(
					R.drawable.button_selector_allcorner_org));
			txt.setText(getString(R.string.SetNameActivity_have_add));
		}

		if (getIntent().getExtras().getString("mac") != null) {
			// The MAC is upper-cased before it is used for registration and in the gateway
			// packets.
			gwMac = getIntent().getExtras().getString("mac").toUpperCase();
		}
		if (getIntent() != null
				&& getIntent().getBooleanExtra("isGprs", false)) {
			// For GPRS the "gwMac" extra replaces the value taken from "mac".
			isGprs = true;
			gwMac = getIntent().getStringExtra("gwMac");

		}
		// Whether an "ssid" extra is present decides the mode. Cable mode has no network name and
		// registers with the SSID "local".
		if (getIntent().getExtras().getString("ssid") != null) {
			ip = getIntent().getExtras().getString("ip");
			ssid = getIntent().getExtras().getString("ssid");
			password = getIntent().getExtras().getString("password");
			ssid_saved = getIntent().getIntExtra("ssid_saved", 0);
			mflag = getIntent().getExtras().getString("flag");
			mode = "wifi";
		} else {
			ip = getIntent().getExtras().getString("ip");
			ssid = "local";
			mode = "cable";
		}
		if (mode.equals("cable")) {
			// Started here so that its Looper and mhandler exist by the time a button sends
			// through them.
			udpBroadCast = new udpBroadCast();
			udpBroadCast.start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_name, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_setname:
			// Commit needs a working network before it shows the loading dialog.
			NetworkCheck ns = new NetworkCheck(this);
			if (!ns.checkNet(this)) {
				Toast.makeText(this,
						getString(R.string.RouteProvingActivity_network_error),
						Toast.LENGTH_LONG).show();
				return;
			}

			dialog.setHint(getString(R.string.ConfigActivity_running));
			dialog.startLoading();
			// 判断连接方式为gprs
			if (isGprs) {

				// GPRS needs no phone number and registers at once.
				handler.post(mrunnable);
			} else if (getIntent() != null
					&& getIntent().getStringExtra("iscustom") != null) {
				startActivity(new Intent(SetNameActivity.this,
						ActivityDevices.class));
				finish();
			} else {

				// A phone number is required in Wi-Fi and cable mode; an empty field stops the
				// loading and shows a toast.
				if (!tel.getText().toString().trim().equals("")) {
					if (mode.equals("cable")) {

						// The phone number goes into a packet for the gateway. mhandler sends it
						// from the broadcast thread, and the loading dialog closes after 3
						// seconds. A "000DD" reply read by ReceiveData posts mrunnable.
						byte[] data = new TcpPacket(this, gwMac, tel.getText()
								.toString().trim()).getHexPhoneBytes()
								.toByteArray();
						handler.postDelayed(runnable_dialog, 3000);
						udpBroadCast.setData(data);
						mhandler.obtainMessage().sendToTarget();
					} else {
						handler.post(mrunnable);

					}

				} else {
					dialog.stopLoading();
					Toast.makeText(SetNameActivity.this,
							getString(R.string.SetNameActivity_input_empty),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.continueadd:
			if (getIntent() != null
					&& getIntent().getStringExtra("iscustom") != null) {
				startActivity(new Intent(SetNameActivity.this,
						InvitedActivity.class));
			} else {
				// Marks that a success should lead to SelectIdentityActivity. No phone check or
				// network check is done on this path.
				flag = 1;
				if (setname.getText().toString().trim().equals("")) {
					registerGateway(gwMac, gwMac, ssid, ip, tel.getText().toString());
				} else {
					registerGateway(gwMac, setname.getText().toString(), ssid, ip, tel
							.getText().toString());

				}
			}
			break;
		case R.id.exit:
			// gprs 方式
			if (isGprs) {
				finish();

			} else {
				NetworkCheck ns1 = new NetworkCheck(this);
				// The exit packet can only reach the gateway over Wi-Fi.
				if (!ns1.isWiFiActive()) {
					Toast.makeText(this,
							getString(R.string.RouteProvingActivity_network_error),
							Toast.LENGTH_LONG).show();
					return;
				}
				final byte[] data = new TcpPacket(this, gwMac, "")
						.getHexExitBytes().toByteArray();
				if (reExit == 1) {// 说明以前没有网络，回到wifi设置界面重新设置了
					handler.post(runnable_exit);
					reExit = 0;
				}
				// 注册个数超过2次或以上，直接进入设备列表
				else if (register_flag > 2) {
					handler.post(runnable_exit);
				} else {
					dialog.startLoading();
					if (mode.equals("wifi")) {
						new Thread() {
							public void run() {
								try {
									// TCP to the gateway on port 25000 with a 5-second read
									// timeout. It reads once, up to 512 bytes.
									socket = new Socket(ip, 25000);
									socket.setSoTimeout(5000);
									OutputStream ou = socket
											.getOutputStream();
									ou.write(data);
									InputStream in = socket.getInputStream();
									byte[] read = new byte[512];
									in.read(read);
									// Unused buffer bytes stay zero and become part of the string;
									// contains still finds "000OK".
									String s = new String(read);
									if (s.contains("000OK")) {
										// In "ap_mode" the phone first rejoins its network, and
										// runnable_wifi_exit waits for that before going to the
										// device list.
										if (mflag.equals("ap_mode")) {
											wifiAdmin
													.connectWifi(ssid_saved);
											handler.postDelayed(
													runnable_wifi_exit, 500);
										} else {
											handler.post(runnable_exit);
										}

									} else {
										// A reply without "000OK" also goes to the device list.
										handler.post(runnable_exit);
									}
									ou.close();
									in.close();
									socket.close();
								} catch (UnknownHostException e1) {
									try {
										// No socket is made when the address does not resolve.
										if (socket != null) {
											socket.close();
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
									e1.printStackTrace();
									// The waiting ends and the user stays on this screen.
									handler.post(runnable_dialog);

								} catch (IOException e1) {
									e1.printStackTrace();
									try {
										if (socket != null) {
											socket.close();

										}

										// A read timeout or other I/O failure also goes to the
										// device list.
										handler.post(runnable_exit);

									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							};
						}.start();
					} else {
						handler.postDelayed(runnable_dialog, 3000);
						udpBroadCast.setData(data);
						mhandler.obtainMessage().sendToTarget();
					}

				}

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Registers through ConnetionTools with this object as listener, so the reply comes back
	 * through response with request code 1. GPRS registration leaves out the SSID and IP.
	 */
	public void registerGateway(String mac, String username, String ssid, String ip,
			String tel) {

		con = ConnetionTools.instean(this);
		con.setListener(this);
		if (isGprs) {
			con.register(MACTools.getMacAddress(this), mac, username, tel);
		} else {
			con.register(MACTools.getMacAddress(this), mac, username, ssid, ip,
					tel);
		}
		String userId = MACTools.getMacAddress(this);
		String email = MACTools.getMacAddress(this);
		String phone = tel;
		// Holds the phone MAC as both id and email, and the phone number; response posts it as
		// member info after a successful registration.
		userinfo = new UserInfo(userId, phone, email);

	}

	/**
	 * Its reply comes back through response with request code 2, which stores the SID.
	 */
	public void login() {
		ConnetionTools tools = ConnetionTools.instean(this);
		tools.setListener(this);
		tools.login(MACTools.getMacAddress(this), this);

	}

	/**
	 * Opens the UDP unicast link to ip and wires AT replies into mAtResponse. It then waits 500 ms
	 * on the calling thread before asking the module to enter command mode.
	 */
	public void sendudp() {
		udpUnicast.setIp(ip);// 设置发送的目的地址
		udpUnicast.open();// 使用UdpUnicast之前，必须先使用open()开启它

		mATCommandListener = new ATCommandListener() {
			@Override
			public void onResponse(String data) {
				Log.d(TAG, "onResponse:" + data);
				String response = data.trim();
				// Only "+ok" or "+ERR" replies that arrive within 2 seconds of the last send wake
				// a waiting sendAtCmd; any other reply is only logged.
				if ((response.equals("+ok") || response.startsWith("+ERR"))
						&& (System.currentTimeMillis() - mLastCMD) < 2000) {
					synchronized (mAtResponse) {
						mAtResponse.setLength(0);
						mAtResponse.append(response);
						mAtResponse.notifyAll();
					}
				}
			}

			@Override
			public void onEnterCMDMode(boolean result_success) {
				Log.d(TAG, "onEnterCMDMode:" + result_success);
			}

			@Override
			public void onSendFile(boolean result_success) {
			}

			@Override
			public void onResponseOfSendFile(String response) {
			}

			@Override
			public void onReset(boolean result_success) {
			}

			@Override
			public void onReload(boolean result_success) {
			}
		};
		mATCommand = new ATCommand(udpUnicast);
		mATCommand.setListener(mATCommandListener);
		try {
			Thread.currentThread().sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mATCommand.enterCMDMode();
	}

	/**
	 * Runs its own Looper so mhandler can send on a background thread, until the screen is
	 * destroyed. data stays 1024 zero bytes until setData is called.
	 */
	private class udpBroadCast extends Thread {
		byte[] data = new byte[1024];

		public void setData(byte[] by) {
			data = by;
		}

		public void run() {
			try {
				// The same port 25000 is bound locally and used as the destination, so replies are
				// read from this socket by ReceiveData. A socket an earlier visit left open is
				// closed first; its port may be released only once its reader has woken, so the
				// port is bound for reuse.
				if (datagramSocket != null) {
					datagramSocket.close();
				}
				datagramSocket = new DatagramSocket(null);
				datagramSocket.setReuseAddress(true);
				datagramSocket.bind(new InetSocketAddress(25000));// 创建25000端口监听
				datagramSocket.setBroadcast(true);
				// A literal IP address needs no lookup; a host name would be resolved here.
				inetAddress = InetAddress.getByName(ip);
				receiveData = new ReceiveData();
				receiveData.start();
				Looper.prepare();
				mhandler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						// Each message sends whatever data holds at that moment, so setData must
						// come before the message, as both callers do.
						packetToSend = new DatagramPacket(data, data.length,
								inetAddress, 25000);
						try {
							datagramSocket.send(packetToSend);

						} catch (IOException e) {
							e.printStackTrace();
						}

					};
				};
				// Blocks this thread until onDestroy quits the Looper.
				Looper.loop();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads until a packet containing "000DD" or "000OK" arrives. Other packets keep the loop
	 * going. Any exception, or a matching packet, ends the loop and closes its socket.
	 */
	public class ReceiveData implements Runnable {
		private boolean stop;
		/**
		 * The thread is created with the object but starts only when start is called.
		 */
		private Thread thread = new Thread(this);
		// This visit's socket: a later visit's socket in the shared field is left alone.
		private DatagramSocket receiving = datagramSocket;
		/**
		 * Every packet received is kept here; nothing in the loop reads the list.
		 */
		private List<DatagramPacket> packets = new ArrayList<DatagramPacket>();

		void start() {
			thread.start();
		}

		@Override
		public void run() {
			stop = false;
			while (!stop) {
				try {
					DatagramPacket packet = new DatagramPacket(
							new byte[BUFFER_SIZE], BUFFER_SIZE);
					receiving.receive(packet);
					packets.add(packet);
					// trim also removes the trailing zero bytes, because they count as whitespace
					// for String.trim.
					String s = new String(packet.getData()).trim();

					if (s.contains("000DD")) {

						handler.post(mrunnable);
					} else if (s.contains("000OK")) {

						handler.post(runnable_exit);
					} else {
						// 其他应答继续等待
						continue;
					}
				} catch (SocketTimeoutException e) {
					Log.w("TAG", "Receive packet timeout!");

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after a matching packet or an exception; a packet that matches neither
				// hits continue and skips it.
				break;
			}
			stop = true;
			receiving.close();
		}

	}

	Runnable runnable_dialog = new Runnable() {
		public void run() {
			dialog.stopLoading();
		}
	};

	/**
	 * Removes one pair of surrounding quotes, so the quoted name "Home" becomes Home. A string of
	 * length 0 or 1, or one not quoted at both ends, is returned unchanged; null gives null.
	 */
	public static synchronized String removeDoubleQuotes(String str) {
		if (str == null) {
			return null;
		}
		int length = str.length();
		if (length > 1 && str.charAt(0) == '\"'
				&& str.charAt(length - 1) == '\"') {
			return str.substring(1, length - 1);
		}

		return str;
	}

	/**
	 * Turns the security of a scan result into the WSKEY argument. For example
	 * "[WPA2-PSK-CCMP][ESS]" gives "WPA2PSK,AES," followed by the password. A 5- or 13-character
	 * WEP key uses WEP-A and any other WEP key WEP-H; null capabilities give null.
	 */
	public String generateWskeyCmd(ScanResult scanResult,
			String password ) {
		String security = parseSecurity(scanResult.capabilities);
		if (SECURITY_OPEN_NONE.equals(security)) {
			return "OPEN,NONE";
		} else if (SECURITY_WEP.equals(security)) {
			int wepType = checkWepType(password);
			if (wepType == 1) {
				return "SHARED,WEP-A," + password;
			} else {
				return "SHARED,WEP-H," + password;
			}
		} else if (SECURITY_WPA2PSK_AES.equals(security)) {
			return "WPA2PSK,AES," + password;
		} else if (SECURITY_WPA2PSK_TKIP.equals(security)) {
			return "WPA2PSK,TKIP," + password;
		} else if (SECURITY_WPAPSK_AES.equals(security)) {
			return "WPAPSK,AES," + password;
		} else if (SECURITY_WPAPSK_TKIP.equals(security)) {
			return "WPAPSK,TKIP," + password;
		}

		return null;
	}

	/**
	 * The password is trimmed first. Any 5 or 13 characters give 1, exactly 10 or 26 hex digits
	 * give 2, and everything else, null included, gives -1.
	 */
	public static int checkWepType(String password) {
		if (password == null) {
			return -1;
		}
		password = password.trim();
		int length = password.length();
		if (length == 5 || length == 13) {
			return 1;
		} else if ((length == 10 && (password.matches("[0-9A-Fa-f]{10}")))
				|| (length == 26 && password.matches("[0-9A-Fa-f]{26}"))) {
			return 2;
		} else {
			return -1;
		}
	}

	public String parseSecurity(String capabilities) {
		if (capabilities == null) {
			return null;
		}
		// Turns the bracket list into parts split by semicolons. For example
		// "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" becomes "WPA-PSK-TKIP;WPA2-PSK-CCMP;ESS".
		capabilities = capabilities.replace("][", ";").replace("[", "")
				.replace("]", "");

		System.out.println("capabilities: " + capabilities);

		// WEP anywhere in the string wins, whatever else the string lists.
		if (capabilities.contains("WEP")) {
			return SECURITY_WEP;
		}

		String[] splits = capabilities.split(";");
		int WPA2PSK_Index = -1;
		int WPAPSK_Index = -1;
		for (int i = 0; i < splits.length; i++) {
			// A part holding both WPA2 and PSK counts as WPA2; later matching parts replace
			// earlier indexes.
			if (splits[i].contains("WPA2") && splits[i].contains("PSK")) {
				WPA2PSK_Index = i;
			} else if (splits[i].contains("WPA") && splits[i].contains("PSK")) {
				WPAPSK_Index = i;
			}
		}
		// WPA2 is checked before WPA. A WPA2 part with neither CCMP nor TKIP falls through to the
		// WPA check, and if nothing matches the result is open.
		if (WPA2PSK_Index != -1) {
			if (splits[WPA2PSK_Index].contains("CCMP")) {
				return SECURITY_WPA2PSK_AES;
			} else if (splits[WPA2PSK_Index].contains("TKIP")) {
				return SECURITY_WPA2PSK_TKIP;
			}
		}
		if (WPAPSK_Index != -1) {
			if (splits[WPAPSK_Index].contains("CCMP")) {
				return SECURITY_WPAPSK_AES;
			} else if (splits[WPAPSK_Index].contains("TKIP")) {
				return SECURITY_WPAPSK_TKIP;
			}
		}
		return SECURITY_OPEN_NONE;
	}

	/**
	 * Runs the station-mode sequence off the UI thread. First an "AT+\r" probe, with a second
	 * entry into command mode if it is not answered. Then mode, SSID and key, each of which must
	 * return "+ok", and last the reset. The result code then picks the follow-up on the UI thread.
	 */
	private void switchModule2STA() {
		AsyncTask<Void, Void, Integer> switchMode2STA = new AsyncTask<Void, Void, Integer>() {
			private static final int RESULT_SUCCESS = 0;
			private static final int RESULT_CMD_MODE_FAILED = -1;
			private static final int RESULT_RESPONSE_ERROR = -2;
			private static final int RESULT_RESPONSE_TIME_OUT = -3;

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Integer doInBackground(Void... params) {
				StringBuffer response = new StringBuffer();
				boolean result = sendAtCmd("AT+\r", response);
				if (!result) {
					// The second entry waits up to 15 seconds; any stored reply, "+ERR" included,
					// counts as being in command mode.
					synchronized (mAtResponse) {
						Log.i("tag", "Try to enter into cmd mode again");
						mAtResponse.setLength(0);
						mATCommand.enterCMDMode();
						try {
							mAtResponse.wait(15000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (mAtResponse.toString().trim().equals("")) {
						Log.i("tag", "Enter into cmd mode failed");
						return RESULT_CMD_MODE_FAILED;
					}
				}

				response.setLength(0);
				result = sendAtCmd(AT_STA, response);
				if (!result) {
					Log.i("tag", "Failed: send AT+WMODE=AT_STA");
					// A failure with no "+ERR" stored means the command timed out after both
					// tries.
					if (!response.toString().equals("+ERR")) {
						return RESULT_RESPONSE_TIME_OUT;

					} else {
						return RESULT_RESPONSE_ERROR;
					}
				}

				response.setLength(0);
				result = sendAtCmd(AT_ssid, response);
				if (!result) {
					Log.i("tag", "Failed: send AT+WSSSID=AT_ssid");
					if (!response.toString().equals("+ERR")) {
						return RESULT_RESPONSE_TIME_OUT;

					} else {
						return RESULT_RESPONSE_ERROR;
					}
				}

				response.setLength(0);
				result = sendAtCmd(AT_password, response);
				if (!result) {
					Log.i("tag", "Failed: send AT+WSKEY=AT_password");
					if (!response.toString().equals("+ERR")) {
						return RESULT_RESPONSE_TIME_OUT;

					} else {
						return RESULT_RESPONSE_ERROR;
					}
				}
				// The reset is not answered, so it is only sent, with a short pause after it.
				sendAtCmd("AT+Z\r", null);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return RESULT_SUCCESS;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != null) {
					switch (result) {
					case RESULT_SUCCESS:
						Log.i("tag", "RESULT_SUCCESS");
						String currentSSID = wifiAdmin.getSSID(ssid_saved);
						// The quoted name matches how Wi-Fi names are reported. If the chosen
						// network is "alarm-system", the user is sent to settings instead of
						// rejoining.
						if (currentSSID.equals("\"alarm-system\"")) {
							handler.sendEmptyMessage(4);
							Toast.makeText(SetNameActivity.this,
									R.string.SetNameActivity_wifi_available,
									Toast.LENGTH_LONG).show();
						} else {
							wifiAdmin.connectWifi(ssid_saved);
							// runnable_wifi then polls until Wi-Fi connects and starts
							// registration.
							handler.postDelayed(runnable_wifi, 500);

						}

						break;

					case RESULT_CMD_MODE_FAILED:
						Log.i("tag", "RESULT_CMD_MODE_FAILED");
						handler.sendEmptyMessage(6);
						// After the failure toast, message 1 leaves the screen two seconds later.
						handler.sendEmptyMessageDelayed(1, 2000);

						break;
					case RESULT_RESPONSE_ERROR:
						Log.i("tag", "RESULT_RESPONSE_ERROR");
						handler.sendEmptyMessage(6);
						handler.sendEmptyMessageDelayed(1, 2000);

						break;
					case RESULT_RESPONSE_TIME_OUT:
						Log.i("tag", "RESULT_RESPONSE_TIME_OUT");
						handler.sendEmptyMessage(6);
						handler.sendEmptyMessageDelayed(1, 2000);

						break;

					default:
						break;
					}
				}
			}
		};
		switchMode2STA.execute((Void) null, (Void) null, (Void) null);
	}

	/**
	 * Overwrites a.log in a fixed external-storage folder with str and creates the folder if it is
	 * missing; errors are only printed.
	 */
	private void save(String str) {
		// 创建目录
		File dir = new File("/sdcard/ZkSmart/file/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fo;
		try {
			fo = new FileOutputStream("/sdcard/ZkSmart/file/" + "a.log");
			fo.write(str.getBytes());
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a command at most twice and waits up to 2000 ms for each reply; wait releases the
	 * monitor so the listener can store it. "+ok" gives true and "+ERR" gives false with no retry.
	 * Two silent tries give false. "AT+Z\r" is sent twice without waiting and gives true.
	 */
	private boolean sendAtCmd(String atCmd, StringBuffer response) {
		for (int i = 0; i < 2; i++) {
			synchronized (mAtResponse) {
				mAtResponse.setLength(0);
				if (mATCommand != null) {
					// The send time is stamped inside the lock so that the listener's 2-second
					// window starts from this command.
					mLastCMD = System.currentTimeMillis();
					mATCommand.send(atCmd);
				}
				// AT+Z 不等待应答
				if ("AT+Z\r".equals(atCmd)) {
					continue;
				}
				try {
					mAtResponse.wait(2000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				String resp = mAtResponse.toString().trim();

				if (resp.equals("+ok")) {
					if (response != null) {
						response.append("+ok");
					}
					return true;
				} else if (resp.startsWith("+ERR")) {// 错误
					if (response != null) {
						response.append("+ERR");
					}
					return false;
				}
			}
		}
		return "AT+Z\r".equals(atCmd);
	}

	/**
	 * Checks only the Wi-Fi network, not any other connection the phone may have.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Polls every 50 ms. Once connected, it marks AP mode, posts registration and sends message 8
	 * to cancel its own repost. After 300 misses it stops loading and message 5 opens settings.
	 */
	Runnable runnable_wifi = new Runnable() {
		public void run() {
			if (isWifiConnected(SetNameActivity.this)) {
				isApMode = true;
				handler.post(mrunnable);
				handler.sendEmptyMessage(8);
			} else {
				i++;
				if (i == 300) {
					dialog.stopLoading();
					retryflag = 1; // 设置需要到网络设置页面设置
					Toast.makeText(
							SetNameActivity.this,
							R.string.SetNameActivity_connect_wifi_failed,
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(5);
				}

			}
			handler.postDelayed(runnable_wifi, 50);
		}
	};
	/**
	 * Polls every 50 ms like runnable_wifi and uses the same counter i, until Wi-Fi is connected,
	 * which goes on to the device list once. Reaching 300 sets reExit, so the next exit press skips
	 * sending the exit command.
	 */
	Runnable runnable_wifi_exit = new Runnable() {
		public void run() {
			if (isWifiConnected(SetNameActivity.this)) {

				handler.post(runnable_exit);
				return;
			} else {
				i++;
				if (i == 300) {
					dialog.stopLoading();
					reExit = 1;
					Toast.makeText(
							SetNameActivity.this,
							R.string.SetNameActivity_connect_wifi_failed,
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(5);
				}

			}
			handler.postDelayed(runnable_wifi_exit, 50);
		}
	};

	@Override
	public void response(int responseCode, String responseString,
			int requestCode) {
		// Any reply other than 200, for either request code, goes to message 7, which retries the
		// registration.
		if (responseCode == 200) {

			try {
				if (requestCode == 1) { // 注册操作
					Gson gson = new Gson();
					Type type = new TypeToken<Result>() {
					}.getType();
					Result result = gson.fromJson(responseString, type);
					// A result of 1 is success. The member info is posted with whatever SID is
					// stored at that moment, and message 1 leaves the screen.
					if (result.getResult() == 1) {
						if (StringUtil.isEmpty(Zksmart.zksmart
								.getShareVlues("SID"))) {
							login();
						}

						Gson gsonmember = new Gson();
						List<UserInfo> list = new ArrayList<UserInfo>();
						list.add(userinfo);
						String config = gsonmember.toJson(list);
						con.config("0",
								Zksmart.zksmart.getShareVlues("SID"),
								"memberinfo", config);

						handler.sendEmptyMessage(1);
					} else {
						// Any other result passes the server's error text to message 3.
						Message ms = Message.obtain();
						ms.obj = result.getError();
						ms.what = 3;
						handler.sendMessage(ms);

					}

				} else if (requestCode == 2) {

					Gson g = new Gson();
					Type t = new TypeToken<LoginRev>() {
					}.getType();
					LoginRev lognrev = g.fromJson(responseString, t);
					if (lognrev.getResult() == 1) {
						Zksmart.zksmart.editShare("SID", lognrev.getData().getSid());
					}

				}
			} catch (RuntimeException e) {
				// A reply that is empty or not the expected JSON: told, and the waiting ends.
				e.printStackTrace();
				handler.obtainMessage(3, getString(R.string.Data_exception)).sendToTarget();
			}

		} else {
			handler.sendEmptyMessage(7);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		MobclickAgent.onResume(this);
		// Paired with onPause so that the receiver is registered only while the screen is in
		// front.
		if ("ap_mode".equals(mflag)) {
			registerReceiver(mWifiConnectBroadcastReceiver,
					mWifiConnectIntentFilter);

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
		MobclickAgent.onPause(this);
		if ("ap_mode".equals(mflag)) {
			unregisterReceiver(mWifiConnectBroadcastReceiver);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cable mode: the looper thread ends and this visit's port 25000 is released.
		if (mhandler != null) {
			mhandler.getLooper().quit();
			// Closing makes the blocked receive throw, so ReceiveData leaves its loop.
			receiveData.receiving.close();
		}
	}

}
