/*
 * Shows one alarm picture full screen in a zoomable PhotoView and closes when the picture is
 * tapped. The file path arrives as the "alarmPictruePath" extra and is loaded with Glide as a file
 * URI.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.elvavik.icareall.R;

import zuo.biao.library.base.BaseActivity;

public class AlarmPictrueActivity extends BaseActivity
{
    private PhotoView pv_alarm;
    String alarmPictruePath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBarResource(R.color.black);
        setContentView(R.layout.activity_camera_alarm_pictrue);
        alarmPictruePath = getIntent().getStringExtra("alarmPictruePath");
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView()
    {
        pv_alarm = findView(R.id.pv_alarm);
        Glide.with(context).load("file://" + alarmPictruePath).into(pv_alarm);
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void initEvent()
    {
        pv_alarm.setOnPhotoTapListener(new OnPhotoTapListener()
        {
            @Override
            public void onPhotoTap(ImageView view, float x, float y)
            {
                // Any tap on the photo closes the viewer. The tap coordinates are not used.
                finish();
            }
        });
    }

    @Override
    public Activity getActivity()
    {
        return this;
    }

}
