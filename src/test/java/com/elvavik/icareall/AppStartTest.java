/*
 * Tests the app's start-up paths under Robolectric, each on the fresh host that AppTestBase builds
 * before every test. A test seeds shared preferences and the cloud's member record, launches the
 * launcher path or one activity, then runs the app with host.waitFor, host.waitForScreen or
 * host.pump until the expected screen, toast, dialog or recorded request appears. Preferences such
 * as isfirst, PROJECT_URL, PUSH_IP, SID, password and pw_status carry state between the app's
 * screens, so most tests set them before launching. Where a server URL is written by hand,
 * ValueUtil.init is called again before the launch.
 */
package com.elvavik.icareall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.utils.ValueUtil;
import com.elvavik.icareall.view.TimeoutDialog;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Camcorder;
import standin.CloudServer;
import standin.Hosts;

/** The app starts: routing, channels, push token, silent login, server choice, app lock. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    /**
     * Looks up the cloud's member record by the phone id from AppTestBase.phone(). Fields set on
     * it before a launch are what the later asserts expect to find in the app's preferences after
     * login.
     */
    private CloudServer.Member member() {
        return host.cloud.member(phone());
    }

    @Test
    public void firstLaunchShowsTheAdThenTheServerChoice() {
        // With no isfirst preference the launch goes through ADActivity first; waitForScreen then
        // keeps the app running until the server choice follows it.
        host.launch();
        host.waitForScreen(ADActivity.class);
        host.waitForScreen(SelectServerActivity.class);
    }

    @Test
    public void laterLaunchesShowTheSplashThenTheServerChoiceOrTheGatewayList() {
        // Setting isfirst to 1 marks the first run as done, so the splash, MainActivity, is on top
        // right after launch instead of the ad.
        host.app.editShare("isfirst", "1");
        host.launch();
        assertTrue(host.top() instanceof MainActivity);
        host.waitForScreen(SelectServerActivity.class);
        // A second launch with a preset server takes the other branch: the splash leads to
        // ActivityDevices rather than the server choice.
        host.close();
        host.presetServer();
        host.launch();
        host.waitForScreen(ActivityDevices.class);
    }

    @Test
    public void theSevenAlarmChannelsAreNamedByTheirSounds() {
        host.launch();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> channels = manager.getNotificationChannels();
        // Exactly seven channels exist, one for each sound name in the loop. Each channel's id
        // equals its sound URI, so one string serves for both the lookup and the comparison.
        assertEquals(7, channels.size());
        for (String sound : new String[] {"sos", "fire", "medical", "flood", "door", "low", "global"}) {
            String id = "android.resource://com.elvavik.icareall/raw/" + sound;
            assertEquals(id, manager.getNotificationChannel(id).getSound().toString());
            // getIdentifier returns 0 when no such resource exists, so a nonzero id shows the
            // sound the channel names is packaged as a raw resource.
            assertNotEquals(0, host.app.getResources().getIdentifier(sound, "raw", host.app.getPackageName()));
        }
    }

    @Test
    public void theLoginStoresTheSessionAndLockAndSendsTheCachedToken() {
        // The lock fields are set on the member before launch; the login reply must carry them
        // into the password, pw_status and pw_email preferences.
        member().lockpassword = "2468";
        member().lockpasswordstatus = "0";
        member().email = "a@example.org";
        host.presetServer();
        host.app.editShare("isfirst", "1");
        // A push token cached under Token must reach the server as the member's devicetoken once
        // the login has a session.
        host.app.editShare("Token", "push-token-1");
        host.launch();
        host.waitFor(() -> member().devicetoken);
        assertEquals("push-token-1", member().devicetoken);
        assertEquals(member().sid, host.app.getShareVlues("SID"));
        assertEquals("2468", host.app.getShareVlues("password"));
        assertEquals("0", host.app.getShareVlues("pw_status"));
        assertEquals("a@example.org", host.app.getShareVlues("pw_email"));
        // The phone MAC is 12 upper-case hex digits, unlike the 16 lower-case digit phonemac
        // preference checked in the server-choice test.
        assertTrue(host.app.getPhoneMac().matches("[0-9A-F]{12}"));
    }

    @Test
    public void withoutACachedTokenTheFailedRequestChangesNothing() {
        host.presetServer();
        host.app.editShare("isfirst", "1");
        host.launch();
        // A stored SID shows the login finished. The extra 300 ms lets the token step run before
        // the nulls are checked.
        host.waitFor(() -> host.app.getShareVlues("SID"));
        host.pump(300);
        assertNull(host.app.getShareVlues("Token"));
        assertNull(member().devicetoken);
        assertNull("no lock password: stored as none", host.app.getShareVlues("password"));
    }

    @Test
    public void aLoginFailureIsToldOnlyOnceAServerIsStored() throws Exception {
        host.app.editShare("isfirst", "1");
        host.launch();
        // No server is stored yet, so a failing login must not toast.
        host.pump(500);
        assertNull("no server chosen: silent", ShadowToast.getTextOfLatestToast());
        host.close();
        // A server address is stored by hand and ValueUtil.init re-read. The expected
        // network-error toast shows the login cannot reach it.
        host.app.editShare("PROJECT_URL", "http://" + Hosts.ip() + ":9");
        host.app.editShare("PUSH_IP", Hosts.ip());
        ValueUtil.init(host.app);
        host.launch();
        host.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(host.app.getString(R.string.RouteProvingActivity_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginDataThatCanNotBeReadIsTold() {
        // The cloud serves this body for the login path under /bad. Its result field is set, but
        // data is a plain string, so the app reports Data_exception instead of logging in.
        host.cloud.files.put("/bad/api.php/member/login", "{\"result\":1,\"data\":\"none\"}".getBytes());
        host.app.editShare("PROJECT_URL", host.cloud.url() + "/bad");
        host.app.editShare("PUSH_IP", Hosts.ip());
        ValueUtil.init(host.app);
        host.app.editShare("isfirst", "1");
        host.launch();
        host.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(host.app.getString(R.string.Data_exception), ShadowToast.getTextOfLatestToast());
    }

    private SelectServerActivity serverChoice() {
        // Launches SelectServerActivity directly, skipping the splash and the ad.
        return (SelectServerActivity) host.launch(new android.content.Intent(host.app, SelectServerActivity.class));
    }

    @Test
    public void aRegionTapMarksItAndConfirmStoresItAndOpensTheNextScreen() {
        SelectServerActivity screen = serverChoice();
        // Tapping the US region colors its label orangebg and the EU label noread. It also shows
        // the US tick and makes the EU tick INVISIBLE, which keeps its space in the layout.
        screen.findViewById(R.id.ll_us_server).performClick();
        assertEquals(host.app.getColor(R.color.orangebg), ((TextView) screen.findViewById(R.id.txt_us_server)).getCurrentTextColor());
        assertEquals(host.app.getColor(R.color.noread), ((TextView) screen.findViewById(R.id.txt_eu_server)).getCurrentTextColor());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_us_server).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_eu_server).getVisibility());
        screen.findViewById(R.id.btn_confirm_server).performClick();
        host.waitForScreen(SelectIdentityActivity.class);
        // Confirming stores the region's URL and push address; ValueUtil's gateway-list URL is
        // then PROJECT_URL plus /api.php/member/gwlist.
        assertEquals("http://203.0.113.5:5580", host.app.getShareVlues("PROJECT_URL"));
        assertEquals("203.0.113.5", host.app.getShareVlues("PUSH_IP"));
        assertEquals("http://203.0.113.5:5580/api.php/member/gwlist", ValueUtil.LISTDEV_URL);
        // Only a successful confirm sets isfirst to 1. The phonemac preference is 16 lower-case
        // hex digits, and the unique-id request carries androidID.
        assertEquals("1", host.app.getShareVlues("isfirst"));
        assertTrue(host.app.getShareVlues("phonemac").matches("[0-9a-f]{16}"));
        assertTrue(host.cloud.lastRequest("member/getUniquePhoneId").contains("androidID="));
    }

    @Test
    public void withTheLockTheServerChoiceAsksForThePasswordThenShowsTheGateways() {
        host.launch();
        SelectServerActivity screen = host.waitForScreen(SelectServerActivity.class);
        // The lock is turned on, with status 1 and password 2468, after the server screen shows
        // and before confirming.
        host.app.editShare("pw_status", "1");
        host.app.editShare("password", "2468");
        screen.findViewById(R.id.ll_us_server).performClick();
        screen.findViewById(R.id.btn_confirm_server).performClick();
        CheckLocalPwActivity lock = host.waitForScreen(CheckLocalPwActivity.class);
        // While the lock screen is up, isfirst is still unset.
        assertNull(host.app.getShareVlues("isfirst"));
        ((EditText) lock.findViewById(R.id.local_pw)).setText("2468");
        lock.findViewById(R.id.local_pw_ok).performClick();
        host.waitForScreen(ActivityDevices.class);
    }

    @Test
    public void aFailedServerChoiceForgetsItAndSaysSo() {
        // Sets the JVM's HTTP proxy port before confirming so the region's server request fails,
        // as the asserts below expect.
        System.setProperty("http.proxyPort", "9");
        SelectServerActivity screen = serverChoice();
        screen.findViewById(R.id.ll_eu_server).performClick();
        screen.findViewById(R.id.btn_confirm_server).performClick();
        // Runs the app until the latest dialog is a MaterialDialog and returns it; any other
        // dialog keeps the wait going.
        Dialog dialog = host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        // A failed choice leaves both server preferences unset and the user on the server choice.
        assertNull(host.app.getShareVlues("PROJECT_URL"));
        assertNull(host.app.getShareVlues("PUSH_IP"));
        assertTrue(host.top() instanceof SelectServerActivity);
    }

    @Test
    public void theLockOpensOnComingBackAndOnlyThePasswordPassesIt() {
        host.presetServer();
        host.app.editShare("isfirst", "1");
        host.app.editShare("pw_status", "1");
        host.app.editShare("password", "2468");
        // addDevice set to 1 makes the lock skip once, so the first screen opens without the
        // password.
        host.app.editShare("addDevice", "1");
        host.launch(new android.content.Intent(host.app, SelectIdentityActivity.class));
        assertTrue("a gateway was just added: the lock skips once", host.top() instanceof SelectIdentityActivity);
        // Going to the background and back is what brings the lock up this time.
        host.background();
        host.foreground();
        CheckLocalPwActivity lock = host.waitForScreen(CheckLocalPwActivity.class);
        EditText password = lock.findViewById(R.id.local_pw);
        password.setText("1111");
        lock.findViewById(R.id.local_pw_ok).performClick();
        // A wrong password only toasts; the lock screen stays on top.
        host.pump(100);
        assertEquals(host.app.getString(R.string.CheckLocalPwActivity_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof CheckLocalPwActivity);
        // Back is swallowed by the lock screen, so the only way past is the right password.
        lock.onBackPressed();
        assertTrue("back does not pass it", host.top() instanceof CheckLocalPwActivity);
        password.setText("2468");
        lock.findViewById(R.id.local_pw_ok).performClick();
        host.waitForScreen(SelectIdentityActivity.class);
    }

    @Test
    public void theNetworkCheckAndTheNetworkSettingsWorkOnAWifiOnlyTablet() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A wifi-only tablet has no mobile network entry, so TYPE_MOBILE gets null while wifi is
        // connected. getNetState must still report true.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(host.app.getNetState());
        // setNet must open the system's wireless settings screen.
        host.app.setNet(host.app);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    private MediaRecorderActivity sosRecorder() {
        // The recorder needs a stored server for its upload. gwid 101 is what the upload request
        // must carry later.
        host.presetServer();
        return (MediaRecorderActivity) host.launch(new Intent(host.app, MediaRecorderActivity.class).putExtra("gwid", "101"));
    }

    @Test
    @Config(shadows = Camcorder.class)
    public void anSosClipWhoseScreenIsLeftWhileRecordingIsStillStoppedAndUploaded() {
        MediaRecorderActivity recorder = sosRecorder();
        Surface surface = new Surface(new SurfaceTexture(0));
        // The dynamic proxy's handler returns the real surface for getSurface and null for any
        // other method name.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        recorder.surfaceCreated(holder);
        // A showing TimeoutDialog marks the recording as started. After 300 ms the surface is
        // destroyed in the middle of the clip.
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimeoutDialog);
        host.pump(300);
        recorder.surfaceDestroyed(holder);
        // Even though the screen is left while recording, the clip is still stopped and sent with
        // its gateway id.
        host.waitFor(() -> host.cloud.lastRequest("member/sendsvideo"));
        assertTrue(host.cloud.lastRequest("member/sendsvideo").contains("gwid=101"));
    }

    @Test
    public void backBeforeTheSosRecordingStartsRecordsNothing() {
        MediaRecorderActivity recorder = sosRecorder();
        // Back arrives before recording begins; after 1500 ms no dialog has ever shown, so no
        // recording started.
        recorder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.pump(1500);
        assertNull("no recording starts", ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLoginWritesNoSecretToTheLog() {
        // The lock password and email are seeded so that the login handles them. Every log message
        // is then searched for them and for the session id.
        member().lockpassword = "2468";
        member().email = "a@example.org";
        host.presetServer();
        host.app.editShare("isfirst", "1");
        host.launch();
        host.waitFor(() -> host.app.getShareVlues("SID"));
        host.pump(100);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf turns a null message into "null", so the contains checks never fail
            // on a null.
            String text = String.valueOf(item.msg);
            assertFalse(text, text.contains(member().sid) || text.contains("2468") || text.contains("a@example.org"));
        }
    }
}
