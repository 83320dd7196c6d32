/*
 * Binds one Camera to a list row. The row, Settings and Delete all share onClick. Delete only asks
 * the list to drop the row, while the other two open a screen with the Camera as the contact
 * extra.
 */
package com.zendevo.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.icareall.R;
import com.zendevo.activity.MainControlActivity;
import com.zendevo.activity.MonitorActivity;
import com.zendevo.entity.Camera;

import zuo.biao.library.base.BaseView;

/**
 * A camera row: whether it is online, its name; a tap opens its live view, Settings its settings,
 * Delete removes it.
 */
public class CameraView extends BaseView<Camera> implements View.OnClickListener {
    private final ImageView online;
    private final TextView name;

    public CameraView(Activity context, ViewGroup parent) {
        super(context, R.layout.item_camera, parent);
        online = findView(R.id.camera_online);
        name = findView(R.id.camera_name);
        itemView.setOnClickListener(this);
        findView(R.id.camera_settings).setOnClickListener(this);
        findView(R.id.camera_delete).setOnClickListener(this);
    }

    @Override
    public void bindView(Camera data) {
        super.bindView(data);
        // Online state 1 shows the full-signal icon; any other value shows the empty one.
        online.setImageResource(data.getOnLineState() == 1 ? R.drawable.network_wifi3 : R.drawable.network_wifi0);
        // A null or empty name falls back to the camera's uid.
        name.setText(data.getName() == null || data.getName().isEmpty() ? data.getUid() : data.getName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_delete) {
            deleteItem();
            return;
        }
        // Only Settings opens MainControlActivity; the row itself, and any other clicked view,
        // opens MonitorActivity.
        Class<?> screen = v.getId() == R.id.camera_settings ? MainControlActivity.class : MonitorActivity.class;
        context.startActivity(new Intent(context, screen).putExtra("contact", data));
    }
}
