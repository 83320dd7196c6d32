/*
 * Binds each DevWiFiDetail to a row: its SSID, a lock icon shown when encryption is set, and one
 * of four signal icons picked from quality. Row taps reach the listener through RowClickAdapter.
 */
package com.zendevo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordato.ipclibrary.model.DevWiFiDetail;
import com.elvavik.icareall.R;

import java.util.ArrayList;

/** The Wi-Fi networks a camera sees: name, lock when encrypted, signal. */
public class CameraWifiListAdpter extends RowClickAdapter {
    /**
     * Index 0 is the weakest signal; bind clamps its index into 0 to 3.
     */
    private static final int[] SIGNAL = {R.drawable.network_wifi0, R.drawable.network_wifi1, R.drawable.network_wifi2,
            R.drawable.network_wifi3};
    private final ArrayList<DevWiFiDetail> list;

    public interface OnItemClickListener extends RowClick {
    }

    public CameraWifiListAdpter(Context context, ArrayList<DevWiFiDetail> list) {
        super(context, R.layout.item_camera_wifi);
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setRowClick(listener);
    }

    @Override
    void bind(View row, int position) {
        DevWiFiDetail wifi = list.get(position);
        ((TextView) row.findViewById(R.id.wifi_ssid)).setText(wifi.ssid);
        // The lock is hidden, not removed, on open networks. For the signal, quality 50 gives (50
        // - 1) / 25 = 1 and 100 gives 3, while 0 gives 0 because int division of -1 truncates
        // toward zero; max and min pull any other value into 0 to 3.
        row.findViewById(R.id.wifi_lock).setVisibility(wifi.encryption ? View.VISIBLE : View.INVISIBLE);
        // quality 0-25, 26-50, 51-75, 76-100
        ((ImageView) row.findViewById(R.id.wifi_signal))
                .setImageResource(SIGNAL[Math.min(3, Math.max(0, (wifi.quality - 1) / 25))]);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
