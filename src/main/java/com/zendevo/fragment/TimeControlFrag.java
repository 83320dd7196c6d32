/*
 * Asks the camera held by the host MainControlActivity for its clock once, when the view is built,
 * and writes the answer, or an error text, into the page.
 */
package com.zendevo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordato.ipclibrary.model.DevSystemTime;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.elvavik.icareall.R;
import com.zendevo.activity.MainControlActivity;

import java.util.Locale;

/** The camera's clock. */
public class TimeControlFrag extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a TextView, and the host must be MainControlActivity for the
        // cast below.
        final TextView time = (TextView) inflater.inflate(R.layout.fragment_time_control, container, false);
        ((MainControlActivity) getActivity()).ivyCamera.getSystemTime(new ISdkCallback<DevSystemTime>() {
            @Override
            public void onSuccess(DevSystemTime t) {
                // Fields are zero-padded, so month 3 and hour 7 show as 03 and 07; Locale.ROOT
                // keeps the digits ASCII.
                time.setText(String.format(Locale.ROOT, "%d-%02d-%02d %02d:%02d:%02d", t.year, t.mon, t.day, t.hour,
                        t.minute, t.sec));
            }

            @Override
            public void onError(int errorCode) {
                time.setText(R.string.login_failed_device_info);
            }

            @Override
            public void onLoginError(int errorCode) {
                onError(errorCode);
            }
        });
        return time;
    }
}
