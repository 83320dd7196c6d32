/*
 * Shows one level of the gateway's configuration tree as a list and turns row taps into gateway
 * commands run by SendDataRunnable, whose outcomes come back to the handler as numbered messages.
 * A screen opened with a json extra shows the submenu rows it was given. The top-level screen
 * reads the local UserConfigs.json through ConfigDataTools and asks the server for the config, the
 * device list and the status. When the config arrives it rewrites the file in Synchronize and
 * reloads it. After a command succeeds, the file is saved and uploaded again. Tapping a submenu
 * row opens another instance of this activity with that row's children.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.adapter.ConfigAdapter;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.Config;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.Device;
import com.elvavik.icareall.entity.GWStatus;
import com.elvavik.icareall.entity.SingleGwStatus;
import com.elvavik.icareall.entity.TimeInfo;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.DeviceList;
import com.elvavik.icareall.rev.Result;
import com.elvavik.icareall.rev.SingleGwstatusRev;
import com.elvavik.icareall.rev.SynchroRev;
import com.elvavik.icareall.utils.ConfigAnalyze;
import com.elvavik.icareall.utils.ConfigDataTools;
import com.elvavik.icareall.utils.LanguageTool;
import com.elvavik.icareall.utils.NetworkCheck;
import com.elvavik.icareall.utils.RemainTools;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.utils.SortComparator;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.DateTimeDialog;
import com.elvavik.icareall.view.InputDialog;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.NormalInputDialog;
import com.elvavik.icareall.view.SetTimeDialog;
import com.elvavik.icareall.view.TimePickerDialog;
import com.elvavik.icareall.view.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the listener on every ConnetionTools request it starts, so download, device-list,
 * status and upload replies all arrive in response(), told apart by responseCode.
 */
public class ConfigActivity extends Activity implements HttpResponseListener {

    AlertDialog aDialog = null;

    private ListView listView;

    private ConfigAdapter configAdapter;

    private Titlebar titlebar;

    /**
     * Rows currently on screen, filtered in place by initData. loading() swaps in a new list that
     * ConfigDataTools fills, and row taps change statuses directly on these objects.
     */
    private List<ConfigData> currentConfigData;
    /**
     * Handed, together with currentConfigData, to every ConfigDataTools built in this class.
     */
    private List<ConfigData> localConfigData;

    /**
     * Command template with function code 020. Case 20 sets its data to RESET and sends it once
     * the typed password matches the gateway's.
     */
    private ConfigData configData;
    /**
     * Command template with function code 030, sent from the factory-reset password dialog. Its
     * reply is handled as message 20.
     */
    private ConfigData configData_pw;
    /**
     * Rebuilt by loading(), or set once in onCreate on the submenu path. getNextLev and case 3
     * call it, so it must exist before a row is tapped or a command succeeds.
     */
    private ConfigDataTools dataTools;

    private LoadingDialog dialog;

    /**
     * Id of the row that opened this screen, or 0 at top level. It is passed to ConfigDataTools,
     * and when it is 3, initData sorts the rows.
     */
    private int id = 0;       //条目id
    private DBManager dbManager;

    private LanguageTool languageTool;

    /**
     * Read by case 3 to choose the timer key prefix: 53 gives arm, 54 gives disarm, and any other
     * value gives homearm.
     */
    public static int cd_id;

    SendDataRunnable runnable;

    /**
     * Scratch list of slot rows that SynchronizeWireless clears and refills on every call.
     */
    private List<ConfigData> data;

    /**
     * Devices collected from reply 14. Synchronize and SynchronizeWireless match them against the
     * wireless rows by type number and device id.
     */
    private List<Device> deviceData;

    /**
     * Rows of the config file as read by Synchronize. It keeps its previous value when the file
     * yields no config or no rows.
     */
    private List<ConfigData> local;

    private SetTimeDialog timeDialog;

    private NormalInputDialog normalInputDialog;

    private EditText editText;

    /**
     * Password typed in the reset dialog. Case 20 compares it with the digits taken from the
     * gateway reply.
     */
    private String input_pw;

    private String gw_password;

    /**
     * Data from status reply 7. Its ejector value decides the spray row when there is no recent
     * local spray record.
     */
    private SingleGwStatus sgs;

    /**
     * When set, case 3 stores the first three entries of infos as timer records and then clears
     * it. Cases 4 and 5 clear it without storing.
     */
    public static boolean timing_flag;

    /**
     * Timer slots read by case 3. Case 3 reads indexes 0 to 2, so the list needs at least three
     * entries whenever timing_flag is set.
     */
    public static List<TimeInfo> infos;

    final int refreshTime = 60000;

    boolean isConfig = false;

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    /**
     * Gateway id from shared values. It is used in every request and as the prefix of the local
     * spray and timer keys.
     */
    private String nGwid;

    /**
     * Gateway version string. initData filters rows by its length and characters, and it is passed
     * on to child screens and to AboutGwActivity.
     */
    private String gwVersion;

    /**
     * Last value received in message 6. Case 3 records spray_open when it equals 1 and spray_close
     * otherwise, and records nothing while it is still null.
     */
    private String spray;

    private boolean isRefresh = true;

    /**
     * Set by case 20 just before RESET is sent, so that the next case 3 runs ResetSettings instead
     * of the normal save. Cases 3, 4 and 5 clear it.
     */
    public boolean reset_settings_flag = false;

    /**
     * True only for the top-level screen, opened without a json extra. Only then does the config
     * reply start Synchronize.
     */
    private boolean isFirst = false;

    /** The device list and the gateway status, which Synchronize waits for. */
    private final CountDownLatch replies = new CountDownLatch(2);

