/*
 * Shows each found camera as one row by reading the "uid" and "ip" keys of its map, and sends row
 * taps to the listener through RowClickAdapter. The list is kept by reference, so the adapter
 * shows later changes to it once it is notified.
 */
package com.zendevo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvavik.icareall.R;

import java.util.List;
import java.util.Map;

/** The cameras found on the LAN ({uid, ip} maps); a row's camera_uid reads "UID:" and the uid. */
public class CameraConnectListAdapter extends RowClickAdapter {
    private final List<Map<String, Object>> list;

    public interface OnItemClickListener extends RowClick {
    }

    public CameraConnectListAdapter(Context context, List<Map<String, Object>> list) {
        super(context, R.layout.item_camera_connect);
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setRowClick(listener);
    }

    /**
     * String.valueOf shows a missing ip as "null" rather than failing.
     */
    @Override
    void bind(View row, int position) {
        ((TextView) row.findViewById(R.id.camera_uid)).setText("UID:" + list.get(position).get("uid"));
        ((TextView) row.findViewById(R.id.camera_ip)).setText(String.valueOf(list.get(position).get("ip")));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
