/*
 * Lists a camera's SD-card recordings for one day, plays them back, and lets the user check and
 * format the card. On creation it asks the camera, reached through the hosting
 * MainControlActivity's ivyCamera, for its system time, then fetches that day's recordings of all
 * types. Later searches reparse the date text and the chosen type label instead. Tapping a list
 * row opens that record in pbvideoview, and the Handler turns the open result into seek-bar or
 * error-panel updates. recordArr backs the adapter, openedIndex lets the refresh button reopen the
 * last row, and isPlay tracks pause and resume.
 */
package com.zendevo.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.activity.MainControlActivity;
import com.zendevo.adapter.SdVideoAdapter;
import com.zendevo.entity.Camera;
import com.dordato.ipclibrary.model.DevSDInfo;
import com.dordato.ipclibrary.model.DevSystemTime;
import com.dordato.ipclibrary.model.PlaybackRecordInfo;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.video.IPBVideoListener;
import com.dordato.ipclibrary.video.PBVideoSurfaceView;
import com.elvavik.icareall.R;
import com.elvavik.icareall.view.LoadingDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import zuo.biao.library.base.BaseFragment;

/**
 * 视频回放界面
 */
public class RecordControlFrag extends BaseFragment implements View.OnClickListener, View.OnTouchListener, IPBVideoListener {
    private LinearLayout video_viariety; //选择视频种类
    private TextView video_all, video_warning, video_plan;
    private PBVideoSurfaceView pbvideoview;
    private RelativeLayout r_video, r_no_video, r_pbvideo, r_pbvideo_title,r_set_sd;
    private LinearLayout l_control_video,l_sdcontent;
    private SeekBar seekBar_video;
    private ImageView iv_play_pause,pbvideo_search;
    private TextView tx_totaltime, dateday;
    private TextView sd_notExist,sd_space,video_format;
    private Button btn_refresh,format_sd;
    private TextView tx_wait_for_connect;
    private ProgressBar prg_monitor;
    private LinearLayout rl_prgError;
    private RecyclerView recy_pbvideo;
    private Context mContext;
    /**
     * Bounds of the last list query, in epoch seconds, set by getPbVideo for local 00:00:00 and
     * 23:59:59 of the chosen day.
     */
    int startTime, endTime;
    /**
     * Adapter position of the row opened most recently; the refresh button clicks that row again
     * to retry a failed open.
     */
    int openedIndex;
    private RelativeLayout sd_set;
    private MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    private Camera contact;
    /**
     * Space values copied from the last successful getSDinfo reply; they stay null until the first
     * reply arrives.
     */
    private Long sdTotalspace;
    private Long sdFreespace;
    private Boolean sdExist;
    private LoadingDialog dialog;
    /**
     * Replaced wholesale by each successful getPbVideo result and handed to a new SdVideoAdapter,
     * so positions index into the latest fetch.
     */
    List<Camera> list=new ArrayList<>();
    //视频录像专用部分开始------------------------------------------------->

