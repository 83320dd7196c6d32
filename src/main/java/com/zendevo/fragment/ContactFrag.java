/*
 * Hosts the camera list screen. It inflates fragment_contact, embeds a CameraRecyclerFragment
 * given the same "listflag" argument, and wires the add and back buttons. A receiver registered in
 * onCreateView and removed in onDestroy forwards "refresh.contants" broadcasts to the child,
 * either as a full reload or as a redraw from the FList cache. "phone" mode marks the user as host
 * in shared values, and the add button checks that flag before opening AddCameraHintActivity.
 * onResume and onPause set MainThread's open flag, so it is true only while the screen is resumed.
 */
package com.zendevo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.activity.AddCameraHintActivity;
import com.zendevo.entity.Camera;
import com.zendevo.util.FList;
import com.zendevo.util.MainThread;
import com.elvavik.icareall.R;
import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.utils.RemainTools;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseFragment;

public class ContactFrag extends BaseFragment implements View.OnClickListener {
    private TextView text_local_device_count;
    private CameraRecyclerFragment cameraRecyclerFragment;
    private boolean isFirstRefresh = true;
    private RelativeLayout local_device_bar_top;
    private ImageView back_btn;
    private Camera camera;
    private Camera next_contact;
    private int enterType;
    private String listflag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_contact);
        Bundle bundle = getArguments();
        if (bundle != null) {
            listflag = bundle.getString("listflag");
            // Only "phone" mode writes isHost as "1"; other modes keep whatever value is already
            // stored.
            if (listflag.equals("phone")) {
                Zksmart.zksmart.editShare("isHost", "1");
                Log.e("ContactFlag", "onCreateView:isHost +++++++++++++++++++++++++++++++++++++++++" + Zksmart.zksmart.getShareVlues("isHost"));
            }
            Log.e("ContactFlag", "onCreateView: +++++++++++++++++++++++++++++++++++++++++" + listflag);
        }
        // listflag must be read before initView, because initView copies it into the child
        // fragment's arguments.
        initView();
        initData();
        initEvent();
        regFilter();
        // Runs once per instance; it only calls FList.getInstance() and does not keep the result.
        if (isFirstRefresh) {
            isFirstRefresh = false;
            FList.getInstance();
        }
        return view;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.elvavik.icareall" + "refresh.contants")) {
                String type = intent.getStringExtra("type");
                // A "type" of "auto" makes the child reload. Any other or missing type refills the
                // child from the FList cache and redraws. The other registered actions fall
                // through and are ignored.
                if ("auto".equals(type))
                    cameraRecyclerFragment.refreshList(type);
                else {
                    FList fList = FList.getInstance();
                    cameraRecyclerFragment.changeList(fList.list());
                    cameraRecyclerFragment.refreshList("dataChange");
                }
            }
        }
    };

    private final int ENTER_SET = 0;
    private final int ENTER_PLAYBACK = 1;

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvavik.icareall" + "refresh.contants");
        filter.addAction("com.elvavik.icareall" + "LOCAL_DEVICE_SEARCH_END");
        filter.addAction("com.elvavik.icareall" + "GET_FRIENDS_STATE");
        filter.addAction("com.elvavik.icareall" + "RET_GET_REMOTE_DEFENCE");

        filter.addAction("com.elvavik.icareall" + "ENTER_DEVICE_SETTING");
        filter.addAction("com.elvavik.icareall" + "ACK_RET_CHECK_PASSWORD");
        filter.addAction("com.elvavik.icareall" + "ENTER_DEVICE_PLAY_BACK");
        filter.addAction("com.elvavik.icareall" + "ACTION_EXIT");
        context.registerReceiver(receiver, filter);
    }

    /**
     * @see View#findViewById(int)
     */
    @Override
    public void initView() {

        text_local_device_count = findView(R.id.text_local_device_count);
        // The arguments are attached before the transaction, so the child can read listflag in its
        // own onCreateView. commit() is scheduled rather than immediate, so the child's views do
        // not exist yet when this method returns.
        cameraRecyclerFragment = CameraRecyclerFragment.createInstance();
        Bundle bundle = new Bundle();
        bundle.putString("listflag", listflag);
        cameraRecyclerFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .add(R.id.flCameraFragment, cameraRecyclerFragment)
                .show(cameraRecyclerFragment)
                .commit();
    }


    @Override
    public void initData() {
        // Created here, and read by nothing else in this class except the timeout runnable below,
        // which it would run.
        handler = new Handler();
    }

    private Handler handler;

    /**
     * @see View.OnClickListener#onClick(View view)
     */
    @Override
    public void initEvent() {
        // This fragment handles both buttons in onClick.
        findView(R.id.button_add, this);
        findView(R.id.back_btn, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_add:
                // Only a stored isHost of exactly "1" may add a camera; a missing or different
                // value shows the permission-denied toast.
                if ("1".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
                    Intent intent = new Intent(context, AddCameraHintActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("listflag", listflag);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    RemainTools.showToast(context, getString(R.string.Permission_denied_add), 0);
                }
                break;
            case R.id.back_btn:
                // Leaving is done by broadcasting the exit action. This fragment's own filter
                // includes that action, but its receiver ignores it.
                Intent intent = new Intent("com.elvavik.icareall" + "ACTION_EXIT");
                context.sendBroadcast(intent);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog hides the wired-connection option. "Try again" closes it and re-clicks the
        // add button, so the isHost check runs again.
        if (resultCode == 2) { //添加设备失败

            final MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(R.string.conn_fail)
                    .customView(R.layout.dialg_connect_fail, false)
                    .show();
            View view = dialog.getCustomView();
            TextView tx_try_again = view.findViewById(R.id.tx_try_again);
            TextView tx_try_wire = view.findViewById(R.id.tx_try_wire);
            tx_try_wire.setVisibility(View.INVISIBLE);
            tx_try_again.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    findView(R.id.button_add).performClick();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause, which clears the flag before super.onPause runs.
        MainThread.setOpenThread(true);
    }

    @Override
    public void onPause() {
        MainThread.setOpenThread(false);
        super.onPause();
    }
    List<Camera> list = new ArrayList<Camera>();

    @Override
    public void onDestroy() {
        // Pairs with regFilter in onCreateView; without it the receiver would outlive the
        // fragment.
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * When run, it closes any progress dialog and shows the timeout toast.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            dismissProgressDialog();
            showShortToast(R.string.time_out);
        }
    };

}
