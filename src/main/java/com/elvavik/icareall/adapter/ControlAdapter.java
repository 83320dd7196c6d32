/*
 * Backs a list of gateway devices, picking one of five row layouts from each device's type code
 * and binding status icons, readings and buttons into it. Each row binder first looks up a cached
 * status for the device through DBManager and trusts it only when its timestamp is at most 20
 * seconds old; otherwise it uses the status carried by the Control item. Button presses go through
 * sendControl, which fills one of three shared ConfigData command templates, runs a
 * SendDataRunnable on a new thread and posts message 9 to the handler with the status the device
 * is expected to reach. When the stored isHost value is "1", rows also get linkage controls and a
 * long-press dialog for editing or deleting the device.
 */
package com.elvavik.icareall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.R;
import com.elvavik.icareall.WaringRecordActivity;
import com.elvavik.icareall.Zksmart;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.Control;
import com.elvavik.icareall.entity.GWStatus;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.DrawCircle;
import com.elvavik.icareall.view.InputDialog;
import com.elvavik.icareall.view.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The adapter reads the caller's list without adding or removing items; the only change it makes
 * to a Control is resetting its alarm count when a switch row is opened.
 */
public class ControlAdapter extends BaseAdapter {
    /**
     * View type codes returned by getItemViewType; they must stay in the range 0 to
     * getViewTypeCount() - 1, because the list recycles row views per type index.
     */
    final int TYPE_SWITCH = 0;// 0F开关

    final int TYPE_HEATING = 1;// 11 地暖

    final int TYPE_SWITCH_NO_DATA = 2;// 12 无数据开关

    final int TYPE_RELAY = 3;// 13 中间继电器

    final int TYPE_CURTAIN = 4;// 其他类型：电动窗帘

    private Context context;

    private Handler handler;

    private LayoutInflater inflater;
    /**
     * Same list object the caller passed in, so the caller's later changes show after the adapter
     * is told to refresh.
     */
    private List<Control> data;
    /**
     * Scratch slot shared by every binder and click handler; each status lookup overwrites it, so
     * it only holds the most recent device's cached status.
     */
    private GWStatus switchStatus;

    private DBManager dbManager;

    /**
     * Template for direct device commands (switch, relay, curtain and search); every send
     * overwrites its device id and data, so it carries no per-row state between presses.
     */
    private ConfigData cd;

    /**
     * Template used only for alarm-linkage commands from no-data and relay rows.
     */
    private ConfigData cdAlarmLinkage;

    /**
     * Template used only for armed-linkage commands from no-data and relay rows.
     */
    private ConfigData cdArmedLinkage;

    /**
     * Rebuilt on each long press and shared with the edit dialog and its delete confirmation.
     */
    private ConfigData configData;

    /**
     * Replaced by each sendControl and sendSearchCmd call; the edit dialog and the delete action
     * work on whichever runnable this field holds at that moment.
     */
    private SendDataRunnable run;

    /**
     * "1" enables host-only layouts, linkage controls and the long-press edit dialog; any other
     * value, including null, gives the member layouts.
     */
    private String isHost;

    private String gwid;

    /**
     * Passed to every SendDataRunnable this adapter creates.
     */
    private LoadingDialog dialog;

    public ControlAdapter(Context context, List<Control> data, Handler handler,
                          LoadingDialog dialog, String gwid) {
        this.context = context;
        this.data = data;
        this.handler = handler;
        this.dialog = dialog;
        this.gwid = gwid;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbManager = new DBManager(context);
        // A runnable without command data exists from the start, so the edit dialog has one to
        // hand over even before any command was sent.
        run = new SendDataRunnable(context, handler, dialog);
        cd = new ConfigData();
        cd.setCmddata(new CmdData());
        // Function codes are fixed once here; sends only change the device id and data fields of
        // each template.
        cd.getCmddata().setFuncationCode("037");

        cdAlarmLinkage = new ConfigData();
        cdAlarmLinkage.setCmddata(new CmdData());
        cdAlarmLinkage.getCmddata().setFuncationCode("061");

        cdArmedLinkage = new ConfigData();
        cdArmedLinkage.setCmddata(new CmdData());
        cdArmedLinkage.getCmddata().setFuncationCode("062");

        // Read once, so a later change to the stored value does not reach this adapter until a new
        // one is created.
        this.isHost = Zksmart.zksmart.getShareVlues("isHost");
    }

