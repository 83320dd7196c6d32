/*
 * Adds a camera as a contact. The camera id comes read-only from the "uid" extra, and the user
 * types a nickname. On confirm, a background task on Global.es logs into the camera as "admin"
 * with a password generated from that uid. It then posts message 3 on success or 4 on failure to a
 * main-thread handler. Message 3 registers the camera over HTTP with the gateway MAC, the phone
 * MAC and the nickname, then opens MainActivity and finishes. Message 4 turns the stored login
 * code into a toast. Code 15 first rewrites the camera's credentials and then registers it the
 * same way.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendevo.rev.Result;
import com.zendevo.util.HttpRequest;
import com.zendevo.util.StringUtil;
import com.ivyio.crypto.IvyCryptoJni;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKResponse;
import com.elvavik.icareall.R;
import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.view.LoadingDialog;

import java.net.SocketTimeoutException;
import java.util.Observable;
import java.util.Observer;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

/**
 * 添加联系人界面
 */

public class Add4GContactActivity extends BaseActivity implements Observer,View.OnClickListener {

	private LoadingDialog dialog ;
	private EditText input_device_id,input_device_nickname;

	/**
	 * uid is the intent extra used for the password and for the code-15 registration. input_id is
	 * the trimmed field text used in the message-3 registration.
	 */
	private String uid,flag;
	
	private Button btn_ensure;
	/**
	 * phonemac is read once, when the activity object is built. gwmac is set in initView from the
	 * "listflag" extra.
	 */
	String phonemac =Zksmart.zksmart.getPhoneMac() ,gwmac,listflag; //手机mac地址
	String input_id,input_nickname;
	
	/**
	 * This is written by the executor task before it posts message 4, and the handler reads it in
	 * case 4 to choose the error toast.
	 */
	private int loginResult;
	private IvyCamera camera = new IvyCamera();
	private final String TAG = "Add4GContactActivity";
	Runnable runTimeout = new Runnable() {
		
		@Override
		public void run() {
			dismissProgressDialog();
			showShortToast(R.string.CheckPassWardActivity_password_timeouts);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_4gcamera);
		initView();
		initData();
		initEvent();
	}
	@Override
	public void initView() {
		dialog = new LoadingDialog(this);
		input_device_id = findView(R.id.input_device_id);
		input_device_nickname = findView(R.id.input_contact_nickname);
		btn_ensure=findViewById(R.id.bt_ensure);
		// The id cannot be edited; its text comes only from the "uid" extra below.
		input_device_id.setEnabled(false);
		
		if (getIntent().getExtras().getString("uid") != null) {
			uid= getIntent().getExtras().getString("uid");
			Log.i("Add4GContactActivity", "onCreate: ccccccccccccccccccccccc_____________________________"+uid);
			input_device_id.setText(uid);
		}
		
		// The "listflag" extra must be present, since equals is called on it directly. A value
		// other than "gw" or "phone" leaves gwmac null.
		if(getIntent().getExtras().getString("listflag").equals("gw")) {
			gwmac=Zksmart.zksmart.getShareVlues("gwMac");
		}else if(getIntent().getExtras().getString("listflag").equals("phone")) {
			gwmac="";
		}
		
		Log.e(TAG, "initView: "+phonemac+"gwmac:"+gwmac);
		
	}

	@Override
	public void initData() {}

