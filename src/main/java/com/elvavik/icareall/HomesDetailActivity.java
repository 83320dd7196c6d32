/*
 * Shows one gateway's detail screen: a grid of device types with per-type alarm counts, plus icons
 * for signal, power, battery, temperature, humidity, arming state, alarm light and spray. A Timer
 * asks ConnetionTools for the gateway status and device-type list every 10 seconds, and the
 * replies arrive in response. response stores the parsed results in fields (sgs, data,
 * spray_state) and posts handler messages, so icons and the grid are redrawn on the main thread. A
 * second task refreshes the warning badge from DBManager every 3 seconds unless isHost is "2".
 * Local command records in DBManager younger than 20 seconds override the gateway-reported arming,
 * alarm and spray states, and taps open other screens gated by the isHost preference.
 */
package com.elvavik.icareall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.adapter.HomeDeviceAdapter;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.DeviceTypeList;
import com.elvavik.icareall.entity.GWStatus;
import com.elvavik.icareall.entity.SingleGwStatus;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.DeviceTypeRev;
import com.elvavik.icareall.rev.SingleGwstatusRev;
import com.elvavik.icareall.service.NumChangeListener;
import com.elvavik.icareall.utils.CmdDataTools;
import com.elvavik.icareall.utils.HumidityAnalyze;
import com.elvavik.icareall.utils.NetworkCheck;
import com.elvavik.icareall.utils.RemainTools;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.utils.StringTool;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.DrawCircle;
import com.elvavik.icareall.view.InputDialog;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.SettingsListener;
import com.elvavik.icareall.view.TitlebarSet;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click listener, as the HTTP listener set on ConnetionTools, and as a
 * NumChangeListener whose notifyNum recounts alarms per device type.
 */
public class HomesDetailActivity extends Activity implements View.OnClickListener, HttpResponseListener ,NumChangeListener{
	//主页的一些按钮
	private Button home_menber;
	private Button msg_search;
	private DrawCircle num_msg;
	private Button clearn_waring;
	private Button yaoyiyao;
	private Button more;
	private Button about;

	//主页状态条目
	private ImageView wifi;
	private ImageView gsm;
	private ImageView energy;
	private ImageView man;
	private ImageView power;
	private TextView cell;
	private ImageView mAlarm;
	private ImageView status;
	private ImageView spray;//喷淋小部件
	private TextView temp;
	private TextView humidity;

	/**gateway id**/
	public static String gwid;

	/**Device type list data**/
	private List<DeviceTypeList> dtl;
	/**
	 * dtl backs the adapter; response fills data on its own thread, and handler message 4 copies
	 * it into dtl so the displayed list changes on the main thread.
	 */
	private DeviceTypeList deviceTypeList;

	/** device list */
	private GridView devices;
	private HomeDeviceAdapter adapter;

	/**titlebar custom component**/
	private TitlebarSet titlebar;
	private LinearLayout fang_status;
	private LinearLayout recharge;


	/**device number,such as 015**/
	private String deviceno;

	/**device timer tasks**/
	private Timer timer;

	/**system name of gateway**/
	private String name;

	/**interface data**/
	private ConnetionTools con;
	/**
	 * Latest status from a successful gateway reply; it stays null until one arrives, which is why
	 * settings, about and some grid taps check it first.
	 */
	private SingleGwStatus sgs;
	private List<DeviceTypeList> data;
	
	private DBManager dbManager;

	/**
	 * Set by initStatus from DBManager and read again by the spray click, so the click uses the
	 * record from the latest status redraw.
	 */
	private GWStatus gwStatus_spray;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private LoadingDialog dialog;
	
	private String phoneMac;
	private String effective;
	private TextView effectiveday;

	private SendDataRunnable run;

	/**
	 * Ejector value from the latest gateway status; "1" shows the spray as open when no recent
	 * local spray record exists.
	 */
	private String spray_state;
	private ConfigData cd_spray;
	private ReceiveBroadCast rbc;