    /**
     * Built on the main thread, so every case runs on the UI thread. The worker code given this
     * handler reports through these codes, and this class itself sends 2 and 21.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 and 2 show and hide the loading dialog; 3 saves after a finished command; 4
            // and 5 end a command with different toasts; 11 shows a percentage; 14 stops loading;
            // 20 carries the password reply; 6 carries the spray value; 8 shows loaded rows; 21
            // reports a network error.
            switch (msg.what) {
                case 3:
                    if (reset_settings_flag) {
                        // Resets the file rows to default values and uploads them before the
                        // success hint is shown.
                        ResetSettings();
                        View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
                        TextView textView = view.findViewById(R.id.dialog_hint);
                        textView.setText(R.string.ConfigActivity_reset_successful);
                        AlertDialog hintDialog = new AlertDialog.Builder(ConfigActivity.this)
                                .setCancelable(false)
                                .setView(view)
                                .setPositiveButton(getString(R.string.HomesDetailActivity_ok), null).create();
                        hintDialog.show();
                        // Cleared only after the hint is built, so a later case 3 goes back to the
                        // normal save path.
                        reset_settings_flag = false;
                    } else {
                        // spray comes only from message 6. Without such a message no spray record
                        // is written.
                        if (spray != null) {
                            if (spray.equals("1")) {
                                save("spray_open");
                            } else {
                                save("spray_close");
                            }
                        }
                        // Writes three records with keys such as gwid_arm_1, storing hasSet as the
                        // status and the hour and minute strings joined as the time. For example,
                        // 08 and 30 give 0830.
                        if (timing_flag) {
                            for (int i = 0; i < 3; i++) {
                                if (cd_id == 53) {
                                    saveTiming(nGwid + "_arm_" + String.valueOf(i + 1), infos.get(i).getHasSet(), infos.get(i).getHour() + infos.get(i).getMin());
                                } else if (cd_id == 54) {
                                    saveTiming(nGwid + "_disarm_" + String.valueOf(i + 1), infos.get(i).getHasSet(), infos.get(i).getHour() + infos.get(i).getMin());
                                } else {
                                    saveTiming(nGwid + "_homearm_" + String.valueOf(i + 1), infos.get(i).getHasSet(), infos.get(i).getHour() + infos.get(i).getMin());
                                }
                            }
                            timing_flag = false;
                        }
                        // Saving and uploading touch the file and the network, so they run on a
                        // worker thread. The list is redrawn at once from the rows already changed
                        // in memory.
                        new Thread() {
                            @Override
                            public void run() {
                                dataTools.saveConfig();
                                UploadConfig();
                            }
                        }.start();
                        dialog.setHint(getString(R.string.ConfigActivity_running));
                        Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
                        configAdapter.notifyDataSetChanged();
                    }
                    break;

                case 5:
                    // Drops any pending reset or timer save, then reloads rows from the file. The
                    // screen therefore shows the file's values again rather than the option just
                    // tapped.
                    if (reset_settings_flag) {
                        reset_settings_flag = false;
                    }
                    if (timing_flag) {
                        timing_flag = false;
                    }
                    loading();
                    dialog.setHint(getString(R.string.ConfigActivity_running));
                    Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_failed), Toast.LENGTH_LONG).show();
                    break;

                case 4:
                    if (reset_settings_flag) {
                        reset_settings_flag = false;
                    }
                    if (timing_flag) {
                        timing_flag = false;
                    }
                    // Same recovery as case 5, with a different toast.
                    loading();
                    dialog.setHint(getString(R.string.ConfigActivity_running));
                    Toast.makeText(ConfigActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
                    break;

                case 11:
                    // msg.obj must be an Integer percentage. It is appended to the running text,
                    // so 40 ends the hint with 40%.
                    dialog.setHint(getString(R.string.ConfigActivity_Execute_performed) + (int) msg.obj + "%");
                    break;
                case 14:
                    dialog.stopLoading();
                    Toast.makeText(ConfigActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
                    break;

                case 20:
                    // The gateway password is the run of digits after the reply's first character,
                    // taken up to the first non-digit.
                    gw_password = getPassword(msg.obj + "");
                    if (gw_password.equals(input_pw)) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        normalInputDialog.dismiss();
                        // Set before the send so that the success reply, handled in case 3, is
                        // recognised as a reset.
                        reset_settings_flag = true;
                        configData.getCmddata().setData("RESET");
                        runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog, configData);
                        // Same 60000 ms limit and progress setting as the function-code-013 rows
                        // in initView.
                        runnable.setTime(60000);
                        runnable.setProgress(true);
                        new Thread(runnable).start();
                    } else {
                        // Wrong password: the field is cleared and the input dialog stays open for
                        // another attempt.
                        editText.setText("");
                        View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
                        TextView textView = view.findViewById(R.id.dialog_hint);
                        textView.setText(R.string.ConfigActivity_incorrect_pw);
                        AlertDialog hintDialog = new AlertDialog.Builder(ConfigActivity.this)
                                .setCancelable(false)
                                .setView(view)
                                .setPositiveButton(getString(R.string.HomesDetailActivity_ok), null).create();
                        hintDialog.show();
                    }
                    break;
                case 6:
                    // Stored as text, because case 3 compares it with the string 1.
                    spray = msg.obj.toString();
                    break;
                case 8:
                    // Builds the adapter from the rows ConfigDataTools has just read into
                    // currentConfigData.
                    initData();
                    break;
                case 1:
                    // These messages can arrive from worker threads after the screen is closing,
                    // so dialog calls are skipped once the activity is finishing or destroyed.
                    if (isValidContext(ConfigActivity.this)) {
                        dialog.startLoading();
                    }
                    break;
                case 2:
                    if (isValidContext(ConfigActivity.this)) {
                        dialog.stopLoading();
                    }
                    break;
                case 21:
                    // Sent when the network check fails in onCreate and for any reply whose status
                    // code is not 200.
                    dialog.stopLoading();
                    Toast.makeText(ConfigActivity.this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_config);
        dbManager = new DBManager(this);
        dialog = new LoadingDialog(this);
        timeDialog = new SetTimeDialog(this);

        languageTool = new LanguageTool(this);

        currentConfigData = new ArrayList<ConfigData>();
        localConfigData = new ArrayList<ConfigData>();
        data = new ArrayList<ConfigData>();
        deviceData = new ArrayList<Device>();

        // Both command templates are built once and reused for every reset attempt on this screen.
        configData = new ConfigData();
        configData.setCmddata(new CmdData());
        configData.getCmddata().setFuncationCode("020");

        configData_pw = new ConfigData();
        configData_pw.setCmddata(new CmdData());
        configData_pw.getCmddata().setFuncationCode("030");

        // Preferences file that holds the tag value from reply 15.
        preferences = getSharedPreferences("Confings", MODE_PRIVATE);
        editor = preferences.edit();

        nGwid = Zksmart.zksmart.getShareVlues("gwid");

        // Must run before initData, which sets the adapter on listView.
        initView();

        // The three replies arrive in response() in any order. The device list and the spray
        // status feed Synchronize, which waits for both (replies).
        if (new NetworkCheck(this).checkNet(this)) {
            ConnetionTools tools = ConnetionTools.instean(this);
            tools.setListener(this);
            tools.download(nGwid, Zksmart.zksmart.getShareVlues("SID"), "config");     //更新文件

            tools.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"), nGwid, "");    //无线模块

            tools.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"), nGwid);  //胡椒喷雾
        } else {
            handler.sendEmptyMessage(21);
        }

        // A json extra means a submenu opened from another row. Its rows are shown as given,
        // without reading the file or waiting for the server.
        if (getIntent() != null && getIntent().getExtras().getString("json") != null) {
            isFirst = false;
            Type type = new TypeToken<Config>() {
            }.getType();
            Config config = new Gson().fromJson(getIntent().getExtras().getString("json"), type);
            id = getIntent().getExtras().getInt("id");
            gwVersion = getIntent().getExtras().getString("gwVersion");

            currentConfigData = config.getConfig();
            // Built here because loading() does not run on this path, yet getNextLev and case 3
            // still need dataTools.
            dataTools = new ConfigDataTools(ConfigActivity.this, handler, localConfigData, currentConfigData, id);
            initData();
        } else {
            // Top level: rows come from the local file through loading(), and again after
            // Synchronize has rewritten it.
            isFirst = true;
            if (new NetworkCheck(this).checkNet(this)) {
                dialog.startLoading();
            }
            gwVersion = getIntent().getStringExtra("gwVersion");
            loading();
        }
    }

    /**
     * Casts its argument to Activity, so only an Activity may be passed. Returns true while it is
     * neither finishing nor destroyed.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;

        if (a.isDestroyed() || a.isFinishing()) {
            Log.i("YXH", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds dataTools on a worker thread and reads the local file into a new list, which
     * message 8 shows; the list on screen stays untouched meanwhile. Later callers such as
     * getNextLev and case 3 use the instance built here.
     */
    private void loading() {
        new Thread() {
            @Override
            public void run() {
                currentConfigData = new ArrayList<ConfigData>();
                dataTools = new ConfigDataTools(ConfigActivity.this, handler, localConfigData, currentConfigData, id);
                dataTools.localConfig();                //从本地文件读取数据
            }
        }.start();
    }

    //spray_open    打开
    //spray_close   关闭

    //arm_1         设防
    //arm_2
    //arm_3

    //disarm_1      撤防
    //disarm_2
    //disarm_3

