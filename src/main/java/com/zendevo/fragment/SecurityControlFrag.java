/*
 * Lets the user change the login account and password of the single camera passed in the "contact"
 * argument. A save click checks five text fields. It then logs in to the camera with the old pair
 * inside a Runnable. On success it asks the camera to change the pair, logs in again with the new
 * pair, and reports the change to the server through HttpRequest. A server result of 1 updates the
 * Camera object and broadcasts it under the CHANGE_CAMERA_INFO action, while error branches stop
 * the loading dialog and show a message. The receiver registered in onCreateView is unregistered
 * in onDestroyView, which also logs out and destroys the camera.
 */
package com.zendevo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.entity.Camera;
import com.zendevo.rev.Result;
import com.zendevo.util.HttpRequest;
import com.zendevo.util.StringUtil;
import com.zendevo.widget.PwdTextView;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.elvavik.icareall.R;
import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.view.LoadingDialog;

import java.net.SocketTimeoutException;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class SecurityControlFrag extends BaseFragment implements View.OnClickListener {
    private TextView old_username;
    private TextView old_pwd;
    private TextView new_username;
    private TextView new_pwd;
    private TextView confirm_pwd;
    private Button btn_save;
    private PwdTextView ptv_old_pwd;
    private PwdTextView ptv_new_pwd;
    private PwdTextView ptv_confirm_pwd;
    private IvyCamera ivyCamera;
    private Camera contact;
    private LoadingDialog dialog;
    private Context mContext;
    /**
     * Read once, when the fragment is constructed, from the shared value "gwMac"; it is copied
     * into the Camera only after the server confirms the change.
     */
    final String gwmac = Zksmart.zksmart.getShareVlues("gwMac");
    /**
     * Sent to the server with the credential change request.
     */
    String phonemac = Zksmart.zksmart.getPhoneMac();
    /**
     * Login return code written on the background task; 0 means the old credentials were accepted.
     */
    private int result;
    /**
     * Listens for the same action this fragment broadcasts after a successful change; regFilter
     * registers it and onDestroyView unregisters it, so the two calls must stay paired.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.elvavik.icareallCHANGE_CAMERA_INFO")) {
            }
        }
    };
    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so the
     * failed-login message sent from the Runnable is handled there and the dialog is shown from
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when the login with the old credentials returns a non-zero code; stops the
                // spinner and shows a modal failure dialog.
                case 0: {
                    dialog.stopLoading();
                    new MaterialDialog.Builder(context)
                            .title(R.string.reset_pwd_account_fail)
                            .content(R.string.login_failed_device_info)
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .positiveText(R.string.ensure)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // With autoDismiss(false) the dialog stays open until this
                                    // explicit dismiss; the parameter shadows the LoadingDialog
                                    // field of the same name.
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;


                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_security_control);
        mContext = getActivity();
        Bundle args = getArguments();
        // The contact is required: onClick reads its uid for both the camera login and the server
        // request.
        if (args != null) {
            contact = (Camera) args.getSerializable("contact");
            Log.e("SecurityControlFrag", "onCreateView: +++++++++++++++++++++++++++++++++++++++++"+contact.getUid()+"/"+contact.getAccount() );
        }
        // initView must run before initEvent, because it creates the LoadingDialog and finds the
        // views that onClick reads; regFilter runs last.
        initView();
        initData();
        initEvent();
        regFilter();
        return view;
    }



    @Override
    public void initView() {
        // Shared by every result path below, which call stopLoading on it.
        dialog = new LoadingDialog(context);
        old_username = findViewById(R.id.old_username);
        old_pwd = findViewById(R.id.old_pwd);
        new_username = findViewById(R.id.new_username);
        new_pwd = findViewById(R.id.new_pwd);
        confirm_pwd = findViewById(R.id.confirm_pwd);
        btn_save = findViewById(R.id.bt_set_new);
        ptv_old_pwd = findViewById(R.id.ptv_old_pwd);
        ptv_new_pwd = findViewById(R.id.ptv_new_pwd);
        ptv_confirm_pwd = findViewById(R.id.ptv_confirm_pwd);

    }

    @Override
    public void initData() {


    }

    @Override
    public void initEvent() {
        // Passing this binds the save button to onClick; it replaces the reference found in
        // initView.
        btn_save = findView(R.id.bt_set_new, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_set_new:
               // The passwords come from the PwdTextView fields, not from old_pwd or new_pwd.
               // Trimming makes whitespace-only input count as empty: "  " becomes "" and fails
               // the check below.
               final String oldUsername = old_username.getText().toString().trim();
               final String oldPwd = ptv_old_pwd.getText().toString().trim();
               final String newUsername = new_username.getText().toString().trim();
                final String newPwd = ptv_new_pwd.getText().toString().trim();
               final String confirmPwd = ptv_confirm_pwd.getText().toString().trim();

                // Checks run in field order, and the first empty field shows its toast and
                // returns, so a click shows at most one message.
                if (StringUtil.isEmpty(oldUsername)) {
                    showShortToast(R.string.input_device_name);
                    return;
                }
                if (StringUtil.isEmpty(oldPwd)) {
                    showShortToast(R.string.input_contact_pwd);
                    return;
                }
                if (StringUtil.isEmpty(newUsername)) {
                    showShortToast(R.string.input_camera_new_account);
                    return;
                }
                if (StringUtil.isEmpty(newPwd)) {
                    showShortToast(R.string.input_new_pwd);
                    return;
                }
                if (StringUtil.isEmpty(confirmPwd)) {
                    showShortToast(R.string.passwordagain_null);
                    return;
                }
                // Past this check newPwd and confirmPwd are equal, so the code below uses them
                // interchangeably.
                if (!newPwd.equals(confirmPwd)) {
                    showShortToast(R.string.pwd_inconsistence);
                    return;
                }
                // Started before the background work; each ending branch below stops it.
                dialog.startLoading();
                // A new IvyCamera is made per save click, and only the latest one is held in the
                // field that onDestroyView logs out and destroys.
                ivyCamera = new IvyCamera();
                ivyCamera.uid = contact.getUid();
                // These are the same trimmed values as oldUsername and oldPwd.
                ivyCamera.usrName = old_username.getText().toString().trim();
                ivyCamera.password = ptv_old_pwd.getText().toString().trim();
                // The login and the change run inside this Runnable handed to Global.es.execute;
                // outcomes come back through the handler or the callbacks below.
                Global.es.execute(new Runnable() {
                    @Override
                    public void run() {
                       // 0 continues to the change; any other code goes to the handler as what 0.
                       result = ivyCamera.login();
                        if (result==0) {
                            // confirmPwd is passed as the new password, and it equals newPwd after
                            // the check above.
                            ivyCamera.modifyUsrNameAndPwd(newUsername, confirmPwd, new ISdkCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    //重新复制ivycamera并重新登录
                                    ivyCamera.uid = contact.getUid();
                                    // After the camera accepts the change, this same object takes
                                    // the new pair and logs in again; the login code is not
                                    // checked and the server update runs either way.
                                    ivyCamera.usrName = newUsername;
                                    ivyCamera.password = confirmPwd;
                                    ivyCamera.login();

                                    // The server receives the uid, both the old and new pairs, and
                                    // phonemac; its reply arrives in the listener below.
                                    HttpRequest.modifyZendevoCameraAccount(contact.getUid(), oldUsername, oldPwd, newUsername, newPwd,phonemac,
                                            new OnHttpResponseListener() {
                                                @Override
                                                public void onHttpResponse(int requestCode,String resultJson, Exception e) {
                                                    if (e == null) {
                                                        // Only request code 55 is acted on here.
                                                        switch (requestCode) {
                                                            case 55: // 修改摄像机密码帐号
                                                                try {
                                                                    Result result = JSON.parseObject(resultJson, Result.class);
                                                                    // A result of 1 means the server stored the new
                                                                    // account.
                                                                    if (result.getResult() == 1) {
                                                                        Intent intent = new Intent("com.elvavik.icareallCHANGE_CAMERA_INFO");
                                                                        // The contact is updated in place before it is put
                                                                        // into the intent, so this fragment's own copy also
                                                                        // holds the new account and password.
                                                                        contact.setGwmac(gwmac);
                                                                        contact.setUid(contact.getUid());
                                                                        contact.setName(contact.getName());
                                                                        contact.setPassword(newPwd);
                                                                        contact.setAccount(newUsername);
                                                                        intent.putExtra("contact", contact);
                                                                        // setPackage limits delivery to this app's own
                                                                        // package.
                                                                        intent.setPackage(inflater.getContext().getPackageName());
                                                                        inflater.getContext().sendBroadcast(intent);
                                                                        Log.e("SecurityControlFrag", "onHttpResponse: ++++++++++++++++++++++++++++++++"+contact.getAccount() );

                                                                        dialog.stopLoading();
                                                                        showShortToast(R.string.reset_pwd_account_success);
                                                                    } else {
                                                                        dialog.stopLoading();
                                                                        showShortToast(R.string.reset_pwd_account_fail);
                                                                    }
                                                                } catch (Exception exp) {
                                                                    dialog.stopLoading();
                                                                    showShortToast(R.string.data_exception);
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }

                                                    } else {
                                                        // A timeout gets its own message; any other
                                                        // exception is reported as a network error.
                                                        if (e instanceof SocketTimeoutException) {
                                                            dialog.stopLoading();
                                                            showShortToast(R.string.time_out);
                                                        }else {
                                                            dialog.stopLoading();
                                                            showShortToast(R.string.network_error);
                                                        }

                                                    }

                                                }
                                            });


                                    Log.e("SecurityControlActivity", "onSuccess: 修改摄像机信息成功" );
                                }

                                @Override
                                public void onError(int i) {
                                    // The camera refused the change; the old credentials are still
                                    // in effect on it.
                                    Log.e("SecurityControlActivity", "onSuccess: 修改摄像机信息失败" );
                                    dialog.stopLoading();
                                    showShortToast(R.string.reset_pwd_account_fail);
                                }

                                @Override
                                public void onLoginError(int i) {
                                    Log.e("SecurityControlActivity", "onSuccess: 修改摄像机信息失败" );
                                    dialog.stopLoading();
                                    // Uses Toast directly with the inflater's context and shows
                                    // the wrong account or password message.
                                    Toast.makeText(inflater.getContext(), R.string.account_password_wrong, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else {
                           // Shows the failed-login dialog through the handler.
                           handler.sendEmptyMessage(0);
                        }

                    }
                });
                break;

        }
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvavik.icareallCHANGE_CAMERA_INFO");
        // Registered on the fragment's context; onDestroyView unregisters the same receiver.
        context.registerReceiver(mReceiver, filter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // CONTROL_BACK is broadcast before the camera is released.
        Intent intent = new Intent();
        intent.setAction("com.elvavik.icareallCONTROL_BACK");
        context.sendBroadcast(intent);
        // ivyCamera stays null if save was never clicked, so there is nothing to log out.
        if (ivyCamera !=null) {
            ivyCamera.logout();
            ivyCamera.destroy();
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // regFilter must have run in onCreateView.
        context.unregisterReceiver(mReceiver);
        super.onDestroyView();

    }
}
