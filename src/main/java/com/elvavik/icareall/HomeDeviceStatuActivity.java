/*
 * Shows the live status of one gateway (arm state, siren, spray, Wi-Fi and GSM signal, mains
 * power, battery, temperature, humidity, occupancy) and sends arm, disarm, at-home, siren and
 * spray commands to it. A timer fetches the gateway status from the server every 10 seconds
 * through ConnetionTools, and response() parses the reply and posts message 10 so initStatus()
 * repaints the views on the handler's thread. Each confirmed command is written to DBManager with
 * a timestamp, and for 20 seconds that local record overrides the server's report of the same
 * state. A second timer task refreshes the unread-warning badge every 3 seconds, and btnid carries
 * the pressed button from onClick() to the success branch of the handler.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.GWStatus;
import com.elvavik.icareall.entity.SingleGwStatus;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.SingleGwstatusRev;
import com.elvavik.icareall.utils.HumidityAnalyze;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives button clicks directly and HTTP results through HttpResponseListener; the gateway id
 * comes only from the launching intent.
 */
public class HomeDeviceStatuActivity extends Activity implements
        View.OnClickListener,HttpResponseListener {
    /**
     * Status icons that initStatus() repaints on each refresh and the handler updates after a
     * confirmed command.
     */
    private ImageView status,mAlarm,wifi,gsm,energy,power,man,spray;
    private TextView cell,temp,effectiveday,tv_siren,humidity;
    private SingleGwStatus sgs;
    private TitlebarSet titlebar;
    private String name;
    private String effective;
    private String num;
    private Button open,close,open_athome,msg_search,alarm,more,camera;
    private LoadingDialog dialog,cmd_dialog;
    private LinearLayout recharge;
    private Timer timer;
	/**
	 * Command payloads built once in initView() with fixed function codes: configData for arm
	 * state, configData_alarm for the siren and cd_spray for the spray; their data field is
	 * rewritten before each send.
	 */
	private ConfigData configData,configData_alarm,cd_spray;
    private DrawCircle num_msg;
    private Button clearn_waring,home_menber,yaoyiyao;
    private String gwid;
    private DBManager dbManager;
	RotateAnimation animation;
	private LinearLayout fang_status;
	private InputDialog d;
	/**
	 * Spray flag from the last server status; "1" is shown as open when no recent local record
	 * exists.
	 */
	private String spray_state;
	/**
	 * Locally saved spray and siren records, reloaded on every initStatus() call and read again by
	 * the spray click handler.
	 */
	private GWStatus gwStatus_spray,gwStatus_alarm;
	private Runnable runnable;
    /**
     * 最后按下的按钮 0 撤防 1 布防 2已到家 3开 4 关
     */
    public int btnid=10;
    public boolean tag=true;

	private  SendDataRunnable run;
	private static final String activity = "com.mm.android.yys.splash.SplashActivity";
	private static final String packagename= "com.mm.android.jsgd";
    /**
     * The extras are read before initView() so the title bar can show the gateway name.
     * initStatus() runs only after initView(), because it needs dbManager, the views and
     * configData_alarm, which initView() creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart)getApplication()).addActivitys(this);
        setContentView(R.layout.activity_home_device_statu);
        // Without extras, sgs and gwid stay null; the screen then waits for the first server reply
        // before drawing any status.
        if(getIntent()!=null&&getIntent().getExtras()!=null){
        	sgs = (SingleGwStatus) getIntent().getSerializableExtra("status");
        	name=getIntent().getExtras().getString("name");
        	effective=getIntent().getExtras().getString("effective");
        	gwid=getIntent().getExtras().getString("gwid");
        }
        initView();
        if(sgs!=null)
        	initStatus(sgs);
    }
	/**
	 * Repaints every indicator from a server status. For arm state, siren and spray, a local
	 * record younger than 20 seconds wins over the server value. For example, a record "open"
	 * saved at 12:00:00 and read at 12:00:15 is 15 seconds old, so afs_a is shown even if the
	 * server still reports "0". Values that match no branch leave the icon as it was.
	 */
	private void initStatus(SingleGwStatus sgs) {
		spray_state=sgs.getEjector();
		GWStatus gwStatus=dbManager.getGWStatus(gwid);
		gwStatus_spray=dbManager.getGWStatus("spray"+gwid);
		gwStatus_alarm=dbManager.getGWStatus("alarm"+gwid);


		// Only an isHost value of "1" shows the spray control; any other value hides it but keeps
		// its place in the layout.
		if("1".equals(Zksmart.zksmart.getShareVlues("isHost"))){
			spray.setVisibility(View.VISIBLE);
			// The time check runs first, so a stale or missing record falls back to the server's
			// ejector flag.
			if(gwStatus_spray!=null&&gwStatus_spray.getTime()!=null&&(gettime(gwStatus_spray.getTime())<=20)){
				if(gwStatus_spray.getStatus().equals("spray_open")){
					spray.setImageResource(R.drawable.img_spray_open);
				}else if(gwStatus_spray.getStatus().equals("spray_close")){
					spray.setImageResource(R.drawable.img_spray_close);
				}
			}else {
				if("1".equals(spray_state)){
					spray.setImageResource(R.drawable.img_spray_open);
				}else {
					spray.setImageResource(R.drawable.img_spray_close);
				}
			}
		}else {
			spray.setVisibility(View.INVISIBLE);
		}
        //判断网关与服务器连接状态
		String wifinum=sgs.getWifi();
		if("0".equals(wifinum)){
			wifi.setImageResource(R.drawable.wifi0);
		}else if("1".equals(wifinum))
			wifi.setImageResource(R.drawable.wifi_1);
		else if("2".equals(wifinum))
			wifi.setImageResource(R.drawable.wifi_2);
		else if("3".equals(wifinum))
			wifi.setImageResource(R.drawable.wifi_3);
		else if("4".equals(wifinum))
			wifi.setImageResource(R.drawable.wifi4);
		else if("100".equals(wifinum)){
			wifi.setImageResource(R.drawable.lan);
		}

		String gsmnum=sgs.getGSM();
		if("0".equals(gsmnum)){
			gsm.setImageResource(R.drawable.gsm_0);
		}else if("1".equals(gsmnum))
			gsm.setImageResource(R.drawable.gsm_1);
		else if("2".equals(gsmnum))
			gsm.setImageResource(R.drawable.gsm_2);
		else if("3".equals(gsmnum))
			gsm.setImageResource(R.drawable.gsm_3);
		else if("4".equals(gsmnum))
			gsm.setImageResource(R.drawable.gsm_4);
		else if("5".equals(gsmnum))
			gsm.setImageResource(R.drawable.gsm_5);


		//判断网关电源

		String energy_num=sgs.getSource();
		if("0".equals(energy_num)){
			energy.setImageResource(R.drawable.energy_close);
		}else if("1".equals(energy_num))
			energy.setImageResource(R.drawable.energy);

		// A missing or non-numeric power value falls back to 0 and shows the empty battery icon.
		int power_num=0;
		cell.setVisibility(View.GONE);
		try {
			power_num = Integer.valueOf(sgs.getPower());
		}catch (Exception e){
			e.printStackTrace();
		}
		// Ranges are 1-24, 25-49, 50-74 and 75-100; "37" shows cell_2. Negative values or values
		// above 100 change nothing.
		if(power_num==0)
			power.setImageResource(R.drawable.cell_close);
		else if((power_num>0)&&(power_num<25))
			power.setImageResource(R.drawable.cell_1);
		else if((power_num<50)&&(power_num>=25))
			power.setImageResource(R.drawable.cell_2);
		else if((power_num<75)&&(power_num>=50))
			power.setImageResource(R.drawable.cell_3);
		else if((power_num<=100)&&(power_num>=75))
			power.setImageResource(R.drawable.cell);


		// The exact strings "254.0°" and "°" blank the temperature field, as does null; anything
		// else is shown with "C" appended.
		if((sgs.getTemp()!=null)&&(!sgs.getTemp().equals("254.0°"))&&(!sgs.getTemp().equals("°")))
			temp.setText(sgs.getTemp()+"C");
		else
		 	temp.setText("");
		if((sgs.getHumidity()!=null)&&(!sgs.getHumidity().equals("254.0")))
			humidity.setText(new HumidityAnalyze(this).getHumidity(sgs.getHumidity()));
		else
			humidity.setText("");


		// The arm-state record is keyed by the bare gwid; server states map 0 to afs, 1 to afs_a
		// and 2 to afs_b.
		if(gwStatus!=null&&gwStatus.getTime()!=null&&(gettime(gwStatus.getTime())<=20)){
			if(gwStatus.getStatus().equals("open")){
				status.setImageResource(R.drawable.afs_a);
			}else if(gwStatus.getStatus().equals("close")){
				status.setImageResource(R.drawable.afs);
			}else if(gwStatus.getStatus().equals("open_athome")){
				status.setImageResource(R.drawable.afs_b);
			}
		}else{
			if("0".equals(sgs.getDistributedstate())){
				status.setImageResource(R.drawable.afs);
			}else if("1".equals(sgs.getDistributedstate())){
				status.setImageResource(R.drawable.afs_a);
			}else if("2".equals(sgs.getDistributedstate())){
				status.setImageResource(R.drawable.afs_b);
			}
		}

		//判断此处有无人
		if("1".equals(sgs.getIshaveman())){
			man.setImageResource(R.drawable.user_org);
		}else if("0".equals(sgs.getIshaveman())){
			man.setImageResource(R.drawable.user_set);
		}
		// Besides the icons, this keeps configData_alarm's data equal to the displayed siren
		// state, so the next siren click sends the opposite value.
		if(gwStatus_alarm!=null&&gwStatus_alarm.getTime()!=null&&(gettime(gwStatus_alarm.getTime())<=20)){
			if(gwStatus_alarm.getStatus().equals("alarm_open")){
				alarm.setBackgroundResource(R.drawable.alarm_open);
				tv_siren.setText(R.string.home_device_statu_tv_stop_siren);
				mAlarm.setImageResource(R.drawable.waring_red);
				configData_alarm.getCmddata().setData("1");
			}else if(gwStatus_alarm.getStatus().equals("alarm_close")){
				alarm.setBackgroundResource(R.drawable.alarm_close);
				tv_siren.setText(R.string.home_device_statu_tv_start_siren);
				mAlarm.setImageResource(R.drawable.waring_yel);
				configData_alarm.getCmddata().setData("0");
			}
		}else {
			//设置蜂鸣器状态
			if (("1".equals(sgs.getSignalsound()))) {
				alarm.setBackgroundResource(R.drawable.alarm_open);
				tv_siren.setText(R.string.home_device_statu_tv_stop_siren);
				mAlarm.setImageResource(R.drawable.waring_red);
				configData_alarm.getCmddata().setData("1");
			} else if( ("0".equals(sgs.getSignalsound()))) {
				alarm.setBackgroundResource(R.drawable.alarm_close);
				tv_siren.setText(R.string.home_device_statu_tv_start_siren);
				mAlarm.setImageResource(R.drawable.waring_yel);
				configData_alarm.getCmddata().setData("0");
			}
		}
		//时间
		effectiveday.setText(effective);
	}
	/**
	 * Returns how many whole seconds have passed since a "yyyy-MM-dd HH:mm:ss" timestamp. Now is
	 * formatted and parsed back, so both sides are cut to whole seconds. A parse failure leaves 0,
	 * which every caller's <=20 test counts as recent; a future timestamp gives a negative number,
	 * which also passes.
	 */
	private long gettime(String time){
		long seconds=0;
		SimpleDateFormat    formatter    =    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String    dateString    =    formatter.format(new Date());
		try {
			seconds= (formatter.parse(dateString).getTime() - formatter.parse(time).getTime())/1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}
    /**
     * Runs on the timer thread, so it only posts message 0 and the badge is redrawn on the
     * handler's thread.
     */
    TimerTask task=new TimerTask() {
		
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};
    
	/**
	 * Requests this gateway's status with the stored session id. The reply reaches response() with
	 * request code 7.
	 */
	private void initData(){
		ConnetionTools tools=ConnetionTools.instean(this);
		tools.setListener(this);
		tools.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"),gwid);
	}
    /**
     * Polls the server from the timer thread every 10 seconds; onResume() also calls initData()
     * directly.
     */
    TimerTask task_initdata=new TimerTask() {
		
		@Override
		public void run() {
			initData();
		}
	};
	/**
	 * Builds the command payloads, dialogs, database and timer before any view work, since the
	 * schedules at the end start polling at once.
	 */
	private void initView(){
        
		// These payload objects are reused for every click; only their data field changes between
		// sends.
		configData=new ConfigData();
		configData.setCmddata(new CmdData());
		configData.getCmddata().setFuncationCode("004");
        configData_alarm=new ConfigData();
		configData_alarm.setCmddata(new CmdData());
		configData_alarm.getCmddata().setFuncationCode("006");

		cd_spray=new ConfigData();
		cd_spray.setCmddata(new CmdData());
		cd_spray.getCmddata().setFuncationCode("010");

		dialog=new LoadingDialog(this);
		cmd_dialog=new LoadingDialog(this);
		dbManager=new DBManager(this);
        // One timer runs both periodic tasks and is cancelled in onDestroy().
        timer=new Timer();
        titlebar=findViewById(R.id.home_device_statu_title);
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
				// Settings needs the hardware version from a server status; before the first reply
				// arrives, a toast reports that the version could not be read.
				if(sgs!=null&&sgs.getHardware()!=null){
					StringTool.insteans().goToSettingsByGwVersion(HomeDeviceStatuActivity.this,sgs.getHardware());
				}else{
					RemainTools.showToast(HomeDeviceStatuActivity.this,getString(R.string.get_gateway_version_fail),Toast.LENGTH_SHORT);
				}

			}
		});
        
        home_menber=findViewById(R.id.home_menber);
        msg_search=findViewById(R.id.msg_search);
        num_msg=findViewById(R.id.num_msg);
        clearn_waring=findViewById(R.id.clearn_waring);
        yaoyiyao=findViewById(R.id.yaoyiyao);
		open=findViewById(R.id.open);
		close=findViewById(R.id.close);
		open_athome=findViewById(R.id.open_athome);
        alarm=findViewById(R.id.alarm);
        camera=findViewById(R.id.camera_btn);
		spray=findViewById(R.id.spray_btn);
		Log.d("szh",String.valueOf(cd_spray.getId()));
        more=findViewById(R.id.more);
        open.setOnClickListener(this);
        close.setOnClickListener(this);
        open_athome.setOnClickListener(this);
        alarm.setOnClickListener(this);
        camera.setOnClickListener(this);
        spray.setOnClickListener(this);
        home_menber.setOnClickListener(this);
        msg_search.setOnClickListener(this);
        clearn_waring.setOnClickListener(this);
        yaoyiyao.setOnClickListener(this);
        more.setOnClickListener(this);

        
        recharge=findViewById(R.id.recharge);
        recharge.setOnClickListener(this);
        
        wifi=findViewById(R.id.status_wifi);
        mAlarm=findViewById(R.id.alarm_img);
        gsm=findViewById(R.id.status_gsm);
        energy=findViewById(R.id.status_energy);
        man=findViewById(R.id.ishaveman);
        
        power=findViewById(R.id.power);
        cell=findViewById(R.id.status_cell);
        temp=findViewById(R.id.status_temp);
        humidity=findViewById(R.id.humidity);
		status=findViewById(R.id.status_img);
        
        effectiveday=findViewById(R.id.effectiveday);

		tv_siren=findViewById(R.id.tv_siren);
		// The start time is now, so the first poll runs at once and then every 10 seconds.
		timer.schedule(task_initdata, Calendar.getInstance().getTime(), 10*1000);
		// The warning badge is only refreshed when isHost is not "2"; the same value blocks the
		// warning, member and camera screens in onClick().
		if(!"2".equals(Zksmart.zksmart.getShareVlues("isHost"))){
			timer.schedule(task, Calendar.getInstance().getTime(), 3*1000);
		}
	}
	public void test(){
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_device_statu, menu);
		return true;
	}

	/**
	 * Records a confirmed arm-state change under the bare gwid, with the current time that
	 * initStatus() ages against its 20-second window.
	 */
	public void save(String status){
		String    time    =    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		GWStatus gws=new GWStatus();
		gws.setGwid(gwid);
		gws.setStatus(status);
		gws.setTime(time);
		dbManager.insertGWStatus(gws);
	}
	/**
	 * Same as save(), but under "alarm" + gwid so the siren record does not replace the arm-state
	 * record.
	 */
	public void save_alarm(String status){
		String    time    =    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		GWStatus gws=new GWStatus();
		gws.setGwid("alarm"+gwid);
		gws.setStatus(status);
		gws.setTime(time);
		dbManager.insertGWStatus(gws);
	}
	/**
	 * Broadcasts the "refresh" action so other registered screens can reload after a state change.
	 */
	private  void sendRefreshBC(){
		Intent intent=new Intent("refresh");
		intent.putExtra("refresh",true);
		sendBroadcast(intent);
	}


	
    /**
     * Created on the activity's thread, so every view change from timer or network callbacks is
     * routed through these message codes. 0 refreshes the badge, 10 to 12 end the status fetch,
     * and the remaining codes drive cmd_dialog and the command-result toasts.
     */
    private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
               // The badge hides at 0, shows "···" from 100 up, and otherwise shows the count; 37
               // warnings show "37".
               if(dbManager.getWarnings(gwid).size()==0){
				   num_msg.setVisibility(View.INVISIBLE);
			   }else if(dbManager.getWarnings(gwid).size()>=100){
				   num_msg.setVisibility(View.VISIBLE);
            	   num_msg.setNumber("···");
			   }else{
				   num_msg.setVisibility(View.VISIBLE);
				   num_msg.setNumber(""+dbManager.getWarnings(gwid).size());
			   }
				break;
			case 1:
				 cmd_dialog.setCanceledOnTouchOutside(false);
                 cmd_dialog.show();
				break;
			case 2:
				cmd_dialog.setCanceledOnTouchOutside(false);
				cmd_dialog.dismiss();
				break;
			case 3:
				// Message 3 is a confirmed command; btnid picks which state to save and draw.
				switch (btnid){
					// Disarming also records the siren as closed and sets configData_alarm to "0",
					// so the siren button's next click sends "1".
					case 0://close
					save("close");
					save_alarm("alarm_close");
					sendRefreshBC();
					status.setImageResource(R.drawable.afs);
						//蜂鸣器状态显示成关
						mAlarm.setImageResource(R.drawable.waring_yel);
						alarm.setBackgroundResource(
								R.drawable.alarm_close);
						tv_siren.setText(R.string.home_device_statu_tv_start_siren);
						configData_alarm.getCmddata().setData("0");
					break;
				case 1:
                           //open
					save("open");
					sendRefreshBC();
					status.setImageResource(R.drawable.afs_a);
					break;
				case 2: //open_athome

						save("open_athome");
					sendRefreshBC();
						status.setImageResource(R.drawable.afs_b);
						break;
				case 3:
					save_alarm("alarm_open");
					sendRefreshBC();
					//蜂鸣器状态显示成开
					alarm.setBackgroundResource(
							R.drawable.alarm_open);
					tv_siren.setText(R.string.home_device_statu_tv_stop_siren);
					mAlarm.setImageResource(R.drawable.waring_red);
					break;
				case 4:
					save_alarm("alarm_close");
					sendRefreshBC();
					//蜂鸣器状态显示成关
					alarm.setBackgroundResource(
							R.drawable.alarm_close);
					tv_siren.setText(R.string.home_device_statu_tv_start_siren);
					mAlarm.setImageResource(R.drawable.waring_yel);
					break;
			}

				// The success toast appears for every btnid, including values with no matching
				// case.
				Toast.makeText(HomeDeviceStatuActivity.this,
						getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			// On failure the dialog becomes dismissable by outside touch again, and no local state
			// is saved.
			case 5:
				 cmd_dialog.setCanceledOnTouchOutside(true);

                 cmd_dialog.dismiss();
			   Toast.makeText(HomeDeviceStatuActivity.this,
					   	getString(R.string.ConfigActivity_Execute_failed), 
						Toast.LENGTH_LONG).show();
				break;
		    case 4:
			     cmd_dialog.stopLoading();
			     Toast.makeText(HomeDeviceStatuActivity.this,
						   	getString(R.string.CheckPassWardActivity_password_timeouts),
							Toast.LENGTH_LONG).show();
		    	break;
		   // A fresh status is stored in sgs by response() before this message is posted, so
		   // initStatus() draws the newest data.
		   case 10:
			     initStatus(sgs);
			     dialog.stopLoading();
				break;
		   // A server reply with a result other than 1 is treated as an expired session; the
		   // loading dialog is closed and a toast is shown.
		   case 11:
			     dialog.stopLoading();
			     RemainTools.showToast(HomeDeviceStatuActivity.this,getString(R.string.Toast_Session_Invalidation),Toast.LENGTH_SHORT);	   
		    	break;
		   case 12:
			     dialog.stopLoading();
				break;
		   case 14:
			    cmd_dialog.stopLoading();
			    Toast.makeText(HomeDeviceStatuActivity.this,
					   				getString(R.string.ConfigActivity_Execute_performing),
					   				Toast.LENGTH_LONG).show();
				break;
			 case 17:
				break;
			default:
				break;
			}
		}
	};
    
    
	@Override
	public void onClick(View v) {
		// Cleared so a click that starts no command leaves no earlier runnable in the field.
		run=null;
        switch (v.getId()) {
          case R.id.msg_search:
			  // An isHost value of "2" denies this screen; the same check guards the member and
			  // camera buttons.
			  if("2".equals(Zksmart.zksmart.getShareVlues("isHost"))){
				  RemainTools.showToast(this,getString(R.string.Permission_denied),Toast.LENGTH_SHORT);
				  break;
			  }
        	// Opening the records clears every stored warning for this gateway first, so the badge
        	// reads zero on return.
        	num_msg.setVisibility(View.INVISIBLE);
			num_msg.setNumber("0");
			dbManager.deleteWaring(gwid);
			handler.sendEmptyMessage(0);
        	Intent recordsIntent=new Intent(HomeDeviceStatuActivity.this,WaringRecordActivity.class);
        	Bundle recordsBundle = new Bundle();
			recordsBundle.putString("gwid", gwid);
        	recordsIntent.putExtras(recordsBundle);
        	this.startActivity(recordsIntent);
			break;
          case R.id.home_menber:
			  if("2".equals(Zksmart.zksmart.getShareVlues("isHost"))){
				  RemainTools.showToast(this,getString(R.string.Permission_denied),Toast.LENGTH_SHORT);
				  break;
			  }
              Intent membersIntent=new Intent(HomeDeviceStatuActivity.this,FamailyMemberActivity.class);
          	  Bundle bundle = new Bundle();
          	  bundle.putString("gwid", gwid);
          	  membersIntent.putExtras(bundle);
              this.startActivity(membersIntent);
			break;
          case R.id.more:
              Intent detailIntent=new Intent(HomeDeviceStatuActivity.this,HomesDetailActivity.class);
              Bundle detailBundle = new Bundle();
              detailBundle.putString("name", name);
              detailBundle.putString("effective", effective);
              detailBundle.putString("gwid", gwid);
              detailIntent.putExtras(detailBundle);
              this.startActivity(detailIntent);
              break;
        case R.id.clearn_waring:
			// Warnings are deleted only after the user confirms in the dialog, and the badge is
			// then recounted through message 0.
			new MaterialDialog.Builder(this)
					.content(R.string.HomesDetailActivity_clear_alarm)
					.positiveText(R.string.HomesDetailActivity_ok)
					.negativeText(R.string.HomesDetailActivity_cancel)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dbManager.deleteWaring(gwid);
							handler.sendEmptyMessage(0);
							Toast.makeText(HomeDeviceStatuActivity.this,
									getString(R.string.HomesDetailActivity_clear_success),
									Toast.LENGTH_SHORT).show();
						}
					})
					.show();
			break;
	case R.id.yaoyiyao:

		startActivity(new Intent(this,SosActivity.class));
	  	break;
        // Each arm-state button sets btnid before starting the thread, so the handler's success
        // branch knows which state to save.
        case R.id.open_athome:    
  		    btnid=2;
  		  configData.getCmddata().setData("2");//已到家
  		    run=new SendDataRunnable(HomeDeviceStatuActivity.this, handler,  cmd_dialog,configData);
 	        new Thread(run).start();
 	        break;
        case R.id.alarm:
			// The next siren state is taken from configData_alarm, which initStatus() keeps in
			// line with the displayed state. For "1" the value "0" is sent with btnid 4; otherwise
			// "1" is sent with btnid 3. The field is changed before the command succeeds.
			if ("1".equals(configData_alarm.getCmddata().getData())) {
				btnid = 4;
				configData_alarm.getCmddata().setData("0");
				run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, cmd_dialog);
				run.setConfigData(configData_alarm);
				new Thread(run).start();

			}else{
				btnid = 3;
				configData_alarm.getCmddata().setData("1");
				run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, cmd_dialog);
				run.setConfigData(configData_alarm);
				new Thread(run).start();
			}
            break;
        case R.id.camera_btn:
			if("2".equals(Zksmart.zksmart.getShareVlues("isHost"))){
				RemainTools.showToast(this,getString(R.string.Permission_denied),Toast.LENGTH_SHORT);
				break;
			}
            Intent cameraIntent=new Intent(HomeDeviceStatuActivity.this,com.zendevo.activity.MainActivity.class);
			Bundle cameraBundle = new Bundle();
			cameraBundle.putString("listflag","gw");
			cameraIntent.putExtras(cameraBundle);
            startActivity(cameraIntent);
            break;
		case R.id.spray_btn:
			// A spray record younger than 20 seconds decides whether the spray can be operated;
			// otherwise the server's ejector flag decides.
			if(gwStatus_spray!=null&&gwStatus_spray.getTime()!=null&&(gettime(gwStatus_spray.getTime())<=20)){
				if(gwStatus_spray.getStatus().equals("spray_open")){
					InputDialog d=new InputDialog(HomeDeviceStatuActivity.this);
					run=new SendDataRunnable(HomeDeviceStatuActivity.this, handler,  cmd_dialog);
					d.init(cd_spray,run);
					d.setInputType(InputType.TYPE_CLASS_TEXT);
					d.setHint(getString(R.string.HomesDetailActivity_user_number));
					d.open();
				}else if(gwStatus_spray.getStatus().equals("spray_close")) {
					new MaterialDialog.Builder(this)
							.content(R.string.HomesDetailActivity_spray)
							.positiveText(R.string.HomesDetailActivity_ok)
							.show();
				}
			}else{
				// When the spray reads as open, an InputDialog asks for a user number and is given
				// cd_spray and the runnable to send it; in any other state only an information
				// dialog appears.
				if("1".equals(spray_state)){
					InputDialog d=new InputDialog(HomeDeviceStatuActivity.this);
					run=new SendDataRunnable(HomeDeviceStatuActivity.this, handler,  cmd_dialog);
					d.init(cd_spray,run);
					d.setInputType(InputType.TYPE_CLASS_TEXT);
					d.setHint(getString(R.string.HomesDetailActivity_user_number));
					d.open();
				}else{
					new MaterialDialog.Builder(this)
							.content(R.string.HomesDetailActivity_spray)
							.positiveText(R.string.HomesDetailActivity_ok)
							.show();
				}
			}

			break;
        // Arm sends "1" with btnid 1 and disarm sends "0" with btnid 0, both through the shared
        // configData payload.
        case R.id.open:
				 btnid=1;
				 configData.getCmddata().setData("1");
		    	 run=new SendDataRunnable(HomeDeviceStatuActivity.this, handler,  cmd_dialog,configData);
	        	 new Thread(run).start();
    		 break;
     	case R.id.close:
				btnid=0;//close
				configData.getCmddata().setData("0");
				run = new SendDataRunnable(HomeDeviceStatuActivity.this, handler, cmd_dialog, configData);
				new Thread(run).start();
    		break;
	
		    default:
			break;
		}
	}
	
	/**
	 * Re-enables the three arm-state buttons and restores their orange background; setButton()
	 * applies the disabled gray look.
	 */
	public void resetButton(){
		    open.setEnabled(true);
		    close.setEnabled(true);
		    open_athome.setEnabled(true);
		    open.setBackgroundColor(getResources().getColor(R.color.orangebg));
		    close.setBackgroundColor(getResources().getColor(R.color.orangebg));
		    open_athome.setBackgroundColor(getResources().getColor(R.color.orangebg));
	}
    public void setButton(Button btn){
    	btn.setEnabled(false);
    	btn.setBackgroundColor(getResources().getColor(R.color.lightgray));
    }
    /**
     * The loading dialog is closed first so it does not outlive the activity.
     */
    @Override
    public void onBackPressed() {
    	  dialog.setCanceledOnTouchOutside(true);
          dialog.dismiss();
    	super.onBackPressed();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	  dialog.startLoading();
    	  initData();
    	  MobclickAgent.onResume(this);
    }
    /**
     * Runs on whatever thread ConnetionTools calls back on, so it only parses and posts. Code 7
     * with result 1 posts 10, a result other than 1 posts 11, and any HTTP code other than 200
     * posts 12; each of these ends the loading dialog.
     */
    @Override
    public void response(int code, String result, int whichDataResponse) {
    	if(code==200){
    		switch (whichDataResponse) {
			case 7:
				Type type = new TypeToken<SingleGwstatusRev>() {}.getType();
				SingleGwstatusRev sgsr = new Gson().fromJson(result,type);
				// sgs is replaced before message 10 is posted, so the handler draws from this
				// reply.
				if(sgsr.getResult()==1){
					sgs=sgsr.getData();
					handler.sendEmptyMessage(10);
				}else{
					    Message msg=Message.obtain();
					    msg.what=11;
					    msg.obj=sgsr.getError();
					    handler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
    	}else{
    		handler.sendEmptyMessage(12);
    	}
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
    	// Cancelling both tasks and their timer stops further polls and badge updates from posting
    	// to this activity.
    	task.cancel();
    	task_initdata.cancel();
    	timer.cancel();
    	super.onDestroy();
    }
}