	@Override
	public void initEvent() {
		findView(R.id.bt_ensure, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input_id = input_device_id.getText().toString().trim();
				input_nickname = input_device_nickname.getText().toString().trim();
				Log.e(TAG, "onClick: 主机Mac地址为++++++++++++++++++++++++"+input_id+"/"+input_nickname);
				// An empty id or nickname, after trimming, stops here with a toast, before any
				// login or network call.
				if (StringUtil.isEmpty(input_id)) {
					showShortToast(R.string.input_contact_id);
					return;
				} else if (StringUtil.isEmpty(input_nickname)) {
					showShortToast(R.string.input_contact_name);
					return;
				}

				addCamera();
			}
		});
	}
	
	private void addCamera() {
		dialog.startLoading();
		// The same camera object serves every confirm tap. destroy runs before its uid and
		// credentials are reassigned for the new attempt.
		camera.destroy();
		camera.uid =input_device_id.getText().toString().trim();
		camera.usrName = "admin";
		// The password comes from uid, not from the typed text. The same password is later sent to
		// the server in case 3 and case 15.
		camera.password = IvyCryptoJni.generatePassword(uid);
		Log.e(TAG, "onClick: 获取摄像头信息为++++++++++++++++++++++++"+input_id+"/"+input_nickname+camera.uid+"/"+camera.usrName);

		// Handle and login calls run on the executor. Their outcome goes back through handler
		// messages so that dialogs and toasts are touched on the main thread.
		Global.es.execute(new Runnable() {
			public void run() {
				camera.getHandle();// 获取句柄
				int result = camera.login();// 登陆
				loginResult = result;
				Log.e(TAG, "login: "+result);
				// This submits a separate task that only logs a reply. It has no effect on whether
				// message 3 or 4 is sent.
				getDoorSensorInfo();
				if (result == 0) {
					handler.sendEmptyMessage(3);//登录成功
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		});
	}
	//查询门磁信息
	private void getDoorSensorInfo(){
		Global.es.execute(new Runnable() {
			@Override
			public void run() {
				SDKResponse response = CmdHelper.sendCGI(camera.getHandle(), "cmd=getDoorSensorInfo");
				Log.e(TAG, response.result+", "+response.json);
			}
		});
	}
	
/**
 * The handler is created with the no-argument constructor while the activity is built on the main
 * thread, so handleMessage runs there. Cases 1 and 2 only show toasts.
 */
private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			int type = msg.what;
			switch (type) {
			case 1:
				Toast.makeText(Add4GContactActivity.this, R.string.add_success,
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Add4GContactActivity.this,
						MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("listflag", getIntent().getExtras()
						.getString("listflag"));
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 2:
				Toast.makeText(Add4GContactActivity.this,
						R.string.this_camera_has_been_added, Toast.LENGTH_LONG)
						.show();
				break;
			case 3: // 登录成功
				dialog.startLoading();
				HttpRequest.addZendevoCamera(gwmac, input_id, "admin", camera.password, input_nickname, phonemac,
						new OnHttpResponseListener() {
							
							@Override
							public void onHttpResponse(int requestCode, String response, Exception e) {
								
								if(e == null){
									// A response with any other request code and no exception is
									// not handled here.
									if(requestCode == 52){

										try {
											Result result = JSON.parseObject(response,Result.class);
											// A result of 1 means the camera was added. Any other
											// value is reported as already added.
											if(result.getResult() == 1){
												dialog.stopLoading();
												showShortToast(R.string.add_success);
												Log.e(TAG, "response: +++++++++++++++++++++++++++++++++++++++添加摄像头成功");
												Intent intent = new Intent(Add4GContactActivity.this,
														MainActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("listflag", getIntent().getExtras().getString("listflag"));
												intent.putExtras(bundle);
												startActivity(intent);

												// After MainActivity is started with the same
												// listflag, a refresh broadcast with type "auto" is
												// sent. Then result code 4 is set, the activity
												// finishes, and an exit broadcast is sent.
												Intent intentbroadcast = new Intent("com.elvavik.icareallrefresh.contants");
												intentbroadcast.putExtra("type", "auto");
												sendBroadcast(intentbroadcast);

												setResult(4);
												finish();
												Intent intentclose = new Intent("com.elvavik.icareallACTION_EXIT");
												sendBroadcast(intentclose);
												
											}else {
												dialog.stopLoading();
												Log.e(TAG, "response: +++++++++++++++++++++++++++++++++++++++此摄像头已被添加");
												showShortToast(R.string.this_camera_has_been_added);
											}
											
										} catch (Exception e1) {
											dialog.stopLoading();
											showShortToast(R.string.data_exception);
										}
									}
								}else if(e instanceof SocketTimeoutException){
									dialog.stopLoading();
									showShortToast(R.string.time_out);
								}else{
									dialog.stopLoading();
									showShortToast(R.string.network_error);
								}
							}
						});
				break;
			case 4:
				dialog.stopLoading();
				// Each known login code maps to one message; for example, 3 shows the
				// wrong-password toast. A code with no case hides the loader and shows nothing.
				switch (loginResult){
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
					case 15: // 默认密码，修改后再添加
						// The camera's account is set to "admin" with its own generated password, the
						// one login tried, and it is registered with them as in case 3. Both error
						// callbacks only hide the loader and report the failure.
						camera.modifyUsrNameAndPwd("admin", camera.password, new ISdkCallback() {
							@Override
							public void onSuccess(Object object) {
								// This passes uid, where case 3 passes input_id. The id field is
								// filled from uid and cannot be edited.
								HttpRequest.addZendevoCamera(gwmac, uid, "admin", camera.password, input_nickname, phonemac,
										new OnHttpResponseListener() {
											@Override
											public void onHttpResponse(int requestCode, String response, Exception e) {
												if (e == null) {
													if (requestCode == 52) {
														try {
															Result result = JSON.parseObject(response, Result.class);
															if (result.getResult() == 1) {
																dialog.stopLoading();
																showShortToast(R.string.add_success);
																Intent intent = new Intent(Add4GContactActivity.this, MainActivity.class);
																Bundle bundle = new Bundle();
																bundle.putString("listflag", getIntent().getExtras().getString("listflag"));
																intent.putExtras(bundle);
																startActivity(intent);

																// Unlike case 3, this success path sends no refresh
																// broadcast and sets no result code before
																// finishing.
																Intent intentclose = new Intent("com.elvavik.icareallACTION_EXIT");
																sendBroadcast(intentclose);
																finish();
															} else {
																dialog.stopLoading();
																showShortToast(R.string.this_camera_has_been_added);
															}

														} catch (Exception e1) {
															dialog.stopLoading();
															showShortToast(R.string.data_exception);
														}
													}
												} else if (e instanceof SocketTimeoutException) {
													dialog.stopLoading();
													showShortToast(R.string.time_out);
												} else {
													dialog.stopLoading();
													showShortToast(R.string.network_error);
												}
											}
										});
							}

							@Override
							public void onError(int i) {
								dialog.stopLoading();
								showShortToast(getString(R.string.add_camera_info_fail));
								Log.e(TAG, "onError: 添加设备信息失败"+i);
							}

							@Override
							public void onLoginError(int i) {
								dialog.stopLoading();
								showShortToast(getString(R.string.add_camera_info_fail));
								Log.e(TAG, "onLoginError: 添加设备信息登录失败"+i);
							}
						});
						break;
					case 16:
						showShortToast(R.string.no_permission);
						break;
					default:
						break;
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The camera session is logged out and destroyed when the activity ends, and any queued
		// runTimeout callback is removed from the handler.
		if (camera != null) {
			camera.logout();
			camera.destroy();
		}
		finish();
		handler.removeCallbacks(runTimeout);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data != null) {
			// A non-null update must be an android.os.Message, or this cast throws. Nothing else
			// is done with it.
			Message messages = (Message) data;

		}
	}

	@Override
	public Activity getActivity() 
	{
		return this;
	}

	@Override
	public void onClick(View v) {
		
	}
}
