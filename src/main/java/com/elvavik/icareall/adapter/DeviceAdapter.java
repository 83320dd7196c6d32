package com.elvavik.icareall.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elvavik.icareall.R;
import com.elvavik.icareall.entity.GWList;

import java.util.List;

/**
 * The rows of the gateway list: name, MAC, owner or guest, alarm badge, and a settings button
 * that asks the screen (handler message 19, obj: the gateway) for the gateway's settings.
 */
public class DeviceAdapter extends ItemsAdapter<GWList> {
	private final Handler handler;

	public DeviceAdapter(Context context, List<GWList> data, int itemLayout, Handler handler) {
		super(context, data, itemLayout);
		this.handler = handler;
	}

	@Override
	void bind(View view, final GWList gw) {
		((TextView) view.findViewById(R.id.device_name)).setText(gw.getDevicename());
		((TextView) view.findViewById(R.id.device_mac)).setText(gw.getGwmac());
		((TextView) view.findViewById(R.id.device_host)).setText(
				"1".equals(gw.getIsHost()) ? R.string.DeviceAdapter_owner : R.string.DeviceAdapter_guest);
		Badge.show(view.findViewById(R.id.device_num), gw.getAlarmnum());
		view.findViewById(R.id.device_setting).setOnClickListener(
				v -> handler.obtainMessage(19, gw).sendToTarget());
	}
}
