/*
 * Shows a camera's current Wi-Fi network and the networks it can see, and lets the user switch the
 * camera to one of them. onCreateView starts a loading dialog, reads the Camera passed under
 * "contact", binds the views and calls initData. initData asks the host activity's ivyCamera for
 * the current Wi-Fi setting, which fills the header row, and for the Wi-Fi list, which setData
 * puts into the RecyclerView. List failures are posted to the handler, which stops the loading
 * dialog and shows a toast. Tapping a row opens a password dialog in changeNetType, and a
 * successful change reruns initData to refresh both views.
 */
package com.zendevo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.activity.MainControlActivity;
import com.zendevo.adapter.CameraWifiListAdpter;
import com.zendevo.entity.Camera;
import com.zendevo.entity.Wifi;
import com.zendevo.util.StringUtil;
import com.dordato.ipclibrary.model.DevWiFiDetail;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.elvavik.icareall.R;
import com.elvavik.icareall.view.LoadingDialog;

import java.util.ArrayList;

import zuo.biao.library.base.BaseFragment;

/**
 * Must be hosted by MainControlActivity, because mContext is cast to it for every camera call.
 */
public class NetControlFrag extends BaseFragment {
    private Camera contact;
    private Wifi wifi;
    private Context mContext;
    /**
     * Reused for every row tap: the tapped network's fields are copied into it, so it always holds
     * the last chosen network.
     */
    DevWiFiDetail devWiFiDetail = new DevWiFiDetail();
    private RecyclerView recy_choose_network;
    private TextView current_network_ssid;
    private ImageView current_network_lock;
    private ImageView current_network_signal;
    /**
     * Started in onCreateView and stopped only by the list request's success or by handler
     * messages 3, 4 and 5.
     */
    private LoadingDialog dialog;
    /**
     * Replaced by each successful getWiFiList result; adapter row positions index into it.
     */
    ArrayList<DevWiFiDetail> list = new ArrayList<>();
    /**
     * Turns message codes into toasts: 3 for a failed list fetch, 4 and 5 for login errors on the
     * list request; 1 shows a login toast but leaves the loading dialog running.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    showShortToast(R.string.login_camera_first);
                    break;
                case 3:
                    dialog.stopLoading();
                    showShortToast(R.string.get_wifi_list_fail);
                    break;
                case 4:
                    dialog.stopLoading();
                    showShortToast(R.string.change_wifi_failed);
                    break;
                case 5:
                    dialog.stopLoading();
                    showShortToast(R.string.device_login_wifi_list);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_net_control);
        mContext = getActivity();
        // Loading starts before any request is sent, so the list request's outcome is what ends
        // it.
        dialog = new LoadingDialog(context);
        dialog.startLoading();

        // Arguments are optional; without them contact stays null.
        Bundle bundle = this.getArguments();
        if (null != bundle) {
            contact = (Camera) bundle.getSerializable("contact");
            Log.e("NetControlFrag", "onCreateView: +++++++++++++++++++++++++++++++++++++++++" + contact.getCameraId()
                    + "/" + contact.getCameraName());
        }

        handler.sendEmptyMessage(0);

        // Views must be bound before initData, because its callbacks write to them.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        current_network_ssid = findView(R.id.current_network_ssid);
        current_network_lock = findView(R.id.current_network_lock);
        current_network_signal = findView(R.id.current_network_signal);
        recy_choose_network = findView(R.id.recy_choose_network);
    }

    @Override
    public void initData() {
        ((MainControlActivity) mContext).ivyCamera.getWiFiSetting(new ISdkCallback<DevWiFiDetail>() {
            @Override
            public void onSuccess(DevWiFiDetail result) {
                current_network_ssid.setText(result.ssid);
                Log.e("NetControlFrag", "onSuccess:wifi\u662f\u5426\u52a0\u5bc6 " + result.encryption);
                // An encrypted network shows the lock icon, and an open one hides it.
                if (result.encryption) {
                    current_network_lock.setVisibility(View.VISIBLE);
                } else if (!result.encryption) {
                    current_network_lock.setVisibility(View.GONE);
                }
                // quality ranges 0..100 and is mapped to four signal icons
                if (result.quality >= 0 && result.quality <= 25) {
                    // Example: quality 60 fails the first two checks and matches the third, so
                    // network_wifi2 is shown; a value outside 0..100 matches no branch and keeps
                    // the previous icon.
                    current_network_signal.setImageResource(R.drawable.network_wifi0);
                } else if (result.quality > 25 && result.quality <= 50) {
                    current_network_signal.setImageResource(R.drawable.network_wifi1);
                } else if (result.quality > 50 && result.quality <= 75) {
                    current_network_signal.setImageResource(R.drawable.network_wifi2);
                } else if (result.quality > 75 && result.quality <= 100) {
                    current_network_signal.setImageResource(R.drawable.network_wifi3);
                }
            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onLoginError(int errorCode) {

            }
        });

        ((MainControlActivity) mContext).ivyCamera.getWiFiList(new ISdkCallback<ArrayList<DevWiFiDetail>>() {
            @Override
            public void onSuccess(ArrayList<DevWiFiDetail> result) {
                // The field is replaced before setData, since the new adapter and the click
                // handler both read it.
                list = result;
                setData();
                dialog.stopLoading();
            }

            @Override
            public void onError(int errorCode) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onLoginError(int errorCode) {
                // Code 14 shows the change_wifi_failed toast through message 4; any other login
                // error goes through message 5.
                if (errorCode == 14) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    private void setData() {
        // Skipped when the fragment is detached, since the adapter and layout manager need the
        // activity; the list is then stored but not shown.
        if (getActivity() != null) {
            CameraWifiListAdpter adpter = new CameraWifiListAdpter(LayoutInflater.from(getActivity()).getContext(), list);
            recy_choose_network.setLayoutManager(new LinearLayoutManager(LayoutInflater.from(getActivity()).getContext()));
            recy_choose_network.setAdapter(adpter);
            adpter.setOnItemClickListener(new CameraWifiListAdpter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The row's values are copied into the shared devWiFiDetail, which
                    // changeNetType passes on to setWiFiSetting.
                    devWiFiDetail.ssid = list.get(position).ssid;
                    devWiFiDetail.encryption = list.get(position).encryption;
                    devWiFiDetail.quality = list.get(position).quality;
                    devWiFiDetail.encryType = list.get(position).encryType;
                    changeNetType(list.get(position).ssid, devWiFiDetail);
                }
            });
        }

    }

    public void changeNetType(String name, DevWiFiDetail devWiFiDetail) {
        // The dialog body shows the chosen SSID; autoDismiss(false) keeps it open after a button
        // press, so each button handler must dismiss it itself.
        new MaterialDialog.Builder(context)
                .title(R.string.change_wifi)
                .content(name)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .inputRange(1, 64)
                .input(getString(R.string.input_wifi_pwd), null, new MaterialDialog.InputCallback() {

                    // The password is read when the positive button is pressed, so nothing happens
                    // here.
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                }).autoDismiss(false).canceledOnTouchOutside(false)
                .positiveText(R.string.ensure)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // This dialog parameter hides the loading-dialog field, so here and below
                        // it means the password dialog.
                        String value = StringUtil.get(dialog.getInputEditText());
                        // A whitespace-only password passes the length limit but is rejected here,
                        // and the dialog stays open for another try.
                        if ("".equals(value.trim())) {
                            showShortToast(R.string.input_wifi_pwd);
                            return;
                        }
                        showProgressDialog(R.string.verification);

                        ((MainControlActivity) mContext).ivyCamera.setWiFiSetting(devWiFiDetail, value, new ISdkCallback<DevWiFiDetail>() {
                            @Override
                            public void onSuccess(DevWiFiDetail result) {
                                dismissProgressDialog();
                                showShortToast(R.string.change_wifi_succed);
                                // Rerunning initData refreshes both the current network and the
                                // list after a successful switch.
                                initData();
                            }

                            @Override
                            public void onError(int errorCode) {
                                dismissProgressDialog();
                                showShortToast(R.string.change_wifi_failed);
                            }

                            @Override
                            public void onLoginError(int errorCode) {
                                dismissProgressDialog();
                                showShortToast(R.string.login_camera_first);
                            }
                        });
                        dialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Needed because autoDismiss is off; without it the cancel button would leave the
                // dialog open.
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
