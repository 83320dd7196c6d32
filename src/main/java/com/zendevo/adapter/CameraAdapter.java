/*
 * BaseAdapter asks createView for each new row; every row is a CameraView built from this
 * adapter's activity context and the parent.
 */
package com.zendevo.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.zendevo.entity.Camera;
import com.zendevo.view.CameraView;

import zuo.biao.library.base.BaseAdapter;

/** The rows of the camera list. */
public class CameraAdapter extends BaseAdapter<Camera, CameraView> {
    public CameraAdapter(Activity context) {
        super(context);
    }

    @Override
    public CameraView createView(ViewGroup parent) {
        return new CameraView(context, parent);
    }
}
