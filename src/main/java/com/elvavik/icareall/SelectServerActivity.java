/*
 * Lets the user pick one of three server regions, saves the choice and rebuilds every API endpoint
 * from it, then registers the device and moves on. Tapping a region row only restyles the rows and
 * stores the pending host pair in ValueUtil's _INPUT fields, and nothing is saved until the
 * confirm button is pressed. Confirm writes the pair to the app's shared store, reads it back into
 * ValueUtil, derives all endpoint URLs, and asks the server for a unique phone id through
 * ConnetionTools. The reply arrives in response, which saves the id and chooses the next activity,
 * or clears the saved pair on an HTTP failure.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.icareall.http.ConnetionTools;
import com.elvavik.icareall.http.HttpResponseListener;
import com.elvavik.icareall.rev.StringRev;
import com.elvavik.icareall.utils.MD5Util;
import com.elvavik.icareall.utils.ValueUtil;
import com.elvavik.icareall.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 切换中美欧服务器地址
 */
public class SelectServerActivity extends Activity implements View.OnClickListener, HttpResponseListener {

    //更换服务器位置  欧洲 美国 亚洲
    private LinearLayout ll_eu_server, ll_us_server, ll_as_server;
    /**
     * Each region has a label and a tick icon; the selected region's label turns orangebg and only
     * its tick is visible.
     */
    private TextView txt_eu_server, txt_us_server, txt_as_server;
    private ImageView iv_eu_server, iv_us_server, iv_as_server;

    /**
     * Commits whatever the _INPUT fields hold, so if no region was tapped it commits whatever they
     * held before this screen opened.
     */
    private Button btn_confirm_server;

    /**
     * Only its sid field is read, in response, where null sends the user to identity selection
     * instead of the device list.
     */
    ADActivity adActivity = new ADActivity();

    MainActivity mainActivity = new MainActivity();

