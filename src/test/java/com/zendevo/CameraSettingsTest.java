/*
 * Walks a camera's settings in MainControlActivity against a simulated device. The tests cover the
 * menu pages and going back, joining another Wi-Fi, changing the camera account, recordings and
 * the SD card, a camera that cannot be reached, and drawing the motion area. Most tests start from
 * settings(), which registers one camera, opens the list and waits for the menu; page() then opens
 * one page and checks its title. Checks read the simulated device's fields to see what the app
 * wrote to it, and read toasts and dialogs through Robolectric's shadows.
 */
package com.zendevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.R;
import com.elvavik.icareall.view.LoadingDialog;
import com.zendevo.activity.MainActivity;
import com.zendevo.activity.MainControlActivity;
import com.zendevo.adapter.CameraAdapter;
import com.zendevo.view.CropImageView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.IpCameras;

/** A camera's settings, from the Settings of its row. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest extends CameraTestBase {
    /**
     * The simulated camera of the running test. Tests change its fields to steer the camera's
     * replies and read them to see what the app wrote.
     */
    private IpCameras.Device device;

    /**
     * The menu counts as shown once ctl_record can be found; page() relies on that view
     * disappearing to know that a page has replaced the menu.
     */
    private MainControlActivity settings() {
        device = camera("1001", "Door");
        cameraList(1);
        rows().getChildAt(0).findViewById(R.id.camera_settings).performClick();
        MainControlActivity screen = screen(MainControlActivity.class);
        host.waitFor(() -> screen.findViewById(R.id.ctl_record) != null);
        return screen;
    }

    /** The menu row opens its page under its title. */
    private View page(MainControlActivity screen, int row, int title, int view) {
        tap(row);
        // A page counts as open only when its own view exists and the menu's ctl_record is gone.
        // The tv_setting title line must then read the page's title string.
        host.waitFor(() -> screen.findViewById(view) != null && screen.findViewById(R.id.ctl_record) == null);
        assertText(host.app.getString(title), screen.findViewById(R.id.tv_setting));
        return screen.findViewById(view);
    }

    /**
     * Looks up on the top activity, which can differ from the screen passed around once another
     * screen has opened.
     */
    private TextView text(int id) {
        return host.top().findViewById(id);
    }

    /**
     * True while any shown LoadingDialog is still showing. Tests use it to see that a refused or
     * failed step does not leave the loading dialog up.
     */
    private static boolean waiting() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    @Test
    public void theMenuOpensEachPageAndBackReturnsToIt() {
        MainControlActivity screen = settings();
        View info = page(screen, R.id.ctl_device_info, R.string.device_info, R.id.info_name);
        // The info page fills in asynchronously, so the test waits for devName before it reads the
        // mac line.
        host.waitFor(() -> device.devName.equals(((TextView) info).getText().toString()));
        assertText(device.mac, screen.findViewById(R.id.info_mac));
        // The first back returns from the page to the menu, which is known to be back once
        // ctl_time is found again.
        screen.onBackPressed();
        host.waitFor(() -> screen.findViewById(R.id.ctl_time) != null);
        TextView time = (TextView) page(screen, R.id.ctl_time, R.string.time_set, R.id.time_value);
        // The time must appear as a four-digit year, then two-digit month, day, hour, minute and
        // second fields.
        host.waitFor(() -> time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The first back leaves the time page and the second leaves settings, ending on the camera
        // list.
        screen.onBackPressed();
        screen.onBackPressed();
        screen(MainActivity.class);
    }

    @Test
    public void theCameraJoinsAnotherWifiWithItsPassword() {
        MainControlActivity screen = settings();
        // The camera is offered two networks, each with its password, and starts on Home. So the
        // page must show two rows, with Home as the current SSID.
        device.network("Home", "homepass", 90).network("Shop", "shoppass", 40);
        device.ssid = "Home";
        page(screen, R.id.ctl_net, R.string.network_set, R.id.recy_choose_network);
        host.waitFor(() -> "Home".equals(text(R.id.current_network_ssid).getText().toString()) && rows() != null
                && rows().getChildCount() == 2);
        // The second row is the network the camera ends up on after the correct password, Shop, as
        // the ssid checks below show.
        rows().getChildAt(1).performClick();
        MaterialDialog dialog = dialog();
        // Input made only of spaces is refused with a prompt, while a wrong password goes to the
        // camera and fails with the failure toast.
        dialog.getInputEditText().setText("   ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertToast(R.string.input_wifi_pwd);
        dialog.getInputEditText().setText("wrong");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertToast(R.string.change_wifi_failed);
        // After the failure the row is tapped again, and the test waits for a dialog other than
        // the first one before typing into it.
        rows().getChildAt(1).performClick();
        MaterialDialog again = host.waitFor(() -> dialog() != dialog ? dialog() : null);
        again.getInputEditText().setText("shoppass");
        again.getActionButton(DialogAction.POSITIVE).performClick();
        assertToast(R.string.change_wifi_succed);
        // Success shows on the device's ssid first, and then on the current-network line of the
        // page.
        assertEquals("Shop", device.ssid);
        host.waitFor(() -> "Shop".equals(text(R.id.current_network_ssid).getText().toString()));
    }

    @Test
    public void theCameraAccountChangesOnTheCameraAndTheServer() {
        MainControlActivity screen = settings();
        page(screen, R.id.ctl_security, R.string.security_set, R.id.bt_set_new);
        // The old account is admin/PASSWORD, as camera() sets it. The confirmation differs from
        // the new password by one character, so the mismatch toast must come first.
        type(R.id.old_username, "admin");
        type(R.id.ptv_old_pwd, PASSWORD);
        type(R.id.new_username, "keeper");
        type(R.id.ptv_new_pwd, "new456");
        type(R.id.ptv_confirm_pwd, "new457");
        tap(R.id.bt_set_new);
        assertToast(R.string.pwd_inconsistence);
        // After the mismatch the loading dialog must not be left showing.
        host.pump(100);
        assertFalse(waiting());
        type(R.id.ptv_confirm_pwd, "new456");
        tap(R.id.bt_set_new);
        assertToast(R.string.reset_pwd_account_success);
        // On success the device holds the new account. The screen returns to the list without a
        // back press, and the row's account must become keeper.
        assertEquals("keeper", device.usrName);
        assertEquals("new456", device.password);
        screen(MainActivity.class);
        host.waitFor(() -> rows() != null && rows().getChildCount() == 1
                && "keeper".equals(((CameraAdapter) rows().getAdapter()).getItem(0).getAccount()));
        // Reopening settings after the change: the info page can only fill in devName if the
        // screen reaches the camera with keeper/new456.
        rows().getChildAt(0).findViewById(R.id.camera_settings).performClick();
        MainControlActivity reopened = screen(MainControlActivity.class);
        page(reopened, R.id.ctl_device_info, R.string.device_info, R.id.info_name);
        host.waitFor(() -> device.devName.equals(text(R.id.info_name).getText().toString()));
    }

    @Test
    public void theRecordingsOfTheDayPlayAndTheCardFormats() {
        MainControlActivity screen = settings();
        // Two recordings go onto the device. The second row plays a 30-second one: seek bar max
        // 30000 milliseconds and total time 00:30.
        device.record(1, 20);
        device.record(0, 30);
        page(screen, R.id.ctl_record, R.string.video_set, R.id.recy_pbvideo);
        host.waitFor(() -> rows() != null && rows().getChildCount() == 2);
        rows().getChildAt(1).performClick();
        host.waitFor(() -> host.top().findViewById(R.id.rl_prgError).getVisibility() == View.GONE);
        assertEquals(30000, ((SeekBar) host.top().findViewById(R.id.seekBar_video)).getMax());
        assertText("00:30", host.top().findViewById(R.id.tx_totaltime));
        // The playback session is found by the settings screen's camera handle, so the test can
        // count the pause requests the app sends.
        IpCameras.Session playback = IpCameras.session(screen.ivyCamera.getHandle());
        tap(R.id.iv_play_pause);
        host.waitFor(() -> playback.paused);
        // The pump after each wait shows that one tap sends one request: the count is 1 after
        // pausing and 2 after resuming.
        host.pump(100);
        assertEquals(1, playback.pauseRequests);
        tap(R.id.iv_play_pause);
        host.waitFor(() -> !playback.paused);
        host.pump(100);
        assertEquals(2, playback.pauseRequests);
        tap(R.id.video_format);
        tap(R.id.video_warning);
        // After the format and warning taps, the search must come back with a single row.
        tap(R.id.pb_search);
        host.waitFor(() -> rows() != null && rows().getChildCount() == 1);
        tap(R.id.sd_set);
        host.waitFor(() -> text(R.id.sd_space).getText().length() > 0);
        // Formatting asks for confirmation; after the positive button, the toast shows and the
        // device's recordings are empty.
        tap(R.id.format_sd);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertToast(R.string.sd_card_format_success);
        assertTrue(device.records.isEmpty());
        // With the card marked absent on the device, reopening the SD page must show sd_not_exist
        // and hide the l_SDContent block.
        device.sdExist = false;
        tap(R.id.sd_set);
        host.waitFor(() -> text(R.id.sd_not_exist).isShown());
        assertEquals(View.GONE, host.top().findViewById(R.id.l_SDContent).getVisibility());
    }

    @Test
    public void theRecordingsOfACameraThatCannotBeReachedSaySoAndStopWaiting() {
        MainControlActivity screen = settings();
        // The camera goes offline after the menu shows, so opening the recordings page ends in the
        // login-failure toast. The loading dialog must then go away rather than keep waiting.
        device.online = false;
        page(screen, R.id.ctl_record, R.string.video_set, R.id.recy_pbvideo);
        assertToast(R.string.login_failed_device_info);
        host.waitFor(() -> !waiting());
    }

    /** Live view first, as a user goes, so that the page has the camera's snapshot to show. */
    @Test
    public void theMotionAreaIsDrawnOverTheSnapshotAndSaved() {
        // Opens the live view first, so that the snapshot file for uid 1001 exists before the area
        // page is opened from the live view's settings.
        device = camera("1001", "Door");
        cameraList(1);
        rows().getChildAt(0).performClick();
        File head = new File(Environment.getExternalStorageDirectory(), "screenshot/tempHead/1001.jpg");
        host.waitFor(head::exists);
        tap(R.id.monitor_settings);
        MainControlActivity screen = screen(MainControlActivity.class);
        host.waitFor(() -> screen.findViewById(R.id.ctl_record) != null);
        // Entries 2 and 3 get bits 2 to 5 set (0b0000111100, which is 60). Confirming without
        // drawing must write the same values back and leave entries 1 and 4 at 0.
        device.area[2] = 0b0000111100;
        device.area[3] = 0b0000111100;
        page(screen, R.id.ctl_alarm, R.string.alarm_set, R.id.alarm_motion_area);
        tap(R.id.alarm_motion_area);
        CropImageView view = host.waitFor(() -> (CropImageView) screen.findViewById(R.id.photocrop_view));
        host.waitFor(() -> view.getWidth() > 0);
        // The crop view's picture must have the snapshot's own size. The sizes are compared as WxH
        // strings, so a failure shows both.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap(), snapshot = BitmapFactory.decodeFile(head.getPath());
        assertEquals(snapshot.getWidth() + "x" + snapshot.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        // The pumps let the view settle and the confirm's write finish before the device's entries
        // are read.
        host.pump(300);
        tap(R.id.confirm_area);
        host.pump(300);
        assertEquals(0b0000111100, device.area[2]);
        assertEquals(0b0000111100, device.area[3]);
        assertEquals(0, device.area[1] | device.area[4]);
        // all_area and then confirm set every bit. Entries 0 and 9 become 1023, which is ten bits
        // all set, the same width as the literal above.
        tap(R.id.all_area);
        tap(R.id.confirm_area);
        host.waitFor(() -> device.area[0] == 1023 && device.area[9] == 1023);
        screen.onBackPressed();
        host.waitFor(() -> screen.findViewById(R.id.alarm_motion_area) != null);
        // With every entry cleared on the device, the reopened area page must show an empty frame
        // rectangle.
        Arrays.fill(device.area, 0);
        tap(R.id.alarm_motion_area);
        CropImageView none = host.waitFor(() -> (CropImageView) screen.findViewById(R.id.photocrop_view));
        host.waitFor(() -> none.getWidth() > 0 && none.getFrameRect().isEmpty());
    }
}
