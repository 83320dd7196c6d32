/*
 * Robolectric tests that drive the app's accessory and smart-control screens against the test
 * Gateway and cloud held by host. Each test seeds a gateway with devices and opens a device-type
 * tile through tile. It then checks both the screen and the gateway's slots, keyed by group and
 * number such as 016/003. dialog, toast, type and scan act on what the screen shows, so each must
 * follow the tap that opens it.
 */
package com.elvavik.icareall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.Device;
import com.elvavik.icareall.entity.DeviceTypeList;
import com.elvavik.icareall.view.InputDialog;
import com.huawei.hms.hmsscankit.ScanKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** Accessories (FamailyDoorActivity) and smart control (ControlActivity, ControlAdapter). */
@RunWith(RobolectricTestRunner.class)
public class AccessoriesTest extends AppTestBase {
    /**
     * Twenty characters that form a scanned code when a two-character type is appended; each test
     * registers its devices with such codes.
     */
    private static final String CODE = "ABCDEFGHIJKLMNOPQRST";
    /**
     * Set by each test or helper that builds a gateway, then read by the checks on its slots.
     */
    private Gateway gw;

    /** The screen of a device-type tile, opened through the list, the status and the detail screens. */
    private Activity tile(String deviceno) {
        return tile(deviceno, () -> {
        });
    }

    /** The same, with what happens just before the tile is tapped. */
    private Activity tile(String deviceno, Runnable beforeTap) {
        // The home list must hold exactly one gateway row, which is tapped at position 0.
        ActivityDevices home = home();
        ListView list = home.findViewById(R.id.pullrefresh);
        host.waitFor(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.waitForScreen(HomeDeviceStatuActivity.class).findViewById(R.id.more).performClick();
        HomesDetailActivity detail = host.waitForScreen(HomesDetailActivity.class);
        GridView grid = detail.findViewById(R.id.homes_dev);
        // More than nine tiles means the detail grid has loaded its types.
        host.waitFor(() -> grid.getAdapter().getCount() > 9);
        // some tiles need the gateway's version: the user taps once the status row shows it
        host.waitFor(() -> ((TextView) detail.findViewById(R.id.humidity)).length() > 0);
        beforeTap.run();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (deviceno.equals(((DeviceTypeList) grid.getAdapter().getItem(i)).getDeviceno())) {
                // Matches by deviceno and clicks with a null view, so the grid's tile order does
                // not matter.
                grid.performItemClick(null, i, i);
            }
        }
        // Waits until another screen is on top of the detail screen and returns it.
        return host.waitFor(() -> host.top() != detail ? host.top() : null);
    }


    private void type(String text) {
        InputDialog input = dialog(InputDialog.class);
        input.getEt().setText(text);
        // button1 is the dialog's positive button, which submits the typed text.
        input.findViewById(android.R.id.button1).performClick();
    }

    private void scan(String code) {
        ScanKitActivity scanner = host.waitForScreen(ScanKitActivity.class);
        // The code field's second sibling submits the code once it is typed.
        scanner.code.setText(code);
        ((ViewGroup) scanner.code.getParent()).getChildAt(1).performClick();
    }

    private GridView doors() {
        gw = gateway("A1B2C3D4E5F6", "Home");
        gw.addDevice("016", "001", CODE + "05", "Door 001");
        gw.addDevice("016", "002", CODE + "09", "Hall 002");
        // Records one alarm for device 001 of type 05 on this gateway, which the first tile then
        // counts.
        alarm(gw.id, "05", "001");
        GridView grid = ((FamailyDoorActivity) tile("05")).findViewById(R.id.dev_type);
        // Two tiles: the type-05 device and the add tile. The 09 device belongs to another type
        // and is not listed.
        host.waitFor(() -> grid.getAdapter().getCount() == 2);
        return grid;
    }

