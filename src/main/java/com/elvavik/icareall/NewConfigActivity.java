/*
 * Shows one level of a gateway's settings tree as a list, and turns each tap into a dialog, a new
 * screen, a server request or a command sent on a background thread, chosen by the entry's type
 * string. A level arrives either as a Gson-encoded Config in the launching intent's extras, or,
 * with no "json" extra, is built on a worker thread by ConfigDataTools.localConfig. Server replies
 * come back through response(), which parses them with Gson and drives the UI through the
 * Handler's numeric message codes. Settings replies either patch the shown list in place or build
 * the next level with getNextLev, which filters entries by the gateway version string. Device-list
 * replies go through SynchronizeWireless before WirelessActivity opens. The entry last tapped is
 * kept in currentCd, and response() reads it to title the next screen and to fill the wireless
 * list.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.adapter.ConfigAdapter;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.Config;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.Device;
import com.elvavik.icareall.entity.Settings;
import com.elvavik.icareall.entity.TimeInfo;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.DeviceList;
import com.elvavik.icareall.rev.SettingsRev;
import com.elvavik.icareall.utils.ConfigAnalyze;
import com.elvavik.icareall.utils.ConfigDataTools;
import com.elvavik.icareall.utils.LanguageTool;
import com.elvavik.icareall.utils.RemainTools;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.utils.SortComparator;
import com.elvavik.icareall.view.ClickListener;
import com.elvavik.icareall.view.DateTimeDialog;
import com.elvavik.icareall.view.InputDialog;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.SetTimeDialog;
import com.elvavik.icareall.view.TimePickerDialog;
import com.elvavik.icareall.view.Titlebar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the HTTP listener of the shared ConnetionTools instance before each request,
 * so replies for settings (typeCode 47) and device lists (typeCode 14) land in response().
 */
public class NewConfigActivity extends Activity implements HttpResponseListener{

    private ListView listView;
    private LanguageTool languageTool;
    private LoadingDialog dialog;
    private Titlebar titlebar;
    /**
     * Gateway id read from the shared "gwid" value in onCreate and sent with every settings and
     * device request.
     */
    private  String nGwid;
    /**
     * Id of the parent entry of the level on screen; 0 when no "id" extra was passed. A value of 3
     * makes initData sort the list.
     */
    private int id = 0;

    private ConfigAdapter configAdapter;
    /**
     * The entries on screen; the adapter, the status resets of type "4" taps and the in-place
     * settings update in response() all work on this same list object.
     */
    private List<ConfigData> currentConfigData;
    private List<ConfigData> localConfigData;

    private ConfigDataTools dataTools;
    /**
     * Gateway version string passed from screen to screen; getNextLev reads fixed character
     * positions from it, so it has to be at least 15 characters long there.
     */
    private String gwVersion;
    /**
     * Scratch list rebuilt by each SynchronizeWireless call.
     */
    private List<ConfigData> data;
    /**
     * Entry from the most recent list tap, read later by response() and by message 10.
     */
    private ConfigData currentCd;

