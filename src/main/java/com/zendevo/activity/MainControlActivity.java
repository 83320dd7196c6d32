/*
 * Hosts the settings screens for one camera passed in the launching intent as "contact". It logs
 * an IvyCamera in on a background executor and shows a loading dialog until a Handler message
 * stops it. It swaps setting fragments into fragContainer through replaceFragment, which is called
 * from onCreate, from onBackPressed, or from the REPLACE_FRAG broadcast, which also sets the
 * title. current_frag records the screen shown and drives both back navigation and the choice of
 * animation. Background work and broadcasts reach the UI only through the handler, whose message
 * codes 0 to 3 mean finish, login-failed dialog, login error toast and stop loading.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zendevo.entity.Camera;
import com.zendevo.fragment.AlarmControlFrag;
import com.zendevo.fragment.CropImageFrag;
import com.zendevo.fragment.DeviceInfoFrag;
import com.zendevo.fragment.MainControlFrag;
import com.zendevo.fragment.NetControlFrag;
import com.zendevo.fragment.RecordControlFrag;
import com.zendevo.fragment.SecurityControlFrag;
import com.zendevo.fragment.TimeControlFrag;
import com.zendevo.fragment.VideoControlFrag;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.DevSystemTime;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.SDKResponse;
import com.dordato.ipclibrary.video.IPBVideoListener;
import com.elvavik.icareall.R;
import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.view.LoadingDialog;

import java.io.File;

import zuo.biao.library.base.BaseActivity;

public class MainControlActivity extends BaseActivity implements View.OnClickListener, IPBVideoListener {
	/**
	 * Filled from the contact's uid in onCreate; used as the file name of the cached head image
	 * and as the name shown in the title bar.
	 */
	private String cameraId = "";
	private String hostMac = "";
	/**
	 * Never changed here, so every fragment receives 0 as its connectType argument.
	 */
	private int connectType = 0;

	/**
	 * Screen ids used by replaceFragment; each id is also an index into fragTags, so an id must
	 * stay below that array's length of 23 and match the tag at its position.
	 */
	public static final int FRAG_MAIN = 0;// 首页控制界面
	public static final int FRAG_TIME_CONTROL = 1;// 时间管理
	public static final int FRAG_REMOTE_CONTROL = 2;// 远程控制
	public static final int FRAG_VIDEO_CONTROL = 6;// 视频控制
	public static final int FRAG_SECURITY_CONTROL = 8;// 安全参数控制
	public static final int FRAG_NET_CONTROL = 9;// 网络参数控制
	public static final int FRAG_ALARM_CONTROL = 5;// 报警控制
	public static final int FRAG_RECORD_CONTROL = 7;//录像控制
	public static final int FRAG_DEFENCE_AREA_CONTROL = 10;//防区设置
	public static final int FRAG_SD_CARD_CONTROL = 11;//存储设置
	public static final int FRAG_LANGUAGE_CONTROL = 12;//语音提示
	public static final int FRAG_SMART_DEVICE = 13;//智能设备
	public static final int FRAG_MODIFY_WIFIPWD_CONTROL = 14;// 修改WIFI密码
	public static final int FRAG_MODE_INNER = 15;// 模式设置(猫眼)
	public static final int FRAG_SMART_DEVICE2 = 16;// 报警设置(猫眼，智能设备2)
	public static final int FRAG_FTP_CONTROL = 17;// ftp设置(猫眼)
	public static final int FRAG_EHOME = 18;// ehome设置(猫眼)
	public static final int FRAG_DEFENCE_CONTROL = 19;// 布防设置(猫眼)
	public static final int FRAG_PIRLIGHT = 20;// 微光灯设置(猫眼)
	public static final int FRAG_DEVICE_INFO = 21;// 设备信息
	public static final int FRAG_CROP_IMAGE = 22;// 裁剪图片
	private ImageView back_btn;

	private TextView tv_setting;
	private TextView contactName;
	private ImageView header_img;

	/**
	 * mainFrag is created once and reused by newFragInstance, while the other fragment fields get
	 * a new instance on every switch.
	 */
	MainControlFrag mainFrag;
	TimeControlFrag timeFrag; //时间设置
	VideoControlFrag videoFrag; //视频控制fragment
	SecurityControlFrag securityFrag; //安全参数设置
	NetControlFrag netFrag; //网络参数设置
	AlarmControlFrag alarmFrag; //报警设置
	RecordControlFrag recordFrag;//录像计划fragment
	DeviceInfoFrag deviceInfoFrag; //设备信息
	private LoadingDialog dialog;
	CropImageFrag cropImageFrag;
	/**
	 * Copied into every fragment's arguments; nothing in this class assigns them, so fragments
	 * receive null and 0.
	 */
	int[] langueges;
	int curlanguege;
	int languegecount;

	private Camera contact;
	/**
	 * Passed to fragments as the "type" argument; not assigned in this class, so it stays 0.
	 */
	private int device_type;

	/**
	 * Tags handed to the FragmentManager, indexed by the FRAG_ ids; for example FRAG_ALARM_CONTROL
	 * = 5 picks "alarmFrag".
	 */
	private String[] fragTags = {"mainFrag", "timeFrag", "remoteFrag","loadFrag",
			"faultFrag", "alarmFrag", "videoFrag","recordFrag","securityFrag",
			"netFrag", "defenceAreaFrag", "sdCardFrag","languegeFrag","smartDeviceFrag",
			"modifyWifiFrag","modeControlFrag","smartDeviceFrag2","ftpControlFrag",
			"ehomefrag", "defenceControlFrag", "pirlightfrag","deviceInfoFrag","cropImageFrag"};
	/**
	 * -1 means no fragment shown yet; replaceFragment sets it just before replacing, and
	 * onBackPressed and isReplace branch on it.
	 */
	public int current_frag = -1;
	private DevSystemTime devSystemTime = new DevSystemTime();
	/**
	 * Read once from the app's shared values when the activity object is constructed.
	 */
	final String gwmac = Zksmart.zksmart.getShareVlues("gwMac");
	/**
	 * True when opened with the isMonitor extra; pressing back on the main menu then reopens
	 * MonitorActivity with the same contact.
	 */
	boolean isMonitor = false;
	public IvyCamera ivyCamera = new IvyCamera();
	/**
	 * Written by the login thread before it posts message 2, then read by the handler to choose
	 * the error toast; 0 means success.
	 */
	int result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control_main);
		// The loading dialog starts before login is queued so it covers the whole login.
		dialog =new LoadingDialog(inflater.getContext());
		dialog.startLoading();
		contact = (Camera) getIntent().getSerializableExtra("contact");//获得当前的摄像头
		cameraId = contact.getUid();
		if (contact != null) {
			ivyCamera.uid = contact.getUid();
			ivyCamera.usrName = contact.getAccount();
			ivyCamera.password = contact.getPassword();
			// Login runs on Global.es, off the main thread. A result of 0 sends message 3, which
			// stops the loading dialog; any other sends message 2, which reports it.
			// getDoorSensorInfo is called whatever the result is.
			Global.es.execute(new Runnable() {
				@Override
				public void run() {
					result = ivyCamera.login();
					getDoorSensorInfo();
					if (result == 0) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			});

			// This runs right after the login is queued, so it usually posts first: a stored
			// online state of 1 posts 3 to stop loading, any other state posts 1, which stops
			// loading and shows the login-failed dialog.
			if (contact.getOnLineState() == 1) {//该摄像头在线，关闭加载框
				handler.sendEmptyMessage(3);
			} else if (contact.getOnLineState() != 1) {
				if (getActivity() != null) {//摄像头不在线，提示登录失败
					handler.sendEmptyMessage(1);
				} else if (getActivity() == null) {
					handler.sendEmptyMessage(3);
				}
			}
		}
		// Read after the login setup; only onBackPressed uses it.
		isMonitor = getIntent().getBooleanExtra("isMonitor", false);
		initView();
		initData();
		initEvent();
		regFilter();
		// Shows the main menu without animation; current_frag is still -1 and enforce is true, so
		// neither guard in replaceFragment stops it.
		replaceFragment(FRAG_MAIN, false, true);
	}

	/**
	 * Called from the login thread after login returns, so the handle comes from the logged-in
	 * camera; it queues another task that sends the getDoorSensorInfo CGI command and only logs
	 * the response result and json.
	 */
	private void getDoorSensorInfo() {
		Global.es.execute(new Runnable() {
			@Override
			public void run() {
				SDKResponse response = CmdHelper.sendCGI(ivyCamera.getHandle(), "cmd=getDoorSensorInfo");
				Log.e("MainControlActivity", response.result + ", " + response.json);
			}
		});
	}

	@Override
	public void initView() {
		// 根据选择的设备,来设置标题栏
		tv_setting = findView(R.id.tv_setting);
		contactName = findView(R.id.contactName);
		header_img = findView(R.id.header_img);
		back_btn = findViewById(R.id.back_btn);
		// Cached head image on external storage named after the camera id; Glide loads it only
		// when the file exists, otherwise the layout's own image stays.
		String tempHeadPath = Environment.getExternalStorageDirectory().getPath() + "/screenshot/tempHead/" + cameraId + ".jpg";
		File file = new File(tempHeadPath);
		if (file.exists()) {
			Glide.with(context).load(file).into(header_img);
		}
		contactName.setText(cameraId);
	}

	/**
	 * 注册广播
	 */
	public void regFilter() {
		// mReceiver acts only on REPLACE_FRAG and CHANGE_CAMERA_INFO among these five actions;
		// onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvavik.icareallREPLACE_FRAG");
		filter.addAction("com.elvavik.icareallCONTROL_BACK");
		filter.addAction("com.elvavik.icareallCONTROL_SETTING_PWD_ERROR");
		filter.addAction("com.elvavik.icareallREPLACE_BACK_MAINACTIVITY");
		filter.addAction("com.elvavik.icareallCHANGE_CAMERA_INFO");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {
		// Binds viewDeviceVersionBtn with this activity as its click listener.
		findView(R.id.viewDeviceVersionBtn, this);
	}

	@Override
	public void onClick(View v) {
		// Only the back_btn id is handled, and it closes the activity; other ids fall through and
		// do nothing.
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
		}
	}

	/**
	 * 替代fragment
	 *
	 * @param frag
	 * @param animate
	 * @param enforce
	 */
	public void replaceFragment(int frag, boolean animate, boolean enforce) {
		// Asking for the screen already shown does nothing, so a repeated broadcast does not
		// rebuild it.
		if (frag == current_frag) {
			return;
		}
		// Without enforce, a switch is refused while the main menu is showing.
		if (!isReplace(frag, enforce)) {
			return;
		}
		// Returns null for ids without a case in newFragInstance, such as FRAG_REMOTE_CONTROL = 2.
		Fragment fragment = newFragInstance(frag);
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (animate) {
				// Fade is the default; returning to the main menu slides in from the left, while
				// leaving the menu or the initial state slides in from the right, and any other
				// move keeps the fade.
				ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				// 返回主菜单
				if (frag == FRAG_MAIN) {
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				}
				// 从主菜单跳到指定界面
				else if (current_frag == FRAG_MAIN || current_frag == -1) {
					ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
			// Set before replace because the tag is looked up in fragTags by this index.
			current_frag = frag;
			ft.replace(R.id.fragContainer, fragment, fragTags[current_frag]);
			// No addToBackStack call, so system back goes to onBackPressed rather than popping
			// fragments; an exception thrown here is caught and only logged.
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("my", "replaceFrag error--main");
		}
	}


	/**
	 * Returns true when enforce is set or the main menu is not showing; for example, with
	 * current_frag 0 and enforce false it returns false and the switch is ignored.
	 */
	public boolean isReplace(int frag, boolean enforce) {
		return enforce || (current_frag != FRAG_MAIN);
	}

	public Fragment newFragInstance(int frag) {
		// Each call builds a fresh bundle with the contact and the type, connection and language
		// values, shared by whichever fragment is created.
		Bundle args = new Bundle();
        args.putSerializable("contact", contact);// 当前流程处理的设备信息
		args.putInt("type", device_type);
		args.putInt("connectType", connectType);
		args.putInt("languegecount", languegecount);
		args.putInt("curlanguege", curlanguege);
		args.putIntArray("langueges", langueges);
		switch (frag) {
			case FRAG_DEVICE_INFO:
				deviceInfoFrag = new DeviceInfoFrag();
				deviceInfoFrag.setArguments(args);
				return deviceInfoFrag;
			case FRAG_MAIN: // 主界面
				// The arguments are attached only when mainFrag is first created, so later calls
				// return it with its original bundle.
				if (mainFrag == null) {
					mainFrag = new MainControlFrag();
					mainFrag.setArguments(args);
				}
			return mainFrag;
			case FRAG_VIDEO_CONTROL://视频控制
				videoFrag = new VideoControlFrag();
				videoFrag.setArguments(args);
				return videoFrag;
			case FRAG_RECORD_CONTROL://录像控制
				recordFrag = new RecordControlFrag();
				recordFrag.setArguments(args);
				return recordFrag;
			case FRAG_NET_CONTROL://网络控制
				netFrag = new NetControlFrag();
				netFrag.setArguments(args);
				return netFrag;
			case FRAG_ALARM_CONTROL://报警控制
				alarmFrag = new AlarmControlFrag();
				alarmFrag.setArguments(args);
				return alarmFrag;
			case FRAG_SECURITY_CONTROL://安全控制
				securityFrag = new SecurityControlFrag();
				securityFrag.setArguments(args);
				return securityFrag;
			case FRAG_TIME_CONTROL: // 时间控制
				timeFrag = new TimeControlFrag();
				timeFrag.setArguments(args);
				return timeFrag;
			case FRAG_CROP_IMAGE: //裁剪图片
				cropImageFrag = new CropImageFrag();
				cropImageFrag.setArguments(args);
				return cropImageFrag;

			default:
				return null;
		}
	}


	/**
	 * These playback callbacks of IPBVideoListener are all empty here.
	 */
	@Override
	public void onPlayStart() {

	}

	@Override
	public void onPlayLoadProgress(int i) {

	}

	@Override
	public void onPlayComplete() {

	}

	@Override
	public void openPBVideoSucc() {

	}

	@Override
	public void openPBVideoFail(int i) {

	}

	@Override
	public void closePBVideoSucc() {

	}

	@Override
	public void closePBVideoFail(int i) {

	}

	@Override
	public void pausePBVideoSucc() {

	}

	@Override
	public void pausePBVideoFail(int i) {

	}

	@Override
	public void resumePBVideoSucc() {

	}

	@Override
	public void resumePBVideoFail(int i) {

	}

	@Override
	public void seekPBVideoSucc() {

	}

	@Override
	public void seekPBVideoFail(int i) {

	}


	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// isEnforce defaults to false, so a sender must set it to switch away from the main
			// menu.
			boolean enforce = intent.getBooleanExtra("isEnforce", false);
			// 替换Fragment并设置标题
			if (intent.getAction().equals("com.elvavik.icareallREPLACE_FRAG")) {
				int frag = intent.getIntExtra("frag", -1);
				// Only these seven ids set a title; for any other id the title keeps its previous
				// text.
				if (frag == FRAG_DEVICE_INFO) {
					tv_setting.setText(R.string.device_info);
				} else if (frag == FRAG_TIME_CONTROL) {
					tv_setting.setText(R.string.time_set);
				} else if (frag == FRAG_VIDEO_CONTROL) {
					tv_setting.setText(R.string.media_set);
				} else if (frag == FRAG_SECURITY_CONTROL) {
					tv_setting.setText(R.string.security_set);
				} else if (frag == FRAG_NET_CONTROL) {
					tv_setting.setText(R.string.network_set);
				} else if (frag == FRAG_ALARM_CONTROL) {
					tv_setting.setText(R.string.alarm_set);
				} else if (frag == FRAG_RECORD_CONTROL) {
					tv_setting.setText(R.string.video_set);
				}
				replaceFragment(frag, true, enforce);
			}

			// A camera-info change posts message 0, which finishes this activity.
			if (intent.getAction().equals("com.elvavik.icareallCHANGE_CAMERA_INFO")) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created without a Looper while the activity is being constructed, so it handles messages on
	 * that thread, and posts from the login thread run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
				case 0:
					finish();
					break;
				case 1:
					dialog.stopLoading();
					// getActivity returns this, so the dialog is built whenever message 1 arrives.
					if(getActivity()!=null){
						new MaterialDialog.Builder(MainControlActivity.this)
								.title(R.string.login_failed)
								.content(R.string.login_failed_device_info)
								.autoDismiss(false)
								.canceledOnTouchOutside(false)
								.positiveText(R.string.ensure)
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										dialog.dismiss();
									}
								})
								.show();
					}
					break;
				case 2:
					dialog.stopLoading();
					// Maps login codes 1 to 16 to a toast and shows nothing for other codes; for
					// example a result of 3 shows account_password_wrong.
					switch (result) {
						case 1:
							showShortToast(R.string.login_failed);
							break;
						case 2:
							showShortToast(R.string.handle_error);
							break;
						case 3:
							showShortToast(R.string.account_password_wrong);
							break;
						case 4:
							showShortToast(R.string.parameter_error);
							break;
						case 5:
							showShortToast(R.string.API_error);
							break;
						case 6:
							showShortToast(R.string.access_denied);
							break;
						case 7:
							showShortToast(R.string.device_locked);
							break;
						case 8:
							showShortToast(R.string.max_user);
							break;
						case 9:
							showShortToast(R.string.intercome_occupied);
							break;
						case 10:
							showShortToast(R.string.user_cancel_occuoied);
							break;
						case 11:
							showShortToast(R.string.login_timeout);
							break;
						case 12:
							showShortToast(R.string.unsupport_operation);
							break;
						case 13:
							showShortToast(R.string.unknown_cause);
							break;
						case 14:
							showShortToast(R.string.device_offline);
							break;
						case 15:
							showShortToast(R.string.restore_factory_status);
							break;
						case 16:
							showShortToast(R.string.no_permission);
							break;
						default:
							break;
					}
					break;
				case 3:
					// Sent on a login result of 0 or an online state of 1; it only hides the
					// loading dialog.
					dialog.stopLoading();
					break;
				default:
					break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onBackPressed() {
		// From the main menu, back leaves the activity, returning to MonitorActivity if isMonitor
		// is set; crop image goes to the alarm screen; any other screen returns to the main menu,
		// and enforce true means the switch is never refused.
		switch (current_frag) {
			case FRAG_MAIN:
				if (isMonitor) {
					Intent intent = new Intent(context, MonitorActivity.class);
					intent.putExtra("contact", contact);
					startActivity(intent);
					MainControlActivity.this.finish();
				} else {
					MainControlActivity.this.finish();
				}
				break;
			case FRAG_CROP_IMAGE:
				replaceFragment(FRAG_ALARM_CONTROL, true, true);
				break;
			default:
				replaceFragment(FRAG_MAIN, true, true);
				break;
		}
	}


	@Override
	public void onDestroy() {
		// Unregisters the receiver added in regFilter, then logs out of and destroys the camera
		// object that onCreate logged in.
		context.unregisterReceiver(mReceiver);
		ivyCamera.logout();
		ivyCamera.destroy();
		super.onDestroy();
	}

}
