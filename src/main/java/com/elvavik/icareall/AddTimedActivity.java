/*
 * Edits one timed reminder and sends it as a command. initView fills the time picker, title, week
 * label and on/off switch, either from the current clock or from the intent extras of an existing
 * reminder. onClick keeps the fields isOpen, selected and time in step with the user's taps. Save
 * packs these into an 8-character week string plus an HHMM time and posts a ConfigData through
 * SendDataRunnable on a new thread. That runnable reports back through handler, which drives the
 * loading dialog and closes the screen on message 3.
 */
package com.elvavik.icareall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.elvavik.icareall.entity.CmdData;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.utils.SendDataRunnable;
import com.elvavik.icareall.view.LoadingDialog;
import com.elvavik.icareall.view.NormalInputDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

public class AddTimedActivity extends Activity implements View.OnClickListener {

    private TimePicker timePicker;
    private int hour;
    private int minute;
    private Calendar calendar;
    private TextView cancel;
    private TextView save;
    private ImageButton status;
    /**
     * Switch state; on save it picks the first week character: '0' when false, otherwise '1' or
     * '2' depending on the week label.
     */
    private boolean isOpen = true;
    private TextView title;
    private TextView week;
    private TextView timed_title;
    private RelativeLayout title_layout;
    private RelativeLayout week_layout;
    private NormalInputDialog normalInputDialog;
    /**
     * One flag per day, in the order of the week dialog's options, so index 0 is its Sunday entry;
     * all true by default, meaning a new reminder repeats daily.
     */
    private boolean[] selected = {true, true, true, true, true, true, true};
    /**
     * Copy of selected taken when the week dialog opens, restored on cancel because the dialog
     * writes ticks straight into selected.
     */
    private boolean[] selected_save;
    /**
     * Week string sent on save: slot 0 is the status code and slots 1..7 mirror selected[0..6].
     */
    private char[] chars = new char[8];
    private LoadingDialog dialog;
    private SendDataRunnable run;
    /**
     * Four-digit HHMM time sent on save, rebuilt on every picker change.
     */
    private String time;
    private String commondno;
    /**
     * The *_it fields are filled only when the intent carries a "title" extra, that is when an
     * existing reminder is edited.
     */
    private String title_it;
    private String time_it;
    private String week_it;
    private String commondno_it;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since the window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title
        ((Zksmart)getApplication()).addActivitys(this);
        setContentView(R.layout.add_timed_reminder);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();//初始化顶部状态栏
        initView();
    }

    private void initView() {//实例化控件
        dialog = new LoadingDialog(this);
        timePicker = this.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);// 设置24小时制
        calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Starts from the current clock, e.g. 7:05 becomes "0705", so save has a value even if the
        // picker is never touched.
        time = Zerofill(String.valueOf(hour)) + Zerofill(String.valueOf(minute));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                time = Zerofill(String.valueOf(hour)) + Zerofill(String.valueOf(minute));
            }
        });


        cancel = findViewById(R.id.cancel);
        save = findViewById(R.id.save);
        title = findViewById(R.id.title);
        week = findViewById(R.id.week);
        timed_title = findViewById(R.id.timed_title);
        title_layout = findViewById(R.id.title_layout);
        week_layout = findViewById(R.id.week_layout);
        status = findViewById(R.id.status);

        // Plain "commondno" extra: the title defaults to the reminder title string followed by
        // that number.
        if(getIntent()!=null&&getIntent().getStringExtra("commondno")!=null){
            commondno = getIntent().getStringExtra("commondno");
            title.setText(getString(R.string.TimedReminderActivity_title)+" "+commondno);
        }

        if(getIntent()!=null&&getIntent().getStringExtra("title")!=null){
            title_it = getIntent().getStringExtra("title");
            time_it = getIntent().getStringExtra("time");
            week_it = getIntent().getStringExtra("week");
            commondno_it = getIntent().getStringExtra("commondno");

            timed_title.setText(R.string.AddTimedActivity_edit);
            title.setText(title_it);
            // Decodes the stored week string in the same layout save writes: w[0] is the status
            // and w[1..7] are selected[0..6].
            char[] w = week_it.toCharArray();
            // 0：关闭 1：开启,重复星期为每天 2：开启重复星期为选择的
            if(w[0]=='1'){
                week.setText(R.string.AddTimedActivity_every_day);
                status.setBackground(getResources().getDrawable(R.drawable.on));
                isOpen = true;
            }else {
                if(w[0]=='0'){
                    status.setBackground(getResources().getDrawable(R.drawable.off));
                    isOpen = false;
                }else {
                    status.setBackground(getResources().getDrawable(R.drawable.on));
                    isOpen = true;
                }

                StringBuffer sb = new StringBuffer();
                // Clears every day first so only the '1' characters of the stored string end up
                // ticked.
                selected = new boolean[]{false, false, false, false, false, false, false};
                // Characters 2..7 map to selected[1..6] and their labels _1.._6; character 1 is
                // left to the step below so its label, _7, comes last, matching the order of the
                // week dialog's OK handler.
                for (int i=2;i<w.length;i++){
                    if(w[i]=='1'){
                        selected[i-1] = true;
                        switch (i){
                            case 2:
                                sb.append(getString(R.string.AddTimedActivity_1));
                                break;
                            case 3:
                                sb.append(getString(R.string.AddTimedActivity_2));
                                break;
                            case 4:
                                sb.append(getString(R.string.AddTimedActivity_3));
                                break;
                            case 5:
                                sb.append(getString(R.string.AddTimedActivity_4));
                                break;
                            case 6:
                                sb.append(getString(R.string.AddTimedActivity_5));
                                break;
                            case 7:
                                sb.append(getString(R.string.AddTimedActivity_6));
                                break;
                        }
                        sb.append(" ");
                    }
                }

                if(w[1]=='1'){
                    selected[0] = true;
                    sb.append(getString(R.string.AddTimedActivity_7));
                }

                String s = sb.toString();
                // Each label in the loop is followed by a space, so when w[1] is '0' the string
                // ends in one that is trimmed here.
                if(s.charAt(s.length()-1)==' '){
                    s = s.substring(0, s.length()-1);
                }

                // Labels are joined by single spaces, so six spaces means all seven days were set
                // and the label collapses to the every-day text.
                if((s.length() - s.replace(" ", "").length())==6){
                    week.setText(R.string.AddTimedActivity_every_day);
                }else{
                    week.setText(s);
                }

            }
            // Stored time is HHMM, e.g. "0930" gives hour 9 and minute 30.
            String hh = time_it.substring(0,2);
            String mm = time_it.substring(2,4);

            timePicker.setCurrentHour(Integer.valueOf(hh));
            timePicker.setCurrentMinute(Integer.valueOf(mm));
            // Set after the picker calls because setCurrentHour/Minute can fire the change
            // listener; this keeps the stored value exactly.
            time = time_it;
        }


        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
        title_layout.setOnClickListener(this);
        week_layout.setOnClickListener(this);
        status.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel://取消
                finish();
                break;
            // Builds the payload from current UI state; e.g. switch off with Monday and Wednesday
            // ticked gives selected [F,T,F,T,F,F,F] and week "00101000".
            case R.id.save://保存
                //生成一个8位的week
                // 0：关闭 1：开启,重复星期为每天 2：开启重复星期为选择的
                if(!isOpen){
                    chars[0] = '0';
                }else if(week.getText().toString().equals(this.getString(R.string.AddTimedActivity_every_day))){
                    chars[0] = '1';
                }else{
                    chars[0] = '2';
                }

                for(int i=0;i<selected.length;i++){
                    if(selected[i]){
                        chars[i+1] = '1';
                    }else{
                        chars[i+1] = '0';
                    }
                }
                ConfigData data = new ConfigData();
                data.setCmddata(new CmdData());
                data.getCmddata().setFuncationCode("038");
                // An edited reminder keeps the number from its "commondno" extra read in edit
                // mode; otherwise the number read for a new one is used.
                if(commondno_it !=null){
                    data.getCmddata().setCommondno(commondno_it);
                }else{
                    data.getCmddata().setCommondno(commondno);
                }

                data.getCmddata().setWeek(String.valueOf(chars));
                data.getCmddata().setTime(time);
                // The title is sent as hex code units, not as raw text.
                data.getCmddata().setName(string2Unicode(title.getText().toString().trim()));

                run = new SendDataRunnable(this,handler,dialog,data);
                // Sending runs off the UI thread; its progress and result come back through
                // handler.
                new Thread(run).start();


                break;
            case R.id.status:
                // 0：关闭 1：开启,重复星期为每天 2：开启重复星期为选择的
                if(isOpen){
                    status.setBackground(getResources().getDrawable(R.drawable.off));
                    isOpen = false;
                }else{
                    status.setBackground(getResources().getDrawable(R.drawable.on));
                    isOpen = true;
                }
                break;
            case R.id.title_layout:
                normalInputDialog = new  NormalInputDialog(this);
                EditText editText = normalInputDialog.getEditText();
                editText.setText(title.getText().toString());
                normalInputDialog.setHint(getString(R.string.AddTimedActivity_title));
                normalInputDialog.setCanceledOnTouchOutside(false);
                normalInputDialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty title is refused and the dialog stays open so the user can
                        // retype.
                        if(editText.getText().toString().equals("")){
                            Toast.makeText(AddTimedActivity.this,R.string.InputDialog_empty,Toast.LENGTH_LONG).show();
                            return;
                        }

                        title.setText(editText.getText().toString());
                        normalInputDialog.dismiss();
                    }
                });
                normalInputDialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        normalInputDialog.dismiss();
                    }
                });
                normalInputDialog.show();
                break;
            case R.id.week_layout:
                // 0：关闭 1：开启,重复星期为每天 2：开启重复星期为选择的

             final   String[] option = {getString(R.string.TimedReminderActivity_sunday), getString(R.string.TimedReminderActivity_monday)
                        , getString(R.string.TimedReminderActivity_tuesday), getString(R.string.TimedReminderActivity_wednesday)
                        , getString(R.string.TimedReminderActivity_thursday), getString(R.string.TimedReminderActivity_friday)
                        , getString(R.string.TimedReminderActivity_saturday)};

                // Taken before building the dialog, because setMultiChoiceItems updates the passed
                // selected array live as boxes are ticked.
                selected_save = new boolean[7];
                System.arraycopy(selected, 0, selected_save, 0, 7);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.AddTimedActivity_repeat);
                builder.setCancelable(false);
                builder.setMultiChoiceItems(option, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                    }
                });
                builder.setPositiveButton(getString(R.string.HomesDetailActivity_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rebuilds the label from the live selected array in the same order
                        // initView uses: days 1..6 first, then day 0's label last.
                        StringBuffer sb = new StringBuffer();
                        for (int i = 1; i < selected.length; i++) {
                            if (selected[i]) {
                                switch (i){
                                    case 1:
                                        sb.append(getString(R.string.AddTimedActivity_1));
                                        break;
                                    case 2:
                                        sb.append(getString(R.string.AddTimedActivity_2));
                                        break;
                                    case 3:
                                        sb.append(getString(R.string.AddTimedActivity_3));
                                        break;
                                    case 4:
                                        sb.append(getString(R.string.AddTimedActivity_4));
                                        break;
                                    case 5:
                                        sb.append(getString(R.string.AddTimedActivity_5));
                                        break;
                                    case 6:
                                        sb.append(getString(R.string.AddTimedActivity_6));
                                        break;
                                }
                                sb.append(" ");
                            }
                        }
                        if (selected[0]) {
                            sb.append(getString(R.string.AddTimedActivity_7));
                        }
                        String s = sb.toString().trim();

                        // With no day ticked, no_close keeps the dialog on screen so the user must
                        // choose at least one.
                        if(s.equals("")){
                            Toast.makeText(AddTimedActivity.this,R.string.AddTimedActivity_select_null,Toast.LENGTH_LONG).show();
                            no_close(dialog);
                            return;
                        }


                        // Same six-space rule as initView: seven joined labels show as the
                        // every-day text.
                        if((s.length() - s.replace(" ", "").length())==6){
                            week.setText(R.string.AddTimedActivity_every_day);
                        }else{
                            week.setText(s);
                        }
                        close(dialog);

                    }
                });
                builder.setNegativeButton(getString(R.string.HomesDetailActivity_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Drops ticks made during this dialog by restoring the snapshot taken when
                        // it opened.
                        selected = selected_save;
                    close(dialog);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();



                break;
        }
    }


    /**
     * 字符串转换统一码
     *
     * @param str
     */
    public String string2Unicode(String str) {
        // Writes each UTF-16 code unit as four uppercase hex digits, e.g. "Ab" gives "00410062"; a
        // character outside the BMP gives two groups, one per surrogate.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            sb.append(padLeft(Integer.toHexString(str.charAt(i)), 4, "0"));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Prepends mask until str reaches totalLen, e.g. "41" with 4 and "0" gives "0041"; strings
     * already that long come back unchanged.
     */
    private String padLeft(String str, int totalLen, String mask) {
        int strLen = str.length();
        String newStr = "";
        if (strLen < totalLen) {
            for (int i = 0; i < totalLen - strLen; i++) {
                newStr = mask + newStr;
            }
        }
        return newStr + str;
    }


    /**
     * Receives the status messages posted while sending; runs on the main thread, so it can touch
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The loading dialog cannot be dismissed by an outside tap while the command
                    // is in flight; message 2 lifts that.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
                case 2:
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.stopLoading();
                    break;
                case 5:
                    // Message 5 carries its text in obj, shown as-is.
                    String error = (String) msg.obj;
                    Toast.makeText(AddTimedActivity.this, error , Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(AddTimedActivity.this, AddTimedActivity.this.getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
                    break;
                case 14:
                    Toast.makeText(AddTimedActivity.this, AddTimedActivity.this.getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(AddTimedActivity.this, AddTimedActivity.this.getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
                    // Success closes the screen, returning to whichever screen started it.
                    finish();
                    break;
            }

        }
    };

    /**
     * Pads a one-digit value to two, e.g. "7" gives "07"; longer input is returned unchanged.
     */
    public String Zerofill(String hour) {
        if (hour.length() < 2) {
            hour = "0" + hour;
        }
        return hour;
    }

    /**
     * The AlertDialog button handler dismisses the dialog after onClick; setting Dialog's mShowing
     * (declared on AlertDialog's superclass) to false makes that dismiss, and the one here, return
     * early, so the dialog stays visible.
     */
    private void no_close(DialogInterface dialog) {
        // 利用反射机制调用dialog的父类的mShowing字段
        try {
            //让mShowing的值为false
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
            //使弹框消失
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes no_close: mShowing is forced back to true so dismiss actually closes the dialog.
     */
    private void close(DialogInterface dialog) {
        // 利用反射机制调用dialog的父类的mShowing字段
        try {
            //让mShowing的值为ture
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        finish();
    }
}
