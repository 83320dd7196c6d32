/*
 * BaseAdapter asks createView for each new row; every row is an AlarmView built from this
 * adapter's activity context and the parent.
 */
package com.zendevo.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.zendevo.data.AlarmRecord;
import com.zendevo.view.AlarmView;

import zuo.biao.library.base.BaseAdapter;

/** The rows of the camera alarm list. */
public class AlarmAdapter extends BaseAdapter<AlarmRecord, AlarmView> {
    public AlarmAdapter(Activity context) {
        super(context);
    }

    @Override
    public AlarmView createView(ViewGroup parent) {
        return new AlarmView(context, parent);
    }
}