    @Test
    public void theAddTileExplainsTheCameraBeforeAskingForIt() {
        // With a rationale required, tapping add must show the explanation before the permission
        // is requested.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        GridView grid = doors();
        grid.performItemClick(null, 1, 1);
        MaterialDialog why = dialog(MaterialDialog.class);
        assertEquals(host.app.getString(R.string.camera_permissions), why.getContentView().getText().toString());
        why.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(host.top()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aScanOnTheScreenOfATypeWithoutItsOwnNamesAsksForTheName() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        gw = gateway("A1B2C3D4E5F6", "Home");
        // Adds a type with no devices, so its screen holds only the add tile at position 0.
        gw.types.add("0A");
        GridView grid = ((FamailyDoorActivity) tile("0A")).findViewById(R.id.dev_type);
        host.waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        scan(CODE + "0A");
        dialog(InputDialog.class);
    }

    private Device tileAt(GridView grid, int i) {
        return (Device) grid.getAdapter().getItem(i);
    }

    @Test
    public void theDoorsScreenListsItsTypesDevicesWithTheirAlarmsAndAnAddTile() {
        GridView grid = doors();
        assertEquals("Door 001", tileAt(grid, 0).getTitle());
        assertEquals("1", tileAt(grid, 0).getDevicealarmnum());
        // The add tile comes last and carries device id 000.
        assertEquals("000", tileAt(grid, 1).getDeviceid());
    }

    @Test
    public void aScannedCodeIsNamedAndAddedToTheNextFreeSlot() {
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        GridView grid = doors();
        grid.performItemClick(null, 1, 1);
        // A code that is not CODE plus a type is rejected with a toast, and nothing is added.
        scan("not a code");
        toast(R.string.error_qcode);
        grid.performItemClick(null, 1, 1);
        scan(CODE + "05");
        type("Back door");
        // Number 002 in group 016 is taken by the 09 device, so the next free slot is 003 even
        // though only one 05 device is listed.
        host.waitFor(() -> gw.slots.containsKey("016/003") && grid.getAdapter().getCount() == 3);
        assertEquals("Back door", gw.slots.get("016/003").get("title"));
        // luishou is stored as 1 for a device added through a scan.
        assertEquals("1", gw.slots.get("016/003").get("luishou"));
    }

    @Test
    public void aFullTypeTakesNoMoreDevices() {
        gw = gateway("A1B2C3D4E5F6", "Home");
        for (int i = 1; i <= 4; i++) {
            gw.addDevice("019", "00" + i, CODE + "19", "Water " + i);
        }
        GridView grid = ((FamailyDoorActivity) tile("019")).findViewById(R.id.dev_type);
        // Four devices fill the type, and the add tile sits at position 4.
        host.waitFor(() -> grid.getAdapter().getCount() == 5);
        host.pump(300);
        grid.performItemClick(null, 4, 4);
        toast(R.string.FamailyDoorActivity_full);
    }

    @Test
    public void theOwnerRenamesAndDeletesADeviceAndAnEditAfterADeleteIsAnEdit() {
        GridView grid = doors();
        gw.addDevice("016", "003", CODE + "05", "Door 003");
        host.waitFor(() -> grid.getAdapter().getCount() == 3);
        // A long press opens the edit dialog; its Delete, once confirmed, removes the device.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        InputDialog edit = dialog(InputDialog.class);
        edit.getDelete().performClick();
        dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        host.waitFor(() -> !gw.slots.containsKey("016/001") && grid.getAdapter().getCount() == 2);
        // Position 0 now holds Door 003, and the dialog that opens must rename it rather than
        // delete it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        type("Front door");
        host.waitFor(() -> "Front door".equals(gw.slots.get("016/003").get("title")));
    }

    @Test
    public void aTileOpensItsDevicesAlarmsAndBuyOpensTheShop() {
        GridView grid = doors();
        grid.performItemClick(null, 0, 0);
        WaringRecordActivity records = host.waitForScreen(WaringRecordActivity.class);
        assertEquals("05", records.getIntent().getStringExtra("type"));
        // After the records screen opens, no warning remains stored for device 001, though doors()
        // recorded one.
        assertEquals(0, new DBManager(host.app).getWarningsByArgs(new String[] {gw.id, "05", "001"}).size());
        records.finish();
        host.waitForScreen(FamailyDoorActivity.class).findViewById(R.id.buy).performClick();
        ShopActivity shop = host.waitForScreen(ShopActivity.class);
        // The shop toast is the product introduction text followed by 5 for this screen.
        assertEquals(host.app.getString(R.string.FamailyDoorActivity_product_introduction) + "5", ShadowToast.getTextOfLatestToast());
        assertTrue(host.describe().contains(host.app.getString(R.string.ShopActivity_title)));
        shop.findViewById(R.id.titlebar_back).performClick();
        // Back from the shop returns to the doors screen.
        host.waitForScreen(FamailyDoorActivity.class);
    }

    /** The smart-control screen with a socket, a relay, a curtain and a plain switch. */
    private ListView controls() {
        gw = gateway("A1B2C3D4E5F6", "Home");
        gw.addDevice("036", "001", CODE + "0F", "Socket 001");
        gw.addDevice("036", "002", CODE + "13", "Relay 002");
        gw.addDevice("036", "003", CODE + "14", "Curtain 003");
        gw.addDevice("036", "004", CODE + "12", "Switch 004");
        // Four rows, all in group 036: a socket (0F), a relay (13), a curtain (14) and a switch
        // (12).
        ListView list = ((ControlActivity) tile("036")).findViewById(R.id.control_list);
        host.waitFor(() -> list.getChildCount() == 4);
        return list;
    }

    @Test
    public void aRefusedListEndsTheSmartControlsWaiting() {
        gw = gateway("A1B2C3D4E5F6", "Home");
        gw.addDevice("036", "001", CODE + "0F", "Socket 001");
        // Expiring every member's session just before the tap makes the server refuse the list,
        // and the waiting dialog must still close.
        Activity screen = tile("036", () -> host.cloud.members.values().forEach(m -> m.sid = "expired"));
        Dialog waiting = host.waitFor(() -> dialogOf(screen));
        host.waitFor(() -> !waiting.isShowing());
    }

    /** The first dialog the screen showed, or null. */
    private Dialog dialogOf(Activity screen) {
        // A dialog's context wraps the activity that showed it, so the base context identifies the
        // screen.
        return ShadowDialog.getShownDialogs().stream().filter(d -> ((ContextWrapper) d.getContext()).getBaseContext() == screen)
                .findFirst().orElse(null);
    }

    private void click(ListView list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
    }

    @Test
    public void theRowsSwitchSocketsRelaysAndCurtainsAndKeepTheNewState() {
        ListView list = controls();
        assertEquals("24.5°C", ((TextView) list.getChildAt(0).findViewById(R.id.temperature)).getText().toString());
        assertEquals("50%", ((TextView) list.getChildAt(0).findViewById(R.id.humidity)).getText().toString());
        click(list, 0, R.id.control_bt);
        host.waitFor(() -> "open".equals(gw.slots.get("036/001").get("devicestatus")));
        // The new state is also saved locally, under the key switch + gateway id + device number.
        host.waitFor(() -> "open".equals(new DBManager(host.app).getGWStatus("switch" + gw.id + "001").getStatus()));
        click(list, 1, R.id.relay_control_1);
        // Relay button 1 sets the status C, and the curtain's open button sets use.
        host.waitFor(() -> "C".equals(gw.slots.get("036/002").get("devicestatus")));
        click(list, 2, R.id.curtain_open);
        host.waitFor(() -> "use".equals(gw.slots.get("036/003").get("devicestatus")));
        click(list, 3, R.id.alarm_linkage);
        // List item i is sent as i + 1: item 0 sets alarmLinkage 1, and item 1 below sets
        // armedLinkage 2.
        shadowOf(host.waitFor(ShadowAlertDialog::getLatestAlertDialog)).clickOnItem(0);
        host.waitFor(() -> "1".equals(gw.slots.get("036/004").get("alarmLinkage")));
        // Clears the last alert dialog so the next wait returns the armed dialog, not the linkage
        // one again.
        ShadowAlertDialog.reset();
        click(list, 3, R.id.control_linkage_setting);
        AlertDialog armed = host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        shadowOf(armed).clickOnItem(1);
        host.waitFor(() -> "2".equals(gw.slots.get("036/004").get("armedLinkage")));
    }

    @Test
    public void aScannedSmartDeviceIsAddedAndARowRenamedDeletedOrOpened() {
        ListView list = controls();
        ControlActivity screen = (ControlActivity) host.top();
        screen.findViewById(com.elvavik.icareall.R.id.titlebar_add).performClick();
        scan(CODE + "0F");
        type("Lamp");
        // Numbers 001 to 004 are taken, so the scanned socket takes 005 and the list grows to five
        // rows.
        host.waitFor(() -> gw.slots.containsKey("036/005") && list.getAdapter().getCount() == 5);
        assertEquals("Lamp", gw.slots.get("036/005").get("title"));
        list.getChildAt(0).performLongClick();
        type("Heater");
        host.waitFor(() -> "Heater".equals(gw.slots.get("036/001").get("title")));
        // Row 2 is the curtain, 036/003, which the delete removes.
        list.getChildAt(2).performLongClick();
        dialog(InputDialog.class).getDelete().performClick();
        dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        host.waitFor(() -> !gw.slots.containsKey("036/003"));
        list.getChildAt(0).performClick();
        // Row 0 is the socket, so its records screen opens for type 0F.
        assertEquals("0F", host.waitForScreen(WaringRecordActivity.class).getIntent().getStringExtra("type"));
    }
}
