/*
 * Copies the contact's uid, account and password into the IvyCamera before the init hooks run,
 * because initData logs in with them on the Global.es executor. A successful login opens the video
 * into the surface view, whose callbacks land here: the first frame triggers a snapshot, and the
 * snapshot bytes are written to the head image file. Tapping back or settings ends the activity,
 * and onDestroy closes the video, logs out and frees the camera.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.video.IVideoListener;
import com.dordato.ipclibrary.video.VideoSurfaceView;
import com.elvavik.icareall.R;
import com.zendevo.entity.Camera;
import com.zendevo.fragment.CruiseControlFrag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zuo.biao.library.base.BaseActivity;

/**
 * The live view of a camera (extra "contact"): logs in, shows its video with the cruise controls
 * (CruiseControlFrag, which drives camera), keeps its first picture as the camera's head image
 * (screenshot/tempHead/uid.jpg) and opens its settings.
 */
public class MonitorActivity extends BaseActivity implements View.OnClickListener, IVideoListener {
    /**
     * Public and created with the activity, so code that holds this activity can drive the same
     * camera instance.
     */
    public IvyCamera camera = new IvyCamera();
    private Camera contact;
    private VideoSurfaceView video;
    private TextView state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        // The caller must pass a Camera as "contact"; the lines below read it at once.
        contact = (Camera) getIntent().getSerializableExtra("contact");
        camera.uid = contact.getUid();
        camera.usrName = contact.getAccount();
        camera.password = contact.getPassword();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        video = findView(R.id.monitor_video);
        state = findView(R.id.monitor_state);
        ((TextView) findView(R.id.monitor_title)).setText(contact.getName());
        getSupportFragmentManager().beginTransaction().add(R.id.monitor_cruise, new CruiseControlFrag()).commit();
    }

    @Override
    public void initData() {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                // login() runs on the executor, not the UI thread; 0 means success, and any other
                // value shows the failure text.
                if (camera.login() == 0) {
                    video.openVideo(camera, MonitorActivity.this);
                } else {
                    // The label is changed on the UI thread because this runnable runs on an
                    // executor thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            state.setText(R.string.login_failed_device_info);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initEvent() {
        findView(R.id.back_btn, this);
        findView(R.id.monitor_settings, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.monitor_settings) {
            startActivity(new Intent(context, MainControlActivity.class).putExtra("contact", contact)
                    .putExtra("isMonitor", true));
        }
        // Runs for back and settings alike, so opening settings also closes the live view.
        finish();
    }

    @Override
    public void openVideoSucc() {
        state.setVisibility(View.GONE);
    }

    @Override
    public void openVideoFail(int errorCode) {
        state.setText(R.string.loading_pbvideo_fail);
    }

    @Override
    public void closeVideoSucc() {
    }

    @Override
    public void closeVideoFail(int errorCode) {
    }

    @Override
    public void firstFrameDone(byte[] avFrame) {
        // Each time the video opens, its first frame is snapped, so the head image is refreshed on
        // every visit.
        video.snap();
    }

    @Override
    public void snapFinished(byte[] imageData) {
        // The file is named by uid, so each new snapshot overwrites the last one for the same
        // camera.
        File head = new File(Environment.getExternalStorageDirectory().getPath() + "/screenshot/tempHead/"
                + contact.getUid() + ".jpg");
        head.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(head)) {
            out.write(imageData);
        } catch (IOException e) {
            // On a write error the failure is only printed, and a partly written file can remain.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in reverse of setup: the video, then the session, then the camera object,
        // all before the base class cleanup.
        video.closeVideo();
        camera.logout();
        camera.destroy();
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
