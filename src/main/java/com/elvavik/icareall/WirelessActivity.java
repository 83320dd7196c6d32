/*
 * Shows and edits the wireless accessories of one configuration entry for one gateway. The entry
 * (cd) and the gateway id come from the starting intent. loading() rebuilds the list on a worker
 * thread through ConfigDataTools, which is handed the handler. The handler, on the main thread,
 * turns numbered messages into list updates, loading-dialog changes, toasts, saves and uploads.
 * The title bar's clear button wipes each accessory's command fields and sends cd with command
 * "000" through SendDataRunnable. A scanned QR code is checked and passed to the adapter, and
 * UploadConfig sends the saved JSON file to the gateway, whose reply lands in response().
 */
package com.elvavik.icareall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.elvavik.icareall.adapter.WirelessAdapter;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.utils.ConfigAnalyze;
import com.elvavik.icareall.utils.ConfigDataTools;
import com.elvavik.icareall.utils.ScanResultListener;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.ClearListener;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.TitlebarDel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import zuo.biao.library.util.StringUtil;

@RuntimePermissions
public class WirelessActivity extends Activity implements HttpResponseListener {

    private static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
    private ListView lv_wireless;
    private TitlebarDel titlebar;
    private WirelessAdapter adapter;
    /**
     * The rows the adapter shows; loading() replaces this list with a new one on its worker
     * thread, and message 8 hands that list to a new adapter.
     */
    private List<ConfigData> data;
    /**
     * Passed to every ConfigDataTools and kept across reloads, unlike data.
     */
    private List<ConfigData> local;
    private ConfigDataTools dataTools;
    /**
     * Gateway id from the intent extra "nGwid", sent with each upload.
     */
    private String nGwid;
    private LoadingDialog dialog;
    private DBManager dbManager;
    private ScanResultListener listener;
    /**
     * The configuration entry being edited, read from the intent extra "config"; its title names
     * the screen once loaded, its function code picks the clear time and the warning rows to
     * delete, and it is the payload of the clear command.
     */
    private ConfigData cd;

    /**
     * A Handler built with no looper binds to the thread that creates the activity, the main
     * thread, so each case may touch views, the adapter and the dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // obj: [0] the updated ConfigData, [1] its position in the list
                    List<?> result = (List<?>) msg.obj;
                    // Skips anything but a two-element list; fields are copied into the existing
                    // row rather than the row being replaced, so the adapter's list keeps the same
                    // objects.
                    if (result != null && result.size() == 2) {
                        ConfigData item = (ConfigData) result.get(0);
                        Integer position = (Integer) result.get(1);
                        data.get(position).getCmddata().setTitle(item.getCmddata().getTitle());
                        data.get(position).getCmddata().setData(item.getCmddata().getData());
                        data.get(position).getCmddata().setBool(item.getCmddata().getBool());
                    }
                    break;
                case 1:
                    // Message 1 makes the loading dialog modal while it shows; message 2 lets
                    // outside touches cancel it again before hiding it.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
                case 2:
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.dismiss();
                    break;
                case 3:
                    // Saving and uploading run off the main thread; the list refresh and success
                    // toast below happen at once, without waiting for the upload.
                    new Thread() {
                        @Override
                        public void run() {
                            dataTools.saveWirelessConfig();
                            UploadConfig();

                        }

                    }.start();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // Reloads the list from local data before telling the user the operation timed
                    // out.
                    loading();
                    Toast.makeText(WirelessActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    // obj must be a String; it is shown as the error text.
                    String error = (String) msg.obj;
                    Toast.makeText(WirelessActivity.this, error, Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    // Redraws the rows after their data changed in place.
                    adapter.notifyDataSetChanged();
                    break;
                case 8:
                    // The adapter is built only here, so it stays null until the first load posts
                    // message 8; it takes whatever list data holds at this moment.
                    adapter = new WirelessAdapter(WirelessActivity.this, handler, data, dialog);
                    titlebar.setTitle(cd.getCmdtitle());
                    lv_wireless.setAdapter(adapter);
                    break;
                case 11:
                    // obj is the percent done as an Integer; 40 gives the performed text followed
                    // by "40%".
                    dialog.setHint(getString(R.string.ConfigActivity_Execute_performed) + (Integer) msg.obj + "%");
                    break;
                case 14:
                    dialog.stopLoading();
                    Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
                    break;
                case 18:
                    // Removes the warning_list rows whose typeno is cd's function code and empties
                    // cd's status, then saves, uploads and reloads; unlike message 3, these steps
                    // run on the main thread.
                    dbManager.deleteSignle("warning_list", "typeno", new String[]{cd.getCmddata().getFuncationCode()});
                    cd.setStatus("");
                    dataTools.saveWirelessConfig();
                    UploadConfig();
                    loading();
                    Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }


    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog and the database are created before initData starts a load, since the handler
        // uses both.
        dialog = new LoadingDialog(WirelessActivity.this);
        dbManager=new DBManager(this);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_configure);
        // Both extras are required: getExtras() is null for an intent without extras, and then
        // this line or initData throws.
        nGwid = getIntent().getExtras().getString("nGwid");
        // initView must run first, since initData sets the clear listener on the title bar that
        // initView looks up.
        initView();
        initData();
        // Asks for the camera permission at start if it is not yet granted; scanQrCode runs once
        // it is.
        WirelessActivityPermissionsDispatcher.scanQrCodeWithPermissionCheck(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        // Asks the user before the camera request goes on: the positive button resumes the pending
        // PermissionRequest, the negative one cancels it.
        new MaterialDialog.Builder(WirelessActivity.this)
                .title(R.string.permission_request)
                .content(R.string.camera_permissions)
                .positiveText(R.string.MainActivity_allow)
                .negativeText(R.string.reject)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which acts only on its own request codes.
        WirelessActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void initView() {
        titlebar = findViewById(R.id.wireless_title);
        titlebar.setTitle(getString(R.string.WirelessActivity_wireless_accessories));
        // The title bar's close action just finishes the activity.
        titlebar.setListener(new ClickListener() {

            @Override
            public void close() {
                finish();
            }
        });
        lv_wireless = findViewById(R.id.lv_config);


    }

    /**
     * 上传配置文件
     */
    public void UploadConfig() {
        // Reads the JSON from a fixed relative path; the whole file becomes the request body.
        String body = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getJson();
        ConnetionTools cTools = ConnetionTools.instean(this);
        cTools.setListener(this);
        // Sends it as "config" to gateway nGwid with the stored "SID" value, and with this
        // activity as listener, so the reply arrives in response().
        cTools.config(nGwid, Zksmart.zksmart.getShareVlues("SID"), "config", body);
    }

