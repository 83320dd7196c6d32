/*
 * Runs the GPRS pairing screen. The user types a gateway IMEI or fills it from a scanned QR code,
 * then types a password, and the activity sends a request to that gateway through SendDataRunnable
 * on a new thread. Replies come back as Message codes on the main-thread handler. A code 20 reply
 * carries a password that is checked against the typed one; a match, or a code 3 reply, runs the
 * setTime runnable. That runnable sends the current time, opens SetNameActivity for the gateway
 * and closes this screen. The opening dialog can instead lead to GprsSettingsActivity, after the
 * SMS permission check in the dispatcher.
 */
package com.elvavik.icareall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.utils.CheckCamera;
import com.elvavik.icareall.utils.MACTools;
import com.elvavik.icareall.utils.NetworkCheck;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;

import java.text.SimpleDateFormat;
import java.util.Date;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class GprsProvingActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0x00;
	
	/**
	 * Holds the gateway identifier. Its trimmed text must be 12 or 15 characters long before a
	 * send starts.
	 */
	private EditText gwIEM;
	private EditText gw_psd;
	private CheckBox display_pwd;
	private Button qr_scan;
	private Button start;
	private Button cancel;
	/**
	 * Kept in a field so the handler can stop it when any reply arrives.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * configData and runnable are replaced on every send, both in the start click and in the
	 * delayed resends.
	 */
	private ConfigData configData;
	private SendDataRunnable runnable;
	/**
	 * Set on the start click and reused by every later send and by the SetNameActivity launch.
	 * Until then it is null.
	 */
	private String gwMac;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((Zksmart)getApplication()).addActivitys(this);
		setContentView(R.layout.activity_gprs_proving);
		initView();
		// Only the negative answer acts: it opens the GPRS settings screen once the SMS
		// permissions are granted. The positive answer just dismisses the dialog and keeps this
		// screen.
		new MaterialDialog.Builder(this)
		.content(R.string.SelectModeActivity_is_open_gprs)
		.positiveText(R.string.SelectModeActivity_yes)
		.negativeText(R.string.SelectModeActivity_no)
		.onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				// Goes through the dispatcher, so the settings screen opens only once both SMS
				// permissions are granted.
				GprsProvingActivityPermissionsDispatcher.goToGprsSettingWithPermissionCheck(GprsProvingActivity.this);
			}
		}).show();
	}
	/**
	 * The dispatcher calls this once SEND_SMS and READ_SMS are both held.
	 */
	@NeedsPermission({Manifest.permission.SEND_SMS,Manifest.permission.READ_SMS})
	public void goToGprsSetting() {
		startActivity(new Intent(this,GprsSettingsActivity.class));
	}

	@OnShowRationale({Manifest.permission.SEND_SMS,Manifest.permission.READ_SMS})
	void showRationaleForSMS(final PermissionRequest request) {
		new MaterialDialog.Builder(this)
				.title(R.string.permission_request)
				.content(R.string.sms_permission)
				.positiveText(R.string.MainActivity_allow)
				.negativeText(R.string.reject)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						request.proceed();
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				request.cancel();
			}
		}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result lets the dispatcher see its request code and open the settings
		// screen once the permissions are granted.
		GprsProvingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	private void initView() {
		Titlebar titlebar = this.findViewById(R.id.titlebar);
		titlebar.setTitle(getString(R.string.no_hear));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				GprsProvingActivity.this.finish();
			}
		});

		loadingDialog = new LoadingDialog(this);
		gwIEM = this.findViewById(R.id.gwIEM);
		gw_psd = this.findViewById(R.id.gw_psd);
		// The password starts masked; the checkbox listener below switches between masked and
		// plain text.
		gw_psd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		display_pwd = this.findViewById(R.id.display_pwd);
		qr_scan = this.findViewById(R.id.qr_scan);
		start = this.findViewById(R.id.start);
		cancel = this.findViewById(R.id.cancel);
		start.setOnClickListener(this);
		cancel.setOnClickListener(this);
		qr_scan.setOnClickListener(this);

		display_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// HideReturnsTransformationMethod shows the typed characters in plain text.
				if (display_pwd.isChecked()) {
					gw_psd
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					gw_psd
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}

			}

		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.cancel:
				finish();
				break;
			case R.id.qr_scan:
				// The camera is checked first so the scanner is not started when it cannot open
				// the camera.
				boolean isCanUse = new CheckCamera( ).isCameraCanUse();
				if( !isCanUse ) {
					Toast.makeText(this, getString(R.string.NoticeActivity_camera_no_permission),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Limits the scanner to QR codes, and the result comes back to onActivityResult
				// under request code 1.
				HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create();
				ScanUtil.startScan(this, 1/* REQUEST_CODE_SCAN_ONE */, options);
				break;
			case R.id.start:
				if (!new NetworkCheck(this).checkNet(this)) {
					Toast.makeText(this, getString(R.string.RouteProvingActivity_network_error),
							Toast.LENGTH_LONG).show();
					return;
				}
				// Only the length is checked, not the characters. With surrounding spaces trimmed,
				// "123456789012" (12) or a 15-character IMEI passes, and 13 characters is
				// rejected.
				if(!(gwIEM.getText().toString().trim().length()==12 || gwIEM.getText().toString().trim().length()==15)){
					Toast.makeText(this, R.string.GprsProvingActivity_imei_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				// The dialog cannot be dismissed by an outside tap, so it stays up until a handler
				// case calls stopLoading.
				loadingDialog.startLoading();

				loadingDialog.setCanceledOnTouchOutside(false);
				// For a 15-character value the first three characters are dropped:
				// "860123456789012" gives gwMac "123456789012". A 12-character value is used as
				// typed.
				if(gwIEM.getText().toString().trim().length()==15) {
					gwMac=gwIEM.getText().toString().trim().substring(3,15);
				}else{
					gwMac=gwIEM.getText().toString().trim();
				}

				configData = new ConfigData();
				configData.setCmddata(new CmdData());
				// Function "027", command "001", carrying this phone's MAC address. setTime()
				// builds the same request.
				configData.getCmddata().setFuncationCode("027");
				configData.getCmddata().setCommondno("001");
				configData.getCmddata().setData(MACTools.getMacAddress(this));
				// The activity's handler goes to the worker so its replies reach the switch in
				// handleMessage.
				runnable = new SendDataRunnable(this, handler, configData,gwMac);
				new Thread(runnable).start();
				break;
		}
	}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Cancelled scans and empty results leave the field unchanged.
	if (resultCode != RESULT_OK) {
		return;
	}
	if(data == null) {
		return;
	}
	// Must match the request code passed to ScanUtil.startScan.
	if(requestCode != 1)
		return;
	HmsScan res = data.getParcelableExtra(ScanUtil.RESULT);
	if (res != null) {
		// The scanned text goes into the field as is; the length check still runs when Start is
		// pressed.
		String result = res.getOriginalValue().trim();
		gwIEM.setText(result);
	}
}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so the cases below can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 14:
					loadingDialog.stopLoading();

					Toast.makeText(GprsProvingActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
					break;
				case 20:
					// Converts msg.obj to text; a null object becomes "null", which yields an
					// empty password.
					String strPassWord = getPassword(msg.obj+"");
					// Compares the trimmed typed password with the digits taken from the reply.
					if (gw_psd.getText().toString().trim().equals(strPassWord)) {
						handler.post(setTime);
					}else {
						loadingDialog.stopLoading();
						// Clears the field so the user must type the password again.
						gw_psd.setText("");
						new MaterialDialog.Builder(GprsProvingActivity.this)
								.content(R.string.ConfigActivity_incorrect_pw)
								.positiveText(R.string.HomesDetailActivity_ok).show();
					}
					break;
				case 3:
					// Code 3 runs the same setTime runnable, delayed by 500 ms, with no password
					// comparison.
					handler.postDelayed(setTime, 500);
					break;
				case 5:
					loadingDialog.stopLoading();
					String error = (String) msg.obj;
					Toast.makeText(GprsProvingActivity.this, error, Toast.LENGTH_LONG).show();
					break;
				case 4:
					loadingDialog.stopLoading();
					Toast.makeText(GprsProvingActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts),
							Toast.LENGTH_LONG).show();
					break;
			}
		};
	};
	/**
	 * Sends the 027/001 request again after one second on the handler's thread, using the current
	 * gwMac.
	 */
	private void setTime()
	{
		handler.postDelayed(new Runnable(){
			public void run() {
				configData = new ConfigData();
				configData.setCmddata(new CmdData());
				configData.getCmddata().setFuncationCode("027");
				configData.getCmddata().setCommondno("001");
				configData.getCmddata().setData(MACTools.getMacAddress(GprsProvingActivity.this));
				runnable = new SendDataRunnable(GprsProvingActivity.this, handler, configData,gwMac);
				new Thread(runnable).start();
			}
		}, 1000);
	}

	/**
	 * Skips the first character, then collects digits until the first non-digit. "P1234ab" gives
	 * "1234"; a string of length 0 or 1, or one whose second character is not a digit, gives "".
	 */
	private String getPassword(String string) {
		StringBuffer strPassword = new StringBuffer();
		for (int i = 1; i < string.length(); i++) {
			char c = string.charAt(i);
			if (Character.isDigit(c))
				strPassword.append(c);
			else
				break;
		}
		return strPassword.toString();
	}
	Runnable setTime = new Runnable(){

		@Override
		public void run() {
			// Formats the current time as 14 digits, from year down to seconds, which become the
			// data of command "007".
			SimpleDateFormat sdf  =    new  SimpleDateFormat("yyyyMMddHHmmss");
			Date currentTime = new Date( );
			String Time = sdf.format(currentTime);
			ConfigData configData = new ConfigData();
			configData.setCmddata(new CmdData());
			configData.getCmddata().setFuncationCode("007");
			configData.getCmddata().setData(Time+"");
			// A new bare Handler is passed, so replies to this send do not reach the switch above.
			// The screen moves on without waiting for them.
			runnable = new SendDataRunnable(GprsProvingActivity.this, new Handler(), configData,gwMac);
			new Thread(runnable).start();
			Intent intent = new Intent(GprsProvingActivity.this, SetNameActivity.class);
			intent.putExtra("isGprs", true);
			intent.putExtra("gwMac", gwMac);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from SetNameActivity does
			// not return here.
			GprsProvingActivity.this.finish();
		}
	};
}
