/*
 * Shows a full-screen alarm for one camera above the lock screen, runs an alarm animation, and
 * downloads and shows the alarm's picture. The launching intent, or a later one through
 * onNewIntent, supplies the camera id, picture count, remote picture prefix and times. initView,
 * initData and initEvent then run in that order: they build the remote and local path arrays and
 * start a download through P2PHandler. Results come back as broadcasts to br, which retries small
 * or failed downloads; on success it stores the local path in the matching AlarmRecord and shows
 * the file. ProgressThread polls download progress while isGetProgress stays true, and the buttons
 * open a mute prompt, dismiss the alarm, open live view or remove the device's alarm binding.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zendevo.data.AlarmRecord;
import com.zendevo.data.DataManager;
import com.zendevo.entity.Camera;
import com.zendevo.util.FList;
import com.zendevo.util.ValueUtil;
import com.p2p.core.P2PHandler;
import com.elvavik.icareall.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import zuo.biao.library.base.BaseActivity;

public class AlarmWithPictrueActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout r_alarm_pictrue;//显示移动侦测图片的layout布局
    ImageView iv_alarm_pictrue, alarming;//显示移动侦测页面的移动侦测图片的控件,//正在报警的动画
    TranslateAnimation transformation;//移动侦测图片弹出动画
    ImageView img_close_voice;//关闭声音的图标
    LinearLayout l_alarm_animation;//移动侦测动画的布局

    /**
     * Camera id from the alarm_id extra; used to look up the Camera, name the picture directory,
     * and match broadcasts to this alarm.
     */
    private String cameraId = "";
    private boolean hasPictrue = false;
    /**
     * Number of pictures for this alarm; it sizes both path arrays, so 0 gives empty arrays and no
     * download.
     */
    private int imageCounts;
    private int currentImage = 0;
    /**
     * Local path of the last requested picture; this, not the received filename, is what gets
     * saved into the AlarmRecord.
     */
    String alarmPictruePath = "";
    private String[] LocalPaths = null;
    private String[] paths = null;
    private Camera camera;
    private String imageDir = "";
    /**
     * Written from the main thread and read by the polling thread; volatile so ProgressThread sees
     * a false set by the receiver or onDestroy.
     */
    private volatile boolean isGetProgress = false;
    /** Downloads of this alarm's pictures so far: a failed or short one is tried again up to 3 times in all. */
    private int downloads = 0;
    private TextView tv_deviceid;
    String alarmTime = "";

    private String ImagePath = "";
    private String time = "";

    int pictrue_h, close_voice_h;

    /**
     * Camera id of the previous alarm shown by this instance; null at first, so the first alarm
     * always counts as a different camera.
     */
    String lastAlarmId;

    /**
     * Memory and disk caches are skipped, so a picture downloaded again to the same local path is
     * read fresh from the file; the default alarm image stands in while loading and on error.
     */
    RequestOptions options = new RequestOptions()
            .error(R.drawable.alarm_default)
            .placeholder(R.drawable.alarm_default)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the alarm turn the screen on, show above the lock screen and keep the
        // screen on while it is up.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm_with_pictrue);
        cameraId = getIntent().getStringExtra("alarm_id");
        hasPictrue = getIntent().getBooleanExtra("hasPictrue", false);
        imageCounts = getIntent().getIntExtra("imageCounts", 0);
        alarmTime = getIntent().getStringExtra("alarmTime");
        ImagePath = getIntent().getStringExtra("picture");
        time = getIntent().getStringExtra("time");
        // Order matters: initView sizes the path arrays that initData fills.
        initView();
        initData();
        initEvent();
        regFilter();
    }

    /**
     * A new alarm reuses this instance, so the extras are read again and the views and download
     * are set up again. regFilter runs only from onCreate, so the receiver stays registered once,
     * until onDestroy.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        cameraId = intent.getStringExtra("alarm_id");
        hasPictrue = intent.getBooleanExtra("hasPictrue", false);
        imageCounts = intent.getIntExtra("imageCounts", 0);
        alarmTime = intent.getStringExtra("alarmTime");
        ImagePath = intent.getStringExtra("picture");
        time = intent.getStringExtra("time");
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        // Null when FList has no camera with this id; image requests and the check button then do
        // nothing.
        camera = FList.getInstance().getCamera(cameraId);
        // New arrays on every alarm, so paths from a previous alarm are dropped.
        LocalPaths = new String[imageCounts];
        paths = new String[imageCounts];
        tv_deviceid = findView(R.id.tv_deviceid);
        tv_deviceid.setText(cameraId);
        alarming = findView(R.id.alarming);
        r_alarm_pictrue = findView(R.id.r_alarm_pictrue);
        iv_alarm_pictrue = findView(R.id.iv_alarm_pictrue);
        img_close_voice = findView(R.id.img_close_voice, this);
        l_alarm_animation = findView(R.id.l_alarm_animation);
    }

    @Override
    public void initData() {
        // Called before the new alarm's paths and download are set up.
        P2PHandler.getInstance().CancelGetAllarmImage();
        // This must run before getImagePath, because the local paths are built from the imageDir
        // directory set here.
        creatFile();
        getImagePath();
        showAlarmAnimation();

        // An alarm from another camera than the last one hides the last one's picture.
        if (!cameraId.equals(lastAlarmId)) {
            l_alarm_animation.setVisibility(View.VISIBLE);
            iv_alarm_pictrue.setVisibility(View.GONE);
        } else {
            l_alarm_animation.setVisibility(View.VISIBLE);
        }
        lastAlarmId = cameraId;

        if (transformation != null) {
            transformation.cancel();
            l_alarm_animation.clearAnimation();
        }


        // Reset per alarm so each alarm gets its own tries: startdown makes it 1, two failures
        // make it 2 and then 3, and at 3 the downloads < 3 checks stop retrying.
        downloads = 0;
        if (hasPictrue && imageCounts > 0) {
            startdown();
        }
    }

    @Override
    public void initEvent() {
        findView(R.id.iv_close, this);
        findView(R.id.iv_alarm_unbund, this);
        findView(R.id.iv_alarm_check, this);
    }

    /**
     * Listens for the unbind result and the picture download result, both handled in br; onDestroy
     * unregisters it.
     */
    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvavik.icareallDELETE_BINDALARM_ID");
        filter.addAction("com.elvavik.icareallRET_GET_ALLARMIMAGE");
        registerReceiver(br, filter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close_voice:
                // The cameraId field is passed, though closeAlarmVoice only checks the camera
                // field.
                closeAlarmVoice(cameraId);
                break;
            case R.id.iv_alarm_check:
                // Only a known camera opens live view; it is passed as the contact extra, and the
                // alarm screen then closes.
                if (camera != null) {
                    Intent monitor = new Intent(context, MonitorActivity.class);
                    monitor.putExtra("contact", camera);
                    startActivity(monitor);
                    finish();
                }
                break;
            case R.id.iv_alarm_unbund:
                new MaterialDialog.Builder(context)
                        .title(R.string.clear_bundealarmid)
                        .content(R.string.clear_bundealarmid_tips)
                        .positiveText(R.string.ensure)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The result arrives as the DELETE_BINDALARM_ID broadcast, which
                                // dismisses this progress dialog.
                                P2PHandler.getInstance().DeleteDeviceAlarmId(cameraId, 0);
                                showProgressDialog(R.string.ConfigActivity_running);
                            }
                        })
                        .show();
                break;
            case R.id.iv_close:
                // Stores the dismissal time in the static ValueUtil.last_time before the screen
                // closes.
                ValueUtil.last_time = System.currentTimeMillis();
                showShortToast(getString(R.string.ignore_alarm_prompt_start) + " 10 " + getString(R.string.ignore_alarm_prompt_end));
                finish();
                break;
            default:
                break;
        }
    }


    public void showAlarmAnimation() {
        // The cast needs the alarming view's background to be an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) alarming.getBackground();
        drawable.start();
    }

    private void getImagePath() {
        for (int i = 0; i < imageCounts; i++) {
            // The remote name pads with a literal "0" and the local name does not. Index 0 gives
            // ImagePath + "01.jpg" and imageDir + time + "1.jpg". Index 9 gives "010.jpg" remotely.
            paths[i] = ImagePath + "0" + (i + 1) + ".jpg";
            LocalPaths[i] = imageDir + time + (i + 1) + ".jpg";
        }
    }

    private void creatFile() {
        // One directory per camera: cameraId 123 gives the external storage path plus
        // /allarmimage/123/. mkdirs also creates the allarmimage parent if needed.
        imageDir = Environment.getExternalStorageDirectory().getPath() + "/allarmimage/" + cameraId + "/";
        File destDir = new File(imageDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    private boolean isInImageDir(File file) {
        try {
            // Canonical paths resolve .. and links. The added separator stops a sibling such as
            // .../1234/ from matching a base of .../123/.
            String base = new File(imageDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so that broadcast is ignored.
            return false;
        }
    }

    /**
     * Each call counts one download, requests the picture at index 0 and starts a new
     * ProgressThread that polls until a result broadcast clears the flag.
     */
    public void startdown() {
        downloads++;
        currentImage = 0;
        getImage();
        isGetProgress = true;
        new ProgressThread().start();
    }

    private void getImage() {
        // An index out of range, or a camera with no password, makes no request, though the
        // polling thread still starts.
        if (currentImage < imageCounts) {
            alarmPictruePath = LocalPaths[currentImage];
            if (camera != null && camera.getCameraPassword() != null && !camera.getCameraPassword().equals("")) {
                // The remote path and the local target come from the same index, so the file lands
                // at alarmPictruePath.
                P2PHandler.getInstance().GetAllarmImage(cameraId, camera.getCameraPassword(), paths[currentImage], LocalPaths[currentImage]);
            }
        }
    }


    //关闭声音
    public void closeAlarmVoice(String cameraId) {
        if (camera != null) {
            new MaterialDialog.Builder(context)
                    .title(R.string.mute_the_alarm)
                    .content(R.string.comfirm_mute_the_alarm)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        }
                    })
                    .show();
        }
    }


    //显示警报页面的报警图片
    public void showAlarmPictrue(String path) {
        int[] location = new int[2];
        l_alarm_animation.getLocationOnScreen(location);//获取其到屏幕顶部的距离
        int oy = location[1];
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        l_alarm_animation.measure(w, h);
        int dialogHeight = l_alarm_animation.getMeasuredHeight();

        Glide.with(context).load("file://" + path).apply(options).into(iv_alarm_pictrue);

        // initData hides it again when an alarm from a different camera comes in.
        iv_alarm_pictrue.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Paired with the single registerReceiver in onCreate; clearing the flag ends
        // ProgressThread's loop at its next check.
        unregisterReceiver(br);
        isGetProgress = false;
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unbind result: the progress dialog is dismissed for any device, but the toast and
            // finish apply only to this camera.
            if (intent.getAction().equals("com.elvavik.icareallDELETE_BINDALARM_ID")) {
                int deleteResult = intent.getIntExtra("deleteResult", 1);
                int resultType = intent.getIntExtra("resultType", -1);
                String deviceId = intent.getStringExtra("deviceId");
                dismissProgressDialog();
                if (deviceId.equals(cameraId)) {
                    // deleteResult 0 with resultType 1 closes the screen, and -1 reports that the
                    // device does not support this; other values only close the dialog.
                    if (deleteResult == 0) {
                        if (resultType == 1) {
                            showShortToast(R.string.modify_success);
                            finish();
                        }
                    } else if (deleteResult == -1) {
                        showShortToast(R.string.device_not_support);
                    }
                }
            } else if (intent.getAction().equals("com.elvavik.icareallRET_GET_ALLARMIMAGE")) {
                // A missing errorCode defaults to a nonzero value and so takes the failure branch.
                int errorCode = intent.getIntExtra("errorCode", 8);
                String filename = intent.getStringExtra("filename");
                // The device id comes as an int and is turned back into text to compare with
                // cameraId, so 123 gives "123".
                int deviceid = intent.getIntExtra("deviceId", 0);
                if (errorCode == 0) {
                    // Any success stops the progress polling, even when the file is then ignored
                    // for another camera or a path outside imageDir.
                    isGetProgress = false;
                    if ((deviceid + "").equals(cameraId) && filename != null && isInImageDir(new File(filename))) {
                        File file = new File(filename);
                        FileInputStream fileInputStream = null;

                        try {
                            fileInputStream = new FileInputStream(file);
                            try {
                                // available() is read right after opening as the file's size, and
                                // the stream is closed at once since only the size is needed.
                                int byteCount = fileInputStream.available();
                                fileInputStream.close();
                                // Images under 5 KB are treated as incomplete and downloaded
                                // again, up to 3 downloads; then the image is shown as it is.
                                if (byteCount / 1024 < 5 && downloads < 3) {
                                    startdown();
                                } else {
                                    // The record is matched by user, device and the alarmTime
                                    // extra; when found, its picture path is saved and
                                    // REFRESH_ALARM_MESSAGE is broadcast.
                                    AlarmRecord alarmRecord = DataManager.findAlarmRecordByDeviceIdAndTime(context, ValueUtil.userId, String.valueOf(deviceid), alarmTime);
                                    if (alarmRecord != null) {
                                        alarmRecord.alarmPictruePath = alarmPictruePath;
                                        DataManager.updateAlarmRecord(context, alarmRecord);
                                        Intent i = new Intent();
                                        i.setAction("com.elvavik.icareallREFRESH_ALARM_MESSAGE");
                                        sendBroadcast(i);
                                    }
                                    // The picture is shown even when no record matched.
                                    showAlarmPictrue(filename);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On a failed download, the whole set is requested again, up to 3 downloads,
                    // if this alarm has pictures. The flag is cleared first, so the new download's
                    // polling keeps it set.
                    isGetProgress = false;
                    if (hasPictrue && imageCounts > 0 && downloads < 3) {
                        startdown();
                    }
                }
            }
        }
    };

    /**
     * Polls the native download progress every 200 ms and posts each value to the main thread. It
     * runs until isGetProgress turns false or the screen is destroyed.
     */
    class ProgressThread extends Thread {
        int progress = 0;

        @Override
        public void run() {
            isGetProgress = true;

            // isDestroyed ends the loop even if no result ever clears the flag.
            while (isGetProgress && !isDestroyed()) {
                progress = P2PHandler.getInstance().GetAllarmImageProgress();
                // The progress value travels as the message's what field.
                progressHandler.sendEmptyMessage(progress);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from
     * ProgressThread are handled on the main thread.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
}
