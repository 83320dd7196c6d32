/*
 * Shows the home screen: the user's gateway list, a notice ticker, a banner pager and a bottom bar
 * that leads to adding devices, messages, settings and cameras. Network calls go through
 * ConnetionTools, which reports back to response() with a function code. response() parses the
 * JSON, caches rows in DBManager, stores values in the application object and posts numbered
 * messages to the handler, which makes the view, dialog and list changes on the main thread.
 * Parsed gateways are first staged in data and arrayList, then copied into mData and mlist by
 * message 17, so the adapter's lists change only on the main thread. A Timer reloads the list and
 * notices every ten seconds and refreshes alarm counts every three seconds, while two receivers
 * react to connectivity changes and to refresh or new-message broadcasts.
 */
package com.elvavik.icareall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.elvavik.icareall.adapter.AdPagerAdapter;
import com.elvavik.icareall.adapter.DeviceAdapter;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.GWList;
import com.elvavik.icareall.entity.Notice;
import com.elvavik.icareall.entity.UpdateInfo;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.GWListRev;
import com.elvavik.icareall.rev.HaoServiceWeatherRev;
import com.elvavik.icareall.rev.LoginRev;
import com.elvavik.icareall.rev.NoticeRev;
import com.elvavik.icareall.rev.Result;
import com.elvavik.icareall.rev.SingleGwstatusRev;
import com.elvavik.icareall.service.NumChangeListener;
import com.elvavik.icareall.swipemenulistview.SwipeMenu;
import com.elvavik.icareall.swipemenulistview.SwipeMenuCreator;
import com.elvavik.icareall.swipemenulistview.SwipeMenuItem;
import com.elvavik.icareall.swipemenulistview.SwipeMenuListView;
import com.elvavik.icareall.utils.JsonValidator;
import com.elvavik.icareall.utils.MACTools;
import com.elvavik.icareall.utils.NetworkCheck;
import com.elvavik.icareall.utils.RemainTools;
import com.elvavik.icareall.utils.StringTool;
import com.elvavik.icareall.utils.UpdateService;
import com.elvavik.icareall.utils.ValueUtil;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.ViewPagerScroller;
import com.elvavik.icareall.view.ZTextView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDevices extends Activity implements View.OnTouchListener, HttpResponseListener, NumChangeListener {

    private Zksmart zksmart;

    private TextView prompt;
    private SwipeMenuListView mListView;
    private boolean get = false;
    /**
     * Row keys (isHost, gwmac) for the shown gateways, kept index-aligned with mData so a swipe
     * position picks the same gateway in both lists; refilled from arrayList by message 17.
     */
    private ArrayList<HashMap<String, String>> mlist;
    /**
     * Staging copy of the key maps, rebuilt in response() while parsing a device list and copied
     * into mlist on the main thread.
     */
    private ArrayList<HashMap<String, String>> arrayList;
    private DeviceAdapter adapter;
    private ZTextView notice;
    /**
     * Notices last parsed or loaded from the database; noticeData builds the ticker text from it.
     */
    private List<Notice> list = new ArrayList<Notice>();
    private ConnetionTools con;
    /**
     * Gateways bound to the DeviceAdapter. Its contents are cleared, filled or shortened only
     * inside handler cases or the runOnUiThread block in adTask, and it stays paired
     * index-for-index with mlist.
     */
    private List<GWList> mData;
    /**
     * Staging gateway list filled by response() and copied into mData by message 17.
     */
    private List<GWList> data;
    private HashMap<String, String> mHashMap;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private LinearLayout device;
    private LinearLayout msg;
    private LinearLayout setting, camera;
    private TextView dev_txt;
    private TextView msg_txt;
    private TextView set_txt;
    private TextView camera_txt;
    private ImageView dev_img;
    private ImageView msg_img;
    private ImageView set_img;
    private ImageView camera_img;
    private AdPagerAdapter pager_adapter;
    private List<View> list_ad;
    private ViewPager vp_ad;
    /**
     * Banner page index moved by adTask; it starts at 4, so the first tick resets it to 0.
     */
    private int adNum = 4;
    private CirclePageIndicator dIndicator;
    /**
     * timer runs adTask and task_num; both timers are cancelled in onDestroy.
     */
    private Timer timer, timer1;
    private LoadingDialog dialog;
    private UpdateInfo info;
    private JsonValidator jsonValidator;
    private DBManager dbManager;
    private NetWorkChangeBroadcastReceiver myNetWorkChange = new NetWorkChangeBroadcastReceiver();
    private TextView netlow;
    private HaoServiceWeatherRev weatherRev;
    private TextView rtemp;
    private TextView date;
    private TextView local;
    private TextView weather;
    private TextView wind;
    private TextView humidity;
    private TextView temp;
    private TextView hint;
    private ReceiveBroadCast receiveBroadCast;

    /**
     * 定时更新广告栏动画
     */
    private TimerTask adTask = new TimerTask() {
        // Runs on the Timer thread every ten seconds. With the single banner page the index goes 4
        // to 0 on the first tick, then 0 to 1, then 1 to 2 and back to 0, so it alternates between
        // 0 and 1; message 12 applies it on the main thread.
        @Override
        public void run() {
            if (adNum <= list_ad.size()) {
                adNum = adNum + 1;
            }
            if (adNum > list_ad.size()) {
                adNum = 0;
            }
            handler.sendEmptyMessage(12);

            // Online, initData starts the device and notice requests. Offline, the shown list is
            // emptied and message 1 stops the spinner and redraws.
            if (isNetworkAvailable(ActivityDevices.this))
                initData();
            else {
                // the adapter's list changes on the main thread only
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        data.clear();
                        mData.clear();
                        mData.addAll(data);
                    }
                });
                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Fires every three seconds; message 4 recomputes each gateway's alarm count from the database
     * and redraws the list.
     */
    TimerTask task_num = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(4);
        }
    };
    private TimerTask MiPushTask = new TimerTask() {
        @Override
        public void run() {
            // Sets the push alias to this device's MAC and an all-day accept window (00:00 to
            // 23:59), unless the stored push result code is already "success".
            if (Zksmart.zksmart.getShareVlues("MiPushResultCode") == null
                    || !Zksmart.zksmart.getShareVlues("MiPushResultCode").equals("success")) {
                MiPushClient.setAlias(getApplicationContext(), MACTools.getMacAddress(getApplicationContext()), null);
                MiPushClient.setAcceptTime(getApplicationContext(), 0, 0, 23, 59, null);
            }

        }
    };

    /**
     * Main-thread dispatcher for the numbered messages posted by the timers, the receivers,
     * response(), the adapter and UpdateService.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    noticeData();
                    break;
                case 1:
                    // Ends a request: stops the spinner and redraws the list.
                    dialog.stopLoading();
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    prompt.setVisibility(View.GONE);
                    break;
                case 3:

                    // Shown when the server's version number is above the installed version code.
                    // The directory is created first because case 10 installs the package from it.
                    // Confirming reuses or creates the loading dialog and hands this handler to
                    // UpdateService, with the download URL built from PROJECT_URL and the server's
                    // relative path.
                    File dir = new File("sdcard/ZkSmart/file/");

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
                    TextView tv_publish = view.findViewById(R.id.tv_publish);
                    TextView tv_version = view.findViewById(R.id.tv_version);
                    tv_publish.setText(StringTool.getTime());
                    tv_version.setText(info.getVersion());

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDevices.this).setCancelable(false);
                    builder.setView(view);
                    builder.setPositiveButton(getString(R.string.HomesDetailActivity_ok),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ActivityDevices.this.dialog == null) {
                                        ActivityDevices.this.dialog = new LoadingDialog(ActivityDevices.this);
                                    }
                                    ActivityDevices.this.dialog.setHint(getString(R.string.SettingActivity_loading));
                                    ActivityDevices.this.dialog.show();
                                    UpdateService update = new UpdateService(handler, 1);
                                    update.downloadUpdate(ValueUtil.PROJECT_URL + "/" + info.getUrl());

                                }
                            });
                    builder.setNegativeButton(getString(R.string.HomesDetailActivity_cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.create().show();

                    break;

                case 4:
                    // Posted by task_num every three seconds and by notifyNum: recomputes alarm
                    // counts on the main thread before redrawing.
                    setNum();
                    dialog.stopLoading();
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    // Download failure: the loading dialog is made dismissable again and closed
                    // before the toast.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.dismiss();
                    Toast.makeText(ActivityDevices.this, getString(R.string.SettingActivity_download_fail),
                            Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    // Used after a failed notice reply, once list has been reloaded from the
                    // database.
                    noticeData();
                    adapter.notifyDataSetChanged();
                    break;
                case 7:
                    Toast.makeText(ActivityDevices.this, getString(R.string.ConfigActivity_Execute_failed),
                            Toast.LENGTH_LONG).show();
                    break;

                case 8:
                    Toast.makeText(ActivityDevices.this, getString(R.string.ConfigActivity_Execute_successfully),
                            Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    // Sent by the connectivity receiver when offline: the list is emptied and the
                    // network-error prompt takes the place of the low-network banner.
                    mData.clear();
                    prompt.setVisibility(View.VISIBLE);
                    prompt.setText(getString(R.string.MainActivity_netword_exception));
                    netlow.setVisibility(View.GONE);
                    break;
                case 10:
                    // Opens the system installer on the package downloaded into the directory
                    // created in case 3.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.dismiss();
                    dialog.setHint(getString(R.string.SettingActivity_updating));
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(new File("sdcard/ZkSmart/file/com.elvavik.zksmart.apk")),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                case 11:
                    // Progress text; msg.obj must be a String.
                    dialog.setHint(getString(R.string.SettingActivity_downloaded) + (String) msg.obj);
                    break;
                case 12:
                    // Applies the banner index chosen by adTask.
                    vp_ad.setCurrentItem(adNum);
                    break;
                case 14:
                    setNotice();
                    break;
                case 15:
                    // Push registration failure; the stored result code is appended as the reason
                    // when one exists.
                    if (Zksmart.zksmart.getShareVlues("MiPushResultCode") != null) {
                        Toast.makeText(ActivityDevices.this,
                                getString(R.string.MiPush_register_failed) + " Reason:"
                                        + Zksmart.zksmart.getShareVlues("MiPushResultCode"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ActivityDevices.this, getString(R.string.MiPush_register_failed),
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case 16:
                    // The weather views are filled only when both the result and today's block are
                    // present.
                    if (weatherRev.getResult() != null) {
                        if (weatherRev.getResult().getToday() != null) {
                            temp.setText(weatherRev.getResult().getToday().getTemperature());
                            date.setText(weatherRev.getResult().getToday().getDate_y());
                            local.setText(weatherRev.getResult().getToday().getCity());
                            hint.setText(getString(R.string.ActivityDevices_morning_exercise)
                                    + weatherRev.getResult().getToday().getExercise_index());
                            rtemp.setText(weatherRev.getResult().getSk().getTemp()
                                    + getString(R.string.ActivityDevices_rtemp));
                            weather.setText(weatherRev.getResult().getToday().getWeather());
                            wind.setText(weatherRev.getResult().getToday().getWind());
                            humidity.setText(getString(R.string.ActivityDevices_humidity)
                                    + weatherRev.getResult().getSk().getHumidity());

                        }
                    }
                    break;

                case 17:
                    // Commits a successful device-list parse. Both staging lists are copied in the
                    // same step so mlist and mData stay aligned. Alarm counts are then recomputed
                    // and the spinner and low-network banner are hidden.
                    mlist.clear();
                    mlist.addAll(arrayList);
                    mData.clear();
                    mData.addAll(data);
                    setNum();
                    dialog.stopLoading();
                    netlow.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 18:
                    // Removes one swiped row. The same index is dropped from mData and mlist to
                    // keep them aligned; msg.obj is the boxed Integer position set by the swipe
                    // menu.
                    int position = (int) msg.obj;
                    mData.remove(position);
                    mlist.remove(position);
                    adapter.notifyDataSetChanged();
                    break;
                case 19:
                    dialog.startLoading();
                    // Records the tapped gateway so case 20 can read it, then requests that
                    // gateway's status with the stored SID; response() turns a SingleGwstatusRev
                    // reply into message 20.
                    currentGWList = (GWList) msg.obj;
                    ConnetionTools con = ConnetionTools.instean(ActivityDevices.this);
                    con.setListener(ActivityDevices.this);
                    con.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"),
                            String.valueOf(currentGWList.getId()));
                    break;

                case 20:

                    dialog.stopLoading();

                    // msg.obj is the gateway's hardware version. If it or currentGWList is
                    // missing, a failure toast is shown. Otherwise the gateway's id, MAC and host
                    // flag are saved before routing to the settings screen chosen for that
                    // version.
                    if (msg.obj != null && currentGWList != null) {
                        Zksmart.zksmart.editShare("gwid", String.valueOf(currentGWList.getId()));
                        Zksmart.zksmart.editShare("gwMac", currentGWList.getGwmac());
                        Zksmart.zksmart.editShare("isHost", currentGWList.getIsHost());
                        String gwVersion = (String) msg.obj;
                        StringTool.insteans().goToSettingsByGwVersion(ActivityDevices.this, gwVersion);
                    } else {
                        RemainTools.showToast(ActivityDevices.this, getString(R.string.get_gateway_version_fail),
                                Toast.LENGTH_SHORT);
                    }
                    break;

                case 21:
                    dialog.stopLoading();
                    Toast.makeText(ActivityDevices.this, R.string.RouteProvingActivity_network_error,
                            Toast.LENGTH_LONG).show();
                    break;

                case 22:
                    // Shows the server's error text carried in msg.obj.
                    dialog.stopLoading();
                    String error = (String) msg.obj;
                    RemainTools.showToast(ActivityDevices.this, error, Toast.LENGTH_SHORT);
                    break;
                case 23:
                    // Login succeeded, so settings can open now that SID and password fields are
                    // stored.
                    dialog.stopLoading();
                    startActivity(new Intent(ActivityDevices.this, SettingActivity.class));
                    break;

                case 24:
                    // Cases 24 to 26 manage the low-network banner: 24 shows it while the list is
                    // empty or after a failed request, 25 hides it, and 26 shows it with another
                    // text when the server returned no gateways.
                    netlow.setVisibility(View.VISIBLE);
                    prompt.setVisibility(View.GONE);
                    netlow.setText(R.string.ActivityDevice_netlow_low);
                    adapter.notifyDataSetChanged();
                    break;
                case 25:
                    netlow.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case 26:
                    netlow.setVisibility(View.VISIBLE);
                    prompt.setVisibility(View.GONE);
                    netlow.setText(R.string.ActivityDevice_netlow);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Gateway whose status request is pending; set by message 19 and read by message 20.
     */
    private GWList currentGWList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        zksmart = (Zksmart) getApplication();
        zksmart.addActivitys(this);
        setContentView(R.layout.activity_devices);
        // White status bar with dark icons, with content kept below it.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetWorkChange, mFilter);
        info = new UpdateInfo();
        dbManager = new DBManager(ActivityDevices.this);
        // The loading dialog must exist before initView starts the timers, because their messages
        // call dialog.stopLoading().
        dialog = new LoadingDialog(ActivityDevices.this);
        dialog.startLoading();
        initView();
        Log.e("ActivityDevices", "onClick:PROJECT_URL" + ValueUtil.PROJECT_URL);
        // The null guard registers this receiver once; onDestroy unregisters it and resets the
        // field.
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("refresh");
            filter.addAction("new_message");
            registerReceiver(receiveBroadCast, filter);
        }
        // When notifications are off and the user has not chosen "do not remind", a dialog offers
        // the app's system details page. The neutral button stores a flag, so the dialog is not
        // shown again.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (Zksmart.zksmart.getShareVlues("not_remind_notification") == null)
                // 显示对话框
                new MaterialDialog.Builder(this).title(R.string.notification_permission_not_open)
                        .content(R.string.turn_on_notification_permissions)
                        .positiveText(R.string.ConfigActivity_settings)
                        .negativeText(R.string.cancel)
                        .neutralText(R.string.do_not_remind_again)
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent().setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                                        .setData(Uri.fromParts("package",
                                                getApplicationContext().getPackageName(), null));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Zksmart.zksmart.editShare("not_remind_notification", "1");
                                dialog.dismiss();
                            }
                        })
                        .show();
        }
    }

    /**
     * Runs on every resume, but only when the gw_mac preferences hold phoneMac. The update check
     * is sent only while the upDate flag is unset or a single space. The flag is then set and is
     * cleared again only when the user confirms exit in onBackPressed, so the check runs about
     * once per session.
     */
    private void initRequest() {
        SharedPreferences settings = getSharedPreferences("gw_mac", Context.MODE_PRIVATE);
        if (settings.contains("phoneMac")) {
            ConnetionTools con = ConnetionTools.instean(ActivityDevices.this);
            con.setListener(this);

            if (" ".equals(Zksmart.zksmart.getShareVlues("upDate")) || Zksmart.zksmart.getShareVlues("upDate") == null) {
                con.update("android", Zksmart.zksmart.getPhoneMac());
                Zksmart.zksmart.editShare("upDate", "1");
            }

        }

    }

    @SuppressLint("InflateParams")
    private void initView() {

        con = ConnetionTools.instean(this);
        jsonValidator = new JsonValidator();
        preferences = getSharedPreferences("GWid", Context.MODE_PRIVATE);
        editor = preferences.edit();

        vp_ad = findViewById(R.id.vp_ad_devs);
        dIndicator = this.findViewById(R.id.d_indicators);
        list_ad = new ArrayList<View>();
        // The banner holds a single page.
        list_ad.add(getLayoutInflater().inflate(R.layout.ad_view, null));

        list_ad.get(0).setBackgroundResource(R.drawable.ad_01);

        timer = new Timer();
        timer1 = new Timer();

        prompt = findViewById(R.id.prompt);

        device = findViewById(R.id.adddevices);
        msg = findViewById(R.id.msgs);
        setting = findViewById(R.id.setting_navs);
        camera = findViewById(R.id.camera);
        dev_txt = findViewById(R.id.device_txts);
        msg_txt = findViewById(R.id.msg_txts);
        set_txt = findViewById(R.id.setting_nav_txts);
        camera_txt = findViewById(R.id.camera_txt);
        dev_img = findViewById(R.id.device_imgs);
        msg_img = findViewById(R.id.msg_imgs);
        set_img = findViewById(R.id.setting_nav_imgs);
        camera_img = findViewById(R.id.camera_img);
        netlow = findViewById(R.id.netlow);

        pager_adapter = new AdPagerAdapter(list_ad);
        vp_ad.setAdapter(pager_adapter);

        ViewPagerScroller scroller = new ViewPagerScroller(this);
        // Page changes animate over 1200 ms.
        scroller.setScrollDuration(1200);
        scroller.initViewPagerScroll(vp_ad);
        dIndicator.setViewPager(vp_ad);

        device.setOnTouchListener(this);
        msg.setOnTouchListener(this);
        setting.setOnTouchListener(this);
        camera.setOnTouchListener(this);

        mListView = findViewById(R.id.pullrefresh);
        mListView.setVerticalScrollBarEnabled(false);
        initSwipeMenu();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Nothing happens offline. The tapped gateway's id is written both to the GWid
                // preferences and to the application store, with its MAC and host flag, before the
                // device status screen opens. Any exception in this block only triggers a redraw.
                try {
                    if (!new NetworkCheck(ActivityDevices.this).checkNet(ActivityDevices.this)) {
                        return;
                    }

                    GWList gw = (GWList) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(ActivityDevices.this, HomeDeviceStatuActivity.class);
                    Bundle bundle = new Bundle();
                    editor.putString("gwid", String.valueOf(gw.getId()));
                    editor.commit();
                    bundle.putString("gwid", String.valueOf(gw.getId()));
                    bundle.putString("name", gw.getDevicename());
                    bundle.putString("effective", gw.getEffectivedata());

                    Zksmart.zksmart.editShare("gwid", String.valueOf(gw.getId()));
                    Zksmart.zksmart.editShare("gwMac", gw.getGwmac());
                    Zksmart.zksmart.editShare("isHost", gw.getIsHost());

                    intent.putExtras(bundle);
                    startActivity(intent);

                } catch (Exception e) {
                    adapter.notifyDataSetChanged();
                }
            }

        });
        businessMethod();
        notice = findViewById(R.id.notices);
        notice.setText("");
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDevices.this, NoticeDetailListActivity.class);
                startActivity(intent);
            }
        });
        timer.schedule(adTask, Calendar.getInstance().getTime(), 10000);
        timer.schedule(task_num, Calendar.getInstance().getTime(), 3000);

    }

    /**
     * Called from the Timer thread and from the refresh receiver. It posts 24 to show the
     * low-network banner while the list is still empty, or 25 to hide it. It then requests the
     * device list and the first notices with the stored SID; their replies reach response()
     * because this activity is set as listener first.
     */
    private void initData() {
        con.setListener(ActivityDevices.this);
        if (mData.size() == 0) {
            handler.sendEmptyMessage(24);
        } else {
            handler.sendEmptyMessage(25);
        }
        con.listDevice(Zksmart.zksmart.getShareVlues("SID"));
        con.notice(Zksmart.zksmart.getShareVlues("SID"), "0", "0");
    }

    private void businessMethod() {
        // The adapter is bound to mData itself, so the shown rows change by mutating that list in
        // place, never by assigning a new one. The handler is passed to the adapter as well.
        mlist = new ArrayList<HashMap<String, String>>();
        arrayList = new ArrayList<HashMap<String, String>>();
        mData = new ArrayList<GWList>();
        data = new ArrayList<GWList>();
        adapter = new DeviceAdapter(this, mData, R.layout.device_list, handler);
        mListView.setAdapter(adapter);
    }

    public void initSwipeMenu() {

        // Each row gets one red delete item 90 dp wide, which is menu index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set a icon
                openItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(openItem);
            }
        };
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:

                        // Only rows whose isHost is "1" can be deleted; other rows show a toast.
                        // On confirm the delete request is sent, and message 18 removes the row
                        // locally as soon as it is sent. The position indexes mlist, so mlist must
                        // match mData.
                        if ("1".equals(mlist.get(position).get("isHost"))) {

                            new MaterialDialog.Builder(ActivityDevices.this).content(
                                    R.string.ActivityDevices_del_Gw)
                                    .positiveText(R.string.HomesDetailActivity_ok)
                                    .negativeText(R.string.HomesDetailActivity_cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                            con.setListener(ActivityDevices.this);
                                            if (mData.size() > 0) {
                                                con.delHostDevice(mlist.get(position).get("gwmac"),
                                                        Zksmart.zksmart.getShareVlues("SID"));

                                                Message msg = new Message();
                                                msg.what = 18;
                                                msg.obj = position;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }).show();

                        } else {
                            Toast.makeText(ActivityDevices.this, getString(R.string.ActivityDevices_isHost),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                return false;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        LinearLayout layout = null;
        TextView txt = null;
        switch (view.getId()) {
            case R.id.adddevices:
                layout = device;
                txt = dev_txt;
                break;
            case R.id.msgs:
                layout = msg;
                txt = msg_txt;
                break;
            case R.id.setting_navs:
                layout = setting;
                txt = set_txt;
                break;
            case R.id.camera:
                layout = camera;
                txt = camera_txt;
                break;
            default:
                break;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                layout.setBackgroundColor(getResources().getColor(R.color.orangebg));
                break;
            case MotionEvent.ACTION_UP:
                layout.setBackgroundColor(getResources().getColor(R.color.smallgray));
                switch (view.getId()) {
                    case R.id.adddevices:
                        dev_img.setImageResource(R.drawable.device);
                        startActivity(new Intent(ActivityDevices.this, SelectIdentityActivity.class));

                        break;
                    case R.id.msgs:
                        msg_img.setImageResource(R.drawable.msg);

                        startActivity(new Intent(ActivityDevices.this, MsgActivity.class));

                        break;
                    case R.id.setting_navs:
                        set_img.setImageResource(R.drawable.setting_nav);
                        // An empty stored password means a login runs first. response() stores the
                        // SID and password fields from the reply and then opens settings through
                        // message 23.
                        if ("".equals(zksmart.getShareVlues("password"))) {
                            dialog.startLoading();
                            ConnetionTools con = ConnetionTools.instean(ActivityDevices.this);
                            con.setListener(ActivityDevices.this);
                            con.login(MACTools.getMacAddress(this), this);
                        } else {
                            startActivity(new Intent(ActivityDevices.this, SettingActivity.class));
                        }
                        break;
                    case R.id.camera:
                        camera_img.setImageResource(R.drawable.add_camera);
                        Intent intent = new Intent(ActivityDevices.this, com.zendevo.activity.MainActivity.class);
                        Bundle bundles = new Bundle();
                        bundles.putString("listflag", "phone");
                        intent.putExtras(bundles);
                        startActivity(intent);
                        break;
                }
                break;

        }
        return true;
    }

    public boolean isNetworkAvailable(Context context) {
        // True as soon as any network reported by ConnectivityManager is CONNECTED. False when the
        // service is missing or the array is null or empty.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private void noticeData() {
        // Joins notice titles with four spaces: with five notices only the first three appear,
        // with two notices both appear. An empty list gives empty text, and the latest cached
        // notice from the database is shown instead.
        StringBuffer sb = new StringBuffer();
        if (list.size() >= 3) {
            sb.append(list.get(0).getTitle());
            sb.append("    ");
            sb.append(list.get(1).getTitle());
            sb.append("    ");
            sb.append(list.get(2).getTitle());
            sb.append("    ");
        } else {
            for (Notice notice : list) {
                sb.append(notice.getTitle());
                sb.append("    ");
            }
        }
        notice.setText(sb);

        System.out.println("buffer===   " + sb.toString());
        if ("".equals(notice.getText().toString())) {
            setNotice();
        }

    }

    @Override
    public void response(int code, String msg, int function) {

        if (code == 200) {

            // On result 1 the cached gateway table and both staging lists are replaced, with one
            // key map built per gateway in the same order. An empty list posts 26; otherwise 17
            // commits both lists. Any other result, or a parse exception, stops the spinner.
            if (function == 5) {
                Type type = new TypeToken<GWListRev>() {

                }.getType();

                if (msg != null) {
                    try {
                        GWListRev result = new Gson().fromJson(msg, type);

                        if (result.getResult() == 1) {
                            dbManager.clearTable("gw_device_list");
                            data.clear();
                            arrayList.clear();

                            List<GWList> mLists = result.getData();
                            for (GWList mList : mLists) {
                                dbManager.insertGWDevice(mList);
                                data.add(mList);
                            }
                            for (int i = 0; i < data.size(); i++) {
                                mHashMap = new HashMap<String, String>();
                                mHashMap.put("isHost", data.get(i).getIsHost());
                                mHashMap.put("gwmac", data.get(i).getGwmac());
                                arrayList.add(mHashMap);
                            }
                            if (data.size() == 0) {
                                handler.sendEmptyMessage(26);
                            } else {
                                handler.sendEmptyMessage(17);
                            }
                        } else {
                            handler.sendEmptyMessage(1);
                            handler.sendEmptyMessage(24);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(24);
                }

            } else if (function == 37) {

                // Result 1 shows the success toast at once; otherwise the failure toast follows
                // after 3.5 s.
                Type type = new TypeToken<Result>() {
                }.getType();
                Result result = new Gson().fromJson(msg, type);
                if (result.getResult() == 1) {
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessageDelayed(7, 3500);
                }

            } else if (function == 3) {

                // The data field is parsed only when its text contains "{"; otherwise, if online,
                // the notice request is sent again. On result 1 the notices are cached and shown
                // through message 0. Any other result loads cached notices and redraws through 6.
                // A missing data field throws JSONException, which is only logged.
                Type type = new TypeToken<NoticeRev>() {

                }.getType();
                try {
                    JSONObject jobject = new JSONObject(msg);
                    String dataString = jobject.getString("data");
                    if (dataString != null && dataString.contains("{")) {
                        NoticeRev result = new Gson().fromJson(msg, type);

                        if (result.getResult() == 1) {
                            list = result.getData().getData();

                            for (Notice notice : list) {
                                dbManager.insertNotice(notice);
                            }
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = result.getData();
                            handler.sendMessage(message);
                        } else {
                            Message popMsg = Message.obtain();
                            popMsg.what = 2;
                            popMsg.obj = result.getError();
                            handler.sendMessage(popMsg);

                            list = dbManager.getNotices();
                            handler.sendEmptyMessage(6);
                        }
                    } else {
                        if (new NetworkCheck(this).checkNet(this)) {

                            ConnetionTools con = ConnetionTools.instean(ActivityDevices.this);
                            con.setListener(ActivityDevices.this);
                            con.notice(Zksmart.zksmart.getShareVlues("SID"), "0", "0");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (function == 27) {
                // Fills the shared info object that message 3 reads. A version without a dot is
                // read as a whole build number: "42" against installed code 40 posts 3, the update
                // dialog. "1.2", a lower or equal number, or a JSON failure posts 13.
                try {
                    JSONObject jobject = new JSONObject(msg);
                    UpdateInfo update = info;
                    update.setResult(jobject.getInt("result"));
                    if (update.getResult() == 1) {
                        JSONObject jData = new JSONObject(jobject.getString("data"));

                        update.setUrl(jData.getString("url"));
                        update.setPublish(jData.getString("publish"));
                        update.setVersion(jData.getString("version"));
                        if (!update.getVersion().contains(".")) {
                            int last_version = Integer.parseInt(update.getVersion());
                            if (StringTool.getVersionCode(this) < last_version) {
                                handler.sendEmptyMessage(3);
                            } else {
                                handler.sendEmptyMessage(13);
                            }
                        } else {

                            handler.sendEmptyMessage(13);
                        }
                    } else {
                        handler.sendEmptyMessage(13);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(13);
                    e.printStackTrace();
                }

            } else if (function == 2) {
                // On result 1 the new SID is stored. A non-empty lock password is stored with its
                // status and email; otherwise password is set to null. Settings then opens through
                // 23. Any other result shows the server error through 22.
                Type type = new TypeToken<LoginRev>() {

                }.getType();
                LoginRev result = new Gson().fromJson(msg, type);

                if (result.getResult() == 1) {
                    Zksmart.zksmart.editShare("SID", result.getData().getSid());
                    if (result.getData().getLockpassword() != null
                            && !result.getData().getLockpassword().equals("")) {
                        Zksmart.zksmart.editShare("password", result.getData().getLockpassword());
                        Zksmart.zksmart.editShare("pw_status", result.getData().getLockpasswordstatus());
                        Zksmart.zksmart.editShare("pw_email", result.getData().getEmail());
                    } else {
                        Zksmart.zksmart.editShare("password", null);
                    }
                    handler.sendEmptyMessage(23);
                } else {
                    Message popMsg = new Message();
                    popMsg.what = 22;
                    popMsg.obj = result.getError();
                    handler.sendMessage(popMsg);
                }

            } else if (function == 7) {

                // On result 1 the hardware version becomes message 20's obj. Otherwise message 20
                // carries no obj, and case 20 shows the failure toast.
                Type type = new TypeToken<SingleGwstatusRev>() {

                }.getType();
                SingleGwstatusRev result = new Gson().fromJson(msg, type);

                if (result.getResult() == 1) {
                    Message message = Message.obtain();
                    message.what = 20;
                    message.obj = result.getData().getHardware();
                    handler.sendMessage(message);

                } else {
                    handler.sendEmptyMessage(20);
                }

            } else {
                handler.sendEmptyMessage(13);
            }
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(1);
            Log.e("ActivityDevice", "--24---");
            handler.sendEmptyMessage(24);
            if (function == 2) {
                handler.sendEmptyMessage(21);
                Log.e("ActivityDevice", "--25---");
            }
        }

    }

    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(ActivityDevices.this).content(R.string.NoticeActivity_exit)
                .positiveText(R.string.HomesDetailActivity_ok).negativeText(R.string.HomesDetailActivity_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ActivityDevices.super.onBackPressed();
                        zksmart.editShare("upDate", null);
                        zksmart.cancel();
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        initRequest();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        adTask.cancel();
        task_num.cancel();
        timer.cancel();
        timer1.cancel();
        unregisterReceiver(myNetWorkChange);
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
            receiveBroadCast = null;
        }
        super.onDestroy();
    }

    /**
     * When online, it hides the prompt and reads the MAC again into phonemac if none is stored or
     * the stored one is all zeros. When offline, message 9 empties the list and shows the network
     * error.
     */
    public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isNetworkAvailable(context)) {
                handler.sendEmptyMessage(2);

                if (zksmart.getShareVlues("phonemac") == null
                        || "000000000000".equals(zksmart.getShareVlues("phonemac"))) {
                    zksmart.editShare("phonemac", MACTools.getMacAddress(ActivityDevices.this));
                }

            } else {
                handler.sendEmptyMessage(9);
            }
        }
    }

    /**
     * Shows the title of the last cached notice; the ticker text is left as it is when the
     * database holds none.
     */
    private void setNotice() {
        List<Notice> l = dbManager.getNotices();
        if (l.size() > 0) {
            notice.setText(l.get(l.size() - 1).getTitle());
            System.out.println("l.get(l.size() -1).getTitle()===   " + l.get(l.size() - 1).getTitle());
        }
    }

    /**
     * NumChangeListener callback: sets each gateway's alarm count to the number of stored warnings
     * for its id. Message 4 then recomputes the counts again on the main thread and redraws.
     */
    @Override
    public void notifyNum() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i)
                    .setAlarmnum(
                            dbManager.getWarningsByArgs(new String[]{mData.get(i).getId() + ""}).size() + "");
        }
        handler.sendEmptyMessage(4);
    }

    /**
     * Each gateway's count is the size of getWarningsByArgs for its id, stored as a string: three
     * stored warnings for gateway 12 set its count to "3".
     */
    public void setNum() throws NullPointerException {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i)
                    .setAlarmnum(
                            dbManager.getWarningsByArgs(new String[]{mData.get(i).getId() + ""}).size() + "");
        }
    }

    /**
     * Scales dp by the screen density, and the int cast drops the fraction: at density 2.0, 90 dp
     * becomes 180 px, and at 1.5 it becomes 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * 广播接收器
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        /**
         * Handles the "refresh" and "new_message" actions registered in onCreate. A new message
         * shows only its title as a toast. Any other action reloads the list and notices only when
         * its boolean "refresh" extra is true.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("new_message")) {// 当有新消息的时候
                String title = intent.getStringExtra("title");
                Toast.makeText(ActivityDevices.this, title, Toast.LENGTH_LONG).show();
            } else {
                boolean isRefresh = intent.getBooleanExtra("refresh", false);
                if (isRefresh) {
                    initData();
                }
            }
        }
    }
}
