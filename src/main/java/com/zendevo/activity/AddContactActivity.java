/*
 * An Android screen that adds a camera to the user's list: it checks the device, writes its login
 * details when it has been reset, and registers it with the server. initView reads the intent
 * extras to fill in the device id, set the title and pick gwmac, then opens a probe session and
 * asks for device info; a login error 15 posts handler message 3, which switches the form into
 * setup mode. On the ensure button, the current title text decides the path: setup mode checks the
 * password pair, logs in with an empty password, writes the typed account and password, then calls
 * HttpRequest.addZendevoCamera; the other two titles go through addCamera, which logs in with the
 * typed details before the same server call. A successful add starts MainActivity with the
 * incoming listflag, sends the exit broadcast and finishes, and onDestroy logs out and destroys
 * both camera sessions.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevo.rev.Result;
import com.zendevo.util.HttpRequest;
import com.zendevo.util.StringUtil;
import com.zendevo.widget.PwdTextView;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.DevInfo;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKManager;
import com.dordato.ipclibrary.sdk.SDKResponse;
import com.dordato.ipclibrary.video.IPBVideoListener;
import com.dordato.ipclibrary.video.IVideoListener;
import com.dordato.ipclibrary.video.VideoSurfaceView;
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
 * Registers itself as an Observer on both camera sessions and implements the video and playback
 * listener interfaces, and the click and data hooks from BaseActivity.
 */
