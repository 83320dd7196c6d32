/*
 * Inflates its layout and at once asks the host's ivyCamera for device info. The success callback
 * fills the three text views, and any failure shows a login-failed message in the name field. The
 * host must be a MainControlActivity, since getActivity() is cast to it.
 */
package com.zendevo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordato.ipclibrary.model.DevInfo;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.elvavik.icareall.R;
import com.zendevo.activity.MainControlActivity;

/** The camera's name, uid and MAC, as the camera reports them. */
public class DeviceInfoFrag extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // final so the callback can fill this same view whenever the answer arrives.
        final View view = inflater.inflate(R.layout.fragment_device_info, container, false);
        ((MainControlActivity) getActivity()).ivyCamera.getDevInfo(new ISdkCallback<DevInfo>() {
            @Override
            public void onSuccess(DevInfo info) {
                ((TextView) view.findViewById(R.id.info_name)).setText(info.devName);
                ((TextView) view.findViewById(R.id.info_uid)).setText(info.uid);
                ((TextView) view.findViewById(R.id.info_mac)).setText(info.mac);
            }

            @Override
            public void onError(int errorCode) {
                ((TextView) view.findViewById(R.id.info_name)).setText(R.string.login_failed_device_info);
            }

            @Override
            public void onLoginError(int errorCode) {
                // A login error is shown the same way as any other error.
                onError(errorCode);
            }
        });
        return view;
    }
}
