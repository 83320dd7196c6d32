/*
 * Builds the camera settings menu and turns a tapped row into a broadcast that names the settings
 * page to show. ROWS and PAGES are matched by index, and onClick looks up the tapped view's id in
 * ROWS to pick the page. replace is package-visible so that other fragments here can send the same
 * request.
 */
package com.zendevo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvavik.icareall.R;
import com.zendevo.activity.MainControlActivity;

/** The camera settings menu: each row opens its page in MainControlActivity (REPLACE_FRAG). */
public class MainControlFrag extends Fragment implements View.OnClickListener {
    /**
     * Parallel to PAGES: ROWS[i] opens PAGES[i], so both arrays must keep the same order and
     * length.
     */
    private static final int[] ROWS = {R.id.ctl_record, R.id.ctl_security, R.id.ctl_net, R.id.ctl_alarm,
            R.id.ctl_device_info, R.id.ctl_time};
    private static final int[] PAGES = {MainControlActivity.FRAG_RECORD_CONTROL, MainControlActivity.FRAG_SECURITY_CONTROL,
            MainControlActivity.FRAG_NET_CONTROL, MainControlActivity.FRAG_ALARM_CONTROL,
            MainControlActivity.FRAG_DEVICE_INFO, MainControlActivity.FRAG_TIME_CONTROL};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_control, container, false);
        for (int row : ROWS) {
            view.findViewById(row).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ROWS.length; i++) {
            if (ROWS[i] == v.getId()) {
                replace(getActivity(), PAGES[i]);
            }
        }
    }

    /** Asks the settings screen to show the page, from the menu too. */
    static void replace(Context context, int frag) {
        // The action is the package name joined to REPLACE_FRAG with no separator, and a receiver
        // must register that exact string.
        Intent intent = new Intent("com.elvavik.icareall" + "REPLACE_FRAG");
        intent.putExtra("frag", frag);
        intent.putExtra("isEnforce", true);
        context.sendBroadcast(intent);
    }
}