	/**period refresh data**/
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer thread; both calls only start requests, and their results come
			// back through response.
			requestGwStatus();
			initData(gwid);
		}
	};
	
	TimerTask task_num = new TimerTask() {
		@Override
		public void run() {
			// Posts message 0 instead of touching views, because Timer threads cannot update the
			// UI; handler does the badge refresh on the main thread.
			handler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Given to SendDataRunnable for the spray command; message codes 1, 2, 3, 4, 5 and 14 drive
	 * the loading dialog and the result toasts.
	 */
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://开始
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case 2://结束
				dialog.setCanceledOnTouchOutside(false);
				dialog.dismiss();
				break;		
			case 3://成功
				Toast.makeText(HomesDetailActivity.this, ""+getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			case 4://超时
				dialog.stopLoading();
				Toast.makeText(HomesDetailActivity.this, ""+getString(R.string.CheckPassWardActivity_password_timeouts),Toast.LENGTH_LONG).show();
				break;
			case 5://失败
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				Toast.makeText(HomesDetailActivity.this, ""+getString(R.string.ConfigActivity_Execute_failed),Toast.LENGTH_LONG).show();
				break;
			case 14://正在执行
				dialog.stopLoading();
				Toast.makeText(HomesDetailActivity.this, ""+getString(R.string.ConfigActivity_Execute_performing),Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Main-thread dispatcher for work started on Timer or response threads: 1 error toast, 2
	 * redraw status from sgs, 3 refresh the grid, 4 rebuild the grid from data, 5 old-gateway
	 * toast, 0 warning badge.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 报错信息
			case 1:
				dialog.stopLoading();
				RemainTools.showToast(HomesDetailActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT);
				break;
			// 网关详情信息
			case 2:
				initStatus(sgs);
				break;
			case 3:
				adapter.notifyDataSetChanged();
				break;
			case 4:
				// Clearing and refilling keeps the same list object the adapter holds; addLocal
				// inserts at index 9, which needs at least 9 items, as response checks before
				// sending 4, and the message 0 it sends afterwards calls notifyDataSetChanged.
				dtl.clear();
				dtl.addAll(data);
				addLocal();
				setNum();
				break;
			case 5:
				Toast.makeText(HomesDetailActivity.this,
						R.string.HomesDetailActivity_old_gw, Toast.LENGTH_LONG).show();
				break;
			case 0:
				// Badge from this gateway's warning count: 0 hides it, 100 or more shows dots,
				// otherwise the number, e.g. 7 warnings shows "7". It also stops the loading
				// dialog started in onCreate.
				if (dbManager.getWarnings(gwid).size() == 0) {
					num_msg.setVisibility(View.INVISIBLE);
				} else if (dbManager.getWarnings(gwid).size() >= 100) {
					num_msg.setVisibility(View.VISIBLE);
					num_msg.setNumber("···");
				} else {
					num_msg.setVisibility(View.VISIBLE);
					num_msg.setNumber(""+dbManager.getWarnings(gwid).size());
				}
				adapter.notifyDataSetChanged();
                dialog.stopLoading();
				break;
			default:
				break;
			}
		};
	};

	/** 请求网关状态 */
	private void requestGwStatus() {
		// Sends nothing when there's no network; otherwise sets this activity as listener again so
		// the reply returns here, where response parses it under requestType 7.
		if (new NetworkCheck(HomesDetailActivity.this)
				.checkNet(HomesDetailActivity.this)) {
			con.setListener(HomesDetailActivity.this);
			con.getSingleDeviceStatue(
					Zksmart.zksmart.getShareVlues("SID"), gwid);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart)getApplication()).addActivitys(this);
		setContentView(R.layout.activity_homes_detail);
		dialog=new LoadingDialog(HomesDetailActivity.this);
		// Stays visible until handler message 0 or 1 stops it.
		dialog.startLoading();
		// Extras are read only when a gwid is present; otherwise gwid keeps its static value, and
		// name and effective stay null.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString("gwid") != null) {
			gwid = getIntent().getExtras().getString("gwid");
			name = getIntent().getExtras().getString("name");
			effective=getIntent().getExtras().getString("effective");
		}
		CmdDataTools cdt = new CmdDataTools(HomesDetailActivity.this);
		phoneMac = cdt.getPhoneMac();
		Log.d("dbg", phoneMac);

		initView();
		// Lets other screens force a status request by broadcasting action "refresh"; onDestroy
		// unregisters it.
		rbc = new ReceiveBroadCast();
		IntentFilter ift = new IntentFilter();
		ift.addAction("refresh");
		registerReceiver(rbc, ift);
	}

	private void initView() {
		// Builds every view and listener before starting the timers at the end, because their
		// messages use the adapter, dialog and views created here.
		cd_spray=new ConfigData();
		cd_spray.setCmddata(new CmdData());
		cd_spray.getCmddata().setFuncationCode("010");
		con = ConnetionTools.instean(HomesDetailActivity.this);
		con.setListener(HomesDetailActivity.this);
		timer = new Timer();
		// The editor stores the tapped deviceno here, and notifyNum and setNum read the "gwid" key
		// from the same file.
		preferences=getSharedPreferences("GWid", MODE_PRIVATE);
		editor=preferences.edit();
		dbManager=new DBManager(HomesDetailActivity.this);
		devices = findViewById(R.id.homes_dev);
		devices.setVerticalScrollBarEnabled(false);
		dtl = new ArrayList<DeviceTypeList>();
		data=new ArrayList<DeviceTypeList>();
		adapter = new HomeDeviceAdapter(HomesDetailActivity.this, dtl);
		devices.setAdapter(adapter);
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final DeviceTypeList dtl = (DeviceTypeList) parent
						.getAdapter().getItem(position);
				deviceno = dtl.getDeviceno();
				// Each tap also refreshes the badge and the grid through message 0.
				handler.sendEmptyMessage(0);
				// Two mirrored branches follow PROJECT_URL matching one fixed address: there
				// device 080 opens the timed reminder screen and devices 03 or 06 need a known
				// hardware version; otherwise 038 opens that screen.
				if("http://203.0.113.10".equals(Zksmart.zksmart.getShareVlues("PROJECT_URL"))) {
					if (deviceno.equals("036")){//智能控制
						// With isHost "2" this device gives a permission toast and no navigation.
						if ("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
							RemainTools.showToast(HomesDetailActivity.this,
									getString(R.string.Permission_denied), Toast.LENGTH_SHORT);
							return;
						}
						//新设备做的处理
						if (getIsNew()==8) {
							editor.putString("deviceno", dtl.getDeviceno());
							editor.commit();
							Intent mIntent = new Intent(HomesDetailActivity.this,ControlActivity.class);
							startActivity(mIntent);
						}else{
							handler.sendEmptyMessage(5);
						}

					}else if (deviceno.equals("080")) {
						if ("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
							RemainTools.showToast(HomesDetailActivity.this,
									getString(R.string.Permission_denied), Toast.LENGTH_SHORT);
							return;
						}
						// getIsNew results 4 and 8 both open the reminder screen; 0 or other
						// digits show the old-gateway toast.
						if (getIsNew()==4||getIsNew()==8) {
							Intent mIntent = new Intent(HomesDetailActivity.this, TimedReminderActivity.class);
							startActivity(mIntent);
						}else{
							handler.sendEmptyMessage(5);
						}
					}else if(deviceno.equals("056")){//摄像头
						HomesDetailActivity.this.getSharedPreferences("Account", MODE_PRIVATE);
						if ("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
							RemainTools.showToast(HomesDetailActivity.this,
									getString(R.string.Permission_denied), Toast.LENGTH_SHORT);
							return;
						}
							Intent i = new Intent(HomesDetailActivity.this,
									com.zendevo.activity.MainActivity.class);
							Bundle b = new Bundle();
							b.putString("listflag", "gw");
							i.putExtras(b);
							startActivity(i);
					}else{
						Intent intent = new Intent(HomesDetailActivity.this,
								FamailyDoorActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", dtl.getDeviceno());
						bundle.putString("gwid", gwid);
						editor.putString("deviceno", dtl.getDeviceno());
						editor.commit();
						bundle.putString("deviceno", dtl.getDeviceno());
						bundle.putString("name", name);
						bundle.putInt("id", position);
						// The hardware version is passed as gwVersion; without it the tap only
						// shows a toast and nothing opens.
						if(deviceno.equals("03")||deviceno.equals("06")) {
							if(sgs!=null&&sgs.getHardware()!=null) {
								bundle.putString("gwVersion",sgs.getHardware());
							}else {
								RemainTools.showToast(HomesDetailActivity.this,
										getString(R.string.get_gateway_version_fail), Toast.LENGTH_SHORT);
								return;
							}
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}else{
					/**普通工程*/
					if (deviceno.equals("036")){//智能控制
						if ("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
							RemainTools.showToast(HomesDetailActivity.this,
									getString(R.string.Permission_denied), Toast.LENGTH_SHORT);
							return;
						}
						//新设备做的处理
						if (getIsNew()==8) {
							editor.putString("deviceno", dtl.getDeviceno());
							editor.commit();
							Intent mIntent = new Intent(HomesDetailActivity.this,ControlActivity.class);
							startActivity(mIntent);
						}else{
							handler.sendEmptyMessage(5);
						}

					}else if (deviceno.equals("038")) {
						if ("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
							RemainTools.showToast(HomesDetailActivity.this,
									getString(R.string.Permission_denied), Toast.LENGTH_SHORT);
							return;
						}
						if (getIsNew()==4||getIsNew()==8) {
							Intent mIntent = new Intent(HomesDetailActivity.this, TimedReminderActivity.class);
							startActivity(mIntent);
						}else{
							handler.sendEmptyMessage(5);
						}
					}else if(deviceno.equals("056")){//摄像头
						HomesDetailActivity.this.getSharedPreferences("Account", MODE_PRIVATE);
						if ("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
							RemainTools.showToast(HomesDetailActivity.this,
									getString(R.string.Permission_denied), Toast.LENGTH_SHORT);
							return;
						}
							Intent i = new Intent(HomesDetailActivity.this,
									com.zendevo.activity.MainActivity.class);
							Bundle b = new Bundle();
							b.putString("listflag", "gw");
							i.putExtras(b);
							startActivity(i);
					}else{
						Intent intent = new Intent(HomesDetailActivity.this,
								FamailyDoorActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", dtl.getDeviceno());
						bundle.putString("gwid", gwid);
						editor.putString("deviceno", dtl.getDeviceno());
						editor.commit();
						bundle.putString("deviceno", dtl.getDeviceno());
						bundle.putString("name", name);
						bundle.putInt("id", position);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
		titlebar = findViewById(R.id.home_device_title);
		// name may be null when the intent had no name extra.
		titlebar.setTitle(name);
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		titlebar.setSettingsListener(new SettingsListener() {

			@Override
			public void settings() {
				//在升级成功前版本为空 不进入配置界面
				if (sgs!=null&&sgs.getHardware()!=null) {
					StringTool.insteans().goToSettingsByGwVersion(HomesDetailActivity.this, sgs.getHardware());
				}else {
					RemainTools.showToast(HomesDetailActivity.this, getString(R.string.get_gateway_version_fail), Toast.LENGTH_SHORT);
					return;
				}
			}
		});

		fang_status = findViewById(R.id.status);
		recharge = findViewById(R.id.recharge);
		spray=findViewById(R.id.spray_btn);

		fang_status.setOnClickListener(this);
		recharge.setOnClickListener(this);
		spray.setOnClickListener(this);

		home_menber = findViewById(R.id.home_menber);
		msg_search = findViewById(R.id.msg_search);
		num_msg = findViewById(R.id.num_msg);
		clearn_waring = findViewById(R.id.clearn_waring);
		yaoyiyao = findViewById(R.id.yaoyiyao);
		more = findViewById(R.id.more);
		more.setVisibility(View.GONE);
		about = findViewById(R.id.about);
		
		home_menber.setOnClickListener(this);
		msg_search.setOnClickListener(this);
		clearn_waring.setOnClickListener(this);
		yaoyiyao.setOnClickListener(this);
		about.setOnClickListener(this);

		wifi = findViewById(R.id.status_wifi);
		mAlarm = findViewById(R.id.alarm_img);
		gsm = findViewById(R.id.status_gsm);
		energy = findViewById(R.id.status_energy);
		man = findViewById(R.id.ishaveman);
		power = findViewById(R.id.power);
		cell = findViewById(R.id.status_cell);
		temp = findViewById(R.id.status_temp);
		humidity = findViewById(R.id.humidity);

		status = findViewById(R.id.status_img);
		effectiveday=findViewById(R.id.effectiveday);
		// task fires now and every 10000 ms; each TimerTask can be scheduled only once, so
		// initView must run once per instance.
		timer.schedule(task, Calendar.getInstance().getTime(), 10000);
		if(!"2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
			// task_num fires every 3 s, except when isHost is "2", where the badge updates only
			// when other code sends message 0.
			timer.schedule(task_num, Calendar.getInstance().getTime(), 3*1000);
		}
	}

	/**
	 * Called only from handler message 2 once response has stored sgs; a code matching no branch
	 * leaves that icon unchanged.
	 */
	private void initStatus(SingleGwStatus sgs) {
		String wifiSignal = sgs.getWifi();
		int powerLevel = 0;

		// Local command records are keyed by gwid, "alarm"+gwid and "spray"+gwid.
		GWStatus gwSt = dbManager.getGWStatus(gwid);//布放撤防
		GWStatus gwSt_alarm=dbManager.getGWStatus("alarm"+gwid);//警灯
		gwStatus_spray= dbManager.getGWStatus("spray"+gwid);

		if("1".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
			spray.setVisibility(View.VISIBLE);
			// A spray record at most 20 seconds old wins over the gateway's ejector value; e.g. a
			// "spray_open" record 15 s old shows open even if ejector is "0".
			if (gwStatus_spray.getTime()!=null&&gettime(gwStatus_spray.getTime()) <= 20) {
				if (gwStatus_spray.getStatus().equals("spray_open")) {
					spray.setImageResource(R.drawable.img_spray_open);
				} else if (gwStatus_spray
						.getStatus().equals("spray_close")) {
					spray.setImageResource(R.drawable.img_spray_close);
				}
			} else {
				if("1".equals(spray_state)){
					spray.setImageResource(R.drawable.img_spray_open);
				}else{
					spray.setImageResource(R.drawable.img_spray_close);
				}
			}
		}else {
			spray.setVisibility(View.INVISIBLE);
		}

		//wifi
		if ("0".equals(wifiSignal)) {
			wifi.setImageResource(R.drawable.wifi0);
		} else if ("1".equals(wifiSignal)) {
			wifi.setImageResource(R.drawable.wifi_1);
		} else if ("2".equals(wifiSignal)) {
			wifi.setImageResource(R.drawable.wifi_2);
		} else if ("3".equals(wifiSignal)) {
			wifi.setImageResource(R.drawable.wifi_3);
		} else if ("4".equals(wifiSignal)) {
			wifi.setImageResource(R.drawable.wifi4);
		} else if ("100".equals(wifiSignal)) {
			wifi.setImageResource(R.drawable.lan);
		}

		//GSM信号
		String gsmSignal = sgs.getGSM();
		// Maps codes 0 to 5 to the matching GSM drawable.
		if ("0".equals(gsmSignal)) {
			gsm.setImageResource(R.drawable.gsm_0);
		} else if ("1".equals(gsmSignal)) {
			gsm.setImageResource(R.drawable.gsm_1);
		} else if ("2".equals(gsmSignal)) {
			gsm.setImageResource(R.drawable.gsm_2);
		} else if ("3".equals(gsmSignal)) {
			gsm.setImageResource(R.drawable.gsm_3);
		} else if ("4".equals(gsmSignal)) {
			gsm.setImageResource(R.drawable.gsm_4);
		} else if ("5".equals(gsmSignal)) {
			gsm.setImageResource(R.drawable.gsm_5);
		}

		//外接电源
		String power_input = sgs.getSource();
		if ("0".equals(power_input)) {
			energy.setImageResource(R.drawable.energy_close);
		} else if ("1".equals(power_input)) {
			energy.setImageResource(R.drawable.energy);
		}

		//电池电量
		cell.setVisibility(View.GONE);
		if(sgs.getPower()!=null){
			// A non-numeric power value leaves powerLevel at 0, which shows the empty cell. Values
			// below 0 or above 100 match no branch and keep the previous image.
			try {
				powerLevel = Integer.valueOf(sgs.getPower());
			} catch (Exception e) {
			}
		}
		// Buckets of 25: e.g. "60" gives 50 <= 60 < 75 and shows cell_3; exactly 100 shows the
		// full cell.
		if (powerLevel == 0) {
			power.setImageResource(R.drawable.cell_close);
		} else if (powerLevel > 0 && powerLevel < 25) {
			power.setImageResource(R.drawable.cell_1);
		} else if (powerLevel < 50 && powerLevel >= 25) {
			power.setImageResource(R.drawable.cell_2);
		} else if (powerLevel < 75 && powerLevel >= 50) {
			power.setImageResource(R.drawable.cell_3);
		} else if (powerLevel <= 100 && powerLevel >= 75) {
			power.setImageResource(R.drawable.cell);
		}

		//温度显示
		if(sgs.getTemp()!=null&&!sgs.getTemp().equals("254.0°")&&!sgs.getTemp().equals("°")){
			temp.setText(sgs.getTemp()+"C");
		}else{
			temp.setText("");
		}

		//湿度显示
		if(sgs.getHumidity()!=null&&!sgs.getHumidity().equals("254.0")){
			humidity.setText(new HumidityAnalyze(HomesDetailActivity.this).getHumidity(sgs.getHumidity()));
		}else{
			humidity.setText("");
		}

		// A local arming record younger than 20 seconds wins; otherwise distributedstate 0, 1 or 2
		// picks the icon.
		if(gwSt.getTime()!=null&&gettime(gwSt.getTime())<=20){
			if (gwSt.getStatus().equals("open")) {
				status.setImageResource(R.drawable.afs_a);
			} else if (gwSt.getStatus().equals("close")) {
				status.setImageResource(R.drawable.afs);
			}else if(gwSt.getStatus().equals("open_athome")){
				status.setImageResource(R.drawable.afs_b);
			}
		}else if("0".equals(sgs.getDistributedstate())){
			status.setImageResource(R.drawable.afs);
			man.setImageResource(R.drawable.user_set);
		}else if("1".equals(sgs.getDistributedstate())){
			status.setImageResource(R.drawable.afs_a);
		}else if("2".equals(sgs.getDistributedstate())){
			status.setImageResource(R.drawable.afs_b);
			man.setImageResource(R.drawable.user_set);
		}

		//人图标
		if("1".equals(sgs.getIshaveman())){
			man.setImageResource(R.drawable.user_org);
		}else if("0".equals(sgs.getIshaveman())){
			man.setImageResource(R.drawable.user_set);
		}

		//警灯
		if(gwSt_alarm.getTime()!=null&&gettime(gwSt_alarm.getTime())<=20){
			if (gwSt_alarm.getStatus().equals("alarm_open")) {
				mAlarm.setImageResource(R.drawable.waring_red);
			} else if (gwSt_alarm.getStatus().equals("alarm_close")) {
				mAlarm.setImageResource(R.drawable.waring_yel);
			}
		}else if("1".equals(sgs.getSignalsound())){
			mAlarm.setImageResource(R.drawable.waring_red);
		}else if("0".equals(sgs.getSignalsound())){
			mAlarm.setImageResource(R.drawable.waring_yel);
		}


		// Without an effective extra the label shows the permanent-validity text.
		if(effective!=null){
			effectiveday.setText(effective);
		}else{
			effectiveday.setText(getString(R.string.HomesDetailActivity_permanent));
		}

	}

	/**
	 * 功能：判断是否是新的
	 *  @return 0 旧的/
	 **/
	private int getIsNew() {

        // Reads only a 20-character hardware string: char 13 is the returned digit, chars 14-15
        // form Month and 16-17 form year. Month above 16, or Month 16 with year 11 or more,
        // returns the digit; e.g. chars 13-17 "81711" give 8, "81610" gives 0.
        if (sgs!=null&&sgs.getHardware()!=null&&sgs.getHardware().length() == 20) {
            char [] everyChar=(sgs.getHardware().toCharArray());
            int Month = Integer.valueOf(String.valueOf(everyChar[14])+String.valueOf(everyChar[15]));
            int year = Integer.valueOf(String.valueOf(everyChar[16])+String.valueOf(everyChar[17]));
            int version=Integer.valueOf(String.valueOf(everyChar[13]));//判断是否为新/旧的
            //版本日期在16.11及以后时返回版本号
            if(Month>16){
                return version;
            }else if(Month==16){//同年,16.11前为旧
                if(year>= 11){
                    return version;
                }else{
                    return 0;
                }
            }
        }
        return 0;
    }


	/**
	 * 功能：报警时间防止误报
	 * 
	 * @param time
	 *            报警时间
	 * @return 距现在的秒数
	 * */
	private long gettime(String time) {
		// Now is formatted and parsed with the same pattern, so both sides have second precision.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = format.format(new Date());
		long diff = 0;
		try {
			Date d1 = format.parse(now);
			Date d2 = format.parse(time);
			// Seconds since time, e.g. 10:00:00 to 10:00:15 gives 15; a future time gives a
			// negative value and a parse failure leaves 0, and callers treat both as within 20
			// seconds.
			diff = (d1.getTime() - d2.getTime()) / 1000;
		} catch (ParseException e) {

			e.printStackTrace();
		}
		return diff;

	}

	private void initData(String gwid) {
		// The reply is parsed in response under requestType 6.
		con.listDeviceType(Zksmart.zksmart.getShareVlues("SID"), gwid);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.homes_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索报警
		case R.id.msg_search:
			if("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
				RemainTools.showToast(HomesDetailActivity.this,
						getString(R.string.Permission_denied), Toast.LENGTH_SHORT);
				return;
			}
			// Opening the record screen first clears the warning_list table and this gateway's
			// warnings and zeroes each type's count, so the badge and grid redraw at zero through
			// message 0.
			num_msg.setVisibility(View.INVISIBLE);
			num_msg.setNumber("0");
			dbManager.clearTable("warning_list");
			dbManager.deleteWaring(gwid);
			for (DeviceTypeList data : dtl) {
				data.setDevicealarmnum("0");
			}
			handler.sendEmptyMessage(0);
			Intent intent = new Intent(HomesDetailActivity.this,
					WaringRecordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("gwid", gwid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// 布放撤防
		case R.id.status:
			// Tapping the arming status closes this screen.
			finish();
			break;
		
		case R.id.spray_btn://开关喷淋
			// Uses the same 20-second rule as initStatus to decide the shown state: open asks for
			// a user number and sends cd_spray through SendDataRunnable to mhandler, closed only
			// shows an info dialog.
			if (gwStatus_spray.getTime()!=null&&gettime(gwStatus_spray.getTime()) <= 20) {
				if (gwStatus_spray.getStatus().equals("spray_open")) {
					// 输入用户号
					InputDialog inputDialog=new InputDialog(HomesDetailActivity.this);
					run = new SendDataRunnable(HomesDetailActivity.this,mhandler,dialog);
					inputDialog.init(cd_spray,run);
					inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
					inputDialog.setHint(getString(R.string.HomesDetailActivity_user_number));
					inputDialog.open();
				} else if (gwStatus_spray
						.getStatus().equals("spray_close")) {
					new MaterialDialog.Builder(this)
					.content(R.string.HomesDetailActivity_spray)
					.positiveText(R.string.HomesDetailActivity_ok)
					.show();
				}
			} else {
				if("1".equals(spray_state)){
					// 输入用户号
					InputDialog inputDialog=new InputDialog(HomesDetailActivity.this);
					run = new SendDataRunnable(HomesDetailActivity.this,mhandler,dialog);
					inputDialog.init(cd_spray,run);
					inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
					inputDialog.setHint(getString(R.string.HomesDetailActivity_user_number));
					inputDialog.open();
				}else{
					new MaterialDialog.Builder(this)
					.content(R.string.HomesDetailActivity_spray)
					.positiveText(R.string.HomesDetailActivity_ok)
					.show();
				}
			}
			break;

		// 一键报警
		case R.id.yaoyiyao:
			intent = new Intent(HomesDetailActivity.this, SosActivity.class);
			intent.putExtra("gwid", gwid);
			startActivity(intent);
			break;

		
			//网关详情
		case R.id.about:
			// Without a gateway status there is no hardware version to show.
			if (sgs == null) {
				RemainTools.showToast(HomesDetailActivity.this, getString(R.string.get_gateway_version_fail), Toast.LENGTH_SHORT);
				break;
			}
			intent = new Intent(HomesDetailActivity.this, AboutGwActivity.class);
			intent.putExtra("hardware", sgs.getHardware());
			startActivity(intent);
			break;
			//清除警情
		case R.id.clearn_waring:
			new MaterialDialog.Builder(this)
			.content(R.string.HomesDetailActivity_clear_alarm)
			.positiveText(R.string.HomesDetailActivity_ok)
			.negativeText(R.string.HomesDetailActivity_cancel)
			.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog,
						@NonNull DialogAction which) {
					// Runs only after the user confirms; clears this gateway's warnings and zeroes
					// the counts before redrawing.
					dbManager.deleteWaring(gwid);
					for (DeviceTypeList data : dtl) {
						data.setDevicealarmnum("0");
					}
					handler.sendEmptyMessage(0);
					Toast.makeText(HomesDetailActivity.this,getString(R.string.HomesDetailActivity_clear_success),Toast.LENGTH_SHORT).show();
				}
			})
			.show();
			break;
			//成员
		case R.id.home_menber:
			// With isHost "2" the member screen is not opened.
			if("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
				RemainTools.showToast(HomesDetailActivity.this,
						getString(R.string.Permission_denied), Toast.LENGTH_SHORT);
				return;
			}
			intent = new Intent(HomesDetailActivity.this,FamailyMemberActivity.class);
			bundle = new Bundle();
			bundle.putString("gwid", gwid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void response(int action, String response, int requestType) {
		// Any non-200 action only sends message 0, which stops loading and redraws the badge.
		if (action == 200) {
			//设备类型列表
			if (requestType == 6) {
				
				Gson gson = new Gson();
				Type type = new TypeToken<DeviceTypeRev>() {
				}.getType();
				DeviceTypeRev dtr = gson.fromJson(response, type);
				// Each returned type gets a local name and icon, is saved with insertDeviceType
				// and added to data; the grid is rebuilt only when at least 9 types came back,
				// e.g. 8 leaves the old grid shown.
				if(dtr.getResult()==1) {
					if (dtr.getData() != null) {
						data.clear();
						for (DeviceTypeList item : dtr.getData()) {
							item.setDeviceName(getTypeName(item.getDeviceno()));
							item.setImgid(getTypeSouce(item.getDeviceno()));
							dbManager.insertDeviceType(item);
							data.add(item);
						}
						if (data.size() >= 9) {
							handler.sendEmptyMessage(4);
						}
						handler.sendEmptyMessage(0);

					}
				}else {
					//错误提示
					Message msg = Message.obtain();
					// The error text travels in msg.obj so message 1 can toast it on the main
					// thread.
					msg.what = 1;
					msg.obj = dtr.getError();
					handler.sendMessage(msg);
					handler.sendEmptyMessage(0);
				}

			}
			//网关详情
			if (requestType == 7) {
				// A parse failure is caught here, so no message is sent for that reply.
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<SingleGwstatusRev>() {
					}.getType();
					SingleGwstatusRev sgsrev = gson.fromJson(response, type);
					if (sgsrev.getResult() == 1) {
						sgs = sgsrev.getData();

						// Stored before message 2 is posted so initStatus sees the new ejector
						// value.
						spray_state = sgs.getEjector();

						handler.sendEmptyMessage(2);
					} else {
						// 错误提示
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = sgsrev.getError();
						handler.sendMessage(msg);
						// Counts are recomputed on this thread, and the message 0 sent next
						// redraws the grid.
						setNum();
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	// 类型对应图标
	public int getTypeSouce(String type) {
		// Two code tables keyed on PROJECT_URL: only the fixed-address one knows 080, the other
		// adds 038, 014 and 036; unknown codes fall back to the sos drawable.
		if("http://203.0.113.10".equals(Zksmart.zksmart.getShareVlues("PROJECT_URL"))) {
			if ("015".equals(type)) {// 紧急报警
				return R.drawable.sos;
			} else if ("06".equals(type)) {// 烟感
				return R.drawable.fire;
			} else if ("018".equals(type)) {// 医疗求助
				return R.drawable.medical;
			} else if ("019".equals(type)) {// 水浸
				return R.drawable.flood;
			} else if ("05".equals(type)) {// 门磁
				return R.drawable.window;
			} else if ("09".equals(type)) {// 人运动检测器
				return R.drawable.man;
			} else if ("03".equals(type)) {// 气感
				return R.drawable.gas;
			} else if ("0D".equals(type)) {// 更多
				return R.drawable.more;
			} else if ("080".equals(type)) {
				return R.drawable.time;
			}
		}else {
			if ("015".equals(type)) {// 紧急报警
				return R.drawable.sos;
			} else if ("06".equals(type)) {// 烟感
				return R.drawable.fire;
			} else if ("018".equals(type)) {// 医疗求助
				return R.drawable.medical;
			} else if ("019".equals(type)) {// 水浸
				return R.drawable.flood;
			} else if ("05".equals(type)) {// 门磁
				return R.drawable.window;
			} else if ("09".equals(type)) {// 人运动检测器
				return R.drawable.man;
			} else if ("03".equals(type)) {// 气感
				return R.drawable.gas;
			} else if ("0D".equals(type)) {// 更多
				return R.drawable.more;
			} else if ("038".equals(type)) {
				return R.drawable.time;
			} else if ("014".equals(type)) {//主机遥控
				return R.drawable.remote;
			} else if ("036".equals(type)) {//智能控制
				return R.drawable.control;
			}
		}
		return R.drawable.sos;
	}

	// 类型对应名称
	public String getTypeName(String type) {
		// Same two tables as getTypeSouce, but an unknown code returns null.
		if("http://203.0.113.10".equals(Zksmart.zksmart.getShareVlues("PROJECT_URL"))) {if ("015".equals(type)) {// 紧急报警
			return getString(R.string.HomesDetailActivity_emergency_alarm);
		} else if ("09".equals(type)) {// 人运动检测器
			return getString(R.string.HomesDetailActivity_body_move);
		} else if ("06".equals(type)) {// 烟感
			return getString(R.string.HomesDetailActivity_smoke);
		} else if ("018".equals(type)) {// 医疗求助
			return getString(R.string.HomesDetailActivity_medical_for_help);
		} else if ("019".equals(type)) {// 水浸
			return getString(R.string.HomesDetailActivity_flood);
		} else if ("05".equals(type)) {// 门磁
			return getString(R.string.HomesDetailActivity_door_window);
		} else if ("03".equals(type)) {// 气感
			return getString(R.string.HomesDetailActivity_gas);
		} else if ("080".equals(type)) {
			return getString(R.string.TimedReminderActivity_title);
		} else if ("0D".equals(type)) {// 更多
			return getString(R.string.HomesDetailActivity_more_detector);
		}
		}else {
			if ("015".equals(type)) {// 紧急报警
				return getString(R.string.HomesDetailActivity_emergency_alarm);
			} else if ("09".equals(type)) {// 人运动检测器
				return getString(R.string.HomesDetailActivity_body_move);
			} else if ("06".equals(type)) {// 烟感
				return getString(R.string.HomesDetailActivity_smoke);
			} else if ("018".equals(type)) {// 医疗求助
				return getString(R.string.HomesDetailActivity_medical_for_help);
			} else if ("019".equals(type)) {// 水浸
				return getString(R.string.HomesDetailActivity_flood);
			} else if ("05".equals(type)) {// 门磁
				return getString(R.string.HomesDetailActivity_door_window);
			} else if ("03".equals(type)) {// 气感
				return getString(R.string.HomesDetailActivity_gas);
			} else if ("038".equals(type)) {
				return getString(R.string.TimedReminderActivity_title);
			} else if ("0D".equals(type)) {// 更多
				return getString(R.string.HomesDetailActivity_more_detector);
			} else if ("014".equals(type)) {
				return getString(R.string.Configuras_host_remote);
			} else if ("036".equals(type)) {
				return getString(R.string.HomesDetailActivity_intelligent_control);
			}
		}
		return null;

	}

	/** 加入摄像头等本地条目 */
	private void addLocal() {
		// The camera entry goes in at index 9, so dtl must hold at least 9 items; with the fixed
		// address, inserting 014 at 6 shifts the camera to 10 and 036 is appended, e.g. 9 items
		// become 12.
		DeviceTypeList item = new DeviceTypeList();
			item.setDeviceName(getString(R.string.HomesDetailActivity_camera));
			item.setImgid(R.drawable.carmen);
			item.setDeviceno("056");
			dtl.add(9, item);

		if("http://203.0.113.10".equals(Zksmart.zksmart.getShareVlues("PROJECT_URL"))) {
			item = new DeviceTypeList();
			item.setDeviceName(getString(R.string.Configuras_host_remote));
			item.setImgid(R.drawable.remote);
			item.setDeviceno("014");
			dtl.add(6, item);
			item = new DeviceTypeList();
			item.setDeviceName(getString(R.string.HomesDetailActivity_intelligent_control));
			item.setImgid(R.drawable.control);
			item.setDeviceno("036");
			dtl.add(item);
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Counts are redone before the screen shows, and a status request is sent at once instead
		// of waiting for the next timer run.
		notifyNum();
		super.onResume();
		requestGwStatus();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		// Recounts alarms before the activity restarts.
		notifyNum();
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		// Cancelling both tasks and their timer stops the periodic requests and badge updates
		// after the activity is gone.
		task.cancel();
		task_num.cancel();
		timer.cancel();
		unregisterReceiver(rbc);
		super.onDestroy();
	}

	/** 接收刷新信息 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an extra "refresh" set to true triggers a request; a missing extra defaults to
			// false.
			boolean refresh = intent.getBooleanExtra("refresh", false);
			if (refresh) {
				requestGwStatus();
			}
		}
	}

	@Override
	public void notifyNum() {
		String[] whereArgs = new String[2];
		// Uses the gwid stored in the GWid preferences, not the gwid field, together with each
		// type's deviceno as the query arguments.
		whereArgs[0] = preferences.getString("gwid", "0");
		for (int i = 0; i < adapter.getDtl().size(); i++) {
			whereArgs[1] = adapter.getDtl().get(i).getDeviceno();
			adapter.getDtl().get(i)
			.setDevicealarmnum(
					""
							+ dbManager
							.getWarningsByArgs(whereArgs)
							.size());
		}
		// Message 3 redraws the grid with the new counts on the main thread.
		handler.sendEmptyMessage(3);
	}

	/** 按设备类型统计报警数 */
	private void setNum() throws NullPointerException{
		// Same count as notifyNum but on dtl and without redrawing; callers rely on a following
		// message 0 to refresh the grid.
		String[] whereArgs = new String[2];
		whereArgs[0] = preferences.getString("gwid", "0");
		for (int i = 0; i < dtl.size(); i++) {
			whereArgs[1] = dtl.get(i).getDeviceno();
			dtl.get(i)
			.setDevicealarmnum(
					""
							+ dbManager
							.getWarningsByArgs(whereArgs)
							.size());
		}
	}
}
