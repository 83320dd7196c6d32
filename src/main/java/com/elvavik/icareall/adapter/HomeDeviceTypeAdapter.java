package com.elvavik.icareall.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.Device;

import java.util.List;

/**
 * The tiles of a type's accessories (deviceno: the type): icon, name and alarm badge; "000" is
 * the add tile.
 */
public class HomeDeviceTypeAdapter extends ItemsAdapter<Device> {

	public HomeDeviceTypeAdapter(Context context, List<Device> data, String deviceno) {
		super(context, data, R.layout.item_home_device);
	}

	@Override
	void bind(View view, Device device) {
		((ImageView) view.findViewById(R.id.tile_img)).setImageResource(
				"000".equals(device.getDeviceid()) ? R.drawable.add_device : R.drawable.device);
		((TextView) view.findViewById(R.id.tile_name)).setText(device.getTitle());
		Badge.show(view.findViewById(R.id.tile_num), device.getDevicealarmnum());
	}
}
