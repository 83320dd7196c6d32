/*
 * Walks the add-camera flows through the app's screens under Robolectric, using the helpers of
 * CameraTestBase and devices registered with IpCameras. A scan goes from the list's add button
 * through the hint screen to the scanner, whose code field takes the QR text. What follows depends
 * on the device: one on the LAN opens AddContactActivity, while one not found there or not
 * registered opens ChooseAddCameraActivity, which leads to the online, 4G or init forms. Each test
 * checks the form's refusal toasts in order, then that the camera shows as a row in the phone list
 * and what account the device ended with.
 */
package com.zendevo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.elvavik.icareall.R;
import com.elvavik.icareall.view.LoadingDialog;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.ivyio.crypto.IvyCryptoJni;
import com.zendevo.activity.Add4GContactActivity;
import com.zendevo.activity.AddCameraHintActivity;
import com.zendevo.activity.AddContactActivity;
import com.zendevo.activity.AddContactByWiFiActivity;
import com.zendevo.activity.AddInitCameraActivity;
import com.zendevo.activity.ChooseAddCameraActivity;
import com.zendevo.activity.MainActivity;
import com.zendevo.adapter.CameraAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.IpCameras;

/** Adding a camera. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest extends CameraTestBase {
    /** The QR code of camera 1000000000000012345 (its uid is read from u= and e=). */
    private static final String UID = "1000000000000012345", QR = "abcdeu=100000000000001&e=2345";

    /** The add button of the camera list, then the QR code scanned. */
    private void scan(String qr) {
        // The argument is the number of cameras the list should show, none before the first add.
        cameraList(0);
        scanFromList(qr);
    }

    /** The add button of the camera list on top, then the QR code scanned. */
    private void scanFromList(String qr) {
        // Needs the camera list on top, so it also serves to add a second camera after the first.
        tap(R.id.button_add);
        screen(AddCameraHintActivity.class);
        tap(R.id.addCam_nextStep);
        // screen gives back the activity of that class, so its views can be reached directly.
        ScanKitActivity scanner = screen(ScanKitActivity.class);
        // The code goes into the scanner's text field; the view at child index 1 of the same
        // parent submits it, so this relies on that layout order.
        scanner.code.setText(qr);
        ((android.view.ViewGroup) scanner.code.getParent()).getChildAt(1).performClick();
    }

    /** Chosen to be added as a 4G camera, under the name. */
    private void addAs4g(String name) {
        // The chooser appears here only for cameras not found on the LAN.
        screen(ChooseAddCameraActivity.class);
        tap(R.id.choose_4g);
        screen(Add4GContactActivity.class);
        type(R.id.input_contact_nickname, name);
        tap(R.id.bt_ensure);
    }

    /** The screen stops waiting: no loading dialog shows. */
    private void notWaiting() {
        // Waits until no shown LoadingDialog is still showing, meaning a refused or failed add
        // left the form usable.
        host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /**
     * Expects exactly one row, so a test adding a second camera waits for two rows itself instead
     * of calling this again.
     */
    private void addedAs(String name) {
        assertToast(R.string.add_success);
        MainActivity list = screen(MainActivity.class);
        assertEquals("phone", list.getIntent().getStringExtra("listflag"));
        host.waitFor(() -> rows() != null && rows().getChildCount() == 1);
        assertText(name, rows().getChildAt(0).findViewById(R.id.camera_name));
    }

    @Test
    public void onlyTheOwnerMayAddACamera() {
        // With isHost set to "2" the add button is refused with a toast and the list stays on top.
        host.presetServer();
        host.app.editShare("isHost", "2");
        host.launch(new Intent(host.app, MainActivity.class).putExtra("listflag", "gw"));
        tap(R.id.button_add);
        assertToast(R.string.Permission_denied_add);
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void aFactoryNewCameraOnTheLanGetsItsAccountAndIsAdded() {
        // A registered device with no account set: the form asks for the password twice.
        IpCameras.add(UID);
        scan(QR);
        AddContactActivity form = screen(AddContactActivity.class);
        host.waitFor(() -> host.app.getString(R.string.add_camera_info)
                .equals(((android.widget.TextView) form.findViewById(R.id.title_cameraContact)).getText().toString()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_pwd_twice).getVisibility());
        type(R.id.input_contact_name, "owner");
        type(R.id.ptv_contact_pwd, "abc123");
        // The refusals come in this order: mismatched passwords, empty second password, a name
        // with a space, then the short password "abc"; each toast is checked as it comes.
        type(R.id.ptv_contact_pwd_twice, "abc124");
        tap(R.id.bt_ensure);
        assertToast(R.string.pwd_inconsistence);
        type(R.id.ptv_contact_pwd_twice, "");
        tap(R.id.bt_ensure);
        assertToast(R.string.passwordagain_null);
        type(R.id.input_contact_name, "own er");
        type(R.id.ptv_contact_pwd_twice, "abc123");
        tap(R.id.bt_ensure);
        assertToast(R.string.camera_account_check);
        type(R.id.input_contact_name, "owner");
        type(R.id.ptv_contact_pwd, "abc");
        type(R.id.ptv_contact_pwd_twice, "abc");
        tap(R.id.bt_ensure);
        assertToast(R.string.camera_password_check);
        type(R.id.ptv_contact_pwd, "abc123");
        type(R.id.ptv_contact_pwd_twice, "abc123");
        type(R.id.input_contact_nickname, "Hall");
        // With the device offline the tap must end its wait without adding, then the same tap
        // succeeds once it is back.
        IpCameras.get(UID).online = false;
        tap(R.id.bt_ensure);
        notWaiting();
        IpCameras.get(UID).online = true;
        tap(R.id.bt_ensure);
        addedAs("Hall");
        // The account typed in the form is the one the device now holds.
        assertEquals("owner", IpCameras.get(UID).usrName);
        assertEquals("abc123", IpCameras.get(UID).password);
    }

    @Test
    public void aCameraPickedOnTheLanIsAddedWithItsAccountOnce() {
        // A device that already has an account, so the form takes it as it is and does not set a
        // new one.
        IpCameras.Device device = IpCameras.add(UID);
        device.usrName = "admin";
        device.password = PASSWORD;
        cameraList(0);
        tap(R.id.button_add);
        // Without a QR code the app searches the LAN and lists the devices it finds.
        tap(R.id.addCam_noQrcode);
        screen(AddContactByWiFiActivity.class);
        host.waitFor(() -> rows().getChildCount() == 1);
        rows().getChildAt(0).performClick();
        AddContactActivity form = screen(AddContactActivity.class);
        assertEquals("phone", form.getIntent().getStringExtra("listflag"));
        assertText(UID, form.findViewById(R.id.input_device_id));
        type(R.id.input_contact_name, "admin");
        // A wrong password is refused with account_password_wrong before the right one is tried.
        type(R.id.ptv_contact_pwd, "wrong1");
        type(R.id.input_contact_nickname, "Gate");
        tap(R.id.bt_ensure);
        assertToast(R.string.account_password_wrong);
        type(R.id.ptv_contact_pwd, PASSWORD);
        tap(R.id.bt_ensure);
        addedAs("Gate");
        // The same device picked a second time must be refused as already added.
        tap(R.id.button_add);
        tap(R.id.addCam_noQrcode);
        host.waitFor(() -> rows() != null && rows().getChildCount() == 1);
        rows().getChildAt(0).performClick();
        screen(AddContactActivity.class);
        type(R.id.input_contact_name, "admin");
        type(R.id.ptv_contact_pwd, PASSWORD);
        tap(R.id.bt_ensure);
        assertToast(R.string.this_camera_has_been_added);
    }

    @Test
    public void aCameraOnTheLanWithItsDefaultPasswordLeavesItsFormFree() {
        IpCameras.Device device = IpCameras.add(UID);
        device.usrName = "admin";
        // The device already holds the password generatePassword gives for its uid; the form must
        // report device info and stop waiting.
        device.password = IvyCryptoJni.generatePassword(UID);
        scan(QR);
        screen(AddContactActivity.class);
        host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("getDevInfo success"));
        notWaiting();
    }

    @Test
    public void aScannedCameraAwayFromTheLanIsAddedTheWayTheUserChooses() {
        // No device is registered for this uid, so the chooser appears; the online choice hands on
        // the uid and listflag "phone" as extras.
        scan(QR);
        ChooseAddCameraActivity choice = screen(ChooseAddCameraActivity.class);
        assertText(UID, choice.findViewById(R.id.choose_uid));
        tap(R.id.choose_online);
        AddContactActivity form = screen(AddContactActivity.class);
        assertEquals(UID, form.getIntent().getStringExtra("uid"));
        assertEquals("phone", form.getIntent().getStringExtra("listflag"));
    }

    @Test
    public void a4gCameraIsAddedWithItsDefaultPasswordSetWhereItHasNone() {
        IpCameras.Device factory = IpCameras.add(UID);
        // Not on the LAN and with no account, so the 4G add gives the device "admin" and its
        // generated password.
        factory.onLan = false;
        scan(QR);
        screen(ChooseAddCameraActivity.class);
        tap(R.id.choose_4g);
        screen(Add4GContactActivity.class);
        // An empty nickname is refused first.
        tap(R.id.bt_ensure);
        assertToast(R.string.input_contact_name);
        type(R.id.input_contact_nickname, "Barn");
        tap(R.id.bt_ensure);
        addedAs("Barn");
        assertEquals("admin", factory.usrName);
        assertEquals(IvyCryptoJni.generatePassword(UID), factory.password);
    }

    @Test
    public void a4gCameraWithItsDefaultPasswordKeepsIt() {
        IpCameras.Device device = IpCameras.add(UID);
        device.onLan = false;
        device.usrName = "admin";
        device.password = IvyCryptoJni.generatePassword(UID);
        scan(QR);
        addAs4g("Barn");
        addedAs("Barn");
        // Starting from the generated password, the account is still "admin" after the add.
        assertEquals("admin", device.usrName);
    }

    @Test
    public void aNewCameraGetsTheAccountTypedTwiceThenIsAdded() {
        // The init form: refusals for a missing account, a missing password, an empty second
        // password, then a mismatch.
        IpCameras.Device factory = IpCameras.add(UID);
        factory.onLan = false;
        scan(QR);
        screen(ChooseAddCameraActivity.class);
        tap(R.id.choose_init);
        AddInitCameraActivity form = screen(AddInitCameraActivity.class);
        assertText(UID, form.findViewById(R.id.input_device_id));
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_pwd_twice).getVisibility());
        tap(R.id.bt_ensure);
        assertToast(R.string.input_camera_account);
        type(R.id.input_contact_name, "owner");
        tap(R.id.bt_ensure);
        assertToast(R.string.input_password);
        type(R.id.ptv_contact_pwd, "abc123");
        tap(R.id.bt_ensure);
        assertToast(R.string.passwordagain_null);
        type(R.id.ptv_contact_pwd_twice, "abc12");
        tap(R.id.bt_ensure);
        assertToast(R.string.pwd_inconsistence);
        // A refused form leaves no loading dialog behind.
        notWaiting();
        type(R.id.ptv_contact_pwd_twice, "abc123");
        type(R.id.input_contact_nickname, "Shed");
        tap(R.id.bt_ensure);
        addedAs("Shed");
        assertEquals("owner", factory.usrName);
        // A second device, uid ending 12346, is reached by the QR with e=2346 and added as 4G, so
        // the list must show two rows.
        IpCameras.add("1000000000000012346").onLan = false;
        scanFromList("abcdeu=100000000000001&e=2346");
        addAs4g("Barn");
        host.waitFor(() -> rows() != null && rows().getChildCount() == 2);
    }

    @Test
    public void aNewCameraIsAddedUnderTheIdTheUserCorrected() {
        IpCameras.add(UID).onLan = false;
        IpCameras.Device other = IpCameras.add("1000000000000012346");
        other.onLan = false;
        scan(QR);
        screen(ChooseAddCameraActivity.class);
        tap(R.id.choose_init);
        screen(AddInitCameraActivity.class);
        // The device id field is changed to the other device's uid; the added row must carry that
        // uid, not the scanned one.
        type(R.id.input_device_id, other.uid);
        type(R.id.input_contact_name, "owner");
        type(R.id.ptv_contact_pwd, "abc123");
        type(R.id.ptv_contact_pwd_twice, "abc123");
        type(R.id.input_contact_nickname, "Shed");
        tap(R.id.bt_ensure);
        addedAs("Shed");
        assertEquals(other.uid, ((CameraAdapter) rows().getAdapter()).getItem(0).getUid());
    }
}