    private void initData() {
        // cd must be in place before loading() starts, since each ConfigDataTools is given it.
        cd = (ConfigData) getIntent().getExtras().getSerializable("config");
        data = new ArrayList<ConfigData>();
        local = new ArrayList<ConfigData>();
        titlebar.setClearListener(new ClearListener() {

            @Override
            public void clear() {
                new MaterialDialog.Builder(WirelessActivity.this)
                        .content(R.string.WirelessActivity_delete_wireless_accessories)
                        .positiveText(R.string.HomesDetailActivity_ok)
                        .negativeText(R.string.HomesDetailActivity_cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Progress goes to the same handler and loading dialog; the outer
                                // field is named in full because this callback's parameter is also
                                // called dialog.
                                SendDataRunnable runnable = new SendDataRunnable(WirelessActivity.this, handler, WirelessActivity.this.dialog);
                                // The clear is sent as cd with command number "000".
                                cd.getCmddata().setCommondno("000");
                                // Needs the adapter, so message 8 must have run; the loop counts
                                // the adapter's rows but clears the matching rows of data, so both
                                // must be the same list.
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    data.get(i).getCmddata().setBool(null);
                                    data.get(i).getCmddata().setName(null);
                                    data.get(i).getCmddata().setTitle(null);
                                    data.get(i).getCmddata().setData(null);
                                    data.get(i).getCmddata().setType(null);
                                    data.get(i).getCmddata().setCommondno(null);

                                }
                                // Function codes "016" and "036" get a longer time of 25000 and a
                                // progress display; other codes keep the runnable's default.
                                if (cd.getCmddata().getFuncationCode().equals("016")|| cd.getCmddata().getFuncationCode().equals("036")) {
                                    runnable.setTime(25000);
                                    runnable.setProgress(true);
                                }
                                runnable.setConfigData(cd);
                                // Marks the run as a clear; it runs on its own thread and reports
                                // back through the handler.
                                runnable.setClear(true);
                                new Thread(runnable).start();
                            }
                        })
                        .show();

            }
        });
        // First load of the list, on a worker thread.
        loading();
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    public void scanQrCode(){
    }

    /**
     * 读取本地无线配件数据
     */
    private void loading() {
        // Each call does its work on a new thread, and the result reaches the screen only through
        // the handler.
        new Thread() {
            @Override
            public void run() {
                // Builds a fresh ConfigDataTools on each load so it works with the current cd, into
                // a new list that message 8 shows; the local list is reused.
                data = new ArrayList<ConfigData>();
                dataTools = null;
                dataTools = new ConfigDataTools(WirelessActivity.this, handler, local, data, cd);
                dataTools.localWirelessAll();

            }
        }.start();
    }



    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Hides the loading dialog before finishing, so it is not left over a closing window.
        dialog.setCanceledOnTouchOutside(true);
        dialog.dismiss();
        super.onBackPressed();
    }

    public void setListener(ScanResultListener listener) {
        this.listener = listener;
    }

    /**
     * 上传配置结果
     */
    @Override
    public void response(int requestCode, String body, int id) {
        // Only prints the text "body" for any upload reply.
        System.out.println("body");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data_qr_code) {
        super.onActivityResult(requestCode, resultCode, data_qr_code);
        // Cancelled scans and empty results end here.
        if (resultCode != Activity.RESULT_OK || data_qr_code == null){
            return;
        }
        // Only request code 1 is handled; other results are ignored.
        if (requestCode == 1) {
            HmsScan hmsScan = data_qr_code.getParcelableExtra(ScanUtil.RESULT);
            if(hmsScan ==  null){
                return;
            }
            // The value is trimmed and then must be 22 characters: 20 capital letters and then two
            // capitals or digits. "ABCDEFGHIJKLMNOPQRST9Z" passes, while lowercase or 21
            // characters gets the error toast.
            String reUid = hmsScan.getOriginalValue().trim();
            if(StringUtil.isEmpty(reUid) || !Pattern.matches("^[A-Z]{20}[A-Z0-9]{2}$",reUid)){
                Toast.makeText(this,R.string.error_qcode,Toast.LENGTH_SHORT).show();
                return;
            }
            // Hands the id to the adapter, which must already exist.
            adapter.execResult(reUid);
        }
    }
}
