/*
 * Routes the camera permission for WirelessActivity through the PermissionsDispatcher runtime.
 * Each WithPermissionCheck method runs its target method at once if CAMERA is granted; otherwise
 * it asks Android with its own request code. onRequestPermissionsResult, fed by the activity, maps
 * code 10 back to scanQrCode and code 11 to the pending showRationaleForCamera call. That pending
 * call lives in a static field between the ask and the answer, and it is cleared on every code-11
 * result, granted or not.
 */
package com.elvavik.icareall;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WirelessActivityPermissionsDispatcher {
    private static final int REQUEST_SCANQRCODE = 10;

    private static final String[] PERMISSION_SCANQRCODE = new String[] {"android.permission.CAMERA"};

    private static final int REQUEST_SHOWRATIONALEFORCAMERA = 11;

    private static final String[] PERMISSION_SHOWRATIONALEFORCAMERA = new String[] {"android.permission.CAMERA"};

    /**
     * Holds at most one pending call; a second request before the answer replaces the first.
     */
    private static GrantableRequest PENDING_SHOWRATIONALEFORCAMERA;

    private WirelessActivityPermissionsDispatcher() {
    }

    static void scanQrCodeWithPermissionCheck(@NonNull WirelessActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANQRCODE)) {
            target.scanQrCode();
        } else {

                ActivityCompat.requestPermissions(target, PERMISSION_SCANQRCODE, REQUEST_SCANQRCODE);

        }
    }

    static void showRationaleForCameraWithPermissionCheck(@NonNull WirelessActivity target, @NonNull PermissionRequest request) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORCAMERA)) {
            target.showRationaleForCamera(request);
        } else {

                // Remembers the call so the result handler can replay it once the permission is
                // granted.
                PENDING_SHOWRATIONALEFORCAMERA = new WirelessActivityShowRationaleForCameraPermissionRequest(target, request);
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORCAMERA, REQUEST_SHOWRATIONALEFORCAMERA);

        }
    }

    static void onRequestPermissionsResult(@NonNull WirelessActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SCANQRCODE:
                // Runs scanQrCode only when the requested permissions were granted; a denial does
                // nothing.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.scanQrCode();
                }
                break;
            case REQUEST_SHOWRATIONALEFORCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_SHOWRATIONALEFORCAMERA != null) {
                        PENDING_SHOWRATIONALEFORCAMERA.grant();
                    }
                }
                // Dropped even when denied, so a stale call is never replayed later.
                PENDING_SHOWRATIONALEFORCAMERA = null;
                break;
            default:
                break;
        }
    }

    private static final class WirelessActivityShowRationaleForCameraPermissionRequest implements GrantableRequest {
        /**
         * A weak reference, so the static pending field does not keep a closed activity alive;
         * each use checks for null.
         */
        private final WeakReference<WirelessActivity> weakTarget;

        private final PermissionRequest request;

        private WirelessActivityShowRationaleForCameraPermissionRequest(WirelessActivity target, PermissionRequest request) {
            this.weakTarget = new WeakReference<>(target);
            this.request = request;
        }

        @Override
        public void proceed() {
            WirelessActivity target = weakTarget.get();
            if (target == null) return;
            // Asks again with the same code 11, so the answer reaches the same case.
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORCAMERA, REQUEST_SHOWRATIONALEFORCAMERA);
        }

        @Override
        public void cancel() {

        }

        @Override
        public void grant() {
            WirelessActivity target = weakTarget.get();
            if (target == null) return;

            target.showRationaleForCamera(request);
        }
    }
}
