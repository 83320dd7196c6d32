/*
 * Shows the gateway's controllable devices (function code "036") and lets a host account add one
 * by scanning a QR code. The list is requested in onCreate and then every ten seconds by a Timer.
 * response() parses it into mdata and posts message 8, and the Handler on the main thread copies
 * mdata into data, recounts alarms from the local database and refreshes the adapter. Message 9
 * stashes a pending switch change that a later success message 3 applies to the matching row. New
 * device numbers are picked from gaps in the existing device ids.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.elvavik.icareall.adapter.ControlAdapter;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.Control;
import com.elvavik.icareall.entity.GWStatus;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.ControlList;
import com.elvavik.icareall.service.NumChangeListener;
import com.elvavik.icareall.utils.CheckCamera;
import com.elvavik.icareall.utils.NetworkCheck;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.AddListener;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.InputDialog;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import zuo.biao.library.util.StringUtil;

/**
 * 智能控制界面
 */
public class ControlActivity extends Activity implements HttpResponseListener,NumChangeListener{

	//主机扫描结果请求码
	private static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	// 数据集合
	private List<Control> data;
	/**
	 * Staging list filled by response(); only the Handler's case 8 copies it into data, the list
	 * the adapter is bound to.
	 */
	private List<Control> mdata;
	//是否切换开关
	private boolean isSwitch=false;
	// 数据源适配器
	private ControlAdapter adapter;
	private ListView control_list;
	
