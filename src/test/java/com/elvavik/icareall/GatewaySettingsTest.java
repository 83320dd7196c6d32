/*
 * Tests for a gateway's settings screens and its timed reminders. Each test opens the screens as a
 * user would: from the gateway list's settings button, then by list rows found by their titles. It
 * then checks three things: what the Gateway object recorded, what the app saved to the settings
 * file, and what it uploaded to member/appsync. The helpers depend on one another: row polls
 * titles until a title appears, tap and flip use row to wait, and child uses tap before waiting
 * for a new screen. The @Before method deletes both settings files, so every test's first settings
 * screen has to synchronise with the gateway.
 */
package com.elvavik.icareall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvavik.icareall.db.DBManager;
import com.elvavik.icareall.entity.ConfigData;
import com.elvavik.icareall.entity.DeviceTypeList;
import com.elvavik.icareall.view.InputDialog;
import com.elvavik.icareall.view.NormalInputDialog;
import com.huawei.hms.hmsscankit.ScanKitActivity;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** A gateway's settings (ConfigActivity, NewConfigActivity, WirelessActivity) and timed reminders. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest extends AppTestBase {
    /**
     * The settings file the app writes. The path is relative, so it resolves against the test's
     * working directory; saved() reads it and noSettingsFileYet() removes it.
     */
    private static final File FILE = new File("sdcard/ZkSmart/file/UserConfigs.json");
    /** A gateway version the server-driven settings serve (20 characters, 'R' module, 2019). */
    private static final String NEW_VERSION = "GWALARMHOSR018190120";

    @Before
    public void noSettingsFileYet() {
        // Deleting a file that does not exist just returns false, which is ignored, so a fresh run
        // needs no setup.
        FILE.delete();
        new File("sdcard/ZkSmart/file/config.json").delete();
    }

    /** The gateway list's settings button for the member's only gateway. */
    private <A extends Activity> A settings(Class<A> screen) {
        // The member has a single gateway, so the wait is for exactly one row; the settings button
        // sits inside that row's first child view.
        ActivityDevices home = home();
        ListView list = home.findViewById(R.id.pullrefresh);
        host.waitFor(() -> list.getChildCount() == 1);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).findViewById(R.id.device_setting).performClick();
        // The caller names the screen the gateway's version should open, and waitForScreen waits
        // for that class.
        return host.waitForScreen(screen);
    }

    /** The old gateway's settings once their rows are synchronised and shown. */
    private ConfigActivity configRoot() {
        ConfigActivity root = settings(ConfigActivity.class);
        // shown once synchronised (no file before)
        host.waitFor(() -> titles(root).contains(str(R.string.Configuras_host_language)) && !root.handler.hasMessages(8));
        return root;
    }

    /**
     * Returns an empty list while the list has no adapter, so polling code can call it before the
     * screen has loaded anything.
     */
    private List<String> titles(Activity screen) {
        ListView list = screen.findViewById(R.id.config_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((ConfigData) list.getAdapter().getItem(i)).getCmdtitle());
        }
        return titles;
    }

    /**
     * Titles are compared with strings resolved through the app, so they match what the screen
     * shows in the app's language.
     */
    private ConfigData row(Activity screen, int title) {
        ListView list = screen.findViewById(R.id.config_list);
        // The lambda gives null instead of -1 while the title is missing, so waitFor keeps
        // polling; for titles [A, B] and B it yields 1. With duplicate titles, indexOf picks the
        // first.
        int position = host.waitFor(() -> titles(screen).contains(str(title)) ? titles(screen).indexOf(str(title)) : null);
        return (ConfigData) list.getAdapter().getItem(position);
    }

    /** Taps the row of the title on a settings page. */
    private void tap(Activity screen, int title) {
        ListView list = screen.findViewById(R.id.config_list);
        // Called only to wait for the title; the position is looked up again after the wait.
        row(screen, title);
        int position = titles(screen).indexOf(str(title));
        // The row's view is built with getView rather than taken from the list's children, because
        // the row may be scrolled out of the laid-out children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps a submenu row and gives the page it opens. */
    private <A extends Activity> A child(A page, int title) {
        // Submenus open another instance of the same activity class, so the wait needs both a
        // different top screen and the page's class.
        tap(page, title);
        @SuppressWarnings("unchecked")
        A next = host.waitFor(() -> host.top() != page && page.getClass().isInstance(host.top()) ? (A) host.top() : null);
        return next;
    }

    /** Taps the on/off button of a switch row. */
    private void flip(Activity page, int title) {
        // The switch is clicked on a freshly built row view, so its click listener is the one the
        // adapter sets, whether or not the row is on screen.
        ListView list = page.findViewById(R.id.config_list);
        row(page, title);
        int position = titles(page).indexOf(str(title));
        list.getAdapter().getView(position, null, list).findViewById(R.id.config_switch).performClick();
    }

    /**
     * Resolved through the application so the text is the same one the screens display.
     */
    private String str(int id) {
        return host.app.getString(id);
    }

    private void confirm() {
        // Presses the positive button of the MaterialDialog that dialog() returns, which is the
        // step that accepts a confirmation.
        dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The toast, once it shows; forgotten then, so that the next one can be told apart. */
    private void shown(int text) {
        toast(text);
        // Without the reset, a later shown() of the same text could match this old toast and pass
        // before the new command finishes.
        ShadowToast.reset();
    }

    /** The text of the hint dialog on top, or null. */
    private String hint() {
        // Gives null when there is no alert, when it is hidden, or when it lacks a dialog_hint
        // view, so a wait can compare it with an expected text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_hint) != null
                ? ((android.widget.TextView) dialog.findViewById(R.id.dialog_hint)).getText().toString() : null;
    }

    private String uploaded() {
        // The upload is URL-encoded; decoding it as UTF-8 lets tests search for JSON fragments and
        // device names as plain text.
        return URLDecoder.decode(host.cloud.lastRequest("member/appsync"), StandardCharsets.UTF_8);
    }

    @Test
    public void aRowsSettingsButtonOpensTheSettingsItsVersionNeeds() {
        // With its default hardware the gateway opens ConfigActivity; with NEW_VERSION it opens
        // NewConfigActivity. Both receive the version as the gwVersion extra.
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        assertEquals(gw.hardware, settings(ConfigActivity.class).getIntent().getStringExtra("gwVersion"));
        // Closes the first settings screen, so the second settings() call starts again from the
        // gateway list after the version changes.
        host.close();
        gw.hardware = NEW_VERSION;
        assertEquals(NEW_VERSION, settings(NewConfigActivity.class).getIntent().getStringExtra("gwVersion"));
    }

    @Test
    public void anOldGatewaysSettingsAreTheFileTreeSynchronisedWithTheGatewayAndUploaded() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        gw.addDevice("016", "001", "ABCDEFGHIJKLMNOPQRST05", "Front door");
        // This value comes back below as the data of the tear-jet row in the "more settings" page,
        // which shows the synchronised values.
        gw.ejector = "1";
        ConfigActivity root = configRoot();
        // Synchronising asks the server for the gateway's app sync info by its id before the rows
        // are built.
        assertTrue(host.cloud.lastRequest("member/getappsyncinfo").contains("gwid=" + gw.id));
        assertEquals(List.of(str(R.string.Configuras_host_language), str(R.string.Configuras_host_wireless_accessories),
                str(R.string.Configuras_host_more_setting_item), str(R.string.Configuras_host_sms_dail_number),
                str(R.string.Configuras_host_modify_time), str(R.string.Configuras_host_admini_password),
                str(R.string.Configuras_reset_settings), str(R.string.Configuras_about_gateway)), titles(root));
        // The upload follows the synchronisation, so it is awaited rather than read at once.
        host.waitFor(() -> uploaded().contains("Front door"));
        ConfigActivity more = child(root, R.string.Configuras_host_more_setting_item);
        host.waitFor(() -> titles(more).contains(str(R.string.Configuras_host_tear_jet)));
        assertEquals("1", row(more, R.string.Configuras_host_tear_jet).getCmddata().getData());
        // the version hides what this gateway lacks: no Wi-Fi module ('R'), no siren volume
        assertFalse(titles(more).contains(str(R.string.Configuras_host_network_setting)));
        assertFalse(titles(more).contains(str(R.string.Configuras_host_inside_siren_volume)));
        // Reads each row's id in display order; the assertion below requires the page's rows to be
        // listed by ascending id.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < titles(more).size(); i++) {
            ids.add(((ConfigData) ((ListView) more.findViewById(R.id.config_list)).getAdapter().getItem(i)).getId());
        }
        List<Integer> sorted = new ArrayList<>(ids);
        // A null comparator sorts Integers in natural order.
        sorted.sort(null);
        assertEquals(sorted, ids);
    }

    @Test
    public void eachWirelessKindKeepsOnlyItsOwnDevices() {
        // Two devices of different kinds; the door detectors row must list only the device added
        // with the kind of the door.
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        gw.addDevice("015", "001", "ABCDEFGHIJKLMNOPQRST01", "Panic button");
        gw.addDevice("016", "002", "ABCDEFGHIJKLMNOPQRST05", "Front door");
        ConfigActivity kinds = child(configRoot(), R.string.Configuras_host_wireless_accessories);
        String doors = row(kinds, R.string.Configuras_host_window_door_additonal_detector).getStatus();
        assertTrue(doors.contains("Front door"));
        assertFalse(doors.contains("Panic button"));
    }

    @Test
    public void switchesAndValuePickersSendTheirValueThenSaveAndUpload() throws Exception {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ConfigActivity more = child(configRoot(), R.string.Configuras_host_more_setting_item);
        // Flipping the switch of the freshly synchronised row makes the gateway store "0" under
        // 005/02 and shows the success toast.
        flip(more, R.string.Configuras_host_wifi_fail_hint);
        shown(R.string.ConfigActivity_Execute_successfully);
        assertEquals("0", gw.settings.get("005/02"));
        // Each entry holds four values: the row title, the item text to pick, the gateway's
        // settings key, and the value the gateway must store. For example, picking "often ring"
        // for the siren delay must store "255" under 005/12.
        Object[][] picks = {{R.string.Configuras_host_arm_delay_time, "45", "005/10", "45"},
            {R.string.Configuras_host_siren_delay_time, str(R.string.ConfigDataTools_often_ring), "005/12", "255"},
            {R.string.Configuras_host_temperature_alarm, str(R.string.ConfigDataTools_close), "005/14", "0"}};
        for (Object[] pick : picks) {
            tap(more, (Integer) pick[0]);
            // The picker is the latest AlertDialog; its items are copied as strings so the wanted
            // text can be found by index.
            AlertDialog dialog = host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
            List<String> items = new ArrayList<>();
            for (CharSequence item : shadowOf(dialog).getItems()) {
                items.add(item.toString());
            }
            // If the text were missing, indexOf would give -1 and the click would not reach the
            // expected item, so the assertion after it would fail.
            shadowOf(dialog).clickOnItem(items.indexOf(pick[1]));
            shown(R.string.ConfigActivity_Execute_successfully);
            assertEquals(pick[3], gw.settings.get(pick[2]));
        }
        // the page below reads the file: saved first, as a user's next tap comes after it
        host.waitFor(() -> saved("\"commondno\":\"14\",\"data\":\"0\""));
        // This page shows a single selection: after the smart row is chosen, that row's status is
        // "1", another row's is null, and the gateway stores "2" under 005/01.
        ConfigActivity line = child(more, R.string.Configuras_host_telephone_net_alarm);
        tap(line, R.string.Configuras_host_telephone_net_alarm_smart);
        shown(R.string.ConfigActivity_Execute_successfully);
        assertEquals("2", gw.settings.get("005/01"));
        assertEquals("1", row(line, R.string.Configuras_host_telephone_net_alarm_smart).getStatus());
        assertNull(row(line, R.string.Configuras_host_telephone_net_alarm_open).getStatus());
        // The saved and uploaded entry is commondno 14 with data 0, which matches the "0" that the
        // loop above sent under 005/14.
        host.waitFor(() -> saved("\"commondno\":\"14\",\"data\":\"0\"") && uploaded().contains("\"commondno\":\"14\",\"data\":\"0\""));
    }

    /**
     * Any failure, including a file that does not exist yet, gives false, so waits keep polling
     * until the app has written it.
     */
    private boolean saved(String text) {
        try {
            return new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void timersAndTextAreSetAndTheTimesKeptOnThePhone() {
        // Timed arming is set through a dialog; the chosen time is also kept in the phone's
        // database.
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ConfigActivity more = child(configRoot(), R.string.Configuras_host_more_setting_item);
        tap(more, R.string.Configuras_host_timing_arm);
        AlertDialog timer = host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        // The dialog's content is a LinearLayout. The checkbox at index 2 and the time picker at
        // index 3 belong to the slot being enabled.
        LinearLayout slots = (LinearLayout) shadowOf(timer).getView();
        ((CheckBox) slots.getChildAt(2)).setChecked(true);
        ((TimePicker) slots.getChildAt(3)).setCurrentHour(7);
        ((TimePicker) slots.getChildAt(3)).setCurrentMinute(5);
        timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(R.string.ConfigActivity_Execute_successfully);
        // The expected string contains the picked 07:05 as 0705.
        assertEquals("999907059999", gw.settings.get("005/26"));
        DBManager db = new DBManager(host.app);
        // Times are stored under the gateway id plus "_arm_" and a slot number. Slot 2 holds 0705
        // with status "1", and slot 1 is left at status "0".
        assertEquals("0705", db.getGWStatus(gw.id + "_arm_2").getTime());
        assertEquals("1", db.getGWStatus(gw.id + "_arm_2").getStatus());
        assertEquals("0", db.getGWStatus(gw.id + "_arm_1").getStatus());
        tap(more, R.string.Configuras_host_install_address);
        InputDialog address = dialog(InputDialog.class);
        address.getEt().setText("12 Main Street");
        // button1 is Android's id for a dialog's positive button, which submits the typed address.
        address.findViewById(android.R.id.button1).performClick();
        shown(R.string.ConfigActivity_Execute_successfully);
        assertEquals("12 Main Street", gw.settings.get("005/17"));
    }

    @Test
    public void rootRowsSetTheNumbersTheClockAndTheLanguageAfterBothConfirmations() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ConfigActivity root = configRoot();
        tap(root, R.string.Configuras_host_modify_time);
        AlertDialog clock = host.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        // Accepting without changes sends the current time; the gateway's clock must read twelve
        // digits followed by "00".
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(R.string.ConfigActivity_Execute_successfully);
        assertTrue(gw.clock.matches("\\d{12}00"));
        ConfigActivity numbers = child(root, R.string.Configuras_host_sms_dail_number);
        tap(numbers, R.string.Configuras_host_sms_no_1);
        InputDialog number = dialog(InputDialog.class);
        number.getEt().setText("5550101");
        number.findViewById(android.R.id.button1).performClick();
        shown(R.string.ConfigActivity_Execute_successfully);
        assertEquals("5550101", gw.settings.get("005/32"));
        // Finishing the numbers page and waiting for root on top is needed because child() waits
        // for a different top screen.
        numbers.finish();
        host.waitFor(() -> host.top() == root);
        ConfigActivity languages = child(root, R.string.Configuras_host_language);
        // Picking a language needs two confirmations; the second dialog's content is the
        // rechange-language text. Only after it does the gateway store "6" under 013/.
        tap(languages, R.string.Configuras_host_french);
        confirm();
        host.waitFor(() -> dialog(MaterialDialog.class).getContentView().getText().toString()
                .equals(str(R.string.ConfigAdapter_rechange_language)));
        confirm();
        shown(R.string.ConfigActivity_Execute_successfully);
        assertEquals("6", gw.settings.get("013/"));
        // After the change, French shows status "1" and English shows null.
        assertEquals("1", row(languages, R.string.Configuras_host_french).getStatus());
        assertNull(row(languages, R.string.Configuras_host_english).getStatus());
        tap(root, R.string.Configuras_about_gateway);
        // The about screen receives the gateway's hardware string as its hardware extra.
        assertEquals(gw.hardware, host.waitForScreen(AboutGwActivity.class).getIntent().getStringExtra("hardware"));
    }

    @Test
    public void aRefusedCommandSaysSoAndTheRowGoesBackToTheFile() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        ConfigActivity more = child(configRoot(), R.string.Configuras_host_more_setting_item);
        // Waits until the row has been synchronised while the gateway still accepts this member's
        // commands.
        row(more, R.string.Configuras_host_wifi_fail_hint);
        // With the gateway owned by another phone, the command fails. The row's data goes back to
        // the saved "1", and the gateway stores nothing under 005/02.
        gw.owner = "another phone";
        flip(more, R.string.Configuras_host_wifi_fail_hint);
        shown(R.string.ConfigActivity_Execute_failed);
        host.waitFor(() -> "1".equals(row(more, R.string.Configuras_host_wifi_fail_hint).getCmddata().getData()));
        assertNull(gw.settings.get("005/02"));
    }

    @Test
    public void theFactoryResetNeedsTheGatewaysPassword() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        gw.settings.put("005/10", "45");
        ConfigActivity root = configRoot();
        // The wrong password is tried first, then the gateway's own, in the same loop. The wrong
        // one leaves 005/10 at "45"; the right one clears it to null.
        for (String typed : new String[] {"9999", "1234"}) {
            tap(root, R.string.Configuras_reset_settings);
            // A confirmation alert comes first, and its positive button opens the password dialog.
            host.waitFor(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            NormalInputDialog password = dialog(NormalInputDialog.class);
            password.getEditText().setText(typed);
            password.findViewById(R.id.normal_input_ok).performClick();
            host.waitFor(() -> str(typed.equals("1234") ? R.string.ConfigActivity_reset_successful : R.string.ConfigActivity_incorrect_pw)
                    .equals(hint()));
            assertEquals(typed.equals("1234") ? null : "45", gw.settings.get("005/10"));
            // Both the hint and the password dialog are closed, so the next pass finds fresh
            // dialogs.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            password.dismiss();
        }
    }

    @Test
    public void theAdminPasswordIsCheckedAgainstTheGateways() {
        gateway("A1B2C3D4E5F6", "Home");
        tap(configRoot(), R.string.Configuras_host_admini_password);
        CheckPassWardActivity check = host.waitForScreen(CheckPassWardActivity.class);
        EditText input = check.findViewById(R.id.check_pw_input);
        // The check screen answers each attempt with a toast: incorrect for "4321", correct for
        // "1234".
        for (String typed : new String[] {"4321", "1234"}) {
            input.setText(typed);
            check.findViewById(R.id.check_pw_confirm).performClick();
            shown(typed.equals("1234") ? R.string.CheckPassWardActivity_correct : R.string.ConfigActivity_incorrect_pw);
        }
    }

    @Test
    public void aNewGatewaysSettingsAreTheTemplateFilledWithTheServersValues() {
        // A NEW_VERSION gateway builds its pages from a template and fills them with the values
        // the server returns for the gateway.
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        gw.hardware = NEW_VERSION;
        gw.settings.put("005/10", "55");
        gw.settings.put("013/", "5");
        gw.addDevice("016", "001", "ABCDEFGHIJKLMNOPQRST05", "Front door");
        HomeDeviceStatuActivity status = gatewayStatus();
        // the button works once the gateway's status (its version) is there
        NewConfigActivity root = host.waitFor(() -> {
            if (host.top() == status) {
                status.findViewById(R.id.titlebar_settings).performClick();
            }
            return host.top() instanceof NewConfigActivity ? (NewConfigActivity) host.top() : null;
        });
        host.waitFor(() -> titles(root).contains(str(R.string.Configuras_host_more_setting_item)));
        // The rows are read only after the app has asked for the gateway's settings, so the
        // server's values are in them.
        host.waitFor(() -> host.cloud.lastRequest("member/getGwSettingsById") != null);
        NewConfigActivity more = child(root, R.string.Configuras_host_more_setting_item);
        assertEquals("55", row(more, R.string.Configuras_host_arm_delay_time).getCmddata().getData());
        assertTrue(titles(more).contains(str(R.string.Configuras_host_network_setting)));
        tap(more, R.string.Configuras_host_arm_delay_time);
        // Item index 20 is the value "20", which the gateway then stores under 005/10.
        shadowOf(host.waitFor(ShadowAlertDialog::getLatestAlertDialog)).clickOnItem(20);
        shown(R.string.ConfigActivity_Execute_successfully);
        assertEquals("20", gw.settings.get("005/10"));
        more.finish();
        NewConfigActivity languages = child(host.waitFor(() -> host.top() == root ? root : null), R.string.Configuras_host_language);
        // The server's "5" under 013/ shows as German; picking French stores "6".
        assertEquals("1", row(languages, R.string.Configuras_host_german).getStatus());
        tap(languages, R.string.Configuras_host_french);
        confirm();
        confirm();
        shown(R.string.ConfigActivity_Execute_successfully);
        assertEquals("6", gw.settings.get("013/"));
        languages.finish();
        NewConfigActivity kinds = child(host.waitFor(() -> host.top() == root ? root : null), R.string.Configuras_host_wireless_accessories);
        tap(kinds, R.string.Configuras_host_window_door_additonal_detector);
        WirelessActivity slots = host.waitForScreen(WirelessActivity.class);
        host.waitFor(() -> ((ListView) slots.findViewById(R.id.lv_config)).getAdapter() != null);
        // The wireless slots screen lists the gateway's door device in its first slot.
        assertEquals("Front door", ((ConfigData) ((ListView) slots.findViewById(R.id.lv_config)).getAdapter().getItem(0)).getCmddata().getTitle());
    }

    @Test
    public void aScannedAccessoryIsNamedAndSentAndAllOfAKindAreClearedAfterConfirming() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        gw.addDevice("016", "001", "ABCDEFGHIJKLMNOPQRST05", "Front door");
        ConfigActivity kinds = child(configRoot(), R.string.Configuras_host_wireless_accessories);
        tap(kinds, R.string.Configuras_host_window_door_additonal_detector);
        WirelessActivity screen = host.waitForScreen(WirelessActivity.class);
        ListView list = screen.findViewById(R.id.lv_config);
        // At least two children must be laid out, so the second slot's view exists to be clicked.
        host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        // The door kind always shows 32 slots, filled or not; the first holds the existing device.
        assertEquals(32, list.getAdapter().getCount());
        assertEquals("Front door", ((ConfigData) list.getAdapter().getItem(0)).getCmddata().getTitle());
        list.getChildAt(1).performClick();
        ScanKitActivity scan = host.waitForScreen(ScanKitActivity.class);
        scan.code.setText("ABCDEFGHIJKLMNOPQRST09");
        ((ViewGroup) scan.code.getParent()).getChildAt(1).performClick();
        NormalInputDialog name = dialog(NormalInputDialog.class);
        name.getEditText().setText("Hall");
        name.findViewById(R.id.normal_input_ok).performClick();
        shown(R.string.ConfigActivity_Execute_successfully);
        // The new device goes into the second slot, 016/002, with the name typed and the type "09"
        // taken from the end of the scanned code.
        assertEquals("Hall", gw.slots.get("016/002").get("title"));
        assertEquals("09", gw.slots.get("016/002").get("type"));
        host.waitFor(() -> uploaded().contains("Hall"));
        DBManager db = new DBManager(host.app);
        // Two warnings are stored; clearing the door kind leaves one of them.
        db.insertWarning(gw.id, "05", "001", "016", "Door open", "12:00");
        db.insertWarning(gw.id, "015", "001", "015", "SOS", "12:01");
        screen.findViewById(R.id.titlebar_clear).performClick();
        confirm();
        shown(R.string.ConfigActivity_Execute_successfully);
        assertTrue(gw.devices("016").isEmpty());
        assertEquals(1, db.getWarnings(gw.id).size());
        // After clearing, the list still has 32 slots, but the first slot's data is null.
        host.waitFor(() -> list.getAdapter().getCount() == 32 && ((ConfigData) list.getAdapter().getItem(0)).getCmddata().getData() == null);
    }

    @Test
    public void timedRemindersAreAddedAndEditedOnTheGateway() {
        Gateway gw = gateway("A1B2C3D4E5F6", "Home");
        // The gateway's detail tiles include a reminder tile, found by its device number "038"
        // instead of its position.
        gatewayStatus().findViewById(R.id.more).performClick();
        GridView tiles = host.waitForScreen(HomesDetailActivity.class).findViewById(R.id.homes_dev);
        // Returns null until the tile is in the adapter, so waitFor keeps polling while the grid
        // fills.
        int reminders = host.waitFor(() -> {
            for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
                if ("038".equals(((DeviceTypeList) tiles.getAdapter().getItem(i)).getDeviceno())) {
                    return i;
                }
            }
            return null;
        });
        tiles.performItemClick(tiles.getAdapter().getView(reminders, null, tiles), reminders, reminders);
        TimedReminderActivity list = host.waitForScreen(TimedReminderActivity.class);
        list.findViewById(R.id.titlebar_add).performClick();
        AddTimedActivity add = host.waitForScreen(AddTimedActivity.class);
        // The first reminder is given commondno "01"; the last step shows the next one gets "02".
        assertEquals("01", add.getIntent().getStringExtra("commondno"));
        add.findViewById(R.id.title_layout).performClick();
        NormalInputDialog title = dialog(NormalInputDialog.class);
        // An empty title is refused with a toast, and the dialog stays open for a second try.
        title.getEditText().setText("");
        title.findViewById(R.id.normal_input_ok).performClick();
        shown(R.string.InputDialog_empty);
        title.getEditText().setText("Pills");
        title.findViewById(R.id.normal_input_ok).performClick();
        ((TimePicker) add.findViewById(R.id.timePicker)).setCurrentHour(8);
        ((TimePicker) add.findViewById(R.id.timePicker)).setCurrentMinute(30);
        add.findViewById(R.id.save).performClick();
        shown(R.string.ConfigActivity_Execute_successfully);
        host.waitFor(() -> host.top() == list && list.rows.size() == 1);
        Map<String, String> reminder = gw.slots.get("038/01");
        assertEquals("Pills", reminder.get("title"));
        assertEquals("0830", reminder.get("time"));
        // A new reminder is stored with week "11111111".
        assertEquals("11111111", reminder.get("week"));
        list.list.performItemClick(list.list.getChildAt(0), 0, 0);
        AddTimedActivity edit = host.waitForScreen(AddTimedActivity.class);
        // Toggling the status and saving changes only the first character of week, to "01111111",
        // and keeps the time 0830.
        edit.findViewById(R.id.status).performClick();
        edit.findViewById(R.id.save).performClick();
        shown(R.string.ConfigActivity_Execute_successfully);
        assertEquals("01111111", gw.slots.get("038/01").get("week"));
        assertEquals("0830", gw.slots.get("038/01").get("time"));
        list.findViewById(R.id.titlebar_add).performClick();
        assertEquals("02", host.waitForScreen(AddTimedActivity.class).getIntent().getStringExtra("commondno"));
    }
}
