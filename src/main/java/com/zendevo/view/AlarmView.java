/*
 * Binds one stored camera alarm to a list row and handles its taps. The row and its Delete label
 * share onClick, which tells them apart by view id.
 */
package com.zendevo.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvavik.icareall.R;
import com.zendevo.activity.AlarmPictrueActivity;
import com.zendevo.data.AlarmRecord;
import com.zendevo.data.DataManager;

import zuo.biao.library.base.BaseView;

/** A camera alarm row: its picture, camera and time; a tap shows the picture, Delete removes it. */
public class AlarmView extends BaseView<AlarmRecord> implements View.OnClickListener {
    private final ImageView picture;
    private final TextView info;

    public AlarmView(Activity context, ViewGroup parent) {
        super(context, R.layout.item_alarm, parent);
        picture = findView(R.id.iv_alarm_picture);
        info = findView(R.id.tv_alarm_info);
        itemView.setOnClickListener(this);
        findView(R.id.tv_alarm_delete).setOnClickListener(this);
    }

    @Override
    public void bindView(AlarmRecord data) {
        super.bindView(data);
        info.setText(data.deviceId + "\n" + data.alarmTime);
        // With no saved picture path the row shows a fixed default image; otherwise Glide loads
        // the file from local storage.
        if (data.alarmPictruePath == null) {
            picture.setImageResource(R.drawable.alarm_default);
        } else {
            Glide.with(context).load("file://" + data.alarmPictruePath).into(picture);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_alarm_delete) {
            // Storage and the on-screen list are updated separately: DataManager deletes the
            // record, then deleteItem removes the row.
            DataManager.deleteAlarmRecord(context, data);
            deleteItem();
        } else if (data.alarmPictruePath != null) {
            context.startActivity(new Intent(context, AlarmPictrueActivity.class)
                    .putExtra("alarmPictruePath", data.alarmPictruePath));
        }
    }
}