	private Titlebar titlebar;
	private LoadingDialog loadingDialog,dialog;
	/**
	 * Filled from message 9's String array: index 0 is the device id, 1 the new status, 2 the
	 * function code.
	 */
	private String switchStatus,controlid,funcationCode;
	private SharedPreferences preferences;
	private DBManager dbManager;
	private SharedPreferences.Editor editor;
	private SendDataRunnable run;
	private ConfigData cd;
	private String gwid;
	private String Commondno;
	private Timer timer;
	private ConfigData configData;
	/**
	 * Runs initData on the Timer's own thread; initView schedules it.
	 */
	private TimerTask timerTask=new TimerTask() {
		
		@Override
		public void run() {
			initData();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//将activity加入队列
		((Zksmart)this.getApplication()).addActivitys(this);
		setContentView(R.layout.activity_control);
		 // dialog covers the first list load, while loadingDialog is shared with the adapter and
		 // SendDataRunnable for command progress.
		 dialog=new LoadingDialog(this);
		 loadingDialog=new LoadingDialog(this);
		 dialog.startLoading();
		 run=new SendDataRunnable(ControlActivity.this,handler,loadingDialog);
		gwid= Zksmart.zksmart.getShareVlues("gwid");
		dbManager=new DBManager(this);
		// The request answers through the Handler, so case 8 runs only after onCreate returns,
		// when initView has already created data and adapter.
		initData();
		initView();
	}
	
	//获取控制设备列表
	private void initData() {
		NetworkCheck check=new NetworkCheck(this);
		if (check.checkNet(this)) {
			ConnetionTools tools=ConnetionTools.instean(this);
			tools.setListener(this);
		// The reply arrives in response(), which handles the device list under marker 14.
		tools.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"), gwid,"036");
		}else {
			// Message 10 stops the load spinner and shows a network error.
			handler.sendEmptyMessage(10);
		}
		
	}

	private void initView() {
		// Holds the "gwid" and "deviceno" values used as the first two keys of the alarm queries.
		preferences=getSharedPreferences("GWid", MODE_PRIVATE);
		editor=preferences.edit();
		control_list=findViewById(R.id.control_list);
		data=new ArrayList<Control>();
		mdata=new ArrayList<Control>();
		adapter=new ControlAdapter(this,data,handler,loadingDialog,gwid);
		control_list.setAdapter(adapter);
		 timer=new Timer();
		titlebar=findViewById(R.id.control_title);
		titlebar.setTitle(getString(R.string.HomesDetailActivity_intelligent_control));
		titlebar.setListener(new ClickListener() {
			
			@Override
			public void close() {
				if (timer!=null) {
					timer.cancel();
				}
				finish();
			}
		});
		//如果当前账号是主机，那么有添加按钮
		if (Zksmart.zksmart.getShareVlues("isHost").equals("1")) {
					titlebar.setAddVisibility(View.VISIBLE);
				}
		//添加按钮回调
				titlebar.setAddListener(new AddListener() {
					
					@Override
					public void add() {
						//如果数据集合等于24，那么不能添加
						if (data.size()==24) {
							Toast.makeText(ControlActivity.this, R.string.FamailyDoorActivity_full, Toast.LENGTH_LONG).show();
						}else {
							//判断是否可以扫码，相机是否开启
							CheckCamera camera=new CheckCamera();
							if (camera.isCameraCanUse()) {
								//启动扫码界面
								HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
				                        .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE)//只扫描二维码
				                        .create();
				                // Request code 1 is the value onActivityResult checks for scan
				                // results.
				                ScanUtil.startScan(ControlActivity.this, 1, options);
							}else {
								Toast.makeText(ControlActivity.this, getString(R.string.NoticeActivity_camera_no_permission), Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				// The first run is immediate and then every 10,000 ms, so a second list request
				// follows the one started in onCreate.
				timer.schedule(timerTask, Calendar.getInstance().getTime(), 10*1000);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接收处理扫码结果。
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1) {
            HmsScan hmsScan = data.getParcelableExtra(ScanUtil.RESULT);
            if (hmsScan != null) {
                String code=hmsScan.getOriginalValue().trim();
                // A valid code has 22 characters: 20 uppercase letters, then two uppercase letters
                // or digits. Those last two, from substring(20), choose the device type name; for
                // example, a code ending in "0F" is named as a smart socket.
                if (!StringUtil.isEmpty(code) && Pattern.matches("^[A-Z]{20}[A-Z0-9]{2}$",code)) {
                	// Any exception while building the dialog is swallowed, and then no dialog
                	// appears.
                	try {
					InputDialog   inputDialog=new InputDialog(this);
                	cd=getConfigData(code.substring(20));
					cd.getCmddata().setData(code);
					cd.getCmddata().setBool("1");
					inputDialog.init(cd,run);
					// getCommondno runs again here; with data unchanged it yields the same number
					// stored in cd.
					inputDialog.setHint(getCommondno());
					inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
					inputDialog.open();
					}  catch (Exception e) {
					}
                }else {
                         Toast.makeText(this,R.string.error_qcode, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
	//分配设备号，生成配置信息
	private ConfigData getConfigData(String ptcode) {
		ConfigData cData=new ConfigData();
		Commondno=getCommondno();
		cData.setCmdtitle(Commondno);
		cData.setType("8");
		CmdData cmdData=new CmdData();
		cmdData.setCommondno(Commondno);
		cmdData.setFuncationCode("036");
		//根据不同的协议类型，显示不同的名字
		switch (ptcode) {
		case "0F"://智能插座
			cmdData.setName(getString(R.string.ControlActivity_intelligent_socket)+Commondno);
			cmdData.setTitle(getString(R.string.ControlActivity_intelligent_socket)+Commondno);
			break;
		case "11"://温度开关

			cmdData.setName(getString(R.string.ControlActivity_temperature_switch)+Commondno);
			cmdData.setTitle(getString(R.string.ControlActivity_temperature_switch)+Commondno);
			break;
		case "12"://智能插座
			cmdData.setName(getString(R.string.ControlActivity_intelligent_socket)+Commondno);
			cmdData.setTitle(getString(R.string.ControlActivity_intelligent_socket)+Commondno);
			break;
		case "13"://双路继电器
			cmdData.setName(getString(R.string.ControlActivity_two_way_relay)+Commondno);
			cmdData.setTitle(getString(R.string.ControlActivity_two_way_relay)+Commondno);
			break;
		default://窗帘
			cmdData.setName(getString(R.string.ControlActivity_curtain)+Commondno);
			cmdData.setTitle(getString(R.string.ControlActivity_curtain)+Commondno);
			break;
		}
		cData.setCmddata(cmdData);
		return cData;
	}
		//分配设备号
			private String  getCommondno() {
				List<Integer> array = new ArrayList<Integer>();
				for (int i = 0; i < data.size(); i++) {
					int commdno = Integer.parseInt(data.get(i).getDeviceid());
					array.add(commdno);
				}
				Collections.sort(array);
				String no = null;
				for (int i = 0; i < array.size()-1; i++) {
					int next = array.get(i+1);
					int up = array.get(i);
					int d = next - up;
					if (d >= 2) {
						no = padLeft(String.valueOf(array.get(i) + 1));
						break;
					}
				}
				if (array.size()!=0) {
					if (array.get(0)==1) {
						if (no!=null) {
							return no;
						}else {
							return padLeft(String.valueOf(array.get(array.size()-1) + 1));
						}
					}else {
						return padLeft("1");
					}
				}else {
					return padLeft("1");
				}
			}
		
			//左补零
				private String padLeft(String str) {
					// Two digits get one zero ("12" becomes "012"); every other length gets two,
					// so "5" becomes "005" and a three-digit value would become five characters.
					return str.length() == 2 ? "0" + str : "00" + str;

				}
	
		//保存
				public void save(String status, String deviceno) {
					// Records the status with a timestamp under the key "switch" + gwid + device
					// number; case 3 calls this only for function "037".
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String curr = sdf.format(new Date());
					GWStatus gws = new GWStatus();
					gws.setGwid("switch" + gwid+deviceno);
					gws.setStatus(status);
					gws.setTime(curr);
					dbManager.insertGWStatus(gws);
					
				}

				//网络请求回调
				@Override
				public void response(int code, String result, int marker) {
					// A non-200 code, a result other than 1 or a parse error each post message 7,
					// which only stops the spinner and leaves the shown list as it was.
					if (code==200) {
						switch (marker) {
						case 14://获取控制设备列表
							try {
								Type type = new TypeToken<ControlList>() {}.getType();
								ControlList rev= new Gson().fromJson(result,type);
								if (rev.getResult()==1) {
									// mdata is rebuilt in full each time, so removed devices
									// disappear at the next case 8.
									mdata.clear();
									for (Control control : rev.getData()) {
										mdata.add(control);
									}
									handler.sendEmptyMessage(8);
								} else {
									handler.sendEmptyMessage(7);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(7);
							}
							break;
						default:
							break;
						}
					}else {
						handler.sendEmptyMessage(7);
					}
				}
				
				//返回键的监听
				@Override
				public void onBackPressed() {
					// Cancelling the timer stops further background list requests once the screen
					// closes.
					if (timer!=null) {
						timer.cancel();
					}
					finish();
					super.onBackPressed();
				}
				
				@Override
				protected void onDestroy() {
					// initView always creates the timer in onCreate, so it is non-null here.
					timer.cancel();
					super.onDestroy();
				}

				@Override
				protected void onRestart() {
					notifyNum();
					super.onRestart();
				}
				@Override
				protected void onResume() {
					// Runs after onCreate on first show, so data already exists when alarms are
					// counted.
					notifyNum();
					super.onResume();
				}
				
				// 更新报警数量并刷新界面
				
				@Override
				public void notifyNum() {
					// 获取报警信息
							
							String array[] = new String[3];
							array[0] = preferences.getString("gwid", "0");
							array[1] = preferences.getString("deviceno", "0");
							for (int j = 0; j < data.size(); j++) {
								array[2] = data.get(j).getDeviceid();
								int num = dbManager.getWarningsByArgs(array).size();
								data.get(j).setDevicealarmnum("" + num);
							}
							handler.sendEmptyMessage(0);
				}

				/**
				 * The same alarm count as notifyNum but without posting, because case 8 refreshes
				 * the adapter itself right after calling it.
				 */
				private void setNum() {
					// 获取报警信息
							
							String array[] = new String[3];
							array[0] = preferences.getString("gwid", "0");
							array[1] = preferences.getString("deviceno", "0");
							for (int j = 0; j < data.size(); j++) {
								array[2] = data.get(j).getDeviceid();
								int num = dbManager.getWarningsByArgs(array).size();
								data.get(j).setDevicealarmnum("" + num);
							}
				}
				private Handler handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case 10:
							dialog.stopLoading();
							Toast.makeText(ControlActivity.this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
							break;
						case 9:
							isSwitch=true;
							String id[]=(String[]) msg.obj;
							switchStatus=id[1];
							controlid=id[0];
							funcationCode=id[2];
							break;
						case 8:
							
							dialog.stopLoading();
							// data is replaced only here, on the main thread, so the adapter never
							// sees a half-filled list.
							data.clear();
							data.addAll(mdata);
							setNum();
							adapter.notifyDataSetChanged();
							break;
						case 7:
							dialog.stopLoading();
							break;
						case 0:
							adapter.notifyDataSetChanged();
							break;
						case 1:
							// Message 1 shows the command spinner and blocks outside taps; message
							// 2 makes it dismissible again and stops it.
							loadingDialog.setCanceledOnTouchOutside(false);
							loadingDialog.show();
							break;
						case 2:
							loadingDialog.setCanceledOnTouchOutside(true);
							loadingDialog.stopLoading();
							break;
						case 14://处理中
							if (isSwitch) {
								isSwitch=false;
							}
							loadingDialog.stopLoading();
							Toast.makeText(ControlActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
							break;
						case 3://执行成功 
							
							// A pending switch updates only rows whose id matches: "037" sets
							// device status, "061" sets alarm linkage, and any other code sets
							// armed linkage. Without a pending switch (for example after adding a
							// device), the list is reloaded one second later.
							if (isSwitch==true) {
								for (int i = 0; i < data.size(); i++) {
									if (data.get(i).getDeviceid().equals(controlid)) {
										if ("037".equals(funcationCode)) {
											data.get(i).setDevicestatus(switchStatus);
										}else if ("061".equals(funcationCode)) {
											data.get(i).setAlarmLinkage(switchStatus);
										}else {
											data.get(i).setArmedLinkage(switchStatus);
										}
									}
								}
								adapter.notifyDataSetChanged();
								if ("037".equals(funcationCode)) {
									// Only power-status changes ("037") are written to the status
									// table; linkage changes are not stored.
									save(switchStatus, controlid);
								}
								isSwitch=false;
							}else {
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										initData();
									}
								}, 1000);
							}
							Toast.makeText(ControlActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
							break;
						case 4:
							// Messages 4 and 5 drop any pending switch so that a later success
							// does not apply stale values; message 5 shows the error text it
							// carries.
							if (isSwitch==true) {
								isSwitch=false;
							}
							Toast.makeText(ControlActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
							break;
						case 5://失败
							if (isSwitch==true) {
								isSwitch=false;
							}
							String error=(String) msg.obj;
							Toast.makeText(ControlActivity.this,error, Toast.LENGTH_LONG).show();
							break;
						case 11:
							Toast.makeText(ControlActivity.this, R.string.ConfigActivity_Execute_failed, Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					};
				};

}
