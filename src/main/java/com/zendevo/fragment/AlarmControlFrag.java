/*
 * Inflates fragment_alarm_control without attaching it and wires a single tap: the motion area row
 * passes the host activity and MainControlActivity.FRAG_CROP_IMAGE to MainControlFrag.replace,
 * which opens the crop image page.
 */
package com.zendevo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvavik.icareall.R;
import com.zendevo.activity.MainControlActivity;

/** The camera's alarm settings: leads to the motion detection area (CropImageFrag). */
public class AlarmControlFrag extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_control, container, false);
        view.findViewById(R.id.alarm_motion_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainControlFrag.replace(getActivity(), MainControlActivity.FRAG_CROP_IMAGE);
            }
        });
        return view;
    }
}
