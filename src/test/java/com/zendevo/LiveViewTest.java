/*
 * Opens a camera's live view in MonitorActivity from its list row. The tests check the title, the
 * state line hiding once video shows, the first picture saved as the camera's image file, the way
 * to settings and back, a refused login shown on the state line, and the three cruise modes as the
 * simulated device records them. liveView() registers one camera, opens the list and taps its row,
 * keeping the device so that each test can change or read the camera's state.
 */
package com.zendevo;

import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.view.View;

import com.elvavik.icareall.R;
import com.zendevo.activity.MainControlActivity;
import com.zendevo.activity.MonitorActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IpCameras;

/** A camera's live view and its cruise. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends CameraTestBase {
    private IpCameras.Device device;

    private MonitorActivity liveView() {
        device = camera("1001", "Door");
        cameraList(1);
        rows().getChildAt(0).performClick();
        return screen(MonitorActivity.class);
    }

    @Test
    public void theLiveVideoShowsAndItsFirstPictureBecomesTheCamerasImage() {
        MonitorActivity screen = liveView();
        assertText("Door", screen.findViewById(R.id.monitor_title));
        // monitor_state turns GONE once video shows, and then the picture file named by the uid
        // appears under screenshot/tempHead.
        host.waitFor(() -> screen.findViewById(R.id.monitor_state).getVisibility() == View.GONE);
        File head = new File(Environment.getExternalStorageDirectory(), "screenshot/tempHead/1001.jpg");
        host.waitFor(head::exists);
        // Settings opened from the live view lead back to the live view on back, not to the list.
        tap(R.id.monitor_settings);
        MainControlActivity settings = screen(MainControlActivity.class);
        host.waitFor(() -> settings.findViewById(R.id.ctl_record) != null);
        settings.onBackPressed();
        screen(MonitorActivity.class);
    }

    @Test
    public void aCameraThatRefusesTheLoginShowsNoVideo() {
        // Only this camera is registered, and its password changes on the device after
        // registration. The stored password is refused, so monitor_state shows the login-failure
        // text instead of hiding.
        IpCameras.Device other = camera("1002", "Yard");
        other.password = "changed";
        cameraList(1);
        rows().getChildAt(0).performClick();
        MonitorActivity screen = screen(MonitorActivity.class);
        host.waitFor(() -> host.app.getString(R.string.login_failed_device_info)
                .equals(((android.widget.TextView) screen.findViewById(R.id.monitor_state)).getText().toString()));
    }

    @Test
    public void theCameraCruisesAcrossUpAndDownOrAlongItsPresets() {
        liveView();
        // Each cruise button toggles: the first tap sets the device's cruise mode, and the second
        // tap clears it to null.
        tap(R.id.rl_horizontal_cruise);
        host.waitFor(() -> "Horizontal".equals(device.cruise));
        tap(R.id.rl_horizontal_cruise);
        host.waitFor(() -> device.cruise == null);
        tap(R.id.rl_vertical_cruise);
        host.waitFor(() -> "Vertical".equals(device.cruise));
        tap(R.id.rl_vertical_cruise);
        host.waitFor(() -> device.cruise == null);
        // With five presets, the point cruise is refused with a toast and the device's cruise
        // stays null. Once the device reports six, a tap starts AllPresetPoint.
        device.presets = 5;
        tap(R.id.rl_point_cruise);
        assertToast(R.string.collect_two_presets);
        assertNull(device.cruise);
        tap(R.id.rl_point_cruise);
        device.presets = 6;
        tap(R.id.rl_point_cruise);
        host.waitFor(() -> "AllPresetPoint".equals(device.cruise));
    }
}
