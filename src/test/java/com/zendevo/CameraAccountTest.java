/*
 * Covers the settings tab and the account screens reached from it. settingsTab opens the camera
 * list, switches tabs and waits for the user view to exist before any check. Tests check that the
 * phone number shows as the user, that a new email is validated before its dialog opens, and that
 * logging out or changing the login password returns to ActivityDevices with ValueUtil.userId
 * null.
 */
package com.zendevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.afollestad.materialdialogs.DialogAction;
import com.elvavik.icareall.ActivityDevices;
import com.elvavik.icareall.R;
import com.zendevo.activity.AccountInfoActivity;
import com.zendevo.activity.MainActivity;
import com.zendevo.activity.ModifyAccountEmailActivity;
import com.zendevo.activity.ModifyLoginPasswordActivity;
import com.zendevo.activity.SettingSystemActivity;
import com.zendevo.util.ValueUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings tab and the account screens. */
@RunWith(RobolectricTestRunner.class)
public class CameraAccountTest extends CameraTestBase {

    private void settingsTab() {
        cameraList(0);
        tap(R.id.tab_settings);
        // The tab's content is looked up only after the tap, so the wait stops the checks running
        // before mailAdr exists.
        host.waitFor(() -> host.top().findViewById(R.id.mailAdr) != null);
    }

    @Test
    public void theSettingsTabShowsTheUserAndLeadsToTheAccountTheSystemSettingsExitAndLogOut() {
        settingsTab();
        assertText(phone(), host.top().findViewById(R.id.mailAdr));
        tap(R.id.account_set);
        AccountInfoActivity account = screen(AccountInfoActivity.class);
        assertText(phone(), account.findViewById(R.id.three_number_text));
        // With no email stored the field shows the unbound text.
        assertText(host.app.getString(R.string.unbound), account.findViewById(R.id.email_text));
        account.finish();
        screen(MainActivity.class);
        tap(R.id.system_set);
        screen(SettingSystemActivity.class).finish();
        screen(MainActivity.class);
        // Exit returns to ActivityDevices, so the list is opened again to reach logout.
        tap(R.id.exit_layout);
        screen(ActivityDevices.class);
        settingsTab();
        tap(R.id.logout_layout);
        // Logout only happens once the dialog is confirmed.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        screen(ActivityDevices.class);
        assertNull(ValueUtil.userId);
    }

    @Test
    public void aNewEmailIsCheckedBeforeThePasswordIsAskedFor() {
        // The email is stored under "email" in the "Account" preferences before the screen opens,
        // and shows in email_text.
        host.app.getSharedPreferences("Account", 0).edit().putString("email", "old@mail.com").commit();
        settingsTab();
        tap(R.id.account_set);
        assertText("old@mail.com", screen(AccountInfoActivity.class).findViewById(R.id.email_text));
        tap(R.id.change_email);
        screen(ModifyAccountEmailActivity.class);
        // Refusals in order: a blank, an address without @, then a 33-character address that is
        // refused as too long.
        type(R.id.email, " ");
        tap(R.id.next);
        assertToast(R.string.input_email);
        type(R.id.email, "old.mail.com");
        tap(R.id.next);
        assertToast(R.string.email_format_error);
        type(R.id.email, "a-very-long-name-indeed@mail.com1");
        tap(R.id.next);
        assertToast(R.string.email_too_long);
        type(R.id.email, "new@mail.com");
        tap(R.id.next);
        // A valid email opens the change_email dialog instead of leaving the screen.
        assertEquals(host.app.getString(R.string.change_email), dialog().getTitleView().getText().toString());
    }

    @Test
    public void aChangedLoginPasswordLogsTheUserOut() {
        settingsTab();
        tap(R.id.account_set);
        screen(AccountInfoActivity.class);
        tap(R.id.modify_login_pwd);
        screen(ModifyLoginPasswordActivity.class);
        // A five-character password gives the range toast, then mismatched confirmations give
        // their own.
        type(R.id.ptv_new_pwd, "short");
        tap(R.id.bt_ensure);
        assertToast(R.string.login_pwd_range);
        type(R.id.ptv_new_pwd, "secret12");
        type(R.id.ptv_confirm_pwd, "secret13");
        tap(R.id.bt_ensure);
        assertToast(R.string.pwd_inconsistence);
        type(R.id.ptv_confirm_pwd, "secret12");
        tap(R.id.bt_ensure);
        assertToast(R.string.modify_pwd_success);
        // A changed password ends on ActivityDevices with no user id kept.
        screen(ActivityDevices.class);
        assertNull(ValueUtil.userId);
    }
}