    public void save(String string) {
        //先获取当前时间
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Records the spray state under the key spray plus the gateway id, with the current time.
        // Synchronize trusts this record for only 20 seconds, measured by gettime.
        String time = s.format(new Date());

        GWStatus gwStatus;
        gwStatus = new GWStatus();
        gwStatus.setGwid("spray" + nGwid);
        gwStatus.setStatus(string);
        gwStatus.setTime(time);
        dbManager.insertGWStatus(gwStatus);
    }

    /**
     * Stores a timer record keyed by the given string. The time field holds the joined hour and
     * minute, or 9999 for an unset slot.
     */
    private void saveTiming(String gwid, String flag, String hour) {
        GWStatus gwStatus;
        gwStatus = new GWStatus();
        gwStatus.setGwid(gwid);
        gwStatus.setStatus(flag);
        gwStatus.setTime(hour);
        dbManager.insertGWStatus(gwStatus);
    }

    /**
     * Returns the seconds from intime to now, with both in yyyy-MM-dd HH:mm:ss format, so a record
     * written 15 seconds ago gives 15. If a parse fails the result stays 0, which Synchronize
     * treats as recent.
     */
    private long gettime(String intime) {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curTime = s.format(new Date());
        long actualTime = 0;
        try {
            actualTime = s.parse(curTime).getTime() - s.parse(intime).getTime();
            actualTime = actualTime / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return actualTime;
    }

    /**
     * Starts at index 1, so the first character is always skipped. A reply of X1234Y gives 1234,
     * and a reply whose second character is not a digit gives an empty string.
     */
    private String getPassword(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 1; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isDigit(c)) {
                stringBuffer.append(c);
            } else {
                break;
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Filters currentConfigData in place for the connected gateway, then binds it to a new
     * ConfigAdapter. It runs on the UI thread, from message 8 or directly from onCreate.
     */
    private void initData() {

        // A 20-character version is read by position. Characters from index 14 form a number
        // compared with thresholds such as 161101, the character at 13 changes some rules when it
        // is 4, and an R at index 10 keeps row 39.
        if (gwVersion.length() == 20) {
            long version_date = Long.valueOf(gwVersion.substring(14));
            char version_char = gwVersion.charAt(13);
            boolean isDebug = (gwVersion.charAt(10) == 'R');

            for (int i = 0; i < currentConfigData.size(); i++) {
                boolean checkResult = checkGwVersion(currentConfigData.get(i), version_date, version_char, isDebug);
                if (!checkResult) {
                    currentConfigData.remove(currentConfigData.get(i));
                    // Steps back after a removal so that the element shifted into index i is also
                    // checked.
                    i--;
                }
            }

        } else {   //兼容旧网关
            // Any other length is treated as an older gateway: row 24 gets the range 001,008 and a
            // fixed set of ids is removed.
            for (int i = 0; i < currentConfigData.size(); i++) {
                ConfigData cd = currentConfigData.get(i);
                if (cd.getId() == 24) {
                    cd.setValue("001,008");
                } else if (cd.getId() == 39 || cd.getId() == 52 || cd.getId() == 56 ||
                        cd.getId() == 57 || cd.getId() == 44 || cd.getId() == 50 ||
                        cd.getId() == 51 || cd.getId() == 28 || cd.getId() == 29 ||
                        cd.getId() == 30 || cd.getId() == 38 || cd.getId() == 27 ||
                        cd.getId() == 19 || cd.getId() == 20) {
                    currentConfigData.remove(cd);
                    i--;
                }
            }
        }

        // Only the screen opened from row 3 is sorted, using SortComparator.
        if (id == 3) {
            SortComparator sort = new SortComparator();
            Collections.sort(currentConfigData, sort);
        }
        // A new adapter on every call, bound to the filtered list and sharing the handler and
        // loading dialog with this screen.
        configAdapter = new ConfigAdapter(this, handler, currentConfigData, dialog);
        listView.setAdapter(configAdapter);
    }

    /**
     * Returns false to hide a row. It can also narrow row 24 to 001,008: below 170102 when the
     * character is 4, and below 170101 otherwise.
     */
    private boolean checkGwVersion(ConfigData cd, long version_date, char version_char, boolean isDebug) {

        //判断是否有无线网关
        if (!isDebug && cd.getId() == 39) {
            return false;
        }

        //未DEFINE，不显示
        if (cd.getId() == 52 || cd.getId() == 56 || cd.getId() == 57 || cd.getId() == 38
                || cd.getId() == 27 || cd.getId() == 19 || cd.getId() == 20) {
            return false;
        }

        // 旧版本网关不支持电量不足、门开超时、提醒时间等条目
        if (version_date < 161101L) {
            // Rows 44, 50 and 51 are hidden when the number read from the version is below 161101.
            if (cd.getId() == 44 || cd.getId() == 50 || cd.getId() == 51) {
                return false;
            }
        }

        if (version_char == '4') {
            // When the character is 4, rows 28 to 30 are also hidden, whatever the date part.
            if (cd.getId() == 28 || cd.getId() == 29 || cd.getId() == 30) {
                return false;
            }
            if (cd.getId() == 24) {
                if (version_date < 170102L) {
                    cd.setValue("001,008");
                }
            }
        } else {
            if (cd.getId() == 24) {
                if (version_date < 170101L) {
                    cd.setValue("001,008");
                }
            }
        }
        return true;
    }

    /**
     * 初始化页面空间
     */
    private void initView() {
        listView = findViewById(R.id.config_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so it is the same object held in
                // currentConfigData, and changes made to it appear on redraw.
                final ConfigData cd = (ConfigData) parent.getAdapter().getItem(position);
                // Type 1 rows open another screen. Ids 105 and 5 open their own activities, and
                // any other id opens this activity with its child rows.
                if ("1".equals(cd.getType())) {
                    if (cd.getId() == 105) {
                        Intent intent = new Intent();
                        intent.setClass(ConfigActivity.this, CheckPassWardActivity.class);
                        startActivity(intent);
                    } else if (cd.getId() == 5) {
                        Intent intent = new Intent();
                        intent.setClass(ConfigActivity.this, AboutGwActivity.class);
                        intent.putExtra("hardware", gwVersion);
                        startActivity(intent);
                    } else {
                        // Children are the rows whose parentid equals this row's id, read fresh
                        // from the file and passed on as json together with the version.
                        Config config = getNextLev(cd.getId());
                        Intent intent = new Intent(ConfigActivity.this, ConfigActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", cd.getId());
                        bundle.putString("json", new Gson().toJson(config));
                        bundle.putString("gwVersion", gwVersion);
                        intent.putExtras(bundle);
                        ConfigActivity.this.startActivity(intent);
                    }
                } else if ("2".equals(cd.getType())) {
                    // Only ids 1041 to 1046 respond here. They take a phone number in InputDialog,
                    // which is given this row and a new runnable.
                    if (cd.getId() >= 1041 && cd.getId() <= 1046) {
                        InputDialog dialog = new InputDialog(ConfigActivity.this);
                        dialog.getEt().setHint(R.string.ConfigActivity_mobile_number);
                        runnable = new SendDataRunnable(ConfigActivity.this, handler, ConfigActivity.this.dialog);
                        dialog.init(cd, runnable);
                        dialog.setInputType(InputType.TYPE_CLASS_PHONE);
                        // 输入短信命令
                        dialog.setHint(getString(R.string.ConfigActivity_input_sms));
                        dialog.open();
                    }
                } else if ("4".equals(cd.getType())) {
                    // Ids 14 to 17 send data 3 to 6, and ids 313 and 383 send 2. Other type 4 rows
                    // send the data already stored in them.
                    if (cd.getId() == 14) {
                        cd.getCmddata().setData("3");
                    } else if (cd.getId() == 15) {
                        cd.getCmddata().setData("4");
                    } else if (cd.getId() == 16) {
                        cd.getCmddata().setData("5");
                    } else if (cd.getId() == 17) {
                        cd.getCmddata().setData("6");
                    }
                    if (cd.getId() == 313 || cd.getId() == 383) {
                        cd.getCmddata().setData("2");
                    }
                    // One runnable serves every path below, so the command sent is the one built
                    // from this row after its data was set.
                    runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog, cd);
                    // Rows with function code 013 need confirmation. There are two dialogs when
                    // the row's id differs from the stored language environment, and one when it
                    // matches.
                    if ("013".equals(cd.getCmddata().getFuncationCode())) {
                        new MaterialDialog.Builder(ConfigActivity.this)
                                .content(R.string.ConfigAdapter_change_language)//切换语言中
                                .positiveText(R.string.HomesDetailActivity_ok)
                                .negativeText(R.string.HomesDetailActivity_cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (!String.valueOf(cd.getId()).equals(languageTool.getLanguageEnv())) {
                                            new MaterialDialog.Builder(ConfigActivity.this)
                                                    .content(R.string.ConfigAdapter_rechange_language)//选择语言中
                                                    .positiveText(R.string.HomesDetailActivity_ok)
                                                    .negativeText(R.string.HomesDetailActivity_cancel)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            // Clears the mark on every row before marking this
                                                            // one 1, so only one option appears selected.
                                                            for (int i = 0; i < currentConfigData.size(); i++) {
                                                                currentConfigData.get(i).setStatus(null);
                                                            }
                                                            if ("013".equals(cd.getCmddata().getFuncationCode())) {
                                                                // Gives this command a 60000 ms limit with progress
                                                                // enabled.
                                                                runnable.setTime(60000);
                                                                runnable.setProgress(true);
                                                            }
                                                            cd.setStatus("1");
                                                            new Thread(runnable).start();
                                                        }
                                                    }).show();
                                        } else {
                                            for (int i = 0; i < currentConfigData.size(); i++) {
                                                currentConfigData.get(i).setStatus(null);
                                            }
                                            if ("013".equals(cd.getCmddata().getFuncationCode())) {
                                                runnable.setTime(60000);
                                                runnable.setProgress(true);
                                            }
                                            cd.setStatus("1");
                                            new Thread(runnable).start();
                                        }
                                    }
                                }).show();
                    } else {
                        for (int i = 0; i < currentConfigData.size(); i++) {
                            currentConfigData.get(i).setStatus(null);
                        }
                        if ("013".equals(cd.getCmddata().getFuncationCode())) {
                            runnable.setTime(60000);
                            runnable.setProgress(true);
                        }
                        cd.setStatus("1");
                        new Thread(runnable).start();
                    }

                } else if ("5".equals(cd.getType())) {
                    // Type 5 rows that have a value open SetTimeDialog, preset with
                    // ConfigDataTools.getList. Rows without a value use TimePickerDialog, which
                    // also receives the gateway id.
                    runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog);
                    if (cd.getValue() != null && !"".equals(cd.getValue())) {
                        timeDialog.initData(cd, runnable);
                        // A local ConfigDataTools for this row only; the field dataTools is not
                        // replaced.
                        ConfigDataTools dataTools = new ConfigDataTools(ConfigActivity.this, cd);
                        timeDialog.setTimes(dataTools.getList());
                        timeDialog.showDiadlog();
                    } else {
                        new TimePickerDialog(ConfigActivity.this, cd,
                                runnable, nGwid).timePicketDialog();
                    }
                } else if ("6".equals(cd.getType())) {

                    // Type 6 rows pick a date and time through DateTimeDialog with a new runnable.
                    runnable = new SendDataRunnable(ConfigActivity.this, handler, dialog);
                    new DateTimeDialog(ConfigActivity.this).dateTimePicKDialog(cd, runnable);

                } else if ("7".equals(cd.getType())) {
                    // Id 4 is the factory reset: a warning dialog, then a numeric, masked password
                    // dialog. Case 20 checks the typed value against the gateway's reply.
                    if (cd.getId() == 4) {
                        View hintView = getLayoutInflater().inflate(R.layout.dialog_hint, null);
                        TextView textView = hintView.findViewById(R.id.dialog_hint);
                        textView.setText(R.string.ConfigActivity_reset_settings);
                        AlertDialog hintDialog = new AlertDialog.Builder(ConfigActivity.this)
                                .setCancelable(false)
                                .setView(hintView)
                                .setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        normalInputDialog = new NormalInputDialog(ConfigActivity.this);
                                        editText = normalInputDialog.getEditText();
                                        editText.setHint(R.string.ConfigActivity_normal_dialog_hint);
                                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                        normalInputDialog.setHint(getString(R.string.ConfigActivity_input_dialog_hint));
                                        normalInputDialog.setCanceledOnTouchOutside(false);
                                        normalInputDialog.setOnPositiveListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The password query is sent first. RESET goes out
                                                // only from case 20, after the digits match.
                                                input_pw = editText.getText().toString().trim();
                                                runnable = new SendDataRunnable(ConfigActivity.this, handler, ConfigActivity.this.dialog, configData_pw);
                                                runnable.setisPassword(true);
                                                new Thread(runnable).start();
                                            }
                                        });
                                        normalInputDialog.setOnNegativeListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                normalInputDialog.dismiss();
                                            }
                                        });
                                        normalInputDialog.show();
                                    }
                                }).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create();
                        hintDialog.show();
                    } else {
                        // Other type 7 rows take free text in InputDialog, given this row and a
                        // new runnable.
                        final InputDialog dialog = new InputDialog(ConfigActivity.this);
                        runnable = new SendDataRunnable(ConfigActivity.this, handler, ConfigActivity.this.dialog);
                        dialog.init(cd, runnable);
                        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
                        // 安装地点
                        dialog.setHint(getString(R.string.ConfigActivity_install_address));
                        dialog.open();
                    }
                } else if ("8".equals(cd.getType())) {
                    // This row is recognised by its localized title rather than its id, and only
                    // shows a toast.
                    if (getString(R.string.Configuras_host_visual_door_bell).equals(cd.getCmdtitle())) {
                        //只是功能  默认启用 点击提示 已启用
                        Toast.makeText(ConfigActivity.this, getString(R.string.HomesDetailActivity_enabled), Toast.LENGTH_LONG).show();
                    } else {
                        // Other type 8 rows open WirelessActivity with the whole row. For synced
                        // rows, its status holds the slot list built by SynchronizeWireless.
                        Intent intent = new Intent(ConfigActivity.this, WirelessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("config", cd);
                        bundle.putString("nGwid", nGwid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        titlebar = findViewById(R.id.configtitle);
        titlebar.setTitle(getString(R.string.ConfigActivity_settings));
        titlebar.setListener(new ClickListener() {
            @Override
            public void close() {
                // The title bar's close action just finishes this screen.
                finish();
            }
        });
    }

    /**
     * 更新配置文件
     */
    public void UploadConfig() {
        // Uses getJson, and falls back to getlocalJson when that returns an empty string. It is
        // called from worker threads in case 3 and Synchronize, and on the UI thread from
        // ResetSettings.
        String json = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getJson();
        if (json.equals("")) {
            json = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getlocalJson();
        }
        ConnetionTools tools = ConnetionTools.instean(ConfigActivity.this);
        tools.setListener(ConfigActivity.this);
        // The server's answer to this upload also arrives in response().
        tools.config(nGwid, Zksmart.zksmart.getShareVlues("SID"), "config", json);
    }

    //恢复出厂设置
    private void ResetSettings() {
        // Rewrites every file row with default values. Language rows are cleared except id 12, id
        // 312 is marked, timers 53 to 55 are emptied, and alarm settings get fixed data, such as
        // 125 for id 46. Rows not listed stay as they are.
        List<ConfigData> nextplay = new ArrayList<ConfigData>();
        Config config = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
        List<ConfigData> cd = config.getConfig();
        if (cd != null && cd.size() > 0) {
            for (ConfigData configData : cd) {
                switch (configData.getId()) {
                    case 11:
                        configData.setStatus("");
                        break;
                    case 12:
                        configData.setStatus("1");
                        break;
                    case 14:
                        configData.setStatus("");
                        break;
                    case 15:
                        configData.setStatus("");
                        break;
                    case 16:
                        configData.setStatus("");
                        break;
                    case 17:
                        configData.setStatus("");
                        break;
                    case 311:
                        configData.setStatus("");
                        break;
                    case 312:
                        configData.setStatus("1");
                        break;
                    case 313:
                        configData.setStatus("");
                        break;
                    case 41:
                        configData.getCmddata().setData("00");
                        break;
                    case 42:
                        configData.getCmddata().setData("00");
                        break;
                    case 46:
                        configData.getCmddata().setData("125");
                        break;
                    case 43:
                        configData.getCmddata().setData("90");
                        break;
                    case 40:
                        configData.getCmddata().setData("30");
                        break;
                    case 48:
                        configData.getCmddata().setData("0");
                        break;
                    case 47:
                        configData.getCmddata().setData("1");
                        break;
                    case 33:
                        configData.getCmddata().setData("1");
                        break;
                    case 36:
                        configData.getCmddata().setData("0");
                        break;
                    case 34:
                        configData.getCmddata().setData("1");
                        break;
                    case 37:
                        configData.getCmddata().setData("0");
                        break;
                    case 32:
                        configData.getCmddata().setData("1");
                        break;
                    case 35:
                        configData.getCmddata().setData("0");
                        break;
                    case 53:
                        configData.setStatus(null);
                        break;
                    case 54:
                        configData.setStatus(null);
                        break;
                    case 55:
                        configData.setStatus(null);
                        break;
                    case 60:
                        configData.getCmddata().setData("1");
                        break;
                }
                nextplay.add(configData);
            }
        }
        config.setConfig(nextplay);
        // Opening FileOutputStream without append replaces the whole file. Write errors are only
        // logged, and the upload still runs.
        try {
            File newfile = new File("sdcard/ZkSmart/file/UserConfigs.json");
            FileOutputStream outin = new FileOutputStream(newfile);
            outin.write(new Gson().toJson(config).getBytes());
            outin.close();
        } catch (Exception e) {
            Log.i("a", "error");
        }
        UploadConfig();
    }

    /**
     * Runs on a worker thread after the first config download. It merges the local config file
     * with the gateway's device list, the stored language, the spray state and the timer records.
     * It appends any entries the file lacks, rewrites the file, uploads it, sends message 2 to
     * stop the loading dialog and shows the merged rows.
     */
    private Runnable Synchronize = new Runnable() {
        @Override
        public void run() {

            List<ConfigData> list = new ArrayList<ConfigData>();
            try {
                // Waits at most 10 seconds for the device list and status replies. After a timeout
                // the merge continues with whatever deviceData and sgs hold.
                replies.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            DBManager manager = new DBManager(ConfigActivity.this);

            // Stored language code for this gateway. It is applied only when it has two characters
            // and the second is a digit.
            String language = manager.getLanguage(nGwid);

            Config config = ConfigAnalyze.init(ConfigActivity.this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();

            if (config != null && config.getConfig() != null) {
                local = config.getConfig();
            }

            // Each flag becomes 1 once its id is seen in the file. Ids still at 0 after the loop
            // get a default entry appended. The field networkSetting is 0 when id 39 is absent, 1 when
            // it holds cmddata, and 2 when it is already a submenu with null cmddata.
            int lowPower = 0, doorNotClose = 0, reminderDelay = 0, smartControl = 0, wirelessAlarm = 0, italian = 0, networkSetting = 0, pepperSpray = 0;

            if (local != null && local.size() > 0) {

                for (ConfigData data : local) {

                    //网关无线模块
                    if (deviceData != null && data.getType().equals("8")) {
                        // Row 28's slot range is always forced to 001,024 before matching.
                        if (data.getId() == 28) {
                            data.setValue("001,024");
                        }
                        // Status is cleared, and rebuilt only when a device matches. A device's
                        // type number is compared with the row id minus 7, so row 21 matches 14;
                        // rows 28, 29 and 30 also match 36, 35 and 39.
                        data.setStatus("");
                        for (int i = 0; i < deviceData.size(); i++) {
                            if (Integer.valueOf(deviceData.get(i).getTypeno()) == data.getId() - 7 ||
                                    (Integer.valueOf(deviceData.get(i).getTypeno()) == 36 && data.getId() == 28) ||
                                    (Integer.valueOf(deviceData.get(i).getTypeno()) == 35 && data.getId() == 29) ||
                                    (Integer.valueOf(deviceData.get(i).getTypeno()) == 39 && data.getId() == 30)) {
                                SynchronizeWireless(data);
                                break;
                            }
                        }
                    } else if (data.getParentid() == 1 && language != null && !language.equals("")
                            && (language.length() == 2 && Character.isDigit(language.charAt(1)))) {
                        // Clears every row under parent 1, then marks the one for the code. Codes
                        // 1 and 2 map to ids 11 and 12, and codes 3 to 7 map to ids 14 to 18, so
                        // 03 marks id 14.
                        data.setStatus(null);
                        switch (Integer.valueOf(language)) {
                            case 1:
                                if (data.getId() == 11) {
                                    data.setStatus("1");
                                }
                                break;
                            case 2:
                                if (data.getId() == 12) {
                                    data.setStatus("1");
                                }
                                break;
                            case 3:
                                if (data.getId() == 14) {
                                    data.setStatus("1");
                                }
                                break;
                            case 4:
                                if (data.getId() == 15) {
                                    data.setStatus("1");
                                }
                                break;
                            case 5:
                                if (data.getId() == 16) {
                                    data.setStatus("1");
                                }
                                break;
                            case 6:
                                if (data.getId() == 17) {
                                    data.setStatus("1");
                                }
                                break;
                            case 7:
                                if (data.getId() == 18) {
                                    data.setStatus("1");
                                }
                                break;
                        }
                    } else if (data.getId() == 48) {

                        // A spray record at most 20 seconds old wins. Otherwise the ejector value
                        // from reply 7 decides, and with neither the row keeps its data.
                        GWStatus gwStatus = manager.getGWStatus("spray" + nGwid);
                        if (gwStatus != null && gwStatus.getTime() != null && gettime(gwStatus.getTime()) <= 20) {
                            if (gwStatus.getStatus().equals("spray_open")) {
                                data.getCmddata().setData("1");
                            } else if (gwStatus.getStatus().equals("spray_close")) {
                                data.getCmddata().setData("0");
                            }
                        } else {
                            if (sgs != null && sgs.getEjector() != null) {
                                if (sgs.getEjector().equals("1")) {
                                    data.getCmddata().setData("1");
                                } else {
                                    data.getCmddata().setData("0");
                                }
                            }
                        }
                    } else if (data.getId() >= 53 && data.getId() <= 55) {
                        // Status holds a JSON list of timer slots, and its first three are saved
                        // under the arm, disarm or homearm prefix according to the row id. An
                        // empty status saves three unset slots with time 9999.
                        if (data.getStatus() != null && !"".equals(data.getStatus())) {
                            Type type = new TypeToken<List<TimeInfo>>() {
                            }.getType();
                            List<TimeInfo> times = new Gson().fromJson(data.getStatus(), type);
                            for (int i = 0; i < 3; i++) {
                                if (data.getId() == 53) {
                                    saveTiming(nGwid + "_arm_" + String.valueOf(i + 1), times.get(i).getHasSet(), times.get(i).getHour() + times.get(i).getMin());
                                } else if (data.getId() == 54) {
                                    saveTiming(nGwid + "_disarm_" + String.valueOf(i + 1), times.get(i).getHasSet(), times.get(i).getHour() + times.get(i).getMin());
                                } else {
                                    saveTiming(nGwid + "_homearm_" + String.valueOf(i + 1), times.get(i).getHasSet(), times.get(i).getHour() + times.get(i).getMin());
                                }
                            }
                        } else {
                            for (int i = 0; i < 3; i++) {
                                if (data.getId() == 53) {
                                    saveTiming(nGwid + "_arm_" + String.valueOf(i + 1), "0", "9999");
                                } else if (data.getId() == 54) {
                                    saveTiming(nGwid + "_disarm_" + String.valueOf(i + 1), "0", "9999");
                                } else {
                                    saveTiming(nGwid + "_homearm_" + String.valueOf(i + 1), "0", "9999");
                                }
                            }
                        }
                    }

                    // A row 41 still of type 1 becomes a type 5 value with range 00,99, using
                    // command 005, commondno 09 and data 00.
                    if (data.getId() == 41 && data.getType().equals("1")) {
                        data.setType("5");
                        data.setValue("00,99");
                        CmdData cmddata = new CmdData();
                        cmddata.setFuncationCode("005");
                        cmddata.setCommondno("09");
                        cmddata.setData("00");
                        data.setCmddata(cmddata);
                    }
                    // Every file row is kept, in file order. Defaults for missing ids are appended
                    // after the loop.
                    list.add(data);

                    if (data.getId() == 28) {
                        smartControl = 1;
                    }
                    if (data.getId() == 29) {
                        wirelessAlarm = 1;
                    }
                    if (data.getId() == 18) {
                        italian = 1;
                    }
                    if (data.getId() == 50) {
                        lowPower = 1;
                    }
                    if (data.getId() == 51) {
                        doorNotClose = 1;
                    }
                    if (data.getId() == 44) {
                        reminderDelay = 1;
                    }
                    if (data.getId() == 39) {
                        if (data.getCmddata() != null) {
                            networkSetting = 1;
                        } else {
                            networkSetting = 2;
                        }
                    }
                    if (data.getId() == 30) {
                        pepperSpray = 1;
                    }
                }

                // Missing rows are built from JSON templates with localized titles. These appends
                // happen only when the file had rows.
                if (smartControl == 0) {
                    String temp = "{\n" +
                            "        \"type\": \"8\",\n" +
                            "        \"cmdtitle\": \"" + getString(R.string.HomesDetailActivity_intelligent_control) + "\",\n" +
                            "        \"cmddata\":{\"funcationCode\":\"036\",\"commondno\":null,\"type\":null,\"bool\":null,\"data\":null,\"name\":null},\n" +
                            "        \"parentid\": 2,\n" +
                            "        \"id\":28,\n" +
                            "        \"value\":\"001,024\",\n" +
                            "        \"status\":\"\"\n" +
                            "      }";
                    list.add(getConfigData(temp));
                }
                if (wirelessAlarm == 0) {
                    String temp = "{\n" +
                            "        \"type\": \"8\",\n" +
                            "        \"cmdtitle\": \"" + getString(R.string.Configuras_host_wireless_alarm) + "\",\n" +
                            "        \"cmddata\":{\"funcationCode\":\"035\",\"commondno\":null,\"type\":null,\"bool\":null,\"data\":null,\"name\":null},\n" +
                            "        \"parentid\": 2,\n" +
                            "        \"id\":29,\n" +
                            "        \"value\":\"001,004\",\n" +
                            "        \"status\":\"\"\n" +
                            "      }";
                    list.add(getConfigData(temp));
                }
                if (italian == 0) {
                    ConfigData data = new ConfigData();
                    data.setType("4");
                    data.setCmdtitle(getString(R.string.Configuras_host_italiano));
                    CmdData cmdData = new CmdData();
                    cmdData.setFuncationCode("013");
                    cmdData.setData("7");
                    data.setCmddata(cmdData);
                    data.setParentid(1);
                    data.setId(18);
                    // The Italian row is marked selected when the stored language code is 07.
                    if (language != null && language.equals("07")) {
                        data.setStatus("1");
                    } else {
                        data.setStatus("");
                    }
                    list.add(data);
                }
                if (lowPower == 0) {
                    String temp = "{\n" +
                            "        \"type\": \"3\",\n" +
                            "        \"cmdtitle\": \"" + getString(R.string.Configuras_host_low_power) + "\",\n" +
                            "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"22\",\"type\":null,\"bool\":null,\"data\":\"1\",\"name\":null},\n" +
                            "        \"parentid\": 3,\n" +
                            "        \"id\":50,\n" +
                            "        \"value\":null,\n" +
                            "        \"status\":\"\"\n" +
                            "      }";
                    list.add(getConfigData(temp));
                }
                if (doorNotClose == 0) {
                    String temp = "{\n" +
                            "        \"type\": \"3\",\n" +
                            "        \"cmdtitle\": \"" + getString(R.string.Configuras_host_door_not_close) + "\",\n" +
                            "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"23\",\"type\":null,\"bool\":null,\"data\":\"1\",\"name\":null},\n" +
                            "        \"parentid\": 3,\n" +
                            "        \"id\":51,\n" +
                            "        \"value\":null,\n" +
                            "        \"status\":\"\"\n" +
                            "      }";
                    list.add(getConfigData(temp));
                }
                if (reminderDelay == 0) {
                    String temp = "{\n" +
                            "        \"type\": \"5\",\n" +
                            "        \"cmdtitle\": \"" + getString(R.string.Configuras_host_reminder_delay_time) + "\",\n" +
                            "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"24\",\"type\":null,\"bool\":null,\"data\":\"10\",\"name\":null},\n" +
                            "        \"parentid\": 3,\n" +
                            "        \"id\":44,\n" +
                            "        \"value\":\"01,99\",\n" +
                            "        \"status\":\"\"\n" +
                            "      }";
                    list.add(getConfigData(temp));
                }

                // Unless row 39 is already a submenu, it gets children 392 GPRS, 393 WIFI marked
                // selected, and 394. When 39 is absent, the menu row is added first; when it has
                // cmddata, it is turned into a submenu in place.
                if (networkSetting != 2) {
                    String left = "{\n" +
                            "        \"type\": \"1\",\n" +
                            "        \"cmdtitle\": \"" + getString(R.string.Configuras_host_network_setting) + "\",\n" +
                            "        \"cmddata\":null,\n" +
                            "        \"parentid\": 3,\n" +
                            "        \"id\":39,\n" +
                            "        \"value\":null,\n" +
                            "        \"status\":\"\"\n" +
                            "      }";
                    String menu1 = "{\n" +
                            "        \"type\": \"4\",\n" +
                            "        \"cmdtitle\": \"" + getString(R.string.Configuras_host_network_close) + "\",\n" +
                            "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"0\",\"name\":null},\n" +
                            "        \"parentid\": 39,\n" +
                            "        \"id\":391,\n" +
                            "        \"value\":null,\n" +
                            "        \"status\":\"\"\n" +
                            "      }";
                    String menu2 = "{\n" +
                            "        \"type\": \"4\",\n" +
                            "        \"cmdtitle\": \"" + getString(R.string.Configuras_host_network_smart) + "\",\n" +
                            "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"3\",\"name\":null},\n" +
                            "        \"parentid\": 39,\n" +
                            "        \"id\":394,\n" +
                            "        \"value\":null,\n" +
                            "        \"status\":\"\"\n" +
                            "      }";

                    if (networkSetting == 0) {
                        list.add(getConfigData(left));

                        String child1 = "{\n" +
                                "        \"type\": \"4\",\n" +
                                "        \"cmdtitle\": \"GPRS\",\n" +
                                "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"1\",\"name\":null},\n" +
                                "        \"parentid\": 39,\n" +
                                "        \"id\":392,\n" +
                                "        \"value\":null,\n" +
                                "        \"status\":\"\"\n" +
                                "      }";
                        list.add(getConfigData(child1));

                        String child2 = "{\n" +
                                "        \"type\": \"4\",\n" +
                                "        \"cmdtitle\": \"WIFI\",\n" +
                                "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"2\",\"name\":null},\n" +
                                "        \"parentid\": 39,\n" +
                                "        \"id\":393,\n" +
                                "        \"value\":null,\n" +
                                "        \"status\":\"1\"\n" +
                                "      }";
                        list.add(getConfigData(child2));

                        list.add(getConfigData(menu2));

                    } else if (networkSetting == 1) {
                        for (ConfigData cd : list) {
                            if (cd.getId() == 39) {
                                cd.setType("1");
                                cd.setCmdtitle(getString(R.string.Configuras_host_network_setting));
                                cd.setCmddata(null);
                            }
                        }

                        String child1 = "{\n" +
                                "        \"type\": \"4\",\n" +
                                "        \"cmdtitle\": \"GPRS\",\n" +
                                "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"1\",\"name\":null},\n" +
                                "        \"parentid\": 39,\n" +
                                "        \"id\":392,\n" +
                                "        \"value\":null,\n" +
                                "        \"status\":\"\"\n" +
                                "      }";
                        list.add(getConfigData(child1));

                        String child2 = "{\n" +
                                "        \"type\": \"4\",\n" +
                                "        \"cmdtitle\": \"WIFI\",\n" +
                                "        \"cmddata\":{\"funcationCode\":\"005\",\"commondno\":\"25\",\"type\":null,\"bool\":null,\"data\":\"2\",\"name\":null},\n" +
                                "        \"parentid\": 39,\n" +
                                "        \"id\":393,\n" +
                                "        \"value\":null,\n" +
                                "        \"status\":\"1\"\n" +
                                "      }";
                        list.add(getConfigData(child2));

                        list.add(getConfigData(menu2));
                    }
                }

                if (pepperSpray == 0) {
                    String temp = "{\n" +
                            "      \"type\": \"8\",\n" +
                            "      \"cmdtitle\": \"" + getString(R.string.Configuras_host_wireless_pepper_spray) + "\",\n" +
                            "      \"cmddata\": {\n" +
                            "        \"funcationCode\": \"039\",\n" +
                            "        \"commondno\": null,\n" +
                            "        \"type\": null,\n" +
                            "        \"bool\": null,\n" +
                            "        \"data\": null,\n" +
                            "        \"name\": null\n" +
                            "      },\n" +
                            "      \"parentid\": 2,\n" +
                            "      \"id\": 30,\n" +
                            "      \"value\": \"001,004\",\n" +
                            "      \"status\": \"\"\n" +
                            "    }";
                    list.add(getConfigData(temp));
                }
            }

            // The merged list is stored only when a config was parsed.
            if (config != null) {
                config.setConfig(list);
            }

            // Replaces the file with the merged config. Write errors are only logged.
            try {
                File newfile = new File("sdcard/ZkSmart/file/UserConfigs.json");
                FileOutputStream outin = new FileOutputStream(newfile);
                outin.write(new Gson().toJson(config).getBytes());
                outin.close();
            } catch (Exception e) {
                Log.i("a", "error");
            }

            UploadConfig();

            // Hides the loading dialog opened in onCreate, then reloads the rewritten file for
            // display.
            handler.sendEmptyMessage(2);
            loading();
        }
    };

    /**
     * Parses one JSON row template into a ConfigData with Gson.
     */
    private ConfigData getConfigData(String str) {
        Type type = new TypeToken<ConfigData>() {
        }.getType();
        return new Gson().fromJson(str, type);
    }

    /**
     * 网关无线模块
     */
    public void SynchronizeWireless(ConfigData configData) {
        // the slots of this entry alone
        this.data.clear();
        // The value gives the first and last slot, so 001,024 yields slots 1 to 24. Each slot is
        // titled with its number padded to the width of the upper bound, so 7 becomes 007.
        String[] values = configData.getValue().split(",");
        for (int i = Integer.parseInt(values[0]); i <= Integer.parseInt(values[1]); i++) {
            ConfigData data = new ConfigData();
            data.setType("8");
            String temp = padLeft(String.valueOf(i), values[1].length(), "0");
            data.setCmdtitle(temp);

            CmdData cmdData = new CmdData();
            // Each slot starts with the parent's function code and its padded number as commondno,
            // so devices can be matched to it below.
            cmdData.setFuncationCode(configData.getCmddata().getFuncationCode());
            cmdData.setCommondno(temp);

            // The default slot name is a label chosen by the parent id plus the slot number.
            // Unknown ids use the parent's title.
            if (configData.getId() == 21) {
                cmdData.setName(getString(R.string.Configuras_host_remote) + " " + temp);  //遥控器
            } else if (configData.getId() == 22) {
                cmdData.setName(getString(R.string.Configuras_host_emergency_sos) + " " + temp);  //紧急呼救
            } else if (configData.getId() == 23) {
                cmdData.setName(getString(R.string.ConfigDataTools_detector) + " " + temp);  //探测器
            } else if (configData.getId() == 24) {
                cmdData.setName(getString(R.string.ConfigDataTools_fire) + " " + temp);  //火灾
            } else if (configData.getId() == 25) {
                cmdData.setName(getString(R.string.Configuras_host_medical_sos) + " " + temp);  //医疗求助
            } else if (configData.getId() == 26) {
                cmdData.setName(getString(R.string.Configuras_host_water_detector) + " " + temp);  //水浸检测
            } else if (configData.getId() == 27) {
                cmdData.setName(getString(R.string.Configuras_host_visual_door_bell) + " " + temp);  //影像门铃
            } else if (configData.getId() == 28) {
                cmdData.setName(getString(R.string.HomesDetailActivity_intelligent_control) + " " + temp);  //智能控制
            } else if (configData.getId() == 29) {
                cmdData.setName(getString(R.string.Configuras_host_wireless_alarm) + " " + temp);  //无线警号
            } else if (configData.getId() == 30) {
                cmdData.setName(getString(R.string.Configuras_host_pepper_spray) + " " + temp);  //胡椒喷雾
            } else {
                cmdData.setName(configData.getCmdtitle() + " " + temp);
            }
            cmdData.setTitle(cmdData.getName());
            data.setCmddata(cmdData);
            this.data.add(data);
        }

        // A device belongs to a slot when its typeno equals the row's function code and its
        // deviceid equals the slot number, for example 007. The slot then takes sensor code plus
        // type as data, the title in hex form as name, and the device's own id and type.
        for (int i = 0; i < deviceData.size(); i++) {
            Device device = deviceData.get(i);
            if (device.getTypeno().equals(configData.getCmddata().getFuncationCode())) {
                for (int j = 0; j < data.size(); j++) {
                    ConfigData cd = data.get(j);
                    if (device.getDeviceid().equals(cd.getCmddata().getCommondno())) {
                        data.get(j).getCmddata().setData(device.getSensorcode() + device.getType());
                        data.get(j).getCmddata().setName(string2Unicode(device.getTitle()));
                        // Only type number 016 passes luishou through, when present. Every other
                        // device gets 0.
                        if (device.getTypeno().equals("016") && device.getLuishou() != null) {
                            data.get(j).getCmddata().setBool(device.getLuishou());
                        } else {
                            data.get(j).getCmddata().setBool("0");
                        }
                        data.get(j).getCmddata().setTitle(device.getTitle());
                        data.get(j).getCmddata().setCommondno(device.getDeviceid());
                        data.get(j).getCmddata().setFuncationCode(device.getTypeno());
                    }
                }
            }
        }
        // Collects the command of each slot that has a name.
        List<CmdData> list = new ArrayList<CmdData>();

        for (int i = 0; i < data.size(); i++) {
            ConfigData cd = data.get(i);
            if (cd.getCmddata().getName() != null) {
                list.add(cd.getCmddata());
            }
        }

        // The slot commands become the row's status as JSON, which WirelessActivity receives with
        // the row.
        configData.setStatus(new Gson().toJson(list));
    }

    /**
     * Prefixes ch until src is len characters long; longer input is returned unchanged. Padding 7
     * to width 3 with 0 gives 007.
     */
    private String padLeft(String src, int len, String ch) {
        int i, diff = len - src.length();
        String retStr = "";

        if (src.length() < len) {
            for (i = 0; i < diff; i++) {
                retStr = ch + retStr;
            }
        }
        return retStr + src;
    }


    /**
     * Each UTF-16 char becomes four upper-case hex digits, so A gives 0041. A character outside
     * the basic plane gives two groups.
     */
    public String string2Unicode(String string) {

        StringBuffer unicode = new StringBuffer();

        for (int i = 0; i < string.length(); i++) {
            // 取出每一个字符
            char c = string.charAt(i);
            // 转换为unicode
            unicode.append(padLeft(Integer.toHexString(c), 4, "0"));
        }

        return unicode.toString().toUpperCase();
    }


    /**
     * 获取下一级级config
     */
    private Config getNextLev(int id) {
        // Reads the file again rather than using the rows on screen, so children carry the values
        // last written there. Each child's title is set through dataTools, which must already
        // exist.
        List<ConfigData> nextplay = new ArrayList<ConfigData>();
        Config config = ConfigAnalyze.init(this, "sdcard/ZkSmart/file/UserConfigs.json").getConfig();
        List<ConfigData> cd = config.getConfig();

        if (cd != null && cd.size() > 0) {
            for (ConfigData configData : cd) {
                if (configData.getParentid() == id) {
                    dataTools.setTitle(configData);
                    nextplay.add(configData);
                }
            }
        }
        // The returned Config keeps the file's other fields but holds only the filtered rows.
        config.setConfig(nextplay);
        return config;
    }

    /**
     * Handles the replies to this screen's requests. Any status other than 200 only raises message
     * 21, and the latch is then not counted down, so Synchronize waits its full 10 seconds.
     */
    @Override
    public void response(int statuscode, String json, int responseCode) {

        //解析数据
        if (statuscode == 200) {

            // Reply 15 stores its result as the int tag in the Confings preferences.
            if (responseCode == 15) {
                Type type = new TypeToken<Result>() {}.getType();
                Result result = new Gson().fromJson(json, type);
                editor.putInt("tag", result.getResult());
                editor.commit();
            }

            if (responseCode == 19) {
                Type type = new TypeToken<SynchroRev>() {}.getType();
                SynchroRev synchroRev = new Gson().fromJson(json, type);
                String text = "";
                // The config text is taken only from a non-null nested data field, and the literal
                // text null counts as empty.
                if (synchroRev != null && synchroRev.getData() != null && synchroRev.getData().getData() != null) {
                    text = synchroRev.getData().getData();
                }
                if (synchroRev != null && synchroRev.getResult() == 1 && synchroRev.getData() != null) {
                    if (!text.equals("") && !text.equals("null")) {
                        try {
                            // The new config is written to config.json in append mode, then
                            // renamed over UserConfigs.json. After that, ConfigAnalyze is
                            // initialised on the file again.
                            File configJson = new File("sdcard/ZkSmart/file/config.json");
                            if (!configJson.exists()) {
                                configJson.createNewFile();
                            }

                            FileOutputStream fos = new FileOutputStream(configJson, true);
                            fos.write(text.getBytes("utf-8"));
                            fos.close();

                            File file_UserConfigs = new File("sdcard/ZkSmart/file/UserConfigs.json");
                            if (!file_UserConfigs.exists()) {
                                configJson.renameTo(file_UserConfigs);
                            } else {
                                file_UserConfigs.delete();
                                configJson.renameTo(file_UserConfigs);
                                ConfigAnalyze.init(ConfigActivity.this, "sdcard/ZkSmart/file/UserConfigs.json");
                            }

                            // Only the top-level screen merges. Submenu screens just keep the new
                            // file.
                            if (isFirst) {
                                new Thread(Synchronize).start();   //处理是否含有胡椒喷雾，无线等条目
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //由空配置文件，返回成功，未初始化模版
                        new Thread() {
                            @Override
                            public void run() {
                                // the reply may come before loading() has read the file once
                                if (dataTools != null) {
                                    dataTools.saveConfig();
                                }
                                // With an empty config on the server, the local rows are saved and
                                // uploaded, and the download is requested again, so its reply
                                // comes back here.
                                UploadConfig();
                                ConnetionTools tools = ConnetionTools.instean(ConfigActivity.this);
                                tools.setListener(ConfigActivity.this);
                                tools.download(nGwid, Zksmart.zksmart.getShareVlues("SID"), "config");     //更新文件
                            }
                        }.start();
                    }
                }
            } else if (responseCode == 14) {                                 //网关无线模块
                Type type = new TypeToken<DeviceList>() {
                }.getType();
                DeviceList deviceList = new Gson().fromJson(json, type);
                if (deviceList != null && deviceList.getResult() == 1) {
                    // Devices are appended, never cleared, and Synchronize reads this list later.
                    for (Device data : deviceList.getData()) {
                        deviceData.add(data);
                    }
                }
                // Counted down even when the result is not 1, so a failed list does not hold
                // Synchronize for the full timeout.
                replies.countDown();
            } else if (responseCode == 7) {                         //胡椒喷雾
                Type type = new TypeToken<SingleGwstatusRev>() {
                }.getType();
                SingleGwstatusRev sr = new Gson().fromJson(json, type);
                // A result other than 1 leaves sgs as it was and shows a session toast, and the
                // latch is still counted down below.
                if (sr.getResult() == 1) {
                    sgs = sr.getData();
                } else {
                    RemainTools.showToast(this, getString(R.string.Toast_Session_Invalidation), Toast.LENGTH_SHORT);
                }
                replies.countDown();
            }
        } else {
            handler.sendEmptyMessage(21);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        // Reloads rows from the file on return, since a child screen or a command may have changed
        // it.
        if (isRefresh) {
            loading();
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The loading dialog is closed first so that it does not outlive the activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.dismiss();
        super.onBackPressed();
    }
}