    /**
     * Started when confirm sends the unique-id request.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features have to be requested before setContentView, so this call must stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((Zksmart) getApplication()).addActivitys(this);
        setContentView(R.layout.activity_select_server);
        initView();
    }


    private void initView() {
        // Created here, before any click can reach startLoading in onClick.
        dialog = new LoadingDialog(this);
        ll_eu_server = findViewById(R.id.ll_eu_server);
        ll_us_server = findViewById(R.id.ll_us_server);
        ll_as_server = findViewById(R.id.ll_as_server);
        txt_eu_server = findViewById(R.id.txt_eu_server);
        txt_us_server = findViewById(R.id.txt_us_server);
        txt_as_server = findViewById(R.id.txt_as_server);
        iv_eu_server = findViewById(R.id.iv_eu_server);
        iv_us_server = findViewById(R.id.iv_us_server);
        iv_as_server = findViewById(R.id.iv_as_server);
        btn_confirm_server = findViewById(R.id.btn_confirm_server);
        // All four click targets share onClick, which dispatches on the view id.
        ll_eu_server.setOnClickListener(this);
        ll_us_server.setOnClickListener(this);
        ll_as_server.setOnClickListener(this);
        btn_confirm_server.setOnClickListener(this);
    }

    //选择服务器按钮监听
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //选择服务器位置
            case R.id.ll_eu_server:
                // Each region case follows the same pattern: highlight its own label and tick, dim
                // the other two, and set only the pending PUSH_IP_INPUT and PROJECT_URL_INPUT,
                // which confirm later saves.
                txt_eu_server.setTextColor(getResources().getColor(R.color.orangebg));
                txt_us_server.setTextColor(getResources().getColor(R.color.noread));
                txt_as_server.setTextColor(getResources().getColor(R.color.noread));
                iv_eu_server.setVisibility(View.VISIBLE);
                iv_us_server.setVisibility(View.INVISIBLE);
                iv_as_server.setVisibility(View.INVISIBLE);
                ValueUtil.PUSH_IP_INPUT = "203.0.113.3";
                ValueUtil.PROJECT_URL_INPUT = "http://203.0.113.4:5580";
                break;
            case R.id.ll_us_server:
                txt_us_server.setTextColor(getResources().getColor(R.color.orangebg));
                txt_eu_server.setTextColor(getResources().getColor(R.color.noread));
                txt_as_server.setTextColor(getResources().getColor(R.color.noread));
                iv_eu_server.setVisibility(View.INVISIBLE);

                iv_us_server.setVisibility(View.VISIBLE);
                iv_as_server.setVisibility(View.INVISIBLE);
                //美国服务器
                ValueUtil.PUSH_IP_INPUT = "203.0.113.5";
                ValueUtil.PROJECT_URL_INPUT = "http://203.0.113.5:5580";
                break;
            case R.id.ll_as_server:
                txt_as_server.setTextColor(getResources().getColor(R.color.orangebg));
                txt_eu_server.setTextColor(getResources().getColor(R.color.noread));
                txt_us_server.setTextColor(getResources().getColor(R.color.noread));
                iv_eu_server.setVisibility(View.INVISIBLE);
                iv_us_server.setVisibility(View.INVISIBLE);
                iv_as_server.setVisibility(View.VISIBLE);
                //亚洲服务器

                ValueUtil.PUSH_IP_INPUT = "203.0.113.1";
                // Unlike the other two regions, this project URL carries no port, so the derived
                // endpoints use the http default port.
                ValueUtil.PROJECT_URL_INPUT = "http://203.0.113.2";
                break;
            case R.id.btn_confirm_server:
                // Saving first and then reading back means ValueUtil.PUSH_IP and PROJECT_URL hold
                // what the shared store returns, not the _INPUT fields directly.
                Zksmart.zksmart.editShare("PUSH_IP", ValueUtil.PUSH_IP_INPUT);
                Zksmart.zksmart.editShare("PROJECT_URL", ValueUtil.PROJECT_URL_INPUT);

                ValueUtil.PUSH_IP = Zksmart.zksmart.getShareVlues("PUSH_IP");
                ValueUtil.PROJECT_URL = Zksmart.zksmart.getShareVlues("PROJECT_URL");

                // URL must be assigned before the lines below, because every endpoint is URL plus
                // a path. For example, a project URL ending in :5580 gives a URL ending in
                // :5580/api.php/ and a LOGIN_URL ending in :5580/api.php/member/login.
                ValueUtil.URL = ValueUtil.PROJECT_URL + "/api.php/";
                // NOTIFY_URL and VDEIO_PATH are built from the project root, not from the api.php
                // base.
                ValueUtil.NOTIFY_URL = ValueUtil.PROJECT_URL + "/alipay/notify_url.php";
                ValueUtil.VDEIO_PATH = ValueUtil.PROJECT_URL;
                ValueUtil.REGISTER_URL = ValueUtil.URL + "member/create";
                ValueUtil.LOGIN_URL = ValueUtil.URL + "member/login";
                ValueUtil.SETGOOGLETOKEN_URL = ValueUtil.URL + "member/setgoogletoken";
                ValueUtil.NOTICE_URL = ValueUtil.URL + "system/notice";
                ValueUtil.SENDMSG_URL = ValueUtil.URL + "member/sendsvideo"; //发短信
                ValueUtil.LISTDEV_URL = ValueUtil.URL + "member/gwlist"; //获取主机列表
                ValueUtil.LISTDEV_TYPE_URL = ValueUtil.URL + "gw/stdtype";  //获取子设备类型列表
                ValueUtil.SINGLE_DEVICE_STATUS_URL = ValueUtil.URL + "gw/detail"; //获取每个子设备的状态
                // This one is the bare api base with no path appended.
                ValueUtil.SINGLE_DEVICE_CONFIG_URL = "" + ValueUtil.URL;  //保存设置子设备的内容
                ValueUtil.ALARM_RECODE_URL = ValueUtil.URL + "gw/alarm";   //获取对应主机的告警记录
                ValueUtil.ALARM_RECODE_BY_TYPE_URL = ValueUtil.URL + "gw/alarmbytype";  //获取对应主机的告警记录
                ValueUtil.GET_GW_MEMBER_URL = ValueUtil.URL + "gw/members";  //获取共享成员信息
                ValueUtil.DEL_GW_MEMBER_URL = ValueUtil.URL + "gw/delmember";  //删除对应共享成员
                ValueUtil.ADD_GW_MEMBER_URL = ValueUtil.URL + "gw/addtogw"; //添加对应成员进入对应共享主机
                ValueUtil.GET_INVI_CODE_URL = ValueUtil.URL + "gw/code";  //获取邀请码
                ValueUtil.LISTDEV_BELOW_URL = ValueUtil.URL + "gw/std";  //获取主机下子设备列表
                ValueUtil.LIST_CONTROL_URL = ValueUtil.URL + "gw/control";  //主机子设备控制
                ValueUtil.SETTING_ADDRESS = ValueUtil.URL + "gw/setaddress";   //子设备设置地址
                ValueUtil.DEL_GW_HOST_URL = ValueUtil.URL + "gw/del";  //删除主机
                // CONFIG_URL and UPLOAD_PERSON_URL resolve to the same member/appsync path.
                ValueUtil.CONFIG_URL = ValueUtil.URL + "member/appsync";
                ValueUtil.HINT_URL = ValueUtil.URL + "member/appsynchint";
                ValueUtil.LOG_URL = ValueUtil.URL + "member/savedelete";
                ValueUtil.DOWNLOAD_URL = ValueUtil.URL + "member/getappsyncinfo";
                ValueUtil.VIDEO_LIST_URL = ValueUtil.URL + "member/svideolist";
                ValueUtil.GET_ORDERNO_URL = ValueUtil.URL + "member/orderno";  //获取订单号URL
                ValueUtil.VIDEO_DETAIL_URL = ValueUtil.URL + "member/svideodetail"; //获取短信详情
                ValueUtil.NOTICE_DETAIL_URL = ValueUtil.URL + "system/noticedetail"; //获取通知详情
                ValueUtil.HINT_DOWN_URL = ValueUtil.URL + "member/gethintsync"; //获取预警下载地址
                ValueUtil.UPLOAD_PERSON_URL = ValueUtil.URL + "member/appsync";  //个人信息上传路径
                ValueUtil.UPDATA_USER_NAME = ValueUtil.URL + "member/setname";  //修改用户名
                ValueUtil.UPDATA_USER_INFO = ValueUtil.URL + "member/setinfo";  //修改用户信息
                ValueUtil.GET_HINT = ValueUtil.URL + "member/gethint";   //获取服务器预警配置信息
                ValueUtil.DEL_HINT = ValueUtil.URL + "member/delhint";  //删除服务器预警配置信息

                ValueUtil.GET_STB_CODE_URL = ValueUtil.URL + "gw/stbCode";  //获取STB图标标识

                ValueUtil.GET_VERIFICATION_CODE_URL = ValueUtil.URL + "member/getVerificationCode";  //获取邮箱验证码
                ValueUtil.CREATE_PASSWORD_URL = ValueUtil.URL + "member/appRegistered";  //创建密码
                ValueUtil.CHANGE_PASSWORD_STATUS_URL = ValueUtil.URL + "member/appPasswordOpen"; //修改密码状态
                ValueUtil.CHANGE_PASSWORD_URL = ValueUtil.URL + "member/modifyAppPassword"; //修改密码

                ValueUtil.GET_GW_SETTINGS_BY_ID_URL = ValueUtil.URL + "member/getGwSettingsById";

                ValueUtil.ADD_CAMERA_URL = ValueUtil.URL + "member/addCamera"; //添加摄像头
                ValueUtil.GET_CAMERA_LIST_URL = ValueUtil.URL + "member/getCameraList"; //获取摄像头列表
                ValueUtil.DELETE_CAMERA_URL = ValueUtil.URL + "member/deleteCamera"; //删除摄像头
                ValueUtil.MODIFY_CAMERA_URL = ValueUtil.URL + "member/modifyCamera"; //修改摄像头

                ValueUtil.GET_UNIQUE_PHONE_ID_URL = ValueUtil.URL + "member/getUniquePhoneId"; //获取手机唯一标识


                ValueUtil.INFO_URL = ValueUtil.URL + "member/getaddinfo";
                ValueUtil.UPDATE_APP_URL = ValueUtil.URL + "system/update";
                ValueUtil.FEEDBACK_URL = ValueUtil.URL + "member/feedback";
                ValueUtil.GW_LIST_INFO = ValueUtil.URL + "member/gwlistcmdinfo";

                ValueUtil.ADD_ZENDEVO_URL = ValueUtil.URL + "member/addZendevoCamera";
                ValueUtil.GET_ZENDEVO_LIST_URL = ValueUtil.URL + "member/getZendevoCameraList";
                ValueUtil.MODIFY_ZENDEVO_NAME_URL = ValueUtil.URL + "member/modifyZendevoCameraName";
                ValueUtil.MODIFY_ZENDEVO_ACCOUNT_URL = ValueUtil.URL + "member/modifyZendevoCameraAccount";
                ValueUtil.DELETE_ZENDEVO_URL = ValueUtil.URL + "member/deleteZendevoCamera";

                // Three device identifiers are collected for the unique-id request. Only the OAID
                // is MD5-hashed, as UTF-8, before sending, while the Android ID and pseudo ID are
                // sent as returned.
                String androidId = DeviceIdentifier.getAndroidID(SelectServerActivity.this);
                String serialNumber = DeviceIdentifier.getPseudoID();
                String oaid = MD5Util.MD5Encode(DeviceIdentifier.getOAID(SelectServerActivity.this),"utf-8");

                ConnetionTools connetionTools = new ConnetionTools();
                // The listener is set before the request so the reply reaches response on this
                // activity.
                connetionTools.setListener(this);
                connetionTools.getUniquePhoneId(androidId, serialNumber, oaid);
                dialog.startLoading();
                break;
            default:
                break;
        }
    }


    /**
     * 统计时长
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each resume and pause pair bounds one
        // timed visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void response(int status, final String data, int method) {
        // Posted to the UI thread so the dialog can be closed whichever thread delivers the reply.
        // It runs before the status check, so the dialog closes on failure too.
        runOnUiThread(() -> dialog.stopLoading());
        // A 200 carrying another method code, or a result other than 1, changes nothing and leaves
        // the user on this screen to try again.
        if (status == 200) {
            // 获取手机唯一标识的返回
            if (method == 57) {
                Type t = new TypeToken<StringRev>() {
                }.getType();
                try {
                    Gson gson = new Gson();
                    // If the body is not valid StringRev JSON, or parses to null, the exception
                    // lands in the catch below and shows the network-error dialog while the saved
                    // server pair is kept.
                    StringRev rev = gson.fromJson(data, t);
                    if (rev.getResult() == 1) {
                        String uniqueId = rev.getData();
                        // Saved before the next screen is chosen, so it is stored on every path
                        // that reaches startActivity.
                        Zksmart.zksmart.editShare("phonemac", uniqueId);
                        Intent intent;
                        // A pw_status of exactly "1" routes through the local password check. Any
                        // other value, null included, sets isfirst and then chooses between
                        // identity selection and the device list by sid.
                        if ("1".equals(Zksmart.zksmart.getShareVlues("pw_status"))) {
                            // 需要验证密码
                            intent = new Intent(SelectServerActivity.this, CheckLocalPwActivity.class);
                        } else {
                            Zksmart.zksmart.editShare("isfirst", "1");
                            if (adActivity.sid == null) {
                                intent = new Intent(SelectServerActivity.this, SelectIdentityActivity.class);
                            } else {
                                intent = new Intent(SelectServerActivity.this, ActivityDevices.class);
                            }
                        }
                        startActivity(intent);
                        // finish removes this screen, so pressing back does not return to server
                        // selection.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> new MaterialDialog.Builder(SelectServerActivity.this)
                            .content(R.string.RouteProvingActivity_network_error)
                            .positiveText(R.string.HomesDetailActivity_ok)
                            .show());
                }
            }
        } else {
            // Only the saved keys are removed; the ValueUtil URLs derived on confirm stay as set
            // until the next confirm.
            Zksmart.zksmart.removeShare("PUSH_IP");
            Zksmart.zksmart.removeShare("PROJECT_URL");
            runOnUiThread(() -> new MaterialDialog.Builder(SelectServerActivity.this)
                    .content(R.string.RouteProvingActivity_network_error)
                    .positiveText(R.string.HomesDetailActivity_ok)
                    .show());

        }
    }
}