public class AddContactActivity extends BaseActivity implements Observer, View.OnClickListener,
        IVideoListener, IPBVideoListener {

    private EditText input_device_id, input_device_name, input_device_password, input_device_nickname;
    private PwdTextView ptv_contact_pwd, ptv_contact_pwd_twice;
    private Button btn_ensure;
    private LoadingDialog dialog;
    private String flag;
    /**
     * Read once from Zksmart.zksmart when the activity object is built, then sent with every
     * server add request.
     */
    String phonemac = Zksmart.zksmart.getPhoneMac();
    /**
     * Set in initView from the listflag extra: the stored "gwMac" value for "gw", an empty string
     * for "phone", and null for any other value.
     */
    String gwmac;
    /**
     * probeCamera is the probe session opened in initView; camera is the session used to add the
     * device. onDestroy logs out and destroys both.
     */
    private IvyCamera probeCamera = new IvyCamera();
    private IvyCamera camera = new IvyCamera();
    private VideoSurfaceView videoview;
    private TextView title_cameraContact;
    /**
     * Comes from the "uid" extra only when flag is "1" or "2"; otherwise it stays null and the
     * probe session gets a null uid.
     */
    private String uid;
    /**
     * Filled from the form on each press of the ensure button; the server request callbacks read
     * these fields, not the widgets.
     */
    String input_id, input_name, input_pwd, input_nickname,input_pwd_twice;
    private RelativeLayout rl_contact_pwd,rl_pwd_twice;
    private LinearLayout layout_manually_add;

    private final String TAG = "AddContactActivity";
    String listflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        // The dialog starts here and the probe's getDevInfo callbacks stop it, so the form stays
        // covered until the probe answers.
        dialog = new LoadingDialog(this);
        dialog.startLoading();
        input_device_id = findView(R.id.input_device_id);
        input_device_name = findView(R.id.input_contact_name);
        input_device_password = findView(R.id.input_contact_pwd);
        input_device_nickname = findView(R.id.input_contact_nickname);
        layout_manually_add = findViewById(R.id.layout_manually_add);
        title_cameraContact = findViewById(R.id.title_cameraContact);
        btn_ensure = findViewById(R.id.bt_ensure);
        videoview = findViewById(R.id.videoview);
        ptv_contact_pwd = findViewById(R.id.ptv_contact_pwd);
        ptv_contact_pwd_twice = findViewById(R.id.ptv_contact_pwd_twice);
        rl_pwd_twice = findViewById(R.id.rl_pwd_twice);
        rl_contact_pwd = findViewById(R.id.rl_contact_pwd);


        // Flag "1" only fills in the device id and keeps the title from the layout; flag "2" also
        // sets the title to add_device_wlan. Because the click handler compares the title text,
        // this choice decides which add path the ensure button takes.
        if (getIntent().getExtras().getString("flag").equals("1") && getIntent().getExtras() != null) {
            uid = getIntent().getExtras().getString("uid");
            Log.i(TAG, "onCreate: ccccccccccccccccccccccc_____________________________" + uid);
            input_device_id.setText(uid);
        } else if (getIntent().getExtras().getString("flag").equals("2") && getIntent().getExtras() != null) {
            uid = getIntent().getExtras().getString("uid");
            Log.i(TAG, "onCreate: ccccccccccccccccccccccc_____________________________" + uid);
            input_device_id.setText(uid);
            title_cameraContact.setText(getString(R.string.add_device_wlan));
        }

        // The same listflag extra is forwarded to MainActivity after a successful add, so it has
        // to be present in the extras.
        if (getIntent().getExtras().getString("listflag").equals("gw")) {
            gwmac = Zksmart.zksmart.getShareVlues("gwMac");
        } else if (getIntent().getExtras().getString("listflag").equals("phone")) {
            gwmac = "";
        }


        isInitCamera();
        Log.e(TAG, "initView: "+phonemac+"gwmac:"+gwmac );
    }


    /**
     * Runs once from initView. The login is handed to Global.es.execute, and getDevInfo is issued
     * right after without waiting for it; the reset state is detected through getDevInfo's
     * onLoginError.
     */
    public void isInitCamera() {
        probeCamera.uid = uid;
        probeCamera.usrName = "admin";
        // The probe logs in as admin with the password SDKManager derives from the uid, not with
        // anything the user typed.
        probeCamera.password = SDKManager.getInstance().getUnfeelingPassword(uid);
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "login: " + probeCamera.login());
            }
        });
        probeCamera.addObserver(this);

        probeCamera.getDevInfo(new ISdkCallback<DevInfo>() {

            @Override
            public void onSuccess(DevInfo arg) {
                Log.e(TAG, "getDevInfo onSuccess. uid= " + arg.uid + " ,mac= " + arg.mac);
                Toast.makeText(AddContactActivity.this, "getDevInfo success. ipc name=" + arg.devName, Toast.LENGTH_SHORT).show();
                dialog.stopLoading();
            }

            @Override
            public void onError(int errCode) {
                Log.e(TAG, "getDevInfo onError:" + errCode);
                dialog.stopLoading();
            }

            @Override
            public void onLoginError(int errCode) {
                Log.e(TAG, "getDevInfo onLoginError:" + errCode);
                if (errCode == 15) {//已经恢复出厂设置
                    // Message 3 changes the title to add_camera_info, and the ensure button checks
                    // that exact text to take the setup path.
                    handler.sendEmptyMessage(3);
                } else if (errCode == 3) {
                    dialog.stopLoading();
                }
                // Every outcome of the probe stops the loading dialog started in initView.
                dialog.stopLoading();
            }
        });
    }

    @Override
    public void initEvent() {
        findView(R.id.bt_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All five values are trimmed, so a password made only of spaces becomes empty and
                // fails the empty check below.
                input_id = input_device_id.getText().toString().trim();
                input_name= input_device_name.getText().toString().trim();
                input_pwd = ptv_contact_pwd.getText().toString().trim();
                input_nickname = input_device_nickname.getText().toString().trim();
                input_pwd_twice = ptv_contact_pwd_twice.getText().toString().trim();


                Log.e(TAG, "onClick: 主机Mac地址为++++++++++++++++++++++++/" + input_id + "/" + input_name + "/" + input_nickname);
                // The checks run in order and the first failure shows its toast and returns
                // without any login: an empty confirm password, a mismatch (for example "abc"
                // against "abd" gives pwd_inconsistence), then the account format, then the
                // password format. StringUtil.checkAccount and checkPassword return true for a
                // value that is rejected.
                if (title_cameraContact.getText().toString().equals(getString(R.string.add_camera_info))) {


                    if(StringUtil.isEmpty(input_pwd_twice)){
                        showShortToast(R.string.passwordagain_null);
                        return;
                    }
                    if (!input_pwd_twice.equals(input_pwd)) {
                        showShortToast(R.string.pwd_inconsistence);
                        return;
                    }


                    if (StringUtil.checkAccount(input_device_name.getText().toString().trim())) {
                        showShortToast(R.string.camera_account_check);
                        return;
                    }

                    if (StringUtil.checkPassword(input_pwd_twice)) {
                        showShortToast(R.string.camera_password_check);
                        return;
                    }

                    dialog.startLoading();
                    // A new session is created for every press in setup mode. It logs in as admin
                    // with an empty password, and the user's chosen details are written only later
                    // by modifyUsrNameAndPwd.
                    camera = new IvyCamera();
                    camera.uid = input_id;
                    camera.usrName = "admin";
                    camera.password = "";

                    // getDoorSensorInfo is called after login returns inside the same runnable, so
                    // its command goes to a session that has already tried to log in.
                    Global.es.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "login: " + camera.login());
                            getDoorSensorInfo();
                        }
                    });
                    // The setup path goes on only from onLoginError; onSuccess and onError just
                    // stop the dialog, so the server record is never added from them.
                    camera.getDevInfo(new ISdkCallback<DevInfo>() {

                        @Override
                        public void onSuccess(DevInfo arg) {
                            Log.e(TAG, "getDevInfo onSuccess. uid= " + arg.uid + " ,mac= " + arg.mac);
                            Toast.makeText(AddContactActivity.this, "getDevInfo success. ipc name=" + arg.devName, Toast.LENGTH_SHORT).show();
                            dialog.stopLoading();
                        }

                        @Override
                        public void onError(int errCode) {
                            Log.e(TAG, "getDevInfo onError:" + errCode);
                            dialog.stopLoading();
                        }

                        @Override
                        public void onLoginError(int errCode) {
                            Log.e(TAG, "getDevInfo onLoginError:" + errCode);
                            // Only a reset device (error 15) continues here: the account and
                            // password the user typed are written to the device first, and the
                            // server record is added only after that write succeeds. Any other
                            // error stops the loading dialog.
                            if (errCode == 15) {//已经恢复出厂设置
                                camera.modifyUsrNameAndPwd(input_name, input_pwd, new ISdkCallback() {
                                    @Override
                                    public void onSuccess(Object arg0) {
                                        HttpRequest.addZendevoCamera(gwmac, input_id, input_name, input_pwd, input_nickname, phonemac, new OnHttpResponseListener() {
                                            @Override
                                            public void onHttpResponse(int requestCode, String result, Exception e) {
                                                if (e == null) {
                                                    // Only a response tagged with request code 52 is
                                                    // handled. A result of 1 counts as added; any other
                                                    // value is shown as this_camera_has_been_added.
                                                    if (requestCode == 52) {
                                                        try {
                                                            // Any exception while parsing the body or reading
                                                            // its result lands in the catch below and shows
                                                            // data_exception.
                                                            Result result1 = JSON.parseObject(result, Result.class);
                                                            if (result1.getResult() == 1) {
                                                                dialog.stopLoading();
                                                                showShortToast(R.string.add_success);
                                                                Intent intent = new Intent(AddContactActivity.this, MainActivity.class);
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("listflag", getIntent().getExtras().getString("listflag"));
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                                                                // Unlike addCamera, this path sends no refresh
                                                                // broadcast and sets no result before finishing.
                                                                sendBroadcast(new Intent("com.elvavik.icareallACTION_EXIT"));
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

                                    // If the device rejects the new account or password, the
                                    // server is never called, so no record exists for a device
                                    // that kept its old login.
                                    @Override
                                    public void onError(int errCode) {
                                        dialog.stopLoading();
                                        showShortToast(getString(R.string.add_camera_info_fail));
                                        Log.e(TAG, "onError: 添加设备信息失败" + errCode);
                                    }

                                    @Override
                                    public void onLoginError(int errCode) {
                                        dialog.stopLoading();
                                        showShortToast(getString(R.string.add_camera_info_fail));
                                        Log.e(TAG, "onLoginError: 添加设备信息登录失败" + errCode);
                                    }
                                });

                            } else {
                                dialog.stopLoading();
                            }
                        }
                    });

                } else if (title_cameraContact.getText().toString().equals(getString(R.string.add_device_wlan))) {
                    // The add_device_wlan and add_online_device titles share addCamera. A title
                    // matching none of the three strings makes the button do nothing.
                    addCamera();
                } else if (title_cameraContact.getText().toString().equals(getString(R.string.add_online_device))) {
                    addCamera();
                }

            }
        });

    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, and the form change for message 3 runs there. Messages 1 and 2 only
     * show a toast, and 1 also opens MainActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(AddContactActivity.this, R.string.add_success, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(AddContactActivity.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("listflag", getIntent().getExtras().getString("listflag"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 2:
                    Toast.makeText(AddContactActivity.this, R.string.this_camera_has_been_added, Toast.LENGTH_LONG).show();
                    break;
                // Setup mode shows the second password row, swaps the first row's background, and
                // changes the hints so the user sets a new account, nickname and password.
                case 3:
                    title_cameraContact.setText(getString(R.string.add_camera_info));
                    rl_pwd_twice.setVisibility(View.VISIBLE);
                    rl_contact_pwd.setBackgroundResource(R.drawable.tiao_bg_center);
                    input_device_name.setHint(getString(R.string.set_camera_account));
                    input_device_nickname.setHint(getString(R.string.set_camera_nickname));
                    input_device_password.setHint(getString(R.string.set_camera_password));
                    break;
            }

        }
    };


    /**
     * Sends the getDoorSensorInfo CGI command over the current camera handle and only logs the
     * result code and JSON; nothing else reads the response.
     */
    private void getDoorSensorInfo() {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                SDKResponse response = CmdHelper.sendCGI(camera.getHandle(), "cmd=getDoorSensorInfo");
                Log.e(TAG, response.result + ", " + response.json);
            }
        });
    }

    /**
     * 添加摄像头
     */
    private void addCamera() {
        // The existing camera object is destroyed and then reused with the typed uid, user name
        // and password, so it keeps its identity for onDestroy.
        dialog.startLoading();
        camera.destroy();
        camera.uid = input_device_id.getText().toString().trim();
        camera.usrName = input_device_name.getText().toString().trim();
        camera.password = ptv_contact_pwd.getText().toString().trim();
        Log.e(TAG, "onClick: 获取摄像头信息为++++++++++++++++++++++++" + input_id + "/" + input_name + "/" + input_nickname + camera.uid + "/" + camera.usrName);
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = camera.login();
                Log.e(TAG, "login2: " + result);
                // A login result of 0 means success; only then is the server record added, using
                // the values captured at the button press.
                if (result == 0) {

                        dialog.startLoading();
                        HttpRequest.addZendevoCamera(gwmac, input_id, input_name, input_pwd, input_nickname, phonemac, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String result, Exception e) {
                                if (e == null) {
                                    if (requestCode == 52) {
                                        try {
                                            Result result1 = JSON.parseObject(result, Result.class);
                                            if (result1.getResult() == 1) {
                                                dialog.stopLoading();
                                                showShortToast(R.string.add_success);
                                                Log.e(TAG, "response: +++++++++++++++++++++++++++++++++++++++添加摄像头成功");
                                                Intent intent = new Intent(AddContactActivity.this, MainActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("listflag", getIntent().getExtras().getString("listflag"));
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                //通知另外一个界面关闭刷新列表 再跳入主界面
                                                Intent refresh = new Intent("com.elvavik.icareall" + "refresh.contants");
                                                refresh.putExtra("type", "auto");
                                                sendBroadcast(refresh);
                                                //返回添加设备界面，然后跳入主界面
                                                setResult(4);
                                                finish();

                                                //通知另外一个界面关闭刷新列表 再跳入主界面
                                                sendBroadcast(new Intent("com.elvavik.icareallACTION_EXIT"));



                                            } else {
                                                dialog.stopLoading();
                                                Log.e(TAG, "response: +++++++++++++++++++++++++++++++++++++++此摄像头已被添加");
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

                } else {
                    // Login codes 1 to 16 each map to their own message. For example, 3 shows
                    // account_password_wrong and 15 shows restore_factory_status. Any other
                    // non-zero code only stops the dialog.
                    dialog.stopLoading();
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
                    }
                }

            }
        });
        // The observer is added after the login is handed off, on the same object initView's
        // session pattern uses.
        camera.addObserver(this);
    }

    /**
     * matches needs the whole string to fit: word characters, one dot, then exactly Java, cpp or
     * class. So "Main.cpp" gives true, while "main.java" (lowercase j) and "a.b.cpp" (a dot is not
     * a word character) give false.
     */
    private boolean isCodeFileName(String s) {
        if (s.matches("\\w*[.](Java|cpp|class)"))//正则表达式
        {
            return true;
        } else
            return false;
    }

    /**
     * Each session is logged out before it is destroyed. The null checks cover a field that was
     * reassigned during the screen's life.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.logout();
            camera.destroy();
        }
        if (probeCamera != null) {
            probeCamera.logout();
            probeCamera.destroy();
        }
        finish();
        // Removes any pending runTimeout post from this handler so it cannot run after the screen
        // is gone.
        handler.removeCallbacks(runTimeout);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            Message msg = (Message) data;
        }
    }

    /**
     * The live-video and playback callbacks from here down have empty bodies, so no video event
     * changes this screen.
     */
    @Override
    public void onPlayStart() {

    }

    @Override
    public void firstFrameDone(byte[] avFrame) {

    }

    @Override
    public void onPlayLoadProgress(int progress) {

    }

    @Override
    public void onPlayComplete() {

    }

    @Override
    public void openVideoSucc() {

    }

    @Override
    public void openVideoFail(int errorCode) {

    }

    @Override
    public void closeVideoSucc() {

    }

    @Override
    public void closeVideoFail(int errorCode) {

    }

    @Override
    public void snapFinished(byte[] imageData) {

    }

    @Override
    public void openPBVideoSucc() {

    }

    @Override
    public void openPBVideoFail(int errorCode) {

    }

    @Override
    public void closePBVideoSucc() {

    }

    @Override
    public void closePBVideoFail(int errorCode) {

    }

    @Override
    public void seekPBVideoSucc() {

    }

    @Override
    public void seekPBVideoFail(int errorCode) {

    }

    @Override
    public void pausePBVideoSucc() {

    }

    @Override
    public void pausePBVideoFail(int errorCode) {

    }

    @Override
    public void resumePBVideoSucc() {

    }

    @Override
    public void resumePBVideoFail(int errorCode) {

    }

    /**
     * When run, it hides the base progress dialog and shows the password timeout toast. onDestroy
     * removes it from handler.
     */
    Runnable runTimeout = new Runnable() {

        @Override
        public void run() {
            dismissProgressDialog();
            showShortToast(R.string.CheckPassWardActivity_password_timeouts);
        }
    };

    /**
     * Returns this activity for BaseActivity code that needs an Activity reference.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {

    }
}