    private ArrayList<PlaybackRecordInfo> recordArr = new ArrayList<>();
    private SdVideoAdapter sdVideoAdapter;
    /**
     * Starts true because a freshly opened record is playing; changePlayState flips it on each
     * tap.
     */
    private boolean isPlay = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Layout setup must come first: initView looks up the widgets that the device-time
        // callback in initData writes to. The loading dialog shown here is stopped by getPbVideo's
        // callbacks or by handler case 2.
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_sdcardvideo);
        mContext=getActivity();
        dialog = new LoadingDialog(context);
        dialog.startLoading();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The camera passed under the "contact" key; with no arguments bundle, contact stays
            // null.
            contact = (Camera) bundle.getSerializable("contact");
            Log.e("ContactFrag", "onCreateView: +++++++++++++++++++++++++++++++++++++++++"+contact.getName() );
        }
        initView();
        initData();
        initEvent();
        return view;

    }

    @Override
    public void initView() {

        pbvideoview = findViewById(R.id.pbvideoview);
        dateday = findViewById(R.id.date);
        video_format = findViewById(R.id.video_format);
        recy_pbvideo = findViewById(R.id.recy_pbvideo);
        pbvideo_search = findViewById(R.id.pb_search);
        sd_notExist = findViewById(R.id.sd_not_exist);
        l_sdcontent = findViewById(R.id.l_SDContent);
        sd_set = findViewById(R.id.sd_set);
        r_set_sd = findViewById(R.id.r_set_sd);
        sd_space = findViewById(R.id.sd_space);
        format_sd = findViewById(R.id.format_sd);
        r_video = findViewById(R.id.r_video);
        r_no_video = findViewById(R.id.r_no_video);
        r_pbvideo = findViewById(R.id.r_pbvideo);
        l_control_video = findViewById(R.id.l_control_video);
        iv_play_pause = findViewById(R.id.iv_play_pause);
        tx_totaltime = findViewById(R.id.tx_totaltime);
        seekBar_video = findViewById(R.id.seekBar_video);
        r_pbvideo_title = findViewById(R.id.r_pbvideo_title);
        rl_prgError = findViewById(R.id.rl_prgError);
        prg_monitor = findViewById(R.id.prg_monitor);
        btn_refresh = findViewById(R.id.btn_refresh);
        tx_wait_for_connect = findViewById(R.id.tx_wait_for_connect);
        video_viariety = findViewById(R.id.video_viariety);
        video_all = findViewById(R.id.video_all);
        video_warning = findViewById(R.id.video_warning);
        video_plan = findViewById(R.id.video_plan);

        dateday.setOnClickListener(this);
        video_format.setOnClickListener(this);
        pbvideo_search.setOnClickListener(this);
        sd_set.setOnClickListener(this);
        format_sd.setOnClickListener(this);
        pbvideoview.setOnClickListener(this);
        iv_play_pause.setOnClickListener(this);
        video_all.setOnClickListener(this);
        video_warning.setOnClickListener(this);
        video_plan.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        // Dragging the bar seeks the open recording to that many ms from its start.
        seekBar_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the drag ends, not on each progress change. The bar's max was set to
            // pbvideoview.getTotalTime() in handler case 3, so the progress uses the same units as
            // the total time.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pbvideoview.seekPBVideo(seekBar.getProgress());
            }
        });

    }

    /**
     * The date last picked or parsed from the date text. utcMonth is 0-based as Calendar expects,
     * so text month 7 is stored as 6.
     */
    int utcYear;
    int utcMonth ;
    int utcDay ;

    @Override
    public void initData() {

        // 获取设备系统时间并显示
         ((MainControlActivity)mContext).ivyCamera.getSystemTime(new ISdkCallback<DevSystemTime>() {

            @Override
            public void onSuccess(DevSystemTime result) {

                // The device month is shown as sent but passed minus one to getPbVideo, because
                // Calendar months are 0-based. Type 2 is the value the search button uses for the
                // all-types label.
                dateday.setText(result.year + "-" + result.mon + "-" + result.day);
                getPbVideo(result.year, result.mon - 1, result.day, 2);
                Log.e("RecordControlFrag", "onSuccess: 设备系统时间为+++++++++++++++++++++" + result + "/" + result.year + "/" + result.mon + "/" + result.day+"/"+result.hour+"/"+result.minute+"/"+result.sec);
            }

            @Override
            public void onError(int code) {
                // Both failure paths go through the handler, which stops the loading dialog and
                // shows the login-failed toast.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onLoginError(int code) {
                handler.sendEmptyMessage(2);
            }
        });


    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so each
     * case runs there. Case 3 follows a successful open: it hides the wait panel and resets the
     * seek bar to 0 with its max equal to the record length. Case 5 follows a failed open: it
     * swaps the spinner for the refresh button. Case 1 repeats the data setup and the SD query;
     * case 2 stops loading and shows a toast.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            switch (msg.what){

                case 0:
                    break;
                case 1:
                    initData();
                    initEvent();
                    getSDinfo();
                    dialog.stopLoading();
                    break;
                case 2:
                    dialog.stopLoading();
                    showShortToast(R.string.login_failed_device_info);
                    break;
                case 3:
                    rl_prgError.setVisibility(View.GONE);
                    seekBar_video.setProgress(0);
                    seekBar_video.setMax(pbvideoview.getTotalTime());
                    tx_totaltime.setText(stringForTime(pbvideoview.getTotalTime()));
                    break;
                case 4:
                    showShortToast(R.string.close_pbvideo_fail);
                    break;
                case 5:
                    prg_monitor.setVisibility(View.GONE);
                    btn_refresh.setVisibility(View.VISIBLE);
                    tx_wait_for_connect.setText(R.string.loading_pbvideo_fail);
                    break;
            }
        }
    };

    @Override
    public void initEvent() {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    /**
     * The picker opens on today's date, not on the date currently shown. Choosing a date only
     * rewrites the date text and the utc fields; no list is fetched until the search button
     * reparses that text.
     */
    protected void showDatePickDlg() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(inflater.getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        dateday.setText(year+"-"+(month+1)+"-"+dayOfMonth);
                        utcYear=year;
                        utcMonth=month;
                        utcDay=dayOfMonth;
                        Log.e("RecordControlFrag", "onDateSet: " + utcYear+"-"+utcMonth+"-"+utcDay);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // 自定义控件的显示隐藏
        datePickerDialog.show();

        // Finds the DatePicker inside the shown dialog's window and hides the first child of its
        // first child. It is guarded by the null check because findDatePicker may find nothing.
        if (Build.VERSION.SDK_INT >= 21) {

            DatePicker datePicker = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());

            if (datePicker != null) {
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * The open path in setVideoData passes its own anonymous listener to openPBVideo, so playback
     * events from that path reach that listener rather than these fragment methods.
     */
    @Override
    public void openPBVideoSucc() {

    }

    @Override
    public void openPBVideoFail(int arg0) {

    }

    /**
     * Runs only while the fragment is attached, since the adapter and layout manager need a
     * context. A new adapter is built on each fetch so it wraps the latest recordArr.
     */
    private void setVideoData() {

        if (getActivity() != null) {
            //设置视频列表适配器
            sdVideoAdapter = new SdVideoAdapter(context, recordArr);
            recy_pbvideo.setLayoutManager(new LinearLayoutManager(context));
            recy_pbvideo.setAdapter(sdVideoAdapter);

            //设置视频列表Item点击时的播放
            sdVideoAdapter.setOnItemClickListener(new SdVideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Stored before opening so the refresh button can find this row again if the
                    // open fails.
                    openedIndex = position;
                    TextView number = view.findViewById(R.id.video_number);
                    ImageView iv_video = view.findViewById(R.id.iv_video);
                    sdVideoAdapter.setSelection(position);//刷新被点击的效果
                    sdVideoAdapter.notifyDataSetChanged();
                    // Shows the spinner and wait text over the video until handler case 3 hides
                    // the panel or case 5 turns it into an error with a refresh button.
                    prg_monitor.setVisibility(View.VISIBLE);
                    btn_refresh.setVisibility(View.GONE);
                    tx_wait_for_connect.setText(R.string.waite_for_linke);
                    rl_prgError.setVisibility(View.VISIBLE);
                    // Opens the tapped record on the same camera session that produced the list;
                    // its success and failure are forwarded to the handler as messages 3 and 5.
                    pbvideoview.openPBVideo( ((MainControlActivity) mContext).ivyCamera, recordArr.get(position), new IPBVideoListener() {
                        @Override
                        public void openPBVideoSucc() {
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void openPBVideoFail(int arg0) {
                            Log.e("RecordControlFrag", "openPBVideoFail:打开录像失败+++++++++++++++++++++++++++++++++++++++++++ "+arg0 );
                            handler.sendEmptyMessage(5);
                        }

                        @Override
                        public void closePBVideoSucc() {

                        }

                        @Override
                        public void closePBVideoFail(int arg0) {

                        }

                        @Override
                        public void pausePBVideoSucc() {

                        }

                        @Override
                        public void pausePBVideoFail(int arg0) {

                        }

                        @Override
                        public void resumePBVideoSucc() {

                        }

                        @Override
                        public void resumePBVideoFail(int arg0) {

                        }

                        @Override
                        public void seekPBVideoSucc() {

                        }

                        @Override
                        public void seekPBVideoFail(int arg0) {

                        }

                        @Override
                        public void onPlayLoadProgress(int arg0) {

                        }

                        @Override
                        public void onPlayStart() {

                        }

                        @Override
                        public void onPlayComplete() {

                        }
                    });

                }
            });
        }
    }

    /**
     * Builds the query window for one local calendar day; month is 0-based. Calendar.set leaves
     * the millisecond field at its current value, but the integer division by 1000 drops it, so
     * the two bounds differ by 86399 seconds on a 24-hour day. The type is 2, 1 or 0 as chosen in
     * onClick.
     */
    private void getPbVideo(int year,int month,int day,int type){
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);

        startTime = (int) (calendar.getTimeInMillis() /1000);
        calendar.set(year, month, day, 23,59,59);
        endTime = (int) (calendar.getTimeInMillis() / 1000);
        // 获取指定时间段的录像列表
         ((MainControlActivity)mContext).ivyCamera.getPBList(startTime, endTime,type, new ISdkCallback<ArrayList<PlaybackRecordInfo>>() {

            @Override
            public void onSuccess(ArrayList<PlaybackRecordInfo> result) {
                // An empty result shows the no-video panel and hides the list. Either way the
                // adapter is rebuilt, and both progress indicators are stopped because this call
                // can come from startup or from a search.
                recordArr = result;

                if (recordArr.size() == 0) {
                    recy_pbvideo.setVisibility(View.GONE);
                    r_no_video.setVisibility(View.VISIBLE);
                } else if (recordArr.size() > 0) {
                    recy_pbvideo.setVisibility(View.VISIBLE);
                    r_no_video.setVisibility(View.GONE);
                }
                setVideoData();
                dialog.stopLoading();
                dismissProgressDialog();
                Log.e("获取录像列表成功", "onSuccess: SD卡录像列表++++++++++++++++++++++++++++++++++" + result.size() + "/" + result+"/");
            }

            @Override
            public void onError(int arg0) {
                // On either failure both the startup loading dialog and the search progress dialog
                // are stopped, so neither is left spinning.
                dismissProgressDialog();
                dialog.stopLoading();
                showShortToast(R.string.get_pbvideo_list_fail);
                Log.e("获取录像列表失败", "onError: ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + arg0);
            }

            @Override
            public void onLoginError(int arg0) {
                dismissProgressDialog();
                dialog.stopLoading();
                showShortToast(R.string.login_failed_device_info);
                Log.e("获取录像列表登录失败", "onLoginError: ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++"+arg0);
            }
        });

    }

    /**
     * 时间转换
     */
    private String stringForTime(int timeMs) {
        // Splits the duration into whole seconds and drops any remainder below 1000 ms. The hour
        // field appears only when non-zero: 3725000 ms gives 3725 s, which is 1 h 2 min 5 s, shown
        // as "1:02:05", while 65000 ms gives "01:05".
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.date://选择日期
                showDatePickDlg();
                break;
            case R.id.video_format://选择录像类别
                // Opening the type menu hides the list, SD settings and no-video panels so only
                // the menu is visible; tapping again just closes the menu.
                if (video_viariety.getVisibility() == View.GONE){
                    video_viariety.setVisibility(View.VISIBLE);
                    recy_pbvideo.setVisibility(View.GONE);
                    r_set_sd.setVisibility(View.GONE);
                    r_no_video.setVisibility(View.GONE);
                }
                else if (video_viariety.getVisibility() == View.VISIBLE){
                    video_viariety.setVisibility(View.GONE);
                }
                break;
            case R.id.pb_search://选择日期后搜索显示日期下的视频
                video_viariety.setVisibility(View.GONE);
                recy_pbvideo.setVisibility(View.VISIBLE);
                r_set_sd.setVisibility(View.GONE);
                showProgressDialog(R.string.get_pbvideo_list);
                // Reparses the "year-month-day" date text that both the device-time callback and
                // the date picker write. The text month is 1-based, so one is subtracted for
                // Calendar.
                String[] split = dateday.getText().toString().split("\\-");
                utcYear=Integer.parseInt(split[0]);
                utcMonth=Integer.parseInt(split[1])-1;
                utcDay=Integer.parseInt(split[2]);
                Log.e("RecordControlFrag", "onClick:--------------------------------------> " +utcYear+"/"+utcMonth+"/"+utcDay);
                // Maps the type label set by the three menu entries to the list query type: all
                // gives 2, alarm gives 1 and plan gives 0. Any other text falls back to 2.
                if (video_format.getText().toString().equals(getString(R.string.pbvideo_alltype))){
                    getPbVideo(utcYear, utcMonth,utcDay, 2);
                }else if (video_format.getText().toString().equals(getString(R.string.pbvideo_alarm))){
                    getPbVideo(utcYear, utcMonth,utcDay, 1);
                }else if (video_format.getText().toString().equals(getString(R.string.pbvideo_plan))){
                    getPbVideo(utcYear, utcMonth,utcDay, 0);
                }else {
                    getPbVideo(utcYear, utcMonth,utcDay, 2);
                }
                break;
            case R.id.video_all://全部视频
                // Each type entry writes its label into video_format, where the search branch
                // reads it back. It also highlights itself and grays the other two.
                video_format.setText(getString(R.string.pbvideo_alltype));
                video_all.setTextColor(context.getResources().getColor(R.color.smallblue));
                video_warning.setTextColor(context.getResources().getColor(zuo.biao.library.R.color.gray_4));
                video_plan.setTextColor(context.getResources().getColor(zuo.biao.library.R.color.gray_4));
                video_viariety.setVisibility(View.GONE);

                break;
            case R.id.video_warning://告警视频
                video_format.setText(getString(R.string.pbvideo_alarm));
                video_warning.setTextColor(context.getResources().getColor(R.color.smallblue));
                video_all.setTextColor(context.getResources().getColor(zuo.biao.library.R.color.gray_4));
                video_plan.setTextColor(context.getResources().getColor(zuo.biao.library.R.color.gray_4));
                video_viariety.setVisibility(View.GONE);
                break;
            case R.id.video_plan://计划视频
                video_format.setText(getString(R.string.pbvideo_plan));
                video_plan.setTextColor(context.getResources().getColor(R.color.smallblue));
                video_all.setTextColor(context.getResources().getColor(zuo.biao.library.R.color.gray_4));
                video_warning.setTextColor(context.getResources().getColor(zuo.biao.library.R.color.gray_4));
                video_viariety.setVisibility(View.GONE);
                break;
            case R.id.pbvideoview://点击视频界面显示隐藏暂停控制条
                changeControlVideo();
                break;
            case R.id.sd_set://SD卡设置
                // Refreshes card info each time the settings pane opens, then shows only that
                // pane.
                getSDinfo();
                video_viariety.setVisibility(View.GONE);
                recy_pbvideo.setVisibility(View.GONE);
                r_no_video.setVisibility(View.GONE);
                r_set_sd.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_play_pause://控制暂停播放
                changePlayState();
                break;
            case R.id.format_sd://SD卡设置中的格式化
                formatSd();
                break;
            case R.id.btn_refresh://重新打开失败的录像
                // Retries by replaying a click on the last opened row, which reruns the open path
                // in setVideoData. The holder is null when that row is not laid out, and then
                // nothing happens.
                RecyclerView.ViewHolder row = recy_pbvideo.findViewHolderForAdapterPosition(openedIndex);
                if (row != null) {
                    row.itemView.performClick();
                }
                break;
        }
    }

    /**
     * 获取SD卡信息
     */

    public void getSDinfo(){
         ((MainControlActivity)mContext).ivyCamera.getSDInfo(new ISdkCallback<DevSDInfo>() {
            @Override
            public void onSuccess(DevSDInfo devSDInfo) {

                // The card flag decides which panels appear: with no card only the not-exist text
                // shows, and the playback area and title are hidden.
                sdExist = devSDInfo.isExist;
                sdTotalspace = devSDInfo.totalSpace;


                sdFreespace = devSDInfo.freeSpace;

                if (!sdExist) {
                    sd_notExist.setVisibility(View.VISIBLE);
                    l_sdcontent.setVisibility(View.GONE);
                    r_pbvideo.setVisibility(View.GONE);
                    r_pbvideo_title.setVisibility(View.GONE);
                }
                else if (sdExist) {
                sd_notExist.setVisibility(View.GONE);
                l_sdcontent.setVisibility(View.VISIBLE);
                r_pbvideo.setVisibility(View.VISIBLE);
                r_pbvideo_title.setVisibility(View.VISIBLE);
                 }
                // Sizes are divided by 1.073741824e9, which is 1024 cubed, and shown with two
                // decimals. A total of 2147483648 therefore reads as 2.00 followed by G.
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String totalSpace = getString(R.string.sd_card_info_total) + decimalFormat.format(devSDInfo.totalSpace/1.073741824e9) + "G,";
                String freeSpace = getString(R.string.sd_card_info_available) + decimalFormat.format(devSDInfo.freeSpace/1.073741824e9)  + "G";

                sd_space.setText(totalSpace + freeSpace);


            }

            @Override
            public void onError(int arg0) {
                showShortToast(R.string.sd_card_info_fail);
            }

            @Override
            public void onLoginError(int arg0) {
                showShortToast(R.string.login_failed_device_info);
            }
        });
    }

    /**
     * 点击格式化
     */
    public void formatSd() {
        // autoDismiss is off, so each button handler dismisses the dialog itself. Outside taps are
        // ignored, so the user must choose a button.
        new MaterialDialog.Builder(context)
                .title(R.string.sd_card_format)
                .content(R.string.sd_card_format_sure)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.ensure)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The progress dialog covers the format call and is dismissed on success,
                        // error or login failure.
                        showProgressDialog(R.string.sd_card_formating);
                        ((MainControlActivity)mContext).ivyCamera.formatSD(new ISdkCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                dismissProgressDialog();
                                // A successful format queries the card again so the space line
                                // shows the new values.
                                getSDinfo();
                                showShortToast(R.string.sd_card_format_success);
                            }

                            @Override
                            public void onError(int arg0) {
                                dismissProgressDialog();
                                showShortToast(R.string.sd_card_format_fail);
                            }

                            @Override
                            public void onLoginError(int arg0) {
                                dismissProgressDialog();
                                showShortToast(R.string.login_failed_device_info);
                            }
                        });

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void changePlayState() {
        // The icon shows the action the next tap will take: after pausing it shows the start
        // image, after resuming it shows the pause image.
        if (isPlay) {
            iv_play_pause.setImageResource(R.drawable.playing_start);
            pbvideoview.pausePBVideo();
            isPlay = false;

        } else if (!isPlay) {
            iv_play_pause.setImageResource(R.drawable.playing_pause);
            pbvideoview.resumePBVideo();
            isPlay = true;
        }
    }

    /**
     * 点击画面显示
     */
    public void changeControlVideo() {
        // Toggles the control bar with a 100 ms fade. The fade-out starts before the bar becomes
        // INVISIBLE so the animation is seen, and on fade-in the bar is made visible first. A GONE
        // bar matches neither branch and stays as it is.
        if (l_control_video.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            animation.setDuration(100);
            l_control_video.startAnimation(animation);
            l_control_video.setVisibility(View.INVISIBLE);
        } else if (l_control_video.getVisibility() == View.INVISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            animation.setDuration(100);
            l_control_video.setVisibility(View.VISIBLE);
            l_control_video.startAnimation(animation);
        }
    }

    /**
     * Depth-first search of the view tree that returns the first DatePicker found, or null for a
     * null group or a tree without one.
     */
    private  DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);

                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }
    @Override
    public void onDestroyView() {
        // Closes the open record before the view is torn down, while pbvideoview still exists.
        pbvideoview.closePBVideo();
        super.onDestroyView();
    }

    @Override
    public void closePBVideoSucc() {

    }

    @Override
    public void closePBVideoFail(int arg0) {

    }

    @Override
    public void pausePBVideoSucc() {

    }

    @Override
    public void pausePBVideoFail(int arg0) {

    }

    @Override
    public void resumePBVideoSucc() {

    }

    @Override
    public void resumePBVideoFail(int arg0) {

    }

    @Override
    public void seekPBVideoSucc() {

    }

    @Override
    public void seekPBVideoFail(int arg0) {

    }

    @Override
    public void onPlayLoadProgress(int arg0) {

    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayComplete() {

    }
}
