/*
 * Drives a gateway's status screen and its detail screen through their visible controls and checks
 * what the screen shows, what reaches the gateway and what is stored locally. Each test sets
 * fields on a Gateway object, opens the status screen from the single row of the home list, taps
 * buttons, and waits on both the screen's images and the gateway's fields, because commands
 * complete asynchronously. The field gw is shared by the helpers and the tests: tests that set it
 * before calling status() keep their own gateway. The detail helpers build on status() and open
 * further screens through the grid's tiles.
 */
package com.elvavik.icareall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.DeviceTypeList;
import com.elvavik.icareall.entity.GWStatus;
import com.elvavik.icareall.view.InputDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudGateways;
import standin.Gateway;

/** A gateway's status and commands (HomeDeviceStatuActivity, HomesDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class GatewayStatusTest extends AppTestBase {
    /**
     * The gateway under test; status() and detail() create one only when a test has not already
     * set it, so a test can fill in fields first.
     */
    private Gateway gw;

    /** The gateway's status screen, opened from the list. */
    private HomeDeviceStatuActivity status() {
        gw = gw != null ? gw : gateway("A1B2C3D4E5F6", "Home");
        ActivityDevices home = home();
        ListView list = home.findViewById(R.id.pullrefresh);
        // Waits for exactly one row before clicking, so the click at position 0 is always this
        // gateway's row.
        host.waitFor(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return host.waitForScreen(HomeDeviceStatuActivity.class);
    }

    private int image(Activity screen, int id) {
        ImageView view = screen.findViewById(id);
        // Returns 0 when the view has no drawable, otherwise the resource id the drawable was
        // built from, which lets the tests compare against R.drawable values.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }



    @Test
    public void theStatusShowsTheGatewayAndAFresherLocalStateWins() {
        // The fields are set before status() opens the screen, so its first load already shows
        // wifi 2, gsm 5, power 30 and state 2.
        gw = gateway("A1B2C3D4E5F6", "Home");
        gw.wifi = "2";
        gw.gsm = "5";
        gw.power = "30";
        gw.distributedstate = "2";
        gw.signalsound = "1";
        HomeDeviceStatuActivity screen = status();
        // With distributedstate "2" the status image is expected to be afs_b.
        host.waitFor(() -> image(screen, R.id.status_img) == R.drawable.afs_b);
        assertEquals(R.drawable.wifi_2, image(screen, R.id.status_wifi));
        assertEquals(R.drawable.gsm_5, image(screen, R.id.status_gsm));
        assertEquals(R.drawable.cell_2, image(screen, R.id.power));
        TextView temp = screen.findViewById(R.id.status_temp), humidity = screen.findViewById(R.id.humidity);
        assertEquals("Humidity: 45%", humidity.getText().toString());
        // The pump lets layout run, so the positions below are real; the check needs equal x and
        // the temperature's bottom at or above the humidity's top.
        host.pump(50);
        int[] t = new int[2], h = new int[2];
        temp.getLocationOnScreen(t);
        humidity.getLocationOnScreen(h);
        assertTrue("the temperature above the humidity", t[0] == h[0] && t[1] + temp.getHeight() <= h[1]);
        // With signalsound "1" the siren label offers to stop the siren.
        assertEquals(host.app.getString(R.string.home_device_statu_tv_stop_siren), ((TextView) screen.findViewById(R.id.tv_siren)).getText().toString());
        assertEquals(gw.effectivedata, ((TextView) screen.findViewById(R.id.effectiveday)).getText().toString());
        // A local status "open" stamped with the current time is written, and after focus and a
        // background/foreground cycle it must override the gateway's own state 2, turning the
        // image to afs_a.
        GWStatus armed = new GWStatus();
        armed.setGwid(gw.id);
        armed.setStatus("open");
        armed.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        new DBManager(host.app).insertGWStatus(armed);
        host.top().onWindowFocusChanged(true);
        host.background();
        host.foreground();
        host.waitFor(() -> image(screen, R.id.status_img) == R.drawable.afs_a);
        // After CloudGateways.reset() the next resume is expected to report an invalidated session
        // by toast.
        CloudGateways.reset();
        host.background();
        host.foreground();
        toast(R.string.Toast_Session_Invalidation);
    }

    @Test
    public void armDisarmHomeAndTheSirenGoToTheGateway() {
        HomeDeviceStatuActivity screen = status();
        screen.findViewById(R.id.open).performClick();
        // Both the screen and the gateway must agree: open shows afs_a and sets distributedstate
        // "1"; open_athome below gives afs_b and "2".
        host.waitFor(() -> image(screen, R.id.status_img) == R.drawable.afs_a && "1".equals(gw.distributedstate));
        toast(R.string.ConfigActivity_Execute_successfully);
        // The command is also stored locally as "open", and a broadcast with action "refresh" is
        // sent.
        assertEquals("open", new DBManager(host.app).getGWStatus(gw.id).getStatus());
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> "refresh".equals(i.getAction())));
        screen.findViewById(R.id.open_athome).performClick();
        host.waitFor(() -> image(screen, R.id.status_img) == R.drawable.afs_b && "2".equals(gw.distributedstate));
        screen.findViewById(R.id.alarm).performClick();
        host.waitFor(() -> "1".equals(gw.signalsound) && image(screen, R.id.alarm_img) == R.drawable.waring_red);
        screen.findViewById(R.id.close).performClick();
        // Close clears the status image to afs and sets signalsound "0", and the siren's local
        // state is kept under the key "alarm" plus the gateway id.
        host.waitFor(() -> image(screen, R.id.status_img) == R.drawable.afs && "0".equals(gw.signalsound));
        assertEquals("alarm_close", new DBManager(host.app).getGWStatus("alarm" + gw.id).getStatus());
    }

    @Test
    public void aRefusedCommandIsAFailureAndAnUnansweredOneATimeOut() {
        HomeDeviceStatuActivity screen = status();
        // An offline gateway gives no answer, so the command ends in the password-timeout toast;
        // after CloudGateways.reset() the same command is expected to end in the failure toast.
        gw.online = false;
        screen.findViewById(R.id.open).performClick();
        toast(R.string.CheckPassWardActivity_password_timeouts);
        CloudGateways.reset();
        screen.findViewById(R.id.open).performClick();
        toast(R.string.ConfigActivity_Execute_failed);
    }

    @Test
    public void theSprayAsksTheUserNumberWhenItIsOnElseTellsItIsOff() {
        HomeDeviceStatuActivity screen = status();
        host.waitFor(() -> screen.findViewById(R.id.spray_btn).isShown());
        screen.findViewById(R.id.spray_btn).performClick();
        // With the spray off, the first tap only shows a dialog, which is dismissed.
        dialog(MaterialDialog.class).dismiss();
        // Turning the ejector on and cycling background/foreground reloads the state, so the
        // button shows the open image and a tap asks for a user number.
        gw.ejector = "1";
        host.background();
        host.foreground();
        host.waitFor(() -> image(screen, R.id.spray_btn) == R.drawable.img_spray_open);
        screen.findViewById(R.id.spray_btn).performClick();
        InputDialog input = dialog(InputDialog.class);
        input.getEt().setText("7");
        input.findViewById(android.R.id.button1).performClick();
        // The number "7" typed in the dialog must reach the gateway's spray list.
        host.waitFor(() -> gw.sprays.contains("7"));
    }

    @Test
    public void theButtonsOpenRecordsMembersCamerasSosAndMoreAndClearTheAlarms() {
        gw = gateway("A1B2C3D4E5F6", "Home");
        // One alarm on the gateway feeds the records screen; alarm() below adds a local warning
        // that clearing must remove.
        gw.alarms.add(Map.of("deviceno", "05", "deviceid", "001", "title", "Door 001 opened", "time", "2026-12-01 10:00:00"));
        HomeDeviceStatuActivity screen = status();
        alarm(gw.id, "05", "001");
        screen.findViewById(R.id.clearn_waring).performClick();
        dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the clear leaves no local warnings for this gateway.
        assertEquals(0, new DBManager(host.app).getWarnings(gw.id).size());
        screen.findViewById(R.id.msg_search).performClick();
        WaringRecordActivity records = host.waitForScreen(WaringRecordActivity.class);
        host.waitFor(() -> records.rows.size() == 1 && "Door 001 opened".equals(records.rows.get(0).get("title")));
        records.finish();
        host.waitForScreen(HomeDeviceStatuActivity.class).findViewById(R.id.home_menber).performClick();
        FamailyMemberActivity members = host.waitForScreen(FamailyMemberActivity.class);
        host.waitFor(() -> members.rows.size() == 1 && ((TextView) members.findViewById(R.id.list_text)).length() > 0);
        members.finish();
        host.waitForScreen(HomeDeviceStatuActivity.class).findViewById(R.id.camera_btn).performClick();
        // The camera button opens the other package's MainActivity with listflag "gw".
        assertEquals("gw", host.waitForScreen(com.zendevo.activity.MainActivity.class).getIntent().getStringExtra("listflag"));
        host.top().finish();
        host.waitForScreen(HomeDeviceStatuActivity.class).findViewById(R.id.yaoyiyao).performClick();
        host.waitForScreen(SosActivity.class).finish();
        host.waitForScreen(HomeDeviceStatuActivity.class).findViewById(R.id.more).performClick();
        assertEquals(gw.id, host.waitForScreen(HomesDetailActivity.class).getIntent().getStringExtra("gwid"));
    }

    @Test
    public void aGuestIsRefusedRecordsMembersAndCameras() {
        // A second gateway to which this phone is added only as a guest.
        gw = CloudGateways.add("0123456789AB", "0A0B0C0D0E0F", "Shop");
        gw.guests.add(phone());
        HomeDeviceStatuActivity screen = status();
        for (int button : new int[] {R.id.msg_search, R.id.home_menber, R.id.camera_btn}) {
            // The toast state is reset before each tap, so an earlier Permission_denied toast
            // cannot satisfy the next check.
            ShadowToast.reset();
            screen.findViewById(button).performClick();
            toast(R.string.Permission_denied);
        }
        // None of the three refused buttons leaves the status screen.
        assertTrue(host.top() instanceof HomeDeviceStatuActivity);
    }

    /** The detail screen, through the status screen's "more". */
    private HomesDetailActivity detail() {
        status().findViewById(R.id.more).performClick();
        HomesDetailActivity screen = host.waitForScreen(HomesDetailActivity.class);
        GridView grid = screen.findViewById(R.id.homes_dev);
        // The grid is ready once it holds one tile per gateway type plus one more.
        host.waitFor(() -> grid.getAdapter().getCount() == gw.types.size() + 1);
        return screen;
    }

    /**
     * Finds the tile whose deviceno matches and clicks it by position, with a null view and the
     * position as id; waitFor returns the new top screen once it is no longer the detail screen,
     * and an AssertionError is thrown when no tile matches.
     */
    private Activity openTile(HomesDetailActivity screen, String deviceno) {
        GridView grid = screen.findViewById(R.id.homes_dev);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (deviceno.equals(((DeviceTypeList) grid.getAdapter().getItem(i)).getDeviceno())) {
                grid.performItemClick(null, i, i);
                return host.waitFor(() -> host.top() != screen ? host.top() : null);
            }
        }
        throw new AssertionError("no tile " + deviceno);
    }

    @Test
    public void theDetailGridOpensEachTypesScreen() {
        HomesDetailActivity screen = detail();
        GridView grid = screen.findViewById(R.id.homes_dev);
        // The tile at index 9 is the one with deviceno "056".
        assertEquals("056", ((DeviceTypeList) grid.getAdapter().getItem(9)).getDeviceno());
        alarm(gw.id, "05", "001");
        host.background();
        host.foreground();
        // A stored "05" warning and a background/foreground cycle raise the alarm count of the
        // tile at index 5 to "1".
        DeviceTypeList door = (DeviceTypeList) grid.getAdapter().getItem(5);
        host.waitFor(() -> "1".equals(door.getDevicealarmnum()));
        Activity doors = openTile(screen, "05");
        assertTrue(doors instanceof FamailyDoorActivity);
        Intent intent = doors.getIntent();
        assertEquals("05", intent.getStringExtra("type"));
        assertEquals(gw.id, intent.getStringExtra("gwid"));
        assertEquals("Home", intent.getStringExtra("name"));
        // The int extra "id" is 5, the same index the door tile was read from above.
        assertEquals(5, intent.getExtras().getInt("id"));
        doors.finish();
        host.waitForScreen(HomesDetailActivity.class);
        Activity control = openTile(screen, "036");
        assertTrue(control instanceof ControlActivity);
        control.finish();
        host.waitForScreen(HomesDetailActivity.class);
        assertTrue(openTile(screen, "038") instanceof TimedReminderActivity);
        host.top().finish();
        host.waitForScreen(HomesDetailActivity.class);
        assertEquals("gw", openTile(screen, "056").getIntent().getStringExtra("listflag"));
    }

    @Test
    public void theDetailScreensOwnButtons() {
        HomesDetailActivity screen = detail();
        // About needs the gateway's status: the user taps it once the status row shows it
        host.waitFor(() -> ((TextView) screen.findViewById(R.id.humidity)).length() > 0);
        screen.findViewById(R.id.about).performClick();
        AboutGwActivity about = host.waitForScreen(AboutGwActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.list_text)).getText().toString().endsWith(gw.hardware));
        about.finish();
        host.waitForScreen(HomesDetailActivity.class).findViewById(R.id.yaoyiyao).performClick();
        assertEquals(gw.id, host.waitForScreen(SosActivity.class).getIntent().getStringExtra("gwid"));
        host.top().finish();
        host.waitForScreen(HomesDetailActivity.class).findViewById(R.id.status).performClick();
        host.waitForScreen(HomeDeviceStatuActivity.class);
    }

    @Test
    public void theMembersScreenRemovesAGuestAndShowsTheInvitationCode() {
        gw = gateway("A1B2C3D4E5F6", "Home");
        gw.guests.add("0123456789AB");
        status().findViewById(R.id.home_menber).performClick();
        FamailyMemberActivity members = host.waitForScreen(FamailyMemberActivity.class);
        host.waitFor(() -> members.rows.size() == 2);
        // The row whose isHost is "2" is the guest, so its index is 0 or 1 depending on the order.
        int guest = "2".equals(members.rows.get(0).get("isHost")) ? 0 : 1;
        ListView list = members.findViewById(R.id.list);
        // The long-click listener is called directly with a null view; confirming the dialog must
        // drop the row and empty the gateway's guest list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, guest, guest);
        dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        host.waitFor(() -> members.rows.size() == 1 && gw.guests.isEmpty());
    }
}
