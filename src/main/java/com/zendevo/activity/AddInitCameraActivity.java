/*
 * Collects a camera id, an account name, a password entered twice and a nickname. It then sets
 * that account on the camera through the SDK, and only after that registers the camera with the
 * server under the gateway MAC. onCreate runs initView, initData and initEvent in that order.
 * initView prefills the id from a "uid" extra, and initEvent attaches the confirm handler, which
 * validates the fields, builds a new IvyCamera and chains the SDK callback into the HTTP request.
 * On success it opens MainActivity, broadcasts an exit action and finishes; failures stop the
 * loading dialog and show a toast.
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

import com.zendevo.entity.Camera;
import com.zendevo.rev.Result;
import com.zendevo.util.HttpRequest;
import com.zendevo.util.StringUtil;
import com.zendevo.widget.PwdTextView;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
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

public class AddInitCameraActivity extends BaseActivity implements Observer, View.OnClickListener, IVideoListener, IPBVideoListener
{

    private final String TAG = "AddContactActivity";
    private LinearLayout layout_manually_add;
    private EditText input_device_id;
    private EditText input_device_name;
    private EditText input_device_password;
    private EditText input_device_nickname;
    private Button btn_ensure;
    private LoadingDialog dialog;
    private PwdTextView ptv_contact_pwd;
    private VideoSurfaceView videoview;
    private TextView title_cameraContact;
    private RelativeLayout rl_pwd_twice;
    private RelativeLayout rl_contact_pwd;
    private PwdTextView ptv_contact_pwd_twice;
    Camera saveContact = new Camera();
    /**
     * Replaced with a fresh instance on each confirm tap. onDestroy acts on whichever instance is
     * current at that time.
     */
    private IvyCamera camera = new IvyCamera();
    /**
     * Read from the app's shared values once, when the activity object is built, so
     * Zksmart.zksmart must already exist then. In this class the field appears only in the confirm
     * log line.
     */
    String gwmac = Zksmart.zksmart.getShareVlues("gwMac");
    /**
     * Also read once at construction. It is sent as the phone MAC argument of the registration
     * request.
     */
    String phonemac = Zksmart.zksmart.getPhoneMac();
    String input_id;
    String input_name;
    String input_pwd;
    String input_nickname;
    private String uid;
    private String flag;
    String input_pwd_twice;


    /**
     * When run, dismisses the progress dialog and shows the password-timeout toast. onDestroy
     * removes it from handler so a pending posting cannot fire after the screen is gone.
     */
    Runnable runTimeout = new Runnable()
    {
        @Override
        public void run()
        {
            dismissProgressDialog();
            showShortToast(R.string.CheckPassWardActivity_password_timeouts);
        }
    };

    /**
     * Created on the thread that builds the activity. onDestroy uses it to drop any pending
     * runTimeout.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case 1:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView()
    {
        dialog = new LoadingDialog(this);
        input_device_id = findView(R.id.input_device_id);//输入摄像机ID
        input_device_name = findView(R.id.input_contact_name);//输入摄像机账号
        input_device_password = findView(R.id.input_contact_pwd);//输入摄像机密码
        input_device_nickname = findView(R.id.input_contact_nickname);//输入摄像机昵称
        layout_manually_add = (LinearLayout) findViewById(R.id.layout_manually_add);
        title_cameraContact = (TextView) findViewById(R.id.title_cameraContact);
        btn_ensure = (Button) findViewById(R.id.bt_ensure);
        videoview = (VideoSurfaceView) findViewById(R.id.videoview);

        ptv_contact_pwd = findViewById(R.id.ptv_contact_pwd);
        ptv_contact_pwd_twice = findViewById(R.id.ptv_contact_pwd_twice);

        rl_pwd_twice = findViewById(R.id.rl_pwd_twice);
        rl_contact_pwd = findViewById(R.id.rl_contact_pwd);
        // The password is asked for twice, so its second row shows.
        rl_pwd_twice.setVisibility(View.VISIBLE);

        // Without extras, uid stays null and the id field starts empty. With extras, the id field
        // is prefilled from the "uid" extra and can still be edited.
        if (getIntent().getExtras() != null) {
            uid = getIntent().getExtras().getString("uid");
            Log.i(TAG, "onCreate: ccccccccccccccccccccccc_____________________________"+uid);
            input_device_id.setText(uid);
        }
    }


    @Override
    public void initData()
    {
    }

    @Override
    public void initEvent()
    {
        findView(R.id.bt_ensure, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All five fields are trimmed before they are checked and sent. So a password
                // typed with trailing spaces is stored without them.
                input_id = input_device_id.getText().toString().trim();
                input_name = input_device_name.getText().toString().trim();
                input_pwd = ptv_contact_pwd.getText().toString().trim();
                input_nickname = input_device_nickname.getText().toString().trim();
                input_pwd_twice = ptv_contact_pwd_twice.getText().toString().trim();
                // A fresh IvyCamera is built on each tap from the id, name and password. The SDK
                // call below runs on this instance.
                camera = new IvyCamera();
                camera.uid = input_id;
                camera.usrName = input_name;
                camera.password = input_pwd;
                Log.e(TAG, "onClick: 主机Mac地址为++++++++++++++++++++++++" + gwmac + "/" + input_id + "/" + input_name + "/" + input_nickname + camera.uid + "/" + camera.usrName);

                // Checks run in field order and stop at the first failure, so only one toast
                // shows. The two passwords must then match exactly after trimming: "abc " and
                // "abc" pass, but "abc" and "Abc" fail.
                if (StringUtil.isEmpty(input_id))
                {
                    showShortToast(R.string.input_contact_id);
                    return;
                }

                if (StringUtil.isEmpty(input_name))
                {
                    showShortToast(getString(R.string.input_camera_account));
                    return;
                }
                if (StringUtil.isEmpty(input_pwd))
                {
                    showShortToast(R.string.input_password);
                    return;
                }
                if (StringUtil.isEmpty(input_pwd_twice))
                {
                    showShortToast(R.string.passwordagain_null);
                    return;
                }
                if (!input_pwd_twice.equals(input_pwd))
                {
                    showShortToast(R.string.pwd_inconsistence);
                    return;
                }

                // The dialog started here is stopped in each SDK error callback, in each network
                // error branch, in both server result branches and in the parse-failure branch
                // below.
                dialog.startLoading();
                // The server registration is nested in onSuccess, so it runs only after the SDK
                // accepts the new name and password; an SDK failure sends no request.
                camera.modifyUsrNameAndPwd(input_name, input_pwd, new ISdkCallback()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        // The gateway MAC is re-read here rather than taken from the gwmac field.
                        // The id sent is the one in the ID field, the camera just set up.
                        HttpRequest.addZendevoCamera(Zksmart.zksmart.getShareVlues("gwMac"), input_id, input_name, input_pwd, input_nickname, phonemac, new OnHttpResponseListener()
                        {
                            @Override
                            public void onHttpResponse(int requestCode, String resultJson, Exception e)
                            {
                                // A transport exception ends handling here. SocketTimeoutException
                                // gets the timeout toast, and any other exception gets the generic
                                // network toast.
                                if (e != null)
                                {
                                    if (e instanceof SocketTimeoutException)
                                    {
                                        dialog.stopLoading();
                                        showShortToast(R.string.time_out);
                                    } else
                                    {
                                        dialog.stopLoading();
                                        showShortToast(R.string.network_error);
                                    }
                                    return;
                                }
                                // The response body is examined only when requestCode is 52. Other
                                // codes match no case.
                                switch (requestCode)
                                {
                                    case 52:
                                        try
                                        {
                                            // A parse failure, or a null parse result reaching
                                            // getResult, throws into the catch below, which shows
                                            // the data-exception toast.
                                            Result result = JSON.parseObject(resultJson, Result.class);
                                            // A result of 1 counts as success. Any other value is
                                            // reported to the user as the camera having already
                                            // been added.
                                            if (result.getResult() == 1)
                                            {
                                                dialog.stopLoading();
                                                showShortToast(R.string.add_success);
                                                Log.e(TAG, "response: +++++++++++++++++++++++++++++++++++++++添加摄像头成功");
                                                Intent intent = new Intent(AddInitCameraActivity.this, MainActivity.class);
                                                // listflag is passed on from this activity's own
                                                // intent and is null when none was given.
                                                intent.putExtra("listflag", getIntent().getStringExtra("listflag"));
                                                startActivity(intent);
                                                // The exit action is broadcast before finish, so any
                                                // receiver registered for it gets the broadcast
                                                // while this screen is still open.
                                                sendBroadcast(new Intent("com.elvavik.icareallACTION_EXIT"));
                                                finish();
                                            } else
                                            {
                                                dialog.stopLoading();
                                                Log.e(TAG, "response: +++++++++++++++++++++++++++++++++++++++此摄像头已被添加");
                                                showShortToast(R.string.this_camera_has_been_added);
                                            }
                                        } catch (Exception a)
                                        {
                                            dialog.stopLoading();
                                            showShortToast(R.string.data_exception);
                                        }
                                        break;

                                }
                            }
                        });
                    }

                    // Both SDK failure callbacks show the same toast; only the logged text and
                    // errCode differ.
                    @Override
                    public void onError(int errCode)
                    {
                        dialog.stopLoading();
                        showShortToast(getString(R.string.add_camera_info_fail));
                        Log.e(TAG, "onError: 添加设备信息失败" + errCode);
                    }

                    @Override
                    public void onLoginError(int errCode)
                    {
                        dialog.stopLoading();
                        showShortToast(getString(R.string.add_camera_info_fail));
                        Log.e(TAG, "onLoginError: 添加设备信息登录失败" + errCode);
                    }
                });

            }
        });

    }


    //获取门磁配置
    private void getDoorSensorInfo()
    {
        // Runs on the shared executor Global.es because sendCGI returns its SDKResponse
        // synchronously. This keeps that wait off the calling thread. Only the result and JSON are
        // logged.
        Global.es.execute(new Runnable()
        {
            @Override
            public void run()
            {
                SDKResponse resp = CmdHelper.sendCGI(camera.getHandle(), "cmd=getDoorSensorInfo");
                Log.e(TAG, resp.result + ", " + resp.json);
            }
        });
    }


    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Logout is called before destroy on the current camera instance.
        if (camera != null)
        {
            camera.logout();
            camera.destroy();
        }
        finish();

        // Removing runTimeout keeps a pending posting from dismissing a dialog or showing a toast
        // on a destroyed screen.
        handler.removeCallbacks(runTimeout);
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // A non-null data value must be a Message; any other type throws ClassCastException at the
        // cast.
        if (data != null)
        {
            Message message = (Message) data;

            Log.e(TAG, "update: " + message.what + ";data=" + message.obj);
        }
    }

    @Override
    public Activity getActivity()
    {
        return this;
    }

    /**
     * The live-video and playback listener callbacks from here to the end of the class are empty.
     * Player events have no effect on this screen.
     */
    @Override
    public void openVideoSucc()
    {

    }

    @Override
    public void openVideoFail(int errCode)
    {

    }

    @Override
    public void closeVideoSucc()
    {

    }

    @Override
    public void closeVideoFail(int errCode)
    {

    }

    @Override
    public void onPlayStart()
    {

    }

    @Override
    public void onPlayComplete()
    {

    }

    @Override
    public void onPlayLoadProgress(int progress)
    {

    }

    @Override
    public void firstFrameDone(byte[] avFrame)
    {

    }

    @Override
    public void snapFinished(byte[] imageData)
    {

    }

    @Override
    public void openPBVideoSucc()
    {

    }

    @Override
    public void openPBVideoFail(int errCode)
    {

    }

    @Override
    public void closePBVideoSucc()
    {

    }

    @Override
    public void closePBVideoFail(int errCode)
    {

    }

    @Override
    public void pausePBVideoSucc()
    {

    }

    @Override
    public void pausePBVideoFail(int errCode)
    {

    }

    @Override
    public void resumePBVideoSucc()
    {

    }

    @Override
    public void resumePBVideoFail(int errCode)
    {

    }

    @Override
    public void seekPBVideoSucc()
    {

    }

    @Override
    public void seekPBVideoFail(int errCode)
    {

    }
}