    /**
     * Maps message codes to UI work: 1 and 2 show or hide the loading dialog, 3 to 5 report a
     * command's outcome, 6 opens the next level, 7 refreshes the list, 8 rebuilds the adapter and
     * asks for top-level settings, 9 shows a server error, 10 opens the wireless screen, 11 shows
     * progress, 14 reports a command in progress, and 21 and 22 report network and data errors.
     */
    Handler handler = new Handler(){

        public void handleMessage(Message msg){
            switch (msg.what){
                // The Bundle in msg.obj already holds "id", "json", "gwVersion" and
                // "settingTitle", which is the shape onCreate expects for a sub-level.
                case 6:
                    dialog.stopLoading();
                    Bundle bd = (Bundle)msg.obj;
                    Intent next = new Intent(NewConfigActivity.this,NewConfigActivity.class);
                    next.putExtras(bd);
                    startActivity(next);
                    break;
                case 1:
                    // Skips the dialog while the activity is finishing or destroyed, because a
                    // message can arrive after the screen has closed.
                    if(isValidContext(NewConfigActivity.this)){
                        dialog.startLoading();
                    }
                    break;
                case 2:
                    if(isValidContext(NewConfigActivity.this)){
                        dialog.stopLoading();
                    }
                    break;
                case 7:
                    configAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    initData();
                    // Asks for settings with id "0"; when the reply's first setting has parent id
                    // 0, response() copies the values into the current list and sends message 7.
                    ConnetionTools connetionTools = ConnetionTools.instean(NewConfigActivity.this);
                    connetionTools.setListener(NewConfigActivity.this);
                    connetionTools.getGwSettingsById(Zksmart.zksmart.getShareVlues("SID"),nGwid,"0");
                    break;
                case 3:
                    dialog.setHint(getString(R.string.ConfigActivity_running));
                    Toast.makeText(NewConfigActivity.this,getString(R.string.ConfigActivity_Execute_successfully),Toast.LENGTH_LONG).show();
                    configAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    dialog.setHint(getString(R.string.ConfigActivity_running));
                    Toast.makeText(NewConfigActivity.this,getString(R.string.CheckPassWardActivity_password_timeouts),Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    dialog.setHint(getString(R.string.ConfigActivity_running));
                    Toast.makeText(NewConfigActivity.this,getString(R.string.ConfigActivity_Execute_failed),Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    dialog.stopLoading();
                    String error = (String) msg.obj;
                    RemainTools.showToast(NewConfigActivity.this,error,Toast.LENGTH_SHORT);
                    break;
                case 10:
                    dialog.stopLoading();
                    Intent intent = new Intent(NewConfigActivity.this,WirelessActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("config",currentCd);
                    bundle.putString("nGwid",nGwid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 11:
                    // msg.obj must be an Integer percentage; for 40 the hint becomes the
                    // "performed" text followed by "40%".
                    dialog.setHint(getString(R.string.ConfigActivity_Execute_performed) + (Integer) msg.obj + "%");
                    break;
                case 14:
                    dialog.stopLoading();
                    Toast.makeText(NewConfigActivity.this,getString(R.string.ConfigActivity_Execute_performing),Toast.LENGTH_LONG).show();
                    break;
                case 21:
                    dialog.stopLoading();
                    Toast.makeText(NewConfigActivity.this,R.string.RouteProvingActivity_network_error,Toast.LENGTH_LONG).show();
                    break;
                case 22:
                    dialog.stopLoading();
                    Toast.makeText(NewConfigActivity.this,R.string.Data_exception,Toast.LENGTH_SHORT).show();
                    break;
                default:

                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_config);

        dialog = new LoadingDialog(this);
        nGwid = Zksmart.zksmart.getShareVlues("gwid");
        languageTool = new LanguageTool(this);

        currentConfigData = new ArrayList<>();
        localConfigData = new ArrayList<>();
        data = new ArrayList<>();

        initView();

        // With a "json" extra this is a sub-level opened by this same activity, so the level is
        // decoded directly; otherwise the top level is loaded from local configuration on a worker
        // thread.
        if(getIntent() != null && getIntent().getExtras().getString("json") !=null){
            Type type = new TypeToken<Config>(){}.getType();
            Config config = new Gson().fromJson(getIntent().getExtras().getString("json"), type);
            id = getIntent().getExtras().getInt("id");
            gwVersion = getIntent().getExtras().getString("gwVersion");
            titlebar.setTitle(getIntent().getExtras().getString("settingTitle"));
            currentConfigData = config.getConfig();
            // Built here with the level's parent id so that getNextLev on this screen can call
            // dataTools.setTitle.
            dataTools = new ConfigDataTools(this,handler,localConfigData,currentConfigData,id);
            initData();
        }else{
            // Top-level launches pass only "gwVersion"; the list stays empty until loading() fills
            // it.
            gwVersion = getIntent().getStringExtra("gwVersion");
            loading();
        }
    }

    private void initData(){

        // Only parent id 3 has its entries reordered with SortComparator before they are shown.
        if(id == 3){
            SortComparator sort = new SortComparator();
            Collections.sort(currentConfigData,sort);
        }

        // A new adapter is created on every call, so message 8 also replaces the adapter over
        // whatever currentConfigData holds at that moment.
        configAdapter = new ConfigAdapter(this,handler,currentConfigData,dialog);
        listView.setAdapter(configAdapter);
    }

    private void loading(){
        // The list is cleared and the tools object is replaced on a plain Thread; the extra true
        // argument selects the ConfigDataTools variant that loads the local configuration.
        new Thread(){
            public void run(){
                currentConfigData.clear();
                dataTools = null;
                dataTools = new ConfigDataTools(NewConfigActivity.this,handler,localConfigData,currentConfigData,id,true);
                //初始化数据
                dataTools.localConfig();
            }
        }.start();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        listView = findViewById(R.id.config_list);
        // Dispatches on the tapped entry's type string; a type not handled below does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               final ConfigData cd = (ConfigData) parent.getAdapter().getItem(position);
                // Stored before any branch runs, because response() and message 10 later act on
                // this entry.
                currentCd = cd;
                if("1".equals(cd.getType())){//获取数据
                    // Among type "1" entries, id 105 opens the password screen, id 5 the
                    // gateway-info screen, and id 2 builds its children locally without asking the
                    // server; every other id sends a settings request for that id.
                    if(cd.getId() == 105){
                        Intent intent = new Intent();
                        intent.setClass(NewConfigActivity.this,CheckPassWardActivity.class);
                        startActivity(intent);
                    }else if(cd.getId() == 5) {
                        Intent intent = new Intent();
                        intent.setClass(NewConfigActivity.this,AboutGwActivity.class);
                        // Left out when no version was passed, so the info screen then gets no
                        // "hardware" extra.
                        if(gwVersion != null){
                            intent.putExtra("hardware",gwVersion);
                        }
                        startActivity(intent);
                    }else if(cd.getId() == 2){
                        // Passing null for the server list keeps the local values, so no statuses
                        // or command data are overwritten.
                        Config config = getNextLev(cd.getId(),null);
                        Bundle bd = new Bundle();
                        bd.putInt("id",cd.getId());
                        bd.putString("json",new Gson().toJson(config));
                        bd.putString("gwVersion",gwVersion);
                        bd.putString("settingTitle",cd.getCmdtitle());
                        Intent next = new Intent(NewConfigActivity.this,NewConfigActivity.class);
                        next.putExtras(bd);
                        startActivity(next);
                    }else{
                        // The loading dialog stays up until the handler stops it on message 6, 9,
                        // 21 or 22, depending on the reply.
                        dialog.startLoading();
                        ConnetionTools connetionTools = ConnetionTools.instean(NewConfigActivity.this);
                        connetionTools.setListener(NewConfigActivity.this);
                        connetionTools.getGwSettingsById(Zksmart.zksmart.getShareVlues("SID"),nGwid,String.valueOf(cd.getId()));
                    }
                }else if ("2".equals(cd.getType())){//第二种获取数据方式
                    // Only ids 1041 to 1046 react to a tap; they ask for a phone number. The local
                    // InputDialog hides the field of the same name, which is why the loading
                    // dialog is passed as NewConfigActivity.this.dialog.
                    if(cd.getId() >= 1041 && cd.getId() <= 1046){
                       InputDialog dialog = new InputDialog(NewConfigActivity.this);
                        dialog.getEt().setHint(R.string.ConfigActivity_mobile_number);
                        runnable = new SendDataRunnable(NewConfigActivity.this,handler,NewConfigActivity.this.dialog);
                        dialog.init(cd,runnable);
                        dialog.setInputType(InputType.TYPE_CLASS_PHONE);
                        dialog.setHint(getString(R.string.ConfigActivity_input_sms));
                        dialog.open();
                    }
                }else if("4".equals(cd.getType())){//提交数据
                    // Type "4" entries act as a group where one choice is active: before the
                    // command is sent, every entry's status is cleared and the chosen one is set
                    // to "1".
                    runnable = new SendDataRunnable(NewConfigActivity.this,handler,NewConfigActivity.this.dialog,cd);
                    // Function code "013" changes the device language and first asks for
                    // confirmation. When the entry id as a string differs from LanguageTool's
                    // current language value, a second confirmation follows.
                    if ("013".equals(cd.getCmddata().getFuncationCode())){
                        new MaterialDialog.Builder(NewConfigActivity.this)
                                .content(R.string.ConfigAdapter_change_language)
                                .positiveText(R.string.HomesDetailActivity_ok)
                                .negativeText(R.string.HomesDetailActivity_cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if(!String.valueOf(cd.getId()).equals(languageTool.getLanguageEnv())){
                                            new MaterialDialog.Builder(NewConfigActivity.this)
                                                    .content(R.string.ConfigAdapter_rechange_language)
                                                    .positiveText(R.string.HomesDetailActivity_ok)
                                                    .negativeText(R.string.HomesDetailActivity_cancel)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            for (int i = 0; i < currentConfigData.size(); i++){
                                                                currentConfigData.get(i).setStatus(null);
                                                            }
                                                            if("013".equals(cd.getCmddata().getFuncationCode())){
                                                                // The language command gets a 60,000 ms (one minute)
                                                                // wait and progress reporting, which appears as
                                                                // message 11 percentages in the handler.
                                                                runnable.setTime(1000 * 60);
                                                                runnable.setProgress(true);
                                                            }
                                                            cd.setStatus("1");
                                                            new Thread(runnable).start();
                                                        }
                                                    }).show();
                                        }else{
                                            for (int i = 0; i < currentConfigData.size(); i++){
                                                currentConfigData.get(i).setStatus(null);
                                            }
                                            if("013".equals(cd.getCmddata().getFuncationCode())){
                                                runnable.setTime(1000 * 60);
                                                runnable.setProgress(true);
                                            }
                                            cd.setStatus("1");
                                            new Thread(runnable).start();
                                        }
                                    }
                                }).show();
                    }else{
                        // Other submit commands skip the confirmation and keep the runnable's
                        // default timing.
                        for (int i = 0; i < currentConfigData.size(); i++){
                            currentConfigData.get(i).setStatus(null);
                        }
                        cd.setStatus("1");
                        new Thread(runnable).start();
                    }
                }else if("5".equals(cd.getType())){//定时设置
                    runnable  = new SendDataRunnable(NewConfigActivity.this,handler,NewConfigActivity.this.dialog);
                    // A null or empty value means no time is set yet, so the picker opens;
                    // otherwise the stored value is turned into a list of times by ConfigDataTools
                    // and shown in SetTimeDialog.
                    if(cd.getValue() == null || "".equals(cd.getValue())){
                        TimePickerDialog timePickerDialog = new TimePickerDialog(NewConfigActivity.this,cd,currentConfigData,runnable,nGwid);
                        timePickerDialog.timePicketDialog();
                    }else{
                        SetTimeDialog setTimeDialog = new SetTimeDialog(NewConfigActivity.this);
                        setTimeDialog.initData(cd,runnable);
                        List<String> times;
                        ConfigDataTools tools = new ConfigDataTools(NewConfigActivity.this,cd);
                        times = tools.getList();
                        setTimeDialog.setTimes(times);
                        setTimeDialog.showDiadlog();
                    }
                }else if("6".equals(cd.getType())){//时间控制
                    // Time-control entries hand a fresh runnable to DateTimeDialog, which sends
                    // the chosen date and time.
                    runnable = new SendDataRunnable(NewConfigActivity.this,handler,NewConfigActivity.this.dialog);
                    DateTimeDialog dateTimeDialog = new DateTimeDialog(NewConfigActivity.this);
                    dateTimeDialog.dateTimePicKDialog(cd,runnable);
                }else if("7".equals(cd.getType())){
                    // Type "7" asks for free text with the install-address hint and sends it
                    // through the runnable.
                    InputDialog dialog = new InputDialog(NewConfigActivity.this);
                    runnable = new SendDataRunnable(NewConfigActivity.this,handler,NewConfigActivity.this.dialog);
                    dialog.init(cd,runnable);
                    dialog.setInputType(InputType.TYPE_CLASS_TEXT);
                    dialog.setHint(getString(R.string.ConfigActivity_install_address));
                    dialog.open();
                }else if("8".equals(cd.getType())){
                    // Requests the devices under this entry's function code; the typeCode 14 reply
                    // builds the wireless list from currentCd.
                    dialog.startLoading();
                    ConnetionTools connetionTools = ConnetionTools.instean(NewConfigActivity.this);
                    connetionTools.setListener(NewConfigActivity.this);
                    connetionTools.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"),nGwid,cd.getCmddata().getFuncationCode());
                }
            }
        });

        titlebar = findViewById(R.id.configtitle);
        titlebar.setTitle(getString(R.string.ConfigActivity_settings));
        titlebar.setListener(new ClickListener() {
            @Override
            public void close() {
                NewConfigActivity.this.finish();
            }
        });
    }

    /**
     * Replaced on every tap that sends data; the confirmation callbacks for type "4" read this
     * field when a button is pressed.
     */
    SendDataRunnable runnable;

    /**
     * Returns false to hide an entry on this gateway, and for id 41 may also rewrite the entry in
     * place before returning true. Example: hardware '4' with version 170107 hides ids 52, 56 and
     * 57, and turns id 41 into a type "5" timing entry.
     */
    private boolean checkGwVersion(ConfigData cd,long version,char hardware, boolean isDebug) {
        //isDebug 为 false 时不显示 id 39
        if(!isDebug && cd.getId() == 39){
            return false;
        }
        //判断硬件
        if(hardware == '4'){
            // On hardware '4', ids 19, 20, 28, 29 and 30 are hidden at every version.
            if(cd.getId() == 19|| cd.getId() == 28 || cd.getId() == 29 || cd.getId() == 30 || cd.getId() == 20 ){
                return false;
            }else{
                // Below 170108, ids 52, 56 and 57 are hidden; from 170108 up to 180714, id 59 is
                // hidden; from 180715 up, nothing more is hidden on this hardware.
                if(version < 170108){
                    if(cd.getId() == 52 || cd.getId() == 56 || cd.getId() == 57 ){
                        return false;
                    }
                }else if(version < 180715){
                    if(cd.getId() == 59){
                        return false;
                    }
                }
                // Reached by every id-41 entry on hardware '4', since no earlier test returns for
                // it. The entry becomes a type "5" timing entry with value "00,99" and command
                // 005/09/00.
                if(cd.getId() == 41){
                    cd.setType("5");
                    cd.setValue("00,99");
                    CmdData cmdData = new CmdData();
                    cmdData.setFuncationCode("005");
                    cmdData.setCommondno("09");
                    cmdData.setData("00");
                    cd.setCmddata(cmdData);
                    return true;
                }
            }
        }else if(version < 170126){
            if(cd.getId() == 52 || cd.getId() == 56 || cd.getId() == 57 ){
                return false;
            }else if(cd.getId() == 41){
                cd.setType("5");
                cd.setValue("00,99");
                CmdData cmdData = new CmdData();
                cmdData.setFuncationCode("005");
                cmdData.setCommondno("09");
                cmdData.setData("00");
                cd.setCmddata(cmdData);
                return true;
            }
        }else if(version < 170128){
            if(cd.getId() == 19 || cd.getId() == 20){
                return false;
            }
        }else if(version < 190112){
            if(cd.getId() == 59){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取下一等级数据
     */
    private Config getNextLev(int parentid, List<Settings> server) {
        // The number from index 14 onward is the version, index 13 holds the hardware code, and an
        // 'R' at index 10 marks a debug build. A shorter string or a non-numeric tail throws here.
        long version = Long.valueOf(gwVersion.substring(14));
        //获取硬件
        char hardware = gwVersion.charAt(13);
        boolean isDebug = gwVersion.charAt(10) == 'R';
        List<ConfigData> items = new ArrayList<>();
        ConfigAnalyze analyze = ConfigAnalyze.init(this);
        Config localcfg = analyze.getLocalConfig();
        List<ConfigData> localConfig = localcfg.getConfig();
        // Only the local configuration's entries whose parent id matches are kept; the server
        // list, when given, only changes their status or command data.
        if(localConfig != null && localConfig.size() > 0){
            for (ConfigData cd : localConfig){
                if(cd.getParentid() == parentid){
                    if(!checkGwVersion(cd,version,hardware,isDebug)){
                        continue;
                    }
                    if(server != null){
                        // For type "4" entries only the first server setting counts: the entry
                        // with its id is marked "1" as the active choice, and the rest get "".
                        if("4".equals(cd.getType())){
                            if(cd.getId() == server.get(0).getId()){
                                cd.setStatus("1");
                            }else{
                                cd.setStatus("");
                            }
                        }else{
                            // Takes the first server setting with the same id and non-empty data.
                            // Ids 53 to 55 hold timing strings and are turned into a status JSON;
                            // other ids copy the data into their command. Entries without command
                            // data are left alone.
                            for (Settings s : server){
                                if(s.getId() == cd.getId()){
                                    if(s.getData() != null && !"".equals(s.getData())){
                                        if(cd.getCmddata() != null){
                                            if(cd.getId() == 53 || cd.getId() == 54 || cd.getId() == 55){
                                                cd.setStatus(getTimingStatus(s.getData()));
                                            }else{
                                                cd.getCmddata().setData(s.getData());
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Needs dataTools to be set already, by onCreate for sub-levels or by
                    // loading() for the top level.
                    dataTools.setTitle(cd);
                    items.add(cd);
                }
            }
        }
        // The filtered entries replace the list inside the Config that ConfigAnalyze returned, and
        // that object is what gets serialised for the next screen.
        localcfg.setConfig(items);
        return localcfg;
    }

    /**
     * 如果是定时设置
     */
    private String getTimingStatus(String timingStatus) {
        // Expects three 4-character HHMM slots. For "083099001230" the slots are 08:30 set, 99:00
        // unset and 12:30 set; an hour of "99" marks an unused slot.
        if(timingStatus.length() == 12){
            List<TimeInfo> times = new ArrayList<>();
            times.add(new TimeInfo());
            times.add(new TimeInfo());
            times.add(new TimeInfo());

            for(int i = 0; i < times.size(); i++){
                times.get(i).setHour(timingStatus.substring(i*4, i*4+2));
                times.get(i).setMin(timingStatus.substring(i*4+2,i*4+4));
                if(times.get(i).getHour().equals("99")){
                    times.get(i).setHasSet("0");
                }else{
                    times.get(i).setHasSet("1");
                }
            }
           // Gson writes the three TimeInfo objects as a JSON array, which becomes the entry's
           // status.
           return new Gson().toJson(times);
        }
        // Any length other than 12 gives an empty status.
        return "";
    }

    /**
     * Builds one placeholder entry for each number in the "low,high" range held in the entry's
     * value, fills the ones that match a reported device, and stores the filled command data as
     * JSON in the entry's status.
     */
    public void SynchronizeWireless(ConfigData configData, List<Device> devices) {
        // The value needs at least two comma-separated integers, otherwise parsing or indexing
        // throws, and response() turns that into message 22.
        String[] codes = configData.getValue().split(",");
        data.clear();
        int lowerLimit = Integer.parseInt(codes[0]);
        int upperLimit = Integer.parseInt(codes[1]);
        ConfigData wireless;
        for (int i = lowerLimit; i <= upperLimit; i++){
            wireless = new ConfigData();
            wireless.setType("8");
            // Numbers are padded to the width of the upper bound as written. For value "1,16" the
            // entries are "01" to "16"; for "00,99" they are "00" to "99".
            String s = padLeft(String.valueOf(i),codes[1].length(),"0");
            wireless.setCmdtitle(s);
            CmdData c = new CmdData();
            c.setFuncationCode(configData.getCmddata().getFuncationCode());
            c.setCommondno(s);
            // Ids 21 to 30 get a fixed localized device-kind name followed by the number; any
            // other id uses the entry's own title.
            if(configData.getId() == 21){
                c.setName(getString(R.string.Configuras_host_remote) + " "+ s);
            }else if (configData.getId() == 22){
                c.setName(getString(R.string.Configuras_host_emergency_sos) + " " + s);
            }else if (configData.getId() == 23){
                c.setName(getString(R.string.ConfigDataTools_detector) + " " + s);
            }else if (configData.getId() == 24){
                c.setName(getString(R.string.ConfigDataTools_fire) + " " + s);
            }else if (configData.getId() == 25){
                c.setName(getString(R.string.Configuras_host_medical_sos) + " " + s);
            }else if (configData.getId() == 26){
                c.setName(getString(R.string.Configuras_host_water_detector) + " " + s);
            }else if (configData.getId() == 27){
                c.setName(getString(R.string.Configuras_host_visual_door_bell)  + " " + s);
            }else if (configData.getId() == 28){
                c.setName(getString(R.string.HomesDetailActivity_intelligent_control) + " " + s);
            }else if (configData.getId() == 29){
                c.setName(getString(R.string.Configuras_host_wireless_alarm) + " " + s);
            }else if (configData.getId() == 30){
                c.setName(getString(R.string.Configuras_host_pepper_spray) + " " + s);
            }else{
                c.setName(configData.getCmdtitle() + " " + s);
            }
            c.setTitle(c.getName());
            wireless.setCmddata(c);
            data.add(wireless);
        }
        Device d;
        for (int i = 0; i < devices.size() ; i++){
            d = devices.get(i);
            for (int j = 0; j < data.size();j++){
                ConfigData cd = data.get(j);
                // A device matches when its device id equals the padded number exactly, so "1"
                // does not match "01".
                if(d.getDeviceid().equals(cd.getCmddata().getCommondno())){
                    // The command data becomes the sensor code joined with the device type, and
                    // the name becomes the device title as hex code units.
                    data.get(j).getCmddata().setData(d.getSensorcode() + d.getType());
                    data.get(j).getCmddata().setName(string2Unicode(d.getTitle()));
                    // Only devices of type number "016" carry their luishou flag; a missing flag
                    // and every other type store "0".
                    if(d.getTypeno().equals("016")){
                        if(d.getLuishou() != null){
                            data.get(j).getCmddata().setBool(d.getLuishou());
                        }else{
                            data.get(j).getCmddata().setBool("0");
                        }
                    }else{
                        data.get(j).getCmddata().setBool("0");
                    }
                    data.get(j).getCmddata().setTitle(d.getTitle());
                    data.get(j).getCmddata().setCommondno(d.getDeviceid());
                    // The placeholder's function code is replaced by the device's type number.
                    data.get(j).getCmddata().setFuncationCode(d.getTypeno());
                }
            }
        }
        // Entries whose command data has a name go into the JSON list; that list is what
        // WirelessActivity receives through the "config" entry's status.
        final List<CmdData> cmds = new ArrayList<>();
        for (int i = 0; i < data.size(); i++){
            ConfigData cd = data.get(i);
            if(cd.getCmddata().getName() != null){
                cmds.add(cd.getCmddata());
            }
        }

        configData.setStatus(new Gson().toJson(cmds));
    }



    /**
     * Prepends ch until src reaches len and never shortens it: padLeft("7", 2, "0") gives "07",
     * and padLeft("123", 2, "0") stays "123".
     */
    private String padLeft(String src, int len, String ch){
        int diff = len - src.length();
        String newString = "";
        if(src.length() < len){
            for (int i = 0; i < diff; i++){

                newString = ch + newString;
            }
        }
        return newString + src;
    }

    /**
     * Writes each UTF-16 code unit as four uppercase hex digits, so "A1" becomes "00410031". A
     * character outside the basic plane becomes two groups, one for each surrogate.
     */
    public String string2Unicode(String string) {

        StringBuffer unicode = new StringBuffer();

        for (int i = 0; i < string.length(); i++) {

            // 取出每一个字符
            char c = string.charAt(i);

            // A char is at most 0xFFFF, so the hex string has at most four digits and padding to 4
            // always gives a fixed width.
            String hexString = Integer.toHexString(c);

            unicode.append(padLeft(hexString,4,"0"));
        }

        return unicode.toString().toUpperCase();
    }


    final int refreshTime = 1000 * 60;

    /**
     * 判断activity是否结束或者销毁
     */
    private boolean isValidContext(Context context) {
        // The cast assumes the context passed in is an Activity; this class passes only itself.
        Activity a = (Activity) context;

        if (a.isDestroyed() || a.isFinishing()) {
            Log.i("YXH", "Activity is invalid. isDestoryed-->" + a.isDestroyed()+" isFinishing-->" +a.isFinishing());
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void response(int code, String msg, int typeCode) {
        // Any status other than 200 shows the network-error toast through message 21, whatever
        // request it belonged to.
        if (code == 200) {
            try {
                if (typeCode == 47){
                    Type t = new TypeToken<SettingsRev>() {}.getType();
                    SettingsRev rev = new Gson().fromJson(msg, t);
                    // A result of 1 means success; any other result shows the server's error text
                    // through message 9.
                    if (rev.getResult() == 1) {
                        List<Settings> settings = rev.getData();
                        // The parent id of the first setting decides the path: 0 means the values
                        // belong to the top-level list already on screen, while any other value
                        // opens a new level built from local configuration.
                        if(settings.get(0).getParentid() == 0){
                            for (Settings s : settings){
                                for(ConfigData cd : currentConfigData){
                                    if(cd.getId() == s.getId()){
                                        // Matches settings to entries by id and writes into the
                                        // entries' command data, so the adapter shows the new
                                        // values after message 7. An entry without command data
                                        // would throw, and that ends in message 22.
                                        cd.getCmddata().setData(s.getData());
                                    }
                                }
                            }
                            handler.sendEmptyMessage(7);
                        }else{
                            // The reply's parent id becomes the new screen's "id" extra, and the
                            // title comes from the entry tapped last.
                            Config config = getNextLev(settings.get(0).getParentid(),settings);
                            Bundle bd = new Bundle();
                            bd.putInt("id",settings.get(0).getParentid());
                            bd.putString("json",new Gson().toJson(config));
                            bd.putString("gwVersion",gwVersion);
                            bd.putString("settingTitle",currentCd.getCmdtitle());
                            Message message = new Message();
                            message.what = 6;
                            message.obj = bd;
                            // Calls handleMessage directly rather than posting the message, so the
                            // new screen is started on the thread that called response.
                            handler.handleMessage(message);
                        }

                    }else {
                        Message message = new Message();
                        message.what = 9;
                        message.obj = rev.getError();
                        handler.handleMessage(message);
                    }
                }else if(typeCode == 14){
                    Type type = new TypeToken<DeviceList>() {}.getType();
                    DeviceList deviceList = new Gson().fromJson(msg,type);
                    if (deviceList.getResult() == 1){
                        // currentCd is the entry whose type "8" tap sent this request; its status
                        // receives the device JSON that message 10 passes on.
                        SynchronizeWireless(currentCd,deviceList.getData());
                        handler.sendEmptyMessage(10);
                    }else{
                        Message message = new Message();
                        message.what = 9;
                        message.obj = deviceList.getError();
                        handler.handleMessage(message);
                    }

                }
            } catch (Exception e) {
                // Any parse failure, an empty settings list or a missing field ends here and shows
                // the data-error toast through message 22.
                Log.e("NewConfifActivity", "response:--------------------------- "+e );
                handler.sendEmptyMessage(22);
            }
        } else {
            handler.sendEmptyMessage(21);
        }
    }
}
