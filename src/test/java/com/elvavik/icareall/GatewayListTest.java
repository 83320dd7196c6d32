/*
 * Tests the gateway list screen, ActivityDevices, reached through AppTestBase.home() with a stored
 * server and the first run done. Gateways are added to the cloud's records before launch through
 * gateway() or CloudGateways.add, and alarms are written into the app's database. The tests then
 * drive rows, the bottom bar, broadcasts and dialogs, and wait on the list adapter, toasts,
 * preferences or opened screens. When a test needs a second setup, it closes the host and goes
 * home again so the list reloads from the changed records.
 */
package com.elvavik.icareall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.entity.GWList;
import com.elvavik.icareall.utils.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.CloudGateways;
import standin.CloudSystem;
import standin.Gateway;

/** The gateway list (ActivityDevices) and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class GatewayListTest extends AppTestBase {

    private ListView list(ActivityDevices screen) {
        // The pullrefresh view is the ListView that holds one child per gateway row.
        return screen.findViewById(R.id.pullrefresh);
    }

    /** The home screen once it lists n gateways. */
    private ActivityDevices homeWith(int n) {
        ActivityDevices screen = home();
        // Waits for both the adapter count and the laid-out child count to reach n. The adapter
        // can hold rows before they are drawn, and the tests then call getChildAt.
        host.waitFor(() -> list(screen).getAdapter().getCount() == n && list(screen).getChildCount() == n);
        return screen;
    }

    /** A tap on a tab of the bottom bar, which reacts to touches. */
    private void touch(View view) {
        // The bottom-bar tabs react to touch events rather than clicks, so a down and an up at
        // point (1,1), with the same time, stand in for a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private View row(ActivityDevices screen, int position) {
        // Each list child is a ViewGroup; its first child is the row content with the settings
        // control, and its second holds the delete control.
        return ((ViewGroup) list(screen).getChildAt(position)).getChildAt(0);
    }


    @Test
    public void theListShowsTheMembersGatewaysOrSaysThereAreNone() {
        // With no gateways, the netlow text must read ActivityDevice_netlow.
        ActivityDevices empty = home();
        TextView netlow = empty.findViewById(R.id.netlow);
        host.waitFor(() -> host.app.getString(R.string.ActivityDevice_netlow).equals(netlow.getText().toString()));
        host.close();
        gateway("A1B2C3D4E5F6", "Home");
        // This gateway is owned by another phone id and lists this phone as a guest.
        Gateway guest = CloudGateways.add("0123456789AB", "0A0B0C0D0E0F", "Shop");
        guest.guests.add(phone());
        ActivityDevices screen = homeWith(2);
        GWList first = (GWList) list(screen).getAdapter().getItem(0);
        GWList second = (GWList) list(screen).getAdapter().getItem(1);
        // The member's own gateway comes first with isHost 1, and the guest gateway has 2. Once
        // rows exist, netlow is GONE.
        assertEquals("Home", first.getDevicename());
        assertEquals("1", first.getIsHost());
        assertEquals("2", second.getIsHost());
        assertEquals(View.GONE, screen.findViewById(R.id.netlow).getVisibility());
    }

    @Test
    public void eachRowCountsItsGatewaysAlarms() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ActivityDevices screen = homeWith(1);
        // Two alarms belong to the gateway and one to gwid 999, so the row must count 2: alarms
        // are counted per gateway, not in total.
        alarm(gw.id, "05", "001");
        alarm(gw.id, "09", "002");
        alarm("999", "05", "001");
        host.waitFor(() -> "2".equals(((GWList) list(screen).getAdapter().getItem(0)).getAlarmnum()));
    }

    @Test
    public void tappingARowOpensTheGatewaysStatus() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ActivityDevices screen = homeWith(1);
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        HomeDeviceStatuActivity status = host.waitForScreen(HomeDeviceStatuActivity.class);
        // Opening the row hands gwid, name and effective data to the status screen as extras. It
        // also stores gwMac, isHost and the gwid in the GWid preferences file.
        assertEquals(gw.id, status.getIntent().getExtras().getString("gwid"));
        assertEquals("Home", status.getIntent().getExtras().getString("name"));
        assertEquals(gw.effectivedata, status.getIntent().getExtras().getString("effective"));
        assertEquals(gw.mac, host.app.getShareVlues("gwMac"));
        assertEquals("1", host.app.getShareVlues("isHost"));
        assertEquals(gw.id, host.app.getSharedPreferences("GWid", 0).getString("gwid", null));
    }

    @Test
    public void onlyTheOwnerDeletesAGatewayAfterConfirming() {
        Gateway guest = CloudGateways.add("0123456789AB", "0A0B0C0D0E0F", "Shop");
        guest.guests.add(phone());
        ActivityDevices screen = homeWith(1);
        ((ViewGroup) ((ViewGroup) list(screen).getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        host.pump(100);
        assertEquals(host.app.getString(R.string.ActivityDevices_isHost), ShadowToast.getTextOfLatestToast());
        host.close();
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ActivityDevices owner = homeWith(2);
        // The order of the two rows is not assumed, so the owner's row is found by its mac.
        int position = ((GWList) list(owner).getAdapter().getItem(0)).getGwmac().equals(gw.mac) ? 0 : 1;
        ((ViewGroup) ((ViewGroup) list(owner).getChildAt(position)).getChildAt(1)).getChildAt(0).performClick();
        // Confirming the MaterialDialog deletes the gateway on the cloud, then toasts and drops
        // the row from the adapter.
        dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        toast(R.string.ConfigActivity_Execute_successfully);
        assertNull(CloudGateways.byMac(gw.mac));
        assertEquals(1, list(owner).getAdapter().getCount());
    }

    @Test
    public void aRowsSettingsAskForTheGatewaysVersion() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ActivityDevices screen = homeWith(1);
        // Settings asks the cloud for gw/detail with the gateway's id and stores its mac. After
        // CloudGateways.reset, the same tap gets no version and toasts the failure.
        row(screen, 0).findViewById(R.id.device_setting).performClick();
        host.waitFor(() -> gw.mac.equals(host.app.getShareVlues("gwMac")));
        assertTrue(host.cloud.lastRequest("gw/detail").contains("gwid=" + gw.id));
        CloudGateways.reset();
        row(screen, 0).findViewById(R.id.device_setting).performClick();
        toast(R.string.get_gateway_version_fail);
    }

    @Test
    public void theNoticesRunAcrossTheTopAndOpenWithTheirDetail() {
        ActivityDevices screen = home();
        TextView notices = screen.findViewById(R.id.notices);
        // The marquee joins the notice titles, each followed by four spaces.
        host.waitFor(() -> notices.getText().toString().equals("Welcome to iCareAll    Service window    "));
        notices.performClick();
        NoticeDetailListActivity detail = host.waitForScreen(NoticeDetailListActivity.class);
        // The detail list loads the notices' content; its second row holds the service window
        // text.
        host.waitFor(() -> "The service is down on Sunday 02:00-03:00.".equals(detail.rows.get(1).get("content")));
    }

    @Test
    public void theListShowsTheAdBannerWithTheDotOfItsPage() {
        ActivityDevices screen = home();
        ViewPager pager = screen.findViewById(R.id.vp_ad_devs);
        // The banner's first page is shown with ad_01. The dot indicator draws exactly one circle,
        // in white.
        assertTrue(pager.getChildAt(0).isShown());
        assertEquals(R.drawable.ad_01, shadowOf(pager.getChildAt(0).getBackground()).getCreatedFromResId());
        View dots = screen.findViewById(R.id.d_indicators);
        Canvas canvas = new Canvas(Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
        assertEquals(Color.WHITE, shadowOf(canvas).getDrawnCircle(0).paint.getColor());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The cloud offers version 2, and the phoneMac entry of the gw_mac preferences is set to
        // the phone id before launch.
        CloudSystem.version = "2";
        host.app.getSharedPreferences("gw_mac", 0).edit().putString("phoneMac", phone()).commit();
        home();
        AlertDialog dialog = host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("2", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        File apk = new File(UpdateService.APK);
        // Removes any leftover file, so the byte comparison below reads only this download.
        apk.delete();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // host.external collects intents meant for outside apps; the first one must be the
        // installer's VIEW of the APK type.
        Intent install = host.waitFor(() -> host.external.isEmpty() ? null : host.external.get(0));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must hold exactly the bytes the cloud served.
        assertEquals(new String(host.cloud.files.get(CloudSystem.APK)), new String(Files.readAllBytes(apk.toPath())));
        apk.delete();
    }

    @Test
    public void theNotificationReminderCanBeSilenced() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications turned off, the list shows a reminder dialog; its neutral button
        // stores not_remind_notification as 1.
        shadowOf(manager).setNotificationsEnabled(false);
        home();
        dialog(MaterialDialog.class).getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals("1", host.app.getShareVlues("not_remind_notification"));
    }

    @Test
    public void theBroadcastsReloadTheListAndTellNewMessagesAndTheWatcherTheNetwork() {
        gateway("A1B2C3D4E5F6", "Home");
        ActivityDevices screen = homeWith(1);
        // A gateway is added after the list has loaded, so only the refresh broadcast, with its
        // refresh extra true, brings the count to 2.
        gateway("0A0B0C0D0E0F", "Office");
        host.app.sendBroadcast(new Intent("refresh").putExtra("refresh", true));
        host.waitFor(() -> list(screen).getAdapter().getCount() == 2);
        // A new_message broadcast shows its title as a toast.
        host.app.sendBroadcast(new Intent("new_message").putExtra("title", "Door open"));
        host.waitFor(() -> "Door open".equals(ShadowToast.getTextOfLatestToast()));
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both wifi and mobile are marked disconnected and there is no active network. The
            // connectivity broadcast must then make the prompt show the network-exception text.
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        network.setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TextView prompt = screen.findViewById(R.id.prompt);
        host.waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(host.app.getString(R.string.MainActivity_netword_exception), prompt.getText().toString());
    }

    @Test
    public void backAndConfirmExitsTheApp() {
        ActivityDevices screen = home();
        // untilExit turns the app's System.exit(0) into an exception. Back followed by the
        // positive button must end the process and finish the list.
        untilExit(() -> {
            screen.onBackPressed();
            dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        });
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBottomBarOpensAddingMessagesSettingsAndCameras() {
        ActivityDevices screen = home();
        // Each pair holds a tab's view id and the screen it opens. The camera tab's screen must
        // also get listflag phone.
        Object[][] tabs = {{R.id.adddevices, SelectIdentityActivity.class}, {R.id.msgs, MsgActivity.class},
            {R.id.setting_navs, SettingActivity.class}, {R.id.camera, com.zendevo.activity.MainActivity.class}};
        for (Object[] tab : tabs) {
            touch(screen.findViewById((Integer) tab[0]));
            android.app.Activity opened = host.waitForScreen(((Class<?>) tab[1]).asSubclass(android.app.Activity.class));
            if (tab[1] == com.zendevo.activity.MainActivity.class) {
                assertEquals("phone", opened.getIntent().getStringExtra("listflag"));
            }
            // Each opened screen is finished, and the list must be on top again before the next
            // tab is touched.
            opened.finish();
            host.waitForScreen(ActivityDevices.class);
        }
    }

    @Test
    public void theSettingsTabWithAnEmptyLockPasswordLogsInThenOpensTheSettings() {
        ActivityDevices screen = home();
        // The login's SID is awaited before the lock password is set to an empty string. With that
        // password, the settings tab must still reach SettingActivity.
        host.waitFor(() -> host.app.getShareVlues("SID"));
        host.pump(200);
        host.app.editShare("password", "");
        touch(screen.findViewById(R.id.setting_navs));
        host.waitForScreen(SettingActivity.class);
    }
}
