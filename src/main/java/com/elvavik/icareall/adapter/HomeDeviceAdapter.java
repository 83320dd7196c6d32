/*
 * Binds each DeviceTypeList to a tile with its icon resource and name. Badge.show sets the alarm
 * count: hidden for zero or an unparsable count, "···" from 100 up.
 */
package com.elvavik.icareall.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.DeviceTypeList;

import java.util.List;

/** The tiles of a gateway's device types: icon, name and alarm badge. */
public class HomeDeviceAdapter extends ItemsAdapter<DeviceTypeList> {

	public HomeDeviceAdapter(Context context, List<DeviceTypeList> dtl) {
		super(context, dtl, R.layout.item_home_device);
	}

	/**
	 * Returns the very list the adapter shows, so changes made through it appear after
	 * notifyDataSetChanged.
	 */
	public List<DeviceTypeList> getDtl() {
		return data;
	}

	@Override
	void bind(View view, DeviceTypeList type) {
		((ImageView) view.findViewById(R.id.tile_img)).setImageResource(type.getImgid());
		((TextView) view.findViewById(R.id.tile_name)).setText(type.getDeviceName());
		Badge.show(view.findViewById(R.id.tile_num), type.getDevicealarmnum());
	}
}
