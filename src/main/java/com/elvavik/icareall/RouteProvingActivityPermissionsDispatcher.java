/*
 * Runs RouteProvingActivity.getSsid only once ACCESS_FINE_LOCATION is granted, choosing one of
 * three paths. If the permission is held, it runs now. If the platform wants a rationale, the
 * activity gets a request object to continue with. Otherwise the system is asked directly. The
 * system's answer only arrives if the activity forwards onRequestPermissionsResult here, where it
 * is matched by request code. The class keeps no state beyond its constants.
 */
package com.elvavik.icareall;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Runs getSsid only once ACCESS_FINE_LOCATION is granted, showing the rationale first when the
 * platform asks for it.
 */
final class RouteProvingActivityPermissionsDispatcher {
    /**
     * This code ties the system's answer back to this request, so other permission requests in the
     * activity need different numbers.
     */
    private static final int REQUEST_GETSSID = 13;

    private static final String[] PERMISSION_GETSSID = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

    private RouteProvingActivityPermissionsDispatcher() {
    }

    static void getSsidWithPermissionCheck(@NonNull RouteProvingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETSSID)) {
            target.getSsid();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETSSID)) {
            // The activity shows the rationale itself; proceed then asks the system for the
            // permission, and cancel leaves getSsid unrun.
            target.showRationaleForLocation(new GetSsidPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETSSID, REQUEST_GETSSID);
        }
    }

    static void onRequestPermissionsResult(@NonNull RouteProvingActivity target, int requestCode, @NonNull int[] grantResults) {
        // On denial nothing is called.
        if (requestCode == REQUEST_GETSSID && PermissionUtils.verifyPermissions(grantResults)) {
            target.getSsid();
        }
    }

    private static final class GetSsidPermissionRequest implements PermissionRequest {
        /**
         * A weak reference keeps a pending request from holding a closed activity in memory;
         * proceed after the activity is gone asks for nothing.
         */
        private final WeakReference<RouteProvingActivity> weakTarget;

        private GetSsidPermissionRequest(RouteProvingActivity target) {
            this.weakTarget = new WeakReference<RouteProvingActivity>(target);
        }

        @Override
        public void proceed() {
            RouteProvingActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_GETSSID, REQUEST_GETSSID);
            }
        }

        @Override
        public void cancel() {
        }
    }
}
