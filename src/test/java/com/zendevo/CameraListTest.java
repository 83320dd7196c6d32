/*
 * Drives the camera list in MainActivity through its views, against simulated cameras registered
 * in the test cloud. The tests cover these cases: the member's cameras appear as rows; a row's
 * Settings button opens MainControlActivity and a tap on the row opens MonitorActivity, each with
 * the Camera in the "contact" extra; a deletion leaves both the list and the server; a row's
 * online state follows the device; and a gateway's status screen lists only that gateway's
 * cameras. Each test registers its cameras with camera(...) first, then opens the list with
 * cameraList(n), which waits until exactly n rows show.
 */
package com.zendevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import android.widget.ListView;

import com.elvavik.icareall.HomeDeviceStatuActivity;
import com.elvavik.icareall.R;
import com.zendevo.activity.MainActivity;
import com.zendevo.activity.MainControlActivity;
import com.zendevo.activity.MonitorActivity;
import com.zendevo.adapter.CameraAdapter;
import com.zendevo.entity.Camera;
import com.zendevo.util.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IpCameras;

/** The camera list. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest extends CameraTestBase {

    /**
     * Reads the Camera from the adapter rather than from the row views, so the check sees the data
     * the row was built from.
     */
    private Camera row(int position) {
        return ((CameraAdapter) rows().getAdapter()).getItem(position);
    }

    @Test
    public void theListShowsTheMembersCamerasAndOpensTheirScreens() {
        camera("1001", "Door");
        camera("1002", "Yard");
        cameraList(2);
        assertEquals("Door", row(0).getName());
        // The settings button inside the second row, not the row itself, leads to
        // MainControlActivity, and the extra must carry that row's uid, 1002.
        rows().getChildAt(1).findViewById(R.id.camera_settings).performClick();
        assertEquals("1002", ((Camera) screen(MainControlActivity.class).getIntent().getSerializableExtra("contact")).getUid());
        // Finishing the settings screen must land back on the list, where a tap on the whole first
        // row opens the live view instead.
        host.top().finish();
        screen(MainActivity.class);
        rows().getChildAt(0).performClick();
        assertEquals("1001", ((Camera) screen(MonitorActivity.class).getIntent().getSerializableExtra("contact")).getUid());
    }

    @Test
    public void theSettingsOfACameraWhosePasswordChangedSaySo() {
        IpCameras.Device door = camera("1001", "Door");
        cameraList(1);
        // The password changes on the simulated device only after registration, so the cloud still
        // holds PASSWORD. The camera then refuses it when settings log in: the screen still opens,
        // and the wrong-password toast follows.
        door.password = "other1";
        rows().getChildAt(0).findViewById(R.id.camera_settings).performClick();
        screen(MainControlActivity.class);
        assertToast(R.string.account_password_wrong);
    }

    @Test
    public void aDeletedCameraLeavesTheListAndTheServer() {
        camera("1001", "Door");
        camera("1002", "Yard");
        cameraList(2);
        rows().getChildAt(0).findViewById(R.id.camera_delete).performClick();
        // Waits until the server has received the delete request before the list is made to
        // reload.
        host.waitFor(() -> host.cloud.lastRequest("member/deleteZendevoCamera") != null);
        // The list is checked only after this broadcast, with type auto. The next wait then needs
        // one row left, and that row must be Yard.
        host.app.sendBroadcast(new Intent("com.elvavik.icareall" + "refresh.contants").putExtra("type", "auto"));
        host.waitFor(() -> rows().getAdapter().getItemCount() == 1 && "Yard".equals(row(0).getName()));
        // A one-element array lets the callback lambda store the JSON for the wait below.
        String[] listed = {null};
        // Asks the server for the list directly, apart from the screen, so the check covers the
        // server's copy: it must keep 1002 and no longer hold 1001.
        HttpRequest.getZendevoCameraList("", 0, 10, 0, phone(), (code, json, e) -> listed[0] = json);
        String held = host.waitFor(() -> listed[0]);
        assertTrue(held.contains("1002") && !held.contains("1001"));
    }

    @Test
    public void theListFollowsTheCamerasOnlineState() {
        IpCameras.Device yard = camera("1002", "Yard");
        cameraList(1);
        // The online state arrives after the row is shown, hence the waits. It follows the
        // device's online flag both ways, 1 while online and 0 while offline.
        host.waitFor(() -> row(0).getOnLineState() == 1);
        yard.online = false;
        host.waitFor(() -> row(0).getOnLineState() == 0);
        yard.online = true;
        host.waitFor(() -> row(0).getOnLineState() == 1);
    }

    @Test
    public void aGatewaysStatusScreenShowsTheGatewaysCameras() {
        // One camera is registered on this gateway and one on the phone's own list (""), so the
        // gateway's screen must show one row, Porch, and not Door.
        gateway("A1B2C3D4E5F6", "Home");
        camera("A1B2C3D4E5F6", "1003", "Porch");
        camera("1001", "Door");
        ListView gateways = home().findViewById(R.id.pullrefresh);
        host.waitFor(() -> gateways.getChildCount() == 1);
        gateways.performItemClick(gateways.getChildAt(0), 0, 0);
        screen(HomeDeviceStatuActivity.class);
        tap(R.id.camera_btn);
        // The "gw" listflag extra tells this list apart from the phone's own camera list.
        assertEquals("gw", screen(MainActivity.class).getIntent().getStringExtra("listflag"));
        // rows() stays null until a RecyclerView is actually shown, because find only returns
        // shown views.
        host.waitFor(() -> rows() != null && rows().getChildCount() == 1);
        assertEquals("Porch", row(0).getName());
    }
}
