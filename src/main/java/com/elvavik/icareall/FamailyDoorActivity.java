/*
 * Shows the devices of one type under one gateway in a grid, with per-device warning badges, a
 * placeholder cell for adding a device by QR scan, and, for host users, a long-press dialog to
 * edit or delete a device. The type, gateway id, title and device number come from the launching
 * Intent. initData issues two list requests through ConnetionTools, and their replies arrive in
 * response(): one fills the grid list, the other fills the per-type count used for capacity checks
 * and for choosing a new device number. Two Handlers drive the UI: mhandler takes results from
 * SendDataRunnable, and handler takes grid refreshes and errors. A periodic runnable repeats the
 * list requests for some types.
 */
package com.elvavik.icareall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.elvavik.icareall.adapter.HomeDeviceTypeAdapter;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.Device;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.DeviceList;
import com.elvavik.icareall.service.NumChangeListener;
import com.elvavik.icareall.utils.RemainTools;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.InputDialog;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import zuo.biao.library.util.StringUtil;

/**
 * The RuntimePermissions annotation pairs this class with
 * FamailyDoorActivityPermissionsDispatcher, which supplies scanQrCodeWithPermissionCheck and the
 * permission-result routing used below.
 */
@RuntimePermissions
public class FamailyDoorActivity extends Activity implements HttpResponseListener, NumChangeListener {
    /**
     * Declared here but not passed to any startActivityForResult call; scan results are matched
     * against REQUEST_CODE_SCAN_ONE instead.
     */
    private static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
    /**
     * Static, so the adapter outlives this instance and is reachable from other classes; handler
     * message 3 replaces it with a fresh adapter over the same data list.
     */
    public static HomeDeviceTypeAdapter typeAdapter;
    private Titlebar titlebar;
    private DBManager dbManager;
    private GridView device;
    /**
     * Backing list of the grid; rebuilt from request code 14 and, for host users, ended with the
     * addDevice placeholder.
     */
    private List<Device> data;
    /**
     * Every device of the gateway, from request code 38; filtered into deviceByTypeno by
     * getDeviceSize.
     */
    private List<Device> deviceData;
    /**
     * Devices whose typeno matches this screen's type; their ids drive getCommondno and their
     * count is deviceSize.
     */
    private List<Device> deviceByTypeno;
    /**
     * Placeholder grid cell with id "000"; click handlers test for that id to tell it apart from
     * real devices.
     */
    private Device addDevice;
    private String name, deviceno;
    private Button buy;
    private String type;
    private String gwid;
    private int imgId;
    /**
     * Count of existing devices of this type, compared against getSize(type) to refuse a new scan
     * when full.
     */
    private int deviceSize = 0;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ConfigData configData;
    /**
     * Single runnable instance reused for every send; each send sets its ConfigData and starts a
     * new Thread with it.
     */
    private SendDataRunnable sendRunnable;
    private ImageButton delete;
    private String Commondno;
    private String gwVersion;
    /**
     * Config built from the last valid QR scan; message 15 writes its bool field while the input
     * dialog is open.
     */
    private ConfigData scanConfigData;
    private LoadingDialog dialog;
    /**
     * Receives results from SendDataRunnable: 1 and 2 show and hide the loading dialog, 3 reports
     * success and reloads, 4 and 5 show errors, 14 stops loading, 15 updates the scan config's
     * bool.
     */
    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {

        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // While a send runs, the dialog cannot be dismissed by touching outside it; case 2
                // restores that.
                case 1:
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
                case 2:
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.dismiss();
                    break;
                // After a successful send the counts are reset before reloading, because
                // getDeviceSize only appends and increments.
                case 3:
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            deviceData.clear();
                            deviceByTypeno.clear();
                            deviceSize = 0;
                            initData(type);
                        }
                    };
                    // Posted on handler, not mhandler, with a one-second delay before both list
                    // requests are issued again.
                    handler.postDelayed(run, 1000);
                    Toast.makeText(FamailyDoorActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG)
                            .show();
                    break;
                case 4:
                    Toast.makeText(FamailyDoorActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG)
                            .show();
                    break;
                case 5:
                    String error = (String) msg.obj;
                    Toast.makeText(FamailyDoorActivity.this, error, Toast.LENGTH_LONG)
                            .show();
                    break;
                case 14:
                    dialog.stopLoading();
                    Toast.makeText(FamailyDoorActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG)
                            .show();
                    break;
                // msg.obj is converted with toString, so a null obj here would throw.
                case 15:
                    scanConfigData.getCmddata().setBool(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Drives the ten-second refresh loop; the callback is removed in onDestroy so it stops posting
     * after the activity is gone.
     */
    private Handler refreshHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Only for these types does the runnable reload and reschedule itself; for any other
            // type the first run does nothing and the loop ends.
            if (type.equals("05") || type.equals("09") || type.equals("0D") ||
                    type.equals("03") || type.equals("06") ||
                    type.equals("019")) {
                initData(type);
                refreshHandler.postDelayed(this, 10000);
            }
        }
    };
    /**
     * Handles grid updates and errors on the main thread; response() and the click handlers post
     * here instead of touching views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    RemainTools.showToast(FamailyDoorActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
                // Used after data changes in place (response code 14 or a cleared badge): redraws
                // the grid and ends the loading spinner.
                case 2:
                    typeAdapter.notifyDataSetChanged();
                    dialog.stopLoading();
                    break;
                // Used by notifyNum: swaps in a new adapter over data and deviceno, so the
                // GridView rebinds every cell.
                case 3:
                    typeAdapter = null;
                    typeAdapter = new HomeDeviceTypeAdapter(
                            FamailyDoorActivity.this, data, deviceno);
                    device.setAdapter(typeAdapter);
                    break;
                // Sent by response() for any non-200 status.
                case 21:
                    dialog.stopLoading();
                    Toast.makeText(FamailyDoorActivity.this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

    /**
     * Order matters here: the lists and sendRunnable must exist before initView wires click
     * handlers to them, and initView must set the adapter before initData's replies update it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_famaily_door);
        dialog = new LoadingDialog(this);
        // The spinner started here is stopped when handler processes message 2 or 21.
        dialog.startLoading();
        data = new ArrayList<Device>();
        deviceData = new ArrayList<Device>();
        deviceByTypeno = new ArrayList<Device>();
        // mhandler and the same loading dialog are handed over so background sends can show
        // progress and report back through mhandler.
        sendRunnable = new SendDataRunnable(this, mhandler, dialog);
        // All intent values are read only when a "type" extra exists; otherwise type stays null
        // and later type.equals calls would throw.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("type") != null) {
            type = getIntent().getExtras().getString("type");
            gwid = getIntent().getExtras().getString("gwid");
            name = getIntent().getExtras().getString("name");
            deviceno = getIntent().getExtras().getString("deviceno");
            if (getIntent().getExtras().getString("gwVersion") != null) {
                gwVersion = getIntent().getExtras().getString("gwVersion");
            }
        }
        // The placeholder's alarm count is "0" so its badge starts empty.
        addDevice = new Device();
        addDevice.setDeviceid("000");
        addDevice.setTitle(getString(R.string.FamailyDoorActivity_add_device));
        addDevice.setDevicealarmnum("0");
        initView();
        initData(type);
    }

    /**
     * The two calls go out back to back with the same session id read from shared values under
     * "SID"; their replies are told apart by request code in response(), and the second passes an
     * empty type.
     */
    private void initData(String type) {
        ConnetionTools ct = ConnetionTools.instean(this);
        ct.setListener(this);
        ct.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"), gwid, type);
        ct.listDeviceAll(Zksmart.zksmart.getShareVlues("SID"), gwid, "");
    }

    /**
     * Wires views, click behaviour for normal and host users, and starts the refresh timer.
     */
    private void initView() {
        // The "GWid" preferences file supplies the gwid and deviceno keys used for warning lookups
        // in notifyNum and setNum.
        preferences = getSharedPreferences("GWid", Context.MODE_PRIVATE);
        editor = preferences.edit();
        buy = findViewById(R.id.buy);
        titlebar = findViewById(R.id.famaily_title);
        titlebar.setTitle(name);
        titlebar.setListener(new ClickListener() {
            @Override
            public void close() {
                finish();
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Reads the "id" int extra each click; ids 0 to 7 open ShopActivity and append the
                // id to the toast text, any other id does nothing.
                int id = getIntent().getExtras().getInt("id");
                switch (id) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        Intent intent = new Intent(FamailyDoorActivity.this, ShopActivity.class);
                        startActivity(intent);
                        Toast.makeText(FamailyDoorActivity.this, getString(R.string.FamailyDoorActivity_product_introduction) + id, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        });
        dbManager = new DBManager(this);
        device = findViewById(R.id.dev_type);
        // Bound to the empty data list; response() fills that list later and triggers
        // notifyDataSetChanged.
        typeAdapter = new HomeDeviceTypeAdapter(this, data, deviceno);
        device.setAdapter(typeAdapter);
        // A click on the placeholder starts an add by QR scan; a click on a real device clears its
        // badge and opens its warning records.
        device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Device device = (Device) parent.getAdapter()
                        .getItem(position);
                if (device.getDeviceid().equals("000")) {
                    // Example: for type "019" the limit is 4, so once four devices of typeno "019"
                    // are counted the scan is refused.
                    if (deviceSize == getSize(type)) {
                        Toast.makeText(FamailyDoorActivity.this, R.string.FamailyDoorActivity_full, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The generated dispatcher calls scanQrCode directly when camera
                        // permission is granted, or asks first, showing showRationaleForCamera
                        // when needed.
                        FamailyDoorActivityPermissionsDispatcher.scanQrCodeWithPermissionCheck(FamailyDoorActivity.this);
                    }
                } else {
                    // When isHost is "2", device taps do nothing: no badge clear and no record
                    // screen.
                    if ("2".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
                        return;
                    }
                    //设置点击图片角标消失
                    dbManager.deleteWaringById(gwid, type, device.getDeviceid());
                    device.setDevicealarmnum("0");
                    handler.sendEmptyMessage(2);
                    Intent intent = new Intent(FamailyDoorActivity.this, WaringRecordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("gwid", gwid);
                    // For type "014" the record screen gets the device's own type field rather
                    // than the screen type.
                    if (type.equals("014")) {
                        bundle.putString("type", device.getType());
                    } else {
                        bundle.putString("type", type);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Long-press editing is registered only when isHost is exactly "1"; other users get only
        // plain clicks.
        if (Zksmart.zksmart.getShareVlues("isHost").equals("1")) {
            device.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Device device = (Device) parent.getAdapter()
                            .getItem(position);
                    if (device.getDeviceid().equals("000")) {
                        return false;
                    }
                    // Rebuilds a config from the pressed device: type "8", command number and
                    // title from its id, data as sensor code plus device type, function code from
                    // its typeno.
                    configData = new ConfigData();
                    CmdData cmd = new CmdData();
                    // Null or empty luishou falls back to "0" so the dialog always gets a bool
                    // value.
                    if (device.getLuishou() != null &&
                            !device.getLuishou().equals("")) {
                        cmd.setBool(device.getLuishou());
                    } else {
                        cmd.setBool("0");
                    }
                    cmd.setCommondno(device.getDeviceid());
                    cmd.setData(device.getSensorcode() + device.getType());
                    cmd.setFuncationCode(device.getTypeno());
                    cmd.setTitle(device.getTitle());
                    configData.setCmdtitle(device.getDeviceid());
                    configData.setType("8");
                    configData.setCmddata(cmd);
                    final InputDialog inputDialog = new InputDialog(FamailyDoorActivity.this);
                    delete = inputDialog.getDelete();
                    delete.setVisibility(View.VISIBLE);
                    // The delete button asks for confirmation, then sends the same config with
                    // data, type, name and bool cleared and sendRunnable's delete flag set.
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MaterialDialog.Builder(FamailyDoorActivity.this)
                                    .content(R.string.dialog_del_xml_parts)
                                    .positiveText(R.string.HomesDetailActivity_ok)
                                    .negativeText(R.string.HomesDetailActivity_cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            sendRunnable.setDel(true);
                                            configData.getCmddata().setData(null);
                                            configData.getCmddata().setType(null);
                                            configData.getCmddata().setName(null);
                                            configData.getCmddata().setBool(null);
                                            sendRunnable.setConfigData(configData);
                                            // Runs on a new thread; progress and the result come
                                            // back through mhandler.
                                            new Thread(sendRunnable).start();
                                            inputDialog.close();
                                        }
                                    })
                                    .show();
                        }
                    });
                    // init must run before the setters below, which fill the dialog from the
                    // pressed device's current values.
                    inputDialog.init(configData, sendRunnable);
                    inputDialog.setHint(cmd.getCommondno());
                    inputDialog.setInput(cmd.getTitle());
                    inputDialog.setBool(cmd.getBool());
                    inputDialog.open();
                    return true;
                }
            });
        }
        // First refresh fires ten seconds after the view is set up; refreshRunnable decides
        // whether to repeat.
        refreshHandler.postDelayed(refreshRunnable, 10000);
    }

    /**
     * Handles the scan started by scanQrCode; results with another request code, a non-OK result
     * or no data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_SCAN_ONE) {
                HmsScan hmsScan = data.getParcelableExtra(ScanUtil.RESULT);
                if (hmsScan != null) {
                    // The scanned text is trimmed before it is checked, so surrounding spaces do
                    // not fail the pattern.
                    String rst = hmsScan.getOriginalValue().trim();
                    // Accepted codes are 22 characters: 20 capital letters followed by two
                    // capitals or digits; anything else shows the invalid-code toast.
                    if (!StringUtil.isEmpty(rst) && Pattern.matches("^[A-Z]{20}[A-Z0-9]{2}$", rst)) {
                        final InputDialog inputDialog = new InputDialog(this);
                        // The last two characters select the variant; only type "014" uses them,
                        // where "01" picks the remote title and any other value the keypad title.
                        String typeNumber = rst.substring(rst.length() - 2, rst.length());
                        // getConfigData also chooses the next free device number, so
                        // deviceByTypeno must already hold the current devices.
                        scanConfigData = getConfigData(type, typeNumber);
                        scanConfigData.getCmddata().setData(rst);
                        // Function code "016" keeps a bool that is already set and defaults it to
                        // "1"; every other function code is forced to "0".
                        if ("016".equals(scanConfigData.getCmddata().getFuncationCode())) {
                            if (scanConfigData.getCmddata().getBool() == null ||
                                    "".equals(scanConfigData.getCmddata().getBool())) {
                                scanConfigData.getCmddata().setBool("1");
                            }
                        } else {
                            scanConfigData.getCmddata().setBool("0");
                        }
                        inputDialog.init(scanConfigData, sendRunnable);
                        // A second getCommondno call; it gives the same number getConfigData used
                        // because deviceByTypeno has not changed between the calls.
                        inputDialog.setHint(getCommondno());
                        inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                        if ("016".equals(scanConfigData.getCmddata().getFuncationCode())) {
                            // For "016" the dialog also gets handler so it can post toasts or
                            // redraws to this screen.
                            inputDialog.setHandler(handler);
                        }
                        inputDialog.open();
                    } else {
                        Toast.makeText(this, R.string.error_qcode, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    private static final int REQUEST_CODE_SCAN_ONE = 1;

    /**
     * Starts the scan screen limited to QR codes; the result comes back to onActivityResult with
     * REQUEST_CODE_SCAN_ONE.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void scanQrCode() {
        ScanUtil.startScan(this, REQUEST_CODE_SCAN_ONE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
    }

    /**
     * Shown by the dispatcher before asking again; the positive button continues the camera
     * request and the negative button cancels it.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(final PermissionRequest request) {
        new MaterialDialog.Builder(this)
                .title(R.string.permission_request)
                .content(R.string.camera_permissions)
                .positiveText(R.string.MainActivity_allow)
                .negativeText(R.string.reject)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        request.proceed();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        request.cancel();
                    }
                }).show();
    }

    /**
     * Passes the grant results to the generated dispatcher, which then calls scanQrCode or drops
     * the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FamailyDoorActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.famaily_door, menu);
        return true;
    }

    /**
     * Callback for both list requests from initData; any status other than 200 reports a network
     * error through handler message 21.
     */
    @Override
    public void response(int statusCode, String responseString,
                         int requestCode) {
        if (statusCode == 200) {
            if (requestCode == 14) {
                Log.i("LISTDEV_BELOW_FLAG", responseString);
                Type listType = new TypeToken<DeviceList>() {
                }.getType();
                Gson gson = new Gson();
                DeviceList result = gson.fromJson(responseString, listType);
                // A result other than 1 leaves data unchanged but still sends message 2 so the
                // spinner stops.
                if (result.getResult() == 1) {
                    data.clear();
                    for (Device d : result.getData()) {
                        data.add(d);
                    }
                    // Badges are set before the placeholder is appended, so the placeholder never
                    // gets a warning lookup.
                    setNum();

                    // Only host users see the add cell; it always sits last in the grid.
                    if (Zksmart.zksmart.getShareVlues("isHost").equals("1")) {
                        data.add(addDevice);
                    }
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(2);
                }
            } else if (requestCode == 38) {
                // Request code 38 refreshes the full device list; the counters are reset first
                // because getDeviceSize only appends and increments.
                Type listType = new TypeToken<DeviceList>() {
                }.getType();
                Gson gson = new Gson();
                DeviceList result = gson.fromJson(responseString, listType);
                if (result.getResult() == 1) {
                    // 周期刷新时重新统计，避免重复累加
                    deviceData.clear();
                    deviceByTypeno.clear();
                    deviceSize = 0;
                    for (Device d : result.getData()) {
                        deviceData.add(d);
                    }
                    getDeviceSize();
                }
            }
        } else {
            // Also stops the spinner, since handler message 21 calls stopLoading.
            handler.sendEmptyMessage(21);
        }
    }

    /**
     * 根据设备类型和扫码得到的类型号，封装为ConfigData
     */
    private ConfigData getConfigData(String type, String number) {
        // Stores the chosen number in Commondno and uses it both as the config title and the
        // command number.
        ConfigData configData = new ConfigData();
        Commondno = getCommondno();
        configData.setCmdtitle(Commondno);
        configData.setType("8");
        CmdData cmddata = new CmdData();
        cmddata.setCommondno(Commondno);
        // Each known type maps to one function code and a translated label plus the number, e.g.
        // type "03" with number "004" gets code "017" and the fire label followed by " 004". An
        // unmatched type leaves code, name and title unset.
        if (type.equals("05") || type.equals("09") || type.equals("0D")) {
            cmddata.setFuncationCode("016");
            cmddata.setName(getString(R.string.ConfigDataTools_detector) + " " + Commondno);
            cmddata.setTitle(getString(R.string.ConfigDataTools_detector) + " " + Commondno);
        } else if (type.equals("03") || type.equals("06")) {
            cmddata.setFuncationCode("017");
            cmddata.setName(getString(R.string.ConfigDataTools_fire) + " " + Commondno);
            cmddata.setTitle(getString(R.string.ConfigDataTools_fire) + " " + Commondno);
        } else if (type.equals("019")) {
            cmddata.setFuncationCode("019");
            cmddata.setName(getString(R.string.Configuras_host_water_detector) + " " + Commondno);
            cmddata.setTitle(getString(R.string.Configuras_host_water_detector) + " " + Commondno);
        } else if (type.equals("015")) {
            cmddata.setFuncationCode("015");
            cmddata.setName(getString(R.string.Configuras_host_emergency_sos) + " " + Commondno);
            cmddata.setTitle(getString(R.string.Configuras_host_emergency_sos) + " " + Commondno);
        } else if (type.equals("018")) {
            cmddata.setFuncationCode("018");
            cmddata.setName(getString(R.string.Configuras_host_medical_sos) + " " + Commondno);
            cmddata.setTitle(getString(R.string.Configuras_host_medical_sos) + " " + Commondno);
        } else if (type.equals("014")) {
            cmddata.setFuncationCode("014");
            if (number.equals("01")) {
                cmddata.setName(getString(R.string.Configuras_host_remote) + " " + Commondno);
                cmddata.setTitle(getString(R.string.Configuras_host_remote) + " " + Commondno);
            } else {
                cmddata.setName(getString(R.string.Configuras_host_wireless_keypad) + " " + Commondno);
                cmddata.setTitle(getString(R.string.Configuras_host_wireless_keypad) + " " + Commondno);
            }
        }
        configData.setCmddata(cmddata);
        return configData;
    }

    /**
     * Picks the lowest free device number of this type, 1-based and padded to three digits. Ids
     * are sorted; the first gap of two or more wins, e.g. [1,2,4] gives "003". An empty list or
     * one not starting at 1 gives "001", and a list with no gap gives the last plus one, e.g.
     * [1,2,3] gives "004".
     */
    private String getCommondno() {
        List<Integer> vs = new ArrayList<Integer>();
        for (Device d : deviceByTypeno) {
            vs.add(Integer.valueOf(d.getDeviceid()));
        }
        String values = null;
        Collections.sort(vs);
        // The loop stops at size minus one so each pair (i, i+1) is compared; a list of one id
        // skips it.
        for (int i = 0; i < vs.size() - 1; i++) {
            if ((vs.get(i + 1) - vs.get(i)) >= 2) {
                values = String.valueOf(vs.get(i) + 1);
                values = padLeft(values);
                break;
            }
        }
        // Checked after the gap loop and overrides it: if 1 is free it is always chosen first,
        // e.g. [2,3,5] gives "001", not "004".
        if (vs.size() == 0 || vs.get(0) != 1) {
            values = "1";
            values = padLeft(values);
            return values;
        }
        if (values != null) {
            return values;
        } else {
            // No gap and 1 is taken, so the next number is one past the highest.
            values = String.valueOf(vs.get(vs.size() - 1) + 1);
            values = padLeft(values);
        }
        return values;
    }

    /**
     * Pads to three characters for one- and two-digit numbers: "7" becomes "007", "12" becomes
     * "012".
     */
    private String padLeft(String value) {
        if (value.length() == 2) {
            return "0" + value;
        } else {
            return "00" + value;
        }
    }

    /**
     * Capacity for the fire types: 8 by default, 30 when the gateway version string passes the
     * model and version check below.
     */
    private int getFireCount() {
        int count = 8;
        // Only a 20-character version string is read: index 13 is the model character and the six
        // characters from 14 are parsed as a number, e.g. "...4170102" yields model '4' and
        // 170102, giving 30.
        if (gwVersion != null && gwVersion.length() == 20) {
            long version = Long.valueOf(gwVersion.substring(14));
            char model = gwVersion.charAt(13);
            if (model == '4' && version >= 170102) {
                count = 30;
            } else if (model == '8' && version >= 170101) {
                count = 30;
            }
        }
        return count;
    }

    /**
     * Maximum devices per type: 99 for the "05", "09" and "0D" group, the fire count for "03" and
     * "06", 4 for "019", 20 for "014", and 8 for any other type.
     */
    private int getSize(String type) {
        int size = 8;
        if (type.equals("05") || type.equals("09") || type.equals("0D")) {
            size = 99;
        } else if (type.equals("03") || type.equals("06")) {
            size = getFireCount();
        } else if (type.equals("019")) {
            size = 4;
        } else if (type.equals("014")) {
            size = 20;
        }
        return size;
    }

    /**
     * Filters deviceData into deviceByTypeno by the function code matching this screen's type,
     * counting matches into deviceSize; the type-to-code pairs are the same as in getConfigData.
     */
    private void getDeviceSize() {
        if (deviceData != null) {
            if (type.equals("05") || type.equals("09") || type.equals("0D")) {
                for (Device device : deviceData) {
                    if (device.getTypeno().equals("016")) {
                        deviceByTypeno.add(device);
                        deviceSize++;
                    }
                }
            } else if (type.equals("03") || type.equals("06")) {
                for (Device device : deviceData) {
                    if (device.getTypeno().equals("017")) {
                        deviceByTypeno.add(device);
                        deviceSize++;
                    }
                }
            } else if (type.equals("019")) {
                for (Device device : deviceData) {
                    if (device.getTypeno().equals("019")) {
                        deviceByTypeno.add(device);
                        deviceSize++;
                    }
                }
            } else if (type.equals("015")) {
                for (Device device : deviceData) {
                    if (device.getTypeno().equals("015")) {
                        deviceByTypeno.add(device);
                        deviceSize++;
                    }
                }
            } else if (type.equals("018")) {
                for (Device device : deviceData) {
                    if (device.getTypeno().equals("018")) {
                        deviceByTypeno.add(device);
                        deviceSize++;
                    }
                }
            } else if (type.equals("014")) {
                for (Device device : deviceData) {
                    if (device.getTypeno().equals("014")) {
                        deviceByTypeno.add(device);
                        deviceSize++;
                    }
                }
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * notifyNum runs before the super call; onResume follows onRestart, so a restart refreshes
     * badges twice.
     */
    @Override
    protected void onRestart() {
        notifyNum();
        super.onRestart();
    }

    /**
     * Refreshes badges each time the screen returns, then reports the resume to the analytics
     * agent.
     */
    @Override
    protected void onResume() {
        notifyNum();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    /**
     * Recomputes each grid item's badge from the warning count stored for the preferences' gwid
     * and deviceno plus the item's id, then rebuilds the adapter through message 3.
     */
    @Override
    public void notifyNum() {
        String[] arg = new String[3];
        arg[0] = preferences.getString("gwid", "0");
        arg[1] = preferences.getString("deviceno", "0");
        // The placeholder is in data for host users, so it is looked up too with id "000".
        for (int i = 0; i < data.size(); i++) {
            arg[2] = data.get(i).getDeviceid();
            data.get(i).setDevicealarmnum(dbManager.getWarningsByArgs(arg).size() + "");
        }
        handler.sendEmptyMessage(3);
    }

    /**
     * Same badge lookup as notifyNum but without an adapter rebuild; response() calls it and then
     * notifies through message 2.
     */
    private void setNum() {
        String[] arg = new String[3];
        arg[0] = preferences.getString("gwid", "0");
        arg[1] = preferences.getString("deviceno", "0");
        for (int i = 0; i < data.size(); i++) {
            arg[2] = data.get(i).getDeviceid();
            data.get(i).setDevicealarmnum(dbManager.getWarningsByArgs(arg).size() + "");
        }
    }
}