    @Override
    public int getViewTypeCount() {

        // Must equal the number of distinct codes getItemViewType can return, which are the five
        // TYPE constants 0 to 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the device type string to a layout; "0F" gives 0, "13" gives 3, and any unlisted
        // code gives TYPE_CURTAIN.
        switch (data.get(position).getType()) {
            case "0F":
                return TYPE_SWITCH;
            case "11":
                return TYPE_HEATING;
            case "12":
                return TYPE_SWITCH_NO_DATA;
            case "13":
                return TYPE_RELAY;
            default:
                return TYPE_CURTAIN;
        }

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items before a row are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The same type picks both the layout to inflate and the holder class to cast the tag to;
        // the list hands back a recycled view only for the same type, so the cast matches.
        int type = getItemViewType(position);
        // Only the holder matching the type is filled; the other four stay null and are never used
        // for this row.
        ViewHolder holder = null;
        ViewHolderHeating vhh = null;
        ViewHolderNoData vhnd = null;
        ViewHolderRelay vhr = null;
        ViewHolderCurtain vhc = null;
        // A fresh row is inflated and its holder stored as the view tag, so later recycling skips
        // the findViewById lookups.
        if (view == null) {
            switch (type) {
                case TYPE_SWITCH:
                    holder = new ViewHolder();
                    // Inflating with a null parent means the root's layout_ attributes are not
                    // applied from the list.
                    view = inflater.inflate(R.layout.adapter_control, null);
                    holder.control_img = (ImageView) view
                            .findViewById(R.id.control_img);
                    holder.control_bt = (ImageButton) view
                            .findViewById(R.id.control_bt);
                    holder.name = (TextView) view.findViewById(R.id.name);
                    holder.voltage = (TextView) view.findViewById(R.id.voltage);
                    holder.current = (TextView) view.findViewById(R.id.current);
                    holder.power = (TextView) view.findViewById(R.id.power);
                    holder.temperature = (TextView) view
                            .findViewById(R.id.temperature);
                    holder.humidity = (TextView) view.findViewById(R.id.humidity);
                    holder.num_msg = (DrawCircle) view.findViewById(R.id.num_msg);
                    holder.control_layout = (LinearLayout) view.findViewById(R.id.control_layout);
                    view.setTag(holder);
                    break;

                case TYPE_HEATING:
                    vhh = new ViewHolderHeating();
                    view = inflater.inflate(R.layout.adapter_control_heating,
                            null);
                    vhh.control_img = (ImageView) view
                            .findViewById(R.id.control_img);
                    vhh.control_bt = (ImageButton) view
                            .findViewById(R.id.control_bt);
                    vhh.control_layout = view.findViewById(R.id.control_layout);
                    vhh.heating_name = (TextView) view.findViewById(R.id.heating_name);
                    view.setTag(vhh);
                    break;

                case TYPE_SWITCH_NO_DATA:
                    vhnd = new ViewHolderNoData();
                    // Host and member layouts differ; the member layout lacks the linkage widgets,
                    // so those holder fields stay null and controlNoDataGetView only touches them
                    // when isHost is "1".
                    if ("1".equals(isHost)) {
                        view = inflater.inflate(R.layout.adapter_control_no_data, null);
                        vhnd.control_img = (ImageView) view
                                .findViewById(R.id.control_img);
                        vhnd.control_bt = (ImageButton) view
                                .findViewById(R.id.control_bt);
                        vhnd.control_layout = view.findViewById(R.id.control_no_data_layout);
                        vhnd.control_linkage_status = (TextView) view.findViewById(R.id.control_linkage_status);
                        vhnd.control_linkage_settings = (ImageButton) view.findViewById(R.id.control_linkage_setting);
                        vhnd.alarm_linkage = (ImageButton) view.findViewById(R.id.alarm_linkage);
                        vhnd.name = (TextView) view.findViewById(R.id.control_no_data_name);
                        vhnd.Alarming_linkage_status = (TextView) view.findViewById(R.id.Alarming_linkage_status);
                    } else {
                        view = inflater.inflate(R.layout.adapter_control_no_data_member, null);
                        vhnd.control_img = (ImageView) view
                                .findViewById(R.id.control_img);
                        vhnd.control_bt = (ImageButton) view
                                .findViewById(R.id.control_bt);
                        vhnd.control_layout = view.findViewById(R.id.control_no_data_layout);
                        vhnd.name = (TextView) view.findViewById(R.id.control_no_data_name);
                    }

                    view.setTag(vhnd);
                    break;

                case TYPE_RELAY:
                    vhr = new ViewHolderRelay();
                    // As with no-data rows, the member relay layout has no linkage buttons, and
                    // controlRelayGetView guards them with the same isHost check.
                    if ("1".equals(isHost)) {
                        view = inflater.inflate(R.layout.adapter_control_relay, null);
                        vhr.control_img = (ImageView) view.findViewById(R.id.control_img);
                        vhr.control_layout = view.findViewById(R.id.control_layout);
                        vhr.relay_name = (TextView) view.findViewById(R.id.relay_name);
                        vhr.control_bt_1 = (ImageButton) view.findViewById(R.id.relay_control_1);
                        vhr.control_bt_2 = (ImageButton) view.findViewById(R.id.relay_control_2);
                        vhr.armed_linkage_1 = (ImageButton) view.findViewById(R.id.armed_linkage_1);
                        vhr.armed_linkage_2 = (ImageButton) view.findViewById(R.id.armed_linkage_2);
                        vhr.alarm_linkage_1 = (ImageButton) view.findViewById(R.id.alarm_linkage_1);
                        vhr.alarm_linkage_2 = (ImageButton) view.findViewById(R.id.alarm_linkage_2);
                    } else {
                        view = inflater.inflate(R.layout.adapter_control_relay_member, null);
                        vhr.control_img = (ImageView) view.findViewById(R.id.control_img);
                        vhr.control_layout = view.findViewById(R.id.control_layout);
                        vhr.relay_name = (TextView) view.findViewById(R.id.relay_name);
                        vhr.control_bt_1 = (ImageButton) view.findViewById(R.id.relay_control_1);
                        vhr.control_bt_2 = (ImageButton) view.findViewById(R.id.relay_control_2);
                    }

                    view.setTag(vhr);
                    break;
                case TYPE_CURTAIN:
                    vhc = new ViewHolderCurtain();
                    view = inflater.inflate(R.layout.adapter_control_curtain, null);
                    vhc.control_img = (ImageView) view.findViewById(R.id.control_img);
                    vhc.curtain_layout = view.findViewById(R.id.curtain_layout);
                    vhc.curtain_name = (TextView) view.findViewById(R.id.curtain_name);
                    vhc.curtain_open = (ImageButton) view.findViewById(R.id.curtain_open);
                    vhc.curtain_stop = (ImageButton) view.findViewById(R.id.curtain_stop);
                    vhc.curtain_close = (ImageButton) view.findViewById(R.id.curtain_close);
                    view.setTag(vhc);
                    break;
                default:
                    break;
            }

        } else {
            // A recycled row already holds the matching holder in its tag.
            switch (type) {
                case TYPE_SWITCH:
                    holder = (ViewHolder) view.getTag();
                    break;
                case TYPE_HEATING:
                    vhh = (ViewHolderHeating) view.getTag();
                    break;
                case TYPE_SWITCH_NO_DATA:
                    vhnd = (ViewHolderNoData) view.getTag();
                    break;
                case TYPE_RELAY:
                    vhr = (ViewHolderRelay) view.getTag();
                    break;
                case TYPE_CURTAIN:
                    vhc = (ViewHolderCurtain) view.getTag();
                    break;
                default:
                    break;
            }

        }
        // Binding runs for both new and recycled rows, so every binder must reset all state it
        // shows rather than rely on the view's previous content.
        final Control control = data.get(position);
        switch (type) {
            case TYPE_SWITCH:
                controlGetView(holder, control);
                break;
            case TYPE_HEATING:
                controlHeatingGetView(vhh, control);
                break;
            case TYPE_SWITCH_NO_DATA:
                controlNoDataGetView(vhnd, control);
                break;
            case TYPE_RELAY:
                controlRelayGetView(vhr, control);
                break;
            case TYPE_CURTAIN:
                controlCurtainGetView(vhc, control);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Binds a full switch row: status icon, on/off button, electrical readings, temperature,
     * humidity and an unread-alarm badge.
     */
    private void controlGetView(ViewHolder holder, final Control ctl) {
        // Cached statuses are keyed by "switch" plus gateway id plus device id, so gateway "G1"
        // and device "05" read "switchG105".
        switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
        // Freshness check: a status stamped 15 seconds ago gives 15 and is used; one stamped 21
        // seconds ago gives 21 and the row falls back to the Control's own status.
        if (switchStatus != null && switchStatus.getTime() != null && gettime(switchStatus.getTime()) <= 20) {
            // "unuse" shows the off socket, "use", "open", "close" or "5" the lit socket, and any
            // other status the low socket.
            if (switchStatus.getStatus().equals("unuse")) {
                holder.control_img.setImageResource(R.drawable.socket_off);
            } else if (switchStatus.getStatus().equals("use") || switchStatus.getStatus().equals("open") || switchStatus.getStatus().equals("close") || switchStatus.getStatus().equals("5")) {
                holder.control_img.setImageResource(R.drawable.socket_on);
            } else {
                holder.control_img.setImageResource(R.drawable.socket_low);
            }
            // The button shows on only for "open" or "6"; all other statuses show it off.
            if (switchStatus.getStatus().equals("open") || switchStatus.getStatus().equals("6")) {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.on_control));
            } else {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.off_control));
            }
        } else {
            // Fallback uses the same mapping as the cached path, applied to the status carried by
            // the Control.
            if (ctl.getDevicestatus().equals("unuse")) {
                holder.control_img.setImageResource(R.drawable.socket_off);
            } else if (ctl.getDevicestatus().equals("use") || ctl.getDevicestatus().equals("open") || ctl.getDevicestatus().equals("close") || ctl.getDevicestatus().equals("5")) {
                holder.control_img.setImageResource(R.drawable.socket_on);
            } else {
                holder.control_img.setImageResource(R.drawable.socket_low);
            }
            if (ctl.getDevicestatus().equals("open") || ctl.getDevicestatus().equals("6")) {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.on_control));
            } else {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.off_control));
            }
        }
        holder.name.setText(ctl.getTitle());
        // Readings are parsed as doubles; a zero shows as "0V", and "220" shows as "220.0V"
        // because the double is printed with its decimal part.
        if (Double.valueOf(ctl.getVoltage()) == 0) {
            holder.voltage.setText("0V");
        } else {
            holder.voltage.setText(Double.valueOf(ctl.getVoltage()) + "V");
        }
        if (Double.valueOf(ctl.getCurrent()) == 0) {
            holder.current.setText("0A");
        } else {
            holder.current.setText(Double.valueOf(ctl.getCurrent()) + "A");
        }
        if (Double.valueOf(ctl.getPower()) == 0) {
            holder.power.setText("0W");
        } else {
            holder.power.setText(Double.valueOf(ctl.getPower()) + "W");
        }

        // A missing temperature shows the literal text "null" rather than an empty field.
        if (ctl.getTemperature() == null) {
            holder.temperature.setText("null");
        } else {
            holder.temperature.setText(ctl.getTemperature() + "°C");
        }

        if (ctl.getHumidity() == null) {
            holder.humidity.setText("null");
        } else {
            holder.humidity.setText(ctl.getHumidity() + "%");
        }

        // Badge rules: "0" hides it, "7" shows 7, and "120" or any count of 100 or more shows an
        // ellipsis.
        if (Integer.valueOf(ctl.getDevicealarmnum()) == 0) {
            holder.num_msg.setVisibility(View.INVISIBLE);
        } else if (Integer.valueOf(ctl.getDevicealarmnum()) >= 100) {
            holder.num_msg.setVisibility(View.VISIBLE);
            holder.num_msg.setNumber("···");
        } else {
            holder.num_msg.setVisibility(View.VISIBLE);
            holder.num_msg.setNumber(ctl.getDevicealarmnum());
        }

        // Each bind installs a new listener capturing this row's Control, replacing the one left
        // from the view's previous item.
        holder.control_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                controlSwitch(ctl);
            }
        });

        // Unlike the other row types, opening a switch row's records also clears its stored
        // warnings.
        holder.control_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Warnings are deleted and the count zeroed before message 0 is posted, so the
                // handler sees the cleared count when it acts; the records screen then opens for
                // this gateway and type.
                dbManager.deleteWaringById(gwid, ctl.getTypeno(), ctl.getDeviceid());
                ctl.setDevicealarmnum("0");
                handler.sendEmptyMessage(0);
                Intent intent = new Intent(context, WaringRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("gwid", gwid);
                bundle.putString("type", ctl.getType());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // The long-press listener is added after the click listener; both stay active on the same
        // layout.
        modifyOrDeleteControl(holder.control_layout, ctl);
    }

    /**
     * Binds a heating row with the switch-row status rules but heating icons and no readings or
     * badge.
     */
    private void controlHeatingGetView(ViewHolderHeating holder, final Control ctl) {

        holder.heating_name.setText(ctl.getTitle());
        switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
        if (switchStatus != null && switchStatus.getTime() != null && gettime(switchStatus.getTime()) <= 20) {
            // Only "unuse" and the on list ("use", "open", "close", "5") choose an icon here;
            // there is no low-icon branch.
            if (switchStatus.getStatus().equals("unuse")) {
                holder.control_img.setImageResource(R.drawable.heating_off);
            } else if (switchStatus.getStatus().equals("use") || switchStatus.getStatus().equals("open") || switchStatus.getStatus().equals("close") || switchStatus.getStatus().equals("5")) {
                holder.control_img.setImageResource(R.drawable.heating);
            }
            if (switchStatus.getStatus().equals("open") || switchStatus.getStatus().equals("6")) {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.on_control));
            } else {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.off_control));
            }
        } else {
            if (ctl.getDevicestatus().equals("unuse")) {
                holder.control_img.setImageResource(R.drawable.heating_off);
            } else if (ctl.getDevicestatus().equals("use") || ctl.getDevicestatus().equals("open") || ctl.getDevicestatus().equals("close") || ctl.getDevicestatus().equals("5")) {
                holder.control_img.setImageResource(R.drawable.heating);
            }
            if (ctl.getDevicestatus().equals("open") || ctl.getDevicestatus().equals("6")) {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.on_control));
            } else {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.off_control));
            }
        }
        // Toggling goes through the same controlSwitch logic as plain switches.
        holder.control_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                controlSwitch(ctl);
            }
        });
        // Tapping the row opens its records without clearing warnings; the long-press edit dialog
        // is added next.
        viewHistoryListener(holder.control_layout, ctl);
        modifyOrDeleteControl(holder.control_layout, ctl);
    }

    /**
     * Binds a switch without readings; host rows add alarm-linkage and armed-linkage status texts
     * and settings buttons.
     */
    private void controlNoDataGetView(ViewHolderNoData holder, final Control ctl) {

        holder.name.setText(ctl.getTitle());
        switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());

        // Icon and button rules are the same as controlGetView's.
        if (switchStatus != null && switchStatus.getTime() != null && gettime(switchStatus.getTime()) <= 20) {
            if (switchStatus.getStatus().equals("unuse")) {
                holder.control_img.setImageResource(R.drawable.socket_off);
            } else if (switchStatus.getStatus().equals("use") || switchStatus.getStatus().equals("open") || switchStatus.getStatus().equals("close") || switchStatus.getStatus().equals("5")) {
                holder.control_img.setImageResource(R.drawable.socket_on);
            } else {
                holder.control_img.setImageResource(R.drawable.socket_low);
            }
            if (switchStatus.getStatus().equals("open") || switchStatus.getStatus().equals("6")) {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.on_control));
            } else {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.off_control));
            }
        } else {
            if (ctl.getDevicestatus().equals("unuse")) {
                holder.control_img.setImageResource(R.drawable.socket_off);
            } else if (ctl.getDevicestatus().equals("use") || ctl.getDevicestatus().equals("open") || ctl.getDevicestatus().equals("close") || ctl.getDevicestatus().equals("5")) {
                holder.control_img.setImageResource(R.drawable.socket_on);
            } else {
                holder.control_img.setImageResource(R.drawable.socket_low);
            }
            if (ctl.getDevicestatus().equals("open") || ctl.getDevicestatus().equals("6")) {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.on_control));
            } else {
                holder.control_bt.setBackground(context.getResources().getDrawable(
                        R.drawable.off_control));
            }
        }


        // Guarded because the member layout leaves the linkage holder fields null.
        if ("1".equals(isHost)) {
            // Alarm linkage "1" reads as open; any other value, including null, reads as closed.
            if ("1".equals(ctl.getAlarmLinkage())) {
                holder.Alarming_linkage_status.setText(R.string.ControlAdapter_linkage_status_open);
            } else {
                holder.Alarming_linkage_status.setText(R.string.ControlAdapter_linkage_status_close);
            }

            // Armed linkage has three texts: "1" and "2" pick the two armed options, anything else
            // reads as closed.
            if ("1".equals(ctl.getArmedLinkage())) {
                holder.control_linkage_status.setText(R.string.ControlAdapter_linkage_status_armed_open);

            } else if ("2".equals(ctl.getArmedLinkage())) {
                holder.control_linkage_status.setText(R.string.ControlAdapter_linkage_status_armed_close);

            } else {
                holder.control_linkage_status.setText(R.string.ControlAdapter_linkage_status_close);
            }
            //联动设置
            holder.alarm_linkage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item order matters: index 0 sends "1" (open) and any other index sends "0"
                    // (closed).
                    String[] items = { context.getString(R.string.ControlAdapter_linkage_status_open),  context.getString(R.string.ControlAdapter_linkage_status_close)};
                    AlertDialog.Builder listDialog =
                            new AlertDialog.Builder(context);
                    listDialog.setItems(items, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // The same value goes out as command data and as the expected
                                // status in message 9.
                                sendControl(cdAlarmLinkage, ctl, "1", "1");
                            } else {
                                sendControl(cdAlarmLinkage,ctl, "0", "0");
                            }
                        }
                    });
                    listDialog.show();

                }
            });
            holder.control_linkage_settings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three choices map by index: 0 sends "1", 1 sends "2", and the last sends
                    // "0", matching the codes read back at the status text above.
                    String[] items = { context.getString(R.string.ControlAdapter_linkage_status_armed_open),  context.getString(R.string.ControlAdapter_linkage_status_armed_close),  context.getString(R.string.ControlAdapter_linkage_status_close)};
                    AlertDialog.Builder listDialog =
                            new AlertDialog.Builder(context);
                    listDialog.setItems(items, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                sendControl(cdArmedLinkage,ctl, "1", "1");
                            } else if (which == 1) {
                                sendControl(cdArmedLinkage,ctl, "2", "2");

                            } else {
                                sendControl(cdArmedLinkage, ctl, "0", "0");
                            }
                        }
                    });
                    listDialog.show();
                }
            });

        }

        // The switch button is bound for host and member rows alike.
        holder.control_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                controlSwitch(ctl);
            }
        });
        viewHistoryListener(holder.control_layout, ctl);
        modifyOrDeleteControl(holder.control_layout, ctl);
    }

    /**
     * Binds a two-channel relay row; each channel has its own button, and host rows add a pair of
     * alarm-linkage and armed-linkage toggles.
     */
    private void controlRelayGetView(final ViewHolderRelay holder, final Control ctl) {


        holder.relay_name.setText(ctl.getTitle());

        // The icon depends only on the Control's status, not on the cached status.
        if ("unuse".equals(ctl.getDevicestatus())) {
            holder.control_img.setImageResource(R.drawable.relay_offline);
        } else {
            holder.control_img.setImageResource(R.drawable.relay);
        }

        switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
        if (switchStatus != null && switchStatus.getTime() != null && gettime(switchStatus.getTime()) <= 20) {
            // Relay states map to the two buttons: "A" both off, "B" only the second on, "C" only
            // the first on, "9" both on; any other code shows both off.
            switch (switchStatus.getStatus()) {
                case "A":
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    break;
                case "B":
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.on_control));
                    break;
                case "C":
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.on_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    break;
                case "9":
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.on_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.on_control));
                    break;
                default:
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    break;
            }

        } else {

            // Fallback applies the same four-state mapping to the Control's status.
            switch (ctl.getDevicestatus()) {
                case "A":
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    break;
                case "B":
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.on_control));
                    break;
                case "C":
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.on_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    break;
                case "9":
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.on_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.on_control));
                    break;
                default:
                    holder.control_bt_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    holder.control_bt_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off_control));
                    break;
            }

        }

        if ("1".equals(isHost)) {

            // Alarm-linkage codes: "5" only the second on, "2" both off, "3" both on, "4" only the
            // first on; any other code shows both off.
            switch (ctl.getAlarmLinkage()) {
                case "5":
                    holder.alarm_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    holder.alarm_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.on));
                    break;
                case "2":
                    holder.alarm_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    holder.alarm_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    break;
                case "3":
                    holder.alarm_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.on));
                    holder.alarm_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.on));
                    break;
                case "4":
                    holder.alarm_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.on));
                    holder.alarm_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    break;
                default:
                    holder.alarm_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    holder.alarm_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    break;
            }

            // Armed-linkage codes follow the same pattern one step higher: "6" only the second on,
            // "3" both off, "4" both on, "5" only the first on.
            switch (ctl.getArmedLinkage()) {
                case "6":
                    holder.armed_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    holder.armed_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.on));
                    break;
                case "3":
                    holder.armed_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    holder.armed_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    break;
                case "4":
                    holder.armed_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.on));
                    holder.armed_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.on));
                    break;
                case "5":
                    holder.armed_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.on));
                    holder.armed_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    break;
                default:
                    holder.armed_linkage_1.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    holder.armed_linkage_2.setBackground(context.getResources().getDrawable(
                            R.drawable.off));
                    break;
            }

            //联动设置

            holder.alarm_linkage_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the first alarm linkage and keeps the second: from "5" (second on)
                    // it sends "3" (both on), from "4" (first on) it sends "2" (both off); an
                    // unknown code is treated as both off.
                    switch (ctl.getAlarmLinkage()) {
                        case "5":
                            sendControl(cdAlarmLinkage, ctl, "3", "3");
                            break;
                        case "2":
                            sendControl(cdAlarmLinkage, ctl, "4", "4");
                            break;
                        case "3":
                            sendControl(cdAlarmLinkage, ctl, "5", "5");
                            break;
                        case "4":
                            sendControl(cdAlarmLinkage, ctl, "2", "2");
                            break;
                        default:
                            sendControl(cdAlarmLinkage, ctl, "4", "4");
                            break;
                    }

                }
            });

            holder.alarm_linkage_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the second alarm linkage and keeps the first: from "2" (both off) it
                    // sends "5" (second on), from "3" (both on) it sends "4" (first on).
                    switch (ctl.getAlarmLinkage()) {
                        case "5":
                            sendControl(cdAlarmLinkage, ctl, "2", "2");
                            break;
                        case "2":
                            sendControl(cdAlarmLinkage, ctl, "5", "5");
                            break;
                        case "3":
                            sendControl(cdAlarmLinkage, ctl, "4", "4");
                            break;
                        case "4":
                            sendControl(cdAlarmLinkage, ctl, "3", "3");
                            break;
                        default:
                            sendControl(cdAlarmLinkage, ctl, "5", "5");
                            break;
                    }

                }
            });

            holder.armed_linkage_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the first armed linkage: from "3" (both off) it sends "5" (first
                    // on), from "6" (second on) it sends "4" (both on); unknown codes are treated
                    // as both off.
                    switch (ctl.getArmedLinkage()) {

                        case "5":
                            sendControl(cdArmedLinkage, ctl, "3", "3");
                            break;
                        case "3":
                            sendControl(cdArmedLinkage, ctl, "5", "5");
                            break;
                        case "4":
                            sendControl(cdArmedLinkage, ctl, "6", "6");
                            break;
                        case "6":
                            sendControl(cdArmedLinkage, ctl, "4", "4");
                            break;
                        default:
                            sendControl(cdArmedLinkage, ctl, "5", "5");
                            break;
                    }

                }
            });

            holder.armed_linkage_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the second armed linkage: from "5" (first on) it sends "4" (both
                    // on), from "3" (both off) it sends "6" (second on).
                    switch (ctl.getArmedLinkage()) {
                        case "5":
                            sendControl(cdArmedLinkage, ctl, "4", "4");
                            break;
                        case "3":
                            sendControl(cdArmedLinkage, ctl, "6", "6");
                            break;
                        case "4":
                            sendControl(cdArmedLinkage, ctl, "5", "5");
                            break;
                        case "6":
                            sendControl(cdArmedLinkage, ctl, "3", "3");
                            break;
                        default:
                            sendControl(cdArmedLinkage, ctl, "6", "6");
                            break;
                    }

                }
            });

        }

        // The status is read again at press time rather than taken from bind time, so a fresh
        // cached state decides the command.
        holder.control_bt_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This lookup also overwrites the shared switchStatus field.
                switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
                if (switchStatus != null && switchStatus.getTime() != null && gettime(switchStatus.getTime()) <= 20) {
                    // Toggles the first channel and keeps the second: from "9" (both on) it sends
                    // "4" expecting "B" (second only), from "A" (both off) it sends "3" expecting
                    // "C" (first only); the data and expected status pairs are always 2/9, 3/C,
                    // 4/B and 5/A.
                    switch (switchStatus.getStatus()) {
                        case "9":
                            sendControl(cd, ctl, "4", "B");
                            break;
                        case "A":
                            sendControl(cd, ctl, "3", "C");
                            break;
                        case "B":
                            sendControl(cd, ctl, "2", "9");
                            break;
                        case "C":
                            sendControl(cd, ctl, "5", "A");
                            break;
                        // With an unknown state no command is built; a search for the device is
                        // started and message 11 is posted instead.
                        default:
                            sendSearchCmd(ctl.getDeviceid());
                            handler.sendEmptyMessage(11);
                            break;
                    }
                } else {
                    switch (ctl.getDevicestatus()) {
                        case "9":
                            sendControl(cd, ctl, "4", "B");
                            break;
                        case "A":
                            sendControl(cd, ctl, "3", "C");
                            break;
                        case "B":
                            sendControl(cd, ctl, "2", "9");
                            break;
                        case "C":
                            sendControl(cd, ctl, "5", "A");
                            break;
                        default:
                            sendSearchCmd(ctl.getDeviceid());
                            handler.sendEmptyMessage(11);
                            break;
                    }
                }
            }
        });


        holder.control_bt_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
                if (switchStatus != null && switchStatus.getTime() != null && gettime(switchStatus.getTime()) <= 20) {
                    // Toggles the second channel and keeps the first: from "9" it sends "3"
                    // expecting "C", from "A" it sends "4" expecting "B", using the same data and
                    // status pairs as the first button.
                    switch (switchStatus.getStatus()) {
                        case "9":
                            sendControl(cd, ctl, "3", "C");
                            break;
                        case "A":
                            sendControl(cd, ctl, "4", "B");
                            break;
                        case "B":
                            sendControl(cd, ctl, "5", "A");
                            break;
                        case "C":
                            sendControl(cd, ctl, "2", "9");
                            break;
                        default:
                            sendSearchCmd(ctl.getDeviceid());
                            handler.sendEmptyMessage(11);
                            break;
                    }
                } else {
                    switch (ctl.getDevicestatus()) {
                        case "9":
                            sendControl(cd, ctl, "3", "C");
                            break;
                        case "A":
                            sendControl(cd, ctl, "4", "B");
                            break;
                        case "B":
                            sendControl(cd, ctl, "5", "A");
                            break;
                        case "C":
                            sendControl(cd, ctl, "2", "9");
                            break;
                        default:
                            sendSearchCmd(ctl.getDeviceid());
                            handler.sendEmptyMessage(11);
                            break;
                    }
                }
            }
        });

        viewHistoryListener(holder.control_layout, ctl);
        modifyOrDeleteControl(holder.control_layout, ctl);

    }

    /**
     * Binds a curtain row, the layout used for every type code not listed in getItemViewType.
     */
    private void controlCurtainGetView(ViewHolderCurtain holder, final Control ctl) {

        holder.curtain_name.setText(ctl.getTitle());
        switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
        // Any status other than "unuse" shows the normal curtain icon.
        if (switchStatus != null && switchStatus.getTime() != null && gettime(switchStatus.getTime()) <= 20) {
            if ("unuse".equals(switchStatus.getStatus())) {
                holder.control_img.setImageResource(R.drawable.curtain_offline);
            } else {
                holder.control_img.setImageResource(R.drawable.curtain);
            }
        } else {
            if ("unuse".equals(ctl.getDevicestatus())) {
                holder.control_img.setImageResource(R.drawable.curtain_offline);
            } else {
                holder.control_img.setImageResource(R.drawable.curtain);
            }
        }

        holder.curtain_open.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open sends "7", stop sends "6" and close sends "8"; all three report "use" as
                // the expected status, so the row's on/off state is not tracked per action.
                sendControl(cd, ctl, "7", "use");
            }
        });
        holder.curtain_stop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendControl(cd, ctl, "6", "use");
            }
        });
        holder.curtain_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendControl(cd, ctl, "8", "use");
            }
        });
        viewHistoryListener(holder.curtain_layout, ctl);
        modifyOrDeleteControl(holder.curtain_layout, ctl);
    }

    /**
     * Sends the value as data for the row's device on a background thread. Message 9 then carries
     * the device id, the status expected after the command, and the function code.
     */
    private void sendControl(ConfigData cf, Control ctl, String value, String status) {
        // The shared template is changed in place, so the runnable started below reads whatever
        // values it holds when its thread runs.
        cf.getCmddata().setCommondno(ctl.getDeviceid());
        cf.getCmddata().setData(value);
        // Each send gets a new runnable, which also becomes the one the edit dialog and delete
        // action use.
        run = new SendDataRunnable(context, handler, dialog, cf);
        new Thread(run).start();
        // Message 9 is posted right after the thread starts, without waiting for the send to
        // finish or succeed.
        Message msg = new Message();
        msg.what = 9;
        msg.obj = new String[]{ctl.getDeviceid(), status, cf.getCmddata().getFuncationCode()};
        handler.sendMessage(msg);
    }

    /**
     * Chooses the toggle command for switch, heating and no-data rows from the fresh cached status
     * or, failing that, the Control's own status.
     */
    private void controlSwitch(Control ctl) {
        switchStatus = dbManager.getGWStatus("switch" + gwid + ctl.getDeviceid());
        if (switchStatus != null && switchStatus.getTime() != null && gettime(switchStatus.getTime()) <= 20) {
            // Transitions: "open" sends "0" expecting "close"; "close", "use", "5" or "unuse" send
            // "1" expecting "open"; "6" sends "0" expecting "7"; "low", "7" or "8" send "1"
            // expecting "6". Any other status sends nothing.
            if (switchStatus.getStatus().equals("open")) {
                sendControl(cd, ctl, "0", "close");
            } else if (switchStatus.getStatus().equals("close") || switchStatus.getStatus().equals("use") || switchStatus.getStatus().equals("5") || switchStatus.getStatus().equals("unuse")) {
                sendControl(cd, ctl, "1", "open");
            } else if (switchStatus.getStatus().equals("6")) {
                sendControl(cd, ctl, "0", "7");
            } else if (switchStatus.getStatus().equals("low") || switchStatus.getStatus().equals("7") || switchStatus.getStatus().equals("8")) {
                sendControl(cd, ctl, "1", "6");
            }
        } else {
            // The fallback branch applies exactly the same transitions to the Control's status.
            if (ctl.getDevicestatus().equals("open")) {
                sendControl(cd, ctl, "0", "close");
            } else if (ctl.getDevicestatus().equals("close") || ctl.getDevicestatus().equals("use") || ctl.getDevicestatus().equals("5") || ctl.getDevicestatus().equals("unuse")) {
                sendControl(cd, ctl, "1", "open");
            } else if (ctl.getDevicestatus().equals("6")) {
                sendControl(cd, ctl, "0", "7");
            } else if (ctl.getDevicestatus().equals("low") || ctl.getDevicestatus().equals("7") || ctl.getDevicestatus().equals("8")) {
                sendControl(cd, ctl, "1", "6");
            }
        }
    }

    /**
     * Reuses the direct-command template with data "9", so it overwrites the device id and data a
     * previous send left there.
     */
    private void sendSearchCmd(String id) {
        cd.getCmddata().setCommondno(id);
        cd.getCmddata().setData("9");
        run = new SendDataRunnable(context, handler, dialog, cd);
        // Marks the runnable as a search and passes 1000 to setTime before starting it on its own
        // thread.
        run.isSearch(true);
        run.setTime(1000);
        new Thread(run).start();
    }

    /**
     * Sets the row's click listener to open the records screen for this gateway and device type,
     * replacing any earlier click listener on the layout.
     */
    private void viewHistoryListener(final LinearLayout layout, final Control ctl) {
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WaringRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("gwid", gwid);
                bundle.putString("type", ctl.getType());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Host-only long press opens an InputDialog prefilled with the device's id, title and a "1"
     * flag; for non-hosts no long-press listener is set.
     */
    private void modifyOrDeleteControl(final LinearLayout layout, final Control ctl) {
        if ("1".equals(isHost)) {
            layout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // A new ConfigData per press, so edits in one dialog do not carry into the
                    // next.
                    configData = new ConfigData();
                    CmdData cmdData = new CmdData();
                    cmdData.setBool("1");
                    cmdData.setCommondno(ctl.getDeviceid());
                    // Data is the sensor code followed by the type, so sensor code "S1" with type
                    // "0F" gives "S10F"; the function code field carries the device's type number.
                    cmdData.setData(ctl.getSensorcode() + ctl.getType());
                    cmdData.setFuncationCode(ctl.getTypeno());
                    cmdData.setTitle(ctl.getTitle());
                    configData.setCmdtitle(ctl.getDeviceid());
                    configData.setType("8");
                    configData.setCmddata(cmdData);
                    final InputDialog inputDialog = new InputDialog(context);
                    ImageButton del = inputDialog.getDelete();
                    del.setVisibility(View.VISIBLE);
                    del.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            new MaterialDialog.Builder(context)
                                    .content(R.string.dialog_del_xml_parts)
                                    .positiveText(R.string.HomesDetailActivity_ok)
                                    .negativeText(R.string.HomesDetailActivity_cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Deletion flags the current runnable, clears data,
                                            // type, name and the flag on the command, hands it the
                                            // config and runs it on a new thread; the dialog is
                                            // closed right after the thread starts.
                                            run.setDel(true);
                                            configData.getCmddata().setData(null);
                                            configData.getCmddata().setType(null);
                                            configData.getCmddata().setName(null);
                                            configData.getCmddata().setBool(null);
                                            run.setConfigData(configData);
                                            new Thread(run).start();
                                            inputDialog.close();
                                        }
                                    })
                                    .show();
                        }
                    });
                    // The dialog receives the same config and runnable, so its own save path sends
                    // through the runnable held in the field at press time.
                    inputDialog.init(configData, run);
                    inputDialog.setHint(cmdData.getCommondno());
                    inputDialog.setInput(cmdData.getTitle());
                    inputDialog.setBool(cmdData.getBool());
                    inputDialog.open();
                    return true;
                }
            });
        }
    }

    // 返回给定时间距当前时间的秒数，解析失败时返回0
    private long gettime(String time) {
        // Parsing runs through this pattern, so a stored time in any other format throws
        // ParseException and yields 0, which the callers' "<= 20" check treats as fresh.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current time is formatted and parsed back so both sides lose milliseconds; a time
        // stamped 12 seconds ago gives exactly 12.
        String now = sdf.format(new Date());
        long seconds = 0;
        try {
            long end = sdf.parse(now).getTime();
            long beg = sdf.parse(time).getTime();
            // A time later than now gives a negative count, which also passes the callers'
            // freshness check.
            seconds = (end - beg) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * Holder for the full switch layout; its fields are filled once at inflation and reused on
     * recycling.
     */
    private class ViewHolder {
        public ImageView control_img;
        public ImageButton control_bt;
        public TextView name;
        public TextView voltage;
        public TextView current;
        public TextView power;
        public TextView temperature;
        public TextView humidity;
        public LinearLayout control_layout;
        public DrawCircle num_msg;
    }

    /**
     * Holder for the heating layout.
     */
    private class ViewHolderHeating {
        public ImageView control_img;
        public ImageButton control_bt;
        public LinearLayout control_layout;
        public TextView heating_name;
    }

    /**
     * Holder for both no-data layouts; the linkage fields stay null when the member layout is
     * used.
     */
    private class ViewHolderNoData {
        public ImageView control_img;
        public ImageButton control_bt;
        public LinearLayout control_layout;
        public TextView control_linkage_status;
        public ImageButton control_linkage_settings;
        public ImageButton alarm_linkage;
        public TextView name;
        public TextView Alarming_linkage_status;
    }

    /**
     * Holder for both relay layouts; the linkage buttons stay null when the member layout is used.
     */
    private class ViewHolderRelay {
        public ImageView control_img;
        public LinearLayout control_layout;
        public TextView relay_name;
        public ImageButton control_bt_1;
        public ImageButton control_bt_2;
        public ImageButton alarm_linkage_1;
        public ImageButton alarm_linkage_2;
        public ImageButton armed_linkage_1;
        public ImageButton armed_linkage_2;
    }

    /**
     * Holder for the curtain layout, used for every unlisted type code.
     */
    private class ViewHolderCurtain {
        public ImageView control_img;
        public LinearLayout curtain_layout;
        public TextView curtain_name;
        public ImageButton curtain_open;
        public ImageButton curtain_stop;
        public ImageButton curtain_close;
    }
}
