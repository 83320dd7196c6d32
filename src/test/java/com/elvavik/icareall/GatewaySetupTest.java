/*
 * Tests for adding a gateway: by Wi-Fi through the gateway's hotspot, by GPRS with a scanned id
 * and password, or by an invitation code. The phone's Wi-Fi, location and permissions are set
 * through Robolectric shadows by wifi() and location(). SetupDevice plays the gateway on the
 * network and records what the app sends it; CloudGateways holds the server's gateways. Countdowns
 * and timeouts are reached by idling the main looper for set durations, and screens that leave the
 * app are checked through the last external intent.
 */
package com.elvavik.icareall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.view.LoadingDialog;
import com.huawei.hms.hmsscankit.ScanKitActivity;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CloudGateways;
import standin.Gateway;
import standin.Hosts;
import standin.SetupDevice;
import zuo.biao.library.util.DataKeeper;

/** Adding a gateway over Wi-Fi, over GPRS, or by an invitation. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySetupTest extends AppTestBase {
    /**
     * Written in upper case; setName() passes it in lower case the way ApConfig3Activity would.
     */
    private static final String MAC = "ACCF23AABBCC";

    /** The phone's Wi-Fi as the system reports it: on this network, or off; its DHCP gateway is the stand-ins' address. */
    private NetworkInfo wifi(String ssid) throws Exception {
        WifiManager manager = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With no network, the shadow reports "<unknown ssid>", the value Android gives when the
        // name is unknown.
        shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : ssid);
        shadowOf(manager).setConnectionInfo(info);
        byte[] a = InetAddress.getByName(Hosts.ip()).getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
        shadowOf(manager).setDhcpInfo(dhcp);
        NetworkInfo.State state = ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        NetworkInfo network = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
                : NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        // When Wi-Fi is off there is no active network at all, not a disconnected one.
        shadowOf(connectivity).setActiveNetworkInfo(ssid == null ? null : network);
        return network;
    }

    /** Location on and its permission granted, as the Wi-Fi name needs from Android 9 on. */
    private void location() {
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(host.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** From the gateway list, "Add device", then one way of adding. */
    private Activity choose(int way) {
        View add = home().findViewById(R.id.adddevices);
        long now = SystemClock.uptimeMillis();
        // The add button reacts to a touch down and up, not to performClick, so both events are
        // dispatched at the same time point.
        add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        host.waitForScreen(SelectIdentityActivity.class).findViewById(way).performClick();
        // Pumping lets the chosen screen start before the top screen is read.
        host.pump(50);
        return host.top();
    }

    /**
     * Finds a showing MaterialDialog by its content text and waits until one appears; this
     * overload differs from the base class's dialog by class.
     */
    private MaterialDialog dialog(int content) {
        String text = host.app.getString(content);
        return host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MaterialDialog && d.isShowing() && text.equals(((MaterialDialog) d).getContentView().getText().toString())) {
                    return (MaterialDialog) d;
                }
            }
            return null;
        });
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The set-up's end as ApConfig3Activity opens it. */
    private Intent setName() {
        return new Intent(host.app, SetNameActivity.class).putExtra("ssid", "Home").putExtra("password", "secret")
                .putExtra("ip", Hosts.ip()).putExtra("mac", MAC.toLowerCase()).putExtra("flag", "ap_mode");
    }

    /** The last screen outside the app that the app opened. */
    private Intent external() {
        // Gives the newest external intent after pumping; if none was sent, the index is -1 and
        // the call throws.
        host.pump(30);
        return host.external.get(host.external.size() - 1);
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity takes the next started intent off the shadow's queue, so each
        // check consumes one start.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOwnerSetsAGatewayUpOverWifiNamesAndRegistersIt() throws Exception {
        // The device must be stopped in finally so its network ports are released even when an
        // assertion fails.
        SetupDevice device = new SetupDevice(MAC);
        try {
            wifi("Home");
            location();
            // The password saved for this network name fills the password field in advance.
            DataKeeper.saveData("WIFI_PWD" + "Home", "secret");
            RouteProvingActivity route = (RouteProvingActivity) choose(R.id.owner_wifi);
            assertEquals("Home", text(route, R.id.et_ssid));
            assertEquals("secret", text(route, R.id.et_psk));
            route.findViewById(R.id.start).performClick();

            ApConfigActivity prompt = host.waitForScreen(ApConfigActivity.class);
            // Next stays disabled until the user confirms hearing the gateway.
            assertFalse(prompt.findViewById(R.id.next).isEnabled());
            ((CheckBox) prompt.findViewById(R.id.cbHeard)).setChecked(true);
            prompt.findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // After five of the countdown's seconds, the button shows the hotspot text followed by
            // (5); another five seconds move on to the second step.
            assertEquals(host.app.getString(R.string.creating_hotspot) + "(5)", text(prompt, R.id.next));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

            host.waitForScreen(ApConfig2Activity.class).findViewById(R.id.next).performClick();
            // Reports the gateway's hotspot as available, then makes the phone's Wi-Fi name the
            // hotspot's.
            ApConfig2Activity.networkCallback.onAvailable(ShadowNetwork.newInstance(7));
            wifi("alarm-system");
            host.waitForScreen(ApConfig3Activity.class);
            host.waitFor(() -> device.restarted);
            NetworkInfo home = wifi("Home");
            SetNameActivity name = host.waitFor(() -> {
                // The state broadcast is sent on each poll until the name screen is on top, since
                // the app reacts to the phone rejoining the home network.
                host.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, home));
                return host.top() instanceof SetNameActivity ? (SetNameActivity) host.top() : null;
            });
            assertEquals(Hosts.ip(), device.server);
            assertEquals("123456", device.phone);
            assertEquals("Home", device.ssid);
            // The key the device gets is built from the password with fixed WPA2PSK and AES parts.
            assertEquals("WPA2PSK,AES,secret", device.key);
            assertEquals("STA", device.mode);
            Intent extras = name.getIntent();
            // The extras carry the MAC in upper case here, although setName() uses lower case.
            assertEquals(Hosts.ip() + " " + MAC + " ap_mode Home secret", extras.getStringExtra("ip") + " "
                    + extras.getStringExtra("mac") + " " + extras.getStringExtra("flag") + " " + extras.getStringExtra("ssid") + " "
                    + extras.getStringExtra("password"));

            type(name, R.id.name_edit, "Hall");
            type(name, R.id.tel, "5550100");
            untilExit(() -> name.findViewById(R.id.commit_setname).performClick());
            Gateway gw = CloudGateways.byMac(MAC);
            assertEquals(phone() + " Hall", gw.owner + " " + gw.name);
            assertStarted(name, ActivityDevices.class);
            assertEquals("1", host.app.getShareVlues("addDevice"));
            host.waitFor(() -> host.cloud.lastRequest("member/appsync"));
            // Registering triggers an upload with type=memberinfo.
            assertTrue(host.cloud.lastRequest("member/appsync").contains("type=memberinfo"));
        } finally {
            device.stop();
        }
    }

    @Test
    public void exitTellsTheGatewayToLeaveSetUpAndGoesToTheGatewayList() throws Exception {
        SetupDevice device = new SetupDevice(MAC);
        try {
            home();
            wifi("Home");
            SetNameActivity name = (SetNameActivity) host.launch(setName());
            untilExit(() -> name.findViewById(R.id.exit).performClick());
            assertTrue(device.exited);
            assertStarted(name, ActivityDevices.class);
            // Leaving must also remove the pending Wi-Fi exit check from the handler.
            assertFalse("the Wi-Fi check ends with the way to the list", name.handler.hasCallbacks(name.runnable_wifi_exit));
        } finally {
            device.stop();
        }
    }

    @Test
    public void exitToAnAddressThatDoesNotResolveEndsTheWaiting() throws Exception {
        wifi("Home");
        // A .invalid host name does not resolve, so the exit request cannot be sent.
        SetNameActivity name = (SetNameActivity) host.launch(setName().putExtra("ip", "gateway.invalid"));
        name.findViewById(R.id.exit).performClick();
        // The loading dialog must have been shown and then closed, while the name screen stays on
        // top.
        host.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && !d.isShowing()));
        assertTrue(host.top() instanceof SetNameActivity);
    }

    @Test
    public void aRegistrationReplyThatCanNotBeReadIsTold() throws Exception {
        host.presetServer();
        wifi("Home");
        // An empty reply from member/create cannot be read, and the app shows the data exception
        // toast.
        host.cloud.files.put("/api.php/member/create", new byte[0]);
        SetNameActivity name = (SetNameActivity) host.launch(setName());
        type(name, R.id.tel, "5550100");
        name.findViewById(R.id.commit_setname).performClick();
        toast(R.string.Data_exception);
    }

    @Test
    public void cableModeFreesItsPortWhenLeftAndASecondVisitTakesItOver() throws Exception {
        home();
        wifi("Home");
        // Without a flag extra the name screen uses a datagram socket kept in a static field.
        Intent cable = new Intent(host.app, SetNameActivity.class).putExtra("ip", Hosts.ip()).putExtra("mac", MAC);
        SetNameActivity first = (SetNameActivity) host.launch(cable);
        host.waitFor(() -> SetNameActivity.datagramSocket != null && !SetNameActivity.datagramSocket.isClosed());
        DatagramSocket port = SetNameActivity.datagramSocket;
        SetNameActivity second = (SetNameActivity) host.launch(cable);
        // The second visit replaces the first's socket rather than failing to bind the same port.
        host.waitFor(() -> SetNameActivity.datagramSocket != port);
        host.pump(100);
        type(second, R.id.tel, "5550100");
        second.findViewById(R.id.commit_setname).performClick();
        second.finish();
        first.finish();
        host.waitFor(() -> host.top() instanceof ActivityDevices);
        // With both visits finished, the static socket is closed.
        assertTrue(SetNameActivity.datagramSocket.isClosed());
    }

    @Test
    public void aPhoneNumberIsNeededAndContinueAddingRegistersAndStartsAgain() throws Exception {
        home();
        wifi("Home");
        SetNameActivity name = (SetNameActivity) host.launch(setName());
        // Submitting without a phone number is refused with a toast. Continue adding still
        // registers the gateway, using the MAC as its name, and goes back to the identity choice.
        name.findViewById(R.id.commit_setname).performClick();
        toast(R.string.SetNameActivity_input_empty);
        name.findViewById(R.id.continueadd).performClick();
        host.waitForScreen(SelectIdentityActivity.class);
        assertEquals(phone() + " " + MAC, CloudGateways.byMac(MAC).owner + " " + CloudGateways.byMac(MAC).name);
    }

    @Test
    public void withoutTheWayBackTheSetUpFailsAfterThirtySeconds() throws Exception {
        SetupDevice device = new SetupDevice(MAC);
        try {
            host.presetServer();
            wifi("Home");
            Intent hotspot = new Intent().putExtra("ssid", "Home").putExtra("password", "secret");
            host.launch(new Intent(hotspot).setClass(host.app, ApConfig2Activity.class)).findViewById(R.id.next).performClick();
            ApConfig2Activity.networkCallback.onAvailable(ShadowNetwork.newInstance(8));
            host.waitFor(() -> device.restarted);
            // Thirty idle seconds without the phone rejoining the network end in the error dialog
            // on the second step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            dialog(R.string.ps_error_dialog_xml).dismiss();
            assertTrue(host.top() instanceof ApConfig2Activity);

            // Cleared so the wait below sees the second restart rather than the first.
            device.restarted = false;
            wifi("alarm-system");
            host.launch(new Intent(hotspot).setClass(host.app, ApConfig4Activity.class));
            host.waitForScreen(ApConfig3Activity.class);
            host.waitFor(() -> device.restarted);
            wifi("Home");
            // The same thirty-second limit applies on the path that goes from the fourth step to
            // the third.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            dialog(R.string.ps_error_dialog_xml);
        } finally {
            device.stop();
        }
    }

    @Test
    public void backFromTheLastStepStaysOnTheHotspotPrompt() throws Exception {
        host.presetServer();
        wifi("alarm-system");
        host.launch(new Intent(host.app, ApConfig4Activity.class).putExtra("ssid", "Home").putExtra("password", "secret"));
        // Back from the third step returns to the fourth, and after pumping it stays there.
        host.waitForScreen(ApConfig3Activity.class).onBackPressed();
        host.waitForScreen(ApConfig4Activity.class);
        host.pump(200);
        assertTrue(host.top() instanceof ApConfig4Activity);
    }

    @Test
    public void theWifiScreenChecksWifiLocationAndPermission() throws Exception {
        // The checks come in order: Wi-Fi off asks to open Wi-Fi settings, then location off asks
        // to open location settings, then the permission is requested.
        wifi(null);
        LocationManager gps = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RouteProvingActivity route = (RouteProvingActivity) choose(R.id.owner_wifi);
        dialog(R.string.no_connect_wifi).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, external().getAction());
        wifi("Home");
        host.background();
        host.foreground();
        dialog(R.string.open_location_service).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, external().getAction());
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.background();
        host.foreground();
        // The network name stays empty until the location permission is granted.
        assertEquals("", text(route, R.id.et_ssid));
        String[] asked = shadowOf(route).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        route.onRequestPermissionsResult(shadowOf(route).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Home", text(route, R.id.et_ssid));
        wifi(null);
        host.background();
        host.foreground();
        // Refusing to open Wi-Fi settings finishes the screen.
        dialog(R.string.no_connect_wifi).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(route.isFinishing());
    }

    @Test
    public void theWifiScreenShowsThePasswordExplainsAndAsksAboutAnEmptyOne() throws Exception {
        wifi("Home");
        location();
        RouteProvingActivity route = (RouteProvingActivity) choose(R.id.owner_wifi);
        EditText password = route.findViewById(R.id.et_psk);
        // The password starts visible; the first click masks it and the second shows it again.
        route.findViewById(R.id.ivViewPw).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        route.findViewById(R.id.ivViewPw).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        route.findViewById(R.id.ivChangeWifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, external().getAction());
        route.findViewById(R.id.ap_explanation).performClick();
        dialog(R.string.DialogFactory_ap_explanation).dismiss();
        route.findViewById(R.id.start).performClick();
        // Accepting an empty password goes on with it, sends an empty password to the next step
        // and saves "" for this network.
        dialog(R.string.wifi_password_empty_tips).getActionButton(DialogAction.POSITIVE).performClick();
        ApConfigActivity prompt = host.waitForScreen(ApConfigActivity.class);
        assertEquals("Home/", prompt.getIntent().getStringExtra("ssid") + "/" + prompt.getIntent().getStringExtra("password"));
        assertEquals("", DataKeeper.getData("WIFI_PWD" + "Home"));
    }

    @Test
    public void theOwnerSetsAGprsGatewayUpByItsScannedIdAndPassword() throws Exception {
        Gateway gw = CloudGateways.add(null, "0A1B2C3D4E5F", null);
        gw.password = "2580";
        host.presetServer();
        wifi("Home");
        host.launch(new Intent(host.app, SelectIdentityActivity.class)).findViewById(R.id.owner_gprs).performClick();
        GprsProvingActivity gprs = host.waitForScreen(GprsProvingActivity.class);
        dialog(R.string.SelectModeActivity_is_open_gprs).getActionButton(DialogAction.POSITIVE).performClick();
        gprs.findViewById(R.id.qr_scan).performClick();
        ScanKitActivity scan = host.waitForScreen(ScanKitActivity.class);
        // The scanned code has 15 characters; its last 12 become the gateway's id, as the name
        // screen's gwMac extra shows.
        scan.code.setText("8600A1B2C3D4E5F");
        ((ViewGroup) scan.code.getParent()).getChildAt(1).performClick();
        host.waitForScreen(GprsProvingActivity.class);
        assertEquals("8600A1B2C3D4E5F", text(gprs, R.id.gwIEM));
        type(gprs, R.id.gw_psd, "2580");
        gprs.findViewById(R.id.start).performClick();

        SetNameActivity name = host.waitForScreen(SetNameActivity.class);
        assertEquals("0A1B2C3D4E5F", name.getIntent().getStringExtra("gwMac"));
        assertTrue(name.getIntent().getBooleanExtra("isGprs", false));
        host.waitFor(() -> gw.clock);
        // Setting a GPRS gateway up sends it the time as 14 digits.
        assertTrue(gw.clock.matches("\\d{14}"));
        type(name, R.id.name_edit, "Shop");
        untilExit(() -> name.findViewById(R.id.commit_setname).performClick());
        assertEquals(phone() + " Shop", gw.owner + " " + gw.name);
        // Registering also stores the member's server session id as SID.
        host.waitFor(() -> host.cloud.member(phone()).sid.equals(host.app.getShareVlues("SID")));
    }

    @Test
    public void aWrongGatewayIdOrPasswordIsRefused() throws Exception {
        CloudGateways.add(null, "0A1B2C3D4E5F", null).password = "2580";
        wifi("Home");
        GprsProvingActivity gprs = (GprsProvingActivity) choose(R.id.owner_gprs);
        // An 11-character id is refused with a toast before any request; after that, a wrong
        // password opens a dialog and clears the password field.
        type(gprs, R.id.gwIEM, "0A1B2C3D4E5");
        gprs.findViewById(R.id.start).performClick();
        toast(R.string.GprsProvingActivity_imei_error);
        type(gprs, R.id.gwIEM, "0A1B2C3D4E5F");
        type(gprs, R.id.gw_psd, "1111");
        gprs.findViewById(R.id.start).performClick();
        dialog(R.string.ConfigActivity_incorrect_pw);
        assertEquals("", text(gprs, R.id.gw_psd));
        assertTrue(host.top() instanceof GprsProvingActivity);
    }

    @Test
    public void withGprsOffTheSmsComposerGetsTheGprsAndApnTexts() throws Exception {
        GprsProvingActivity gprs = (GprsProvingActivity) choose(R.id.owner_gprs);
        dialog(R.string.SelectModeActivity_is_open_gprs).getActionButton(DialogAction.NEGATIVE).performClick();
        String[] asked = shadowOf(gprs).getLastRequestedPermission().requestedPermissions;
        // With GPRS off, the app asks for permission to send and read SMS, in that order.
        assertEquals(android.Manifest.permission.SEND_SMS + " " + android.Manifest.permission.READ_SMS, asked[0] + " " + asked[1]);
        gprs.onRequestPermissionsResult(shadowOf(gprs).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        GprsSettingsActivity sms = host.waitForScreen(GprsSettingsActivity.class);
        sms.findViewById(R.id.btnGprs).performClick();
        // The gateway's number is checked before its password, so each missing field gives its own
        // toast.
        toast(R.string.SetFirstSmsActivity_gw_number_not_null);
        type(sms, R.id.gwNumber, "5550199");
        sms.findViewById(R.id.btnApn).performClick();
        toast(R.string.SetFirstSmsActivity_gw_password_not_null);
        type(sms, R.id.gwPassword, "2580");
        sms.findViewById(R.id.btnGprs).performClick();
        Intent composer = external();
        // The composer gets an smsto address of the gateway's number and a body of the password
        // followed by APN.
        assertEquals(Intent.ACTION_SENDTO + " smsto:5550199 2580APN", composer.getAction() + " " + composer.getData() + " "
                + composer.getStringExtra("sms_body"));
        sms.findViewById(R.id.btnApn).performClick();
        SetApnActivity apn = host.waitForScreen(SetApnActivity.class);
        apn.findViewById(R.id.send).performClick();
        toast(R.string.SetApnActivity_apn_not_null);
        type(apn, R.id.apn_name, "internet");
        type(apn, R.id.apn_user_name, "web");
        apn.findViewById(R.id.send).performClick();
        composer = external();
        // The APN body adds the name and user name, each followed by a comma.
        assertEquals("smsto:5550199 2580APNinternet,web,", composer.getData() + " " + composer.getStringExtra("sms_body"));
    }

    @Test
    public void anInvitedMemberJoinsWithTheCodeOnToTheGatewayList() throws Exception {
        Gateway shared = CloudGateways.add("owner-phone", MAC, "Flat");
        wifi("Home");
        InvitedActivity invited = (InvitedActivity) choose(R.id.invited);
        type(invited, R.id.code, "000000");
        invited.findViewById(R.id.join).performClick();
        // A wrong code is answered with the server's toast text.
        host.waitFor(() -> "invitation code".equals(ShadowToast.getTextOfLatestToast()));
        type(invited, R.id.code, CloudGateways.code(shared));
        type(invited, R.id.name_edit, "Ann");
        type(invited, R.id.tel, "5550123");
        invited.findViewById(R.id.join).performClick();
        SetNameActivity joined = host.waitForScreen(SetNameActivity.class);
        assertEquals(host.app.getString(R.string.SetNameActivity_have_add), text(joined, R.id.txtshow));
        assertTrue(shared.guests.contains(phone()));
        // Joining sends the phone number typed, shows the already-added text, and makes the member
        // a guest of the gateway.
        assertTrue(host.cloud.lastRequest("gw/addtogw").contains("tel=5550123"));
        joined.findViewById(R.id.commit_setname).performClick();
        ActivityDevices list = host.waitForScreen(ActivityDevices.class);
        // After joining, the gateway list shows the shared gateway as its only row.
        host.waitFor(() -> ((android.widget.ListView) list.findViewById(R.id.pullrefresh)).getAdapter().getCount() == 1);
    }
}
